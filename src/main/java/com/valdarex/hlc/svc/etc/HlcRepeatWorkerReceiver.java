/*
 * Runs as an alarm-driven broadcast receiver that, each time it fires, refreshes a status-bar date
 * notification, the home-screen widgets and the daily calendar notifications, then re-arms itself
 * one hour ahead through AlarmManager. onReceive first initializes a chain of shared static
 * helpers. It then checks date-stamped preference entries so that the day notifications and the
 * alarm-event rescheduling happen once per date, while widgets refresh on a new date and again at
 * fixed hours. postDayNotifications reads today's or tomorrow's date from the shared static
 * LunarCalendar state and builds a month grid. It posts one notification for each matching event,
 * holiday, no-hand day, broken day or solar term, plus one combined anniversary notification. The
 * static schedule methods and isNextAlarmLater share one preference entry that holds the next
 * alarm time.
 */
package com.valdarex.hlc.svc.etc;

import app.calendar.cache.CalendarData;

import app.calendar.cache.DateInfo;

import app.calendar.cache.MonthCalendar;

import calendar.ganji.ConfigLoader;

import calendar.ganji.GanjiCalendar;

import alarm.AlarmEvent;

import alarm.CalendarDate;

import alarm.CalendarEvent;

import alarm.CalendarEventStore;

import app.notify.CalendarNotifier;

import app.widget.WidgetUpdater;

import app.helper.FragmentUtils;

import app.calendar.SolarTermIds;

import app.calendar.ColorRes;

import app.calendar.DrawableRes;

import app.calendar.ViewIds;

import app.calendar.LayoutIds;

import app.calendar.ResourceIds;

import app.constants.BuildFlavor;

import app.zodiac.Zodiac;

import db.DatabaseHelper;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import screen.ScreenMetrics;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.AppIntents;
import app.util.LunarCalendar;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each receiver instance fills resources, dateHeader, appTitle and application, and
 * postDayNotifications and showDayNotification read them, so initDependencies and the header setup
 * must run before any notification is built.
 */
public final class HlcRepeatWorkerReceiver extends BroadcastReceiver {

    // ── Constants ────────────────────────────────────────────────────────────

    private static final int INTERVAL_1_HOUR  = 3_600_000;  // 1시간 (ms)
    /**
     * Default delay used by scheduleNow; scheduleAfterHour uses the one-hour value instead.
     */
    private static final int INTERVAL_5_MINS  = 300_000;    // 5분 (ms)
    /**
     * isNextAlarmLater treats an alarm due within this margin of now as not later: an alarm stored
     * 90 seconds ahead gives false, and one stored 3 minutes ahead gives true.
     */
    private static final int DELAY_THRESHOLD  = 120_000;    // 지연 허용 범위: 2분 (ms)

    /**
     * Passed to setColor as the notification accent: red for holidays and Sundays, blue for
     * Saturdays, gray for other days.
     */
    private final int COLOR_RED   = 0xE57373;
    private final int COLOR_BLUE  = 0x2962FF;
    private final int COLOR_GRAY  = 0xFFA5D6A7;

    /**
     * Prefix only; showDayNotification appends the item type, so each type gets its own channel
     * id, e.g. type 2 gives this prefix followed by 2.
     */
    private final String NOTI_CHANNEL_ID = "7756762";

    // 알림 항목 종류 (채널 구분에도 사용)
    private final int TYPE_HOLIDAY     = 1;
    /**
     * Each type is a distinct bit; only TYPE_HOLIDAY is tested bitwise in showDayNotification, and
     * the others only select a channel.
     */
    private final int TYPE_EVENT       = 2;
    private final int TYPE_NO_HAND     = 4;
    private final int TYPE_JEOLGI      = 8;
    private final int TYPE_ANNIVERSARY = 16;
    private final int TYPE_BROKENDAY   = 32;


    // ── Static helpers ────────────────────────────────────────────────────────

    public static boolean isNextAlarmLater(final Context context) {
        // Returns false when context is null or when reading preferences throws.
        boolean success = false;
        if (context != null) {
            try {
                // Initializes preferences on demand so this static check also works before
                // initDependencies has run in this process.
                if (PrefsUtils.getPrefs() == null)
                    PrefsUtils.init(context);

                // 기준시간 < 다음 알람발생시간
                success = (System.currentTimeMillis() + DELAY_THRESHOLD < PrefsUtils.getLong("813197571", 0L));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return success;
    }

    private PendingIntent buildActivityIntent(final Context context,
                                              final int year, final int month, final int day,
                                              final int requestCode) {
        // The target activity class is resolved at run time from a string resource rather than
        // referenced directly.
        final Intent intent = new Intent(context, AppIntents.loadAppClass(context.getString(ResourceIds._svc_main_HlcIntroActivity)));
        // SINGLE_TOP together with CLEAR_TOP brings an existing instance of the activity forward
        // and removes activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("71105111087", 4);
        // Date extras are added only when year, month and day are all positive, so callers can
        // pass zeros to open the activity without a date.
        if (year > 0 && month > 0 && day > 0) {
            intent.putExtra("991640721", year);
            intent.putExtra("991640722", month);
            intent.putExtra("991640723", day);
        }
        // Android 12 and later require an explicit mutability flag; UPDATE_CURRENT makes a repeat
        // request with the same code replace the stored extras with this intent's date.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // Different request codes yield separate PendingIntents, so notifications built with
        // different codes keep their own intents.
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    // ── 기본 초기화 ───────────────────────────────────────────────────────────

    private Resources resources;
    private String dateHeader;
    private String appTitle;
    private HlcApplication application;

    /** 의존성 초기화 */
    private void initDependencies(final Context context) {
        // HlcApplication 테마 초기화
        application = HlcApplication.createInstance(context);
        application.applyTheme(context);

        // 테마 리소스 우선, 없으면 시스템 리소스 폴백
        resources = application.getThemedResources();
        // resources doubles as the marker postDayNotifications checks to decide whether
        // initialization already ran, and this fallback keeps it non-null.
        if (resources == null) resources = context.getResources();

        PrefsUtils.init(context);
        // ResourceHelper and LocaleUtils receive the resolved resources, so their lookups follow
        // the themed resources rather than the plain context ones.
        ResourceHelper.setResources(resources);
        LocaleUtils.initFromResources(resources);
        ScreenMetrics.init(context);
        DatabaseHelper.init(context);
        ConfigLoader.load();
        GanjiCalendar.loadResources(context);
        Zodiac.init(context);
        CalendarData.load();
        CalendarEvent.initColors(context);
        AlarmEvent.initDatabase(context);
        MonthCalendar.initialize(context);
    }

    // ── 알림

    private void showDayNotification(final Context context,
                                     final int requestId,
                                     final String message,
                                     final String content,
                                     final String title,
                                     final int keyType,
                                     final PendingIntent activityIntent) {
        // 날짜별 작은 아이콘 (1~31일)
        final int[] bigDayIds = {
                0,
                DrawableRes.noti_day_01_black, DrawableRes.noti_day_02_black, DrawableRes.noti_day_03_black, DrawableRes.noti_day_04_black,
                DrawableRes.noti_day_05_black, DrawableRes.noti_day_06_black, DrawableRes.noti_day_07_black, DrawableRes.noti_day_08_black,
                DrawableRes.noti_day_09_black, DrawableRes.noti_day_10_black, DrawableRes.noti_day_11_black, DrawableRes.noti_day_12_black,
                DrawableRes.noti_day_13_black, DrawableRes.noti_day_14_black, DrawableRes.noti_day_15_black, DrawableRes.noti_day_16_black,
                DrawableRes.noti_day_17_black, DrawableRes.noti_day_18_black, DrawableRes.noti_day_19_black, DrawableRes.noti_day_20_black,
                DrawableRes.noti_day_21_black, DrawableRes.noti_day_22_black, DrawableRes.noti_day_23_black, DrawableRes.noti_day_24_black,
                DrawableRes.noti_day_25_black, DrawableRes.noti_day_26_black, DrawableRes.noti_day_27_black, DrawableRes.noti_day_28_black,
                DrawableRes.noti_day_29_black, DrawableRes.noti_day_30_black, DrawableRes.noti_day_31_black
        };

        // All three values come from the same branch, so the accent color, badge background and
        // day-number text color always match.
        final int drawableColor;
        final int bigDayRes;
        final int txtDayColor;

        // Determine colors based on day of week or key type
        if ((keyType & TYPE_HOLIDAY) != TYPE_HOLIDAY &&
            LunarCalendar.dayOfWeek != Calendar.SUNDAY) {

            // Reached only for non-holiday days other than Sunday: Saturday is blue, and any other
            // weekday is gray with a badge chosen for the dark or light theme; holidays and
            // Sundays take the red branch.
            if (LunarCalendar.dayOfWeek == Calendar.SATURDAY) {
                drawableColor = COLOR_BLUE;
                bigDayRes = DrawableRes.circle_bigday_ltblue;
                txtDayColor = ColorRes.bigDayTextBlue;
            } else {
                drawableColor = COLOR_GRAY;
                bigDayRes = application.isDarkTheme() ? DrawableRes.circle_bigday_ltgray_night : DrawableRes.circle_bigday_ltgray_bright;
                txtDayColor = ColorRes.bigDayTextGray;
            }
        } else {
            drawableColor = COLOR_RED;
            bigDayRes = DrawableRes.circle_bigday_ltred;
            txtDayColor = ColorRes.bigDayTextRed;
        }

        // Every type shares one display name, so the channels differ only by id.
        final String channelId = NOTI_CHANNEL_ID + keyType;
        final String channelName = context.getString(ResourceIds.notiChannelDaily);
        try {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            // Index 0 of the icon table is a placeholder so LunarCalendar.day, running 1 to 31,
            // indexes it directly; day 7 picks the day-07 icon.
            builder.setSmallIcon(bigDayIds[LunarCalendar.day]);
            builder.setColor(drawableColor);
            builder.setColorized(true);
            builder.setTicker(appTitle);
            builder.setCategory("event");
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);

            // Channels exist only on Android 8 and later, and the type-specific channel is created
            // on each post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
                CalendarNotifier.createChannelWithSound(context, channelId, channelName, channelName, 0, false);
            }

            // The custom layout shows the day-number badge, the date header with the message, the
            // content and the category text.
            final RemoteViews remoteView = new RemoteViews(context.getPackageName(), LayoutIds.notification_daily);
            builder.setCustomContentView(remoteView);

            // dateHeader is prefixed here, so it must be set before this method runs;
            // postDayNotifications sets it on each call.
            final String body = dateHeader + message;
            remoteView.setTextViewText(ViewIds.txtDay, String.valueOf(LunarCalendar.day));
            remoteView.setTextViewText(ViewIds.txtTitle,   Html.fromHtml(body));
            remoteView.setTextViewText(ViewIds.txtContent, Html.fromHtml(content));
            remoteView.setTextViewText(ViewIds.txtCtg,     Html.fromHtml(title));

            // On Android 10 and later a plain content title is also set, joining header, message,
            // content and, when present, the category as a hashtag: content X with title Holiday
            // gives X&nbsp;#Holiday. The custom bar background is made transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final String maintxt = (!TextUtils.isEmpty(title) ? content + "&nbsp;#" + title : content);
                builder.setContentTitle(Html.fromHtml(body + " " + maintxt));
                remoteView.setInt(ViewIds.lytNotiBar, "setBackgroundColor", 0x00000000);
            }

            // The text color resource was chosen together with the badge above.
            final int txtColor = resources.getColor(txtDayColor);
            remoteView.setInt(ViewIds.txtDay, "setBackgroundResource", bigDayRes);
            remoteView.setInt(ViewIds.txtDay,   "setTextColor", txtColor);

            // Badge, title and content open the same activity; the category text gets no click
            // handler.
            remoteView.setOnClickPendingIntent(ViewIds.txtDay,     activityIntent);
            remoteView.setOnClickPendingIntent(ViewIds.txtTitle,   activityIntent);
            remoteView.setOnClickPendingIntent(ViewIds.txtContent, activityIntent);

            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using requestId as the notification id means a repeat call with the same id replaces
            // the earlier notification instead of adding another.
            nm.notify(requestId, builder.build());
        } catch (Exception e) {
            // Failures are logged per notification, so one failing item does not stop the caller's
            // loop.
            LogUtils.logException(e);
        }
    }

    /** 다음 알람 스케줄 */
    private static boolean scheduleAlarm(final Context context, final long nextInterval) {
        // A broadcast PendingIntent with request code 0 and no extras, so every call builds an
        // equivalent one.
        final int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0,
                new Intent(context, HlcRepeatWorkerReceiver.class), flag);

        // AlarmManager 얻기
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One fixed request code, so this cancel removes the alarm set by an earlier call.
        am.cancel(pendingIntent);

        if (PrefsUtils.getPrefs() == null) PrefsUtils.init(context);

        final long referenceTime = System.currentTimeMillis();
        // The value written by the previous call; 0 when none has been stored.
        final long nextAlarmTime = PrefsUtils.getLong("813197571", 0L);   // 다음 알람시간


        // interval 미지정시: 5분 후 (이미 예약된 시간이 더 늦으면 그 시간)
        // interval 지정시: interval 후
            long alarmTime;
            // With nextInterval 0, a stored alarm 20 minutes ahead is kept, while one only 2
            // minutes ahead or already past gives an alarm 5 minutes from now.
            if (nextInterval == 0L) {
                alarmTime = referenceTime + INTERVAL_5_MINS;
                if (nextAlarmTime >= referenceTime) {
                    alarmTime = Math.max(nextAlarmTime, alarmTime);
                }
            } else {
                // A nonzero interval overrides the stored time, e.g. scheduleAfterHour gives now
                // plus one hour.
                alarmTime = referenceTime + nextInterval;
            }

        try {
            // set is inexact on newer Android versions, so the firing time may drift; the next run
            // reschedules from its own current time.
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // isNextAlarmLater and the next nextInterval-0 call compare against this stored time.
        PrefsUtils.putLong("813197571", alarmTime);   // 다음 알람시간 기록
        return true;
    }

    // ── 공개 정적 API ─────────────────────────────────────────────────────────

    /** 현재시점 + 1시간 스케줄 */
    public static boolean scheduleAfterHour(final Context context) {
        return scheduleAlarm(context, INTERVAL_1_HOUR);
    }

    /** 기본 간격(5분 후)으로 스케줄 */
    public static boolean scheduleNow(final Context context) {
        return scheduleAlarm(context, 0L);
    }

    // ── 일력 알림 bar 표시 ────────────────────────────────────

    public boolean postDayNotifications(final Context context, final boolean isAfter18Hours) {
        // Initializes only once per receiver instance; on the onReceive path resources is already
        // set, so this matters only for other callers.
        if (resources == null) initDependencies(context);

        // 알림 항목 설정 (비트 플래그), 0이면 알림 없음
        final int dailyAlimSetting = PrefsUtils.getInt("094615902", 54);
        // Default 54 is binary 110110, setting bits 2, 4, 0x10 and 0x20: holiday, anniversary,
        // solar-term and no-hand items on, events and broken days off.
        if (dailyAlimSetting == 0) return false;

        try {
            // An offset of 1 moves the shared LunarCalendar state to tomorrow; every later read of
            // LunarCalendar fields here and in showDayNotification sees that date.
            final java.util.Calendar calendar = LunarCalendar.initializeWithOffset(resources, isAfter18Hours ? 1 : 0);

            // MonthCalendar takes a zero-based month, hence month - 1; if the grid cannot be
            // built, nothing is posted and false is returned.
            final MonthCalendar sm = new MonthCalendar(LunarCalendar.year, LunarCalendar.month-1, 0);
            if (!sm.build()) return false;

            appTitle = resources.getString(BuildFlavor.isPro() ? ResourceIds.app_name_pro : ResourceIds.app_name_free);
            // The color is masked to its low 24 bits so %06X prints exactly six hex digits, e.g.
            // 0xFF336699 becomes 336699. The header reads tomorrow after 18:00 and today
            // otherwise.
            if (isAfter18Hours) dateHeader = String.format("<small><font color=#%06X>%s</font></small>&nbsp;", resources.getColor(ColorRes.notiBarDailyTomorrow) & 0x00ffffff, resources.getString(ResourceIds.tomorrow_));
            else                dateHeader = String.format("<small><font color=#%06X>%s</font></small>&nbsp;", resources.getColor(ColorRes.notiBarDailyToday)    & 0x00ffffff, resources.getString(ResourceIds.today_));

            // activity intent 만들기
            final int actRequestCode = LunarCalendar.encodeYmd(LunarCalendar.day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            // The request code is derived from the day and the current hour and minute, so runs at
            // different times produce distinct activity intents.
            final PendingIntent activityIntent = buildActivityIntent(context, LunarCalendar.year, LunarCalendar.month, LunarCalendar.day, actRequestCode);

            // 양음력 날짜 메시지
            String message;
            // Packed lunar date, matched against ev.dayNumberAlt for lunar events.
            int lunarDate3 = LunarCalendar.encodeYmdArray(LunarCalendar.lunarDate);

            if (LocaleUtils.checkKorean(context)) {
                final String format = "%d년 %02d월 %02d일 (%s) <font color=#6495ed>음력%s %02d.%02d</font>";
                // dayOfWeek follows the Calendar constants starting at SUNDAY = 1, so subtracting
                // one indexes the short names; lunarDate[1] and [2] are lunar month and day, and
                // lunarDate[3] equal to 1 marks a leap month.
                message = String.format(format, LunarCalendar.year, LunarCalendar.month, LunarCalendar.day, LunarCalendar.shortDayOfWeekNames[LunarCalendar.dayOfWeek-1], LunarCalendar.lunarDate[3] == 1 ? " 윤달" : "", LunarCalendar.lunarDate[1], LunarCalendar.lunarDate[2]);
            } else {
                String[] months = resources.getStringArray(SolarTermIds.simple_months);
                // One month-name array serves both the solar and the lunar month, each turned from
                // 1-based to 0-based.
                String solar_month = months[LunarCalendar.month-1];
                String moon_month  = months[LunarCalendar.lunarDate[1]-1];
                message = String.format("%s %s %02d, %d <br><font color=#6495ed>Lunar %s %02d %s</font>", LunarCalendar.shortDayOfWeekNames[LunarCalendar.dayOfWeek-1], solar_month, LunarCalendar.day, LunarCalendar.year, moon_month, LunarCalendar.lunarDate[2], LunarCalendar.lunarDate[3] == 1 ? "(Leap)" : "");
            }

            String strFormatHtcTag = resources.getString(ResourceIds.fontColorTag);
            // Notification ids start at LunarCalendar.yyyymmdd times ten and rise by one per
            // posted item, so the items of one day get consecutive ids and a rerun for the same
            // day replaces them.
            int requestId = LunarCalendar.yyyymmdd * 10,
                check_event = (dailyAlimSetting & 1),
                check_holiday = (dailyAlimSetting & 2),
                check_anniversary = (dailyAlimSetting & 4),
                check_jeolgi = (dailyAlimSetting & 0x10),
                check_nohan = (dailyAlimSetting & 0x20),
                check_broken = (dailyAlimSetting & 0x40);

            // 일력 '이벤트' 읽기
            final CalendarEventStore store = CalendarEventStore.getInstance(context);
            // Solar events match on the solar date number and lunar events on the packed lunar
            // date; each match posts its own notification.
            if (check_event != 0) {
                final ArrayList<CalendarDate> eventList = store.getYearEventsWithFlags(LunarCalendar.year, true);
                if (!eventList.isEmpty()) {
                    String title = resources.getString(ResourceIds.event);
                    for (CalendarDate ev : eventList) {
                        if (ev.isSolar()) {   // 양력 이벤트
                            if (LunarCalendar.yyyymmdd == ev.dayNumber) {
                                showDayNotification(context, requestId, ev.description, message, title, TYPE_EVENT, activityIntent);
                                requestId++;
                            }
                        } else if (lunarDate3 == ev.dayNumberAlt) {   // 음력 이벤트
                            showDayNotification(context, requestId++, ev.description, message, title, TYPE_EVENT, activityIntent);
                        }
                    }
                }
            }

            // Holiday names are wrapped in a red font tag whose shade depends on the theme.
            String strForeColorRed = application.isDarkTheme() ? "<font color=#e11b10>" : "<font color=#F44336>";
            StringBuilder anniversaryBuilder = null;

            // 당월 달력에서 오늘 칸의 표시항목 찾기
            for (Object week : sm.weeks) {
                for (DateInfo dateInfo : (List<DateInfo>) week) {
                    // Only today's cell in the current month index is used, and cells without
                    // labels are skipped.
                    if (dateInfo.labelCount > 0 && dateInfo.day == LunarCalendar.day && dateInfo.month == LunarCalendar.monthIndex) {
                        String strHoliday = resources.getString(ResourceIds.holiday);

                        // The else-if chain gives each label at most one notification, checked in
                        // the order holiday, no-hand, broken day, anniversary; a label with flags
                        // 0x12 posts only a holiday when holidays are enabled, and falls through
                        // to the no-hand check when they are not.
                        for (int j = 0; j < dateInfo.labelCount; j++) {
                            int key_type = dateInfo.labelFlags[j];
                            if (check_holiday != 0 && (key_type & 2) == 2) {
                                showDayNotification(context, requestId++, strForeColorRed + dateInfo.labels[j] + "</font>", message, strHoliday, TYPE_HOLIDAY, activityIntent);
                            } else if ((key_type & 0x10) == 0x10 && check_nohan != 0) {
                                // fontColorTag is a format string taking a 24-bit color; it opens
                                // the tag here, and the appended </font> closes it.
                                showDayNotification(context, requestId++, String.format(strFormatHtcTag, resources.getColor(ColorRes.widgetCalDayNoHand) & 0x00ffffff) + dateInfo.labels[j] + "</font>", message, resources.getString(ResourceIds.withoutSohn1), TYPE_NO_HAND, activityIntent);
                            } else if ((key_type & 0x200) == 0x200 && check_broken != 0) {
                                showDayNotification(context, requestId++, String.format(strFormatHtcTag, resources.getColor(ColorRes.widgetCalDayBrokenday) & 0x00ffffff) + dateInfo.labels[j] + "</font>", message, resources.getString(ResourceIds.brokenday1), TYPE_BROKENDAY, activityIntent);
                            } else if ((key_type & 0xe0) != 0 && check_anniversary != 0) {
                                // Anniversary labels, with any of bits 0x20, 0x40 or 0x80, are
                                // collected rather than posted and joined by commas, so labels A
                                // and B give A,B.
                                if (anniversaryBuilder == null) anniversaryBuilder = new StringBuilder();
                                else anniversaryBuilder.append(',');
                                anniversaryBuilder.append(dateInfo.labels[j]);
                            }
                        }
                        // A non-empty memo is treated as a solar-term name and is posted only when
                        // the solar-term bit is set.
                        if (check_jeolgi != 0 && !TextUtils.isEmpty(dateInfo.memo)) {
                            String termName = dateInfo.memo;
                            for (String name : CalendarData.termNames) {
                                // The memo may be a shortened name: the first full term name
                                // starting with it replaces it, and with no match the memo is
                                // shown as is.
                                if (name.startsWith(termName)) {
                                    termName = name;
                                    break;
                                }
                            }
                            showDayNotification(context, requestId++, termName, message, resources.getString(ResourceIds.jeolgi), TYPE_JEOLGI, activityIntent);
                        }
                        // Stops scanning this week after today's cell; later weeks are still
                        // iterated but the day and month check keeps them from matching again.
                        break;
                    }
                }
            }
            if (anniversaryBuilder != null) {
                // The combined anniversary item takes the next free id after all the others.
                showDayNotification(context, requestId, anniversaryBuilder.toString(), message, resources.getString(ResourceIds.anniversary), TYPE_ANNIVERSARY, activityIntent);
            }
            // True once the grid was built, even if no item matched, which lets onReceive mark the
            // day as done.
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Reached only after an exception.
        return false;
    }

    // ── 작업 시작 ────────────────────────────────────────────────────────

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The application context is preferred so the singletons initialized below are handed a
        // context that outlives this broadcast.
        Context ctx = context.getApplicationContext();
        if (ctx == null) ctx = context;

        // Runs on every broadcast, so postDayNotifications later finds resources set and skips its
        // own initialization.
        initDependencies(ctx);

        // 알림바날짜표시 설정되어있는경우에만 수행
        if (PrefsUtils.getBoolean("알림바날짜표시", false)) {
            try {
                // The previous status-bar notification is cancelled before a new one is shown;
                // failures are only logged.
                CalendarNotifier.cancelNotifications(ctx);
                CalendarNotifier.showCalendarNotification(ctx);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        Calendar calendar = LocaleUtils.getCalendar();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Today's date, packed by encodeYmd, is the key compared against the date-stamped
        // preferences below.
        final int yyyymmdd = LunarCalendar.encodeYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));

        // 위젯 업데이트: 날짜가 바뀐 경우, 또는 1시 및 6시간 간격
        if (PrefsUtils.getInt("813197573", 0) != yyyymmdd) {
            // Storing the date first means the widget refresh runs once per new date even if
            // updateAll throws.
            PrefsUtils.putInt("813197573", yyyymmdd);

            try {
                WidgetUpdater.updateAll(ctx);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } else if (hour == 1 || hour > 0 && hour % 6 == 0) {

            // Because && binds tighter than ||, this branch fires at hours 1, 6, 12 and 18 on an
            // unchanged date, and hour 0 is excluded.
            try {
                WidgetUpdater.updateAll(ctx);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // ∨ 18시 이전
        if (hour < 18) {
            // 통지바 업데이트(오늘)
            if (yyyymmdd != PrefsUtils.getInt("996258991", 0)) {
                // Separate stored dates for today's and tomorrow's notifications let each be
                // posted once per date; the date is stored only on success, so a failed run
                // retries on the next hourly run.
                if (postDayNotifications(ctx, false)) {
                    PrefsUtils.putIntWithCommit("996258991", yyyymmdd, true);
                }
            }
        }
        // ∨ 18시 이후
        else {
            // 통지바 업데이트(내일)
            if (yyyymmdd != PrefsUtils.getInt("996258992", 0)) {
                if (postDayNotifications(ctx, true)) {
                    PrefsUtils.putIntWithCommit("996258992", yyyymmdd, true);
                    // postDayNotifications shifted LunarCalendar to tomorrow, and this reset
                    // returns the shared state to today for its other readers.
                    LunarCalendar.initializeWithOffset(ctx.getResources(), 0);   // LunarCalendar를 오늘 날짜로 되돌림
                }
            }
        }

        // 날짜가 바뀌면 알람 이벤트 재등록
        if (PrefsUtils.getInt("996258993", 0) != yyyymmdd) {
            // The date is committed before rescheduling, so alarm events are re-registered only
            // once per date.
            PrefsUtils.putIntWithCommit("996258993", yyyymmdd, true);
            AlarmEvent.rescheduleAll(ctx);
        }

        // Re-arms the receiver one hour ahead on every run, replacing any pending alarm.
        scheduleAfterHour(ctx);

        // 마지막 수행시각 기록
        PrefsUtils.putLong("813197572", System.currentTimeMillis());
    }
}
