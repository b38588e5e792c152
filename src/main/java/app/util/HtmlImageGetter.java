/*
 * Supplies drawables for Html image tags whose source is a numeric resource id, loading them
 * through ResourceHelper and sizing each one before it is returned. getDrawable parses the id,
 * then either looks it up in an optional cache keyed by id or calls loadDrawable directly. The
 * size comes from a per-id square size, else a per-id width and height, else the shared target
 * width as a square. Changing the target width clears the cache and the square overrides.
 */
package app.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Iterator;

public final class HtmlImageGetter implements Html.ImageGetter {
   private SparseIntArray sizeOverrides;
   private SparseArray boundsOverrides;
   private int targetWidth;
   private HashMap drawableCache;
   private boolean cacheEnabled;
   private boolean antiAlias;

   public HtmlImageGetter() {
   }

   /**
    * With targetWidth 48, an id given setImageSize(id, 32) gets 32x32, an id given
    * setImageBounds(id, 40, 20) gets 40x20, and any other id gets 48x48; if an id has both
    * overrides, the square size wins.
    */
   private Drawable loadDrawable(int id) {
      int w = targetWidth;
      int h = w;

      if ((sizeOverrides != null) && (sizeOverrides.indexOfKey(id) >= 0)) {
         w = sizeOverrides.get(id);
         h = w;
      } else if ((boundsOverrides != null) && (boundsOverrides.indexOfKey(id) >= 0)) {
         int[] bounds = (int[]) boundsOverrides.get(id);
         w = bounds[0];
         h = bounds[1];
      }
      Drawable d = ResourceHelper.getDrawable(id);
      if (d != null) {
         d.setDither(true);
         if (antiAlias && d instanceof BitmapDrawable) {
            // Only bitmap drawables take the anti-alias setting; others are left as loaded.
            BitmapDrawable bd = (BitmapDrawable) d;
            bd.setAntiAlias(true);
         }
         // Bounds are set only when both sides are positive, so with targetWidth 0 and no override
         // the drawable keeps the bounds it loaded with.
         if (w > 0 && h > 0) {
            d.setBounds(0, 0, w, h);
         }
      }
      return d;
   }

   /**
    * Recycles every cached drawable and also turns caching off; to cache again, call
    * setCacheEnabled(true), which starts a fresh empty map.
    */
   public void clearCache() {
      if (cacheEnabled) {
         cacheEnabled = false;
         if (drawableCache != null) {
            Iterator iter = drawableCache.values().iterator();
            while (iter.hasNext()) {
               BitmapUtils.recycle((Drawable) iter.next());
            }
            drawableCache = null;
         }
      }
   }

   public void setCacheEnabled(boolean enable) {
      if (cacheEnabled == enable) {
         return;
      }
      if (enable) {
         drawableCache = new HashMap();
         cacheEnabled = enable;
      } else {
         clearCache();
      }
   }

   public void setImageSize(int id, int size) {
      if (sizeOverrides == null) {
         sizeOverrides = new SparseIntArray();
      }
      sizeOverrides.put(id, size);
   }

   public void setImageBounds(int id, int width, int height) {
      if (boundsOverrides == null) {
         boundsOverrides = new SparseArray();
      }
      boundsOverrides.put(id, new int[]{width, height});
   }

   public void setAntiAlias2(boolean enable) {
      antiAlias = enable;
   }

   /**
    * Moving from one nonzero width to another clears and disables the cache and forgets the square
    * overrides, but keeps the bounds overrides; setting the first width from 0 clears nothing.
    */
   public void setTargetWidth(int width) {
      if (targetWidth != width) {
         if (targetWidth != 0) {
            clearCache();
            if (sizeOverrides != null) {
               sizeOverrides.clear();
            }
         }
         targetWidth = width;
      }
   }

   @Override
   public Drawable getDrawable(String source) {
      Drawable result = null;
      int id = CursorUtils.parseIntOrDefault(source, 0);
      if (id > 0) {
         if (cacheEnabled) {
            Integer key = new Integer(id);
            result = (Drawable) drawableCache.get(key);
            // A miss stores only non-null results, so an id that fails to load is tried again on
            // each call.
            if (result == null) {
               result = loadDrawable(id);
               if (result != null) {
                  drawableCache.put(key, result);
               }
            }
         } else {
            result = loadDrawable(id);
         }
      }
      return result;
   }

   public HtmlImageGetter(int targetWidth) {
      this.targetWidth = targetWidth;
   }
}
