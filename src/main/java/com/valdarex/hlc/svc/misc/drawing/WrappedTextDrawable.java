/*
 * Wraps a string into lines that fit the drawable's bounds minus padding, and draws them centred
 * over the background drawable. setBounds and applyBounds work out the usable text width and
 * height. setText and layoutText re-wrap the text into the lines vector against that width, and
 * draw clips to the bounds and paints each wrapped line. Bounds should be set before the text is
 * set, because wrapping uses whatever textWidth held at that moment.
 */
package com.valdarex.hlc.svc.misc.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.util.CursorUtils;

import screen.ScreenMetrics;

import java.util.Vector;

/**
 * A drawable containing text which fills a specified bounding rectangle.
 *
 */
public final class WrappedTextDrawable extends BoundedDrawable {
	protected int textSize;
	protected int textWidth;
	protected int textHeight;
	
	protected Paint paint;
	public String text;
	protected Vector lines;
	protected int lineCount;
	
	protected static int padding = ScreenMetrics.dpToPx(7.0f);
	
	public WrappedTextDrawable(Paint paint) {
		this.paint = paint;
		this.textSize = (int) paint.getTextSize();
		this.lines = new Vector(10);
	}
	
	@Override
	public void recycle() {
		if (!recycled){
			super.recycle();
			
			paint = null;
			text = null;
			if (lines != null) {
				lines.clear();
				lines = null;
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
			
			if (text != null) {
				canvas.save();
				canvas.clipRect(bounds);
				int x = bounds.centerX();
				// Centres the block of lines vertically; textSize is added because drawText takes
				// a baseline. Example: textHeight 100, lineCount 3, textSize 20 gives (100 - 60) /
				// 2 + 20 = 40 below top plus padding.
				int y = bounds.top + padding + (textHeight - lineCount * textSize) / 2 + textSize;
				// If wrapping produced no lines, the whole text is drawn as one line.
				if (lines.isEmpty()) {
					canvas.drawText(text, x, y, paint);
				} else {
					for (int i = 0; i < lineCount; i++) {
						canvas.drawText((String) lines.get(i), x, y, paint);
						y += textSize;
					}
				}
				canvas.restore();
			}
		}
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		applyBounds();
	}
	
	@Override
	public void applyBounds() {
		super.applyBounds();
		textWidth = bounds.width() - 2 * padding;
		textHeight = bounds.height() - 2 * padding;
	}
	
	public void setText(String text) {
		this.text = text;
		layoutText();
	}
	
	public void layoutText() {
		if (text != null) {
			lines.clear();
			// wrapText fills lines and returns the count that draw loops over, so lines and
			// lineCount stay in step.
			lineCount = CursorUtils.wrapText(text, paint, textWidth, lines);
		}
	}
}
