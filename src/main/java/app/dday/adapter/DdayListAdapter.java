/*
 * Backs an Android list of day-count entries, each a CalendarDate wrapping an optional
 * CalendarEvent, and fills each row with its date, its lunar date, a relative-day label and a
 * repeat label. setFilter picks the visible list from three shared lists: allEvents (loaded once
 * and rolled forward past today), nearbyEvents (this year's and next year's entries inside a
 * one-year window) and displayedEvents. setSort and sortEvents then order displayedEvents with one
 * of three reused comparators. getView reads only displayedEvents, so a filter must be set before
 * the list is shown.
 */
package app.dday.adapter;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import app.sort.DurationComparator;
import app.sort.StartComparator;
import app.sort.TitleComparator;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;

import app.calendar.cache.CalendarData;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.store.Category;
import app.store.CategoryCache;
import app.util.HtmlImageGetter;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import java.util.ArrayList;
import java.util.Collections;

public final class DdayListAdapter extends BaseAdapter {

    private final HlcBaseFragmentActivity activity;
    private final String everyYearText;
    private final String onlyOnceText;
    private final String yesterdayText;
    private final String dayBeforeYesterdayText;
    private final String todayText;
    private final String tomorrowText;
    private final String dayAfterTomorrowText;
    private final String monthlyText;
    private final String holidayText;
    private final String lunarText;
    private final String leapText;
    private final String sharpText;
    private final int holidayColor;
    private final int userEventColor;
    private final HtmlImageGetter imageGetter;
    /**
     * Used as a set of encoded day numbers: key and value are the same, and getView only checks
     * whether a key is present.
     */
    private final SparseIntArray specialDates;
    /**
     * Per-event text from buildDescription, keyed by info.id, so each event's description is built
     * once and reused on later row binds.
     */
    private final SparseArray<String> descriptionCache;
    /**
     * Starts at 0. setFilter gives 2 to the nearby list, 3 to all events, 1 to all events plus the
     * nearby list, and treats any other value as a category id.
     */
    private int filterType;
    private ArrayList allEvents;
    private ArrayList nearbyEvents;
    /**
     * Either aliases nearbyEvents (filter 2) or is a list owned by this adapter. setFilter relies
     * on this to decide whether it may clear the list in place.
     */
    private ArrayList displayedEvents;
    private StartComparator startComparator;
    private DurationComparator durationComparator;
    private TitleComparator titleComparator;
    private int sortType;
    private int sortOrder;

    public DdayListAdapter(final HlcBaseFragmentActivity activity) {
        super();

        this.activity = activity;
        this.everyYearText = activity.getString(ResourceIds.repeatEveryYear);
        this.onlyOnceText = activity.getString(ResourceIds.onlyOnce);
        this.yesterdayText = activity.getString(ResourceIds.yesterday);
        this.dayBeforeYesterdayText = activity.getString(ResourceIds.dayBeforeYesterday);
        this.todayText = activity.getString(ResourceIds.today);
        this.tomorrowText = activity.getString(ResourceIds.tomorrow);
        this.dayAfterTomorrowText = activity.getString(ResourceIds.dayAfterTomorrow);
        this.monthlyText = activity.getString(ResourceIds.monthly2);
        this.holidayText = activity.getString(ResourceIds.holiday);
        this.lunarText = activity.getString(ResourceIds.lunar);
        this.leapText = activity.getString(ResourceIds.leap);
        this.sharpText = activity.getString(ResourceIds.symbolSharp);

        final Context themedContext = HlcApplication.getOrAttachInstance(activity).getThemedContext();
        this.holidayColor = ContextCompat.getColor(themedContext, ColorRes.ddayListLineHolidayTxt);
        this.userEventColor = ContextCompat.getColor(themedContext, ColorRes.ddayListLineUserEventTxt);
        this.imageGetter = CalendarEvent.getDayScheduleDrawer();

        this.specialDates = new SparseIntArray();
        this.descriptionCache = new SparseArray<String>();

        int i = 0;
        int day;
        // Row i of dateTablesA belongs to year 2016 + i. Element 0 is the pair count and month/day
        // pairs follow, so a row {2, 3, 1, 5, 5} adds (year, 3, 1) and (year, 5, 5).
        for (int year = 2016; year <= 2025; year++) {
            for (int j = 0, d = 1; j < CalendarData.dateTablesA[i][0]; j++, d += 2) {
                day = LunarCalendar.encodeYmd(year, CalendarData.dateTablesA[i][d], CalendarData.dateTablesA[i][d+1]);
                this.specialDates.put(day, day);
            }

            i++;
        }

        i = 0;
        // The same layout as dateTablesA, but row i belongs to year 2014 + i.
        for (int year = 2014; year <= 2027; year++) {
            for (int j = 0, d = 1; j < CalendarData.dateTablesB[i][0]; j++, d += 2) {
                day = LunarCalendar.encodeYmd(year, CalendarData.dateTablesB[i][d], CalendarData.dateTablesB[i][d+1]);
                this.specialDates.put(day, day);
            }

            i++;
        }

        // Each singleDates row is a full year, month, day triple rather than a per-year pair list.
        for (i = 0; i < CalendarData.singleDates.length; i++) {
            day = LunarCalendar.encodeYmd(CalendarData.singleDates[i][0], CalendarData.singleDates[i][1],
                    CalendarData.singleDates[i][2]);
            this.specialDates.put(day, day);
        }
    }

    /**
     * Builds up to two lines, joined by "<br>", for a monthly repeating event: its next two valid
     * occurrences starting from the current month, each with a D-/D+ count. The result is cached
     * by event id.
     */
    private String buildDescription(final CalendarDate dday) {
        String description = this.descriptionCache.get(dday.info.id);
        if (description != null) {
            return description;
        }

        int diff;
        int month;
        if (dday.isSolar()) {
            int year = LunarCalendar.year;
            month = LunarCalendar.month;

            int count = 0; // for limit
            // count only grows on a valid date, so invalid months are skipped. For day 31, June is
            // passed over and July gives the second line.
            while (count < 2) {
                if (LunarCalendar2.isValidSolarDate(year, month, dday.date[2])) {
                    diff = LunarCalendar.dayDiff(year, month, dday.date[2], LunarCalendar.year,
                            LunarCalendar.month, LunarCalendar.day);
                    // A negative diff gives "D+" and its absolute value, otherwise "D-". Month 5,
                    // day 31 and diff 11 give "05.31 D-11".
                    final String format = String.format("%02d.%02d %s", month, dday.date[2],
                            diff < 0? "D+" + Math.abs(diff) : "D-" + diff);

                    // The second valid occurrence is appended and ends the loop, so at most two
                    // lines are produced.
                    if (description != null) {
                        description += "<br>" + format;
                        break;
                    }

                    description = format;
                    count++;
                }

                // After December the year becomes the current year + 1, so the search crosses into
                // next year only once.
                if (month == 12) {
                    year = LunarCalendar.year + 1;
                    month = 1;
                } else {
                    month++;
                }
            }

        } else {
            int year;
            // When the event's lunar day is later than today's lunar day, the search starts one
            // lunar month earlier, wrapping lunar month 1 back to month 12 of the previous lunar
            // year.
            if (dday.altDate[2] > LunarCalendar.lunarDate[2]) {
                if (LunarCalendar.lunarDate[1] == 1) {
                    year = LunarCalendar.lunarDate[0] - 1;
                    month = 12;
                } else {
                    year = LunarCalendar.lunarDate[0];
                    month = LunarCalendar.lunarDate[1] - 1;
                }
            } else {
                year = LunarCalendar.lunarDate[0];
                month = LunarCalendar.lunarDate[1];
            }

            boolean leap = false;
            int[] solar;

            int count = 0; // for limit
            while (count < 2) {
                // leap asks for the intercalary month with the same number. A null result means no
                // such date exists, and the loop then goes on from the next regular month.
                solar = LunarCalendar2.findSolarOfLunar(year, month, dday.altDate[2], leap);
                if (solar != null) {
                    diff = LunarCalendar.dayDiff(solar[0], solar[1], solar[2], LunarCalendar.year,
                            LunarCalendar.month, LunarCalendar.day);
                    final String format = String.format("<small>%s</small> %02d.%02d %s", leap ?
                                    this.leapText : this.lunarText, month, dday.altDate[2],
                            diff < 0? "D+" + Math.abs(diff) : "D-" + diff);

                    if (description != null) {
                        description += "<br>" + format;
                        break;
                    }

                    description = format;
                    // After a regular month matches, the next pass tries that month's leap twin
                    // when the year has one, because the month is not advanced while leap is true.
                    if (!leap) {
                        leap = LunarCalendar2.hasLeapMonth(year, month);
                    }

                    count++;
                } else {
                    // Clearing leap here lets the month advance below, so a missing leap month or
                    // an invalid day cannot repeat the same lookup.
                    leap = false;
                }

                if (!leap) {
                    if (month == 12) {
                        year++;
                        month = 1;
                    } else {
                        month++;
                    }
                }
            }
        }

        this.descriptionCache.put(dday.info.id, description);
        return description;
    }

    /**
     * Merges this year's and next year's generated entries into one window that runs from today up
     * to, but not including, the same month and day next year. The result is unsorted; sortEvents
     * orders it.
     */
    private ArrayList loadEvents() {

        final CalendarEventStore store = CalendarEventStore.getInstance(this.activity);
        final ArrayList thisYear = store.buildYearEvents(this.activity, LunarCalendar.year);
        final ArrayList nextYear = store.buildYearEvents(this.activity, LunarCalendar.year + 1);
        final ArrayList loadedEvents = new ArrayList();

        if (!thisYear.isEmpty()) {
            // 오늘 이전 기념일은 리스트에 표시하지 않는다.
            final int nowYYYYMMDD = LunarCalendar.yyyymmdd;
            for (final CalendarDate event : (ArrayList<CalendarDate>) thisYear) {
                // dayNumber and yyyymmdd are compared as plain integers, so this cut depends on
                // both using the same ordered day encoding.
                if (event.dayNumber >= nowYYYYMMDD) {
                    loadedEvents.add(event);
                }
            }
        }

        if (!nextYear.isEmpty()) {
            // 1년 이후 기념일은 리스트에 표시하지 않는다.
            final int nowNextPlus1stYYYYMMDD = LunarCalendar.encodeYmd(LunarCalendar.year+1, LunarCalendar.month,
                    LunarCalendar.day);
            for (final CalendarDate event : (ArrayList<CalendarDate>) nextYear) {
                if (event.dayNumber < nowNextPlus1stYYYYMMDD) {
                    loadedEvents.add(event);
                }
            }
        }

        return loadedEvents;
    }

    /**
     * Returns false and changes nothing when the store reports the event as already in allEvents.
     * With filter 2 the event is added to allEvents only and not to the visible nearby list.
     */
    public boolean addEvent(final CalendarDate newEvent) {
        final CalendarEventStore store = CalendarEventStore.getInstance(this.activity);
        if (store.addIfAbsent(this.allEvents, newEvent)) {
            final int newCategory = newEvent.info.category;
            if (this.filterType == 1
                    || this.filterType == 3
                    || this.filterType == newCategory) {
                // 현재 표시되고 있는 기념일 카테고리의 모두 또는 카테고리 일때만 추가
                store.addIfAbsent(this.displayedEvents, newEvent);
                // Sorting with notify true also refreshes the list view, so no separate notify is
                // needed here.
                this.sortEvents(true);
            }
            return true;
        }

        return false;
    }

    /**
     * Only an existing index is accepted, so loc equal to the size (an append) is ignored.
     * allEvents is left unchanged.
     */
    public void insertEvent(final int loc, final CalendarDate newEvent) {
        if (loc >= 0 && loc < displayedEvents.size()) {
            this.displayedEvents.add(loc, newEvent);
            this.notifyDataSetChanged();
        }
    }

    /**
     * The event leaves displayedEvents whenever it was in allEvents. The re-sort, and with it the
     * notify, runs only for the filters listed in the condition.
     */
    public boolean removeEvent(final CalendarDate delEvent) {
        final CalendarEventStore store = CalendarEventStore.getInstance(this.activity);
        if (store.removeFromList(this.allEvents, delEvent)) {
            store.removeFromList(this.displayedEvents, delEvent);
            final int delCategory = delEvent.info.category;
            if (this.filterType == 1
                    || this.filterType == 3
                    || this.filterType == delCategory) {
                // 현재 표시되고 있는 기념일 카테고리의 모두 또는 카테고리 일때만 재정렬
                this.sortEvents(true);
            }
            return true;
        }

        return false;
    }

    /**
     * Does nothing when the type is unchanged. It does not sort, so callers follow it with setSort
     * or sortEvents to order the new list.
     */
    public void setFilter(final int type, final boolean notify) {
        if (this.filterType != type) {
            this.filterType = type;

            final int nowYYYYMMDD = LunarCalendar.yyyymmdd;
            final CalendarEventStore store = CalendarEventStore.getInstance(this.activity);
            if (this.filterType == 2) {
                // 가까운 기념일만 필터링할 때는 info 작업을 다시 하지 않고 로딩만
                this.displayedEvents = this.nearbyEvents = this.loadEvents();

            } else {
                // allEvents is fetched and rolled forward only on the first non-nearby filter.
                // Later filter changes reuse the adjusted objects.
                if (this.allEvents == null) {
                    this.allEvents = store.getAllEvents(true);

                    // 이미 지난 대상 기념일 정보 리프레시 처리
                    CalendarDate dday;
                    CalendarEvent info;
                    int date[];

                    final int[] lTodayArray = LunarCalendar.lunarDate;
                    // Today's lunar date as one integer, the bound for the lunar-based loops
                    // below.
                    final int lTodayArrayYYYYMMDD = LunarCalendar.encodeYmdArray(lTodayArray);
                    int lowerBound;
                    boolean found;

                    // Entries that are already past have their stored date moved to the next
                    // occurrence on or after today. The adjusted info is then copied into its
                    // CalendarDate.
                    for (int i = 0, size = this.allEvents.size(); i < size; i++) {
                        dday = (CalendarDate) this.allEvents.get(i);
                        info = dday.info;

                        if (info.solarYyyymmdd >= nowYYYYMMDD) {
                            // 현재 및 미래 기념일에 대하여는 정보 갱신을 하지 않는다.
                            continue;
                        }

                        if (info.isYearlyRepeat()) {
                            // 매년 반복되는 기념일 정보 리프레시 처리
                            if (info.isSolar()) {
                                // 양력 기준 매년 반복 기념일
                                lowerBound = LunarCalendar.year;
                                found = false;

                                do {
                                    date = info.solarParts;
                                    if (LunarCalendar2.isValidSolarDate(lowerBound, date[1],
                                            date[2])) {
                                        date = info.solarParts;
                                        info.setSolarDate(lowerBound, date[1], date[2], false);
                                        found = info.solarYyyymmdd >= nowYYYYMMDD;
                                    }

                                    lowerBound++;
                                } while (!found);

                                // The lunar side is derived again from the new solar date, and
                                // copyFrom pushes the refreshed info into the displayed
                                // CalendarDate.
                                info.computeLunarFromSolar();
                                dday.copyFrom();

                            } else {
                                // 음력 기준 매년 반복 기념일
                                lowerBound = lTodayArray[0] - 1;
                                found = false;

                                do {
                                    date = info.lunarParts;
                                    if (LunarCalendar2.isValidLunarDate(lowerBound, date[1],
                                            date[2], 0)) {
                                        date = info.lunarParts;
                                        info.setLunarDate(lowerBound, date[1], date[2], false, false);
                                        found = info.lunarYyyymmdd >= lTodayArrayYYYYMMDD;
                                    }

                                    lowerBound++;
                                } while (!found);

                                // Mirrors the solar case: the solar date is derived from the new
                                // lunar date before copyFrom.
                                info.computeSolarFromLunar();
                                dday.copyFrom();
                            }

                        } else if (info.isMonthlyRepeat()) {
                            // 매월 반복되는 기념일 정보 리프레시 처리
                            if (info.isSolar()) {
                                // 양력 기준 매월 반복 기념일
                                lowerBound = LunarCalendar.year;
                                int d = LunarCalendar.month;
                                found = false;

                                do {
                                    if (LunarCalendar2.isValidSolarDate(lowerBound, d,
                                            info.solarParts[2])) {
                                        info.setSolarDate(lowerBound, d, info.solarParts[2], false);
                                        found = info.solarYyyymmdd >= nowYYYYMMDD;
                                    }

                                    if (!found) {
                                        // 다음달
                                        if (d >= 12) {
                                            lowerBound++;
                                            d = 1;
                                        } else {
                                            d++;
                                        }
                                    }
                                } while (!found);

                                info.computeLunarFromSolar();
                                dday.copyFrom();

                            } else {
                                // 음력 기준 매월 반복 기념일
                                final int[] dateArray = new int[] {
                                        lTodayArray[0] - 1, lTodayArray[1], lTodayArray[2] };
                                found = false;

                                do {
                                    if (LunarCalendar2.isValidLunarDate(dateArray[0], dateArray[1],
                                            info.lunarParts[2], 0)) {
                                        info.setLunarDate(dateArray[0], dateArray[1],
                                                info.lunarParts[2], false, false);
                                        found = info.lunarYyyymmdd >= lTodayArrayYYYYMMDD;
                                    }

                                    if (!found) {
                                        // 다음달
                                        if (dateArray[1] >= 12) {
                                            dateArray[0]++;
                                            dateArray[1] = 1;
                                        } else {
                                            dateArray[1]++;
                                        }
                                    }
                                } while (!found);

                                info.computeSolarFromLunar();
                                dday.copyFrom();
                            }
                        }
                    }
                }

                if (this.nearbyEvents == null) {
                    // 다른 필터의 경우에 로딩된 nearbyEvents 는 재로딩하지 않는다.
                    this.nearbyEvents = this.loadEvents();
                }

                // A new list is needed when displayedEvents aliases allEvents or nearbyEvents,
                // because clearing it would empty that shared list.
                if (this.displayedEvents == null || this.displayedEvents == this.allEvents
                        || this.displayedEvents == this.nearbyEvents) {
                    this.displayedEvents = new ArrayList();
                } else {
                    this.displayedEvents.clear();
                }

                switch (this.filterType) {
                    case 3:
                        // 필터링 처리 없이 전체 대상 추가
                        this.displayedEvents.addAll(this.allEvents);
                        break;

                    case 1:
                        // 가까운 기념일 필터링과 전체 대상 추가
                        this.displayedEvents.addAll(this.allEvents);
                        // Entries found in both sources appear twice here, since addAll does no
                        // duplicate check.
                        this.displayedEvents.addAll(this.nearbyEvents);
                        break;

                    default:
                        // 해당 카테고리의 기념일만 필터링해 추가
                        int category;
                        // Any other filter value is matched against info.category, so the filter
                        // type doubles as a category id.
                        for (final CalendarDate event : (ArrayList<CalendarDate>) this.allEvents) {
                            category = event.info.category;
                            if (category == this.filterType) {
                                this.displayedEvents.add(event);
                            }
                        }
                        break;
                }
            }

            if (notify) {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the type and order for later sortEvents calls as well, such as those from addEvent
     * and removeEvent.
     */
    public void setSort(final int type, final int order, final boolean notify) {
        this.sortType = type;
        this.sortOrder = order;
        this.sortEvents(notify);
    }

    @Override
    public int getCount() {
        return this.displayedEvents.size();
    }

    @Override
    public Object getItem(final int position) {
        if (position >= 0 && position < this.displayedEvents.size()) {
            return this.displayedEvents.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The position is the id, so an id does not follow an event after it is re-sorted or
        // inserted.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final DdayViewHolder holder;
        final View view;
        // A new row is inflated only when no recycled view exists. The holder stored in the tag
        // saves the findViewById calls on reuse.
        if (convertView == null) {
            holder = new DdayViewHolder();
            view = View.inflate(this.activity, LayoutIds.dday_list_row, null);

            view.setTag(holder);
            holder.dateLayout = view.findViewById(ViewIds.lytDate);
            holder.yearText = (TextView) view.findViewById(ViewIds.txtYear);
            holder.monthDayText = (TextView) view.findViewById(ViewIds.txtMonthDay);
            holder.dayOfWeekText = (TextView) view.findViewById(ViewIds.txtDayOfWeek);
            holder.contentLayout = view.findViewById(ViewIds.lytContent);
            holder.ddayText = (TextView) view.findViewById(ViewIds.txtDday);
            holder.solarDateText = (TextView) view.findViewById(ViewIds.txtSolarDate);
            holder.lunarDateText = (TextView) view.findViewById(ViewIds.txtLunarDate);
            holder.titleText = (TextView) view.findViewById(ViewIds.txtTitle);
            holder.repeatInfoText = (TextView) view.findViewById(ViewIds.txtRepeatInfo);
            holder.categoryNameText = (TextView) view.findViewById(ViewIds.txtCtgName);

        } else {
            view = convertView;
            holder = (DdayViewHolder) view.getTag();
        }

        final CalendarDate dday = (CalendarDate) this.displayedEvents.get(position);
        final CalendarEvent info = dday.info;

        // A negative lunarIndex, which the labels below treat as days already past, gets the other
        // background on both blocks.
        if (dday.lunarIndex < 0) {
            holder.dateLayout.setBackgroundResource(DrawableRes.shape_whitegray_or_blackgray_round5dp);
            holder.contentLayout.setBackgroundResource(DrawableRes.shape_whitegray_or_blackgray_round5dp);
        } else {
            holder.dateLayout.setBackgroundResource(DrawableRes.shape_white_or_black_round5dp);
            holder.contentLayout.setBackgroundResource(DrawableRes.shape_white_or_black_round5dp);
        }

        final String everyYearText = this.everyYearText;
        final String onlyOnceText = this.onlyOnceText;
        final String yesterdayText = this.yesterdayText;
        final String dayBeforeYesterdayText = this.dayBeforeYesterdayText;
        final String todayText = this.todayText;
        final String tomorrowText = this.tomorrowText;
        final String dayAfterTomorrowText = this.dayAfterTomorrowText;
        final String monthlyText = this.monthlyText;
        final int holidayColor = this.holidayColor;
        final int userEventColor = this.userEventColor;
        final HtmlImageGetter imageGetter = this.imageGetter;

        String categoryName = null;
        final String title;
        final int[] date;
        int[] lunar;
        boolean everyYear = false;
        boolean monthly = false;

        // For noCount entries the row text comes from the CalendarDate itself and info is not
        // read. info is checked for null further down.
        if (dday.noCount) {
            title = dday.description;
            date = dday.date;
            lunar = dday.altDate;
            // A noCount entry counts as yearly only when its dayNumber is absent from
            // specialDates. Days built from the tables show as once-only.
            everyYear = this.specialDates.get(dday.dayNumber, -1) == -1;
            categoryName = this.sharpText + this.holidayText;
            holder.monthDayText.setTextColor(holidayColor);
            holder.titleText.setTextColor(holidayColor);
            holder.titleText.setText(title);
            holder.titleText.setContentDescription(title);

        } else {
            title = info.title;
            date = info.solarParts;
            lunar = info.lunarParts;
            everyYear = info.isYearlyRepeat();
            monthly = !everyYear && info.isMonthlyRepeat();

            final Category category = CategoryCache.getById(info.category);
            categoryName = this.sharpText + (category != null? category.title : "");
            holder.titleText.setTextColor(userEventColor);
            holder.monthDayText.setTextColor(userEventColor);

            // When the event color maps to an index, that index becomes the img source, which
            // imageGetter turns into a drawable placed before the title.
            final Integer mood = CalendarEvent.findColorIndex(info.color);
            if (mood != null) {
                final int index = mood.intValue();
                holder.titleText.setText(Html.fromHtml("<img src=\"" + index + "\"/>&nbsp;" + title,
                        imageGetter, null));
            } else {
                holder.titleText.setText(title);
            }

            holder.titleText.setContentDescription(title);
        }

        // dayOfWeek is 1-based here, so 1 is subtracted to index shortDayOfWeekNames.
        final int dayOfWeek = LunarCalendar.dayOfWeek(date[0], date[1], date[2]) - 1;
        holder.yearText.setText(String.valueOf(date[0]));
        holder.monthDayText.setText(String.format("%d.%d", date[1], date[2]));
        holder.dayOfWeekText.setText(LunarCalendar.shortDayOfWeekNames[dayOfWeek]);

        if (info != null) {
            if (info.hasAlarmTime()) {
                // 알람 설정되어 있으면 고려하여 표시
                final String alarmTime = info.getDisplayText(this.activity);
                // An alarm time takes priority over the category 101 label.
                holder.solarDateText.setText(String.format("\u23F0 %s", alarmTime));

            } else if (info.category == 101) {
                // 생일이면 해당 월일의 라벨 표시
                final String[] labels = CalendarData.getDateLabels(this.activity, info.solarParts[1],
                        info.solarParts[2]);
                holder.solarDateText.setText(String.format("(%s.%s)", labels[0], labels[2]));

            } else {
                holder.solarDateText.setText(null);
            }

        } else {
            holder.solarDateText.setText(null);
        }

        // The dayNumber is stored as the content description here, not the visible date text.
        holder.solarDateText.setContentDescription(String.valueOf(dday.dayNumber));

        // A fourth lunar element equal to 1 picks the leap label. Shorter arrays always get the
        // plain lunar label.
        final String lunarDateText = String.format("%s %04d. %02d. %02d",
                (lunar.length >= 4)? (lunar[3] == 1? this.leapText : this.lunarText) : this.lunarText, lunar[0], lunar[1],
                lunar[2]);
        holder.lunarDateText.setContentDescription(lunarDateText);
        holder.lunarDateText.setText(lunarDateText);

        holder.categoryNameText.setText(categoryName);
        holder.categoryNameText.setContentDescription(categoryName);

        String boldText;
        float textSize;
        // Monthly entries at or before today show the two-occurrence description in smaller text
        // instead of a single count.
        if (monthly && dday.dayNumber <= LunarCalendar.yyyymmdd) {
            // 오늘까지의 매월 반복 기념일만 상세 표시
            boldText = this.buildDescription(dday);
            textSize = 20f;

        } else {
            textSize = 45f;

            // Offsets from -10 to 10 get word labels at 36dip. Anything further out falls to
            // default at 45dip: 15 gives "D-15" and -12 gives "D+12".
            switch (dday.lunarIndex) {
                case 0:
                    boldText = todayText;
                    textSize = 36f;
                    break;

                case 1:
                    boldText = tomorrowText;
                    textSize = 36f;
                    break;

                case 2:
                    boldText = dayAfterTomorrowText;
                    textSize = 36f;
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    boldText = String.format("%d일 후", dday.lunarIndex);
                    textSize = 36f;
                    break;

                case -1:
                    boldText = yesterdayText;
                    textSize = 36f;
                    break;

                case -2:
                    boldText = dayBeforeYesterdayText;
                    textSize = 36f;
                    break;

                case -3:
                case -4:
                case -5:
                case -6:
                case -7:
                case -8:
                case -9:
                case -10:
                    boldText = String.format("%d일 전", Math.abs(dday.lunarIndex));
                    textSize = 36f;
                    break;

                default:
                    boldText = dday.lunarIndex < 0? "D+" + Math.abs(dday.lunarIndex) :
                            "D-" + dday.lunarIndex;
                    break;
            }
        }

        holder.ddayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        holder.ddayText.setText(Html.fromHtml(boldText));

        // boldText is reused for the repeat label. Yearly takes precedence over monthly, and
        // monthly shows the day, marked lunar for lunar events.
        if (everyYear) {
            boldText = everyYearText;
        } else if (monthly) {
            if (dday.isSolar()) {
                boldText = monthlyText + "<b>" + dday.date[2] + "</b>일";
            } else {
                boldText = monthlyText + "<b><font color=#6495ed>음력</font>" + dday.altDate[2]
                        + "</b>일";
            }
        } else {
            boldText = onlyOnceText;
        }

        holder.repeatInfoText.setText(Html.fromHtml(boldText));
        return view;
    }

    /**
     * sortType 0 uses StartComparator, 1 uses DurationComparator and 2 uses TitleComparator. Any
     * other sortType leaves the order unchanged but still notifies when asked.
     */
    public void sortEvents(final boolean notify) {
        // Each comparator is created on first use and then only has its order updated, so repeated
        // sorts allocate nothing new.
        switch (this.sortType) {
            case 0:
                if (this.startComparator == null) {
                    this.startComparator = new StartComparator(this.sortOrder);
                } else {
                    this.startComparator.setOrder(this.sortOrder);
                }

                // Collections.sort is stable, so entries that compare equal keep their previous
                // relative order.
                Collections.sort(this.displayedEvents, this.startComparator);
                break;

            case 1:
                if (this.durationComparator == null) {
                    this.durationComparator = new DurationComparator(this.sortOrder);
                } else {
                    this.durationComparator.setOrder(this.sortOrder);
                }

                Collections.sort(this.displayedEvents, this.durationComparator);
                break;

            case 2:
                if (this.titleComparator == null) {
                    this.titleComparator = new TitleComparator(this.sortOrder);
                } else {
                    this.titleComparator.setOrder(this.sortOrder);
                }

                Collections.sort(this.displayedEvents, this.titleComparator);
                break;
        }

        if (notify) {
            this.notifyDataSetChanged();
        }
    }
}
