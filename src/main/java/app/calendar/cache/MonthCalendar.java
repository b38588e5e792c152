/*
 * Builds the data for one calendar month: a title, an optional ganji (sexagenary) text, and a grid
 * of weeks whose day cells carry lunar dates and holiday and anniversary labels. Construction
 * calls setDate, which stores the date, sets the dirty flag and formats the text; buildWeeks then
 * fills the weeks list. The static initialize must run before either, because it loads the
 * resource strings, the date format and the display flags that both read. All instances share one
 * static Calendar, which toDate and buildWeeks reset to a fixed date before each use.
 */
package app.calendar.cache;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.sub.monthcal.view.MonthView;

import calendar.view.CalendarDayCell;
import calendar3.CalendarEventLoader;
import calendar.ganji.ConfigLoader;
import calendar.ganji.GanjiCalendar;
import calendar.ganji.Zodiac;
import res.R;
import app.store.Settings2;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MonthCalendar {

    /**
     * Month is zero-based, as Calendar uses it; day 0 means no single day is chosen.
     */
    public int year, month, day;
    /**
     * year * 100 + month, set in setDate; 0 makes buildWeeks give up.
     */
    public int dateKey;
    /**
     * A list of weeks, each a list of seven DateInfo cells, filled by buildWeeks.
     */
    public List weeks;
    public Date date;
    public String title;
    public String lunarText;

    /**
     * Per-day values from Settings2 for dateKey, read in buildWeeks at day-of-month minus one to
     * set DateInfo.index.
     */
    public int[] lunarDays;
    /**
     * Per-day characters from Settings2 for dateKey + 1; any character other than 'f' marks the
     * cell as flagged.
     */
    public char[] workFlags;

    /**
     * Set by setDate when the weeks need rebuilding; buildWeeks does nothing while it is false.
     */
    public boolean dirty;

    /**
     * Mode bit 1 asks setDate for the ganji text, bit 2 for the month title.
     */
    public MonthCalendar(int year, int month, int mode) {
        setDate(year, month, 0, mode);
    }

    public MonthCalendar(int year, int month, int day, int mode) {
        setDate(year, month, day, mode);
    }

    /**
     * Shared by every instance; each use first sets it to a known date, so earlier state does not
     * carry over.
     */
    private static Calendar calendar = LocaleUtils.getCalendar();

    /**
     * Guards initialize so that it runs once until release clears it.
     */
    private static boolean initialized;
    public static boolean showLunarTitle;
    public static boolean showLunarInSolarCell;
    public static boolean showHolidayNames;

    private static DateFormat dateFormatC;
    /**
     * Label and format strings filled by initialize and read by buildWeeks and setDate.
     */
    private static String
            brokenDayName,  // 브로큰데이
            luckyDayName,   // 손없는 날
            supplementHolidayName,  // 대체공휴일
            temporaryHolidayName,   // 임시공휴일
            jungbokName,    // 중복: 복날
            chobokName,     // 초복: 복날
            malbokName,     // 말복: 복날
            easterName,     // 부활절
            airForceDayName,    // 3월 셋째 수요일 (상공의날)
            seaProtectionDayName,    // 3월 넷째 금요일 (서해수호의날)
            cooperativeDayName,    // 7월 첫째 토요일 (협동조합의날)
            infoProtectionDayName,    // 7월 둘째 수요일 (정보보호의날)
            adultDayName,    // 5월 셋째 월요일 (성년의날)
            hanSikName,      // 한식
            cultureDayName,     // 10월 셋째 토요일 (문화의날)
            cultureHasDayName,     // 문화가 있는 날 (매달 마지막 수요일)
            homelandReserveDayName, // 4월 첫째 금요일: 향토예비군의 날
            financeDayName, // 10월 마지막 화요일: 금융의 날
            monthCellTitleFmt1,
            monthCellTitleFmt2,
            monthCellGanjiFmt,
            koreanMonthNames[];

    public static void initialize(Context context) {
        // A repeated call keeps the strings and flags that are already loaded.
        if (initialized) return;
        initialized = true;
        calendar = LocaleUtils.getCalendar();
        dateFormatC = new SimpleDateFormat(context.getString(R.string.format_calendar_month_day), LocaleUtils.locale);
        HlcApplication app = HlcApplication.createInstance(context);
        Context themedContext = app.getThemedContext();
        // The strings read from themedContext below fall back to the plain context when the
        // application has no themed context.
        if (themedContext == null) themedContext = context;

        supplementHolidayName = context.getString(R.string.notr_supplementHoliday);
        temporaryHolidayName = context.getString(R.string.notr_temporaryHoliday);

        luckyDayName = context.getString(R.string.notr_손없는날);
        brokenDayName = context.getString(R.string.brokenday1);

        airForceDayName = context.getString(R.string.notr_상공의날);
        seaProtectionDayName = context.getString(R.string.notr_서해수호의날);
        homelandReserveDayName = context.getString(R.string.notr_향토예비군날);
        cooperativeDayName = context.getString(R.string.notr_협동조합의날);
        infoProtectionDayName = context.getString(R.string.notr_정보보호의날);
        cultureDayName = context.getString(R.string.notr_문화의날);
        financeDayName = context.getString(R.string.notr_금융의날);
        cultureHasDayName = context.getString(R.string.notr_문화가있는날);

        hanSikName = themedContext.getString(R.string.notr_한식fmt);
        adultDayName = themedContext.getString(R.string.notr_성년의날fmt);
        easterName = themedContext.getString(R.string.notr_부활절fmt);
        chobokName = themedContext.getString(R.string.notr_초복fmt);
        jungbokName = themedContext.getString(R.string.notr_중복fmt);
        malbokName = themedContext.getString(R.string.notr_말복fmt);

        monthCellTitleFmt1 = themedContext.getString(R.string.monthlyCalCellTitleFmt1);
        monthCellTitleFmt2 = themedContext.getString(R.string.monthlyCalCellTitleFmt2);
        monthCellGanjiFmt = themedContext.getString(R.string.monthlyCalCellTitleGanjiFmt);
        koreanMonthNames = context.getResources().getStringArray(R.array.korHangulDateMonth);

        // Both views take their colour mode from the application's dark-theme setting at this
        // moment.
        MonthView.setSeasonMode(app.isDarkTheme());
        CalendarDayCell.setHighlightDayText(app.isDarkTheme());

        // Loads the preference flags last, so that every string is in place first.
        loadDisplayFlags();
        loadHolidayFlag();
    }

    /**
     * Clears the shared calendar and format, so initialize must run again before further use.
     */
    public static void release() {
        if (!initialized) return;
        initialized = false;
        calendar = null;
        dateFormatC = null;
    }

    /**
     * Public, so a settings screen can refresh the flag without a full initialize.
     */
    public static void loadHolidayFlag() {
        showHolidayNames = PrefsUtils.getBoolean("2390714069", false);
    }

    // 부활절 테이블 인덱스 (3, 4월)
    private int springYearIndex(final int _year, final int _month) {
        // Only zero-based months 2 and 3 in years 2001 to 2037 have an Easter row; for example
        // April 2010 gives row 9.
        return (_month == 2 || _month == 3) && _year >= 2001 && _year <= 2037 ? _year - 2001 : -1;
    }

    /**
     * Re-reads the two display flags that buildWeeks and setDate use for cell and title text.
     */
    public static void loadDisplayFlags() {
        showLunarTitle = PrefsUtils.getBoolean("월별목록_간지표시", false);
        showLunarInSolarCell = PrefsUtils.getBoolean("391464236", false);
    }

    /**
     * Sets arr[0] to the row in the solar-term table and arr[1] to the first term of the month,
     * two terms per month; for example June 1990 (month 5) gives 90 and 10. Years outside 1900 to
     * 2050 set both to -1.
     */
    private void fillLunarYearMonth(int year, int month, int[] arr) {
        if (year < 1900 || year > 2050) {
            arr[1] = arr[0] = -1;
        } else {
            arr[0] = year - 1900;
            arr[1] = month * 2;
        }
    }

    // 복날 테이블 인덱스 (7, 8월)
    private int festivalYearIndex(final int _year, final int _month) {
        // Only zero-based months 6 and 7 in years 2005 to 2025 have a row; for example 2020 gives
        // row 15.
        return (_month == 6 || _month == 7) && _year >= 2005 && _year <= 2025 ? _year - 2005 : -1;
    }

    public Date toDate() {
        final Calendar calendar = MonthCalendar.calendar;
        // A day of 0 counts as the first of the month.
        calendar.set(year, month, day > 0 ? day : 1);
        return calendar.getTime();
    }

    public List getWeeks() {
        return weeks;
    }

    /**
     * LunarCalendar.month is compared with month + 1, so it holds a one-based month, and the day
     * is ignored.
     */
    public boolean isToday() {
        return month + 1 == LunarCalendar.month && year == LunarCalendar.year;
    }

    public boolean hasWeeks() {
        return weeks != null && !weeks.isEmpty();
    }

    /**
     * Passing false ends the grid after the last week that holds days of this month.
     */
    public boolean build() {
        return buildWeeks(false);
    }

    public boolean buildWeeks(boolean future) {
        // An unchanged month keeps its existing weeks and counts as success.
        if (!dirty) return true;
        if (dateKey == 0) return false;
        if (weeks == null) weeks = new ArrayList();
        else weeks.clear();
        // Starts from the first of the month, then steps back to the start of its week.
        calendar.set(year, month, 1);

        final int first_weekday = calendar.get(Calendar.DAY_OF_WEEK);

        // Days back to the locale's first weekday. With weeks starting on Sunday (1) and the first
        // on a Wednesday (4), it goes back 3. With weeks starting on Monday (2) and the first on a
        // Sunday (1), the difference is +1, which becomes -6.
        int i = calendar.getFirstDayOfWeek() - first_weekday;
        if (i > 0) i -= 7;
        calendar.add(Calendar.DATE, i);

        int _year = calendar.get(Calendar.YEAR);
        int _month = calendar.get(Calendar.MONTH);
        int month_day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        // Counts how many times each weekday (1 to 7) has appeared in the current grid month, used
        // for nth-weekday days; index 0 is unused.
        int[] s_counts = new int[8];
        this.lunarDays = Settings2.getMicArray(dateKey);
        this.workFlags = Settings2.getPmmArray(dateKey + 1);

        // Holds fixed-date rows for the month the grid starts in, which is often the previous
        // month; it is reloaded at each month change.
        int[][] input = CalendarData.fixedDayTable[_month];

        // Row and next solar-term index for the grid month; the term index advances after each
        // matching day.
        final int[] iak = new int[2];
        fillLunarYearMonth(_year, _month, iak);

        // fes_i: 복날, fes_wki: 부활절, fes_han: 한식
        int fes_i = festivalYearIndex(_year, _month);
        int fes_wki = springYearIndex(_year, _month);
        // Uses the displayed year and month, not the grid's month.
        final int fes_han = ConfigLoader.getHansikDay(year, month, iak);

        final CalendarEventLoader loader = CalendarEventLoader.getInstance();
        // Per-day event lists for the displayed month, or null when the loader is disabled.
        ArrayList[] entries = loader.isEnabled() ? loader.getEventsForMonth(year, month + 1) : null;

        final SparseArray<Pair<String, int[]>> solar_23 = CalendarData.lunarHolidays;
        int lastDayOfMonth = 0;
        ArrayList entryList;
        String gmText = null;
        final StringBuilder builder = new StringBuilder();
        // A grid holds at most six weeks.
        while (weeks.size() < 6) {
            // 표시할 달이 끝나면 다음 주는 만들지 않습니다.
            if (!future && (_year > year || _year >= year && _month >= month + 1)) {
                // Only checked at the start of a week, so the last week still runs to its seventh
                // day and may include days of the next month.
                return true;
            }

            // The week is added before it is filled, so the size check above counts it.
            final List week = new ArrayList();
            weeks.add(week);
            int prevMonth = _month;
            for (int cell = 0; cell < 7; cell++) {
                final DateInfo dateInfo = new DateInfo(_year, _month, month_day, weekday);
                if (lunarDays != null) {
                    // Stored zero-based.
                    dateInfo.index = lunarDays[month_day - 1] - 1;
                }
                if (workFlags != null) {
                    dateInfo.flagged = workFlags[month_day - 1] != 'f';
                }
                final int solarMonth = _month + 1;
                // Only cells of the displayed month get these three values. Being today and
                // matching the chosen day are tracked separately.
                if (_month == month) {
                    dateInfo.holiday = true;
                    dateInfo.workday = LunarCalendar.monthIndex == _month && month_day == LunarCalendar.day && _year == LunarCalendar.year;
                    dateInfo.special = day > 0 && day == month_day;
                }
                dateInfo.loadLunar();
                if (_year >= 1900 && _year <= 2050) {
                    if (showLunarInSolarCell) {
                        builder.setLength(0);
                        // The bold month ganji is cached and rebuilt only on the first cell and on
                        // each lunar first day. Other cells reuse it before the dot and day ganji.
                        if (gmText == null || dateInfo.lunarDay == 1) {
                            builder.append("<b>");
                            builder.append(GanjiCalendar.monthGanjiHanja(_year, solarMonth, month_day));
                            builder.append("</b>");
                            gmText = builder.toString();
                            builder.setLength(0);
                        }
                        builder.append(gmText);
                        builder.append('.');
                        builder.append(GanjiCalendar.dayGanjiHangul(_year, solarMonth, month_day));
                        final String s = builder.toString();
                        // The broken-day check uses the same script as the day ganji just added,
                        // Hangul here and Hanja in the other branch.
                        if (showHolidayNames && Zodiac.isBrokenDayHangul(s, weekday)) {
                            dateInfo.important = true;
                        }
                        dateInfo.addLabel(s, 8);
                    } else {
                        builder.setLength(0);
                        if (gmText == null || dateInfo.lunarDay == 1) {
                            builder.append("<b>");
                            builder.append(GanjiCalendar.monthGanjiHangul(_year, solarMonth, month_day));
                            builder.append("</b>");
                            gmText = builder.toString();
                            builder.setLength(0);
                        }
                        builder.append(gmText);
                        builder.append('.');
                        builder.append(GanjiCalendar.dayGanjiHanja(_year, solarMonth, month_day));
                        final String s = builder.toString();
                        if (showHolidayNames && Zodiac.isBrokenDayHanja(s, weekday)) {
                            dateInfo.important = true;
                        }
                        dateInfo.addLabel(s, 8);
                    }
                }
                if (CalendarData.isSupplementHoliday(_year, solarMonth, month_day)) {
                    dateInfo.addLabel(supplementHolidayName, 2);
                }
                if (CalendarData.isTemporaryHoliday(_year, solarMonth, month_day)) {
                    dateInfo.addLabel(temporaryHolidayName, 2);
                }

                final String fromSP = CalendarData.getSpecialHoliday(_year, solarMonth, month_day);
                if (fromSP != null) {
                    dateInfo.addLabel(fromSP, 2);
                }

                // Judging by the 1229 check below, the key is lunar month * 100 + day.
                final int lunarMonthDay = dateInfo.getLunarMonthDay();
                final Pair<String, int[]> lunarHoliday = solar_23 != null ? solar_23.get(lunarMonthDay)
                        : null;
                // A lunarLeap of 1 skips the lookup, so leap-month dates get no lunar holiday
                // label.
                if (lunarHoliday != null && dateInfo.lunarLeap != 1) {
                    // The label for lunar 12/29 is added only when the previous year's twelfth
                    // lunar month has 29 days; every other key is labelled without a condition.
                    if (lunarMonthDay == 1229) {
                        // 음력 12월 29일: 전년 음력 12월이 29일로 끝날 때만
                        if (LunarCalendar2.lunarMonthDays(_year - 1, 12, false) == 29) {
                            dateInfo.addLabel(lunarHoliday.first, lunarHoliday.second[2]);
                        }
                    } else {
                        dateInfo.addLabel(lunarHoliday.first, lunarHoliday.second[2]);
                    }
                }

                // 날짜별 고정 기념일
                final int[] input_i = input[month_day - 1];
                final int labelFlag = input_i[2];
                if (labelFlag > 0) {
                    if (input_i.length > 3) {
                        // A row [x, y, f0, f1] gives _i = 1, so names 0 and 1 get flags f0 and f1;
                        // each name k pairs with the flag at k + 2.
                        final int _i = input_i.length - 3;
                        for (int k = 0; k <= _i; k++) {
                            dateInfo.addLabel(CalendarData.fixedDayNames[_month][month_day - 1][k], input[month_day - 1][k + 2]);
                        }
                    } else if (input_i.length == 3) {
                        dateInfo.addLabel(CalendarData.fixedDayNames[_month][month_day - 1][0], labelFlag);
                    }
                }

                // 절기
                if (dateInfo.holiday) {
                    // Solar terms are marked only on cells of the displayed month, by matching the
                    // table's day for the current term index.
                    if (iak[0] >= 0 && CalendarData.solarTermDays[iak[0]][iak[1]] == month_day) {
                        dateInfo.memo = CalendarData.solarTermNames[iak[1]];
                        // Stops at the row's last index, so later cells cannot read past the row.
                        if (iak[1] < CalendarData.solarTermDays[iak[0]].length - 1) iak[1]++;
                    }
                }

                // 손없는 날: 음력 끝자리가 9, 0인 날
                if (dateInfo.lunarDay > 0) {
                    // Lunar days 9, 10, 19, 20, 29 and 30 get the label.
                    int lunar_temp2 = dateInfo.lunarDay % 10;
                    if (lunar_temp2 == 0 || lunar_temp2 == 9) {
                        dateInfo.addLabel(luckyDayName, 16);
                    }
                }
                // important was set only by the broken-day check above, which needs
                // showHolidayNames.
                if (dateInfo.important) {
                    dateInfo.addLabel(brokenDayName, 512);
                }

                // 복날
                if (fes_i >= 0) {
                    // The row holds the July days of the first and middle bok days at 0 and 1, and
                    // the August day of the last at 2.
                    if (_month == 6) {
                        final int[] bok = CalendarData.bokDays[fes_i];
                        if (month_day == bok[0]) {
                            dateInfo.addLabel(chobokName, 64);
                        } else if (month_day == bok[1]) {
                            dateInfo.addLabel(jungbokName, 64);
                        }
                    } else if (_month == 7 && month_day == CalendarData.bokDays[fes_i][2]) {
                        dateInfo.addLabel(malbokName, 64);
                    }
                }

                // 부활절
                if (fes_wki >= 0 && (_month == 2 || _month == 3)) {
                    // An Easter row is [one-based month, day], so the month is checked as well as
                    // the day.
                    if (month_day == CalendarData.easterDates[fes_wki][1]
                            && solarMonth == CalendarData.easterDates[fes_wki][0]) {
                        dateInfo.addLabel(easterName, 128);
                    }
                }

                // Because the counts reset when the month changes, a count of 3 on weekday 4 means
                // the third Wednesday of that month.
                int day_of_week_in_month = s_counts[weekday] + 1;
                s_counts[weekday] = day_of_week_in_month;
                if (_month == 2) {
                    // 3월 셋째 수요일 (상공의날)
                    if (weekday == 4 && day_of_week_in_month == 3) {
                        dateInfo.addLabel(airForceDayName, 32);
                    }
                    // 3월 넷째 금요일 (서해수호의날)
                    if (weekday == 6 && day_of_week_in_month == 4 && _year >= 2016) {
                        dateInfo.addLabel(seaProtectionDayName, 32);
                    }
                } else if (_month == 3) {
                    if (fes_han == month_day) {
                        dateInfo.addLabel(hanSikName, 32);
                    }

                    // 4월 첫째 금요일: 향토예비군의 날
                    if (weekday == 6 && day_of_week_in_month == 1) {
                        dateInfo.addLabel(homelandReserveDayName, 32);
                    }
                } else if (_month == 4) {
                    // 5월 셋째 월요일 (성년의날)
                    if (weekday == 2 && day_of_week_in_month == 3)
                        dateInfo.addLabel(adultDayName, 32);
                } else if (_month == 6) {
                    // 7월 첫째 토요일 (협동조합의날)
                    if (weekday == 7 && day_of_week_in_month == 1) {
                        dateInfo.addLabel(cooperativeDayName, 32);
                    }
                    // 7월 둘째 수요일 (정보보호의날)
                    if (weekday == 4 && day_of_week_in_month == 2) {
                        dateInfo.addLabel(infoProtectionDayName, 32);
                    }
                } else if (_month == 9) {
                    // 10월 셋째 토요일 (문화의날)
                    if (weekday == 7 && day_of_week_in_month == 3) {
                        dateInfo.addLabel(cultureDayName, 32);
                    }
                    // 10월 마지막 화요일 (금융의날)
                    if (weekday == 3 && month_day >= 25) {
                        // Tuesday with day 25 or later: in a 31-day October only the last Tuesday
                        // falls on days 25 to 31.
                        dateInfo.addLabel(financeDayName, 32);
                    }
                }
                // 문화가 있는 날: 매달 마지막 수요일
                if (year >= 2014 && weekday == 4 && dateInfo.holiday) {
                    // The month length is looked up once, on the first qualifying Wednesday.
                    if (lastDayOfMonth == 0) {
                        lastDayOfMonth = LunarCalendar2.getLastDayOfSolarMonth(year, month + 1);
                    }
                    // The last Wednesday has no Wednesday a week later: in a 31-day month day 25
                    // qualifies (32 > 31) and day 24 does not.
                    if (month_day + 7 > lastDayOfMonth) {
                        dateInfo.addLabel(cultureHasDayName, 32);
                    }
                }

                // Uses the displayed year, so spill-over cells read the same year's row.
                if (year >= 2015 && year <= 2024) {
                    final int yearIndex = year - 2015;
                    // Row layout is [count, month1, day1, month2, day2, ...], so _k walks the
                    // month and day pairs while k indexes the names.
                    for (int k = 0, _k = 1; k < CalendarData.yearlyDays[yearIndex][0]; k++, _k += 2) {
                        if (CalendarData.yearlyDays[yearIndex][_k] == solarMonth
                                && CalendarData.yearlyDays[yearIndex][_k + 1] == month_day) {
                            dateInfo.addLabel(CalendarData.yearlyDayNames[yearIndex][k], 32);
                        }
                    }
                }

                // Event lists are indexed by the day itself, not day minus one, and only cells of
                // the displayed month take them; an empty list is stored as null.
                if (entries != null && _month == month && month_day < entries.length) {
                    entryList = entries[month_day];
                    if (entryList != null) {
                        if (!entryList.isEmpty()) dateInfo.entries = entries[month_day];
                        else dateInfo.entries = null;
                    } else {
                        dateInfo.entries = null;
                    }
                } else {
                    dateInfo.entries = null;
                }

                week.add(dateInfo);

                // Advances the shared calendar in step with the cell, so the month change can be
                // detected below.
                calendar.add(Calendar.DATE, 1);
                _month = calendar.get(Calendar.MONTH);
                if (prevMonth != _month) {
                    // Only when the cell just finished belonged to the displayed month.
                    if (dateInfo.holiday) {
                        dateInfo.loadLunar();
                    }
                    // The year rolls over only when moving into January.
                    if (_month == 0) _year++;
                    // Starts weekday counting afresh for the new month and reloads every per-month
                    // table and index.
                    s_counts = new int[8];
                    input = CalendarData.fixedDayTable[_month];
                    fillLunarYearMonth(_year, _month, iak);
                    fes_wki = springYearIndex(_year, _month);
                    fes_i = festivalYearIndex(_year, _month);
                    prevMonth = _month;
                    month_day = 1;
                } else {
                    month_day++;
                }

                // Calendar numbers weekdays 1 (Sunday) to 7 (Saturday), so 7 wraps to 1.
                if (weekday == 7)
                    weekday = 1;
                else
                    weekday++;
            }
        }

        return true;
    }

    /**
     * Mode bit 1 builds the ganji text in lunarText, and bit 2 picks the title format; without bit
     * 2 the title comes from dateFormatC.
     */
    public void setDate(int year, int month, int day, int mode) {
        // With no weeks built the month is always dirty.
        if (!hasWeeks()) {
            dirty = true;
        } else if (this.month == month && this.year == year) {
            // For the same month, a pending dirty flag is cleared and the call returns, keeping
            // the stored date and texts. If not dirty, the fields are rewritten and the weeks stay
            // valid.
            if (dirty) {
                dirty = false;
                return;
            }
        } else {
            dirty = true;
        }
        this.year = year;
        this.month = month;
        this.day = day;
        // For example year 2024 and month 4 (May) give 202404.
        dateKey = year * 100 + month;
        date = toDate();
        final int month1 = month + 1;
        String yearGanji;
        // Lunar conversion only covers years 1900 to 2050, so other years get no ganji text.
        if ((mode & 1) != 0 && year >= 1900 && year <= 2050) {
            // 1일이 음력으로 전년에 속하면 간지 연도를 전년으로 잡습니다.
            final int[] lunar = LunarCalendar2.solarToLunar(year, month1, 1);
            int lastDay;
            int ganjiYear;
            // If the first day falls in the previous lunar year, the ganji year depends on the
            // month's last day. When lunar month 12 has reached lunar month 1 by then, the current
            // year is used; otherwise the previous year.
            if (lunar != null && lunar[0] < year) {
                // lastDay is kept so the month-ganji step below need not look it up again.
                if (lunar[1] == 12) {
                    lastDay = LunarCalendar2.getLastDayOfSolarMonth(year, month1);
                    if (LunarCalendar2.solarToLunar(year, month1, lastDay)[1] == 1) {
                        ganjiYear = year;
                    } else {
                        ganjiYear = year - 1;
                    }
                } else {
                    ganjiYear = year - 1;
                    lastDay = 0;
                }
            } else {
                ganjiYear = year;
                lastDay = 0;
            }
            // A fixed March 1 date makes the ganji depend only on ganjiYear.
            yearGanji = GanjiCalendar.yearGanjiHangul(ganjiYear, 3, 1);
            final String yearGanjiHanja = GanjiCalendar.yearGanjiHanja(ganjiYear, 3, 1);
            final StringBuilder builder = new StringBuilder();
            // With a chosen day, the text names the year, month and day ganji; otherwise it lists
            // the month ganji the month spans.
            if (day > 0) {
                lunarText = String.format("%s(%s)년 %s(%s)월 %s(%s)일", yearGanji, yearGanjiHanja,
                        GanjiCalendar.monthGanjiHangul(year, month1, day), GanjiCalendar.monthGanjiHanja(year, month1, day),
                        GanjiCalendar.dayGanjiHanja(year, month1, day), GanjiCalendar.dayGanjiHangul(year, month1, day));
            } else {
                final String firstGanji = GanjiCalendar.monthGanjiHangul(year, month1, 1);
                final String firstGanjiAlt = GanjiCalendar.monthGanjiHanja(year, month1, 1);
                // The Hanja forms in parentheses appear only when showLunarInSolarCell is set;
                // otherwise a single parenthesis opens for the Hangul list.
                builder.append(monthCellGanjiFmt);
                if (showLunarInSolarCell) {
                    builder.append(firstGanji);
                    builder.append('(');
                    builder.append(firstGanjiAlt);
                    builder.append(')');
                } else {
                    builder.append('(');
                    builder.append(firstGanji);
                }
                if (lastDay == 0) {
                    lastDay = LunarCalendar2.getLastDayOfSolarMonth(year, month1);
                }
                // 한 달에 걸친 월 간지를 모두 표시합니다.
                final String lastGanji = GanjiCalendar.monthGanjiHangul(year, month1, lastDay);
                if (!firstGanji.equals(lastGanji)) {
                    final String lastGanjiAlt = GanjiCalendar.monthGanjiHanja(year, month1, lastDay);
                    // The next-to-last day shows a third month ganji only when it differs from
                    // both the first and the last.
                    lastDay--;
                    final String middleGanji = GanjiCalendar.monthGanjiHangul(year, month1, lastDay);
                    if (!lastGanji.equals(middleGanji) && !firstGanji.equals(middleGanji)) {
                        builder.append(',');
                        final String middleGanjiAlt = GanjiCalendar.monthGanjiHanja(year, month1, lastDay);
                        builder.append(middleGanji);
                        if (showLunarInSolarCell) {
                            builder.append('(');
                            builder.append(middleGanjiAlt);
                            builder.append(')');
                        }
                    }
                    builder.append('/');
                    builder.append(lastGanji);
                    if (showLunarInSolarCell) {
                        builder.append('(');
                        builder.append(lastGanjiAlt);
                        builder.append(')');
                    }
                }
                // Closes the parenthesis opened in the Hangul-only form.
                if (!showLunarInSolarCell) {
                    builder.append("月)");
                }
                lunarText = builder.append("</font>").toString();
            }
        } else {
            yearGanji = null;
            lunarText = null;
        }
        if ((mode & 2) != 0) {
            if (showLunarTitle) {
                // January uses a built-in format with the zodiac name; other months use the
                // resource format with the year ganji.
                if (month1 == 1) {
                    title = String.format(Locale.getDefault(),
                            "%04d. <big>%d</big> <font color=#CD950C>%s</font><small>의</small> 해",
                            year, month1, GanjiCalendar.zodiacName(year));
                    return;
                }
                title = String.format(Locale.getDefault(), monthCellTitleFmt2, year, month1, yearGanji);
                return;
            }
            // koreanMonthNames is indexed by the one-based month, from 1 to 12.
            title = String.format(Locale.getDefault(), monthCellTitleFmt1, year, month1, koreanMonthNames[month1]);
            return;
        }
        // Without mode bit 2, the title is the stored date formatted with the month-day format
        // loaded by initialize.
        title = dateFormatC.format(date);
    }
}
