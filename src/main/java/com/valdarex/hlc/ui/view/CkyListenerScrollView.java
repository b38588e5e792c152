/*
 * Extends ScrollView so that one optional listener hears about every scroll-position change,
 * getting the view and its new and old offsets after the base class has handled the change. The
 * over-scroll overrides only delegate to ScrollView. The over-scroll listener setter discards its
 * argument, so only ScrollChangedListener ever gets callbacks.
 */
package com.valdarex.hlc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * CkyListenerScrollView:<br>
 * - Thêm Listener cho onScrollChanged (listener của onOverScrolled bị bỏ qua)
 * 
 * */
public final class CkyListenerScrollView extends ScrollView {

	public CkyListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CkyListenerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The field is read once into a local, so the null check and the call use the same
		// reference.
		ScrollChangedListener listener = scrollChangedListener;
		if (listener != null) listener.onScrollChanged2(this, l, t, oldl, oldt);
	}

	/*****************
	 * Xử lý listener
	 * ***************/
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
	
	//**** Listener over scrolled
	public interface OnOverScrolledListener {
	}

	/**
	 * The argument is dropped, so registering here has no effect.
	 */
	public void setOnOverScrolledListener(OnOverScrolledListener listener) {
		// listener bị bỏ qua
	}
	
	//**** Lisstener scroll change
	public interface ScrollChangedListener {
		/**
		 * Receives the new horizontal and vertical offsets (l, t) and the previous ones (oldl,
		 * oldt).
		 */
		void onScrollChanged2(CkyListenerScrollView view, int l, int t, int oldl, int oldt);
	}

	/**
	 * Holds at most one listener; setting another replaces it and null stops the callbacks.
	 */
	private ScrollChangedListener scrollChangedListener;

	public void setScrollChangedListener(ScrollChangedListener listener) {
		scrollChangedListener = listener;
	}
}
