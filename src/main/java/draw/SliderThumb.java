/*
 * Draws a scrollbar-style thumb over a track. setup stores the track bounds, range and drawables
 * and computes the thumb length. draw then places the thumb from a progress value on each call and
 * does nothing until setup has run.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SliderThumb {
	protected int orientation; // 0:VERTICAL, 1:HORIZONTAL
	protected boolean visible;
	protected int range;
	protected Drawable handleDrawable;
	protected Drawable backgroundDrawable;
	protected int trackWidth;
	protected int trackHeight;
	protected Rect trackRect;
	protected Rect thumbRect;
	protected int thumbSize;
	protected boolean ready; // 배경 drawable 및 사이즈 정보가 준비되었는가
	
	public SliderThumb(int orientation) {
		this.orientation = orientation;
	}
	
	public void draw(Canvas canvas, int progress) {
		if(!visible || !ready) return;
		if(backgroundDrawable != null) {
			backgroundDrawable.draw(canvas);
		}
		if(orientation == 0) {
			// Offset is progress × track / range, rounded to the nearest pixel by scaling by 1000
			// and adding 500, using long arithmetic; e.g. progress 250, track 400, range 1000
			// gives (100000 + 500) / 1000 = 100 px. The far edge is clamped to the track end.
			thumbRect.top = trackRect.top + (int) (((long) progress * trackHeight * 1000L / range + 500L) / 1000L);
			thumbRect.bottom = Math.min(trackRect.bottom, thumbRect.top + thumbSize);
		} else {
			thumbRect.left = trackRect.left + (int) (((long) progress * trackWidth * 1000L / range + 500L) / 1000L);
			thumbRect.right = Math.min(trackRect.right, thumbRect.left + thumbSize);
		}
		handleDrawable.setBounds(thumbRect);
		handleDrawable.draw(canvas);
	}
	
	public void setup(int left, int top, int right, int bottom, int range, Drawable backDrawable, Drawable handleDrawable) {
		this.range = range;
		
		// background
		if(trackRect == null) {
			trackRect = new Rect(left, top, right, bottom);
		} else {
			trackRect.set(left, top, right, bottom);
		}
		backgroundDrawable = backDrawable;
		if(backgroundDrawable != null) {
			backgroundDrawable.setBounds(trackRect);
		}
		
		trackWidth = trackRect.width();
		trackHeight = trackRect.height();
		if(orientation == 0) {
			// Thumb length is track² / range, rounded the same way; e.g. track 400 and range 1000
			// gives 160 px. range must be non-zero.
			thumbSize = (int) ((trackHeight * trackHeight * 1000L / range + 500L) / 1000L);
			if(thumbRect == null) {
				thumbRect = new Rect(left, top, right, top + thumbSize);
			} else {
				thumbRect.set(left, top, right, top + thumbSize);
			}
		} else {
			thumbSize = (int) ((trackWidth * trackWidth * 1000L / range + 500L) / 1000L);
			if(thumbRect == null) {
				thumbRect = new Rect(left, top, left + thumbSize, bottom);
			}else {
				thumbRect.set(left, top, left + thumbSize, bottom);
			}
		}
		
		// handle
		this.handleDrawable = handleDrawable;
		
		// Set last, so draw stays a no-op until every field above is filled.
		this.ready = true;
		this.visible = true;
	}
}
