/*
 * Checks the static holiday and solar-term tables against known days: solar terms read through
 * SolarTermTable and CalendarData's per-year arrays; substitute, supplement, temporary and special
 * holidays; and the seasonal days. The arrays are indexed by year minus a base that differs per
 * table: 1900 for solar terms, 2005 for bok days, 2001 for Easter. Terms are indexed from zero, so
 * term 23 is the last of the year.
 */
package app.calendar.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import calendar.ganji.ConfigLoader;
import calendar.ganji.SolarTermTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The holiday and solar-term tables the month, day and widget views read. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDataTest {

    @Test
    public void solarTermsFallOnTheirDayInKoreanTime() {
        // Ipchun opens February and the ganji year: 2024-02-04
        assertEquals(2, SolarTermTable.entryAt(2024, 3).term.month);
        assertEquals(4, SolarTermTable.forMonth(2024, 2).term.day);
        assertEquals("동지", CalendarData.solarTermNames[23]);
        // Row 2023 - 1900 = 123, column 23: dongji 2023 on the 22nd.
        assertEquals(22, CalendarData.solarTermDays[2023 - 1900][23]);
        // Terms within minutes of midnight: ipchun 2021 at 23:59 on the 3rd, dongji 2025 at
        // 00:03 on the 22nd, daeseol 2024 at 00:17 on the 7th
        assertEquals(3, CalendarData.solarTermDays[2021 - 1900][2]);
        assertEquals(22, CalendarData.solarTermDays[2025 - 1900][23]);
        assertEquals(7, CalendarData.solarTermDays[2024 - 1900][22]);
        // Past the end of the table, forMonth still returns an entry, but its term is null.
        assertNull(SolarTermTable.forMonth(2051, 2).term);
    }

    @Test
    public void substituteHolidaysFollowTheRegulation() {
        // Seollal 2024 ends on a Sunday; Children's Day 2024 is a Sunday
        assertTrue(CalendarData.isSubstituteHoliday(2024, 2, 12));
        assertTrue(CalendarData.isSubstituteHoliday(2024, 5, 6));
        // 2025: Independence Movement Day on a Saturday (national days since 2021), Children's Day
        // and Buddha's Birthday on one Monday (one day lost, one substitute), Chuseok on a Sunday
        assertTrue(CalendarData.isSupplementHoliday(2025, 3, 3));
        assertTrue(CalendarData.isSubstituteHoliday(2025, 5, 6));
        assertFalse(CalendarData.isSubstituteHoliday(2025, 5, 7));
        assertTrue(CalendarData.isSubstituteHoliday(2025, 10, 8));
        // Liberation Day 2020 fell on a Saturday before national days had substitutes; 17 August
        // was a temporary holiday instead
        assertFalse(CalendarData.isSubstituteHoliday(2020, 8, 17));
        assertTrue(CalendarData.isTemporaryHoliday(2020, 8, 17));
        // Chuseok 2023 ended on a Saturday, which does not count for Chuseok
        assertFalse(CalendarData.isSubstituteHoliday(2023, 10, 2));
        assertEquals("제22대 국회의원 선거", CalendarData.getSpecialHoliday(2024, 4, 10));
        // A plain day, such as the day after the election, has no special-day name.
        assertNull(CalendarData.getSpecialDayName(2024, 4, 11));
    }

    @Test
    public void seasonalDaysOfTheYear() {
        // Chobok, jungbok (July) and malbok (August) of 2024
        assertArrayEquals(new int[] {15, 25, 14}, CalendarData.bokDays[2024 - 2005]);
        // Hansik: 105 days after the winter solstice of 2023, in April (index 3) only
        assertEquals(5, ConfigLoader.getHansikDay(2024, 3, null));
        assertEquals(0, ConfigLoader.getHansikDay(2024, 4, null));
        // easterDates rows are {month, day}.
        assertArrayEquals(new int[] {3, 31}, CalendarData.easterDates[2024 - 2001]);
    }
}
