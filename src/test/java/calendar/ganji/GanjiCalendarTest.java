/*
 * Checks the year, month and day ganji and the zodiac animal for a few known days, in both Hangul
 * and Hanja, and the broken-day test that pairs a day's ganji with its weekday. Resources are
 * loaded before each test because the name tables read from them depend on it.
 */
package calendar.ganji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.zodiac.ZodiacAnimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ganji of year, month and day, the zodiac animal and the broken-day check. */
@RunWith(RobolectricTestRunner.class)
public class GanjiCalendarTest {

    @Before
    public void load() {
        // Runs before every test so that the Hangul and Hanja name tables and zodiacNames are
        // filled before any lookup.
        GanjiCalendar.loadResources(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ganjiChangesYearAndMonthAtIpchun() {
        // Seollal 2024 is a 甲辰 day in the 丙寅 month of the 甲辰 year
        assertArrayEquals(new String[] {"갑진", "甲辰", "병인", "丙寅", "갑진", "甲辰"}, GanjiCalendar.ganjiStrings(2024, 2, 10));
        // The day before ipchun (4 February) still belongs to the 癸卯 year's 乙丑 month
        assertEquals("계묘", GanjiCalendar.yearGanjiHangul(2024, 2, 3));
        assertEquals("乙丑", GanjiCalendar.monthGanjiHanja(2024, 2, 3));
        // Checked one day after the 癸卯/乙丑 pair, so the year changes exactly on 4 February.
        assertEquals("甲辰", GanjiCalendar.yearGanjiHanja(2024, 2, 4));
        // The zodiac animal turns at ipchun too: rabbit, then dragon
        assertEquals("토끼", GanjiCalendar.zodiacNames[ZodiacAnimal.getAnimalIndex(2024, 2, 3)]);
        assertEquals("용", GanjiCalendar.zodiacNames[ZodiacAnimal.getAnimalIndex(2024, 2, 4)]);
    }

    @Test
    public void brokenDayPairsTheDayBranchWithItsWeekday() {
        // A 辰 day is broken on a Wednesday (4), whatever script or month prefix comes before it
        assertTrue(Zodiac.isBrokenDay("甲辰", 4));
        // Weekdays are numbered from Sunday as 1, so 4 is Wednesday and 7 is Saturday.
        assertTrue(Zodiac.isBrokenDayHangul("<b>丙寅</b>.갑진", 4));
        assertFalse(Zodiac.isBrokenDayHanja("<b>병인</b>.甲辰", 7));
        // Seollal 2024, a 甲辰 Saturday, is not
        assertFalse(BrokenDayChecker.isBrokenDay(GanjiCalendar.dayGanjiHanja(2024, 2, 10), 7));
    }
}
