/*
 * Copies each photo entry's image into app storage on a background thread, downsampling and
 * rotating it when the sampler asks for a smaller decode, and optionally writes a square JPEG
 * thumbnail beside it. onPreExecute shows a progress indicator, each item then updates it as "done
 * / total", and onPostExecute dismisses it and runs onDone. Every processed entry's path is
 * redirected to its new copy, and each created file is appended once to the shared cachePaths
 * list.
 */
package app.photo2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.dialog.ProgressIndicator;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.ImageUtils;

import java.util.ArrayList;

public final class ThumbnailGenerator extends AsyncTask<Void, Void, Boolean> {

	private Context context = null;
	private ArrayList<PhotoEntry> items = null;
	private ArrayList<String> cachePaths = null;
	private int processedCount = 0;
	private int totalCount = 0;
	private Runnable onDone = null;
	private boolean saveToDisk = true;


	public ThumbnailGenerator(Context context, ArrayList<PhotoEntry> items, ArrayList<String> cachePaths, Runnable onDone) {
		this.context = context;
		this.items = items;
		this.cachePaths = cachePaths;
		// The total is fixed here, so entries added to the list after construction are not
		// processed.
		this.totalCount = items.size();
		this.onDone = onDone;
	}


	/**
	 * Recycles thumb in every case, so callers must drop their reference afterwards, as both call
	 * sites do by nulling bitmap.
	 */
	private void saveThumbnail(PhotoEntry item, Bitmap thumb, String path, String thumbFileName) {
		if (saveToDisk) {
			if (item.thumbnail == null) {
				item.setPrimaryBitmap(BitmapUtils.squareThumbnail(thumb), true);
			}
			item.fileName = thumbFileName;
			// An existing thumbnail file is kept and not rewritten.
			if (!FileUtils.isFile(thumbFileName)) {
				BitmapUtils.saveBitmap(item.thumbnail, Bitmap.CompressFormat.JPEG, thumbFileName);
			}
		}
		BitmapUtils.recycle(thumb);
		item.setSecondaryBitmap(null, true);

		item.path = path;
		if (cachePaths.indexOf(item.path) == -1) {
			cachePaths.add(item.path);
		}
		if (saveToDisk) {
			if (cachePaths.indexOf(thumbFileName) == -1) {
				cachePaths.add(thumbFileName);
			}
		}
	}


	protected Boolean processItems(Void... args) {
		while (processedCount < totalCount) {
			boolean scaleSuccess = false;
			final PhotoEntry item = items.get(processedCount);
			item.reset();

			// Get bitmap size
			BitmapFactory.Options sizeOptions = BitmapUtils.decodeBounds(item.path);
			// When bounds cannot be read, the copy step is skipped, but the entry still counts
			// toward progress.
			if (sizeOptions != null) {
				item.width = sizeOptions.outWidth;
				item.height = sizeOptions.outHeight;

				// Create scaled image
				String ext = FileUtils.getExtension(item.path);
				if (ext == null) {
					ext = "jpg";
				}
				final String imageFileName = ImageUtils.createImagePath(context, ext);
				// The thumbnail path is the image path with "_thumb" appended; for example,
				// "a.png" gives "a.png_thumb".
				final String thumbFileName = imageFileName + "_thumb";
				Bitmap bitmap = null;
				int sampleSize = sizeOptions.inSampleSize;
				BitmapUtils.setSampleSize(sizeOptions);
				// Only a change in inSampleSize means downsampling is needed. The smaller image is
				// then re-encoded as PNG for a png extension and JPEG otherwise.
				if (sampleSize != sizeOptions.inSampleSize) {
					final Bitmap.CompressFormat format = ext.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
					bitmap = BitmapFactory.decodeFile(item.path, sizeOptions);
					if (item.fileSize > 0) {
						final Bitmap rotated = BitmapUtils.rotate(bitmap, item.fileSize);
						if (rotated != null) {
							if (rotated != bitmap) {
								BitmapUtils.recycle(bitmap);
								bitmap = rotated;
							}
						}
					}
					if (BitmapUtils.saveBitmap(bitmap, format, imageFileName)) {
						scaleSuccess = true;
						saveThumbnail(item, bitmap, imageFileName, thumbFileName);
						bitmap = null;
					}
				}
				// Reached when no downsampling was needed or the downsampled save failed. A scaled
				// decode of the copy is made only when no bitmap was decoded earlier.
				if (!scaleSuccess) {
					FileUtils.copyFileByPath(item.path, imageFileName);
					if (bitmap == null) {
						bitmap = BitmapUtils.decodeScaled(imageFileName);
					}
					saveThumbnail(item, bitmap, imageFileName, thumbFileName);
					bitmap = null;
				}
			}
			++processedCount;
			publishProgress();
		}
		// Always reports success; failures on single items are not reflected.
		return true;
	}


	protected void finishProcessing(Boolean result) {
		ProgressIndicator.dismissCurrent();
		if (onDone != null) {
			onDone.run();
		}
	}


	protected void reportProgress(Void... args) {
		ProgressIndicator.showWithMessage(context, String.format("%d / %d", processedCount, totalCount));
	}


	/**
	 * Read while items are processed, so set it before execute. When false, no thumbnail is made
	 * and only the copied image path is cached.
	 */
	public void setSaveToDisk(boolean yn) {
		saveToDisk = yn;
	}


	@Override
	protected Boolean doInBackground(Void... args) {
		return processItems(args);
	}


	@Override
	protected void onPostExecute(Boolean result) {
		finishProcessing(result);
	}


	@Override
	protected void onPreExecute() {
		ProgressIndicator.show(context);
	}


	@Override
	protected void onProgressUpdate(Void... args) {
		reportProgress(args);
	}

}
