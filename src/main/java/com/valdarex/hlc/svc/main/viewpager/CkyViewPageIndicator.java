/*
 * Draws one bar along the top of the view that marks the current page of a bound ViewPager and
 * follows its scrolling. The bar's width is the screen width divided by the adapter's page count.
 * The indicator registers itself as the pager's page-change listener in setViewPager. It then
 * passes each callback on to an optional listener set with setOnPageChangeListener. Touches on the
 * indicator either drag the pager through a fake drag, or step one page when released left or
 * right of the middle third. setViewPager must run before setCurrentItem has any effect, and bind
 * calls them in that order.
 */
package com.valdarex.hlc.svc.main.viewpager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import screen.ScreenMetrics;

import app.util.LogUtils;
import app.util.ResourceHelper;

import app.calendar.ColorRes;
import app.calendar.DimenRes;

public final class CkyViewPageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * The paint colour is the bar colour: setSelectedColor writes it and getSelectedColor reads it
	 * back.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	/**
	 * Read from the adapter only in setViewPager, so a later change in the adapter's count is not
	 * seen here.
	 */
	private int pageCount;
	/**
	 * Zero means the width must be recomputed on the next onDraw; cellWidth is derived from it at
	 * the same time.
	 */
	private int viewWidth = 0;
	private int cellWidth = 0;

	private int scrollState;
	private int currentPage;
	/**
	 * Fraction from 0 up to 1 of the scroll from currentPage toward the next page, taken from
	 * onPageScrolled.
	 */
	private float positionOffset;

	private ViewPager.OnPageChangeListener pageChangeListener;

	private int touchSlop;
	private float lastTouchX = -1;
	private int activePointerId = INVALID_POINTER;
	private boolean isDragging;
	private static final int INVALID_POINTER = -1;

	private int indicatorHeight;

	public CkyViewPageIndicator(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CkyViewPageIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// In the layout preview no resources are read, so indicatorHeight stays 0 and pageCount
		// stays 0, and onDraw draws nothing.
		if (isInEditMode()) {
			return;
		}

		indicatorHeight = ResourceHelper.getDimensionPixelSize(DimenRes.viewpager_indicator_bar_cy);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// Paging touch slop: a move must exceed this many pixels from the down position before it
		// counts as a drag.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	public void bind(final ViewPager viewPager, final int currentItem) {
		setViewPager(viewPager);
		setCurrentItem(currentItem);
	}

	// 다음 onDraw() 에서 폭을 다시 구하도록 초기화.
	public void resetViewWidth() {
		viewWidth = 0;
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getSelectedColor() {
		return paint.getColor();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resetViewWidth();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (pageCount == 0) return;
		// A page index past the end is clamped to the last page, and drawing waits for the redraw
		// that setCurrentItem requests.
		if (currentPage >= pageCount) {
			setCurrentItem(pageCount - 1);
			return;
		}

		/******************************************
		 * ★ 현재 화면에서의 View 의 width 구하기
		 ******************************************/
		if (viewWidth == 0) {
			// Uses the screen width, not this view's measured width; for example 1080 px and 5
			// pages give cellWidth 216.
			viewWidth = ScreenMetrics.width;
			cellWidth = viewWidth / pageCount;
		}

		final float offsetPixels = cellWidth * positionOffset;
		// With cellWidth 216, page 1 and offset 0.5, leftX is 216 + 108 = 324 and rightX is 540.
		final float leftX = (cellWidth * currentPage) + offsetPixels;
		final float rightX = leftX + cellWidth;

		canvas.drawRect(leftX, 0, rightX, indicatorHeight, paint);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		// Stored so that onPageSelected can tell whether a scroll is still running.
		scrollState = state;

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(
			final int position,
			final float positionOffset,
			final int positionOffsetPixels) {
		currentPage = position;
		this.positionOffset = positionOffset;

		invalidate();

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(final int position) {
		// While a scroll is running, onPageScrolled already moves the bar, so the page is only set
		// directly when the pager is idle.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;

			invalidate();
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (super.onTouchEvent(ev)) {
			return true;
		}
		if ((viewPager == null) || (pageCount == 0)) {
			return false;
		}

		// Masking drops the pointer index bits, so multi-touch actions match the ACTION_POINTER_*
		// cases.
		final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = ev.getX();
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				break;

			case MotionEvent.ACTION_MOVE: {
				final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				final float deltaX = x - lastTouchX;

				// lastTouchX stays at the down position until the slop is passed, so deltaX builds
				// up from the down point until then.
				if (!isDragging) {
					if (Math.abs(deltaX) > touchSlop) {
						isDragging = true;
					}
				}

				if (isDragging) {
					lastTouchX = x;
					// The fake drag starts on the first move past the slop; beginFakeDrag returns
					// false while the user is already dragging the pager, and then the move is
					// skipped.
					if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
						try {
							viewPager.fakeDragBy(deltaX);
						}
						catch (Exception e) {
							LogUtils.logException(e);
						}
					}
				}

				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				lastTouchX = x;
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
				if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = ((pointerIndex == 0) ? 1 : 0);
				activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
				}
				lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				try {
					if (!isDragging) {
						// Tap zones for a width of 1080: half is 540 and a sixth is 180, so x <
						// 360 goes back a page, x > 720 goes forward, and 360 to 720 does nothing.
						final float halfViewWidth = viewWidth / 2f;
						final float oneSixthViewWidth = viewWidth / 6f;
						if (currentPage > 0 && ev.getX() < (halfViewWidth - oneSixthViewWidth)) { // 중앙화면 제외한 왼쪽
							// ACTION_CANCEL inside a zone is consumed without changing the page.
							if (action == MotionEvent.ACTION_UP) {
								viewPager.setCurrentItem(currentPage - 1);
							}
							return true;
						}
						else if (currentPage < (pageCount - 1) && ev.getX() > (halfViewWidth + oneSixthViewWidth)) { // 중앙화면 제외한 오른쪽
							if (action == MotionEvent.ACTION_UP) {
								viewPager.setCurrentItem(currentPage + 1);
							}
							return true;
						}
					}
					isDragging = false;
					activePointerId = INVALID_POINTER;
					// Ending the fake drag lets the pager settle on a page.
					if (viewPager != null && viewPager.isFakeDragging()) {
						viewPager.endFakeDrag();
					}
				}
				catch (Exception e) {
					LogUtils.logException(e);
				}
				break;
		}

		return true;
	}

	public void setBackground(boolean bDarkMode) {
		if (bDarkMode) {
			setSelectedColor(0x99ffffff);
			setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			setSelectedColor(ResourceHelper.getColor(ColorRes.viewpagerIndicatorBar));
			setBackgroundColor(ResourceHelper.getColor(ColorRes.viewpagerIndicatorBg));
		}
	}

	public void setCurrentItem(final int position) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
			currentPage = position;
			invalidate();
		}
	}

	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setSelectedColor(final int selectedColor) {
		paint.setColor(selectedColor);
		invalidate();
	}

	public void setViewPager(final ViewPager pager) {
		// pager must not be null, because getAdapter is called on it; binding the same pager again
		// changes nothing.
		if (viewPager == pager) {
			return;
		}

		final PagerAdapter adapter = pager.getAdapter();
		if (adapter == null) {
			return;
		}

		pageCount = adapter.getCount();

		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}

		viewPager = pager;
		// This replaces any listener already on the pager, so other code gets page callbacks by
		// calling setOnPageChangeListener on this indicator, which forwards them.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

}
