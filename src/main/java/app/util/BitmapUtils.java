/*
 * Gathers static bitmap helpers in four groups: recycle methods that free pixel memory and return
 * null, drawing and paint builders that share two scratch rects, color math, and decoding,
 * cropping, rotating and saving. Decoding runs in two passes: decodeBounds reads only the size,
 * setSampleSize picks a power-of-two sample and turns the bounds flag off, then the same options
 * drive the full decode. Cropping, thumbnails and rotate return new bitmaps and leave the source
 * alone; rotateAndRecycle frees the source only when asked. The only shared state is the two rects
 * and the cached thumbSize, and no lock guards either.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import app.calendar.DimenRes;
import screen.ScreenMetrics;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Frees bitmaps early. Each recycle method accepts null and returns null, so a caller can clear
 * its field in the same statement.
 * Static helpers for cropping, scaling, rotating, decoding and saving bitmaps; the thumbnail size
 * is cached in a static field after first use.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Skips bitmaps already recycled, so calling this twice on one field does nothing the second
     * time; the null return is the only result, whatever the input.
     */
    public static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    public static Bitmap recycleBitmap(Bitmap bitmap) {
        return recycle(bitmap);
    }

    /** Recycles the bitmap of a BitmapDrawable; other drawables are only dropped. */
    public static Drawable recycle(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            recycle(((BitmapDrawable) drawable).getBitmap());
        }
        return null;
    }

    public static Drawable recycleDrawable(Drawable drawable) {
        return recycle(drawable);
    }

    /**
     * Null entries are passed to recycle and skipped there; the array still holds references to
     * the now recycled bitmaps, so the caller should drop it by assigning the returned null.
     */
    public static Bitmap[] recycleArray(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                recycle(bitmap);
            }
        }
        return null;
    }

    public static Bitmap[] recycleAll(Bitmap[] bitmaps) {
        return recycleArray(bitmaps);
    }

    /** Takes the image out of the view and recycles it. */
    public static ImageView recycle(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // The view lets go of its drawable before the bitmap is freed; recycling first would
            // leave the view holding a recycled bitmap, and drawing one makes Canvas throw.
            imageView.setImageDrawable(null);
            recycle(drawable);
        }
        return null;
    }

    public static ImageView recycleImageView(ImageView imageView) {
        return recycle(imageView);
    }

    public static ImageView releaseImageView(ImageView imageView) {
        return recycle(imageView);
    }

    public static ImageView recycleView(ImageView imageView) {
        return recycle(imageView);
    }

    public static ImageView releaseImage(ImageView imageView) {
        return recycle(imageView);
    }


	/**
	 * Shared scratch rects keep draw calls allocation-free, which makes these helpers unsafe to
	 * use from more than one thread at once.
	 */
	protected static final Rect dstRect = new Rect();
	protected static final Rect srcRect = new Rect();

	/**
	 * Copies a width by height block starting at srcX, srcY to x, y at the same size, since both
	 * rects use one width and height; the paint may be null for a plain copy.
	 */
	public static void drawBitmapRegion(final Canvas canvas,
			final int x, final int y, final int width, final int height,
			final Bitmap src, final int srcX, final int srcY,
			final Paint paint) {
		srcRect.set(srcX, srcY, srcX + width, srcY + height);
		dstRect.set(x, y, x + width, y + height);
		canvas.drawBitmap(src, srcRect, dstRect, paint);
	}

	/**
	 * Unlike drawBitmapRegion, the source rect is the whole bitmap, so the image is stretched or
	 * shrunk to fill the width by height box at x, y.
	 */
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
					// The background goes down before the view draws so the view paints over it; a
					// transparent bkgnd skips the fill and leaves the view's own transparent parts
					// see-through.
					fillRectWithColor(pair.second, 0, 0, width, height, bkgnd);
				}
				// With no scroll the view draws straight at the origin, and the save, translate
				// and restore steps are skipped.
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

	/**
	 * The returned canvas draws into the returned bitmap, so a caller can keep painting on the
	 * second and then use the first; ARGB_8888 costs four bytes per pixel, e.g. 100x50 takes 20000
	 * bytes.
	 */
	public static Pair<Bitmap, Canvas> createBitmapCanvas(final int width, final int height, final int bkgnd) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		if (bkgnd != Color.TRANSPARENT) {
			fillRectWithColor(canvas, 0, 0, width, height, bkgnd);
		}
		return new Pair<Bitmap, Canvas>(bitmap, canvas);
	}

	/**
	 * The stroke width takes effect only for the STROKE and FILL_AND_STROKE styles; anti-aliasing
	 * is always on.
	 */
	public static Paint createPaint(final int color, final float strokeWidth, final Paint.Style style) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}

	/**
	 * The int width is the stroke thickness in pixels, widened to float, not the width of anything
	 * drawn.
	 */
	public static Paint createStrokePaint(final int color, final int width) {
		return createPaint(color, width, Paint.Style.STROKE);
	}

	/**
	 * Whatever bitmap ResourceHelper.getBitmap returns for the color is tiled; a null bitmap from
	 * it gives a null drawable.
	 */
	public static BitmapDrawable createColorDrawable(final int color) {
		return toTiledDrawable(ResourceHelper.getBitmap(color));
	}

	public static BitmapDrawable toTiledDrawable(final Bitmap bitmap) {
		if (bitmap != null) {
			final BitmapDrawable drawable = new BitmapDrawable(bitmap);
			// REPEAT on both axes tiles the bitmap across the drawable's bounds instead of
			// stretching one copy over them.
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
		// A null textAlign leaves the paint's default alignment, which is LEFT.
		if (textAlign != null) {
			paint.setTextAlign(textAlign);
		}
		return paint;
	}

	/**
	 * right and bottom are edges, not sizes, so callers that fill a whole bitmap pass 0, 0, width,
	 * height; each call allocates a new Rect and Paint rather than using the shared scratch rects.
	 */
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
		// Alpha is copied unchanged; only the three color channels are shaded.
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

   /**
    * Thumbnail edge in pixels, shared by squareThumbnail and thumbnailKeepAspect and read once
    * from the dimension resource.
    */
   private static int thumbSize;

   public static Bitmap centerCrop(Bitmap original, int newWidth, int newHeight,
           float horizontalCenterPercent, float verticalCenterPercent) {
      // Both center fractions must lie in 0..1, so 0.5 centers the crop window on the source and 0
      // or 1 pins it to an edge.
      if (horizontalCenterPercent < 0 || horizontalCenterPercent > 1 || verticalCenterPercent < 0 ||
            verticalCenterPercent > 1) {
         throw new IllegalArgumentException("horizontalCenterPercent and verticalCenterPercent must be between 0.0f " +
               "and 1.0f, inclusive.");
      }
      final int srcWidth = original.getWidth();
      final int srcHeight = original.getHeight();
      // When the requested size already matches, the same instance is returned, so callers must
      // not recycle the result separately from the source.
      if (newWidth == srcWidth && newHeight == srcHeight) {
         return original;
      } else {
         float scale;
         Matrix m = new Matrix();
         // Taking the larger ratio makes the scaled image cover the target in both directions;
         // e.g. 1000x500 into 200x200 gives max(0.2, 0.4) = 0.4.
         scale = Math.max(newWidth / (float) srcWidth, newHeight / (float) srcHeight);
         m.setScale(scale, scale);
         // Converts the target size back into source pixels: 200 / 0.4 = 500, so a 500x500 region
         // of the source is cut and then scaled to 200x200.
         newWidth = Math.round(newWidth / scale);
         newHeight = Math.round(newHeight / scale);
         // Left and top of the crop window in source pixels: a 1000x500 source centered at 0.5,
         // 0.5 with a 500x500 window gives x = 500 - 250 = 250 and y = 250 - 250 = 0.
         int x = (int) ((srcWidth * horizontalCenterPercent) - (newWidth / 2));
         int y = (int) ((srcHeight * verticalCenterPercent) - (newHeight / 2));
         // Clamps the window inside the source so a center near an edge slides the crop instead of
         // reading past the bitmap.
         x = Math.max(Math.min(x, (srcWidth - newWidth)), 0);
         y = Math.max(Math.min(y, (srcHeight - newHeight)), 0);
         // The window is cut from the source and the matrix scales it by scale, so 500x500 times
         // 0.4 comes out 200x200; filter true smooths the resampling.
         return Bitmap.createBitmap(original, x, y, newWidth, newHeight, m, true);
      }
   }

   public static Bitmap squareThumbnail(Bitmap bitmap) {
      if (bitmap != null) {
         // A zero size means not yet loaded; if resources are not set, the lookup returns 0 and is
         // retried on the next call.
         if (thumbSize == 0) {
            thumbSize = ResourceHelper.getDimensionPixelSize(DimenRes.imageEditThumbSize);
         }
         // extractThumbnail scales the bitmap to cover thumbSize on both sides and crops the
         // center, so a 400x300 source becomes a square taken from its middle; the source is not
         // recycled.
         return ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
      } else {
         return null;
      }
   }

   public static Bitmap thumbnailKeepAspect(Bitmap bitmap) {
      if (bitmap != null) {
         if (thumbSize == 0) {
            thumbSize = ResourceHelper.getDimensionPixelSize(DimenRes.imageEditThumbSize);
         }
         int width = thumbSize;
         // Height keeps the source aspect ratio at the fixed thumbnail width, e.g. 400x300 with a
         // 100px thumb gives 100x75; integer division rounds down and a zero source width throws.
         int height = bitmap.getHeight() * width / bitmap.getWidth();
         return ThumbnailUtils.extractThumbnail(bitmap, width, height);
      } else {
         return null;
      }
   }

   /**
    * Maps the EXIF orientation tag to degrees; a missing tag, an unreadable file and any other
    * orientation (including flips) all give 0.
    */
   public static int getExifRotation(String path) {
      ExifInterface exif = null;
      try {
         exif = new ExifInterface(path);
      } catch (Exception e) {
         // An unreadable path is logged and then treated like a file with no orientation tag.
         LogUtils.logException(e);
      }
      if (exif != null) {
         // -1 is the default for a missing tag, which the next check tells apart from a real
         // orientation value.
         int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
         if (rotation != -1) {
            if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
               return 180;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
               return 90;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
               return 270;
            } else {
               return 0;
            }
         } else {
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Returns {width, height} as truncated ints; the branch taken depends on which output side
    * exceeds the input and on the ratio of the two scales.
    */
   public static int[] fitDimensions(float inWidth, float inHeight, float outWidth, float outHeight) {
      int[] out = new int[2];
      float widthScale = inWidth / outWidth;
      float heightScale = inHeight / outHeight;
      if (outWidth > inWidth) {
         if (!(outHeight <= inHeight) && !(widthScale < heightScale)) {
            out[0] = (int) inWidth;
            out[1] = (int) (outHeight * widthScale);
         } else {
            out[0] = (int) (outWidth * heightScale);
            out[1] = (int) inHeight;
         }
      } else if (!(outHeight > inHeight) && !(widthScale >= heightScale)) {
         out[1] = (int) inHeight;
         out[0] = (int) (outWidth * heightScale);
      } else {
         out[0] = (int) inWidth;
         out[1] = (int) (outHeight * widthScale);
      }
      return out;
   }

   // Picks a power-of-two sample size for bounds already read into the options.
   public static void setSampleSize(BitmapFactory.Options o) {
      int targetHeight;
      int targetWidth;
      boolean tallPortrait;
      // Landscape images aim at 780x600 and all others, squares included, at 600x780, e.g.
      // 3000x3000 takes the portrait targets.
      if (o.outWidth > o.outHeight) {
         tallPortrait = false;
         targetHeight = 600;
         targetWidth = 780;
      } else {
         // For example 1000x2500 is a tall portrait, while 1000x2000 is not, since the test is
         // strictly greater than twice the width.
         tallPortrait = o.outHeight > (2 * o.outWidth);
         targetHeight = 780;
         targetWidth = 600;
      }
      // Scales along whichever axis is further from its target, e.g. 4000x3000 landscape differs
      // by 3220 in width versus 2400 in height, so width decides.
      boolean byHeight = Math.abs(o.outHeight - targetHeight) >= Math.abs(o.outWidth - targetWidth);
      // Images under 8192 pixels (16 KB at two bytes per pixel) keep the default sample size of 1.
      if ((o.outHeight * o.outWidth * 2) >= (16 * 1024)) {
         // The division is done on ints before the cast to double, so the ratio is already
         // truncated: 1000 / 780 gives 1 and 700 / 780 gives 0.
         double sampleSize = byHeight
               ? (double) (o.outHeight / targetHeight)
               : (double) (o.outWidth / targetWidth);
         // Rounds the ratio down to a power of two, e.g. 4000 / 780 = 5 gives 4. When the ratio is
         // 0, log yields negative infinity and the int cast gives 0, which the decoder treats as
         // 1.
         o.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
         int targetScreenWidth = ScreenMetrics.screenWidth;
         // Only very tall portraits (height more than twice width) get this check against the
         // screen width.
         if (tallPortrait && (o.outWidth > targetScreenWidth)) {
            // keep the decoded width at least as wide as the screen
            while ((o.inSampleSize > 1) && ((o.outWidth / o.inSampleSize) < targetScreenWidth)) {
               // Worked case with a 1080 pixel screen: 1500x4000 decides by height, 4000 / 780 = 5
               // gives 4, then 1500 / 4 = 375 and 1500 / 2 = 750 are both narrower than the
               // screen, so the loop stops at 1 and decodes the full width.
               o.inSampleSize /= 2;
            }
         }
      }
      // Leaves the options ready for a full decode, so this must run after the bounds pass and
      // before the real decode.
      o.inJustDecodeBounds = false;
      // A 16 KB scratch buffer handed to the decoder for its own use during the decode.
      o.inTempStorage = new byte[(16 * 1024)];
   }

   /**
    * Rotates around the center; on OutOfMemoryError the source comes back unchanged and is not
    * recycled. The source is recycled only when recycle is set and a distinct bitmap was made.
    */
   public static Bitmap rotateAndRecycle(Bitmap mSourceBitmap, int degrees, boolean recycle) {
      if ((degrees != 0) && (mSourceBitmap != null)) {
         Bitmap destBitmap;
         int width = mSourceBitmap.getWidth();
         int height = mSourceBitmap.getHeight();
         Matrix matrix = new Matrix();
         // The pivot is the bitmap center; createBitmap sizes the result to the rotated bounds, so
         // a 90 or 270 degree turn swaps width and height.
         matrix.setRotate(degrees, (float) width / 2, (float) height / 2);
         try {
            destBitmap = Bitmap.createBitmap(mSourceBitmap, 0, 0, width, height, matrix, true);
            if (destBitmap != null) {
               // createBitmap may return the source instance itself, and recycling it then would
               // free the bitmap about to be returned.
               if (recycle && (mSourceBitmap != destBitmap)) {
                  mSourceBitmap.recycle();
               }
            }
         } catch (OutOfMemoryError ex) {
            destBitmap = mSourceBitmap;
         }
         return destBitmap;
      } else {
         return mSourceBitmap;
      }
   }

   /**
    * Reads only the image size into the options without allocating pixels; an empty or null path
    * gives null.
    */
   public static BitmapFactory.Options decodeBounds(String path) {
      if (!TextUtils.isEmpty(path)) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         // The decoder returns no bitmap here and fills only outWidth, outHeight and outMimeType;
         // on a decode error it sets outWidth and outHeight to -1, and the options are still
         // returned.
         BitmapFactory.decodeFile(path, options);
         return options;
      }
      return null;
   }

   public static Bitmap decodeScaled(String path) {
      final BitmapFactory.Options originalOptions = decodeBounds(path);
      if (originalOptions != null) {
         // The order matters: the bounds pass must fill outWidth and outHeight before
         // setSampleSize reads them, and setSampleSize turns inJustDecodeBounds off so this second
         // decodeFile allocates pixels.
         setSampleSize(originalOptions);
         return BitmapFactory.decodeFile(path, originalOptions);
      } else {
         return null;
      }
   }

   /**
    * The sample size doubles until halving the dimensions fits maxDimension, so it always
    * undersamples by one step: 4000x3000 with max 1000 gives 2, decoding 2000x1500. Any failure,
    * including a null path, returns null.
    */
   public static Bitmap decodeThumbnail(String path, int maxDimension) {
      try {
         BitmapFactory.Options options = decodeBounds(path);
         int sampleSize = 1;
         int width = options.outWidth;
         int height = options.outHeight;
         while (true) {
            width /= 2;
            height /= 2;
            if ((width <= maxDimension) && (height <= maxDimension)) {
               break;
            }
            sampleSize *= 2;
         }
         // A fresh Options has inJustDecodeBounds false, so this decode allocates pixels, with
         // only the sample size carried over from the bounds pass.
         options = new BitmapFactory.Options();
         options.inSampleSize = sampleSize;
         return BitmapFactory.decodeFile(path, options);
      } catch (Exception e) {
         return null;
      }
   }

   public static Bitmap rotate(Bitmap src, int degrees) {
      if (degrees != 0 && src != null) {
         Matrix m = new Matrix();
         // This rotation pivots on the origin, but createBitmap shifts the mapped bounds back to
         // 0, 0, so the result matches a center rotation; the source is never recycled here.
         m.setRotate(degrees);
         try {
            Bitmap b2 = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            return b2;
         } catch (OutOfMemoryError ex) {
            // Rethrows memory failures so callers see them, while other errors fall back to the
            // unrotated source.
            throw new OutOfMemoryError();
         } catch (Exception ex) {
            return src;
         }
      } else {
         return src;
      }
   }

   public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat type, String path) {
      FileOutputStream fos = null;
      boolean result = false;
      try {
         File file = new File(path);
         // Ensures the file exists before opening it; quality 100 is ignored by lossless PNG.
         file.createNewFile();
         // FileOutputStream truncates an existing file, so createNewFile returning false for an
         // existing path changes nothing and the old content is replaced.
         fos = new FileOutputStream(file);
         result = bitmap.compress(type, 100, fos);
      } catch (Exception ex) {
         LogUtils.logException(ex);
      } finally {
         // Closes the stream whether or not compression succeeded; the result is false when an
         // exception was logged.
         CursorUtils.closeOutputStream(fos);
      }
      return result;
   }

   public static boolean saveAsJpeg(Bitmap bitmap, String path) {
      return saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, path);
   }

   public static boolean saveAsPng(Bitmap bitmap, String path) {
      return saveBitmap(bitmap, Bitmap.CompressFormat.PNG, path);
   }
}
