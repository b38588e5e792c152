/*
 * Runs a background loop, started from onStartCommand, that every 45 minutes shows the calendar
 * notification if it is enabled, re-arms its own repeating schedule every sixth round, refreshes
 * widgets at set hours, and posts the daily notifications for today or tomorrow. A static field
 * holds the single worker thread, and the loop goes on only while that field still points at it,
 * so onDestroy and stop end it by clearing the field. postDailyNotifications sets up the calendar
 * helpers and builds a month calendar. It then posts matching solar-term, user-event, holiday and
 * labelled-day notifications, plus one combined anniversary notification, through
 * showNotification.
 */
package com.valdarex.hlc.svc.etc;

import calendar.ganji.ConfigLoader;
import calendar.ganji.GanjiCalendar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.AppIntents;
import app.util.LunarCalendar;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.util.ServiceHelper;
import app.util.CursorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.SolarTermIds;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import db.DatabaseHelper;

import alarm.CalendarEvent;
import alarm.CalendarEventStore;
import alarm.CalendarDate;
import app.notify.CalendarNotifier;
import app.widget.WidgetUpdater;
import app.calendar.cache.CalendarData;
import app.calendar.cache.DateInfo;
import app.calendar.cache.MonthCalendar;
import app.constants.BuildFlavor;
import app.zodiac.Zodiac;
import screen.ScreenMetrics;

/**
 * checks if need to show the calendar notification
 * checks if need to show the daily calendar notifications
 * checks if need to update the widget
 */
public final class HlcEveryHourWorkService extends Service {
	/**
	 * 작업 스레드: null 이면 실행되고 있지 않다는 뜻이다.
	 */
	private static Thread workThread = null;
	/**
	 * Counts loop rounds since the thread started; run() and onDestroy reset it to 0, and every
	 * sixth round triggers scheduleDefault.
	 */
	private static int hourCounter = 0;

	/**
	 * <p>notification channel id
	 */
	private final String channelId = "8756762";
	/**
	 * Loaded from the app-name string on the first postDailyNotifications and kept for the life of
	 * the process, because it is static.
	 */
	private static String ticker;
	/**
	 * Set in postDailyNotifications before any showNotification call, which reads it for getColor,
	 * so that order must be kept.
	 */
	private Resources resources;
	private static Resources appResources;
	/**
	 * HTML label set per call to mark today or tomorrow, and put before every notification title.
	 */
	private String dayPrefix;
	/**
	 * ARGB values picked by theme in postDailyNotifications, then applied to the title and content
	 * views.
	 */
	private int titleColor, contentColor;


	/**
	 * <p>Default Ctor. 인자 없는 생성자가 필요함.
	 */
	public HlcEveryHourWorkService() {
		super();
	}


	//region NOTIFICATIONS
	private PendingIntent buildPendingIntent(Context context, int year, int month, int day, int notiId) {
		// get an intent to start this app when the notification is clicked
		final String mainClassName = getString(ResourceIds._svc_main_HlcIntroActivity);
		// The activity class is looked up from a name held in a string resource, not referenced
		// directly.
		final Intent intent = new Intent(context, AppIntents.loadAppClass(mainClassName));
		// SINGLE_TOP with CLEAR_TOP brings a running instance of the activity forward instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("71105111087", 4);
		// Date extras are added only when all three parts are positive; otherwise the intent
		// carries just the marker extra.
		if ((year > 0) && (month > 0) && (day > 0)) {
			intent.putExtra("991640721", year);
			intent.putExtra("991640722", month);
			intent.putExtra("991640723", day);
		}

		// CAUTION) Android 12(API 31)부터는 PendingIntent 생성 시에 FLAG_IMMUTABLE 또는 FLAG_MUTABLE 를 지정해야 함
		final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT;
		// notiId serves as the request code, so different codes give separate PendingIntents, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, notiId, intent, flags);
		return pendingIntent;
	}

	/**
	 * Indexed directly by day of month 1..31; slot 0 is a placeholder so the day number equals the
	 * index.
	 */
	private static final int[] dayIcons = {
		0,
		DrawableRes.noti_day_01_black
		,DrawableRes.noti_day_02_black
		,DrawableRes.noti_day_03_black
		,DrawableRes.noti_day_04_black
		,DrawableRes.noti_day_05_black
		,DrawableRes.noti_day_06_black
		,DrawableRes.noti_day_07_black
		,DrawableRes.noti_day_08_black
		,DrawableRes.noti_day_09_black
		,DrawableRes.noti_day_10_black
		,DrawableRes.noti_day_11_black
		,DrawableRes.noti_day_12_black
		,DrawableRes.noti_day_13_black
		,DrawableRes.noti_day_14_black
		,DrawableRes.noti_day_15_black
		,DrawableRes.noti_day_16_black
		,DrawableRes.noti_day_17_black
		,DrawableRes.noti_day_18_black
		,DrawableRes.noti_day_19_black
		,DrawableRes.noti_day_20_black
		,DrawableRes.noti_day_21_black
		,DrawableRes.noti_day_22_black
		,DrawableRes.noti_day_23_black
		,DrawableRes.noti_day_24_black
		,DrawableRes.noti_day_25_black
		,DrawableRes.noti_day_26_black
		,DrawableRes.noti_day_27_black
		,DrawableRes.noti_day_28_black
		,DrawableRes.noti_day_29_black
		,DrawableRes.noti_day_30_black
		,DrawableRes.noti_day_31_black
	};

	private void showNotification(Context context, int notiId, String title, String content, String category, PendingIntent pendingIntent) {
		// set conditions
		final int sdkVer = Build.VERSION.SDK_INT;
		final boolean channelDefined = (sdkVer >= 26);
		// Each category gets its own channel id, made by appending the category text to the base
		// id.
		final String channel = (channelId + category); // append category to make the channel different
		final String channelName = context.getString(ResourceIds.notiChannelDaily);

		try {
			// build notification
			final NotificationCompat.Builder builder
						= new NotificationCompat.Builder(context.getApplicationContext(), channel);
			// LunarCalendar.day was set by postDailyNotifications, so when posting for tomorrow
			// the icon shows tomorrow's day.
			builder.setSmallIcon(dayIcons[LunarCalendar.day]);
			builder.setTicker(ticker);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);

			// Only on API 26 and above; the channel is set and createChannel is called for every
			// notification, not once.
			if (channelDefined) {
				builder.setChannelId(channel);
				// create channel
				CalendarNotifier.createChannel(context, channel, channelName, 0, channelName);
			}

			final RemoteViews remoteView = new RemoteViews(context.getPackageName(), LayoutIds.notification_daily);
			builder.setCustomContentView(remoteView);

			remoteView.setTextViewText(ViewIds.txtDay, String.valueOf(LunarCalendar.day));
			// Title, content and category are parsed as HTML, so the font tags built by the caller
			// show as colours.
			remoteView.setTextViewText(ViewIds.txtTitle, Html.fromHtml(dayPrefix + title));
			remoteView.setTextViewText(ViewIds.txtContent, Html.fromHtml(content));
			remoteView.setTextViewText(ViewIds.txtCtg, Html.fromHtml(category));

			// SDK 29+: transparent background and a content title
			if (sdkVer >= 29) {
				// On API 29 and above the bar background is cleared, and the collapsed title joins
				// prefix, title, content and "#category" into one line.
				remoteView.setInt(ViewIds.lytNotiBar, "setBackgroundColor", Color.TRANSPARENT);
				String line3 = content;
				if (!TextUtils.isEmpty(category)) line3 += ("&nbsp;#" + category);
				builder.setContentTitle(Html.fromHtml(dayPrefix + title + " " + line3,
														Html.FROM_HTML_MODE_LEGACY));
			}

			int dayCircle = 0; int dayColor = 0;
		    // Sunday gets the red circle, Saturday the blue one, and every other weekday the gray
		    // one.
		    switch (LunarCalendar.dayOfWeek) {
				case Calendar.SUNDAY:
					dayCircle = DrawableRes.circle_bigday_ltred;
					dayColor = ColorRes.bigDayTextRed;
					break;
				case Calendar.SATURDAY:
					dayCircle = DrawableRes.circle_bigday_ltblue;
					dayColor = ColorRes.bigDayTextBlue;
					break;
				default:
					dayCircle = DrawableRes.circle_bigday_ltgray;
					dayColor = ColorRes.bigDayTextGray;
			}
			// Turns the colour resource id into an actual colour value, reusing the same variable.
			dayColor = resources.getColor(dayColor);
	    	remoteView.setInt(ViewIds.txtDay, "setBackgroundResource", dayCircle);
	    	remoteView.setInt(ViewIds.txtDay, "setTextColor", dayColor);
	    	remoteView.setInt(ViewIds.txtTitle, "setTextColor", titleColor);
	    	remoteView.setInt(ViewIds.txtContent, "setTextColor", contentColor);

	    	// attach event handlers
	    	remoteView.setOnClickPendingIntent(ViewIds.txtDay, pendingIntent);
	    	// Day, title and content all open the same intent; setAutoCancel removes the
	    	// notification when it is tapped.
	    	remoteView.setOnClickPendingIntent(ViewIds.txtTitle, pendingIntent);
	    	remoteView.setOnClickPendingIntent(ViewIds.txtContent, pendingIntent);

	    	// display notification
			final NotificationManager notiMgr
						= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	// Posting again with the same notiId replaces the earlier notification instead of
	    	// adding one.
	    	notiMgr.notify(notiId, builder.build());

		} catch (Exception e) {
			// A failure is logged and swallowed, so the caller keeps posting the remaining
			// notifications.
			LogUtils.logException(e);
		}
	}
	//endregion


	//region DAILY NOTIFICATIONS
	/**
	 * 데일리 알림 표시를 위해서는, {@linkplain #scheduleDefault(Context, boolean)} 또는 {@linkplain #schedule(Context, boolean, long)} 을 호출하여 이 서비스가 실행되도록 한다.
	 */
	public boolean postDailyNotifications(final Context context, final boolean tomorrow) {
		// Bitmask of enabled kinds: 0x01 user events, 0x02 holidays, 0x04 anniversaries, 0x10
		// solar terms, 0x20 withoutSohn days, 0x40 brokenday. The default 0x36 enables 0x02, 0x04,
		// 0x10 and 0x20.
		final int prefBit = PrefsUtils.getInt("094615902", 0x36);
		// With every kind off it returns false, so the loop does not record the day and asks again
		// on the next round.
		if (prefBit == 0) return false;

		try {
			// get context, resources, date
			final HlcApplication appGlobals = HlcApplication.createInstance(context);
			DatabaseHelper.init(context);
			this.appResources = context.getResources();
			ResourceHelper.setResources(appResources);
			LocaleUtils.initFromResources(appResources);

			// An offset of 1 moves the static LunarCalendar fields to tomorrow; every later read
			// of year, month and day refers to that date.
			Calendar calendar = LunarCalendar.initializeWithOffset(appResources, (tomorrow) ? 1 : 0);
			ConfigLoader.load();
			GanjiCalendar.loadResources(context);
			Zodiac.init(context);
			CalendarData.init();
			CalendarEvent.initColors(context);

			MonthCalendar.initialize(context);
			// The month is passed zero-based, as month-1.
			final MonthCalendar monthCal = new MonthCalendar(LunarCalendar.year, LunarCalendar.month-1, 0);
			boolean monthCalResult = monthCal.build();
			// If the build fails it returns false, so the day stays unrecorded and the loop
			// retries it later.
			if (monthCalResult == false) return false;

			// set resources and initialize
			this.resources = context.getResources();
			if (this.ticker == null) {
				this.ticker = resources.getString(BuildFlavor.isPro() ? ResourceIds.app_name_pro : ResourceIds.app_name_free);
			}

			this.dayPrefix = !tomorrow ?
					"<small><font color=#89c557>오늘은</font></small>&nbsp;"
					: "<small><font color=#fcb37a>내일은</font></small>&nbsp;";
			final String holidayFont;
			if (!appGlobals.isDarkTheme()) {
				titleColor = 0xff333333; contentColor = 0xff666666;
				holidayFont = "<font color=#971b10>"; // 다크레드 #971b10
			}
			else {
				titleColor = 0xffeeeeee; contentColor = 0xffaaaaaa;
				holidayFont = "<font color=#e11b10>"; // red #e11b10
			}

			// get an intent to start this app when the notification is clicked
			final int requestCode = LunarCalendar.encodeYmd(LunarCalendar.day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			final PendingIntent pendingIntent = buildPendingIntent(context, LunarCalendar.year, LunarCalendar.month, LunarCalendar.day, requestCode);

			// set title row
			final int lunarDayNo_YMD = LunarCalendar.encodeYmdArray(LunarCalendar.lunarDate);
			String dateTitle = "";
			if (LocaleUtils.checkKorean(context)) {
				// In the lunar part, lunarDate[1] is the month, lunarDate[2] the day, and
				// lunarDate[3] == 1 adds the leap-month marker.
				dateTitle = String.format("%d년 %02d월 %02d일 (%s) <br><font color=#6495ed>음력%s %02d.%02d</font>"
								, LunarCalendar.year, LunarCalendar.month, LunarCalendar.day
							,LunarCalendar.shortDayOfWeekNames[LunarCalendar.dayOfWeek-1]
							,(LunarCalendar.lunarDate[3] == 1) ? " 윤달" : ""
							,LunarCalendar.lunarDate[1], LunarCalendar.lunarDate[2]);
			}
			else {
				// The same months array, indexed by month-1, names both the solar month and the
				// lunar month.
				final String[] months = resources.getStringArray(SolarTermIds.simple_months);
				dateTitle = String.format("%s %s %02d, %d <br><font color=#6495ed>Lunar %s %02d %s</font>"
								,LunarCalendar.shortDayOfWeekNames[LunarCalendar.dayOfWeek-1]
								,months[LunarCalendar.month-1], LunarCalendar.day, LunarCalendar.year
								,months[LunarCalendar.lunarDate[1]-1], LunarCalendar.lunarDate[2]
								,(LunarCalendar.lunarDate[3] == 1) ? "(Leap)" : "");
			}
			String category = "";
			// Each notification takes the next consecutive id from this base, so ids of one day do
			// not collide and reposting the same day replaces them.
			int notiId = LunarCalendar.yyyymmdd * 10; // notification ids of the day start from yyyymmdd * 10

			// 1. 사용자 이벤트 알림
			final boolean eventDisplayFlag = ((prefBit & 0x01) == 1);

			// 2. 공휴일 알림
			final boolean holidayDisplayFlag = ((prefBit & 0x02) == 0x02);

			// 3. 기념일 알림
			final boolean anniversaryFlag = ((prefBit & 0x04) == 0x04);

			// 4. 손없는날, 기달, 24절기 알림
			final boolean withoutSohnDisplayFlag = ((prefBit & 0x20) == 0x20);
			final boolean broketdayDisplayFlag = ((prefBit & 0x40) == 0x40);
			// The 0x20, 0x40 and 0x10 bits gate withoutSohn days, brokenday labels and solar
			// terms.
			final boolean jeolgiSchedbleFlag = ((prefBit & 0x10) == 0x10);

			// display events
			{
				// 24절기: 해당 월의 두 절기 중 오늘과 일치하는 것을 알린다
				int cidx;
				if (jeolgiSchedbleFlag) {
					// solarTermDays rows start at 1900; an earlier year gives a negative index and
					// is skipped.
					final int yearIdx = LunarCalendar.year - 1900;
					// Each month owns two slots: with monthIndex 2, slot 4 is checked first, then
					// slot 5, and at most one of them posts.
					cidx = LunarCalendar.monthIndex * 2;
					if (yearIdx >= 0) {
						final byte[] termDays = CalendarData.solarTermDays[yearIdx];
						if (termDays[cidx] == LunarCalendar.day) {
							showNotification(context, notiId++, CalendarData.solarTermNames[cidx], dateTitle, resources.getString(ResourceIds.jeolgi), pendingIntent);
						} else if (cidx < termDays.length - 1) {
							cidx++;
							if (termDays[cidx] == LunarCalendar.day) {
								showNotification(context, notiId++, CalendarData.solarTermNames[cidx], dateTitle, resources.getString(ResourceIds.jeolgi), pendingIntent);
							}
						}
					}
				}

				// 사용자 추가 이벤트 처리: 양력 이벤트 / 음력 이벤트
				CalendarEventStore dbHelper = CalendarEventStore.getInstance(context);
				if (eventDisplayFlag) {
					ArrayList<CalendarDate> events;
					// Events for the whole year are loaded and then filtered to today, comparing
					// solar events by yyyymmdd and lunar ones by the packed lunar date.
					events = dbHelper.getYearEventsWithFlags(LunarCalendar.year, true);
					if (!events.isEmpty()) {
						category = resources.getString(ResourceIds.event);
						for (CalendarDate event : events) {
							if (event.isSolar() == true) {
								if (LunarCalendar.yyyymmdd == event.dayNumber)
									showNotification(context, notiId++, event.description, dateTitle, category, pendingIntent);
							} else {
								if (lunarDayNo_YMD == event.dayNumberAlt)
									showNotification(context, notiId++, event.description, dateTitle, category, pendingIntent);
							}
						}
					}
				}

				// 공휴일/임시공휴일 처리
				if (holidayDisplayFlag) {
					ArrayList<CalendarDate> events;
					// For holidays, solar entries use getTitle(0) as content and lunar entries use
					// getSubLabel(0), not dateTitle.
					events = dbHelper.buildYearEvents(context, LunarCalendar.year);
					if (!events.isEmpty()) {
						category = resources.getString(ResourceIds.holiday);
						for (CalendarDate event : events) {
							if (event.isSolar() == true) {
								if (LunarCalendar.yyyymmdd == event.dayNumber)
									showNotification(context, notiId++, event.description, event.getTitle(0), category, pendingIntent);
							} else {
								if (lunarDayNo_YMD == event.dayNumberAlt)
									showNotification(context, notiId++, event.description, event.getSubLabel(0), category, pendingIntent);
							}
						}
					}
				}

				// 기념일을 하나로 합쳐서 표시
				StringBuilder sb = null;

				// loop through the month schedule and find the date events of the day
				for (List<DateInfo> week : (List<List<DateInfo>>) monthCal.weeks) {
					for (DateInfo day : week) {
						if (day.labelCount > 0) {
							if ((day.day == LunarCalendar.day) && (day.month == LunarCalendar.monthIndex)) {
								category = resources.getString(ResourceIds.holiday);

								for (int i = 0; i < day.labelCount; ++i) {
									// Each label takes the first matching branch, in order holiday
									// 0x02, withoutSohn 0x10, brokenday 0x200, or else an
									// anniversary unless 0x08 is set, so one label yields at most
									// one notification.
									int flag = day.labelFlags[i];
									if (holidayDisplayFlag && ((flag & 0x02) == 0x02)) {
										// 공휴일
										showNotification(context, notiId++, holidayFont + day.labels[i] + "</font>", dateTitle, category, pendingIntent);
									} else if (withoutSohnDisplayFlag && ((flag & 0x10) == 0x10)) {
										// 손없는날
										showNotification(context, notiId++, "<font color=#8b5927>" + day.labels[i] + "</font>", dateTitle,
														resources.getString(ResourceIds.withoutSohn1), pendingIntent);
									}
									else if (broketdayDisplayFlag && ((flag & 0x200) == 0x200)) {
										showNotification(context, notiId++, "<font color=#F57C00>" + day.labels[i] + "</font>", dateTitle,
														resources.getString(ResourceIds.brokenday1), pendingIntent);
									}
									else if (anniversaryFlag && ((flag & 0x08) != 0x08)) {
										// Labels are joined with commas: "A" then "B" gives "A,B".
										if (sb == null) sb = new StringBuilder();
										else sb.append(',');
										sb.append(day.labels[i]);
									}
								}
								// Leaves only this week's loop; the outer loop still goes through
								// the remaining weeks.
								break;
							}
						}
					}
				}

				// 기념일을 한꺼번에 알림
				if (sb != null) {
					// All collected anniversaries go out as one notification.
					showNotification(context, notiId++, sb.toString(), dateTitle, resources.getString(ResourceIds.anniversary), pendingIntent);
				}
			}

		} catch (Exception e) {
			LogUtils.logException(e);
			// Returning false keeps the day unrecorded, so the next round tries again.
			return false;
		}

		return true;
	}
	//endregion


	//region SERVICE
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		// Clearing the field makes the running loop fail its identity check and exit after its
		// current sleep.
		workThread = null;
		hourCounter = 0;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// reset state
		final Context context = getApplicationContext();
		// Prefs and resources must be ready before the loop thread reads them.
		PrefsUtils.init(context);
		ResourceHelper.setResources(context.getResources());

		// initialize screen metrics
		ScreenMetrics.init(context);

		// initialize calendar color
		CalendarEvent.initColors(context);

		// pull and post notification
		startLoop(context);

		return START_STICKY; // START_STICKY: 서비스가 종료되었을 때, 시스템이 intent 없이 다시 실행한다.
	}

	/**
	 * <p>루핑
	 */
	private void startLoop(Context context) {
		// A second start while the thread is alive does nothing, so only one loop runs per
		// process.
		if ((workThread != null) && (workThread.isAlive()))
			// 현재 서비스가 실행 중에 있다.
			return;

		workThread = new Thread(new Runnable()	{
			@Override
			public void run() {
				// repeat every 45 minutes until the thread is cleared
				hourCounter = 0;
				try {
					// The loop runs only while the static field still names this thread; stop,
					// onDestroy or a replacement thread end it.
					while (workThread == Thread.currentThread()) {
						// show calendar notification if enabled
						if (PrefsUtils.getBoolean("\uc54c\ub9bc\ubc14\ub0a0\uc9dc\ud45c\uc2dc", false))
							CalendarNotifier.showCalendarNotification(context);

						// re-schedule this service every 6th round
						hourCounter++;
						// Every sixth round, about 4.5 hours at 45 minutes each, it re-arms the
						// schedule with ignoreIfRunning false.
						if ((hourCounter % 6) == 0)
							scheduleDefault(context, false);

						// update widget at 01:00, 06:00, 12:00, 18:00
						Calendar cal = LocaleUtils.getCalendar();
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						// True at hours 1, 6, 12 and 18. With 45-minute sleeps a given hour can be
						// hit twice, for example at 06:10 and 06:55, and both rounds update the
						// widgets.
						if (hour == 1 || (hour > 0 && (hour % 6) == 0)) {
							WidgetUpdater.updateWidgets(context);
						}

						// set mm, dd
						int mm = LunarCalendar.encodeYmd(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
						// From 21:00 the notifications are for tomorrow; from 05:00 to 20:59 they
						// are for today; before 05:00 none are posted. Each kind is posted once
						// per day, and the stored day is written only on success.
						if (hour >= 21) {
							// notify tomorrow
							int pmNight = PrefsUtils.getInt("996258992", 0);
							// The marker stores today's date even though it posts for tomorrow; if
							// the marker already matches, the && skips the call.
							if (pmNight != mm && postDailyNotifications(context, true)) PrefsUtils.putInt("996258992", mm);
						}
						else if (hour >= 5) {
							int amDay = PrefsUtils.getInt("996258991", 0);
							if (amDay != mm && postDailyNotifications(context, false)) PrefsUtils.putInt("996258991", mm);
						}

						// 45 × 60 × 1000 = 2,700,000 ms, the same interval scheduleDefault uses.
						final long stime = 45 * 60 * 1000l; // 45분

						CursorUtils.sleepQuietly(stime);
					}
				} catch (Exception e) {
					// Any exception ends the loop after it is logged.
					LogUtils.logException(e);
				}

				// The field is cleared only if it still names this thread, so a newer thread's
				// reference stays in place.
				if (workThread == Thread.currentThread()) workThread = null; // loop 스레드를 종료시킨다.
			}
		});

		// Start lengthy operation in a background thread
		workThread.start();
	}
	//endregion


	//region START / STOP
	public static boolean isRunning() {
		// Checks only that the field is set, not whether the thread is still alive.
		return (workThread != null);
	}

	public static void scheduleDefault(Context context, boolean ignoreIfRunning) {
		schedule(context, ignoreIfRunning, 45 * 60 * 1000L);
	}

	public static void schedule(Context context, boolean ignoreIfRunning, long intervalMillis) {
		// When ignoreIfRunning is true, it skips if either the thread field is set or the service
		// is reported running.
		if (ignoreIfRunning && (workThread != null || ServiceHelper.isServiceRunning(context, HlcEveryHourWorkService.class))) {
			return;
		}
		ServiceHelper.scheduleRepeatingService(context, HlcEveryHourWorkService.class, intervalMillis, 790216);
	}

	public static void stop(Context context) {
		// The service is stopped, and clearing the field ends the loop after its current sleep.
		context.stopService(new Intent(context, HlcEveryHourWorkService.class));
		workThread = null;
	}
	//endregion
}
