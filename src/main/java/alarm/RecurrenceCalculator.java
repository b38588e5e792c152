/*
 * Turns a HolidayRule into saved CalendarEvent copies of a template, one for each matching date up
 * to the rule's end, and returns how many were saved; nextMatch instead returns only the first
 * matching date. For ruleType 1, generate steps a Calendar by a fixed interval that ruleKind
 * selects (days, weeks, months or years). For other rule types it walks every day and filters by
 * month, day, week-of-month and weekday flags. Both methods work through the singleton's shared
 * cursor fields, so each call overwrites the date state the other left behind.
 */
package alarm;

import android.content.Context;

import app.util.LunarCalendar;
import com.valdarex.hlc.base.application.HlcApplication;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Logic tinh toan su kien dinh ky (recurrence).
 */
public final class RecurrenceCalculator {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the
     * mutable cursor fields below.
     */
    private static RecurrenceCalculator instance;
    private RecurrenceCalculator() {}

    public static RecurrenceCalculator getInstance() {
        RecurrenceCalculator calculator = instance;
        if (calculator == null) {
            calculator = new RecurrenceCalculator();
            instance = calculator;
        }
        return calculator;
    }

    /**
     * Working date cursor: generate replaces it on every call, while nextMatch creates it only
     * when absent and otherwise moves the existing one.
     */
    private Calendar calendar;
    private final HashMap cache = new HashMap();
    /**
     * Sequence number handed to each new CalendarEvent, reset to 1 per generate call;
     * saveOccurrence advances it even when the save fails, but the flag branch advances it only
     * after a successful save.
     */
    private int eventIndex;
    /**
     * Successful saves in the current generate call, which is its return value.
     */
    private int count;
    /**
     * Current date in LunarCalendar.encodeYmd form; each loop tests only this against rule.endDate
     * and the template's solarYyyymmdd, so it must be refreshed after every move.
     */
    private int dayNumber;
    /**
     * Current candidate date; month here is 1-based (1..12), unlike Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;

    // Tao ban ghi CalendarEvent tu template, luu lai va dat alarm neu co
    private void saveOccurrence(Context context, CalendarEvent template) {
        // Builds the copy from the shared year/month/day, so those must already describe the
        // occurrence.
        CalendarEvent event = new CalendarEvent(template, year, month, day, eventIndex++);
        if (event.save()) {
            // The old alarm for this id is cancelled whatever the alarm value; scheduleRule
            // follows only when alarm is nonzero.
            AlarmEvent.cancelEvent(context, event.id);
            if (event.alarm != 0) AlarmEvent.scheduleRule(context, event);
            count++;
        }
    }

    /**
     * MONTH is zero-based, hence the +1.
     */
    private void syncDay() { syncFields(calendar.get(Calendar.DAY_OF_MONTH)); }

    // Dong bo year/month/day tu calendar, roi tinh dayNumber
    private void syncFields(int dayOfMonth) {
        // Year and month come from the calendar but the day comes from the caller, so the
        // month-end branch can record a day the calendar is not on.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = dayOfMonth;
        dayNumber = LunarCalendar.encodeYmd(year, month, day);
    }

    /**
     * Returns {year, month, day} of the first date from startArr through endArr that passes every
     * enabled flag array, or null if none does; a disabled filter is null and accepts every date.
     * Example: only monthFlags[2] set, start 2024-01-15: months 1 and 2 are skipped and the result
     * is {2024, 3, 1}.
     */
    public int[] nextMatch(HolidayRule rule) {
        boolean[] months = (rule.hasMonths) ? rule.monthFlags : null;
        boolean[] days = (rule.hasDays) ? rule.dayFlags : null;
        boolean[] weekNos = (rule.hasWeekNos) ? rule.weekNoFlags : null;
        boolean[] weekdays = (rule.hasWeekdays) ? rule.weekdayFlags : null;

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Overwrites the shared year/month/day that generate also uses.
        year = rule.startArr[0];
        month = rule.startArr[1];
        day = rule.startArr[2];

        int endYear = rule.endArr[0];
        int endMonth = rule.endArr[1];
        int endDay = rule.endArr[2];

        for (int yy = year; yy <= endYear; yy++) {
            // Only the first year starts at the start month and only the last stops at the end
            // month; the years between span 1..12.
            int mm1 = (yy == year) ? month : 1;
            int mm2 = (yy == endYear) ? endMonth : 12;
            for (int mm = mm1; mm <= mm2; mm++) {
                if (months != null && !months[mm - 1]) continue;
                int dd1 = (yy == year && mm == month) ? day : 1;
                // Places the calendar on the first candidate day; each skip then adds one day, so
                // the calendar stays in step with dd.
                calendar.set(yy, mm - 1, dd1);
                // Read after the set so it gives this month's length, e.g. 29 for February 2024.
                int dd2 = (yy == endYear && mm == endMonth) ? endDay : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int dd = dd1; dd <= dd2; dd++) {
                    // dayFlags[0] stands for day 1 of the month.
                    if (days != null && !days[dd - 1]) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        continue;
                    }
                    // DAY_OF_WEEK is 1 for Sunday, so Sunday maps to weekdayFlags[0].
                    if (weekdays != null && !weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1]) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        continue;
                    }
                    // weekNoFlags[0] stands for WEEK_OF_MONTH 1, whose value depends on the
                    // calendar's first-day-of-week setting.
                    if (weekNos != null && !weekNos[calendar.get(Calendar.WEEK_OF_MONTH) - 1]) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        continue;
                    }
                    return new int[]{yy, mm, dd};
                }
            }
        }
        return null;
    }

    // Tao cac ban ghi lap lai theo rule, tra ve so ban ghi da luu
    public int generate(Context context, CalendarEvent saveEvent, HolidayRule rule, boolean deleteExisting) {
        // Removes the template's earlier loop children before any new ones are written.
        if (deleteExisting) {
            saveEvent.deleteLoopChildren(context, saveEvent.id);
        }
        calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1; hour and minute are zeroed.
        calendar.set(rule.startArr[0], rule.startArr[1] - 1, rule.startArr[2], 0, 0);
        eventIndex = 1;
        count = 0;
        year = rule.startArr[0];
        month = rule.startArr[1];
        day = rule.startArr[2];
        // Month cursor for the monthly nth-weekday branch, kept apart from year/month, which
        // syncDay overwrites.
        int curYear = year;
        int curMonth = month;
        // Taken from rule.startDate rather than encoded from startArr.
        dayNumber = rule.startDate;

        if (rule.ruleType == 1) {
            if (rule.ruleKind == 1) {
                if (dayNumber <= rule.endDate) {
                    // Every rule.day + 1 days: rule.day 2 gives a step of 3, so a start of
                    // 2024-01-01 yields 01-04, 01-07 and so on.
                    int step = rule.day + 1;
                    do {
                        // No copy is saved on the template's own date.
                        if (dayNumber != saveEvent.solarYyyymmdd) {
                            saveOccurrence(context, saveEvent);
                        }
                        calendar.add(Calendar.DAY_OF_MONTH, step);
                        syncDay();
                    } while (dayNumber <= rule.endDate);
                }
            } else if (rule.ruleKind == 2) {
                if (dayNumber <= rule.endDate) {
                    int step = rule.weekNo + 1;
                    do {
                        // Matches rule.weekday against DAY_OF_WEEK minus one, so 0 means Sunday;
                        // the calendar advances a day at a time to the first match, then by step
                        // weeks.
                        if (rule.weekday == calendar.get(Calendar.DAY_OF_WEEK) - 1 && dayNumber != saveEvent.solarYyyymmdd) {
                            saveOccurrence(context, saveEvent);
                        }
                        // Example: start Wednesday 2024-01-03, weekday 1 (Monday), weekNo 1: the
                        // calendar moves a day at a time to 2024-01-08, saves it, then jumps 14
                        // days to 2024-01-22.
                        calendar.add(Calendar.DAY_OF_MONTH, rule.weekday == calendar.get(Calendar.DAY_OF_WEEK) - 1 ? step * 7 : 1);
                        syncDay();
                    } while (dayNumber <= rule.endDate);
                }
            } else if (rule.ruleKind == 3) {
                // The interval in months is rule.month + 1, and rule.day is a 0-based day of
                // month.
                int monthStep = rule.month + 1;
                if (rule.day >= 0) {
                    if (dayNumber <= rule.endDate) {
                        do {
                            if (rule.day + 1 == calendar.get(Calendar.DAY_OF_MONTH) && dayNumber != saveEvent.solarYyyymmdd) {
                                saveOccurrence(context, saveEvent);
                            }
                            calendar.add(Calendar.MONTH, monthStep);
                            // Clamping keeps the target day: with rule.day 30 from 2024-01-31,
                            // adding a month gives Feb 29, which fails the test above; the next
                            // add gives Mar 29, which is reset to 31.
                            calendar.set(Calendar.DAY_OF_MONTH, Math.min(rule.day + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                            syncDay();
                        } while (dayNumber <= rule.endDate);
                    }
                } else if (rule.endDay >= 0) {
                    if (dayNumber <= rule.endDate) {
                        // Day 1 keeps the month additions from clamping; the occurrence day is
                        // held only in the day field.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        do {
                            // Saves only dates after the template's date, not merely different
                            // ones.
                            if (dayNumber > saveEvent.solarYyyymmdd) {
                                saveOccurrence(context, saveEvent);
                            }
                            calendar.add(Calendar.MONTH, monthStep);
                            // Counts back from month end: endDay 0 gives the last day, and endDay
                            // 1 in February 2024 gives the 28th.
                            syncFields(calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - rule.endDay);
                        } while (dayNumber <= rule.endDate);
                    }
                } else if (rule.weekNo >= 0 && dayNumber <= rule.endDate) {
                    // weekNo becomes a WEEK_OF_MONTH value and weekday a Calendar DAY_OF_WEEK
                    // value, where 1 is Sunday.
                    int weekNo = rule.weekNo + 1;
                    int weekday = rule.weekday + 1;
                    boolean overflow = false;
                    do {
                        if (dayNumber > saveEvent.solarYyyymmdd && !overflow) {
                            saveOccurrence(context, saveEvent);
                        }
                        curMonth += monthStep;
                        // A loop rather than a single check, so steps over twelve also roll
                        // correctly, e.g. month 11 plus 3 gives month 2 of the next year.
                        while (curMonth > 12) { curYear++; curMonth -= 12; }
                        calendar.set(curYear, curMonth - 1, 1);
                        calendar.set(Calendar.WEEK_OF_MONTH, weekNo);
                        // Calendar resolves the week and weekday fields on the next get, which can
                        // land in a neighbouring month when the month starts midweek.
                        calendar.set(Calendar.DAY_OF_WEEK, weekday);
                        syncDay();
                        // Ngay tinh ra roi sang thang khac thi bo qua lan nay
                        overflow = curMonth != month;
                    } while (dayNumber <= rule.endDate);
                }
            } else if (rule.ruleKind == 4) {
                if (rule.day >= 0) {
                    if (dayNumber <= rule.endDate) {
                        do {
                            // Uses the start month and day each year; rule.day is only tested for
                            // its sign here.
                            if (dayNumber != saveEvent.solarYyyymmdd && day <= LunarCalendar.daysInMonth(year, month)) {
                                saveOccurrence(context, saveEvent);
                            }
                            year++;
                            // Steps one year on the same month and day without touching the
                            // calendar; a year without that day (29 February) is skipped above.
                            dayNumber = LunarCalendar.encodeYmd(year, month, day);
                        } while (dayNumber <= rule.endDate);
                    }
                } else if (rule.weekday >= 0 && dayNumber <= rule.endDate) {
                    // Repeats yearly in the start month, using week and weekday values encoded as
                    // in the monthly branch.
                    int monthMinus1 = month - 1;
                    int weekNo = rule.weekNo + 1;
                    int weekday = rule.weekday + 1;
                    // The first pass saves the start date itself unless it equals the template's
                    // date.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    do {
                        if (dayNumber != saveEvent.solarYyyymmdd) {
                            saveOccurrence(context, saveEvent);
                        }
                        year++;
                        calendar.set(year, monthMinus1, 1);
                        calendar.set(Calendar.WEEK_OF_MONTH, weekNo);
                        calendar.set(Calendar.DAY_OF_WEEK, weekday);
                        syncDay();
                    } while (dayNumber <= rule.endDate);
                }
            }
        } else {
            // Any other ruleType walks each day from the start through endArr and saves every date
            // that passes the flags, as nextMatch does.
            boolean[] months = (rule.hasMonths) ? rule.monthFlags : null;
            boolean[] days = (rule.hasDays) ? rule.dayFlags : null;
            boolean[] weekNos = (rule.hasWeekNos) ? rule.weekNoFlags : null;
            boolean[] weekdays = (rule.hasWeekdays) ? rule.weekdayFlags : null;
            int endYear = rule.endArr[0];
            int endMonth = rule.endArr[1];
            int endDay = rule.endArr[2];

            // Alarms in this branch are scheduled through this application instance rather than
            // the raw context.
            HlcApplication app = HlcApplication.createInstance(context);

            for (int yy = year; yy <= endYear; yy++) {
                int mm1 = (yy == year) ? month : 1;
                int mm2 = (yy == endYear) ? endMonth : 12;
                for (int mm = mm1; mm <= mm2; mm++) {
                    if (months != null && !months[mm - 1]) continue;
                    int dd1 = (yy == year && mm == month) ? day : 1;
                    calendar.set(yy, mm - 1, dd1);
                    int dd2 = (yy == endYear && mm == endMonth) ? endDay : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (int dd = dd1; dd <= dd2; dd++) {
                        // The && terms bind tighter than ||, so each null filter simply drops out
                        // of the test.
                        boolean skip = days != null && !days[dd - 1] ||
                                weekdays != null && !weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1] ||
                                weekNos != null && !weekNos[calendar.get(Calendar.WEEK_OF_MONTH) - 1];

                        if (!skip) {
                            // Build event tu template cho ngay nay
                            CalendarEvent event = new CalendarEvent(saveEvent, yy, mm, dd, eventIndex);
                            // Short-circuit: nothing is saved on the template's own date, and
                            // eventIndex does not advance for it.
                            if (saveEvent.solarYyyymmdd != event.solarYyyymmdd && event.save()) {
                                AlarmEvent.cancelEvent(context, event.id);
                                if (event.alarm != 0) {
                                    AlarmEvent.scheduleRule(app, event);
                                }
                                eventIndex++;
                                count++;
                            }
                        }
                        // Runs for skipped days too, keeping the calendar on dd.
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
            }
        }
        // Zero when no branch matches or the start is already past endDate.
        return count;
    }
}
