/*
 * Keeps one matrix: a uniform scale of fitScale times scale, followed by a translation. fit
 * recomputes fitScale when the drawable or view size changes. Pinches, scrolls, flings and zoom
 * calls change only scale or translation. Every change ends in apply, which clamps the translation
 * and pushes the matrix to the view.
 */
package com.valdarex.hlc.svc.misc.photo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with pinch zoom and panning. The image first fits the view (scale 1); it zooms
 * between the minimum and maximum scales, pans when larger than the view, and reports scale
 * changes, pans and single taps (in image pixels) to its listeners.
 */
public class CkyTouchImageView extends AppCompatImageView {

	public interface ScaleChangeListener {
		default void onScaleStart() {
		}

		/**
		 * Detector begin events reach onScaleBegin, which by default forwards to onScaleStart, so
		 * an implementer may override either.
		 */
		default void onScaleBegin() {
			onScaleStart();
		}

		void onScaleChanged(float scale);
	}

	public interface FlingListener {
		void onFling(int transX, int transY);
	}

	public interface SingleTapListener {
		void onSingleTap(float x, float y);
	}

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private ScaleChangeListener scaleListener;
	private FlingListener flingListener;
	private SingleTapListener tapListener;
	private float minScale = 1f;
	private float maxScale = 3f;
	private float scale = 1f;
	/**
	 * fitScale fits the whole image in the view, and scale is the user's zoom on top of it, so
	 * scale 1 is the fitted view.
	 */
	private float fitScale = 1f;
	private float transX;
	private float transY;

	public CkyTouchImageView(Context context) {
		this(context, null);
	}

	public CkyTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (scaleListener != null) scaleListener.onScaleBegin();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the last event, so multiplying keeps the zoom
				// continuous across a pinch.
				zoomAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the last position minus the current one, so they are
				// negated to move the image with the finger.
				panBy(-dx, -dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A fling is one jump of a tenth of its velocity, not an animation: 2000 px/s
				// moves 200 px.
				panBy(vx / 10f, vy / 10f);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					float[] p = {e.getX(), e.getY()};
					Matrix inverse = new Matrix();
					// Inverting the matrix turns the touch point into image pixels, so the
					// listener gets positions that do not depend on zoom.
					matrix.invert(inverse);
					inverse.mapPoints(p);
					tapListener.onSingleTap(p[0], p[1]);
				}
				return true;
			}
		});
	}

	public void setMaxZoom(float max) {
		// New limits apply from the next zoom; the current scale is not re-clamped.
		maxScale = max;
	}

	public void setMinZoom(float min) {
		minScale = min;
	}

	public float getMinScale() {
		return minScale;
	}

	public float getScale() {
		return scale;
	}

	public void setOnScaleChangedListener(ScaleChangeListener listener) {
		scaleListener = listener;
	}

	public void setFlingListener(FlingListener listener) {
		flingListener = listener;
	}

	public void setSingleTapListener(SingleTapListener listener) {
		tapListener = listener;
	}

	/** Zooms to the scale around the view's centre. */
	public void setZoom(float newScale) {
		zoomAround(newScale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms to the scale and brings the image point (x, y) to the view's centre. */
	public void zoomAt(float x, float y, float newScale) {
		// The clamp in apply can keep image point (x, y) from reaching the centre near the image
		// edges.
		setScaleValue(newScale);
		float s = fitScale * scale;
		transX = getWidth() / 2f - x * s;
		transY = getHeight() / 2f - y * s;
		apply();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image starts at the fitted size; the translation is kept and re-clamped.
		scale = 1f;
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The pinch detector sees every event, but scrolls and flings are skipped during a pinch
		// so two fingers do not also pan.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// A zoomed image keeps the gesture from the pager.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		return true;
	}

	private void fit() {
		Drawable d = getDrawable();
		// Skips until a drawable and a laid-out width exist. Drawables without an intrinsic size,
		// such as colours, are left unfitted.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
		// Example: a 2160 x 1440 image in a 1080 x 1920 view gives min(0.5, 1.33) = 0.5.
		fitScale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
		apply();
	}

	private void setScaleValue(float newScale) {
		scale = Math.max(minScale, Math.min(maxScale, newScale));
		// The listener is told on every call, even when clamping leaves the scale unchanged.
		if (scaleListener != null) scaleListener.onScaleChanged(scale);
	}

	private void zoomAround(float newScale, float fx, float fy) {
		float old = scale;
		setScaleValue(newScale);
		float ratio = scale / old;
		// Keeps the focus point still: going from scale 1 to 2 around x 540 with transX 0 gives
		// transX = 540 - 540 * 2 = -540.
		transX = fx - (fx - transX) * ratio;
		transY = fy - (fy - transY) * ratio;
		apply();
	}

	private void panBy(float dx, float dy) {
		transX += dx;
		transY += dy;
		apply();
		// Reported after clamping, so the listener sees where the image actually is.
		if (flingListener != null) flingListener.onFling((int) transX, (int) transY);
	}

	/** Keeps the image inside the view (centred along a side where it is smaller) and shows it. */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null) return;
		float s = fitScale * scale;
		transX = clamp(transX, getWidth(), d.getIntrinsicWidth() * s);
		transY = clamp(transY, getHeight(), d.getIntrinsicHeight() * s);
		matrix.setScale(s, s);
		matrix.postTranslate(transX, transY);
		setImageMatrix(matrix);
	}

	private static float clamp(float trans, float view, float content) {
		// Example: a 720 px wide image in a 1920 px view sits at 600. A larger one stays between
		// view - content and 0, so no gap shows at either edge.
		if (content <= view) return (view - content) / 2f;
		return Math.max(view - content, Math.min(0f, trans));
	}
}
