/*
 * Backs a grid for picking images or videos from MediaStore and records the picks. Rows show
 * Thumbnails records from items. A click checks the limit and calls toggleSelection, which updates
 * the record's selected flag and adds or removes a PhotoEntry in the caller's selectedItems and
 * its id in selectedPaths. It then refreshes the grid and the host's count. Thumbnail loads run on
 * a five-thread pool through ThumbnailLoader, whose activity, like the static state of Thumbnails,
 * is set by the constructor and cleared by release.
 */
package app.photo2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.constants.ResourceTables;
import app.dialog.DialogHelper;
import app.photo.ImageGridFragment;
import app.util.CursorUtils;
import app.util.FileUtils;

import com.valdarex.hlc.svc.misc.photo.CkyPhotoPickerItemActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public final class PhotoPickerAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * 0 picks images; 1 adds the size check and the video overlay; 2 hides the overlay; any value
     * but 0 requires a listed file extension.
     */
    private int mediaType;
    private int maxSelect;  // 最多允许选择图片的数量
    private int highlightColor;
    /**
     * Thumbnails records, one per grid cell.
     */
    private ArrayList items;
    /**
     * Caller's list of PhotoEntry picks, also read to enforce maxSelect.
     */
    private ArrayList selectedItems;
    /**
     * Media ids as strings in selection order; drives the number labels and the highlight.
     */
    private ArrayList selectedPaths;
    /**
     * Every holder inflated; only release clears it.
     */
    private ArrayList viewHolders;
    private ExecutorService executor;
    private BitmapFactory.Options decodeOptions;

    private ImageGridFragment fragment;
    private Activity activity;
    private CkyPhotoPickerItemActivity pickerActivity;

    public PhotoPickerAdapter(ImageGridFragment theFragment, ArrayList items, ArrayList selectedItems, int maxSelect) {
        this.mediaType = theFragment.getMediaType();
        this.activity = theFragment.getHostActivity();
        // Sets the static resolver and options that Thumbnails.loadThumbnail reads for every
        // record.
        Thumbnails.init(this.mediaType, this.activity.getContentResolver());
        ThumbnailLoader.setActivity(this.activity);
        this.fragment = theFragment;
        this.items = items;
        this.selectedItems = selectedItems;
        this.maxSelect = maxSelect;
        this.selectedPaths = new ArrayList();
        this.viewHolders = new ArrayList();
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inJustDecodeBounds = false;
        // Sample size 8 decodes at one eighth of the width and height.
        this.decodeOptions.inSampleSize = 8;
        // Five worker threads for the thumbnail loads that getView submits.
        this.executor = Executors.newFixedThreadPool(5);
        // Mid grey used as a multiply filter to darken selected cells.
        this.highlightColor = Color.rgb(123, 123, 123);
    }

    /**
     * Same setup, but pickerActivity is set, so onClick reports counts to the activity instead of
     * a fragment.
     */
    public PhotoPickerAdapter(CkyPhotoPickerItemActivity theActivity, ArrayList items, ArrayList selectedItems, int maxSelect) {
        this.mediaType = theActivity.getPickType();
        Thumbnails.init(this.mediaType, theActivity.getContentResolver());
        ThumbnailLoader.setActivity(theActivity);
        this.activity = theActivity;
        this.pickerActivity = theActivity;
        this.items = items;
        this.selectedItems = selectedItems;
        this.maxSelect = maxSelect;
        this.selectedPaths = new ArrayList();
        this.viewHolders = new ArrayList();
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inJustDecodeBounds = false;
        this.decodeOptions.inSampleSize = 8;
        this.executor = Executors.newFixedThreadPool(5);
        this.highlightColor = Color.rgb(123, 123, 123);
    }

    private void toggleSelection(final ThumbnailHolder holder, boolean checked) {

        final Thumbnails photoItem = (Thumbnails) items.get(holder.position);
        // The duration field is compared against 300 * 1024 * 1024 = 314,572,800; a larger value
        // shows an alert and leaves the selection unchanged.
        if (mediaType == 1 && photoItem.duration > 300 * 1024 * 1024) {
            DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                    ResourceIds.VideoFilesCantRegisterOver300M, ResourceIds.ok, null, null);
            return;
        }

        String ext = FileUtils.getExtension(photoItem.dataPath);
        if (mediaType != 0) {
            // An extension not found in ResourceTables.mediaTypes is rejected with an alert.
            if (!CursorUtils.containsString(ResourceTables.mediaTypes, ext, true)) {
                DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                        ResourceIds.unsupportedVideoFormat, ResourceIds.ok, null, null);
                return;
            }
        }

        // No change requested, so nothing is added twice.
        if (photoItem.selected == checked) {
            return;
        }

        photoItem.selected = checked;
        // The flag and check mark change before the thumbnail fetch.
        holder.checkView.setSelected(checked);
        if (checked) {
            // 选中
            Bitmap thumbnail;
            // Images use a MICRO_KIND thumbnail and other types a video MINI_KIND one, both
            // decoded with sample size 8.
            if (mediaType == 0) {
                thumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                        photoItem.mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, decodeOptions);
            } else {
                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),
                        photoItem.mediaId, MediaStore.Video.Thumbnails.MINI_KIND, decodeOptions);
            }
            // An entry is added only when MediaStore returns a bitmap.
            if (thumbnail != null) {
                PhotoEntry pe = new PhotoEntry();
                pe.thumbnail = thumbnail;
                pe.id = String.valueOf(photoItem.mediaId);
                pe.path = photoItem.dataPath;
                pe.fileSize = photoItem.size;
                // Images keep the record's stored dimensions; other types take the thumbnail
                // bitmap's size.
                if (mediaType == 0) {
                    pe.width = photoItem.width;
                    pe.height = photoItem.height;
                } else {
                    pe.width = thumbnail.getWidth();
                    pe.height = thumbnail.getHeight();
                }
                selectedItems.add(pe);
                // Appending here sets the next number label, so the third pick is labelled 3.
                selectedPaths.add(pe.id);
            }
        } else {
            if (!selectedItems.isEmpty()) {
                String id = String.valueOf(photoItem.mediaId);
                // Scans from the end for the entry with this id, recycles its bitmaps and removes
                // it from both lists, stopping at the first match.
                for (int i = selectedItems.size() -1 ; i >= 0; i--) {
                    PhotoEntry pe = (PhotoEntry) selectedItems.get(i);
                    if (pe.id != null && id.equals(pe.id)) {
                        pe.recycleBitmaps();
                        selectedItems.remove(i);
                        selectedPaths.remove(pe.id);
                        break;
                    }
                }
            }
        }

        // The redraw renumbers labels: with picks A, B and C labelled 1 to 3, removing A makes B 1
        // and C 2.
        notifyDataSetChanged();
    }

    /**
     * Clears the static loader state, stops the pool with a wait of up to one second, and drops
     * the holder list; getView skips loads once the executor is null.
     */
    public void release() {
        ThumbnailLoader.clearActivity();
        Thumbnails.release();

        if (executor != null) {
            executor.shutdown();
            try {
                executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (Exception e) {}
            executor = null;
        }

        if (viewHolders != null) {
            if (!viewHolders.isEmpty()) {
                viewHolders.clear();
            }
            viewHolders = null;
        }
    }

    @Override
    public final int getCount() {
        // items must be non-null.
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Positions past the end give null.
        return position < getCount() ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ThumbnailHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, LayoutIds.svc_photo_picker_image_cell, null);
            if (convertView != null) {
                holder = new ThumbnailHolder();
                convertView.setTag(holder);
                viewHolders.add(holder);

                holder.imageView = (ImageView) convertView.findViewById(ViewIds.imgThumb);
                // The adapter handles thumbnail clicks, and the holder tag lets onClick find the
                // row.
                holder.imageView.setOnClickListener(this);
                holder.imageView.setTag(holder);
                holder.checkView = (ImageView) convertView.findViewById(ViewIds.imgCheck);
                holder.labelView = (TextView) convertView.findViewById(ViewIds.txtSelectIndex);
                holder.overlayView = (ImageView) convertView.findViewById(ViewIds.imgVideo);
            }
        } else {
            holder = (ThumbnailHolder) convertView.getTag();
        }

        if (holder != null) {
            // Set on every bind because a recycled row moves between positions; toggleSelection
            // reads it.
            holder.position = position;
            Thumbnails item = (Thumbnails) items.get(position);
            holder.checkView.setSelected(item.selected);
            String mediaId = String.valueOf(item.mediaId);
            // Numbering and highlight come from selectedPaths, the check mark from the record's
            // flag.
            boolean isSelected = selectedPaths.contains(mediaId);

            switch (mediaType) {
                // Case 0 has no break: it sets the label, then falls into case 2 and hides the
                // overlay.
                case 0:
                    if (isSelected) {
                        holder.labelView.setVisibility(View.VISIBLE);
                        // The label is the 1-based pick order, so index 0 shows 1.
                        holder.labelView.setText(String.valueOf(selectedPaths.indexOf(mediaId) + 1));
                    } else {
                        holder.labelView.setVisibility(View.GONE);
                        holder.labelView.setText(null);
                    }
                case 2:
                    holder.overlayView.setVisibility(View.GONE);
                    break;
                // 1 shows the overlay and leaves the label as the layout has it; any other value
                // touches neither.
                case 1:
                    holder.overlayView.setVisibility(View.VISIBLE);
                    break;
            }
            if (isSelected) {
                // MULTIPLY with rgb(123, 123, 123) darkens the selected thumbnail.
                holder.imageView.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            } else {
                holder.imageView.setColorFilter(null);
            }
            // Tag key -1 holds the media id last loaded into this view; a load is queued only when
            // it is absent or differs.
            Integer fileId = (Integer) holder.imageView.getTag(-1);
            if (fileId == null || fileId != item.mediaId) {
                if (executor != null) {
                    // The loader gets the record and both views.
                    executor.submit(new ThumbnailLoader(item, holder.imageView, holder.checkView));
                }
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

        ThumbnailHolder holder = (ThumbnailHolder) v.getTag();
        if (holder != null) {
            // The check mark's state decides between select and deselect.
            if (!holder.checkView.isSelected()) {
                // At the limit a new pick is refused: with maxSelect 9 and nine entries, the tenth
                // click shows an alert.
                if (selectedItems.size() >= maxSelect) {
                    String message;
                    // The text includes maxSelect when it is above 1 and is fixed otherwise.
                    if (maxSelect > 1) {
                        message = maxSelect + "\uc7a5\uc774\uc0c1\uc758 \uc774\ubbf8\uc9c0\ub294 \uc120\ud0dd\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4";
                    } else {
                        message = "1\uc7a5\uc758 \uc774\ubbf8\uc9c0\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4";
                    }
                    DialogHelper.showAlertWithMessage(activity, 0, DrawableRes.ic_launcher,
                            ResourceIds.notice, message, ResourceIds.ok, null, null);
                } else {
                    toggleSelection(holder, true);
                }
            } else {
                toggleSelection(holder, false);
            }
            // Refresh the host's count after every click on a row, refused picks included.
            if (pickerActivity != null) {
                pickerActivity.updateSelectCount();
            } else if (fragment != null) {
                fragment.updateSelectCount();
            }
        }
    }
}
