/*
 * Keeps one Resources object in a static field and offers lookups that return null, 0 or a given
 * default while it is unset. setResources stores it and, on the first call only, loads day and
 * month name arrays into public static fields. getDayNames loads the full day-of-week names lazily
 * and keeps them.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import app.calendar.SolarTermIds;

public abstract class ResourceHelper {
   public static String[] dayOfWeekNames;
   public static String[] shortDayOfWeekNames;
   public static String[] monthNames;
   public static String[] shortMonthNames;
   public static Resources resources;
   /**
    * Set before the arrays are read, so a later setResources call with different resources keeps
    * the first arrays.
    */
   private static boolean arraysLoaded;
   private static String[] dayNames;

   public static Bitmap getBitmap(int resId) {
      Bitmap bitmap = null;
      if (resources != null) {
         bitmap = BitmapFactory.decodeResource(resources, resId);
      }
      return bitmap;
   }

   public static int getColor(int resId) {
      int color = 0;
      if (resources != null) {
         color = resources.getColor(resId);
      }
      return color;
   }

   public static String[] getDayNames() {
      // While resources are unset getStringArray returns null, so the lookup runs again on the
      // next call.
      if (dayNames == null) {
         dayNames = getStringArray(SolarTermIds.day_of_week);
      }
      return dayNames;
   }

   public static float getDimension(int resId) {
      float value = 0;
      if (resources != null) {
         value = resources.getDimension(resId);
      }
      return value;
   }

   public static int getDimensionPixelSize(int resId) {
      int value = 0;
      if (resources != null) {
         value = resources.getDimensionPixelSize(resId);
      }
      return value;
   }

   public static Drawable getDrawable(int resId) {
      Drawable drawable = null;
      if (resources != null) {
         drawable =  resources.getDrawable(resId);
      }
      return drawable;
   }

   public static int[] getIntArray(int resId) {
      int[] array = null;
      if (resources != null) {
         array = resources.getIntArray(resId);
      }
      return array;
   }

   public static int getInteger(int resId) {
      int value = 0;
      if (resources != null) {
         value = resources.getInteger(resId);
      }
      return value;
   }

   public static float getFloatValue(int resId) {
      float result = 0.0f;
      if (resources != null) {
         TypedValue value = new TypedValue();
         // Passing true resolves references first; getFloat then reads the resolved value as a
         // float.
         resources.getValue(resId, value, true);
         result = value.getFloat();
      }
      return result;
   }

   public static String getString(int id) {
      return getStringOrDefault(id, null);
   }

   public static String getStringOrDefault(int id, String def) {
      // Ids of 0 or below count as absent and return def without a lookup; a lookup that throws,
      // such as for an id that does not exist, also returns def.
      if (id <= 0 || resources == null) {
         return def;
      }
      String result;
      try {
         result = resources.getString(id);
      } catch (Exception e) {
         result = def;
      }
      return result;
   }

   public static String[] getStringArray(int id) {
      String[] array = null;
      if (resources != null) {
         array = resources.getStringArray(id);
      }
      return array;
   }

   public static void setResources(Resources resources) {
      ResourceHelper.resources = resources;
      loadArrays();
   }

   /**
    * Because the flag is set first, this runs at most once; resources must already be non-null
    * when it does.
    */
   public static void loadArrays() {
      if (arraysLoaded) {
         return;
      }
      arraysLoaded = true;
      dayOfWeekNames = resources.getStringArray(SolarTermIds.day_of_week);
      shortDayOfWeekNames = resources.getStringArray(SolarTermIds.simple_day_of_week);
      monthNames = resources.getStringArray(SolarTermIds.months);
      shortMonthNames = resources.getStringArray(SolarTermIds.simple_months);
   }
}
