/*
 * Saves bitmaps or captured views as PNG files in the cache directory and returns their paths,
 * builds timestamped file paths under the "image" files subdirectory, and fits a day wheel
 * picker's range to the length of a given month.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.valdarex.hlc.ui.view.wheelpicker.CkyWheelPickerView;

import app.wheel.NumberWheelAdapter;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ImageUtils {

	// return path of the saved image
	public static String saveBitmap(Context context, Bitmap bitmap) {
		String outPath = null;
		if (bitmap != null) {
			FileOutputStream fOut = null;
			try {
				File image = FileUtils.createTempFileInCache(context, "hlc_", ".png");
				fOut = new FileOutputStream(image);
				// The path is returned only when compress reports success; a failed write or
				// compress gives null.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
					outPath = image.getAbsolutePath();
				}
				fOut.flush();
			} catch (Exception e) {
				LogUtils.logException(e);
			} finally {
				CursorUtils.closeOutputStream(fOut);
				// Recycled in the finally block, so the caller's bitmap is unusable after this
				// call even when saving fails.
				BitmapUtils.recycle(bitmap);
			}
		}
		return outPath;
	}

	public static String saveViewImage(Context context,
			View view, int x, int y, int padding) {
		Bitmap bmp = BitmapUtils.captureView(view, 0, 0, x, y, padding);
		if (bmp != null) {
			return saveBitmap(context, bmp);
		}
		return null;
	}
	
	public static String createImagePath(Context context, String extension) {
		return buildImagePath(context, null, extension);
	}
	
	public static String buildImagePath(Context context, String prefix, String extension) {
		if (prefix == null) {
			prefix = "";
		}
		// Two calls in the same millisecond with the same prefix and extension build the same
		// name.
		String fileName = prefix + System.currentTimeMillis() + "." + extension;
		String imgDir = FileUtils.getFilesSubDirPath(context, "image", true);
		// Joined without a separator, so this relies on the directory path from getFilesSubDirPath
		// ending in one.
		return imgDir + fileName;
	}
	
	public static void refreshWheelPicker(
			CkyWheelPickerView wheelPicker, int year, int month) {
		int nDays = LunarCalendar.daysInMonth(year, month);
		
		NumberWheelAdapter adapter
				= (NumberWheelAdapter) wheelPicker.getAdapter();
		
		adapter.setRange(1, nDays);
		
		int index = wheelPicker.getCurrentItem();
		// Index 30 (day 31) in a 30-day month moves the selection to index 29; smaller indexes are
		// kept.
		if (index >= nDays) {
			wheelPicker.setCurrentItem(nDays - 1);
		}
		wheelPicker.setAdapter(adapter);
	}
	
}
