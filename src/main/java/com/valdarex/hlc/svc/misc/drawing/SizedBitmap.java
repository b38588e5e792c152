package com.valdarex.hlc.svc.misc.drawing;

import android.graphics.Bitmap;

/**
 * A utility class to keep track of bitmap sizes.
 * 
 *
 */
public final class SizedBitmap {
	/**
	 * Holds a bitmap with a width and height kept separately from the bitmap's own size.
	 */
	public Bitmap bitmap;
	public int width;
	public int height;
	
	public SizedBitmap(Bitmap bitmap, int width, int height) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}
}
