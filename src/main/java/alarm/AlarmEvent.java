package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.valdarex.hlc.svc.etc.HlcAlarmReceiver;

import app.util.CursorUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;

import db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 알람 예약 상태를 기록하는 POJO (데이터베이스 관리 포함) 클래스
 */
public final class AlarmEvent {
	/** 알람 정보가 저장되어 있는 데이테베이스 */
	private static DatabaseHelper database;

	/** 알람 데이테베이스 레코드의 고유 id */
	public int rowId;
	/** 알람 규칙의 고유 id */
	public int eventId;
	/** 알람 예약의 고유 id */
	public int reqCode;
	/** 실제 알람이 실행될 시간 */
	public long timeMs;
	/** 알람 예약 상태를 표현하는 비트 플래그 */
	public int flags;
	/** 알람에 대한 추가 정보 */
	public String option;
	/** 음력 일정임을 표시하는 임시 변수 */
	public boolean isLunar;

	public static void initDatabase(final Context context) { // 알람 데이테베이스 얻기.
		if (database == null) {
			database = DatabaseHelper.getInstance(context);
		}
	}

	public static void clearState() {
	}

	public static void rescheduleAll(final Context context) {
		final ArrayList<AlarmEvent> lists = queryAll(); // 저장된 모든 알람등록을 얻음.
		if (lists == null || lists.isEmpty()) {
			return;
		}

		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final long nowTimeMs = System.currentTimeMillis();

		for (final AlarmEvent event : lists) {
			if (event.isCompleted()) { // 완료된 알람등록은 무시.
				continue;
			}
			// A past alarm is cancelled and marked completed so it is skipped on every later
			// reschedule.
			if (event.timeMs > nowTimeMs) { // 등록알람시간이 현재 이후: 알람등록!
				scheduleAlarm(context, alarmManager, event, nowTimeMs);
			} else { // 등록알람시간이 과거: 상태값 갱신, 취소!
				cancelAlarm(context, alarmManager, event.reqCode, event.eventId);
				event.updateFlags(FLAG_COMPLETED);
			}
		}
	}

	public static boolean canScheduleExact(final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			return alarmManager.canScheduleExactAlarms();
		}
		return true;
	}

	/*
	 * 알람을 설정하는 함수
	 */
	public static boolean schedule(final Context context, final AlarmEvent event) {
		return scheduleAlarm(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), event, System.currentTimeMillis());
	}
	public static boolean scheduleAlarm(final Context context, final AlarmManager alarmManager, final AlarmEvent event, final long nowTimeMs) {
		try {
			final Intent intent = new Intent(context, HlcAlarmReceiver.class);
			intent.putExtra("eventId", event.eventId);
			intent.putExtra("8170-8170", event.reqCode);
			if (event.isLunar) intent.putExtra("56118009", true);

			final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, event.reqCode, intent,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
			// The request code and the receiver class decide which PendingIntent matches, so any
			// alarm already set with the same request code is replaced, not added to.
			alarmManager.cancel(pendingIntent);

			int alarmState;
			boolean isScheduled = false;
			if (event.timeMs > nowTimeMs) { // 등록 예약시간이 현재 시간보다 큰 경우만 등록한다.
				final long diffTimeMs = event.timeMs - nowTimeMs;
				// The limit is 864,000,000 ms, which still fits in an int. Alarms further out are
				// stored as postponed and get registered by a later rescheduling pass.
				if (diffTimeMs < 10 * 24 * 3600 * 1000) { // 10일 이내인 경우에만 알람 등록한다!
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// Without the exact alarm permission, set() is used, and the system may
						// deliver the alarm later than timeMs.
						if (alarmManager.canScheduleExactAlarms()) { // Android 12 알람 정책에 맞춘 조정
							// 정확한 알람 권한이 있는 경우에만 정확한 시간으로 예약한다.
							alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, event.timeMs, pendingIntent);
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP, event.timeMs, pendingIntent);
						}
					} else {
						alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, event.timeMs, pendingIntent);
					}
					alarmState = FLAG_STATE_OPENED;
					isScheduled = true;
				} else { // 남은 시간이 10일 이상인 경우는 등록을 보류한다.
					alarmState = FLAG_STATE_POSTPONED;
				}
			} else { // 알람등록 시간이 현재 시간보다 과거인 경우, 알람등록을 종료 처리한다.
				alarmState = FLAG_STATE_COMPLETED;
			}

			// rowId 0 means the event is not yet stored; it is saved once with the new state, and
			// later calls only update its flags.
			if (event.rowId == 0) { // 새 알람등록!
				event.flags = alarmState;
				event.save();
				return isScheduled;
			} else if (event.flags != alarmState) {
				event.updateFlags(alarmState);
			}
			return isScheduled;

		} catch (final Exception e) {
			LogUtils.logException(e);
		}
		return false;
	}

	@Override
	public boolean equals(final Object o) {
		// Casting without a type check throws for non-AlarmEvent arguments. isLunar is not
		// compared.
		final AlarmEvent event = (AlarmEvent) o;
		return rowId == event.rowId && eventId == event.eventId && reqCode == event.reqCode && timeMs == event.timeMs && flags == event.flags && TextUtils.equals(option, event.option);
	}

	/*
	 * 음력 또는 양력 일정을 알람 등록하는 함수
	 */
	public static boolean scheduleRule(final Context context, final CalendarEvent rule) {
		if (rule.hasAlarmTime() && rule.isRepeatDisplayable()) {
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request codes start at 1000 and only grow. Each scheduled alarm takes the next one,
			// so PendingIntents for different alarms never collide.
			int reqCode = PrefsUtils.getInt("\uc54c\ub78cREQCODE", 1000);
			int saveReqCode = reqCode;
			final long nowTimeMs = System.currentTimeMillis();
			long solarTimeMs = 0;
			long newTimeMs = 0;
			final Calendar c = LocaleUtils.getCalendar();

			if (rule.isYearlyRepeat()) { // 매년 반복되는 음력/양력 일정
				final boolean isLunar = rule.isLunar();
				int[] sdt = null, ldt = null;
				int rpt = 0;
				boolean isLunarLeap = false;
				if (isLunar) {
					if (rule.lunarParts != null) {
						ldt = rule.lunarParts.clone();
						sdt = LunarCalendar2.lunarToSolar(ldt[0], ldt[1], ldt[2], 0);
					}
				} else {
					sdt = rule.solarParts.clone();
				}

				// The loop ends only after two future dates are scheduled or a null date breaks
				// it. The counter never advances on dates that are past or invalid (time 0).
				while (rpt < 2) { // 가까운 두 해의 정해진 날짜로 알람 예약
					if (sdt!=null && LunarCalendar2.isValidSolarDate(sdt[0], sdt[1], sdt[2])) {
						c.set(sdt[0], sdt[1] - 1, sdt[2], rule.timeParts[1], rule.timeParts[2], 0);
						// timeParts[0] is the number of hours to fire early. For example, 9:00
						// with a value of 2 becomes 7:00.
						if (rule.timeParts[0] > 0) { // 설정된 시간만큼 알람을 앞당긴다.
							c.add(Calendar.HOUR, rule.timeParts[0] * -1);
						}
						solarTimeMs = c.getTimeInMillis();
					} else {
						solarTimeMs = 0;
					}
					if (isLunar) {
						if (ldt==null) break;
						if (!isLunarLeap) {
							// A leap month of the same lunar month gets its own alarm on the next
							// pass before the year is advanced.
							if (LunarCalendar2.hasLeapMonth(ldt[0], ldt[1])) { // 이번 달에 윤달이 있으면, 윤달 날짜를 구한다.
								sdt = LunarCalendar2.lunarToSolar(ldt[0], ldt[1], ldt[2], 1);
								if (sdt!=null) isLunarLeap = true;
							}
						} else isLunarLeap = false;
						if (!isLunarLeap) { // 다음 해(음력)의 새로운 양력 날짜를 구함
							ldt[0] += 1;
							sdt = LunarCalendar2.lunarToSolar(ldt[0], ldt[1], ldt[2], 0);
						}
					} else { // 다음 해(양력)의 새로운 양력 날짜를 구함
						if (sdt == null) break;
						sdt[0] += 1;
					}
					// Past times skip scheduling without using a request code, so codes stay
					// consecutive across the alarms actually scheduled.
					if (solarTimeMs < nowTimeMs) continue;

					scheduleAlarm(context, alarmManager, new AlarmEvent(rule.id, reqCode, solarTimeMs), nowTimeMs);
					reqCode++;
					rpt++;
				}

			} else if (rule.isMonthlyRepeat()) { // 매월 반복되는 음력/양력 일정

				final boolean isLunar = rule.isLunar();
				int[] sdt = null, ldt = null;
				int cnt = 0;
				boolean isLeap = false;

				if (isLunar) {
					ldt = rule.lunarParts.clone();
				}
				sdt = rule.solarParts.clone();

				// This loop ends only after twelve future alarms are scheduled or a null date
				// breaks it.
				while (cnt < 12) { // 12개월만큼 등록
					if (sdt!=null && LunarCalendar2.isValidSolarDate(sdt[0], sdt[1], sdt[2])) {
						c.set(sdt[0], sdt[1] - 1, sdt[2], rule.timeParts[1], rule.timeParts[2], 0);
						if (rule.timeParts[0] > 0) { // 설정된 시간만큼 알람을 앞당긴다.
							c.add(Calendar.HOUR, rule.timeParts[0] * -1);
						}
						solarTimeMs = c.getTimeInMillis();
					} else {
						solarTimeMs = 0;
					}
					if (isLunar) {
						if (ldt==null) break;
						if (!isLeap) {
							if (LunarCalendar2.hasLeapMonth(ldt[0], ldt[1])) {
								sdt = LunarCalendar2.lunarToSolar(ldt[0], ldt[1], ldt[2], 1);
								if(sdt!=null) isLeap = true;
							}
						} else isLeap = false;
						if (!isLeap) {
							// Months whose day does not exist as a regular lunar date are skipped;
							// the month keeps advancing until the day is valid.
							do {
								if (ldt[1] == 12) { // 12월 이후이면, 다음년도 1월로
									ldt[1] = 1;
									ldt[0] += 1;
								} else {
									ldt[1] += 1;
								}
								// 평달(비윤달)만 다음 달로 카운트한다.
							} while (!LunarCalendar2.isValidLunarDate(ldt[0], ldt[1], ldt[2], 0) );
							sdt = LunarCalendar2.toSolarDate(ldt[0], ldt[1], ldt[2]);
						}
					} else { // 다음 달(양력 기준)이면, 새로운 양력 날짜를 구함
						if (sdt == null) break;
						// Solar months without the day, e.g. the 31st in April, are skipped, so a
						// rule for the 31st fires only in 31-day months.
						do {
							if (sdt[1] == 12) { // 12월 이후이면, 다음년도 1월로
								sdt[1] = 1;
								sdt[0] += 1;
							} else {
								sdt[1] += 1;
							}
						} while (!LunarCalendar2.isValidSolarDate(sdt[0], sdt[1], sdt[2]) );
					}
					if (solarTimeMs < nowTimeMs) continue;
					scheduleAlarm(context, alarmManager, new AlarmEvent(rule.id, reqCode, solarTimeMs), nowTimeMs);
					reqCode++;
					cnt++;
				}

			} else { // 지정된 양력 일시로 알람등록
				final int[] sdt = rule.solarParts;
				// 지정된 일시에 시간값을 적용한 알람 등록 시간 예약
				c.set(sdt[0], sdt[1] - 1, sdt[2], rule.timeParts[1], rule.timeParts[2], 0);
				if (rule.timeParts[0] > 0) { // 설정된 시간만큼 알람을 앞당긴다.
					c.add(Calendar.HOUR, rule.timeParts[0] * -1);
				}
				newTimeMs = c.getTimeInMillis();
				// A one-time alarm in the past schedules nothing and returns false without
				// touching the stored request code.
				if (newTimeMs < nowTimeMs) return false;
				solarTimeMs = newTimeMs;

				scheduleAlarm(context, alarmManager, new AlarmEvent(rule.id, reqCode, solarTimeMs), nowTimeMs);
				reqCode++;
			}
			// The counter is committed only when at least one code was used, so an unchanged value
			// causes no write.
			if (reqCode != saveReqCode) { // 등록된 알람이 있으니, 다음 요청 코드값을 갱신한다.
				PrefsUtils.putIntWithCommit("\uc54c\ub78cREQCODE", reqCode, true);
			}
			// True means the rule qualified, not that any alarm was actually scheduled.
			return true;
		}
		return false;
	}

	/*
	 * 알람 등록을 취소하는 함수.
	 */
	public static void cancelAlarm(final Context context, final AlarmManager alarmManager, final int reqCode, final int eventId) {
		final Intent intent = new Intent(context, HlcAlarmReceiver.class);
		intent.putExtra("eventId", eventId);
		intent.putExtra("8170-8170", reqCode);
		// The flags and extras match scheduleAlarm, so this builds an equal PendingIntent and
		// cancels that exact alarm.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent,
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
		alarmManager.cancel(pendingIntent);
	}

	public static boolean cancelEvent(final Context context, final int eventId) {
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return cancelAllForEvent(context, alarmManager, eventId);
	}
	public static boolean cancelAllForEvent(final Context context,
			final AlarmManager alarmManager, final int eventId) {
		// Zero and negative ids are rejected, because queryEvents treats eventId 0 as "all
		// events".
		if (eventId <= 0) return false;

		final ArrayList<AlarmEvent> lists = queryEvents(eventId, null); // 해당 일정의 알람등록을 얻음.
		if (lists == null || lists.isEmpty()) return false;

		for (final AlarmEvent event : lists) {
			cancelAlarm(context, alarmManager, event.reqCode, event.eventId);
		}
		// Rows are deleted only after every system alarm for the event has been cancelled.
		deleteByEventId(eventId);
		return true;
	}

	public static boolean deleteByEventId(final int eventId) {
		return database.delete("alarm", "eventid=?", eventId);
	}
	public static ArrayList<AlarmEvent> queryAll() {
		return queryEvents(0, null);
	}
	public static ArrayList<AlarmEvent> queryEvents(final int eventId, final String where) {
		final StringBuilder query = new StringBuilder();
		query.append("SELECT _id,eventid,reqcode,timems,flags,option FROM alarm");
		// eventId 0 or less adds no filter. Any where text is appended as raw SQL after the
		// optional WHERE clause.
		if (eventId > 0) {
			query.append(" WHERE ").append("eventid").append(" = ").append(eventId);
		}
		if (where != null) {
			query.append(' ').append(where);
		}

		// Returns null if the query fails or gives no cursor, and an empty list if there are no
		// rows.
		ArrayList<AlarmEvent> lists = null;
		try {
			final Cursor cr = database.rawQuery(query.toString());
			if (cr != null) {
				lists = new ArrayList<>();
				if (cr.moveToFirst()) {
					do {
						lists.add(new AlarmEvent(cr));
					} while (cr.moveToNext());
				}

				CursorUtils.closeCursor(cr);
			}
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
		return lists;
	}

	public boolean save() {
		final ContentValues values = new ContentValues(5);
		values.put("eventid", eventId);
		values.put("reqcode", reqCode);
		values.put("timems", timeMs);
		values.put("flags", flags);
		values.put("option", option);
		// A rowId of zero or less inserts a new row and stores the new id. Otherwise the existing
		// row is updated.
		if (rowId <= 0) {
			rowId = (int) database.insert("alarm", values);
			return rowId > 0;
		}
		return database.update("alarm", rowId, values);
	}

	/**
	 * @param flags 알람 예약 상태 비트 플래그
	 */
	public boolean updateFlags(final int flags) {
		final ContentValues values = new ContentValues(1);
		this.flags = flags;
		values.put("flags", flags);
		// When called on an unsaved event, this inserts a row holding only flags.
		if (rowId <= 0) {
			rowId = (int) database.insert("alarm", values);
			return rowId > 0;
		}
		return database.update("alarm", rowId, values);
	}

	/**
	 * 완료된 상태인지 비트 플래그 확인
	 */
	public boolean isCompleted() {
		// FLAG_COMPLETED has the same value as FLAG_STATE_COMPLETED (4), so the completed state
		// set by scheduling counts here.
		return ( (flags & FLAG_COMPLETED) == FLAG_COMPLETED);
	}

	public AlarmEvent(final Cursor cr) {
		rowId = cr.getInt(0);
		eventId = cr.getInt(1);
		reqCode = cr.getInt(2);
		timeMs = cr.getLong(3);
		flags = cr.getInt(4);
		option = cr.getString(5);
	}
	public AlarmEvent(final int linkedId, final int requestCode, final long alarmtime) {
		final AlarmEvent event = this;
		event.eventId = linkedId;
		event.reqCode = requestCode;
		event.timeMs = alarmtime;
	}



	/** 알람 완료 상태 비트 플래그 */
	public static final int FLAG_COMPLETED = 0x4;
	/** 알람 보류 상태 비트 플래그 */
	public static final int FLAG_STATE_POSTPONED = 1;
	/** 알람 예약 상태 비트 플래그 */
	public static final int FLAG_STATE_OPENED = 2;
	/** 알람 완료(모두 종료) 상태 비트 플래그 */
	public static final int FLAG_STATE_COMPLETED = 4;
}
