/*
 * Shows a list of image paths in a swipeable pager that opens on a requested page and keeps an "n
 * / total" label in step with the visible page. newInstance packs the start index and the path
 * list into the fragment arguments and adds the fragment with a slide-up transition. onCreateView
 * reads them back, clamps the index, and wires the pager, an adapter built from this fragment and
 * a page listener. Paging starts disabled; the listener turns it back on during scrolls and after
 * each drag settles. onDestroy releases the adapter's views and then reports to the callback.
 */
package app.photo;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.calendar.DimenRes;
import screen.ScreenMetrics;
import app.helper.FragmentUtils;
import app.photo2.ImagePagerAdapter;
import app.util.BitmapUtils;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.misc.photo.view.CkyImageViewForViewPager;
import com.valdarex.hlc.svc.misc.photo.view.CkyOutlineTextView;

import java.util.ArrayList;

public final class ImageViewPagerFragment extends BaseFragment {

    private RelativeLayout mainLayout;

    private CkyImageViewForViewPager viewPager;
    private CkyOutlineTextView pageIndexText;

    /**
     * Paths read from the arguments; their order is the page order, and pageCount is taken from
     * their size.
     */
    private ArrayList photoPaths;

    /**
     * currentPage is updated when a drag starts and when a page is selected; lastPage holds the
     * page that was current before the latest selection, and the idle handler compares the two.
     */
    private int currentPage;
    private int lastPage;
    private int pageCount;

    /**
     * One-shot switch read when a drag settles on a page equal to lastPage; the idle handler
     * resets it to true afterwards.
     */
    private boolean allowPaging = true;

    private ImagePagerAdapter adapter;

    /**
     * A negative pageIndex is not stored, so onCreateView falls back to the default of 0.
     */
    public static ImageViewPagerFragment newInstance(HlcBaseFragmentActivity owner, ArrayList photoList, int pageIndex, ResultListener callback) {
        Bundle bundle = new Bundle();
        if (pageIndex >= 0) {
            bundle.putInt("36237343931", pageIndex);
        }
        bundle.putStringArrayList("36237343932", photoList);
        ImageViewPagerFragment fragment = new ImageViewPagerFragment();
        return (ImageViewPagerFragment) FragmentUtils.addFragmentSlideUp(owner, bundle, fragment, callback);
    }

    public ArrayList getPhotoPaths() {
        return photoPaths;
    }

    public CkyImageViewForViewPager getViewPager() {
        return viewPager;
    }

    public boolean isAllowPaging() {
        return allowPaging;
    }

    public void setAllowPaging(boolean allow) {
        allowPaging = allow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.svc_image_viewpager_fragment, container, false);
        // When the inherited initialized flag is already set, no view is returned and the fields
        // keep their earlier values.
        if (initialized) {
            return null;
        }

        final Bundle bundle = getArguments();
        photoPaths = bundle.getStringArrayList("36237343932");
        currentPage = bundle.getInt("36237343931", 0);
        // This needs the path-list argument to be present, since size() is called on it.
        pageCount = photoPaths.size();
        // Out-of-range indexes fall back to the first page, e.g. index 5 with 3 paths opens page
        // 0.
        if (currentPage < 0 || currentPage >= pageCount) {
            currentPage = 0;
        }

        mainLayout = rootView.findViewById(ViewIds.lytMain);

        pageIndexText = rootView.findViewById(ViewIds.txtPageIndex);
        int textSize = ScreenMetrics.getDimension(DimenRes.imageViewPagerIndexTextSize);
        pageIndexText.setPaints(BitmapUtils.createTextPaint(Color.WHITE, textSize, Paint.Align.CENTER),
                BitmapUtils.createTextPaint(Color.DKGRAY, textSize, Paint.Align.CENTER), false);
        // The label is 1-based: page 0 of 3 paths shows "1 / 3".
        pageIndexText.setText((currentPage + 1) + " / " + pageCount);

        viewPager = rootView.findViewById(ViewIds.viewPager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Records the page the drag starts from, before any new page is selected.
                        currentPage = viewPager.getCurrentItem();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // When the settled page differs from lastPage, paging is enabled.
                        // Otherwise allowPaging decides, and the reset below limits a false value
                        // to this single settle.
                        if (currentPage != lastPage) {
                            viewPager.setPagingEnabled(true);
                        } else {
                            viewPager.setPagingEnabled(allowPaging);
                        }
                        allowPaging = true;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int page, float offset, int offsetPx) {
                // Any scroll movement turns paging back on.
                viewPager.setPagingEnabled(true);
            }

            @Override
            public void onPageSelected(int page) {
                pageIndexText.setText((page + 1) + " / " + pageCount);
                pageIndexText.invalidate();
                // Shifts the pair so that lastPage holds the page left and currentPage the page
                // just selected.
                lastPage = currentPage;
                currentPage = page;
            }
        });

        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage, true);
        // Paging starts disabled after the jump to the start page; the scroll and idle callbacks
        // above turn it on again.
        viewPager.setPagingEnabled(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // adapter stays null when onCreateView returned early, so there are no views to release.
        if (adapter != null) {
            adapter.recycleViews();
        }
        // This class never assigns adShown or resultIntent itself, so the callback receives
        // whatever the base class holds.
        if (callback != null) {
            callback.onResult(adShown, resultIntent);
        }

        super.onDestroy();
    }
}
