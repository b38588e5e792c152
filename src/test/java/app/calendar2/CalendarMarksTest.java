/*
 * Builds a year's holiday marks with the same five calls, in the same order, as the mini calendar,
 * then checks which month * 100 + day keys are set. Entries for days derived from lunar dates hold
 * the solar {year, month, day}, so key 515 in 2024 is 15 May 2024.
 */
package app.calendar2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The holiday marks the day screen's mini calendar loads for a year, keyed month * 100 + day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMarksTest {

    private static SparseArray marksOf(int year) {
        // The same sequence as CkyMiniCalendarView.setCurrentKey
        SparseArray marks = new SparseArray();
        // The lunar holidays come first, each with its eve and next day; putFixedHolidays takes no
        // year.
        CalendarMarks.putLunarHolidays(year, marks);
        CalendarMarks.putFixedHolidays(marks, null);
        CalendarMarks.putSeasonalHolidays(year, marks);
        CalendarMarks.putCustomHolidays(year, marks);
        CalendarMarks.loadSpecialDays(year, marks);
        return marks;
    }

    @Test
    public void mayTwentyTwentyFourHasChildrensDayItsSubstituteAndBuddhasBirthday() {
        SparseArray marks = marksOf(2024);
        assertNotNull(marks.get(505));
        assertNotNull(marks.get(506));
        assertNull(marks.get(507));
        assertArrayEquals(new int[] {2024, 5, 15}, (int[]) marks.get(515));
        // Election day
        assertNotNull(marks.get(410));
    }

    @Test
    public void seollalEveIsTheLastDayOfTheTwelfthMonth() {
        // The twelfth month before Seollal 2024 had 30 days: the eve is lunar 12/30, 9 February
        SparseArray marks = marksOf(2024);
        assertArrayEquals(new int[] {2024, 2, 9}, (int[]) marks.get(209));
        // Key 208 must stay empty; with a 29-day twelfth month the eve would have been lunar 12/29
        // on 8 February instead.
        assertNull(marks.get(208));
        assertArrayEquals(new int[] {2024, 2, 10}, (int[]) marks.get(210));
        // Chuseok 2023 with its eve and next day
        SparseArray marks2023 = marksOf(2023);
        assertNotNull(marks2023.get(928));
        assertArrayEquals(new int[] {2023, 9, 29}, (int[]) marks2023.get(929));
        // Chuseok 2023 fills three consecutive keys, 928 to 930, with the day itself in the
        // middle.
        assertNotNull(marks2023.get(930));
    }
}
