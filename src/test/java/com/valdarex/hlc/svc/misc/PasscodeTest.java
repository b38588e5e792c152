package com.valdarex.hlc.svc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.util.crypt.CkyCryptPreference;

/** The passcode lock: set from the settings screen (mode 1), checked in mode 2. */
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

    private static void type(Activity lock, String digits) {
        for (char c : digits.toCharArray()) {
            lock.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        }
        SettingsTest.idle();
    }

    private Intent checkIntent(String passcode) {
        return new Intent(pager, HlcPasscodeActivity.class).putExtra("잠금처리모드", 2).putExtra("패스코드", passcode);
    }

    @Test
    public void passcodeSetFromTheSettingsIsAcceptedWhenChecked() {
        SettingsFragment settings = (SettingsFragment) pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(ViewIds.lytTableCellLockSettings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent setIntent = shadowOf(pager).getNextStartedActivityForResult().intent;

        HlcPasscodeActivity lock = open(setIntent);
        type(lock, "0427");
        type(lock, "0427");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals(1, new CkyCryptPreference(pager).getInt("255018114331", 0));
        // the settings row shows the passcode lock
        shadowOf(pager).receiveResult(setIntent, Activity.RESULT_OK, null);
        TextView value = (TextView) ((android.view.ViewGroup) settings.getView().findViewById(ViewIds.lytTableCellLockSettings)).getChildAt(2);
        assertEquals(pager.getString(ResourceIds.passcode), value.getText().toString());

        HlcPasscodeActivity check = open(checkIntent("0427"));
        type(check, "0427");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void aWrongPasscodeRefusedThreeTimesCancels() {
        HlcPasscodeActivity check = open(checkIntent("0427"));
        type(check, "1111");
        type(check, "0000");
        assertFalse(check.isFinishing());
        type(check, "4270");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
    }
}
