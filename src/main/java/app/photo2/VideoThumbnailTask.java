/*
 * Turns a picked video's content Uri into a pending photo entry. On a background thread it looks
 * up the video's media id, fetches the mini thumbnail from MediaStore, saves it as a JPEG and adds
 * an entry to the app's pending list. Back on the UI thread it then finishes the activity with
 * RESULT_OK, or shows a failure toast.
 */
package app.photo2;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.calendar.ResourceIds;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;

public final class VideoThumbnailTask extends AsyncTask<Uri, Void, Boolean> {

	private HlcBaseFragmentActivity activity = null;


	public VideoThumbnailTask(HlcBaseFragmentActivity activity) {
		this.activity = activity;
	}


	/**
	 * Returns the DATA column of the first row. It returns null when there is no row or any step
	 * throws, including a null cursor. The cursor goes to CursorUtils.closeCursor in every case.
	 */
	private String queryDataPath(Uri videoUri) {
		String path = null;
		final String[] columns = {MediaStore.Video.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(videoUri, columns, null, null, null);
			final int colIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			if (cursor.moveToFirst()) {
				path = cursor.getString(colIdx);
			}
		} catch (Exception e) {
			path = null;
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return path;
	}


	/**
	 * Same lookup as queryDataPath, for the _ID column; null means the task fails before any
	 * decoding.
	 */
	private String queryMediaId(Uri videoUri) {
		String id = null;
		final String[] columns = {MediaStore.Video.Media._ID};
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(videoUri, columns, null, null, null);
			final int colIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			if (cursor.moveToFirst()) {
				id = cursor.getString(colIdx);
			}
		} catch (Exception e) {
			id = null;
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return id;
	}


	protected Boolean createThumbnail(Uri... uri) {
		// Only the first Uri is used, so execute must be given at least one.
		final Uri videoUri = uri[0];

		// Get the data ID for the requested video
		final String mediaId = queryMediaId(videoUri);
		if (mediaId == null) {
			return false;
		}

		// Build thumbnail image
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A sample size of 8 requests one eighth of the width and height.
		options.inSampleSize = 8;
		Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(
				activity.getContentResolver(), Integer.parseInt(mediaId), MediaStore.Video.Thumbnails.MINI_KIND, options);

		if (thumb != null) {
			// Save the thumbnail to a file
			String thumbFileName = FileUtils.getFilesSubDirPath(activity, "image", true);
			thumbFileName += String.valueOf(System.currentTimeMillis()) + ".jpg";
			// The entry is added only after the JPEG is written. A failed save returns false and
			// leaves the pending list unchanged.
			if (BitmapUtils.saveAsJpeg(thumb, thumbFileName)) {
				final PhotoEntry item = new PhotoEntry();
				item.fileName = thumbFileName;
				item.thumbnail = thumb;
				item.id = mediaId;
				// May be null when the DATA lookup fails; the entry is still added.
				item.path = queryDataPath(videoUri);
				item.width = thumb.getWidth();
				item.height = thumb.getHeight();
				activity.getApp().getPendingItems2().add(item);
				return true;
			}
		}

		return false;
	}


	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
		// On success the activity closes with RESULT_OK, so its caller can read the new entry from
		// the pending list.
		if (!result) {
			Toast.makeText(activity, ResourceIds.failedToSaveVideo, Toast.LENGTH_LONG).show();
		} else {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}


	@Override
	protected Boolean doInBackground(Uri... uri) {
		return createThumbnail(uri);
	}


	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

}
