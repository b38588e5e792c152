package app.photo;

import app.photo2.PhotoEntry;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.DialogHelper;
import app.helper.FragmentUtils;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.ResourceHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Fragment to crop an image.
 */
public class ImageCropFragment extends BaseFragment
		implements View.OnClickListener {

	//======================================================
	// Fields
	//======================================================

	private CropImageView cropView;
	private PhotoEntry photoItem;
	private int imageWidth;
	private int imageHeight;
	private int cropWidth;
	private int cropHeight;
	private String imagePath;

	private Bitmap sourceBitmap;

	private ContentResolver resolver;

	//======================================================
	// Private methods
	//======================================================

	/**
	 * Convert to a file uri.
	 *
	 * @param path Image file path.
	 * @return File uri for the given path.
	 */
	private Uri toFileUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * Loads the image at the given path, rotated according to its EXIF orientation.
	 *
	 * @param imagePath Absolute path to the image file.
	 * @return Bitmap object if the operation is successful, else null.
	 */
	private Bitmap loadBitmap(String imagePath) {
		Bitmap resizedBitmap = null;
		InputStream inStream = null;
		final Uri imageUri = toFileUri(imagePath);

		try {
			// Load unscaled.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// An inSampleSize of 1 decodes at full resolution, so imageWidth and imageHeight hold
			// the real pixel size that is checked against the minimum crop size.
			options.inSampleSize = 1;

			inStream = resolver.openInputStream(imageUri);
			resizedBitmap = BitmapFactory.decodeStream(inStream, null, options);

			if (resizedBitmap != null) {
				// The EXIF rotation is applied after decoding, and only when it is nonzero. The
				// true flag lets the helper recycle the unrotated bitmap, so only the returned
				// bitmap may be used afterwards.
				final int exifOrientation = BitmapUtils.getExifRotation(imagePath);
				if (exifOrientation != 0)
					resizedBitmap = BitmapUtils.rotateAndRecycle(resizedBitmap, exifOrientation, true);
			}
		}
		catch (Exception ex) {
			LogUtils.logException(ex);
			// Any failure, including a missing file, yields null. onCreateView treats null as
			// "cannot load" and closes the fragment.
			resizedBitmap = null;
		}
		catch (OutOfMemoryError err) {
			// Not enough memory to decode this image; treated like any other load failure.
			resizedBitmap = null;
		}
		finally {
			// This runs on both success and failure. inStream is still null if openInputStream
			// threw.
			CursorUtils.closeInputStream(inStream);
		}

		return resizedBitmap;
	}

	/**
	 * Displays the original image (uncropped) in the crop view.
	 */
	private void showBitmap() {
		// Nothing is drawn once removal has begun, for example after an argument check in
		// onCreateView has already closed the fragment.
		if (isRemoving())
			return;
		cropView.setImageBitmap(sourceBitmap);
		if (cropWidth > 0 && cropHeight > 0) {
			cropView.setAspectRatio(cropWidth, cropHeight);
			cropView.setFixedAspectRatio(true);
		}
	}

	//======================================================
	// Public methods
	//======================================================

	/**
	 * Instantiate a new {@link ImageCropFragment} and attaches it to the activity.
	 */
	public static ImageCropFragment newInstance(HlcBaseFragmentActivity activity,
			int index, int outputWidth, int outputHeight, ResultListener callback) {
		final Bundle args = new Bundle();
		// These keys must match the ones read in onCreateView. index is a position in
		// HlcApplication's pending items.
		args.putInt("2252531", index);
		args.putBoolean("2252532", true);
		args.putInt("2252534", outputWidth);
		args.putInt("2252535", outputHeight);
		return (ImageCropFragment) FragmentUtils.addFragmentSlideUp(activity, args, new ImageCropFragment(), callback);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == ViewIds.txtCancel)
			onClickCancel(view);
		else if (id == ViewIds.txtOk)
			onClickOK(view);
	}

	/** onClick method for cancel button. */
	public void onClickCancel(View view) {
		FragmentUtils.removeFragmentSlideDown(activity, this);
	}

	/** onClick method for ok button. */
	public void onClickOK(View view) {
		final Bitmap croppedBitmap = cropView.getCroppedImage();
		if (croppedBitmap != null) {
			try {
				final String IMAGE_NAME_SUFFIX_PNG = ".png";
				final String IMAGE_NAME_SUFFIX_JPG = ".jpg";

				// The output format follows the original file's extension. The comparison is
				// lowercased, so ".PNG" also counts as PNG, and every other name is saved as JPEG.
				final boolean isPNG = imagePath.toLowerCase().endsWith(IMAGE_NAME_SUFFIX_PNG);
				String path;

				// reset file path with same name as the original image
				int slashIdx = imagePath.lastIndexOf('/');
				// A slash after the first character keeps the original file name, with a timestamp
				// in front when the cache already holds that name, so the crop of a photo of the
				// same name from another folder is not overwritten. Otherwise a timestamp name such
				// as "1700000000000.jpg" is used.
				if (slashIdx > 0) {
					path = FileUtils.getCacheDirPath(activity) + imagePath.substring(slashIdx + 1);
					if (FileUtils.isFile(path))
						path = FileUtils.getCacheDirPath(activity) + String.valueOf(System.currentTimeMillis()) + "_" + imagePath.substring(slashIdx + 1);
				}
				else // image file name not preserved
					path = FileUtils.getCacheDirPath(activity) + String.valueOf(System.currentTimeMillis()) + (isPNG ? IMAGE_NAME_SUFFIX_PNG : IMAGE_NAME_SUFFIX_JPG);

				// delete any existing file.
				FileUtils.deleteFile(path);

				boolean writed;
				if (isPNG)
					writed = BitmapUtils.saveAsPng(croppedBitmap, path);
				else
					writed = BitmapUtils.saveAsJpeg(croppedBitmap, path);

				// The entry is repointed and the fragment closed only after a successful write.
				// When the write fails, the fragment stays open and the entry keeps its old path.
				if (writed) {
					photoItem.path = path;
					// The entry's old bitmaps are recycled before the new square thumbnail
					// replaces them.
					photoItem.recycleBitmaps();

					final Bitmap thumbBitmap = BitmapUtils.squareThumbnail(croppedBitmap);
					photoItem.setPrimaryBitmap(thumbBitmap, true);

					// adShown is passed to the callback in onDestroy. The caller treats it as
					// "crop succeeded".
					adShown = true;
					FragmentUtils.removeFragmentSlideDown(activity, this);
				}

				// The cropped bitmap is recycled whether or not the write succeeded. The thumbnail
				// has already been made from it.
				croppedBitmap.recycle();
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	}

	//======================================================
	// Callback methods
	//======================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(LayoutIds.svc_photo_picker_image_crop_fragment, container, false);
		// A fragment that is already initialized returns no view.
		if (initialized)
			return null;

		// get shared content resolver.
		resolver = activity.getContentResolver();

		// set up views
		cropView = (CropImageView) rootView.findViewById(ViewIds.ctvCrop);
		rootView.findViewById(ViewIds.txtCancel).setOnClickListener(this);
		rootView.findViewById(ViewIds.txtOk).setOnClickListener(this);

		// read arguments passed.
		final Bundle args = getArguments();
		final int imagePosition = args.getInt("2252531", 0);
		cropWidth = args.getInt("2252534", 0);
		cropHeight = args.getInt("2252535", 0);

		// The list is shared with the other photo fragments. A position outside it closes the
		// fragment at once.
		final ArrayList items = app.getPendingItems2();
		if (items == null || items.isEmpty() || imagePosition >= items.size()) {
			FragmentUtils.removeFragmentSlideDown(activity, this);
			return rootView;
		}

		// obtain preloaded image path.
		photoItem = (PhotoEntry) items.get(imagePosition);
		imagePath = photoItem.path;
		sourceBitmap = loadBitmap(imagePath);
		if (sourceBitmap != null) {
			imageWidth = sourceBitmap.getWidth();
			imageHeight = sourceBitmap.getHeight();
		}

		// initialize fragment views.
		if (sourceBitmap == null) {
			// failed to load the image.
			FragmentUtils.removeFragmentSlideDown(activity, this);
			return rootView;
		}
		final int minSize = ResourceHelper.getDimensionPixelSize(DimenRes.cropperMinimumSize);
		// The check uses <=, so an image exactly at the minimum size is also refused. The fragment
		// stays open until the alert's button closes it.
		if (imageWidth <= minSize || imageHeight <= minSize) {
			// image smaller than the minimum crop size.
			DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
					ResourceIds.cantCropImage, ResourceIds.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentUtils.removeFragmentSlideDown(activity, ImageCropFragment.this);
						}
					}, null);
			return rootView;
		}
		else {
			showBitmap();
		}

		return rootView;
	}

	/**
	 * The source bitmap is recycled before the callback runs, so the result is reported after this
	 * fragment's memory is freed.
	 */
	@Override
	public void onDestroy() {
		// release bitmap resources.
		BitmapUtils.recycleBitmap(sourceBitmap);

		// invoke callback.
		if (callback != null && isActivityAlive())
			callback.onResult(adShown, resultIntent);

		super.onDestroy();
	}
}
