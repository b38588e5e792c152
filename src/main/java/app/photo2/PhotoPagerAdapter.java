/*
 * Supplies ViewPager pages that each show one pending photo, taken by position from the app's
 * getPendingItems2 list. The constructor used sets one owner, an ImageEditFragment or the edit
 * activity, which gives the page count and is told of each page's wrapper view and bitmap as pages
 * are created and destroyed.
 */
package app.photo2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.misc.photo.CkyPhotoPickerImageEditActivity;

import app.photo.ImageEditFragment;
import app.util.BitmapUtils;

import java.util.ArrayList;

public final class PhotoPagerAdapter extends PagerAdapter {

	private ImageEditFragment listener = null;
	private Context context = null;
	private HlcBaseFragmentActivity host = null;
	private ArrayList<PhotoEntry> items = null;

	private CkyPhotoPickerImageEditActivity editActivity = null;

	public PhotoPagerAdapter(CkyPhotoPickerImageEditActivity activity) {
		editActivity = activity;
		context = activity;
		// The page count comes from this owner, not from the list, so it must stay within the
		// list's size because instantiateItem indexes the list by position.
		items = activity.getApp().getPendingItems2();
	}


	public PhotoPagerAdapter(ImageEditFragment listener) {
		this.listener = listener;
		host = listener.getHostActivity();
		context = host;
		items = listener.getApp().getPendingItems2();
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The owner is notified before the views are detached. With neither owner set, no one is
		// notified.
		if (listener != null) {
			listener.evictPage(position);
		} else if (editActivity != null) {
			editActivity.unregisterPage(position);
		}
		// The object is the RelativeLayout returned by instantiateItem. Its only child is the
		// ImageView, removed before the wrapper leaves the container.
		final RelativeLayout container0 = (RelativeLayout)object;
		container0.removeView((ImageView)container0.getChildAt(0));
		container.removeView(container0);
	}


	@Override
	public int getCount() {
		if (listener != null) {
			return listener.getPhotoCount();
		} else if (editActivity != null) {
			return editActivity.getItemCount();
		}
		return 0;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PhotoEntry item = items.get(position);
		final RelativeLayout container0 = new RelativeLayout(context);
		container0.setTag(Integer.valueOf(position));
		Bitmap bitmap = BitmapUtils.decodeScaled(item.path);
		// A positive fileSize is passed to BitmapUtils.rotate as the rotation. If a different
		// bitmap comes back, the decoded one is recycled. A null or identical result keeps the
		// original.
		if (item.fileSize > 0) {
			final Bitmap rotated = BitmapUtils.rotate(bitmap, item.fileSize);
			if (rotated != null && rotated != bitmap) {
				BitmapUtils.recycle(bitmap);
				bitmap = rotated;
			}
		}
		final ImageView photo = new ImageView(context);
		photo.setScaleType(ImageView.ScaleType.FIT_XY);
		photo.setAdjustViewBounds(true);
		photo.setImageBitmap(bitmap);
		photo.bringToFront();
		// -1 for width and height is MATCH_PARENT, so the image fills its wrapper.
		container0.addView(photo, -1, -1);
		if (listener != null) {
			listener.setPage(position, container0, bitmap);
		} else if (editActivity != null) {
			editActivity.registerPage(position, container0, bitmap);
		}
		container.addView(container0);
		return container0;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
