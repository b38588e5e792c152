/*
 * Shows the pending photo entries in a pager, one page per entry, and lets the user turn the
 * current photo by 90 degrees or open the crop screen for it. setPage and evictPage keep page
 * layouts and bitmaps in two sparse arrays keyed by page index. currentIndex and
 * currentPageLayout, kept current by the page-change listener, tell rotate, crop and
 * showBitmapOnPage which entry and page to act on. Rotated and cropped images are written to the
 * cache directory, and the entry's path and thumbnail are replaced. On close, onDestroy recycles
 * cached bitmaps and reports adShown to the callback; the check button sets adShown to true.
 */
package app.photo;

import app.photo2.PhotoEntry;
import app.photo2.PhotoPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.misc.photo.view.CkyImageViewForViewPager;
import com.valdarex.hlc.svc.misc.photo.view.CkyOutlineTextView;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.helper.FragmentUtils;
import screen.ScreenMetrics;
import ui.ToolbarBuilder;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LogUtils;

import java.util.ArrayList;

/**
 * Fragment to preview, rotate and crop the selected pictures.
 */
public final class ImageEditFragment extends BaseFragment
		implements View.OnClickListener {

	//======================================================
	// Fields
	//======================================================

	private ToolbarBuilder bottomBar;
	private RelativeLayout mainLayout;
	private CkyOutlineTextView pageIndexView;

	private PhotoPagerAdapter pagerAdapter;
	private CkyImageViewForViewPager viewPager;
	private RelativeLayout currentPageLayout;

	/**
	 * The application's shared pending entries, the same list the crop fragment reads by position,
	 * so currentIndex can be passed to it unchanged.
	 */
	private ArrayList photoItems;
	private int currentIndex;
	/**
	 * Index before the latest onPageSelected; compared with currentIndex when scrolling goes idle.
	 */
	private int previousIndex;
	private int photoCount;
	private int outputWidth;
	private int outputHeight;
	private String cacheDir;

	private boolean pageScrolling;
	/**
	 * Applied to the pager when a scroll ends without a page change, and set back to true right
	 * after.
	 */
	private boolean pagingEnabled = true;

	/**
	 * Initial capacity for both sparse arrays in the constructor; not a limit, since a SparseArray
	 * grows as entries are added.
	 */
	private final int cacheCapacity = 10;
	/**
	 * Bitmaps by page index. A bitmap is recycled when setPage replaces it or evictPage removes
	 * it.
	 */
	private SparseArray bitmaps;
	private SparseArray pageLayouts;


	private void setupBottomBar() {

		bottomBar = new ToolbarBuilder(activity, mainLayout, titleClickListener);
		bottomBar.setTitle(ResourceIds.preview);

		// Configure start action.
		bottomBar.setLeftButton(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));

		// Configure end action.
		bottomBar.setRightButton(DrawableRes.icons8_checkmark_filled, getString(ResourceIds.ok));

		// Shows a 1-based position, e.g. index 0 of 5 photos reads "1/5"; onPageSelected rewrites
		// it on every page change.
		pageIndexView.setText((currentIndex + 1) + "/" + photoCount);
	}

	//======================================================
	// Public methods
	//======================================================

	/**
	 * Instantiate a new {@link ImageEditFragment} and attaches it to the activity.
	 */
	public static ImageEditFragment newInstance(HlcBaseFragmentActivity activity,
			int index, int outputWidth, int outputHeight, ResultListener callback) {
		final Bundle args = new Bundle();
		// A fresh bundle means only the index and output size travel as arguments.
		return newInstanceWithBundle(activity, args, index, outputWidth, outputHeight, callback);
	}

	/**
	 * Instantiate a new {@link ImageEditFragment} and attaches it to the activity.
	 */
	public static ImageEditFragment newInstanceWithBundle(HlcBaseFragmentActivity activity, Bundle args,
											 int index, int outputWidth, int outputHeight, ResultListener callback) {
		// A negative index leaves the key out, so onCreateView falls back to its default of 0.
		if (index >= 0)
			args.putInt("52146181", index);
		args.putInt("52146183", outputWidth);
		args.putInt("52146184", outputHeight);
		return (ImageEditFragment) FragmentUtils.addFragmentSlideUp(activity, args, new ImageEditFragment(), callback);
	}

	/**
	 * Updates the image view on the current page.
	 *
	 * @param bitmap Newly loaded bitmap object.
	 */
	private void showBitmapOnPage(Bitmap bitmap) {
		// A null bitmap, such as a failed decode, leaves both the view and the cache untouched.
		if (bitmap == null)
			return;

		// The page's image is taken to be the first child of its layout; with no current page yet,
		// only the cache is updated.
		final ImageView imageView = currentPageLayout != null
				? (ImageView) currentPageLayout.getChildAt(0) : null;
		if (imageView != null)
			imageView.setImageBitmap(bitmap);

		// Stored under currentIndex so the next rotate reads this bitmap.
		bitmaps.put(currentIndex, bitmap);
	}

	public int getPhotoCount() {
		return photoCount;
	}

	/**
	 * Stores the bitmap and layout of the page at the given index for later reuse.
	 *
	 * @param index Index of the page.
	 * @param pageLayout {@link RelativeLayout} object corresponding to a page.
	 * @param bitmap Bitmap object.
	 */
	public void setPage(int index, RelativeLayout pageLayout, Bitmap bitmap) {

		// 1. Destroy old resources.
		BitmapUtils.recycleBitmap((Bitmap) bitmaps.get(index));

		// 2. Put the image bitmap and page layout in array for later reuse.
		bitmaps.put(index, bitmap);
		pageLayouts.put(index, pageLayout);

		// 3. Set current page layout if null.
		if (currentPageLayout == null)
			currentPageLayout = pageLayout;
	}

	/**
	 * Free up memory taken up by an image by removing its page, and bitmap from cache.
	 *
	 * @param index Index of the page entry.
	 */
	public void evictPage(int index) {
		// Negative indices are ignored; an index missing from either array changes nothing there.
		if (index < 0)
			return;

		if (bitmaps.indexOfKey(index) >= 0) {
			BitmapUtils.recycleBitmap((Bitmap) bitmaps.get(index));
			bitmaps.remove(index);
		}
		if (pageLayouts.indexOfKey(index) >= 0)
			pageLayouts.remove(index);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 56 arrives only from the crop listener in onClickCrop; any other code goes to the
		// base class.
		switch (requestCode) {
			case 56: {
				if (resultCode == Activity.RESULT_OK) {
					// A new image has been cropped; show it and refresh its thumbnail.
					final PhotoEntry photoItem = (PhotoEntry) photoItems.get(currentIndex);
					// The crop screen has already pointed the entry's path at the saved crop, so
					// decoding that path loads the cropped image.
					final Bitmap bitmap = BitmapUtils.decodeScaled(photoItem.path);
					if (bitmap != null) {
						showBitmapOnPage(bitmap);
						// The crop screen set the primary bitmap; this sets the secondary
						// thumbnail from the freshly decoded bitmap.
						photoItem.setSecondaryBitmap(BitmapUtils.squareThumbnail(bitmap), true);
					}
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
		else if (id == ViewIds.btnRotate)
			onClickRotate(view);
		else if (id == ViewIds.btnCrop)
			onClickCrop(view);

	}

	public void onClickCrop(View view) {
		// With an empty list photoCount is 0, so no index passes and no crop screen opens.
		if (currentIndex >= 0 && currentIndex < photoCount) {
			ImageCropFragment.newInstance(activity, currentIndex, outputWidth, outputHeight, new ResultListener() {
				@Override
				public void onResult(boolean adShown, Intent resultIntent) {
					// The crop screen's flag becomes a result code, true meaning the crop was
					// saved, and is routed through onActivityResult under code 56.
					ImageEditFragment.this.onActivityResult(56,
							adShown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
				}
			});
		}
	}

	public void onClickRotate(View view) {
		// Rotation needs an entry at currentIndex; its bitmap comes from the cache that setPage
		// and showBitmapOnPage fill.
		if (currentIndex < 0 || photoItems == null || photoItems.size() <= currentIndex)
			return;

		final PhotoEntry photoItem = (PhotoEntry) photoItems.get(currentIndex);
		final Bitmap sourceBitmap = (Bitmap) bitmaps.get(currentIndex);
		// Four clicks turn the image back to where it started.
		final Bitmap rotateBitmap = BitmapUtils.rotate(sourceBitmap, 90);
		// Requires a new bitmap object and a visible page; if rotate returned the same object,
		// recycling the source would recycle the bitmap still on screen.
		if (rotateBitmap != null && rotateBitmap != sourceBitmap && currentPageLayout != null) {

			// remove the old bitmap.
			BitmapUtils.recycleBitmap(sourceBitmap);

			// show the new bitmap.
			showBitmapOnPage(rotateBitmap);

			// save the bitmap to file.
			try {

				final String path;
				// A path with a slash after its first character is saved in the cache under
				// FileUtils.getFileName of that path; otherwise a timestamp name such as
				// 1700000000000.jpg is used. The file is written as JPEG whatever the source
				// format.
				if (photoItem.path.lastIndexOf('/') > 0)
					path = cacheDir + FileUtils.getFileName(photoItem.path);
				else
					path = cacheDir + System.currentTimeMillis() + ".jpg";

				// delete any existing file.
				FileUtils.deleteFile(path);

				if (BitmapUtils.saveAsJpeg(rotateBitmap, path)) {

					photoItem.path = path;

					// thumbnail file name
					final String fileName = path + "_thumb";

					// The square thumbnail becomes the primary bitmap; the clean-up of old cache
					// files and the new thumbnail name below apply only when a thumbnail was made.
					final Bitmap thumbBitmap = BitmapUtils.squareThumbnail(rotateBitmap);
					if (thumbBitmap != null) {
						photoItem.setPrimaryBitmap(thumbBitmap, true);

						// delete original cached file if different.
						if (photoItem.path != null
								&& !CursorUtils.equalsIgnoreCaseNullSafe(photoItem.path, path)
								&& photoItem.path.startsWith(cacheDir))
							photoItem.deleteImageFile();

						// delete any old cached file for the thumbnail.
						if (photoItem.fileName != null
								&& !CursorUtils.equalsIgnoreCaseNullSafe(photoItem.fileName, fileName)
								&& photoItem.fileName.startsWith(cacheDir))
							photoItem.deleteThumbnailFile();

						// reset the original and thumbnail file name.
						photoItem.path = path;
						photoItem.fileName = fileName;
					}
				}
			} catch (Exception ex) {
				// A failure while saving is only logged; the rotated bitmap stays on screen and in
				// the cache even when no file was written.
				LogUtils.logException(ex);
			}
		}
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
		final View rootView = inflater.inflate(LayoutIds.svc_photo_picker_image_edit_fragment, container, false);
		if (initialized)
			return null;

		final Bundle args = getArguments();
		// Keys match those written by newInstanceWithBundle; a missing index reads as 0.
		currentIndex = args.getInt("52146181", 0);
		outputWidth = args.getInt("52146183", 0);
		outputHeight = args.getInt("52146184", 0);

		photoItems = app.getPendingItems2();
		if (photoItems != null)
			photoCount = photoItems.size();

		// An out-of-range index, including any index when the list is null or empty, is reset to
		// 0.
		if (currentIndex < 0 || currentIndex >= photoCount) {
			currentIndex = 0;
		}

		// Prefix for rotated files, and the test for which old image and thumbnail files count as
		// cache files that may be deleted.
		cacheDir = FileUtils.getCacheDirPath(activity);

		mainLayout = (RelativeLayout) rootView.findViewById(ViewIds.lytMain);
		pageIndexView = (CkyOutlineTextView) rootView.findViewById(ViewIds.ctvPageIndex);

		// Set page index text size and paints.
		final int pageIndexTextSize = ScreenMetrics.getPixelSize(DimenRes.imageViewPagerIndexTextSize);
		// White and dark gray paints of the same size go to the outline view that draws the page
		// counter.
		pageIndexView.setPaints(BitmapUtils.createTextPaint(Color.WHITE, pageIndexTextSize,
				Paint.Align.CENTER), BitmapUtils.createTextPaint(Color.DKGRAY, pageIndexTextSize,
				Paint.Align.CENTER), false);

		// mainLayout and pageIndexView must be found first: setupBottomBar builds on the layout
		// and writes the counter text.
		setupBottomBar();
		applyBottomButtonStyle(rootView, this);

		mainLayout.findViewById(ViewIds.btnRotate).setOnClickListener(this);
		mainLayout.findViewById(ViewIds.btnCrop).setOnClickListener(this);

		pagerAdapter = new PhotoPagerAdapter(this);

		viewPager = (CkyImageViewForViewPager) rootView.findViewById(ViewIds.viewPager);
		// Keeps one page on each side of the visible one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					// A drag records the page it starts from and marks scrolling.
					case ViewPager.SCROLL_STATE_DRAGGING: {
						currentIndex = viewPager.getCurrentItem();
						pageScrolling = true;
					} break;
					case ViewPager.SCROLL_STATE_IDLE: {
						pageScrolling = false;
						// A scroll that ends on a new page always enables paging; otherwise the
						// stored pagingEnabled flag decides, and that flag is then reset to true.
						if (currentIndex != previousIndex)
							viewPager.setPagingEnabled(true);
						else
							viewPager.setPagingEnabled(pagingEnabled);
						pagingEnabled = true;
					} break;

					default: {
						pageScrolling = true;
					} break;
				}
			}

			@Override
			public void onPageScrolled(int position,  float positionOffset,  int positionOffsetPixels) {
				pageScrolling = true;
				viewPager.setPagingEnabled(true);
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the old page for the idle check and points currentPageLayout at the new
				// page's stored layout, which is null if setPage has not stored that page.
				previousIndex = currentIndex;
				currentIndex = position;
				currentPageLayout = (RelativeLayout) pageLayouts.get(position);
				pageIndexView.setText((currentIndex + 1) + "/" + photoCount);
				pageIndexView.invalidate();
			}
		});

		// Opens on the requested entry with a smooth scroll.
		viewPager.setCurrentItem(currentIndex, true);
		viewPager.setPagingEnabled(true);
		return rootView;
	}

	@Override
	public void onDestroy() {

		// recycle bitmap objects
		if (bitmaps != null) {
			final int bitmapCount = bitmaps.size();
			if (bitmapCount > 0) {
				for (int i = 0; i < bitmapCount; i++)
					BitmapUtils.recycleBitmap((Bitmap) bitmaps.get(i));
				// Both arrays are emptied after recycling, so no page layout or recycled bitmap
				// stays referenced.
				bitmaps.clear();
				if (pageLayouts != null)
					pageLayouts.clear();
			}
		}

		// invoke callback.
		if (callback != null && isActivityAlive())
			callback.onResult(adShown, resultIntent);

		super.onDestroy();
	}

	//======================================================
	// Inner classes
	//======================================================

	public ImageEditFragment() {
		// The arrays are created here, so setPage and evictPage work even before onCreateView
		// runs.
		bitmaps = new SparseArray(cacheCapacity);
		pageLayouts = new SparseArray(cacheCapacity);
	}

	/**
	 * The right button confirms by setting adShown; the left one only closes. Both remove the
	 * fragment, and onDestroy then reports adShown to the caller.
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final int id = view.getId();
			if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
				adShown = true;
				FragmentUtils.removeFragmentSlideDown(activity, ImageEditFragment.this);
			}
			else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn ) {
				FragmentUtils.removeFragmentSlideDown(activity, ImageEditFragment.this);
			}
		}
	};
}
