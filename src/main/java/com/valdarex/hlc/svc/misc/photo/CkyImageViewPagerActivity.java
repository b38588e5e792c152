/*
 * Full-screen image pager that is opened for a result with a slide-up animation. launch packs the
 * image list and an optional start page into the intent, and onCreate reads them back, clamps the
 * page and shows a "n / total" label. A page-change listener keeps currentPage and previousPage in
 * step and toggles the pager's paging flag, combining it with this activity's pagingEnabled field,
 * which is reset to true after every settle. Paging is switched off right after the first page is
 * set and switched back on by the first scroll callback.
 */
package com.valdarex.hlc.svc.misc.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.calendar.AnimIds;
import app.calendar.DimenRes;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.photo2.ImagePagerAdapter;
import app.util.AppIntents;
import app.util.BitmapUtils;

import screen.ScreenMetrics;

import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.svc.misc.photo.view.CkyImageViewForViewPager;
import com.valdarex.hlc.svc.misc.photo.view.CkyOutlineTextView;

import java.util.ArrayList;

/**
 * Launch image pager.
 * 
 * 
 */
public final class CkyImageViewPagerActivity extends HlcBaseActivity {
	private RelativeLayout mainLayout;
	private CkyOutlineTextView pageIndexText;
	private CkyImageViewForViewPager viewPager;
	private ImagePagerAdapter adapter;

	private ArrayList images;
	private int previousPage;
	private int currentPage;
	private int pageCount;
	private boolean pagingEnabled;
	
	public CkyImageViewPagerActivity() {
		this.pagingEnabled = true;
	}

	/**
	 * Launch activity for result with animation.
	 * 
	 */
	public static boolean launch(Activity a, ArrayList images, int page) {
		final Intent i = new Intent(a, CkyImageViewPagerActivity.class);
		// A negative page leaves the extra out, so onCreate falls back to page 0.
		if (page >= 0) {
			i.putExtra("36237343931", page);
		}
		i.putExtra("36237343932", images);
		return AppIntents.startIntentWithResult(a, i, 57, AnimIds.activity_slideup_100_to_0, AnimIds.activity_hold);
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(LayoutIds.svc_image_viewpager);

		final Intent i = getIntent();
		images = (ArrayList) i.getSerializableExtra("36237343932");
		currentPage = i.getIntExtra("36237343931", 0);
		pageCount = images.size();

		// An out-of-range page is clamped, for example page 5 with 3 images opens page 0.
		if (currentPage < 0 || currentPage >= pageCount) {
			currentPage = 0;
		}

		mainLayout = (RelativeLayout) findViewById(ViewIds.lytMain);
		
		pageIndexText = (CkyOutlineTextView) findViewById(ViewIds.txtPageIndex);
		final float indexTextSize = ScreenMetrics.getPixelSize(DimenRes.imageViewPagerIndexTextSize);
		pageIndexText.setPaints(BitmapUtils.createTextPaint(Color.WHITE, indexTextSize, Paint.Align.CENTER),
				BitmapUtils.createTextPaint(Color.DKGRAY, indexTextSize, Paint.Align.CENTER), false);
		pageIndexText.setText((currentPage + 1) + " / " + pageCount);

		viewPager = (CkyImageViewForViewPager) findViewById(ViewIds.viewPager);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					// Records the page when a drag starts, so IDLE can compare it with
					// previousPage, which onPageSelected updates.
					currentPage = viewPager.getCurrentItem();
					break;

				case ViewPager.SCROLL_STATE_IDLE:
					// If the settle landed on a new page, paging is allowed; otherwise the
					// external pagingEnabled flag decides. The flag is then reset, so
					// setPagingEnabled(false) affects only one settle.
					if (currentPage != previousPage) {
						viewPager.setPagingEnabled(true);
					} else {
						viewPager.setPagingEnabled(pagingEnabled);
					}
					pagingEnabled = true;
					break;

				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				viewPager.setPagingEnabled(true);
			}

			@Override
			public void onPageSelected(int item) {
				// The label is 1-based, for example item 0 of 4 shows "1 / 4".
				pageIndexText.setText((item + 1) + " / " + pageCount);
				pageIndexText.invalidate();
				previousPage = currentPage;
				currentPage = item;
			}
		});

		adapter = new ImagePagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage, true);
		// Paging stays off until onPageScrolled re-enables it.
		viewPager.setPagingEnabled(false);
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// The adapter's views are released before the base class tears down the activity.
			adapter.recycleViews();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Slides down on pause to mirror the slide-up used by launch.
		overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
	}
	
	public ArrayList getImages() {
		return images;
	}
	
	public CkyImageViewForViewPager getViewPager() {
		return viewPager;
	}
	
}
