/*
 * Fills a caller's SparseArray with calendar marks keyed by month*100+day, so month 10, day 9
 * becomes key 1009, taking them from the CalendarData tables and a built-in holiday table.
 * SparseArray.put replaces the value already stored under a key, so when several put methods fill
 * one table the last call wins for a shared day. The holiday table and the holiday names are built
 * once and kept in static fields shared by all callers.
 */
package app.calendar2;

import android.content.Context;
import android.util.SparseArray;

import app.calendar.SolarTermIds;
import app.calendar.cache.CalendarData;
import app.util.LunarCalendar2;

import java.util.ArrayList;

public abstract class CalendarMarks
{
    private static String[] holidayNames;
    public static int holidayTable[][];
    
    /**
     * Stores a {month, day} array for each specialDays row whose first element equals year.
     * Outside the checked year range it stores nothing and returns 0; otherwise it returns the
     * length of the whole specialDays array rather than the number of rows stored.
     */
    public static int loadSpecialDays(int year, final SparseArray table)
    {
        if (year < 2016 || year > 2028)
            return 0;
        for (int i = 0, cnt = CalendarData.specialDays.length; i < cnt; i++)
        {
            final int dateArr[] = CalendarData.specialDays[i];
            if (dateArr[0] != year)
                continue;
            int result[] = new int[2];
            result[0] = dateArr[1];
            result[1] = dateArr[2];
            table.put(result[0]*100+result[1], result);
        }
        return CalendarData.specialDays.length;
    }
	
    public static int[][] getHolidayTable()
    {
        // Built on the first call; later calls return the same row arrays, so a change to a row is
        // seen by every caller.
        if (holidayTable == null)
    		holidayTable = new int[][] {
    		        //kind (1 = fixed solar date), month, day, extra value
                    new int[] {1, 1, 1, -1},
                    new int[] {1, 3, 1, -1},
                    new int[] {1, 5, 5, -1},
                    new int[] {1, 6, 6, -1},
                    new int[] {1, 8, 15, -1}, //광복절
                    new int[] {1, 10, 3, -1}, //개천절
                    new int[] {1, 10, 9, 2013}, //한글날
                    new int[] {1, 12, 25, -1},
                    new int[] {3, 1, 1, -1}, //설날
                    new int[] {0, 0, 0, -1},
                    new int[] {0, 0, 0, -1},
                    new int[] {2, 4, 8, -1},
                    new int[] {3, 8, 15, -1},//추석
                    new int[] {0, 0, 0, -1},
                    new int[] {0, 0, 0, -1},
              };
        return holidayTable;
    }

    public static String[] getHolidayNames(Context context)
    {
        // An empty cached array counts as not loaded and is read again.
        if (holidayNames == null || holidayNames.length == 0)
            holidayNames = context.getResources().getStringArray(SolarTermIds.holidayNames);
        return holidayNames;
    }
    
    public static void putSolarHolidays(final SparseArray table)
    {
        if (table == null)
            return;
        for (final int[] dateArr : CalendarData.holidayDates)
            table.put(dateArr[0]*100+dateArr[1], dateArr);
    }

    public static void putLunarHolidays(int year, final SparseArray table)
    {
        final int last = LunarCalendar2.monthLength(year-1, 12, true);
        for (final int[] dateArr : CalendarData.holidayDates)
        {
            int month = dateArr[0];
            int day = dateArr[1];
            // Here the holidayDates rows are read as lunar month and day. Elements 1 and 2 of the
            // converted array form the key, and that array is the stored value.
            int solar[] = null;
            if (month != 12)
                solar = LunarCalendar2.convertToSolar(year, month, day);
            else if (day == 29 || day == 30)
            {
                //only the actual last day of the previous lunar year's 12th month is marked
                if (last != day)
                    continue;
                // If the previous 12th month has 29 days, a day-30 row is skipped and a day-29 row
                // is converted against year-1.
                solar = LunarCalendar2.convertToSolar(year-1, month, day);
            }
            else
                solar = LunarCalendar2.convertToSolar(year, month, day);
            if (solar == null)
                continue;
            table.put(solar[1]*100+solar[2], solar);
        }
    }
    
    public static void putFixedHolidays(final SparseArray table, ArrayList results)
    {
        if (table == null)
            return;
		int[][] holidays = getHolidayTable();
		for (final int date[] : holidays)
		{
		    // Only kind-1 rows are used, and the same new {month, day} array goes into both table
		    // and results.
		    if (date[0] != 1)
		        continue;
		    final int[] dateArr = {date[1], date[2]};
		    table.put(dateArr[0]*100+dateArr[1], dateArr);
		    if (results != null)
		        results.add(dateArr);
		}
    }
    
    public static int putSeasonalHolidays(int year, final SparseArray table)
    {
        if (year < 2014 || year > 2027)
            return 0;
        // Element 0 of the year's array is the pair count and the month/day pairs follow. So {2,
        // m1, d1, m2, d2} stores keys m1*100+d1 and m2*100+d2 and returns 2.
        final int holidays[] = CalendarData.seasonalDays[year-2014];
        int length = holidays[0];
        for (int i = 0; i < length; i++)
        {
            int result[] = new int[] {
                    holidays[1+i*2],
                    holidays[1+i*2+1]
            };
            table.put(result[0]*100+result[1], result);
        }
        return length;
    }
    
    public static int putCustomHolidays(int year, final SparseArray table)
    {
        if (year < 2016 || year > 2025)
            return 0;
        // Same layout as the seasonal table, indexed from 2016.
        final int holidays[] = CalendarData.customDays[year-2016];
        int length = holidays[0];
        for (int i = 0; i < length; i++)
        {
            int result[] = new int[] {
                    holidays[1+i*2],
                    holidays[1+i*2+1]
            };
            table.put(result[0]*100+result[1], result);
        }
        return length;
    }
}
