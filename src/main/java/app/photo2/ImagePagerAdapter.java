/*
 * Supplies ViewPager pages for a list of image file paths, hosted either by an image viewer
 * activity or by ImageViewPagerFragment. Each constructor takes the pager and paths from its host
 * and leaves the other host null. instantiateItem inflates a cell, decodes the image into a
 * zoomable view, tracks it in loadedViews and links zoom changes to pager paging. destroyItem
 * frees the bitmap of one page, and recycleViews frees those of every page still tracked.
 */
package app.photo2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.photo.ImageViewPagerFragment;
import app.util.BitmapUtils;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.misc.photo.CkyImageViewPagerActivity;
import com.valdarex.hlc.svc.misc.photo.view.CkyImageViewForViewPager;
import com.valdarex.hlc.svc.misc.photo.view.CkyTouchImageView;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class ImagePagerAdapter extends PagerAdapter {

    private ArrayList imagePaths;
    /**
     * Touch image views of the pages currently instantiated; destroyItem removes each as its page
     * goes.
     */
    private ArrayList loadedViews;
    private CkyImageViewForViewPager pager;

    private CkyImageViewPagerActivity imageActivity;
    /**
     * Set only by the fragment constructor; instantiateItem prefers it over imageActivity as the
     * inflate context.
     */
    private HlcBaseFragmentActivity activity;
    private ImageViewPagerFragment fragment;

    public ImagePagerAdapter(CkyImageViewPagerActivity theActivity) {
        this.imageActivity = theActivity;
        this.pager = imageActivity.getViewPager();
        this.imagePaths = imageActivity.getImages();
        // The path count is only an initial capacity; the list starts empty.
        this.loadedViews = new ArrayList(this.imagePaths.size());
    }

    public ImagePagerAdapter(ImageViewPagerFragment theFragment) {
        this.fragment = theFragment;
        this.activity = theFragment.getHostActivity();
        this.pager = theFragment.getViewPager();
        this.imagePaths = theFragment.getPhotoPaths();
        this.loadedViews = new ArrayList(this.imagePaths.size());
    }

    /**
     * Leaves the list non-null, so pages can still be created afterwards.
     */
    public void recycleViews() {
        if (loadedViews != null && !loadedViews.isEmpty()) {
            for (CkyTouchImageView iv : (ArrayList<CkyTouchImageView>) loadedViews) {
                BitmapUtils.recycleImageView(iv);
            }
            loadedViews.clear();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RelativeLayout iv_photo = (RelativeLayout) object;
        if (iv_photo != null) {
            // Expects the touch image view to be the first child of the page root returned by
            // instantiateItem.
            CkyTouchImageView imageView = (CkyTouchImageView) iv_photo.getChildAt(0);
            BitmapUtils.recycleImageView(imageView);
            // Dropped from tracking so recycleViews does not recycle it again.
            loadedViews.remove(imageView);
            container.removeView(iv_photo);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Fallback if the adapter is collected without recycleViews being called.
        recycleViews();
        super.finalize();
    }

    @Override
    public int getCount() {
        return imagePaths != null ? imagePaths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup iv_photo = (RelativeLayout) View.inflate(
                activity != null ? activity : imageActivity, LayoutIds.svc_image_viewpager_cell, null);
        final CkyTouchImageView imageView = (CkyTouchImageView) iv_photo.findViewById(ViewIds.imgImage);
        // Caps zoom at three times the base scale.
        imageView.setMaxZoom(3f);
        imageView.setOnScaleChangedListener(new CkyTouchImageView.ScaleChangeListener() {

            @Override
            public void onScaleBegin() {
                // 正在缩放，禁止左右滑动
                pager.setPagingEnabled(false);
            }

            @Override
            public void onScaleChanged(float scale) {
                // Paging is allowed only at scale exactly 1: zooming to 1.5 stores false in the
                // host and disables swiping, and returning to 1.0 enables it; the host flag is
                // written first, then read back into the pager.
                if (pager != null) {
                    if (fragment != null) {
                        fragment.setAllowPaging(scale == 1f);
                        pager.setPagingEnabled(fragment.isAllowPaging());
                    } else if (imageActivity != null) {
                        imageActivity.setPagingEnabled(scale == 1f);
                        pager.setPagingEnabled(imageActivity.isPagingEnabled());
                    }
                }
            }
        });
        // Decodes this page's file path through BitmapUtils.decodeScaled on the calling thread.
        imageView.setImageBitmap(BitmapUtils.decodeScaled((String) imagePaths.get(position)));
        loadedViews.add(imageView);
        container.addView(iv_photo);
        // The root view is the page key that isViewFromObject and destroyItem receive.
        return iv_photo;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
