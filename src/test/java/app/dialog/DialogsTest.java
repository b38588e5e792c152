/*
 * Starts a bare screen on the app's shared base activity after the same global start-up an entry
 * point performs, then drives DialogHelper and DatePickerDialog2 on that screen. Each test stores
 * what a dialog's listener or callback hands back in a small array and asserts on it. The order
 * matters: show the dialog, click its views, let the main looper run where delivery is posted, and
 * only then read the array.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;

import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

/** The shared dialogs shown from a started screen, and what they hand back. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** A screen of the app: the shared base with no content of its own. */
    public static class Screen extends HlcBaseFragmentActivity {
    }

    /**
     * Replaced before every test by startScreen, so no test sees another's screen or dialogs.
     */
    private Screen screen;

    @Before
    public void startScreen() {
        // The controller is built first so that its not-yet-created activity can serve as the
        // context the application instance attaches to.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class);
        // The start-up an entry point runs before its screens (HlcAlarmViewActivity.onCreate).
        HlcApplication.clearInstance();
        // The instance is static, so it is cleared first; otherwise the application attached to an
        // earlier test's screen would be reused.
        HlcApplication app = HlcApplication.getOrAttachInstance(controller.get());
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        PrefsUtils.init(app);
        // The themed resources feed the locale, ResourceHelper and the lunar calendar, all of
        // which are set before the screen is created.
        Resources res = app.getThemedResources();
        LocaleUtils.initFromResources(res);
        ResourceHelper.setResources(res);
        LunarCalendar.initialize(res);
        LunarCalendar.today();
        // setup() runs create, start and resume, so the dialogs are shown on a resumed screen.
        screen = controller.setup().get();
    }

    @Test
    public void alertShowsItsTextsAndReportsTheButtonPressed() {
        // The screen passed the base's checks and stays open.
        assertFalse(screen.isExiting() || screen.isIntroShown() || screen.isFinishing());
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals. It starts at 0, so finding BUTTON_POSITIVE (-1) later proves the listener ran.
        final int[] pressed = {0};
        // The first argument, 17, is the request code that DialogHelper keeps in its static
        // requestCode field.
        AlertDialog dialog = DialogHelper.showSimpleAlert(screen, 17, 0, ResourceIds.notice, ResourceIds.msg_plz_enter_text,
                ResourceIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pressed[0] = which;
                    }
                }, null);

        assertEquals(screen.getString(ResourceIds.msg_plz_enter_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(screen.getString(ResourceIds.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the button click to the listener through a message on the main
        // looper, so the looper is drained before pressed is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, pressed[0]);
        // Read from a static field, so the value reflects the most recent showSimpleAlert call.
        assertEquals(17, DialogHelper.requestCode);
    }

    @Test
    public void datePickerSwitchedToLunarReturnsTheLunarDate() {
        // Slots hold year, month and day, then lunar and leap as 1 or 0, so the whole result
        // compares in one assertArrayEquals.
        final int[] picked = new int[5];
        DatePickerDialog2.Callback callback = new DatePickerDialog2.Callback() {
            @Override
            public void onDateSet2(DatePickerDialog2 dlg, String memo, int year, int month, int day, boolean lunar, boolean leap) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = day;
                picked[3] = lunar ? 1 : 0;
                picked[4] = leap ? 1 : 0;
            }

            @Override
            public void onDateCancel(DatePickerDialog2 dlg) {
            }
        };
        // The initial date is year, month, day with a 1-based month: the 2 here is February.
        DatePickerDialog2 dialog = DatePickerDialog2.showWithMask(screen, callback, 3, new int[]{2024, 2, 10}, 0, true);

        dialog.findViewById(2).performClick(); // the calendar-type key: solar to lunar
        // Confirming calls onDateSet2 without any looper idling, because the assertion follows
        // directly.
        dialog.findViewById(ViewIds.datepicker_yes_button).performClick();

        // 10 Feb 2024 is Seollal, the first day of the first lunar month.
        assertArrayEquals(new int[]{2024, 1, 1, 1, 0}, picked);
    }

    @Test
    public void datePickerToastsAnInitialDateThatDoesNotExist() {
        // No callback is needed, because the refusal of the non-existent date shows only as a
        // toast, read back through Robolectric's shadow.
        DatePickerDialog2.showWithMask(screen, null, 3, new int[]{2023, 2, 29}, 0, true);

        String toast = ShadowToast.getTextOfLatestToast();
        // Only a prefix is required, so text after the message does not fail the test. The toast
        // itself is the failure message.
        assertTrue(toast, toast.startsWith(screen.getString(ResourceIds.msg_not_exsit_date)));
    }
}
