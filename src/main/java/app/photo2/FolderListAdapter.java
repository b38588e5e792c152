/*
 * Shows one row per media folder with its name and a MediaStore thumbnail. getView reuses rows
 * through a FolderViewHolder tag and sets the name at once. It then starts a thread that fetches
 * the thumbnail and posts it back to the UI thread, where it may be rotated before display. Every
 * holder created is kept in folderViews so recycleThumbnails can free the row bitmaps; that method
 * drops the list, so it comes after the last getView.
 */
package app.photo2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.util.BitmapUtils;
import app.util.CursorUtils;

import java.util.ArrayList;

/**
 * Lists media folders with a cover thumbnail. mediaType 1 means image thumbnails and any other
 * value means video thumbnails; the folder screens pass 1 for image folders and 2 for video
 * folders.
 */
public final class FolderListAdapter extends BaseAdapter {

	private final int mediaType;
	private final Activity activity;
	/**
	 * PhotoItem records; name labels the row, dateTaken is parsed as the MediaStore id and count
	 * is passed as the rotation.
	 */
	private final ArrayList items;
    /**
     * One options object shared by every load thread; with inJustDecodeBounds false the MediaStore
     * call returns pixels, not just bounds.
     */
    private final BitmapFactory.Options decodeOptions;
    /**
     * Every holder ever inflated, one entry each, whatever position it currently shows.
     */
    private ArrayList folderViews;

	public FolderListAdapter(Activity activity, int mediaType, ArrayList items) {
        this.activity = activity;
        this.mediaType = mediaType;
		this.items = items;
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inJustDecodeBounds = false;
        this.folderViews = new ArrayList();
	}

    /**
     * Recycles the image in each tracked row, then nulls the list; a second call finds null and
     * does nothing.
     */
    public void recycleThumbnails() {
        if (folderViews != null) {
            if (!folderViews.isEmpty()) {
                for (FolderViewHolder holder : (ArrayList<FolderViewHolder>) folderViews) {
                    BitmapUtils.recycleImageView(holder.thumb);
                }
                folderViews.clear();
            }
            folderViews = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Fallback when the adapter is collected without teardown; harmless after
        // recycleThumbnails because the list is already null.
        recycleThumbnails();
        super.finalize();
    }

    @Override
	public int getCount() {
		// A null list reads as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder = null;
		// No view to reuse: inflate a row and cache its two views in a holder stored as the view's
		// tag.
		if (convertView == null) {
			convertView = View.inflate(activity, LayoutIds.svc_photo_picker_folder_cell, null);
			holder = new FolderViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(ViewIds.folderThumb);
			holder.nameView = (TextView) convertView.findViewById(ViewIds.folderName);
			convertView.setTag(holder);
			// Only new holders are added, so each appears once even when rows are rebound many
			// times.
			folderViews.add(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}
		if (holder != null) {
			final PhotoItem item = (PhotoItem) items.get(position);
            final FolderViewHolder viewHolder = holder;
            // Each bind starts a new thread for the thumbnail. A recycled row can be bound again
            // before an earlier load ends, so only the load from the latest bind is shown.
            final Object bindToken = new Object();
            viewHolder.thumb.setTag(bindToken);
            // MediaStore thumbnail queries block, so they run off the UI thread; each bind gets
            // its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A dateTaken that does not parse falls back to id 0.
                    int mediaId = CursorUtils.parseIntOrDefault(item.dateTaken, 0);
                    final Bitmap thumbnail;
                    if (mediaType == 1) {
                        thumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                                mediaId, MediaStore.Images.Thumbnails.MINI_KIND, decodeOptions);
                    } else {
                        thumbnail = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),
                                mediaId, MediaStore.Video.Thumbnails.MINI_KIND, decodeOptions);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stale load: if a row bound for position 3 is rebound for position 7
                            // first, the thumbnail for 3 finds a newer token here and is dropped.
                            if (viewHolder.thumb.getTag() != bindToken) {
                                return;
                            }
                            // Free the bitmap the row showed before putting in the new one.
                            BitmapUtils.recycleImageView(viewHolder.thumb);
                            Bitmap thumb = null;
                            int rotation = item.count;
                            // Only a positive count rotates; zero or negative shows the thumbnail
                            // as fetched.
                            if (rotation > 0) {
                                thumb = BitmapUtils.rotate(thumbnail, rotation);
                                // rotate can hand back the same bitmap or null, so the source is
                                // recycled only when a distinct new bitmap came back.
                                if (thumb != null && thumb != thumbnail) {
                                    BitmapUtils.recycleBitmap(thumbnail);
                                }
                            }
                            // Falls back to the unrotated thumbnail, which is null when MediaStore
                            // had none.
                            viewHolder.thumb.setImageBitmap(thumb != null ? thumb : thumbnail);
                        }
                    });
                }
            }).start();
			// Set synchronously, so the name shows before the thumbnail arrives.
			holder.nameView.setText(item.name);
		}
		return convertView;
	}
}
