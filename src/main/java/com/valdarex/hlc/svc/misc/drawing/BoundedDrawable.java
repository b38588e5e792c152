/*
 * Base for drawable items placed by a rectangle. The Rect is the source of truth for position and
 * size, and each mutator copies it into the attached Drawable when one is set. Subclasses supply
 * draw. After recycle both fields are null, so no geometry call may follow it.
 */
package com.valdarex.hlc.svc.misc.drawing;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class BoundedDrawable {
	protected Rect bounds = new Rect();
	protected boolean recycled;
	protected Drawable drawable;

	protected BoundedDrawable() {
	}

	public void recycle() {
		// Makes a second recycle call a no-op.
		if (recycled) return;
		recycled=true;
		bounds = null;
		drawable = null;
	}

	public final boolean containsPoint(int x, final int y) {
		return bounds.contains(x, y);
	}

	public final int getHeight() {
		return bounds.height();
	}

	public final Rect getBounds() {
		return bounds;
	}

	public final int getWidth() {
		return bounds.width();
	}

	/**
	 * Keeps the current size: bounds (10,10,60,40) moved to (0,0) become (0,0,50,30).
	 */
	public final void setPosition(int x, int y) {
		bounds.set(x, y, x + bounds.width(), y + bounds.height());
		if (drawable != null) drawable.setBounds(bounds);
	}

	public final void translate(int xDiff, int yDiff) {
		bounds.offset(xDiff, yDiff);
		if (drawable != null) drawable.setBounds(bounds);
	}

	/**
	 * Does not copy the bounds into the new drawable; applyBounds does that, and it needs a
	 * non-null drawable.
	 */
	public final void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public final Drawable getDrawable() {
		return this.drawable;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left , top , right , bottom);
		if (drawable != null) drawable.setBounds(bounds);
	}
	
	public void applyBounds() {
		drawable.setBounds(bounds);		
	}

	public abstract void draw(Canvas canvas);
}
