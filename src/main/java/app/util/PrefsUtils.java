/*
 * Wraps the app's default SharedPreferences in static getters and setters that share one editor.
 * init must run first with a non-null Context; until then reads return the given defaults and
 * writes are dropped. Booleans use the int encoding noted below, so they share the int storage
 * under their key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class PrefsUtils {
   private static SharedPreferences prefs;
   /**
    * One editor serves every write, so a write made with commit false stays pending until any
    * later write commits.
    */
   private static SharedPreferences.Editor editor;

   public static SharedPreferences getPrefs() {
      return prefs;
   }

   public static int getInt(String key, int def) {
      return prefs != null ? prefs.getInt(key, def) : def;
   }

   public static long getLong(String key, long def) {
      return prefs != null ? prefs.getLong(key, def) : def;
   }

   public static String getString(String key, String def) {
      return prefs != null ? prefs.getString(key, def) : def;
   }

   public static void init(Context context) {
      // Once both are set, later calls keep the first preferences and editor.
      if (context != null && (prefs == null || editor == null)) {
         prefs = PreferenceManager.getDefaultSharedPreferences(context);
         editor = prefs.edit();
      }
   }

   // Booleans are stored as ints: 1 for true, 2 for false.
   public static boolean getBoolean(String key, boolean def) {
      // Any stored int other than 1, such as 2 or 0, reads as false; with no stored value the
      // encoded default comes back, giving def.
      return prefs != null ? 1 == prefs.getInt(key, def ? 1 : 2) : def;
   }

   public static void remove(String key, boolean commit) {
      if (editor != null) {
         editor.remove(key);
         if (commit) {
            editor.commit();
         }
      }
   }

   public static void putBoolean(String key, boolean value) {
      putIntWithCommit(key, value ? 1 : 2, true);
   }

   public static void putBooleanWithCommit(String key, boolean value, boolean commit) {
      putIntWithCommit(key, value ? 1 : 2, commit);
   }

   public static void putInt(String key, int value) {
      putIntWithCommit(key, value, true);
   }

   public static void putIntWithCommit(String key, int value, boolean commit) {
      if (editor != null) {
         editor.putInt(key, value);
         if (commit) {
            editor.commit();
         }
      }
   }

   public static void putLong(String key, long value) {
      putLongWithCommit(key, value, true);
   }

   public static void putLongWithCommit(String key, long value, boolean commit) {
      if (editor != null) {
         editor.putLong(key, value);
         if (commit) {
            editor.commit();
         }
      }
   }

   public static void putString(String key, String value) {
      putStringWithCommit(key, value, true);
   }

   public static void putStringWithCommit(String key, String value, boolean commit) {
      if (editor != null) {
         editor.putString(key, value);
         if (commit) {
            editor.commit();
         }
      }
   }
}
