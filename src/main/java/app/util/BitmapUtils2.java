package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.Pair;
import android.view.View;

public abstract class BitmapUtils2 {

	/**
	 * Shared scratch rects keep draw calls allocation-free, which makes these helpers unsafe to
	 * use from more than one thread at once.
	 */
	protected static final Rect dstRect = new Rect();
	protected static final Rect srcRect = new Rect();

	public static void drawBitmapRegion(final Canvas canvas,
			final int x, final int y, final int width, final int height,
			final Bitmap src, final int srcX, final int srcY,
			final Paint paint) {
		srcRect.set(srcX, srcY, srcX + width, srcY + height);
		dstRect.set(x, y, x + width, y + height);
		canvas.drawBitmap(src, srcRect, dstRect, paint);
	}

	public static void drawBitmapFull(final Canvas canvas,
			final int x, final int y, final int width, final int height,
			final Bitmap src, final Paint paint) {
		srcRect.set(0, 0, src.getWidth(), src.getHeight());
		dstRect.set(x, y, x + width, y + height);
		canvas.drawBitmap(src, srcRect, dstRect, paint);
	}

	public static Bitmap captureView(final View v,
			final int xScroll, final int yScroll,
			final int width, final int height,
			final int bkgnd) {
		if (v != null) {
			// Bitmap.createBitmap throws on zero or negative sizes instead of returning null, so
			// the null check only guards the Pair.
			final Pair<Bitmap, Canvas> pair = createBitmapCanvas(width, height, Color.TRANSPARENT);
			if (pair != null) {
				if (bkgnd != Color.TRANSPARENT) {
					fillRectWithColor(pair.second, 0, 0, width, height, bkgnd);
				}
				if (xScroll == 0 && yScroll == 0) {
					v.draw(pair.second);
				} else {
					pair.second.save();
					// Translating by the negated scroll shows the scrolled region at the bitmap
					// origin; save and restore keep the translation from leaking.
					pair.second.translate(-xScroll, -yScroll);
					v.draw(pair.second);
					pair.second.restore();
				}
				return pair.first;
			}
		}
		return null;
	}

	public static Pair<Bitmap, Canvas> createBitmapCanvas(final int width, final int height, final int bkgnd) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		if (bkgnd != Color.TRANSPARENT) {
			fillRectWithColor(canvas, 0, 0, width, height, bkgnd);
		}
		return new Pair<Bitmap, Canvas>(bitmap, canvas);
	}

	public static Paint createPaint(final int color, final float strokeWidth, final Paint.Style style) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}

	public static Paint createStrokePaint(final int color, final int width) {
		return createPaint(color, width, Paint.Style.STROKE);
	}

	public static BitmapDrawable createColorDrawable(final int color) {
		return toTiledDrawable(ResourceHelper.getBitmap(color));
	}

	public static BitmapDrawable toTiledDrawable(final Bitmap bitmap) {
		if (bitmap != null) {
			final BitmapDrawable drawable = new BitmapDrawable(bitmap);
			final Shader.TileMode mode = Shader.TileMode.REPEAT;
			drawable.setTileModeXY(mode, mode);
			return drawable;
		}
		return null;
	}

	public static TextPaint createTextPaint(final int textColor, final float textSize, final Paint.Align textAlign) {
		final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		if (textAlign != null) {
			paint.setTextAlign(textAlign);
		}
		return paint;
	}

	public static void fillRectWithColor(final Canvas canvas, final int left, final int top, final int right, final int bottom, final int color) {
		final Rect rect = new Rect(left, top, right, bottom);
		fillRectWithColor(canvas, rect, color);
	}

	public static void fillRectWithColor(final Canvas canvas, final Rect rect, final int color) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
	}
	
	/**
	 * Negative percent darkens toward black, positive lightens toward white. Example: red 100 at
	 * -0.5 gives 50, at 0.5 gives 177. The range -1..1 keeps channels in 0..255.
	 */
	public static int shadeColor(final int color, final float percent) {
		final int alpha = Color.alpha(color);
		final int oldR = Color.red(color);
		final int red = percent < 0 ? (int) ((oldR) * (percent + 1))
				: (int) ((oldR + (255 - oldR) * percent));
		final int oldG = Color.green(color);
		final int green = percent < 0 ? (int) ((oldG) * (percent + 1))
				: (int) ((oldG + (255 - oldG) * percent));
		final int oldB = Color.blue(color);
		final int blue = percent < 0 ? (int) ((oldB) * (percent + 1))
				: (int) ((oldB + (255 - oldB) * percent));
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Only negatives are clamped, so scales above 1 can push channels past 255, which Color.argb
	 * does not clamp.
	 */
	public static int scaleColor(final int color, final float scale) {
		final int alpha = Color.alpha(color);
		int red = (int) (Color.red(color) * scale);
		red = red < 0 ? 0 : red;
		int green = (int) (Color.green(color) * scale);
		green = green < 0 ? 0 : green;
		int blue = (int) (Color.blue(color) * scale);
		blue = blue < 0 ? 0 : blue;
		return Color.argb(alpha, red, green, blue);
	}

}
