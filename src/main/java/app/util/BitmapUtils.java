package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees bitmaps early. Each recycle method accepts null and returns null, so a caller can clear
 * its field in the same statement.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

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
}
