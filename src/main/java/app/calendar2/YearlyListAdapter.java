/*
 * Binds a flat list of CalendarDate rows to list row views, where each row is a year header (flag
 * 1), a month header (flag 2) or a day entry. getView inflates one layout and keeps its views in a
 * YearlyRowHolder set as the view's tag. It switches the visibility of the header, month and dates
 * sections so that a recycled view shows only the current kind. Day entries take their colors and
 * title from the attached CalendarEvent's category, a D-day label from lunarIndex, and HTML date
 * and suffix lines. Colors and format strings are read once in the constructor.
 */
package app.calendar2;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import app.calendar.ColorRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.store.Category;
import app.store.CategoryCache;
import app.util.HtmlImageGetter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class YearlyListAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Raw list whose elements are cast to CalendarDate by every lookup and by getView.
     */
    private ArrayList items;
    private final int solarTextColor;
    private final int userEventTextColor;
    private final int ddayAgoTextColor;
    private final int ddayLaterTextColor;
    private final int todayTextColor;
    private final int todayPlusMinusTextColor;
    private final String todayFormat;
    private final String tomorrowFormat;
    private final String dayAfterTomorrowFormat;
    private final String yesterdayFormat;
    private final String dayAfterYesterdayFormat;
    private final String daysLaterFormat;
    private final String daysAgoFormat;
    private final String repeatSymbol;
    /**
     * Turns the numeric img sources built in getView into drawables for Html.fromHtml.
     */
    private final HtmlImageGetter imageGetter;
    
    public YearlyListAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.items = items;
        final Resources res = context.getResources();
        solarTextColor = res.getColor(ColorRes.yearlyListLineSolarTxt);
        userEventTextColor = res.getColor(ColorRes.yearlyListLineUserEventTxt);
        ddayAgoTextColor = res.getColor(ColorRes.yearlyListLineDdayAgoTxt);
        ddayLaterTextColor = res.getColor(ColorRes.yearlyListLineDdayLaterTxt);
        todayTextColor = res.getColor(ColorRes.allevents_today_text);
        todayPlusMinusTextColor = res.getColor(ColorRes.allevents_today_plusminus_text);
        todayFormat = context.getString(ResourceIds.todayFmt);
        tomorrowFormat = context.getString(ResourceIds.tomorrowFmt);
        dayAfterTomorrowFormat = context.getString(ResourceIds.daysAfterTomorrowFmt);
        yesterdayFormat = context.getString(ResourceIds.yesterdayFmt);
        dayAfterYesterdayFormat = context.getString(ResourceIds.daysAfterYesterdayFmt);
        // The days-later and days-ago formats each receive one integer through String.format
        // below, for distances 3 to 10.
        daysLaterFormat = context.getString(ResourceIds.daysLaterFmt);
        daysAgoFormat = context.getString(ResourceIds.daysAgoFmt);
        repeatSymbol = context.getString(ResourceIds.symbolRepeat);
        imageGetter = CalendarEvent.getDayScheduleDrawer();
    }
    
    /**
     * Linear scan that returns the first year-header row whose date[0] equals year. It returns -1
     * when the list is null, empty or has no such row.
     */
    public int findYearHeaderPosition(int year)
    {
        if (items == null || items.isEmpty())
            return -1;
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            CalendarDate date = (CalendarDate)items.get(i);
            // flag 1: year title row
            if (date.hasFlag(1) && date.date[0] == year)
                return i;
        }
        return -1;
    }
    
    /**
     * Returns the first row whose event has category 4, skipping rows without an event; -1 means
     * none was found.
     */
    public int findTodayPosition()
    {
        if (items == null || items.isEmpty())
            return -1;
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            CalendarDate date = (CalendarDate)items.get(i);
            CalendarEvent event = date.info;
            if (event == null)
                continue;
            // category 4: today
            if (event.category == 4)
                return i;
        }
        return -1;
    }
    
    /**
     * Only replaces the reference; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItems(ArrayList items)
    {
        this.items = items;
    }
    
    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // A position at or past the end yields null instead of an exception.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        YearlyRowHolder holder;
        // Views are looked up once per inflated row; a recycled row reuses the holder from its
        // tag.
        if (v == null)
        {
            holder = new YearlyRowHolder();
            v = View.inflate(context, LayoutIds.yearly_list_row, null);
            v.setTag(holder);
            holder.headerLayout = (RelativeLayout)v.findViewById(ViewIds.lytYearHader);
            holder.yearTitleView = (TextView)v.findViewById(ViewIds.txtHeaderYearTitle);
            holder.holidayView = (TextView)v.findViewById(ViewIds.txtHeaderYearHoliday);
            holder.monthView = (TextView)v.findViewById(ViewIds.txtHeaderMonth);
            
            holder.datesLayout = (LinearLayout)v.findViewById(ViewIds.lytDates);
            holder.dayNumberView = (TextView)v.findViewById(ViewIds.txtDayNumber);
            holder.eventTitleView = (TextView)v.findViewById(ViewIds.txtEventTitle);
            holder.ddayView = (TextView)v.findViewById(ViewIds.txtDday);
            
            holder.solarDateView = (TextView)v.findViewById(ViewIds.txtSolarDate);
            holder.dateDescView = (TextView)v.findViewById(ViewIds.txtDateDesc);
            holder.lunarDateView = (TextView)v.findViewById(ViewIds.txtLunarDate);
            
        }
        else
            holder = (YearlyRowHolder)v.getTag();
        CalendarDate date = (CalendarDate)items.get(position);
        // Also keeps the row's CalendarDate on the view under key -1, next to the holder in the
        // plain tag.
        v.setTag(-1, date);
        
        // flag 1: year title row
        if (date.hasFlag(1))
        {
            holder.datesLayout.setVisibility(View.GONE);
            holder.monthView.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.yearTitleView.setText(date.description);
            // The holiday text is cleared when there is no name, so a recycled row does not keep
            // an earlier year's text.
            if (date.name != null)
                holder.holidayView.setText(Html.fromHtml(date.name));
            else
                holder.holidayView.setText(null);
            return v;
        }
        // flag 2: month title row
        if (date.hasFlag(2))
        {
            holder.datesLayout.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            holder.monthView.setVisibility(View.VISIBLE);
            holder.monthView.setText(date.description);
            return v;
        }
        holder.headerLayout.setVisibility(View.GONE);
        holder.monthView.setVisibility(View.GONE);
        holder.datesLayout.setVisibility(View.VISIBLE);
        // days comes from countDays for rows with an event and stays 0 otherwise. Above 1 it
        // switches the date line below to the plain format with a count suffix.
        int days = 0;
        boolean showDday = true;
        String fmt = "%04d.<b>%02d.%02d</b> (%s)";
        CalendarEvent event = date.info;
        // A row without an event is drawn in the solar color, with its description set as plain
        // text rather than HTML.
        if (event == null)
        {
            holder.dayNumberView.setTextColor(solarTextColor);
            holder.eventTitleView.setTextColor(solarTextColor);
            holder.eventTitleView.setText(date.description);
        }
        else
        {
            int cat = event.category;
            switch (cat)
            {
                case 4: // today
                {
                    // Today's row hides the forward D-day label and highlights month and day in a
                    // font color. The highlight is lost when days is above 1.
                    showDday = false;
                    days = date.countDays();
                    fmt = "%04d.<b><font color=#009530>%02d.%02d</font></b> (%s)";
                    holder.dayNumberView.setTextColor(todayTextColor);
                    holder.eventTitleView.setTextColor(todayTextColor);
                    holder.eventTitleView.setText(Html.fromHtml(date.description));
                    break;
                }
                case 5: // today plus/minus
                {
                    days = date.countDays();
                    holder.dayNumberView.setTextColor(todayPlusMinusTextColor);
                    holder.eventTitleView.setTextColor(todayPlusMinusTextColor);
                    holder.eventTitleView.setText(Html.fromHtml(date.description));
                    break;
                }
                default:
                    days = date.countDays();
                    holder.dayNumberView.setTextColor(userEventTextColor);
                    holder.eventTitleView.setTextColor(userEventTextColor);
                    // A known event color becomes an inline image whose src is the color index,
                    // drawn by imageGetter. An unknown color leaves the title without an image.
                    Integer colorIndex = CalendarEvent.findColorIndex(event.color);
                    if (colorIndex != null)
                    {
                        final String html = "<img src=\"" + colorIndex + "\"/>&nbsp;" + date.description;
                        holder.eventTitleView.setText(Html.fromHtml(html, imageGetter, null));
                    }
                    else
                        holder.eventTitleView.setText(date.description);
                    break;
            }
        }
        // A negative lunarIndex uses its absolute value: 1 and 2 map to the yesterday strings, 3
        // to 10 to the days-ago format, and larger values to "D+n". So -15 gives "D+15" and -4
        // gives the days-ago text for 4. This branch shows the label even when showDday is false.
        if (date.lunarIndex < 0) //Day Counting
        {
            int index = Math.abs(date.lunarIndex);
            String text = "D+" + index;
            switch (index)
            {
                case 1:
                    text = yesterdayFormat;
                    break;
                case 2:
                    text = dayAfterYesterdayFormat;
                    break;
                case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
                    text = String.format(daysAgoFormat, index);
                    break;
            }
            // Yearly or monthly events, or those with a repeat schedule, get the repeat symbol in
            // front.
            if (event != null && (event.hasYearlyOrMonthlyRepeat() || event.hasRepeatSchedule()))
                text = repeatSymbol + text;
            holder.ddayView.setText(Html.fromHtml(text));
            holder.ddayView.setTextColor(ddayAgoTextColor);
            holder.ddayView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Zero and positive values: 0 to 2 use the today, tomorrow and day-after strings, 3 to
            // 10 the days-later format, and others "D-n", so 12 gives "D-12".
            String text = "D-" + date.lunarIndex;
            switch (date.lunarIndex)
            {
                case 0:
                    text = todayFormat;
                    break;
                case 1:
                    text = tomorrowFormat;
                    break;
                case 2:
                    text = dayAfterTomorrowFormat;
                    break;
                case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
                    text = String.format(daysLaterFormat, date.lunarIndex);
                    break;
            }
            // INVISIBLE keeps the label's space in the row, unlike GONE.
            if (!showDday)
                holder.ddayView.setVisibility(View.INVISIBLE);
            else
            {
                if (event != null && (event.hasYearlyOrMonthlyRepeat() || event.hasRepeatSchedule()))
                    text = repeatSymbol + text;
                holder.ddayView.setText(Html.fromHtml(text));
                holder.ddayView.setTextColor(ddayLaterTextColor);
                holder.ddayView.setVisibility(View.VISIBLE);
            }
        }
        String solarDate = "";
        String suffix = "";
        // For example, days 3 gives the unhighlighted date line and a bold 3 in the suffix. With
        // days 0 or 1 the line uses fmt, which may carry today's highlight.
        if (days > 1)
        {
            solarDate = String.format("%04d.<b>%02d.%02d</b> (%s)", date.date[0], date.date[1], date.date[2], date.getWeekName());
            suffix = String.format("<small><b>%d</b> 번째</small>", days);
        }
        else
            solarDate = String.format(fmt, date.date[0], date.date[1], date.date[2], date.getWeekName());
        // The alarm text takes precedence. Only events without an alarm time show a category
        // title, looked up by the same category value that chose the row colors.
        if (event != null)
        {
            if (event.hasAlarmTime())
                suffix += "&nbsp;&nbsp;\u23f0" + event.getDisplayText(context);
            else {
                Category category = CategoryCache.getById(event.category);
                if (category != null)
                    suffix += "&nbsp;&nbsp;#" + category.title;
            }
        }
        holder.dayNumberView.setText(String.valueOf(date.date[2]));
        holder.solarDateView.setText(Html.fromHtml(solarDate));
        holder.lunarDateView.setText(date.getSubLabel(1));
        // The description line is removed entirely when no suffix was built.
        if (!TextUtils.isEmpty(suffix))
        {
            holder.dateDescView.setText(Html.fromHtml(suffix));
            holder.dateDescView.setVisibility(View.VISIBLE);
        }
        else
            holder.dateDescView.setVisibility(View.GONE);
        return v;
    }
}
