package com.valdarex.hlc.svc.misc.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.util.BitmapUtils;

/**
 * A drawable containing a bitmap with a shadow.
 *
 */
public final class BitmapShadowDrawable extends BoundedDrawable {
	/** shared paint with a drop shadow; not used when a background drawable is set */
	private static Paint shadowPaint;
	
	/**
	 * The source and destination rectangles are static and reused on every draw, so draw must not
	 * run after releaseShared until a new instance recreates them.
	 */
	private static Rect destRect;
	private static Rect srcRect;
	
	private Bitmap bitmap;
	
	public BitmapShadowDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		
		// Only the first instance after startup or releaseShared creates the shared paint and
		// rectangles; later instances reuse them.
		if (shadowPaint == null) {
			shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowPaint.setShadowLayer(2.0f, 1, 1, 0xFF000000);
			srcRect = new Rect();
			destRect = new Rect();
		}
	}
	
	/**
	 * Releases shared static objects.
	 */
	public static void releaseShared() {
		shadowPaint = null;
		destRect = null;
		srcRect = null;
	}
	
	@Override
	public void recycle() {
		bitmap = BitmapUtils.recycle(bitmap);
		super.recycle();
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			destRect.set(bounds.left, bounds.top, bounds.left + bounds.width(), bounds.top + bounds.height());
			// With a background drawable set no paint is passed, so the bitmap is drawn without
			// the drop shadow.
			canvas.drawBitmap(bitmap, srcRect, destRect, drawable != null ? null : shadowPaint);
		}
	}
}
