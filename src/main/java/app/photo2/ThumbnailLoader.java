/*
 * Loads a media thumbnail into an ImageView, then shows it and a companion photo view on the UI
 * thread through a static activity shared by all loaders. The view's tag under key -1 holds the
 * media id it currently expects, so a loader whose view was rebound to another item discards its
 * work.
 */
package app.photo2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.calendar.DrawableRes;
import app.util.BitmapUtils;

final class ThumbnailLoader implements Runnable {

	/**
	 * Must be set before loaders run. After clearActivity, every pending loader returns without
	 * touching views.
	 */
	private static Activity activity = null;

	public Thumbnails item = null;

	public ImageView thumbView = null;

	public ImageView photoView = null;


	public ThumbnailLoader(Thumbnails item, ImageView thumbView, ImageView photoView) {
		this.item = item;
		this.thumbView = thumbView;
		this.thumbView.setTag(-1, Integer.valueOf(item.mediaId));
		this.photoView = photoView;
		this.photoView.setVisibility(View.INVISIBLE);
		this.thumbView.setImageResource(DrawableRes.img_loading);
	}


	public static void setActivity(Activity activity) {
		ThumbnailLoader.activity = activity;
	}


	public static void clearActivity() {
		ThumbnailLoader.activity = null;
	}


	@Override
	public void run() {
		final Integer oldMediaId = (Integer)thumbView.getTag(-1);
		if ((activity == null) || (oldMediaId == null) || (item.mediaId != oldMediaId)) {
			return;
		}
		final Bitmap thumb = item.getThumbnail();
		if (thumb == null) { // error
			// Setting the tag to 0 makes other loaders still queued for this view stop, unless
			// their mediaId is 0.
			thumbView.setTag(-1, 0);
			return;
		}

		// This must be called on the UI thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Integer oldMediaId = (Integer)thumbView.getTag(-1);
				// Checked again because the view may have been rebound while waiting for the UI
				// thread; the unused bitmap is then recycled.
				if ((activity == null) || (oldMediaId == null) || (item.mediaId != oldMediaId)) {
					BitmapUtils.recycle(thumb);
					return;
				}
				Bitmap rotatedThumb = null;
				if (item.size > 0) {
					rotatedThumb = BitmapUtils.rotate(thumb, item.size);
					if (rotatedThumb != null && rotatedThumb != thumb) {
						BitmapUtils.recycle(thumb);
					}
				}
				if (rotatedThumb == null) {
					rotatedThumb = thumb;
				}
				thumbView.setImageBitmap(rotatedThumb);
				photoView.setVisibility(View.VISIBLE);
			}
		});
	}
}
