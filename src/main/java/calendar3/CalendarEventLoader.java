/*
 * Loads the device's calendars and the user's chosen calendar IDs, which are stored in a
 * preference as a comma-separated list, and builds per-day event lists for one month. init stores
 * the context, resolver, events URI and enabled flag. loadCalendars fills calendars and marks
 * saved IDs as selected, and saveSelection writes the flags back. getEventsForMonth first sets the
 * shared month fields that queryEvents and addEvents read, so those two are only meaningful inside
 * that call. Rows without a rule and yearly or monthly rules become one event placed in the month,
 * while weekly and daily rules are expanded into one event per occurring day.
 */
package calendar3;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import app.util.CursorUtils;
import app.util.LunarCalendar;
import app.util.ResourceHelper;
import app.util.LogUtils;
import app.util.PrefsUtils;
import app.calendar.ResourceIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.TimeZone;

// loads the events of the selected device calendars for one month
public class CalendarEventLoader {
    /**
     * Preference key for the comma-separated list of selected calendar IDs; init,
     * getSavedCalendarIds, clearCalendars and saveSelection all read or write it.
     */
    private static final String CALENDAR_ID_LIST = "42546892";
    /**
     * Each RRULE weekday code sits at the index equal to its java.util.Calendar day-of-week
     * constant, so SUNDAY is 1 and SATURDAY is 7; index 0 is null, so a found weekday is never 0.
     */
    private static final String[] WEEKDAYS = {null,"SU","MO","TU","WE","TH","FR","SA"};

    /**
     * Created lazily by getInstance; every caller shares this loader and its month state.
     */
    private static CalendarEventLoader instance;

    /**
     * enabled is true only with READ_CALENDAR granted and at least one saved calendar ID; while it
     * is false, getEventsForMonth returns null.
     */
    private boolean initialized, enabled;

    private Context context;
    private ContentResolver resolver;
    /**
     * Scratch Calendar reused by getEventsForMonth and addEvents; each step sets it before
     * reading, so between steps it holds whatever the last step left there.
     */
    private Calendar calendar;
    /**
     * Keyed by year*100+month, so year y with month 3 gives y*100+3; months stay below 100, so two
     * months never share a key.
     */
    private SparseArray monthCache;
    private Uri eventUri;
    /**
     * Every provider calendar with a non-empty name, in cursor order; calendarsById holds only the
     * selected ones, keyed by calendar ID.
     */
    private ArrayList calendars;
    private SparseArray calendarsById;

    /**
     * Set at the start of getEventsForMonth and read by addEvents and queryEvents, so they
     * describe the most recently requested month; displayMonth is 1-based, firstWeekday is the
     * Calendar weekday of the 1st, and the two encoded values are the month's first and last day.
     */
    private int displayMonth, displayYear, monthStartJdn, monthEndJdn, firstWeekday;
    /**
     * The month bounds in milliseconds; the text forms below are passed as the query's selection
     * arguments.
     */
    private long monthStartMillis, monthEndMillis;
    private String startMillisText, endMillisText;

    /**
     * init must still run before calendars or events are loaded, because resolver and eventUri are
     * only set there.
     */
    public static CalendarEventLoader getInstance() {
        if (instance == null) instance = new CalendarEventLoader();
        return instance;
    }

    public ArrayList getCalendars() {
        return calendars;
    }

    /**
     * Returns two index-aligned arrays of names and selected flags, in the order of calendars;
     * returns null when loadCalendars has found no named calendar.
     */
    public Pair getCalendarNamesAndSelection() {
        if (calendars != null && !calendars.isEmpty()) {
            String[] names = new String[calendars.size()];
            boolean[] selections = new boolean[calendars.size()];

            int i = 0;
            for (Token next : (ArrayList<Token>) calendars) {
                names[i] = next.label;
                selections[i++] = next.selected;
            }

            return new Pair<>(names, selections);
        }
        return null;
    }

    /**
     * Always returns a list, empty when the preference is missing or empty; an entry is kept only
     * when CursorUtils.parseIntOrDefault with default 0 yields a value above zero, so "3,7" gives
     * [3, 7].
     */
    public ArrayList getSavedCalendarIds() {
        ArrayList calendarIds = new ArrayList(64);

        String savedIds = PrefsUtils.getString(CALENDAR_ID_LIST, null);
        if (!TextUtils.isEmpty(savedIds)) {
            StringTokenizer tokens = new StringTokenizer(savedIds, ",");
            int calendarId;
            String tempId;
            while (tokens.hasMoreTokens()) {
                tempId = tokens.nextToken();
                if (!TextUtils.isEmpty(tempId)) {
                    calendarId = CursorUtils.parseIntOrDefault(tempId, 0);
                    if (calendarId > 0) calendarIds.add(calendarId);
                }
            }
        }

        return calendarIds;
    }

    /**
     * Joins the labels of the selected calendars with commas and returns null when none is
     * selected; calendars must already be loaded, since the loop reads it without a null check.
     */
    public String getSelectedCalendarNames() {
        StringBuilder names = null;

        for (Token next : (ArrayList<Token>) calendars) {
            if (next.selected) {
                if (names == null) {
                    names = new StringBuilder();
                } else {
                    names.append(",");
                }
                names.append(next.label);
            }
        }

        // TextUtils.isEmpty treats the still-null builder as empty, so an empty selection returns
        // null rather than an empty string.
        if (!TextUtils.isEmpty(names)) return names.toString();
        return null;
    }

    public void init(Context context) {
        // The setup runs only while nothing is initialized or no context is stored; later calls
        // keep the first context, resolver and enabled value.
        if (!initialized || this.context == null) {
            // a saved calendar selection means the user enabled calendar events
            this.context = context;
            boolean permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            enabled = permission && !TextUtils.isEmpty(PrefsUtils.getString(CALENDAR_ID_LIST, null));
            resolver = context.getContentResolver();
            // The events URI comes from a resource string, and query sends every event query to
            // it.
            eventUri = Uri.parse(context.getString(ResourceIds.googleCalendarEventUri));
            calendar = Calendar.getInstance();
            monthCache = new SparseArray();
            initialized = true;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns 32 lists indexed by day of month, with index 0 unused, each holding the TextStyle
     * events that touch that day; days without events stay null. month is 1-based. Returns null
     * while disabled, before init, or before loadCalendars.
     */
    public ArrayList[] getEventsForMonth(int year, int month) {
        if (enabled && monthCache != null && calendars != null) {
            ArrayList[] cached = (ArrayList[]) monthCache.get(year*100 + month);
            if (cached != null) return cached;

            displayYear = year;
            displayMonth = month;
            // Calendar months are 0-based, hence month-1; hours, minutes and seconds are zeroed,
            // but the milliseconds set by Calendar.getInstance remain until they are dropped
            // further down.
            calendar.set(year, month-1, 1, 0, 0, 0);
            firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);
            // The raw zone offset, which excludes daylight saving, is added to both bounds: under
            // UTC+2, local midnight of the 1st is 22:00 UTC of the previous day, and adding two
            // hours yields midnight UTC of the 1st.
            int offset = TimeZone.getDefault().getRawOffset();
            monthStartMillis = calendar.getTimeInMillis() + offset;
            monthStartJdn = LunarCalendar.encodeYmd(displayYear, displayMonth, 1);
            // getActualMaximum gives the length of the displayed month, so the end value is its
            // real last day (28 to 31).
            monthEndJdn = LunarCalendar.encodeYmd(displayYear, displayMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Adding one month and then removing one second puts the calendar on the last second
            // of the month's last day, so monthEndMillis is an inclusive bound.
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.SECOND, -1);
            monthEndMillis = calendar.getTimeInMillis() + offset;

            // Drops the leftover milliseconds from calendar.set so both bounds sit on whole
            // seconds.
            long millis = monthStartMillis % 1000;
            if (millis > 0) monthStartMillis -= millis;
            millis = monthEndMillis % 1000;
            if (millis > 0) monthEndMillis -= millis;

            startMillisText = String.valueOf(monthStartMillis);
            endMillisText = String.valueOf(monthEndMillis);

            ArrayList thisMonthEvents = null;
            ArrayList[] monthEvents = new ArrayList[32];

            if (calendars != null) {
                for (Token next : (ArrayList<Token>) calendars) {
                    if (next.selected) {
                        // One list is reused for each selected calendar; clearing it is harmless
                        // because its events have already been copied into monthEvents.
                        if (thisMonthEvents == null) {
                            thisMonthEvents = new ArrayList();
                        } else {
                            thisMonthEvents.clear();
                        }

                        // this fills thisMonthEvents
                        addEvents(thisMonthEvents, next.code, next.label);

                        if (!thisMonthEvents.isEmpty()) {
                            int day, lastDay;
                            int[] begin, end;
                            for (TextStyle nextEvent : (ArrayList<TextStyle>) thisMonthEvents) {
                                // A single-day event goes into the slot given by startDate % 100,
                                // its day of month.
                                if (nextEvent.startDate == nextEvent.endDate) {
                                    day = nextEvent.startDate % 100;
                                    if (monthEvents[day] == null) monthEvents[day] = new ArrayList(8);
                                    monthEvents[day].add(nextEvent);
                                } else if (nextEvent.startDate < nextEvent.endDate) { // multi day event
                                    begin = LunarCalendar.decodeYmd(nextEvent.startDate);
                                    end = LunarCalendar.decodeYmd(nextEvent.endDate);
                                    // A start before this month is clamped to the 1st. The last
                                    // day is the end day when the end lies in this month,
                                    // otherwise the month's length. An end earlier than the
                                    // clamped start skips the event. Example: a start last month
                                    // and an end on the 5th fill slots 1 to 5.
                                    if (begin[0] == displayYear && begin[1] == displayMonth) {
                                        day = begin[2];
                                    } else { // started before this month
                                        begin[0] = displayYear;
                                        begin[1] = displayMonth;
                                        begin[2] = 1;
                                        day = 1;
                                    }
                                    if (begin[0] == end[0]) {
                                        if (begin[1] == end[1]) { // begin and end are the same month
                                            lastDay = end[2];
                                        } else if (begin[1] < end[1]) {
                                            lastDay = LunarCalendar.daysInMonth(begin[0], begin[1]);
                                        } else {
                                            continue;
                                        }
                                    } else if (begin[0] < end[0]) {
                                        lastDay = LunarCalendar.daysInMonth(begin[0], begin[1]);
                                    } else {
                                        continue;
                                    }
                                    // The same TextStyle object is added to every day of the
                                    // range, so a change to it shows on all of those days.
                                    for (; day <= lastDay; day++) {
                                        if (monthEvents[day] == null) monthEvents[day] = new ArrayList(31);
                                        monthEvents[day].add(nextEvent);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return monthEvents;
        }
        return null;
    }

    public ArrayList loadCalendars(Context context) {
        // Without READ_CALENDAR the saved selection is wiped and the loader disabled, and null is
        // returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            clearCalendars();
            return null;
        }

        String[] projection = new String[]{"_id", "name"};
        Uri uri = Uri.parse(context.getString(ResourceIds.googleCalendarUri));
        // The existing lists are cleared and refilled rather than replaced, so a list returned
        // earlier by getCalendars sees the new content.
        if (calendars == null) {
            calendars = new ArrayList(64);
            calendarsById = new SparseArray(64);
        } else {
            calendars.clear();
            calendarsById.clear();
        }
        // Local map of all named calendars, used only to resolve saved IDs; saved IDs of calendars
        // that no longer exist find nothing and are ignored.
        SparseArray allCalendarsById = new SparseArray(64);
        try {
            // resolver is set in init, so init must run before this; any exception here is logged,
            // and the lists returned so far stay as filled.
            Cursor cursor = resolver.query(uri, projection, null, null, null );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Token calendar;
                    do {
                        // Column 0 is _id and column 1 is name, following the projection above.
                        calendar = new Token(cursor.getInt(0), cursor.getString(1));
                        if (!TextUtils.isEmpty(calendar.label)) {
                            calendars.add(calendar);
                            allCalendarsById.append(calendar.code, calendar);
                        }
                    } while (cursor.moveToNext());
                }
                CursorUtils.closeCursor(cursor);
                // populate selected calendars
                int nextId;
                Token calendar;
                if (!calendars.isEmpty()) {
                    ArrayList savedIds = getSavedCalendarIds();
                    if (!savedIds.isEmpty()) {
                        for (Object nextSavedId : savedIds) {
                            nextId = (Integer) nextSavedId;
                            calendar = (Token) allCalendarsById.get(nextId);
                            if (calendar != null) {
                                calendar.selected = true;
                                calendarsById.append(calendar.code, calendar);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return calendars;
    }

    /**
     * Removes the saved preference as well as the lists; enabled stays false until saveSelection
     * stores a new selection.
     */
    public void clearCalendars() {
        if (calendars != null) calendars.clear();
        if (calendarsById != null) calendarsById.clear();
        PrefsUtils.putString(CALENDAR_ID_LIST, null);
        enabled = false;
    }

    /**
     * Persists the current selected flags: calendarsById is rebuilt, the IDs are written joined by
     * commas (codes 3 and 7 give "3,7") and enabled is set. With nothing selected it stores null
     * and disables. Returns the labels joined the same way, or null.
     */
    public String saveSelection() {
        StringBuilder sbIds = null;
        StringBuilder sbLabels = null;
        calendarsById.clear();
        for (Token next : (ArrayList<Token>) calendars) {
            if (next.selected) {
                calendarsById.append(next.code, next);
                if (sbIds == null) {
                    sbIds = new StringBuilder();
                    sbLabels = new StringBuilder();
                } else {
                    sbIds.append(",");
                    sbLabels.append(",");
                }
                sbIds.append(next.code);
                sbLabels.append(next.label);
            }
        }
        if (sbIds != null) {
            PrefsUtils.putString(CALENDAR_ID_LIST, sbIds.toString());
            enabled = true;
        } else {
            PrefsUtils.putString(CALENDAR_ID_LIST, null);
            enabled = false;
        }

        return !TextUtils.isEmpty(sbLabels) ? sbLabels.toString() : null;
    }

    /**
     * Appends the TextStyle events of one calendar for the displayed month, reading every row that
     * queryEvents returns. It relies on the month fields set by getEventsForMonth, and it uses the
     * shared calendar as scratch space throughout.
     */
    private void addEvents(ArrayList events, int calendarId, String calendarName) {
        Cursor cursor = queryEvents(calendarId, startMillisText, endMillisText);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                TextStyle event;
                String rrule, byDay, title, description;
                boolean addEvent, hasAlarm, onWeekday;
                int until, beginYear, beginMonthIndex, beginMonth, beginDay, weekday, weeks, jdn, time;
                int interval, count, color, i, tempInt, day, weekCounter, occurrences, columnCount;
                // Every title gets this symbol string as a prefix; a row with a null title gets
                // the symbol plus the untitled text.
                final String googleSymbol = context.getString(ResourceIds.symbolGoogle);
                final String untitled = googleSymbol + ResourceHelper.getString(ResourceIds.untitled);
                HashSet weekdays = null;
                char weekIndex;
                TextStyle firstEvent, occurrence;

                do {
                    // Column indexes follow the projection in query: 3 DTSTART, 4 DTEND, 5 RRULE,
                    // 6 ALL_DAY, 7 HAS_ALARM, 8 CALENDAR_COLOR.
                    event = new TextStyle(calendarId, calendarName);
                    event.startMillis = cursor.getLong(3);
                    event.endMillis = cursor.getLong(4);
                    event.rrule = cursor.getString(5);
                    event.allDay = 1 == cursor.getInt(6);
                    // The start is split into fields in the default zone; beginMonth is the
                    // 1-based month.
                    calendar.setTimeInMillis(event.startMillis);
                    beginYear = calendar.get(Calendar.YEAR);
                    beginDay = calendar.get(Calendar.DATE);
                    beginMonthIndex = calendar.get(Calendar.MONTH);
                    beginMonth = beginMonthIndex + 1;

                    rrule = event.rrule;

                    if (rrule == null) {
                        addEvent = true;
                    } else {
                        addEvent = false;
                        // parseUntil returns 0 for a rule without UNTIL, so the end check below
                        // applies only to rules that have one.
                        until = parseUntil(rrule);
                        if (until != 0 && monthStartJdn > until) {
                            // the recurrence ended before this month
                        } else if (rrule.startsWith("FREQ=YEARLY")) {
                            // A rule without UNTIL has no end; one with UNTIL must end on or after
                            // the start date.
                            if (until <= 0 || LunarCalendar.encodeYmd(beginYear, beginMonth, beginDay) <= until) {
                                // A yearly rule shows only in its start month. With COUNT=3 from
                                // year y it covers y, y+1 and y+2, so any displayed year from y+3
                                // on is dropped.
                                addEvent = beginMonth == displayMonth;
                                if (addEvent) {
                                    count = RruleParser.getIntParam(rrule, "COUNT", 0);
                                    if (count > 0 && count + beginYear <= displayYear) addEvent = false;
                                }
                            }
                            if (addEvent) {
                                interval = RruleParser.getIntParam(rrule, "INTERVAL", 0);
                                if (interval > 1) {
                                    // Steps from the start year by INTERVAL: with interval 2 from
                                    // y it visits y, y+2, y+4, so year y+3 is not shown. An
                                    // INTERVAL of 0 or 1 leaves addEvent unchanged.
                                    for (addEvent = false, tempInt = beginYear; tempInt <= displayYear; tempInt += interval) {
                                        if (tempInt == displayYear) {
                                            addEvent = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (rrule.startsWith("FREQ=MONTHLY")) {
                            addEvent = true;
                            count = RruleParser.getIntParam(rrule, "COUNT", 0);
                            if (count > 0) {
                                // Moves the start by COUNT minus one months to find the last
                                // occurrence. When that month still lies in range, the calendar is
                                // reset so the time fields come from the start again.
                                calendar.add(Calendar.MONTH, count - 1);
                                // Example: COUNT=4 starting in month 10 moves three months to
                                // month 1 of the next year; if that day lies before this month's
                                // first day, the series is already over.
                                if (LunarCalendar.encodeYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, beginDay) < monthStartJdn) {
                                    addEvent = false;
                                } else {
                                    calendar.setTimeInMillis(event.startMillis); // reset the calendar
                                }
                            }
                            if (addEvent) {
                                byDay = RruleParser.getParam(rrule, "BYDAY", null);
                                if (!CursorUtils.isNullOrEmpty(byDay)) {
                                    // Only a BYDAY that begins with a digit moves the day; any
                                    // other form keeps the start's day of month.
                                    weekIndex = byDay.charAt(0);
                                    if (Character.isDigit(weekIndex)) {
                                        // a leading digit selects the n-th given weekday of the month, e.g. BYDAY=3WE
                                        for (weekday = 0, i = 1; i < WEEKDAYS.length; i++) {
                                            if (byDay.endsWith(WEEKDAYS[i])) {
                                                weekday = i;
                                                break;
                                            }
                                        }
                                        if (weekday != 0) { // WEEKDAYS[0] is null
                                            // The digit counts from 1, so '3' gives two extra
                                            // weeks after the first matching weekday.
                                            weeks = weekIndex - '1';
                                            calendar.set(displayYear, displayMonth - 1, 1);
                                            day = calendar.get(Calendar.DAY_OF_WEEK);
                                            beginDay = 1;
                                            // Walks from the weekday of the 1st to the wanted
                                            // weekday, wrapping Saturday to Sunday. Example: the
                                            // 1st is a Tuesday (3) and BYDAY=2FR wants weekday 6;
                                            // three steps bring beginDay to 4, and one added week
                                            // gives the 11th.
                                            while (day != weekday) {
                                                if (day >= Calendar.SATURDAY) {
                                                    day = Calendar.SUNDAY;
                                                } else {
                                                    day++;
                                                }
                                                beginDay++;
                                            }
                                            for (i = 0; i < weeks; i++) {
                                                beginDay += 7;
                                            }
                                            // An n-th weekday that does not exist in this month,
                                            // such as a fifth Friday, hides the event.
                                            if (beginDay > LunarCalendar.daysInMonth(displayYear, displayMonth)) addEvent = false;
                                        }
                                    }
                                }
                            }
                            if (addEvent) {
                                interval = RruleParser.getIntParam(rrule, "INTERVAL", 0);
                                if (interval > 1) {
                                    addEvent = false;
                                    // Moves beginMonth forward by INTERVAL, wrapping past 12 into
                                    // the next year, until the displayed year is reached. Month 11
                                    // with interval 3 becomes 14, which turns into month 2 of the
                                    // following year. The loop stops early once a month in the
                                    // displayed year passes displayMonth.
                                    for (tempInt = beginYear; tempInt <= displayYear; ) {
                                        if (tempInt == displayYear) {
                                            if (beginMonth == displayMonth) {
                                                addEvent = true;
                                                break;
                                            }
                                            if (beginMonth > displayMonth) break;
                                        }
                                        beginMonth += interval;
                                        if (beginMonth > 12) {
                                            tempInt++;
                                            beginMonth %= 12;
                                        }
                                    }
                                }
                                // The monthly event is then placed in the displayed month, on
                                // beginDay.
                                beginMonth = displayMonth;
                            }
                        } else {
                            // weekly and daily occurrences are added here, one event per day
                            if (rrule.startsWith("FREQ=WEEKLY")) {
                                if (weekdays == null) weekdays = new HashSet(7);
                                // weekdays receives the BYDAY days; the code below reads them as
                                // Calendar weekday numbers through contains and size.
                                if (RruleParser.parseByDay(rrule, weekdays)) {
                                    interval = RruleParser.getIntParam(rrule, "INTERVAL", 0);
                                    count = RruleParser.getIntParam(rrule, "COUNT", 0);
                                    cursor.getInt(0);
                                    // The time of day of the series start, packed with the same
                                    // encoder as the dates, is shared by every occurrence.
                                    time = LunarCalendar.encodeYmd(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                                    description = cursor.getString(2);
                                    hasAlarm = cursor.getInt(7) == 1;
                                    color = cursor.getColumnCount() >= 9 ? cursor.getInt(8) : 0;
                                    if (color == 0) {
                                        event.setColor(Color.LTGRAY);
                                    }
                                    title = cursor.getString(1);
                                    if (title != null) title = googleSymbol + title; else title = untitled;
                                    jdn = LunarCalendar.encodeYmd(beginYear, beginMonth, beginDay);
                                    // The calendar is put on the series start date, and its
                                    // weekday marks the first day of every counted week from here
                                    // on.
                                    calendar.set(beginYear, beginMonthIndex, beginDay);
                                    // For a series that began before this month, the calendar
                                    // steps forward seven days at a time until it reaches or
                                    // passes the month's first day. Each counted week adds
                                    // weekdays.size() occurrences, and with INTERVAL only every
                                    // interval-th week counts, so COUNT can still be applied.
                                    // Without INTERVAL and COUNT this counting is skipped.
                                    if (monthStartJdn > jdn) {
                                        day = firstWeekday;
                                        weekCounter = 0;
                                        occurrences = 0;
                                        if (interval > 0 || count > 0) {
                                            // count the occurrences before this month
                                            do {
                                                if (interval > 0) {
                                                    if (weekCounter++ % interval == 0) occurrences += weekdays.size();
                                                } else {
                                                    occurrences += weekdays.size();
                                                }
                                                calendar.add(Calendar.DATE, 7);
                                            } while (monthStartJdn > LunarCalendar.encodeYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
                                            // weeks begin on the weekday of the series start; days of the
                                            // last counted week from the month start on are counted below
                                            weekCounter--;
                                            // Example: a series starting on Monday (2) in a month
                                            // that begins on Thursday (5), with Friday in BYDAY.
                                            // The loop checks weekdays 5, 6, 7 and 1, so Friday is
                                            // removed here and counted again by the daily walk
                                            // below.
                                            if (interval <= 0 || weekCounter % interval == 0) {
                                                for (tempInt = day; tempInt != calendar.get(Calendar.DAY_OF_WEEK); tempInt = tempInt % 7 + 1) {
                                                    if (weekdays.contains(tempInt)) occurrences--;
                                                }
                                            }
                                        }
                                        // From here on, days are walked from the month's first day
                                        // only.
                                        jdn = monthStartJdn;
                                    } else {
                                        day = calendar.get(Calendar.DAY_OF_WEEK);
                                        // For a series starting inside this month, day is the
                                        // start's weekday, and weekCounter begins at -1 so the
                                        // first day's increment makes the first week number 0.
                                        weekCounter = -1;
                                        occurrences = 0;
                                    }
                                    // The walk never goes past the month's last day, even when
                                    // UNTIL is later or absent.
                                    if (until <= 0 || until >= monthEndJdn) until = monthEndJdn;
                                    // When COUNT was already used up before this month, jdn is set
                                    // past until so no day is visited.
                                    if (count > 0 && occurrences > count) jdn = until + 1;
                                    // day advances as a Calendar weekday from 1 to 7 while the
                                    // calendar itself stays fixed; weekCounter grows each time day
                                    // reaches the series start weekday, and with INTERVAL, weeks
                                    // whose number is not a multiple of it are skipped.
                                    for (firstEvent = null; jdn <= until; jdn++) {
                                        // a new week begins on the weekday of the series start
                                        if (day == calendar.get(Calendar.DAY_OF_WEEK)) weekCounter++;
                                        onWeekday = weekdays.contains(day);
                                        if (day == Calendar.SATURDAY) day = Calendar.SUNDAY;
                                        else ++day;

                                        if (onWeekday) {
                                            if (interval > 0) {
                                                if (weekCounter % interval != 0) continue;
                                            }
                                            if (count <= 0 || occurrences < count) {
                                                // The first occurrence reuses the row's TextStyle.
                                                // Each later occurrence is a new object that copies
                                                // rrule and allDay, while firstEvent keeps pointing
                                                // at the row's object.
                                                if (firstEvent == null) {
                                                    occurrence = event;
                                                } else {
                                                    occurrence = new TextStyle(calendarId, calendarName);
                                                    occurrence.rrule = firstEvent.rrule;
                                                    occurrence.allDay = firstEvent.allDay;
                                                    event = firstEvent;
                                                }
                                                occurrence.startDate = jdn;
                                                occurrence.startMillis = occurrence.endMillis = jdn;
                                                occurrence.startTime = time;
                                                occurrence.endDate = jdn;
                                                occurrence.endTime = time;
                                                occurrence.title = title;
                                                occurrence.description = description;
                                                occurrence.hasAlarm = hasAlarm;
                                                occurrence.setColor(color);
                                                events.add(occurrence);
                                                occurrences++;
                                                firstEvent = event;
                                                event = occurrence;
                                            }
                                        }
                                    }
                                }
                            } else if (rrule.startsWith("FREQ=DAILY")) {
                                // Daily rules default to INTERVAL 1. i counts every occurrence
                                // from the series start, including those before the month, so
                                // COUNT limits the whole series. Example: COUNT=10 every 2 days
                                // from the 25th of a 31-day previous month uses four dates there
                                // (25, 27, 29, 31), leaving 2, 4, 6, 8, 10 and 12 here.
                                count = RruleParser.getIntParam(rrule, "COUNT", 0);
                                interval = RruleParser.getIntParam(rrule, "INTERVAL", 1);
                                jdn = LunarCalendar.encodeYmd(beginYear, beginMonth, beginDay);
                                if (until <= 0 || until >= monthEndJdn) until = monthEndJdn;
                                time = LunarCalendar.encodeYmd(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                                columnCount = cursor.getColumnCount();
                                cursor.getInt(0);
                                description = cursor.getString(2);
                                hasAlarm = cursor.getInt(7) == 1;
                                color = columnCount >= 9 ? cursor.getInt(8) : 0;
                                if (color == 0) {
                                    event.setColor(Color.LTGRAY);
                                }
                                title = cursor.getString(1);
                                if (title != null) title = googleSymbol + title; else title = untitled;
                                firstEvent = null;
                                // The calendar still holds the series start from the top of the
                                // row, and jdn is re-encoded from it after each step, so the walk
                                // crosses month ends correctly.
                                for (i = 0; (count == 0 || i < count) && jdn <= until; jdn = LunarCalendar.encodeYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                        calendar.get(Calendar.DATE)), i++) {
                                    // Only occurrences from the month's first day on are added;
                                    // earlier ones still count toward COUNT.
                                    if (monthStartJdn <= jdn) {
                                        if (firstEvent == null) {
                                            occurrence = event;
                                        } else {
                                            occurrence = new TextStyle(calendarId, calendarName);
                                            occurrence.rrule = firstEvent.rrule;
                                            occurrence.allDay = firstEvent.allDay;
                                            event = firstEvent;
                                        }
                                        occurrence.startDate = jdn;
                                        occurrence.startMillis = occurrence.endMillis = jdn;
                                        occurrence.startTime = time;
                                        occurrence.endDate = jdn;
                                        occurrence.endTime = time;
                                        occurrence.title = title;
                                        occurrence.description = description;
                                        occurrence.hasAlarm = hasAlarm;
                                        occurrence.setColor(color);
                                        events.add(occurrence);
                                        firstEvent = event;
                                        event = occurrence;
                                    }
                                    calendar.add(Calendar.DATE, interval);
                                }
                            }
                            // Weekly and daily rows have already added their own events, so the
                            // shared single-event path below is skipped for them.
                            addEvent = false;
                        }
                    }

                    if (addEvent) {
                        if (rrule != null) {
                            // A yearly or monthly repeat is shown on its day in this month, so its
                            // start and end move there together.
                            calendar.setTimeInMillis(event.startMillis);
                            calendar.set(displayYear, displayMonth - 1, beginDay);
                            // The end moves by the same distance as the start, so the event keeps
                            // its length in the new month.
                            if (event.endMillis != 0) event.endMillis += calendar.getTimeInMillis() - event.startMillis;
                            event.startMillis = calendar.getTimeInMillis();
                            beginYear = displayYear;
                        }
                        // A row without RRULE keeps its own start date, which may lie in an
                        // earlier month.
                        event.startDate = LunarCalendar.encodeYmd(beginYear, beginMonth, beginDay);
                        time = LunarCalendar.encodeYmd(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                        event.startTime = time;

                        if (event.endMillis != 0 && event.endMillis >= event.startMillis ) {
                            // The all-day end is exclusive, so a span over one day steps back a
                            // day: a three-day event ends two days after its start. A span of
                            // exactly 86400000 ms or of zero ends on its start day, but only when
                            // it starts at or after the month start; otherwise continue skips the
                            // row and moves to the next one.
                            if (event.allDay) { // all day
                                long span = event.endMillis - event.startMillis;
                                if (span > 0 && span != 86400000L) {
                                    calendar.setTimeInMillis(event.endMillis);
                                    if (span > 86400000L) {
                                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                                    }
                                    event.endDate = LunarCalendar.encodeYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                                    event.endTime = LunarCalendar.encodeYmd(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

                                } else if (event.startMillis >= monthStartMillis) {
                                    event.endDate = event.startDate;
                                    event.endTime = time;
                                } else {
                                    continue;
                                }
                            } else {
                                // A timed event takes its end date and time from endMillis in the
                                // default zone.
                                calendar.setTimeInMillis(event.endMillis);
                                event.endDate = LunarCalendar.encodeYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                                event.endTime = LunarCalendar.encodeYmd(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                            }
                        } else {
                            // With no end, or an end before the start, the event ends on its start
                            // date and time.
                            event.endDate = event.startDate;
                            event.endTime = time;
                        }

                        title = cursor.getString(1);
                        if (title != null) title = googleSymbol + title; else title = untitled;
                        event.title = title;
                        event.description = cursor.getString(2);
                        event.hasAlarm = cursor.getInt(7) == 1;
                        // The color column exists only with the nine-column projection; otherwise
                        // the TextStyle keeps whatever color it had.
                        if (cursor.getColumnCount() >= 9) {
                            event.setColor(cursor.getInt(8));
                        }
                        events.add(event);
                    }
                } while (cursor.moveToNext());
            }
            CursorUtils.closeCursor(cursor);
        }
    }

    /**
     * The seven selection arguments fill the placeholders in order: the calendar ID, then start
     * and end three times.
     */
    private Cursor queryEvents(int calendarId, String start, String end) {
        // events of the calendar that touch the month, plus recurring ones that started before it
        return query(CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                CalendarContract.Events.DELETED + " = 0 AND ((" +
                CalendarContract.Events.DTSTART + " >= ? AND " +
                CalendarContract.Events.DTSTART + " < ?) OR " +
                " (" + CalendarContract.Events.DTEND + " > ? AND "  +
                CalendarContract.Events.DTEND + " < ?) OR " +
                " (" + CalendarContract.Events.DTSTART + " <= ? AND " +
                " (" + CalendarContract.Events.DTEND + " >= ? OR " +
                "  " + CalendarContract.Events.RRULE + " like 'FREQ=DAILY%' OR " +
                "  " + CalendarContract.Events.RRULE + " like 'FREQ=WEEKLY%' OR " +
                "  " + CalendarContract.Events.RRULE + " like 'FREQ=YEARLY%' OR " +
                "  " + CalendarContract.Events.RRULE + " like 'FREQ=MONTHLY%')" +
                "))", new String[]{String.valueOf(calendarId), start, end, start, end, start, end}, null);
    }

    /**
     * Returns a cursor already positioned on its first row. It returns null when an argument is
     * null, when the resolver returns null, or when there are no rows; an empty cursor is closed
     * here, and callers close the cursors they get.
     */
    private Cursor query(String whereClause, String[] whereArgs, String orderBy) {
        if (whereClause != null && whereArgs != null) {
            // The order of these columns sets the indexes that addEvents reads.
            String[] columns = {
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.RRULE,
                    CalendarContract.Events.ALL_DAY,
                    CalendarContract.Events.HAS_ALARM,
                    CalendarContract.Events.CALENDAR_COLOR
            };
            // same columns without the calendar color
            String[] columns_legacy = {
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.RRULE,
                    CalendarContract.Events.ALL_DAY,
                    CalendarContract.Events.HAS_ALARM
            };

            Cursor cursor;
            try {
                // If the full projection throws, the query is repeated without CALENDAR_COLOR and
                // addEvents then sees eight columns; an exception from the retry passes to the
                // caller.
                cursor = resolver.query(eventUri, columns, whereClause, whereArgs, orderBy);
            } catch (Exception e) {
                cursor = resolver.query(eventUri, columns_legacy, whereClause, whereArgs, orderBy);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) return cursor;
                CursorUtils.closeCursor(cursor);
            }
        }
        return null;
    }

    // return UNTIL from a recurrence rule
    private int parseUntil(String rrule) {
        // Returns 0 when the rule has no UNTIL. Otherwise it keeps the first eight characters, the
        // date part of an RFC 5545 UNTIL value, and parses them as an int that callers compare
        // directly with encoded dates such as monthStartJdn; when CursorUtils.parseIntOrDefault
        // cannot parse the text, -1 is returned.
        int until = 0;
        String stUntil = RruleParser.getParam(rrule, "UNTIL", null);
        if (stUntil != null) {
            if (stUntil.length() > 8) {
                stUntil = stUntil.substring(0, 8);
            }
            until = CursorUtils.parseIntOrDefault(stUntil, -1);
        }
        return until;
    }
}
