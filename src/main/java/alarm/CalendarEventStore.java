/*
 * Holds the loaded calendar events in three views: the events list, eventMap keyed by id, and
 * dayGrid/dayCounts. The grid files each event under a zero-based month and day, ignoring the
 * year. loadEvents builds all three from CalendarEvent.loadAll and must run before addEvent or the
 * grid is used; queryYearEvents calls it itself when the list is empty. The remove methods update
 * the map, list and grid, and addEvent updates the list and grid. buildYearEvents turns the
 * holiday tables into CalendarDate entries for one year, and queryYearEvents expands stored events
 * into dates for a year.
 */
package alarm;

import android.content.Context;

import app.calendar2.CalendarMarks;
import app.calendar.ResourceIds;
import app.calendar.cache.CalendarData;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 日历事件数据存储管理（单例）。
 */
public final class CalendarEventStore {

    private static CalendarEventStore instance = null;

    /**
     * All stored CalendarEvent objects, in the order CalendarEvent.loadAll returned them; null
     * until loadEvents runs and again after clear.
     */
    private ArrayList events;
    /**
     * Maps Integer ids to events; filled by loadEvents, which also uses it to look up a parent by
     * loopValue.
     */
    private HashMap eventMap;

    /**
     * Indexed [month 0-11][day 0-30]. Each slot is an array of events for that month and day whose
     * length may exceed the number in use, with unused entries null; a null slot means no events.
     */
    private CalendarEvent[][][] dayGrid;

    /**
     * Number of used entries in the matching dayGrid slot; addToDay relies on it to know where to
     * append.
     */
    private int[][] dayCounts;

    /**
     * Returns the grid itself, so a caller's writes change the store; null before loadEvents and
     * after clear.
     */
    public CalendarEvent[][][] getDayGrid() {
        return this.dayGrid;
    }

    public int[][] getDayCounts() {
        return this.dayCounts;
    }

    /**
     * Private so instances come only from getInstance; CalendarDate.initialize receives the
     * context of the first call.
     */
    private CalendarEventStore(Context context) {
        CalendarDate.initialize(context);
    }

    /**
     * Builds a solar (calendarType 0) holiday date from a year/month/day array, deriving its lunar
     * date and both encoded day numbers, and appends it to holidays with noCount set like the
     * table holidays in buildYearEvents.
     */
    private void addHolidayEntry(ArrayList holidays, int index, int[] dateParts, String name) {
        CalendarDate holiday = new CalendarDate();
        holiday.description = name;
        holiday.noCount = true;
        holiday.calendarType = 0;
        holiday.date = dateParts;
        holiday.altDate = LunarCalendar2.toLunar(dateParts[0], dateParts[1], dateParts[2]);
        holiday.computeIndex(LunarCalendar.todayMillis);
        holiday.dayNumber = LunarCalendar.encodeYmdArray(holiday.date);
        holiday.dayNumberAlt = LunarCalendar.encodeYmdArray(holiday.altDate);
        holidays.add(holiday);
    }

    /**
     * Files an event under the month and day of its solar parts, or of its lunar parts for a lunar
     * event, converting both to zero-based. Example: solar parts {2024, 3, 15} go to
     * dayGrid[2][14]. Only one month is touched, unlike the monthly handling in loadEvents.
     */
    private void indexEvent(CalendarEvent event) {
        int month;
        int day;
        if (event.isSolar()) {
            month = event.solarParts[1] - 1;
            day = event.solarParts[2];
        } else {
            month = event.lunarParts[1] - 1;
            day = event.lunarParts[2];
        }
        addToDay(event, month, day - 1);
    }

    /**
     * Appends the event to a slot and silently ignores out-of-range positions; a new slot starts
     * with room for five and a full slot grows by five. Example: a slot of length 5 with count 5
     * becomes length 10, the event lands at index 5 and the count becomes 6. No duplicate check is
     * made here.
     */
    private void addToDay(CalendarEvent event, int month, int day) {
        if (month < 0 || month >= 12 || day < 0 || day >= 31) {
            return;
        }
        CalendarEvent[] slot = dayGrid[month][day];
        if (slot == null) {
            dayGrid[month][day] = new CalendarEvent[5];
            dayGrid[month][day][0] = event;
            dayCounts[month][day] = 1;
            return;
        }

        int capacity = slot.length;
        int count = dayCounts[month][day];
        if (count >= capacity) {
            CalendarEvent[] expanded = new CalendarEvent[capacity + 5];
            System.arraycopy(slot, 0, expanded, 0, capacity);
            expanded[capacity] = event;
            dayGrid[month][day] = expanded;
        } else {
            slot[count] = event;
        }
        dayCounts[month][day] = count + 1;
    }

    /**
     * Removes every entry matching the event by identity or id from its day slot, rebuilding the
     * slot at exactly the remaining size or setting it to null when nothing remains. Example: a
     * slot holding A, B, C and two null spares becomes the two-element array A, C with count 2
     * after B is removed.
     */
    private void removeFromDay(CalendarEvent event) {
        if (event == null) {
            return;
        }
        int month;
        int dayOfMonth;
        if (event.isSolar()) {
            month = event.solarParts[1] - 1;
            dayOfMonth = event.solarParts[2];
        } else {
            month = event.lunarParts[1] - 1;
            dayOfMonth = event.lunarParts[2];
        }
        // Unlike addToDay, there is no range check here, so an out-of-range month or day throws
        // ArrayIndexOutOfBoundsException. The grid must also be loaded first. A monthly event
        // was filed under the same day of every month by loadEvents, so every month is cleaned.
        int day = dayOfMonth - 1;
        int lastMonth = event.isMonthlyRepeat() ? 11 : month;
        for (month = event.isMonthlyRepeat() ? 0 : month; month <= lastMonth; month++) {
            CalendarEvent[] slot = dayGrid[month][day];
            if (slot == null) {
                continue;
            }
            int capacity = slot.length;
            ArrayList remaining = null;
            // The whole capacity is scanned and nulls are skipped, so spare entries past the count
            // do no harm.
            for (int i = 0; i < capacity; i++) {
                CalendarEvent current = dayGrid[month][day][i];
                if (current == null || current == event || current.id == event.id) {
                    continue;
                }
                if (remaining == null) {
                    remaining = new ArrayList(capacity);
                }
                remaining.add(current);
            }
            if (remaining == null || remaining.isEmpty()) {
                dayGrid[month][day] = null;
                dayCounts[month][day] = 0;
                continue;
            }
            int newCount = remaining.size();
            dayCounts[month][day] = newCount;
            dayGrid[month][day] = new CalendarEvent[newCount];
            remaining.toArray(dayGrid[month][day]);
        }
    }

    /**
     * 获取对象实例。
     *
     * @param context A valid {@link Context} reference.
     * @return Returns the singleton instance.
     */
    public static CalendarEventStore getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new CalendarEventStore(context);
        }
        return instance;
    }

    /**
     * 添加单个日历事件。
     */
    public boolean addEvent(CalendarEvent event) {
        // Returns false until loadEvents has created the list and map, and also when the map
        // already holds this id.
        if (event == null || this.events == null || this.eventMap == null) {
            return false;
        }
        if (this.eventMap.containsKey(event.id)) {
            return false;
        } else {
            indexEvent(event);
            this.events.add(event);
            return true;
        }
    }

    /**
     * 向列表添加日期项，避免事件重复。
     */
    public boolean addIfAbsent(ArrayList eventList, CalendarDate date) {
        // Compares by identity or by the id of the attached event. A date whose info is null
        // (a holiday) matches only itself.
        if (date == null || eventList == null) {
            return false;
        }
        CalendarEvent event = date.info;
        ArrayList dates = eventList;
        for (Object obj : dates) {
            CalendarDate current = (CalendarDate) obj;
            if (date == current) {
                return false;
            } else if (current.info != null && (event == current.info || event != null && event.id == current.info.id)) {
                return false;
            }
        }
        eventList.add(date);
        return true;
    }

    /**
     * Drops the grid, counts, list and map. A later queryYearEvents sees a null list and calls
     * loadEvents again, while addEvent returns false until something reloads.
     */
    public void clear() {
        this.dayGrid = null;
        this.dayCounts = null;
        if (this.events != null) {
            this.events.clear();
            this.events = null;
        }
        if (this.eventMap != null) {
            this.eventMap.clear();
            this.eventMap = null;
        }
    }

    public ArrayList getEvents() {
        return events;
    }

    /**
     * Builds the holiday entries for yearArg. The CalendarMarks table rows come first, then
     * supplementary holidays, temporary holidays and other solar holidays from CalendarData, each
     * added only when yearArg is inside that table's year range. Every entry has noCount set, and
     * the list is returned in that order without sorting.
     */
    public ArrayList buildYearEvents(Context context, int yearArg) {
        ArrayList allDates = new ArrayList();
        Calendar cal = LocaleUtils.getCalendar();

        String[] markTitles = CalendarMarks.getHolidayNames(context);
        // Each row is read as val[0] = kind, val[1] and val[2] = month and day, and for kind 1
        // val[3] = first year; names line up with rows by index. Kind-3 rows and rows of kind 4 or
        // above are written to during the loop, so this call changes the table it gets here.
        int[][] markValues = CalendarMarks.getHolidayTable();
        int totalMarks = markValues.length;

        int holidayIndex = 0;
        for (int i = 0; i < totalMarks; i++) {
            int[] val = markValues[i];
            // Kind 0 rows are skipped, including the neighbours a kind-3 row disables when they
            // fall outside yearArg.
            if (val[0] == 0) {
                continue;
            }

            CalendarDate d = new CalendarDate();
            d.description = markTitles[i];
            d.noCount = true;

            // Kind 1 is a fixed solar month/day; when val[3] is positive the entry appears only
            // from that year on. Example: val = {1, 5, 4, 2000} gives nothing for 1999 and May 4
            // for yearArg 2000 and later.
            if (val[0] == 1) {
                int limitYear = val[3];
                if (limitYear > 0 && yearArg < limitYear) {
                    continue;
                }
                d.calendarType = 0;
                if (d.date == null) {
                    d.date = new int[]{yearArg, val[1], val[2]};
                } else {
                    d.date[0] = yearArg;
                    d.date[1] = val[1];
                    d.date[2] = val[2];
                }
                d.altDate = LunarCalendar2.toLunar(yearArg, val[1], val[2]);
                d.computeIndex(LunarCalendar.todayMillis);
            } else {
                int actualYear;
                // Kinds 4 and 5 hold a solar month/day written by a kind-3 row. They are converted
                // to a lunar month/day and stored back in the row, so the shared lunar-to-solar
                // step below can rebuild the solar date; actualYear becomes that lunar year.
                if (val[0] >= 4) {
                    int[] lunarDate = LunarCalendar2.toLunar(yearArg, val[1], val[2]);
                    if (lunarDate == null) {
                        continue;
                    }
                    actualYear = lunarDate[0];
                    val[1] = lunarDate[1];
                    val[2] = lunarDate[2];
                } else {
                    actualYear = yearArg;
                }

                d.calendarType = 1;
                if (d.altDate == null) {
                    d.altDate = new int[]{actualYear, val[1], val[2], 0};
                } else {
                    d.altDate[0] = actualYear;
                    d.altDate[1] = val[1];
                    d.altDate[2] = val[2];
                    d.altDate[3] = 0;
                }

                // A kind-4 day before whose lunar date is the 29th or later of month 12 belongs to
                // the previous lunar year, so yearArg - 1 is passed to toSolar to land in yearArg.
                if (val[0] == 4) {
                    if (val[1] == 12 && val[2] >= 29) {
                        d.date = LunarCalendar2.toSolar(yearArg - 1, val[1], val[2]);
                    } else {
                        d.date = LunarCalendar2.toSolar(yearArg, val[1], val[2]);
                    }
                } else {
                    d.date = LunarCalendar2.toSolar(yearArg, val[1], val[2]);
                }

                // Calendar months are zero-based, hence the minus one; the calendar is placed on
                // the solar date so a kind-3 row can step to its neighbours.
                cal.set(d.date[0], d.date[1] - 1, d.date[2], 1, 0, 0);

                if (val[0] == 2) {
                    // The index of the latest kind-2 or kind-3 entry is kept so later kind-4 and
                    // kind-5 rows can be numbered relative to it.
                    holidayIndex = d.computeIndex(LunarCalendar.todayMillis);
                } else if (val[0] == 3) {
                    holidayIndex = d.computeIndex(LunarCalendar.todayMillis);

                    // 前一天和后一天分别写入后两项（类型 4 和 5）。
                    cal.add(Calendar.DATE, -1);
                    // A neighbour is enabled only when it stays inside yearArg, and rows i + 1 and
                    // i + 2 must exist for a kind-3 row. Example: a kind-3 date on January 1 puts
                    // the day before in the previous year, so row i + 1 gets kind 0 and is
                    // skipped.
                    if (cal.get(Calendar.YEAR) == yearArg) {
                        markValues[i + 1][0] = 4;
                        markValues[i + 1][1] = (byte) (cal.get(Calendar.MONTH) + 1);
                        markValues[i + 1][2] = (byte) cal.get(Calendar.DAY_OF_MONTH);
                    } else {
                        markValues[i + 1][0] = 0;
                    }
                    cal.add(Calendar.DATE, 2);
                    if (cal.get(Calendar.YEAR) == yearArg) {
                        markValues[i + 2][0] = 5;
                        markValues[i + 2][1] = (byte) (cal.get(Calendar.MONTH) + 1);
                        markValues[i + 2][2] = (byte) cal.get(Calendar.DAY_OF_MONTH);
                    } else {
                        markValues[i + 2][0] = 0;
                    }
                } else if (val[0] == 4) {
                    // The day before and the day after take lunarIndex one below and one above the
                    // kind-3 entry's index.
                    d.lunarIndex = holidayIndex - 1;
                } else if (val[0] == 5) {
                    d.lunarIndex = holidayIndex + 1;
                }
            }
            // Both encoded day numbers are computed last, once date and altDate are final for
            // every kind.
            d.dayNumber = LunarCalendar.encodeYmdArray(d.date);
            d.dayNumberAlt = LunarCalendar.encodeYmdArray(d.altDate);
            allDates.add(d);
        }

        // 添加调休补假期。
        if (yearArg >= 2014 && yearArg <= 2027) {
            String supplementName = context.getString(ResourceIds.notr_supplementHoliday);
            // supplementHolidays has one row per year counted from 2014. Element 0 is the count
            // and month/day pairs follow at 2i+1 and 2i+2. Example: a count of 2 reads months and
            // days from elements 1-2 and 3-4.
            int idx2 = yearArg - 2014;
            int count2 = CalendarData.supplementHolidays[idx2][0];
            for (int i = 0; i < count2; i++) {
                int[] d2 = new int[3];
                d2[0] = yearArg;
                d2[1] = CalendarData.supplementHolidays[idx2][i * 2 + 1];
                d2[2] = CalendarData.supplementHolidays[idx2][i * 2 + 2];
                addHolidayEntry(allDates, i, d2, supplementName);
            }
        }

        // 添加临时假期。
        if (yearArg >= 2016 && yearArg <= 2025) {
            String temporaryName = context.getString(ResourceIds.notr_temporaryHoliday);
            // temporaryHolidays uses the same layout, with one row per year counted from 2016.
            int idx3 = yearArg - 2016;
            int count3 = CalendarData.temporaryHolidays[idx3][0];
            for (int i = 0; i < count3; i++) {
                int[] d3 = new int[3];
                d3[0] = yearArg;
                d3[1] = CalendarData.temporaryHolidays[idx3][i * 2 + 1];
                d3[2] = CalendarData.temporaryHolidays[idx3][i * 2 + 2];
                addHolidayEntry(allDates, i, d3, temporaryName);
            }
        }

        // 添加其他公历节假日。
        if (yearArg >= 2016 && yearArg <= 2028) {
            int totalRulesCount = CalendarData.holidayRules.length;
            for (int p = 0; p < totalRulesCount; p++) {
                // Each holidayRules row starts with year, month and day and is passed whole as the
                // date. Only rows whose year equals yearArg are added, named by the holidayNames
                // entry at the same index.
                int[] rule = CalendarData.holidayRules[p];
                if (yearArg == rule[0]) {
                    addHolidayEntry(allDates, p, rule, CalendarData.holidayNames[p]);
                }
            }
        }
        return allDates;
    }

    public ArrayList getYearEvents(int yearArg) {
        return getYearEventsWithFlags(yearArg, true);
    }

    /**
     * Bit 1 expands monthly repeating events into dates. Bit 2 also includes a lunar
     * 12th-month instance carried over from the previous lunar year.
     */
    public ArrayList queryYearEvents(int yearArg, int queryFlags) {
        // yearArg 0 asks for every event without year filtering, as getAllEvents does.
        boolean flag1 = (queryFlags & 1) == 1;
        boolean flag2 = (queryFlags & 2) == 2;
        // The list is loaded on demand; if it is still empty after loading, an empty result is
        // returned.
        if (events == null || events.isEmpty()) {
            loadEvents();
        }
        ArrayList result = new ArrayList();
        if (events == null || events.isEmpty()) {
            return result;
        }
        ArrayList monthlyEvents = null;
        for (Object obj : events) {
            CalendarEvent event = (CalendarEvent) obj;
            // Builds the event's date for yearArg; events whose date lacks either side are left
            // out.
            CalendarDate date = new CalendarDate(event, yearArg, LunarCalendar.todayMillis);
            if (!date.hasBothDates()) {
                continue;
            }
            // With bit 1, a monthly event whose start year is not after yearArg is set aside for
            // expansion below instead of being added once. With a later start year it is dropped
            // unless yearArg is 0.
            if (flag1 && event.isMonthlyRepeat()) {
                if (yearArg >= event.solarParts[0]) {
                    if (monthlyEvents == null) {
                        monthlyEvents = new ArrayList();
                    }
                    monthlyEvents.add(event);
                    continue;
                }
                if (yearArg != 0) {
                    continue;
                }
            }
            if (yearArg > 0) {
                // Yearly events recur every year from their start year. Other events only
                // appear in their own solar year.
                if (event.isYearlyRepeat()) {
                    if (yearArg < event.solarParts[0]) {
                        continue;
                    }
                } else if (event.solarParts[0] != yearArg) {
                    continue;
                }
            }
            if (yearArg == 0) {
                result.add(date);
            } else if (date.isLunar()) {
                if (date.date[0] == yearArg) {
                    result.add(date);
                    if (!flag2 || date.date[1] != 12) {
                        continue;
                    }
                } else if (date.date[0] != yearArg + 1) {
                    continue;
                }
                CalendarDate prevDate = new CalendarDate(event, yearArg - 1, LunarCalendar.todayMillis);
                if (prevDate.hasBothDates() && prevDate.date[0] == yearArg) {
                    result.add(prevDate);
                }
            } else {
                result.add(date);
            }
        }
        if (monthlyEvents == null) {
            return result;
        }
        Iterator iterFlag = monthlyEvents.iterator();
        while (iterFlag.hasNext()) {
            CalendarEvent event = (CalendarEvent) iterFlag.next();
            if (event.isSolar()) {
                // Solar monthly events repeat on the same day, from the start month in the start
                // year or from January in later years. Months without that day are skipped, so day
                // 31 yields only the months that have 31 days.
                int startMonth = event.solarParts[0] == yearArg ? event.solarParts[1] : 1;
                for (int m = startMonth; m <= 12; m++) {
                    if (LunarCalendar2.isValidDay(yearArg, m, event.solarParts[2])) {
                        result.add(new CalendarDate(event, yearArg, m, LunarCalendar.todayMillis));
                    }
                }
            } else {
                int[] startSolar;
                int lunarYear;
                int lunarMonth;
                // In the start year the walk begins at the event's own lunar month; in later years
                // it begins at the lunar year and month containing January 1 of yearArg.
                if (event.solarParts[0] == yearArg) {
                    startSolar = event.solarParts;
                    lunarYear = event.lunarParts[0];
                    lunarMonth = event.lunarParts[1];
                } else {
                    int[] startLunar = LunarCalendar2.toLunarYearMonth(yearArg, 1, 1);
                    if (startLunar == null) {
                        continue;
                    }
                    startSolar = new int[]{yearArg, 1, 1};
                    lunarYear = startLunar[0];
                    lunarMonth = startLunar[1];
                }
                int lunarDay = event.lunarParts[2];
                // Up to 13 lunar months are walked to allow for a leap month. The loop stops once
                // a converted date passes yearArg; one still in the previous year is skipped.
                for (int iter = 0; iter < 13; iter++) {
                    // The identity check marks the first pass of a start-year walk: the event's
                    // own date is added as it is, then startSolar is cleared so later passes
                    // convert dates.
                    if (startSolar == event.solarParts) {
                        result.add(new CalendarDate(event, yearArg, startSolar[1], LunarCalendar.todayMillis));
                        startSolar = null;
                    } else {
                        // The regular month is converted first, then the leap month of the same
                        // number when the lunar year has one. Dates still in an earlier year are
                        // skipped, and the first date past yearArg ends the walk.
                        int[] solarRegular = LunarCalendar2.lunarToSolarExact(lunarYear, lunarMonth, lunarDay, false);
                        if (solarRegular != null && solarRegular[0] >= yearArg) {
                            if (solarRegular[0] > yearArg) {
                                break;
                            }
                            int[] lunarRegular = new int[]{lunarYear, lunarMonth, lunarDay, 0};
                            result.add(new CalendarDate(event, solarRegular, lunarRegular, LunarCalendar.todayMillis));
                        }
                        if (LunarCalendar2.isLeapMonth(lunarYear, lunarMonth)) {
                            int[] solarLeap = LunarCalendar2.lunarToSolarExact(lunarYear, lunarMonth, lunarDay, true);
                            if (solarLeap != null && solarLeap[0] >= yearArg) {
                                if (solarLeap[0] > yearArg) {
                                    break;
                                }
                                int[] lunarLeap = new int[]{lunarYear, lunarMonth, lunarDay, 1};
                                result.add(new CalendarDate(event, solarLeap, lunarLeap, LunarCalendar.todayMillis));
                            }
                        }
                    }
                    // Advances to the next lunar month, rolling month 12 into month 1 of the next
                    // lunar year.
                    if (lunarMonth == 12) {
                        lunarYear++;
                        lunarMonth = 1;
                    } else {
                        lunarMonth++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * true maps to bit 1 only, so the bit-2 lookback is reached only by calling queryYearEvents
     * directly.
     */
    public ArrayList getYearEventsWithFlags(int yearArg, boolean flag) {
        return queryYearEvents(yearArg, flag ? 1 : 0);
    }

    public ArrayList getAllEvents(boolean flag) {
        return getYearEventsWithFlags(0, flag);
    }

    /**
     * Reloads from CalendarEvent.loadAll and rebuilds the grid, counts and map from scratch on
     * every call, replacing the list with the loaded one. When loading returns null, the previous
     * list is kept but emptied, or created empty, and the grid and map stay empty.
     */
    public ArrayList loadEvents() {
        ArrayList result = CalendarEvent.loadAll();
        dayGrid = new CalendarEvent[12][31][];
        dayCounts = new int[12][31];
        if (eventMap == null) {
            eventMap = new HashMap();
        } else {
            eventMap.clear();
        }
        if (result != null) {
            events = result;
            Iterator sortedIter = result.iterator();
            while (sortedIter.hasNext()) {
                CalendarEvent event = (CalendarEvent) sortedIter.next();
                eventMap.put(Integer.valueOf(event.id), event);
                // A monthly event is filed under its day in all twelve months, which is why
                // removeFromDay cleans every month for it. The grid ignores month length, so a
                // day-31 event is filed under February too.
                if (event.isMonthlyRepeat()) {
                    int day = (event.isSolar() ? event.solarParts[2] : event.lunarParts[2]) - 1;
                    for (int month = 0; month < 12; month++) {
                        addToDay(event, month, day);
                    }
                } else {
                    // loopValue names a parent id. The map is filled as the list is walked, so a
                    // parent is found only if it comes earlier in the list.
                    if (event.loopValue > 0) {
                        CalendarEvent parent = (CalendarEvent) eventMap.get(Integer.valueOf(event.loopValue));
                        if (parent != null) {
                            event.parentEvent = parent;
                        }
                    }
                    indexEvent(event);
                }
            }
        } else if (events == null) {
            events = new ArrayList();
        } else if (!events.isEmpty()) {
            events.clear();
        }
        return events;
    }

    /**
     * Removes the first event with this id from the list and grid and returns true. The map entry
     * is removed even when no list entry matches, and the result is false for an empty or unloaded
     * list.
     */
    public boolean removeById(int id) {
        if (this.events == null || this.events.isEmpty()) {
            return false;
        }
        if (this.eventMap != null) {
            eventMap.remove(id);
        }
        int count = events.size();
        for (int fromList = 0; fromList < count; fromList++) {
            CalendarEvent member = (CalendarEvent) events.get(fromList);
            if (member == null) {
                continue;
            }
            if (id == member.id) {
                removeFromDay(member);
                events.remove(fromList);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by identity or id. The grid is cleaned using the target's own dates, so they must
     * equal the stored event's dates for its slot to be found.
     */
    public boolean removeEvent(CalendarEvent target) {
        if (target == null || this.events == null || this.events.isEmpty()) {
            return false;
        }
        if (this.eventMap != null) {
            eventMap.remove(target.id);
        }
        int linesRead = events.size();
        for (int offset = 0; offset < linesRead; offset++) {
            CalendarEvent sourceRow = (CalendarEvent) events.get(offset);
            if (target == sourceRow || sourceRow != null && target.id == sourceRow.id) {
                removeFromDay(target);
                events.remove(offset);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first CalendarDate that is the target or carries an event with the same identity
     * or id, using the same match as addIfAbsent; at most one entry is removed per call.
     */
    public boolean removeFromList(ArrayList eventsList, CalendarDate targetDate) {
        if (targetDate == null || eventsList == null || eventsList.isEmpty()) {
            return false;
        }
        CalendarEvent evt = targetDate.info;
        int count = eventsList.size();
        for (int i = 0; i < count; i++) {
            CalendarDate d = (CalendarDate) eventsList.get(i);
            if (targetDate == d) {
                eventsList.remove(i);
                return true;
            }
            if (d.info != null && (evt == d.info || evt != null && evt.id == d.info.id)) {
                eventsList.remove(i);
                return true;
            }
        }
        return false;
    }
}
