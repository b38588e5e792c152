/*
 * Posts two ongoing notifications about today: one with the solar date, weekday, week of year, day
 * of year and lunar date, and one showing the current Sunday-to-Saturday week with each day's
 * solar and lunar dates. showCalendarNotification does all the work in one pass. It reads today
 * from LocaleUtils.getCalendar, converts dates with LunarCalendar2, marks holidays from the
 * CalendarMarks tables, and creates each channel before building. Taps go through
 * createPendingIntent and buildIntent, which open the main activity with a request code and,
 * optionally, a date. cancelNotifications removes the same ids 1000 and 2000 that
 * showCalendarNotification posts under.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.calendar2.CalendarMarks;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.constants.BuildFlavor;
import app.helper.FragmentUtils;
import app.util.AppIntents;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.etc.HlcRepeatWorkerReceiver;

import java.util.Calendar;

public abstract class CalendarNotifier {
   /**
    * Main activity class, resolved by name on the first buildIntent call and reused on every later
    * call.
    */
   private static Class mainActivityClass = null;
   /**
    * Small-icon drawables indexed by day of month 1 to 31. Index 0 is a placeholder so the day
    * number indexes the array directly.
    */
   private static final int[] dayDrawables = new int[]{0, DrawableRes.noti_day_01_black, DrawableRes.noti_day_02_black, DrawableRes.noti_day_03_black, DrawableRes.noti_day_04_black, DrawableRes.noti_day_05_black, DrawableRes.noti_day_06_black, DrawableRes.noti_day_07_black, DrawableRes.noti_day_08_black, DrawableRes.noti_day_09_black, DrawableRes.noti_day_10_black, DrawableRes.noti_day_11_black, DrawableRes.noti_day_12_black, DrawableRes.noti_day_13_black, DrawableRes.noti_day_14_black, DrawableRes.noti_day_15_black, DrawableRes.noti_day_16_black, DrawableRes.noti_day_17_black, DrawableRes.noti_day_18_black, DrawableRes.noti_day_19_black, DrawableRes.noti_day_20_black, DrawableRes.noti_day_21_black, DrawableRes.noti_day_22_black, DrawableRes.noti_day_23_black, DrawableRes.noti_day_24_black, DrawableRes.noti_day_25_black, DrawableRes.noti_day_26_black, DrawableRes.noti_day_27_black, DrawableRes.noti_day_28_black, DrawableRes.noti_day_29_black, DrawableRes.noti_day_30_black, DrawableRes.noti_day_31_black};
   /**
    * Small-icon drawables indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7
    * (Saturday). Index 0 is a placeholder.
    */
   private static final int[] dayOfWeekDrawables = new int[]{0, DrawableRes.noti_dayofweek_1_black, DrawableRes.noti_dayofweek_2_black, DrawableRes.noti_dayofweek_3_black, DrawableRes.noti_dayofweek_4_black, DrawableRes.noti_dayofweek_5_black, DrawableRes.noti_dayofweek_6_black, DrawableRes.noti_dayofweek_7_black};

   public static void cancelNotifications(Context context) {
      NotificationManager notiMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      // 1000 is the date notification and 2000 the week notification posted by
      // showCalendarNotification.
      notiMan.cancel(1000);
      notiMan.cancel(2000);
   }

   /**
    * The request code is always added. The date extras are added only when year, month and day are
    * all positive, so passing zeros, as defaultPendingIntent does, opens the activity with no
    * date. Month is 1-based here, matching the curMonth that the week loop passes.
    */
   public static Intent buildIntent(Context context, int reqCode, int year, int month, int day) {
      if (mainActivityClass == null) {
         // The class name comes from a string resource and is looked up only while the cache is
         // empty.
         mainActivityClass = AppIntents.loadAppClass(context.getString(ResourceIds._svc_main_HlcIntroActivity));
      }

      Intent intent = new Intent(context, mainActivityClass);
      // An activity already on top is reused rather than stacked.
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Drops activities above an existing instance.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("71105111087", reqCode);
      if (year > 0 && month > 0 && day > 0) {
         intent.putExtra("991640721", year);
         intent.putExtra("991640722", month);
         intent.putExtra("991640723", day);
      }

      return intent;
   }

   /**
    * Opens the main activity with only a request code; the date notification uses it for its text,
    * day, weekday and settings areas.
    */
   private static PendingIntent defaultPendingIntent(Context context, int reqCode) {
      return createPendingIntent(context, reqCode, 0, 0, 0);
   }

   public static PendingIntent createPendingIntent(Context context, int reqCode, int year, int month, int day) {
      Intent intent = buildIntent(context, reqCode, year, month, day);
      return getActivityPendingIntent(context, intent);
   }

   /**
    * Android does not tell PendingIntents apart by their extras. When
    * FragmentUtils.nextRequestCode returns different codes, the seven week-day intents, which
    * differ only in date extras, stay separate instead of overwriting each other under
    * FLAG_UPDATE_CURRENT.
    */
   public static PendingIntent getActivityPendingIntent(Context context, Intent intent) {
      // Update current, and immutable on Android 12 and later
      int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // Android 12 and later refuse to create a PendingIntent that states neither
         // FLAG_IMMUTABLE nor FLAG_MUTABLE.
         pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      }

      return PendingIntent.getActivity(context, FragmentUtils.nextRequestCode(context), intent, pendingFlag);
   }

   /**
    * Creates a channel with no sound and no vibration; passing importance 0 makes
    * createChannelWithOptions pick IMPORTANCE_LOW.
    */
   public static void createChannel(Context context, String channelId, String channelName, int importance, String description) {
      createChannelWithSound(context, channelId, channelName, description, importance, false);
   }

   /**
    * Ties vibration to sound, so a channel with sound also vibrates and a silent one does not.
    */
   public static void createChannelWithSound(Context context, String channelId, String channelName, String description, int importance, boolean sound) {
      createChannelWithOptions(context, channelId, channelName, description, importance, sound, sound);
   }

   /**
    * Does nothing below Android 8.0, where channels don't exist. Once a channel id exists, the
    * system keeps its original sound and vibration settings, so calling this again with different
    * flags does not change them.
    */
   public static void createChannelWithOptions(Context context, String channelId, String channelName, String description, int importance, boolean sound, boolean vibration) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         int importanceValue = importance;
         // Importance 0 means "choose for me": HIGH with sound, LOW without.
         if (importance == 0) {
            if (sound) {
               importanceValue = NotificationManager.IMPORTANCE_HIGH;
            } else {
               importanceValue = NotificationManager.IMPORTANCE_LOW;
            }
         }

         NotificationChannel channel = new NotificationChannel(channelId, channelName, importanceValue);
         channel.setImportance(importanceValue);
         channel.setDescription(description);
         // The channel with this id prefers the default alarm sound, then the ringtone, then the
         // notification sound, and plays it with alarm usage.
         if ("636644689".equals(channelId)) {
            if (sound) {
               Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
               if (soundUri == null) {
                  soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                  if (soundUri == null) {
                     soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                  }
               }

               // Each default can be missing on a device; if all three are missing, no sound is
               // set here.
               if (soundUri != null) {
                  channel.setSound(soundUri, (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
               }
            }
         } else if (sound) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (soundUri == null) {
               soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
               if (soundUri == null) {
                  soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
               }
            }

            if (soundUri != null) {
               channel.setSound(soundUri, (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            }
         }

         if (vibration) {
            channel.enableVibration(true);
            // A vibration pattern alternates off and on durations in milliseconds, starting with
            // an off time. Here that is four cycles of a 500 ms pause and a 1500 ms buzz.
            long[] paternVibrationArray = new long[]{500L, 1500L, 500L, 1500L, 500L, 1500L, 500L, 1500L};
            channel.setVibrationPattern(paternVibrationArray);
         }

         channel.enableLights(true);
         channel.setLightColor(Color.RED);
         // Private visibility shows the notification on a secure lock screen but hides its content
         // there.
         channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
         ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
      }

   }

   /**
    * Returns true after both notifications are posted and, if due, the hourly refresh is
    * scheduled. Returns false after logging any exception thrown inside the try block. Theme setup
    * and date formatting run before that block and are not covered by it.
    */
   public static boolean showCalendarNotification(Context context) {
      // Set to -1 when today is Sunday or a marked day; a negative value selects the red styling
      // below.
      byte value = 0;
      HlcApplication app = HlcApplication.createInstance(context);
      app.applyTheme(context);
      boolean isNight = app.isDarkTheme();
      Resources themedResources = app.getThemedResources();
      Context globalContext = context.getApplicationContext();
      String contentTitle = themedResources.getString(BuildFlavor.isPro() ? ResourceIds.app_name_pro : ResourceIds.app_name_free);
      long when = System.currentTimeMillis();
      Calendar c = LocaleUtils.getCalendar();
      int year = c.get(Calendar.YEAR);
      // Calendar.MONTH is 0-based (January is 0) and indexes the English months array. m is the
      // 1-based month used for display and holiday keys.
      int month = c.get(Calendar.MONTH);
      int m = month + 1;
      int d = c.get(Calendar.DAY_OF_MONTH);
      int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
      int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
      // DAY_OF_WEEK gives 1 for Sunday, so day_of_week - 1 indexes the weekday names, which start
      // at Sunday.
      int day_of_week = c.get(Calendar.DAY_OF_WEEK);
      boolean IS_KO = LocaleUtils.checkKorean(context);
      // As read below, index 1 is the lunar month, index 2 the lunar day, and index 3 is 1 in a
      // leap month. A null or short result falls back to placeholder lunar values.
      int[] lunarDate = LunarCalendar2.solarToLunar(year, m, d);
      String marksNote = "";
      // Short weekday names, Sunday first. They are indexed by day_of_week - 1 here and by
      // dayCount in the week loop.
      String[] developerNotes = themedResources.getStringArray(SolarTermIds.simple_day_of_week);
      if (IS_KO) {
         // Korean layout: an underlined green solar date, the weekday, and a small week-of-year
         // and day-of-year, followed by a blue lunar line. The leap variant marks a leap month.
         String format = "<u><font color=#009800>%d월 %d일</font></u> (%s) <small>(%d주차 / %d일)</small><br><font color=#0099ff>음력 %d월 %d일</font>";
         if (lunarDate != null && lunarDate.length >= 4) {
            if (lunarDate[3] == 1) {
               format = "<u><font color=#009800>%d월 %d일</font></u> (%s) <small>(%d주차 / %d일)</small><br><font color=#0099ff>음력 %d월 %d일(윤달)</font>";
            }

            marksNote = String.format(format, m, d, developerNotes[day_of_week - 1], weekOfYear, dayOfYear, lunarDate[1], lunarDate[2]);
         } else {
            // Without usable lunar data, the lunar line shows month 0, day 0.
            marksNote = String.format(format, m, d, developerNotes[day_of_week - 1], weekOfYear, dayOfYear, 0, 0);
         }
      } else {
         String[] months = themedResources.getStringArray(SolarTermIds.simple_months);
         // The English layout mirrors the Korean one. The lunar month name is months[lunarMonth -
         // 1], so lunar month 1 takes the first name.
         String format = "<u><font color=#009800>%s %d</font></u> %s <small>(%d weeks / %d days)</small><br><font color=#0099ff>Lunar %s %d</font>";
         if (lunarDate != null && lunarDate.length >= 4) {
            if (lunarDate[3] == 1) {
               format = "<u><font color=#009800>%s %d</font></u> %s <small>(%d weeks / %d days)</small><br><font color=#0099ff>Lunar %s %d(Leap)</font>";
            }

            marksNote = String.format(format, months[month], d, developerNotes[day_of_week - 1], weekOfYear, dayOfYear, months[lunarDate[1] - 1], lunarDate[2]);
         } else {
            // Without usable lunar data, the lunar month shows as "???" and the day as 0.
            marksNote = String.format(format, months[month], d, developerNotes[day_of_week - 1], weekOfYear, dayOfYear, "???", 0);
         }
      }

      // Both tables are keyed by month * 100 + day, so December 25 is 1225. solarMarks is looked
      // up by the current year's solar date and lunarMarks by lunar date.
      SparseArray solarMarks = new SparseArray();
      SparseArray lunarMarks = new SparseArray();
      CalendarMarks.putSolarHolidays(lunarMarks);
      CalendarMarks.putFixedHolidays(solarMarks, null);
      CalendarMarks.putSeasonalHolidays(year, solarMarks);
      CalendarMarks.putCustomHolidays(year, solarMarks);
      CalendarMarks.loadSpecialDays(year, solarMarks);
      // A day is marked when it has a solar or a lunar entry
      boolean holiday = solarMarks.get(m * 100 + d) != null;
      if (!holiday && lunarDate != null) {
         holiday = lunarMarks.get(lunarDate[1] * 100 + lunarDate[2]) != null;
      }

      // RemoteViews.setInt calls the view method whose name it is given. These three resource
      // strings supply those names, so each must name a single-int setter that RemoteViews allows.
      String daysOfWeekDatesAttr = context.getString(ResourceIds.setBackgroundColor);
      String daysOfWeekBackgroundAttr = context.getString(ResourceIds.setBackgroundResource);
      String daysOfWeekColorAttr = context.getString(ResourceIds.setTextColor);
      if (day_of_week == 1 || holiday) {
         value = -1;
      }

      int circleId;
      int dayBigFormatResId;
      int color;
      // Sunday or a marked day is red and Saturday blue; any other day is gray, in a night or a
      // bright variant. color tints the small icon, and dayBigFormatResId colors the big day
      // number.
      if (value < 0) {
         circleId = DrawableRes.circle_bigday_ltred;
         dayBigFormatResId = ColorRes.bigDayTextRed;
         color = 15037299;
      } else if (day_of_week == 7) {
         circleId = DrawableRes.circle_bigday_ltblue;
         dayBigFormatResId = ColorRes.bigDayTextBlue;
         color = 2712319;
      } else if (isNight) {
         circleId = DrawableRes.circle_bigday_ltgray_night;
         dayBigFormatResId = ColorRes.bigDayTextGray;
         color = -5908825;
      } else {
         circleId = DrawableRes.circle_bigday_ltgray_bright;
         dayBigFormatResId = ColorRes.bigDayTextGray;
         color = -5908825;
      }

      try {
         // Date notification; its small icon is the drawable for today's day of month.
         NotificationCompat.Builder b = new NotificationCompat.Builder(globalContext, "407618591");
         b.setSmallIcon(dayDrawables[d]);
         b.setColor(color);
         b.setColorized(true);
         b.setTicker(contentTitle);
         b.setWhen(when);
         // Ongoing and never auto-cancelled, so it stays until cancelNotifications runs. Posting
         // again under id 1000 replaces it.
         b.setAutoCancel(false);
         b.setOngoing(true);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setChannelId("407618591");
            String channelName = context.getString(ResourceIds.notiChannelDays);
            // Runs on every post. Importance 0 without sound gives a LOW channel.
            createChannelWithSound(context, "407618591", channelName, channelName, 0, false);
         }

         // One RemoteViews serves as the collapsed view and, below Android 10, as the expanded
         // view too.
         RemoteViews view = new RemoteViews(context.getPackageName(), LayoutIds.notification_bar);
         b.setCustomContentView(view);
         Spanned notiText = Html.fromHtml(marksNote);

         view.setTextViewText(ViewIds.content, notiText);
         view.setTextViewText(ViewIds.day, String.valueOf(d));
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            b.setCustomBigContentView(view);
         } else {
            // On Android 10 and later, the bar gets 0 through the background method named above,
            // and the formatted date text also becomes the content title.
            view.setInt(ViewIds.lytNotiBar, daysOfWeekDatesAttr, 0);
            b.setContentTitle(notiText);
         }

         int textColor = themedResources.getColor(dayBigFormatResId);

         view.setInt(ViewIds.day, daysOfWeekBackgroundAttr, circleId);
         view.setInt(ViewIds.day, daysOfWeekColorAttr, textColor);
         // Request code 3, with no date, for taps on the text, the day number and the weekday;
         // request code 2 for the settings view.
         PendingIntent pendingIntent = defaultPendingIntent(context, 3);
         view.setOnClickPendingIntent(ViewIds.content, pendingIntent);
         view.setOnClickPendingIntent(ViewIds.day, pendingIntent);
         view.setOnClickPendingIntent(ViewIds.dayOfWeek, pendingIntent);
         pendingIntent = defaultPendingIntent(context, 2);
         view.setOnClickPendingIntent(ViewIds.settings, pendingIntent);
         Notification noti = b.build();
         // Week notification, posted under id 2000; its small icon is the drawable for today's
         // weekday.
         NotificationCompat.Builder b2 = new NotificationCompat.Builder(globalContext, "407618592");
         b2.setSmallIcon(dayOfWeekDrawables[day_of_week]);
         b2.setColor(color);
         b2.setColorized(true);
         b2.setTicker(contentTitle);
         b2.setWhen(when);
         b2.setAutoCancel(false);
         b2.setOngoing(true);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b2.setChannelId("407618592");
            String channelName = context.getString(ResourceIds.notiChannelDayOfWeek);
            createChannelWithSound(context, "407618592", channelName, channelName, 0, false);
         }

         RemoteViews view2 = new RemoteViews(context.getPackageName(), LayoutIds.notification_dayofweek_bar);
         b2.setCustomContentView(view2);
         b2.setCustomBigContentView(view2);
         // Move the calendar back to the Sunday of the current week
         int firstDay = day_of_week - 1;
         if (day_of_week == 1) {
            firstDay = 0;
         }

         if (firstDay > 0) {
            c.add(Calendar.DAY_OF_MONTH, -firstDay);
         }

         // Each row holds the weekday label, solar date, lunar date and selection-marker views,
         // Sunday first to match the loop.
         int[][] views = new int[][]{{ViewIds.sundayText, ViewIds.sundaySolarDate, ViewIds.sundayLunarDate, ViewIds.sundaySelect}, {ViewIds.mondayText, ViewIds.mondaySolarDate, ViewIds.mondayLunarDate, ViewIds.mondaySelect}, {ViewIds.tuesdayText, ViewIds.tuesdaySolarDate, ViewIds.tuesdayLunarDate, ViewIds.tuesdaySelect}, {ViewIds.wednesdayText, ViewIds.wednesdaySolarDate, ViewIds.wednesdayLunarDate, ViewIds.wednesdaySelect}, {ViewIds.thursdayText, ViewIds.thursdaySolarDate, ViewIds.thursdayLunarDate, ViewIds.thursdaySelect}, {ViewIds.fridayText, ViewIds.fridaySolarDate, ViewIds.fridayLunarDate, ViewIds.fridaySelect}, {ViewIds.saturdayText, ViewIds.saturdaySolarDate, ViewIds.saturdayLunarDate, ViewIds.saturdaySelect}};
         CharSequence leapMonth = context.getString(ResourceIds.leapSimple);
         StringBuilder ssb = new StringBuilder();

         // Walks seven days from Sunday, moving c forward one day at the end of each pass.
         // Calendar.add rolls over month and year ends, so December 31 is followed by January 1.
         for(int dayCount = 0; dayCount < 7; ++dayCount) {
            int curMonth = c.get(Calendar.MONTH) + 1;
            int curDay = c.get(Calendar.DAY_OF_MONTH);
            view2.setTextViewText(views[dayCount][1], "" + curMonth + "." + curDay);
            // The holiday flag is recomputed for each day, solar table first and then the lunar
            // one.
            holiday = solarMarks.get(curMonth * 100 + curDay) != null;
            // Uses c.get(Calendar.YEAR) rather than year, so weeks that cross a year boundary use the
            // correct year.
            int[] lunarDay = LunarCalendar2.solarToLunar(c.get(Calendar.YEAR), curMonth, curDay);
            if (lunarDay != null) {
               // Lunar text such as "3.15", prefixed with the leap marker string when the day
               // falls in a leap month.
               view2.setTextViewText(views[dayCount][2], "" + (lunarDay[3] == 1 ? leapMonth : "") + lunarDay[1] + "." + lunarDay[2]);
               if (!holiday && lunarMarks.get(lunarDay[1] * 100 + lunarDay[2]) != null) {
                  holiday = true;
               }
            } else {
               view2.setTextViewText(views[dayCount][2], null);
            }

            // A day-of-month number can't repeat within seven consecutive days, so matching d
            // alone finds today.
            if (curDay == d) {
               // INVISIBLE below keeps the layout spacing.
               view2.setViewVisibility(views[dayCount][3], View.VISIBLE);
               // Today's label is bold, underlined and bulleted. A marked day is red and also gets
               // the red circle; otherwise Sunday is red, Saturday blue and other days green.
               if (holiday) {
                  String htmlColorTag = "<font color=#971b10><b><u>(•";
                  view2.setInt(views[dayCount][0], daysOfWeekBackgroundAttr, DrawableRes.circle_bigday_ltred);
                  view2.setInt(views[dayCount][0], daysOfWeekColorAttr, themedResources.getColor(ColorRes.bigDayTextRed));
                  ssb.append(htmlColorTag);
               } else if (dayCount == 0) {
                  ssb.append("<font color=#971b10><b><u>(•");
               } else if (dayCount == 6) {
                  ssb.append("<font color=#6495ed><b><u>(•");
               } else {
                  ssb.append("<font color=#009800><b><u>(•");
               }

               ssb.append(developerNotes[dayCount]);
               ssb.append(")</u></b></font>");
            } else {
               // Days other than today get the same colors without emphasis.
               view2.setViewVisibility(views[dayCount][3], View.INVISIBLE);
               if (holiday) {
                  String htmlColorTag = "<font color=#971b10>(";
                  view2.setInt(views[dayCount][0], daysOfWeekBackgroundAttr, DrawableRes.circle_bigday_ltred);
                  view2.setInt(views[dayCount][0], daysOfWeekColorAttr, themedResources.getColor(ColorRes.bigDayTextRed));
                  ssb.append(htmlColorTag);
               } else if (dayCount == 0) {
                  ssb.append("<font color=#971b10>(");
               } else if (dayCount == 6) {
                  ssb.append("<font color=#6495ed>(");
               } else {
                  ssb.append("<font color=#009800>(");
               }

               ssb.append(developerNotes[dayCount]);
               ssb.append(")</font>");
            }

            // Request code 4 carries this cell's own year, 1-based month and day, so tapping a day
            // opens that date.
            pendingIntent = createPendingIntent(context, 4, c.get(Calendar.YEAR), curMonth, curDay);
            view2.setOnClickPendingIntent(views[dayCount][0], pendingIntent);
            view2.setOnClickPendingIntent(views[dayCount][1], pendingIntent);
            view2.setOnClickPendingIntent(views[dayCount][2], pendingIntent);
            view2.setOnClickPendingIntent(views[dayCount][3], pendingIntent);
            c.add(Calendar.DAY_OF_MONTH, 1);
         }

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later, the bar gets the same 0 as in the date notification, and
            // the week strip HTML becomes the content title.
            view2.setInt(ViewIds.lytNotiBar, daysOfWeekDatesAttr, 0);
            if (ssb.length() > 0) {
               CharSequence dayOfWeekDates = Html.fromHtml(ssb.toString());
               b2.setContentTitle(dayOfWeekDates);
            }
         }

         // Both notifications are built before either is posted, so an exception while building
         // posts neither.
         Notification noti2 = b2.build();
         NotificationManager notiMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
         notiMan.notify(1000, noti);
         notiMan.notify(2000, noti2);
         // The stored time defaults to 0 when unset, so an unset value always schedules. Otherwise
         // a refresh is scheduled only once that stored time is at or before now.
         if (PrefsUtils.getLong("813197571", 0L) <= when) {
            HlcRepeatWorkerReceiver.scheduleAfterHour(globalContext);
         }

         return true;
      } catch (Exception e) {
         // Any exception from building, channel creation or posting ends here and is reported as
         // false.
         LogUtils.logException(e);
         return false;
      }
   }
}
