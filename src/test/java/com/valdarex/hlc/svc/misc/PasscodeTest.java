/*
 * Drives the passcode lock across two screens: the settings row sets a code, then a freshly built
 * launcher asks for it. The framework launches nothing here. Each step takes the intent a screen
 * started for a result, builds that activity by hand, types digits into it and hands its result
 * code back with receiveResult on that same intent.
 */
package com.valdarex.hlc.svc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.settings.SettingsFragment;
import app.settings.SettingsTest;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.util.crypt.CkyCryptPreference;

/** The passcode lock: set from the settings screen (mode 1), checked in mode 2 at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    private HlcViewPagerActivity pager;

    @Before
    public void start() {
        pager = SettingsTest.startSettings();
    }

    private static HlcPasscodeActivity open(Intent intent) {
        return Robolectric.buildActivity(HlcPasscodeActivity.class, intent).setup().get();
    }

    /**
     * Each digit is found as a view tagged with that digit's one-character string, anywhere in the
     * window, and clicked, so a missing tag throws. Idling afterwards lets the screen's posted
     * work run before the next check.
     */
    private static void type(Activity lock, String digits) {
        for (char c : digits.toCharArray()) {
            lock.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        }
        SettingsTest.idle();
    }

    /** Sets 0427 from the settings' lock row: the passcode screen in mode 1, entered twice. */
    private void setPasscode() {
        SettingsFragment settings = (SettingsFragment) pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(ViewIds.lytTableCellLockSettings).performClick();
        // Item 0 of the dialog the lock row opens is chosen; the final check of the row's text
        // shows it is the passcode choice.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent setIntent = shadowOf(pager).getNextStartedActivityForResult().intent;

        HlcPasscodeActivity lock = open(setIntent);
        type(lock, "0427");
        type(lock, "0427");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The value stored under that key, read with a default of 0, becomes 1 once the code is
        // saved.
        assertEquals(1, new CkyCryptPreference(pager).getInt("255018114331", 0));
        // the settings row shows the passcode lock
        shadowOf(pager).receiveResult(setIntent, Activity.RESULT_OK, null);
        // The row's third child is the text that shows the chosen lock.
        TextView value = (TextView) ((android.view.ViewGroup) settings.getView().findViewById(ViewIds.lytTableCellLockSettings)).getChildAt(2);
        assertEquals(pager.getString(ResourceIds.passcode), value.getText().toString());
    }

    /**
     * The next launch: the launcher asks for the stored passcode (mode 2), the codes are typed and
     * the check's result goes back to the launcher. Returns what the launcher opened then.
     */
    private static Intent launchAndType(String... codes) {
        HlcIntroActivity intro = Robolectric.buildActivity(HlcIntroActivity.class).create().get();
        Intent ask = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(HlcPasscodeActivity.class.getName(), ask.getComponent().getClassName());
        HlcPasscodeActivity check = open(ask);
        for (String code : codes) {
            // The check screen must still be open before each code, so it may only close after the
            // last one is typed.
            assertFalse(check.isFinishing());
            type(check, code);
        }
        assertTrue(check.isFinishing());
        // Clearing the launcher's started list means getNextStartedActivity below returns only
        // what the result handler opens, or null when it opens nothing.
        shadowOf(intro).clearNextStartedActivities();
        shadowOf(intro).receiveResult(ask, shadowOf(check).getResultCode(), null);
        assertTrue(intro.isFinishing());
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void passcodeSetFromTheSettingsIsAskedAtTheNextLaunchAndOpensTheTabHost() {
        setPasscode();
        assertEquals(HlcViewPagerActivity.class.getName(), launchAndType("0427").getComponent().getClassName());
    }

    @Test
    public void threeWrongPasscodesAtTheNextLaunchCloseTheApp() {
        setPasscode();
        // After three wrong codes the launcher finishes without starting any screen, so the next
        // started intent is null.
        assertNull(launchAndType("1111", "0000", "4270"));
    }
}
