/*
 * Queries the media store for the images or videos of one bucket, newest first, and shows them in
 * a grid through an adapter that also gets the shared pending list and the selection mode. A
 * counter shows the number of pending entries against the number of rows loaded. Confirming in
 * image mode with at least one pick opens the edit screen at the first entry, and when that screen
 * reports success this grid closes as well with adShown true. Video mode and any other type
 * instead start a save task over the pending entries. onDestroy releases the adapter and reports
 * adShown to the callback.
 */
package app.photo;

import app.photo2.PhotoItem;
import app.photo2.PhotoPickerAdapter;
import app.photo2.SaveImageTask;
import app.photo2.Thumbnails;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import alert.AlertBuilder;
import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.helper.FragmentUtils;
import ui.ToolbarBuilder;
import app.util.CursorUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment containing a grid of the photos or videos in a media bucket.
 */
public final class ImageGridFragment extends BaseFragment
        implements View.OnClickListener {

    //======================================================
    // Fields
    //======================================================

    private ToolbarBuilder bottomBar;
    private RelativeLayout mainLayout;
    /**
     * Shared pending list from the application; its size is the selected count, and an empty list
     * stops image confirmation.
     */
    private ArrayList photoItems;
    /**
     * Thumbnails rows for the bucket, refilled by loadMedia; created in the constructor so
     * loadMedia can clear it on its first call.
     */
    private ArrayList mediaItems;
    private PhotoPickerAdapter adapter;
    private TextView selectCountView;

    /**
     * Read from the argument the factories fill with the item's path, and used as the bucket id in
     * the query.
     */
    private String bucketId;
    /**
     * 0 for images and 1 for videos, as set by the two factories; chooses the content URI, the
     * title and the confirm action.
     */
    private int mediaType;
    /**
     * Handed to the adapter; video grids always use 1, image grids the caller's value.
     */
    private int selectionMode;
    private int outputWidth;
    private int outputHeight;

    //======================================================
    // Private methods
    //======================================================

    private void setupBottomBar() {

        bottomBar = new ToolbarBuilder(activity, mainLayout, titleClickListener);
        bottomBar.setTitle(mediaType == 1 ? ResourceIds.selectVideo : ResourceIds.selectPhoto);

        // Configure start action.
        bottomBar.setLeftButton(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));

        // Configure end action.
        bottomBar.setRightButton(DrawableRes.icons8_checkmark_filled, getString(ResourceIds.ok));
    }

    //======================================================
    // Public methods
    //======================================================

    /**
     * Instantiate a new {@link ImageGridFragment} and attaches it to the activity.
     */
    public static ImageGridFragment newImageInstance(HlcBaseFragmentActivity activity, PhotoItem item,
             int selectionMode, int outputWidth, int outputHeight, ResultListener callback) {
        final Bundle args = new Bundle();
        // 0 marks an image grid; keys match the ones onCreateView reads.
        args.putInt("22455071", 0);
        args.putString("22455072", item.path);
        args.putString("22455073", item.name);
        args.putInt("22455074", selectionMode);
        args.putInt("22455075", outputWidth);
        args.putInt("22455076", outputHeight);
        return (ImageGridFragment)FragmentUtils.addFragmentSlideUp(activity, args, new ImageGridFragment(), callback);
    }

    /**
     * Instantiate a new {@link ImageGridFragment} and attaches it to the activity.
     */
    public static ImageGridFragment newVideoInstance(HlcBaseFragmentActivity activity, PhotoItem item,
             int outputWidth, int outputHeight, ResultListener callback) {
        final Bundle args = new Bundle();
        // Video grids are type 1 and force selection mode 1.
        args.putInt("22455071", 1);
        args.putString("22455072", item.path);
        args.putString("22455073", item.name);
        args.putInt("22455074", 1);
        args.putInt("22455075", outputWidth);
        args.putInt("22455076", outputHeight);
        return (ImageGridFragment)FragmentUtils.addFragmentSlideUp(activity, args, new ImageGridFragment(), callback);
    }

    /**
     * Returns the media type if it is either an image(0) or a video(1).
     */
    public int getMediaType() {
        return mediaType;
    }

    /**
     * Returns the number of rows loaded, 0 when the query gives no cursor or no rows.
     */
    public int loadMedia(String bucketId) {
        mediaItems.clear();

        // Image column names are used for both media types; only the content URI changes with
        // mediaType.
        final String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        final Uri contentUri = (mediaType == 0)
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Selects rows whose bucket id equals the argument, newest first by date added;
        // String.valueOf turns a null id into the text "null" instead of failing.
        final Cursor cursor = activity.getContentResolver().query(contentUri, projection,
                MediaStore.Images.ImageColumns.BUCKET_ID + "=?", new String[]{String.valueOf(bucketId)},
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // When the cursor has no _ID column, every row is skipped; the other columns
                    // are read through their looked-up index.
                    final int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    if (columnIndex != -1) {
                        final int id = cursor.getInt(columnIndex);
                        final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        final int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                        final int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                        final int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                        final int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                        mediaItems.add(new Thumbnails(id, data, width, height, size, orientation));
                    }
                } while (cursor.moveToNext());
            }
            // Closed once all rows are read; a null cursor leaves mediaItems empty.
            CursorUtils.closeCursor(cursor);
        }

        return mediaItems.size();
    }

    public void updateSelectCount() {
        // Null lists count as 0; e.g. 3 picks from a bucket of 40 rows reads "3 / 40".
        final int selectCount = photoItems != null ? photoItems.size() : 0;
        final int mediaCount = mediaItems != null ? mediaItems.size() : 0;
        selectCountView.setText(String.format(Locale.getDefault(), "%d / %d",
                selectCount, mediaCount));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 55 comes only from the edit screen's listener; on success this grid closes too,
            // and onDestroy passes adShown on to its own callback.
            case 55: {
                if (resultCode == Activity.RESULT_OK) {
                    adShown = true;
                    FragmentUtils.removeFragmentSlideDown(activity, ImageGridFragment.this);
                }
            } break;

            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ViewIds.btnBottomPositive)
            bottomBar.performPositive();
        else if (id == ViewIds.btnBottomNegative)
            bottomBar.performNegative();
    }

    //======================================================
    // Callbacks
    //======================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutIds.svc_photo_picker_image_fragment, container, false);
        if (initialized)
            return null;

        // Read arguments passed.
        final Bundle args = getArguments();
        mediaType = args.getInt("22455071", 0);
        // A missing mode defaults to 1, the value video grids use.
        selectionMode = args.getInt("22455074", 1);
        outputWidth = args.getInt("22455075", 0);
        outputHeight = args.getInt("22455076", 0);

        bucketId = args.getString("22455072");
        // Media is loaded before the adapter is built and before updateSelectCount, so the grid
        // and the counter both see the full bucket.
        loadMedia(bucketId);

        mainLayout = (RelativeLayout) rootView.findViewById(ViewIds.lytAllTodayMain);
        selectCountView = (TextView)rootView.findViewById(ViewIds.selectCount);

        // The same list object the edit and crop fragments read by index, so the entries picked
        // here are the ones they show.
        photoItems = app.getPendingItems2();
        adapter = new PhotoPickerAdapter(this, mediaItems, photoItems, selectionMode);
        GridView gridView = (GridView) rootView.findViewById(ViewIds.photoGrid);
        gridView.setAdapter(adapter);

        setupBottomBar();
        applyBottomButtonStyle(rootView, this);

        updateSelectCount();

        return rootView;
    }

    @Override
    public void onDestroy() {

        // The adapter is only built in onCreateView, so it may be null here.
        if (adapter != null)
            adapter.release();

        // invoke callback.
		if (callback != null && isActivityAlive())
			callback.onResult(adShown, resultIntent);

        super.onDestroy();
    }

    //======================================================
    // Inner classes
    //======================================================

    public ImageGridFragment() {
        // Created in the constructor, so loadMedia's clear never meets a null list.
        mediaItems = new ArrayList();
    }

    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
                switch (mediaType) {
                    case 0: {
                        // With no pick, an alert asks for an image and the grid stays open.
                        if (photoItems.isEmpty()) {
                            new AlertBuilder.DialogBuilder(activity)
                                    .setTitle(ResourceIds.notice)
                                    .setMessage(ResourceIds.selectAnImage)
                                    .setPositiveButton(ResourceIds.ok)
                                    .show();
                        }
                        else {
                            // Editing starts at index 0, the first pending entry; the edit result
                            // returns here as request 55.
                            ImageEditFragment.newInstance(activity, 0, outputWidth, outputHeight, new ResultListener() {
                                @Override
                                public void onResult(boolean adShown, Intent resultIntent) {
                                    ImageGridFragment.this.onActivityResult(55,
                                            adShown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
                                }
                            });
                        }
                    } break;

                    case 1: {
                        // Video picks go to a save task built on the activity; any other type uses
                        // the task built on this fragment.
                        new SaveImageTask(activity, photoItems).execute();
                    } break;

                    default: {
                        new SaveImageTask(ImageGridFragment.this, photoItems).execute();
                    } break;
                }
            }
            else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                // Closes without setting adShown, so the callback gets false unless an edit
                // already succeeded.
                FragmentUtils.removeFragmentSlideDown(activity, ImageGridFragment.this);
            }
        }
    };
}
