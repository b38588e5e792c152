/*
 * Checks LunarCalendar2's conversions against known dates in both directions. solarToLunar returns
 * year, month, day and a leap flag of 0 or 1. lunarToSolar returns year, month and day, accepts
 * the leap flag as a boolean or an int, and returns null when the lunar date does not exist. The
 * last test pins the supported range at both ends.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The solar/lunar conversion every calendar view, alarm and date picker rests on. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendar2Test {

    @Test
    public void seollalAndChuseokConvertBothWays() {
        assertArrayEquals(new int[] {2024, 1, 1, 0}, LunarCalendar2.solarToLunar(2024, 2, 10));
        assertArrayEquals(new int[] {2024, 2, 10}, LunarCalendar2.lunarToSolar(2024, 1, 1, false));
        assertArrayEquals(new int[] {2023, 8, 15, 0}, LunarCalendar2.solarToLunar(2023, 9, 29));
        // toSolar takes no leap flag and converts the ordinary eighth month.
        assertArrayEquals(new int[] {2023, 9, 29}, LunarCalendar2.toSolar(2023, 8, 15));
        // Early January still belongs to the previous lunar year
        assertArrayEquals(new int[] {2023, 12, 5, 0}, LunarCalendar2.solarToLunar(2024, 1, 15));
    }

    @Test
    public void leapMonthKeepsItsFlagAndItsBoundaries() {
        // The same lunar month and day with the leap flag set give a different solar date. The int
        // overload with 1 agrees.
        assertArrayEquals(new int[] {2023, 3, 22}, LunarCalendar2.lunarToSolar(2023, 2, 1, true));
        assertArrayEquals(new int[] {2023, 2, 1, 1}, LunarCalendar2.solarToLunar(2023, 3, 22));
        assertArrayEquals(new int[] {2023, 3, 22}, LunarCalendar2.lunarToSolar(2023, 2, 1, 1));
        // The leap second month has 29 days; the next day starts the third month
        assertEquals(29, LunarCalendar2.lunarDaysInMonth(2023, 2, true));
        assertFalse(LunarCalendar2.isValidLunarDate(2023, 2, 30, 1));
        // From 22 March to 19 April is 29 days, matching lunarDaysInMonth above.
        assertArrayEquals(new int[] {2023, 2, 29, 1}, LunarCalendar2.solarToLunar(2023, 4, 19));
        assertArrayEquals(new int[] {2023, 3, 1, 0}, LunarCalendar2.solarToLunar(2023, 4, 20));
        assertTrue(LunarCalendar2.hasLeapMonth(2023, 2));
        assertFalse(LunarCalendar2.hasLeapMonth(2023, 3));
        // 2024 has no leap second month, so the conversion returns null.
        assertNull(LunarCalendar2.lunarToSolar(2024, 2, 1, true));
    }

    @Test
    public void datesOutsideTheRangeAreRefused() {
        assertNull(LunarCalendar2.solarToLunar(1899, 12, 31));
        // The earliest accepted solar date, which falls in the twelfth month of lunar 1899.
        assertArrayEquals(new int[] {1899, 12, 1, 0}, LunarCalendar2.solarToLunar(1900, 1, 1));
        assertNull(LunarCalendar2.lunarToSolar(2050, 12, 1, false));
        // Lunar 2051 is past the range, just as lunar 2050 month 12 is refused above.
        assertFalse(LunarCalendar2.isValid(2051, 1, 1, false, 0));
        assertFalse(LunarCalendar2.isValidSolarDate(2023, 2, 29));
        assertTrue(LunarCalendar2.isValidSolarDate(2024, 2, 29));
    }
}
