/*
 * Sets up process-wide locale state once from Android resources and stored preferences, then
 * serves it to the rest of the app. initFromResources reads the system locale, applies a stored
 * language choice when it matches, records whether the language is Korean, passes that to
 * LunarCalendar and picks the first day of the week. getCalendar and isKorean read the results.
 * PrefsUtils must be initialized first, otherwise the stored values fall back to their defaults.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.Locale;

public abstract class LocaleUtils {
   public static Locale locale;
   public static String languageCode;
   private static boolean initialized;
   private static boolean isKoreanLanguage;
   private static int firstDayOfWeek;

   /**
    * Before initialization locale is null, so the device default calendar is returned with its own
    * first day of the week.
    */
   public static Calendar getCalendar() {
      Calendar cal;
      if (locale != null) {
         cal = Calendar.getInstance(locale);
         cal.setFirstDayOfWeek(firstDayOfWeek);
      } else {
         cal = Calendar.getInstance();
      }
      return cal;
   }

   public static void initFromContext(Context context) {
      if (context != null) {
         initFromResources(context.getResources());
      }
   }

   public static void initFromResources(Resources resources) {
      // The initialized flag makes every later call do nothing, even when it passes different
      // resources.
      if (!initialized && (resources != null)) {
         locale = resources.getConfiguration().locale;
         languageCode = locale.getLanguage();
         String selectedLanguageCode = PrefsUtils.getString("\uc0ac\uc6a9\uc790\uc5b8\uc5b4\uc124\uc815", null);
         // A stored language is applied only when it equals the system language, ignoring case; a
         // missing preference is null and never matches.
         if (languageCode.equalsIgnoreCase(selectedLanguageCode)) {
            setLanguage(resources, selectedLanguageCode);
         } else {
            isKoreanLanguage = languageCode.equalsIgnoreCase("ko");
         }
         LunarCalendar.setKoreanFormat(isKoreanLanguage);
         int pref = PrefsUtils.getInt("29074391562", 0);
         // A stored 1 gives Monday and 2 gives Saturday; anything else, including the default 0,
         // gives Sunday.
         switch (pref) {
            case 1:
               firstDayOfWeek = Calendar.MONDAY;
               break;
            case 2:
               firstDayOfWeek = Calendar.SATURDAY;
               break;
            default:
               firstDayOfWeek = Calendar.SUNDAY;
         }
         initialized = true;
      }
   }

   public static boolean isKorean() {
      return isKoreanLanguage;
   }

   public static boolean checkKorean(Context context) {
      if (!initialized) {
         initFromContext(context);
      }
      return isKoreanLanguage;
   }

   /**
    * Returns false for a null code or when an update throws; in the second case locale and the
    * default locale may already have changed.
    */
   public static boolean setLanguage(Resources resources, String code) {
      if (code != null) {
         try {
            locale = new Locale(code);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            languageCode = code;
            isKoreanLanguage = code.equalsIgnoreCase("ko");
            return true;
         } catch (Exception e) {
            LogUtils.logException(e);
         }
      }
      return false;
   }
}
