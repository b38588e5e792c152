/*
 * Hands ResourceHelper the application's resources, then checks resource values that code
 * elsewhere depends on. These are format strings that take their callers' arguments, calendar
 * arrays with the sizes and contents calculations index into, array ids that must be consecutive,
 * and the default font resource.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import app.constants.BuildFlavor;
import app.calendar.FontIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.zodiac.BirthNumber;
import com.valdarex.hlc.base.application.HlcApplication;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resource values read through the app's ResourceHelper, as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceValuesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test reads through ResourceHelper, so its resources are set first.
        ResourceHelper.setResources(context.getResources());
    }

    @Test
    public void pinnedFormatStringTakesTheArgumentsItsCallersPass() {
        // BackupFragment: String.format(getString(moveXFileToYFolder), fileName, targetFolder)
        String text = String.format(ResourceHelper.getString(ResourceIds.moveXFileToYFolder), "a.zip", "Download");
        // The formatted text is the failure message, so a missing argument shows in the report.
        assertTrue(text, text.contains("a.zip") && text.contains("Download"));
        // EventEditorFragment: String.format(getString(every_N_daysFmt), dayIndex + 1)
        assertTrue(String.format(ResourceHelper.getString(ResourceIds.every_N_daysFmt), 3).contains("3"));
    }

    @Test
    public void ganjiAndLeapMonthArraysHoldTheCalendarsValues() {
        String[] stems = ResourceHelper.getStringArray(SolarTermIds.chungan_hanja);
        String[] branches = ResourceHelper.getStringArray(SolarTermIds.jiji_hangul);
        assertEquals("甲", stems[0]);
        // Ten heavenly stems and twelve earthly branches.
        assertEquals(10, stems.length);
        assertEquals(12, branches.length);
        int[] leapMonths = ResourceHelper.getIntArray(SolarTermIds.leapMonthList);
        // yyyymm, ascending: the lunar leap months of 2020, 2023 and 2025
        assertTrue(Arrays.binarySearch(leapMonths, 202004) >= 0);
        assertTrue(Arrays.binarySearch(leapMonths, 202302) >= 0);
        assertTrue(Arrays.binarySearch(leapMonths, 202506) >= 0);
        assertTrue(Arrays.binarySearch(leapMonths, 202402) < 0);
    }

    @Test
    public void birthNumberReadsItsArrayByOffsetFromTheFirst() {
        // BirthNumber uses birthnum01 + (n - 1): the nine arrays must be consecutive resources
        assertArrayEquals(ResourceHelper.getStringArray(SolarTermIds.birthnum01), BirthNumber.getNames(1));
        // Number 9 has exactly two names.
        assertEquals(2, BirthNumber.getNames(9).length);
        // Different contents for 8 and 9 show that each number reaches its own array.
        assertEquals(false, Arrays.equals(BirthNumber.getNames(8), BirthNumber.getNames(9)));
    }

    @Test
    public void fontResourceLoadsAsATypeface() {
        // the application's default font setting (3) names FontIds.scdream4 through BuildFlavor
        Typeface typeface = ((HlcApplication) context).getTypeface(false);
        // The typeface loads from the font resource.
        assertNotNull(typeface);
        // The font setting is an index into BuildFlavor.fontResIds, and the entry for the default
        // setting must be FontIds.scdream4.
        assertEquals(FontIds.scdream4, BuildFlavor.fontResIds[((HlcApplication) context).getFontSetting()]);
    }
}
