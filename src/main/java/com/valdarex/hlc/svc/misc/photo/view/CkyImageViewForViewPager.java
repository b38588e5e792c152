/*
 * A ViewPager whose swiping can be switched off: while paging is disabled, both touch handlers
 * return false without calling ViewPager. When enabled, they defer to ViewPager, and an
 * IllegalArgumentException it throws is swallowed and reported as an unhandled touch.
 */
package com.valdarex.hlc.svc.misc.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CkyImageViewForViewPager extends ViewPager {

	// private data
	// ----------------------------------------------------------------------------------------------------------------
	private boolean mPagingEnabled = true;

	
	// construction
	// ----------------------------------------------------------------------------------------------------------------
	public CkyImageViewForViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	
	// override
	// ----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		try {
			if (mPagingEnabled) {
				return super.onInterceptTouchEvent(ev);
			}
		} catch (IllegalArgumentException iae) {
			// ignore this exception
		}
		// Reached when paging is off or the pager threw; not intercepting leaves the event to
		// child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		try {
			if (mPagingEnabled) {
				return super.onTouchEvent(ev);
			}
		} catch (IllegalArgumentException iae) {
			// ignore this exception
		}
		return false;
	}

	/**
	 * Set the paging status to enabled / disabled (scrolling left / right).
	 * 
	 * @param enabled               <code>true</code> if paging is enabled
	 */
	public void setPagingEnabled(final boolean enabled) {
		// Read on each touch event, so a change applies from the next event, even mid-gesture.
		mPagingEnabled = enabled;
	}
}
