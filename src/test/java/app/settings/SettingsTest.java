/*
 * Launches the app through its intro screen with the settings as the pending action, then walks
 * the settings fragments inside the view pager by clicking their rows and dialogs. After each
 * click that opens a fragment or closes a dialog, idle() runs the main looper so transactions and
 * posted work finish before the next lookup by fragment tag. Results are checked where the app
 * keeps them: stored preferences, CalendarDayCell's static flags, CategoryCache reloaded from
 * storage, the music stream volume, or whether a fragment is still attached.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.store.CategoryCache;
import app.util.PrefsUtils;
import calendar.view.CalendarDayCell;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import db.DatabaseHelper;

/** The settings screens opened from the tabs' title button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The pager built by startSettings for the current test.
     */
    private HlcViewPagerActivity pager;

    /**
     * Runs every main-looper task due within the next three seconds, which covers delayed posts as
     * well as pending fragment transactions. A bare idle() would leave delayed work queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Starts the app as the launcher does, with the settings as its pending action (2). */
    public static HlcViewPagerActivity startSettings() {
        // The application object Robolectric created for this test. The static application
        // instance and the database singleton are reset so that both are rebuilt from it.
        HlcApplication app = (HlcApplication) RuntimeEnvironment.getApplication();
        // each test is a new process: no application or database left from an earlier test
        HlcApplication.clearInstance();
        DatabaseHelper.closeIfOpen();
        // closeIfOpen closes the handle, but the static field would still hold the old helper, so
        // it is nulled through reflection to force a new one.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        Intent start = new Intent(app, HlcIntroActivity.class).putExtra("71105111087", 2);
        // The intro is only created. The activity it asks to start is then taken from its shadow.
        ActivityController<HlcIntroActivity> intro = Robolectric.buildActivity(HlcIntroActivity.class, start).create();
        // Robolectric does not launch started activities by itself, so the intent the intro sent
        // is captured and built by hand, carrying the intro's extras along.
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        HlcViewPagerActivity pager = Robolectric.buildActivity(HlcViewPagerActivity.class, next).setup().get();
        // Lets the pager finish its start-up work, so SettingsFragment can be found by tag when a
        // test begins.
        idle();
        return pager;
    }

    @Before
    public void start() {
        pager = startSettings();
    }

    /**
     * Pairs: the ViewIds field name of a row, then the CalendarDayCell static boolean that row
     * switches. The loop below steps by two.
     */
    private static final String[] ROWS_FLAGS = {
            "lytTableCellCalendarGanji", "showPartTimeMarks",
            "lytTableCellCalendarAnniversary", "showFlag32Items",
            "lytTableCellCalendarNohand", "showHolidayNames",
            "lytTableCellCalendarEastern", "showFlag128Items",
            "lytTableCellCalendarScaleTime", "showAgeDays"};

    /**
     * Reads the static field by name. The generic return is unboxed to boolean, so a field of
     * another type fails with a ClassCastException.
     */
    private static boolean flag(String name) {
        return ReflectionHelpers.getStaticField(CalendarDayCell.class, name);
    }

    @Test
    public void displaySwitchesChangeTheirPreferenceAndTheMonthViewFlagItLoads() {
        SettingsFragment settings = (SettingsFragment) pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(ViewIds.lytTableCellCalendarSetting).performClick();
        idle();
        CalendarSettingsFragment calendar = (CalendarSettingsFragment) pager.getSupportFragmentManager()
                .findFragmentByTag("CalendarSettingsFragment");
        // Loads the stored preferences first, so before reflects what is stored rather than
        // whatever an earlier test left in the static fields.
        CalendarDayCell.loadPreferences();
        // i takes 0, 2, 4, 6 and 8. Entry i + 1 is the flag paired with row i.
        for (int i = 0; i < ROWS_FLAGS.length; i += 2) {
            boolean before = flag(ROWS_FLAGS[i + 1]);
            // The row id is resolved from ViewIds by name at run time, so a renamed field fails
            // here.
            int row = ReflectionHelpers.getStaticField(ViewIds.class, ROWS_FLAGS[i]);
            calendar.getView().findViewById(row).performClick();
            // the preview shows the switch at once
            assertEquals(ROWS_FLAGS[i], !before, flag(ROWS_FLAGS[i + 1]));
            // and the month view, which loads its flags from the preferences, shows the same
            CalendarDayCell.loadPreferences();
            assertEquals(ROWS_FLAGS[i], !before, flag(ROWS_FLAGS[i + 1]));
        }
        // the month view reloads what changed when the screen closes
        assertTrue(HlcApplication.getInstance().getBooleanExtra("26000361315135506", false));
    }

    /**
     * The add button opens an input dialog, and the latest AlertDialog is taken to be that dialog.
     * Nothing else may open a dialog in between.
     */
    private static void addCategory(View addButton, String title) {
        addButton.performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(ViewIds.inputtext_dialog_input_edittext)).setText(title);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void categoriesAreAddedReorderedAndDeletedInTheCategoryTable() {
        SettingsFragment settings = (SettingsFragment) pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(ViewIds.lytTableCellCtgSettings).performClick();
        idle();
        View root = pager.getSupportFragmentManager().findFragmentByTag("CategorySettingsFragment").getView();
        ListView list = (ListView) root.findViewById(ViewIds.lstCategory);
        int before = list.getAdapter().getCount();
        View add = root.findViewById(ViewIds.btnBottomPositive);
        addCategory(add, "work");
        addCategory(add, "#family");
        addCategory(add, "work"); // a title in use is refused
        // Three adds, one of them a title already present, leave exactly two new rows.
        assertEquals(before + 2, list.getAdapter().getCount());

        // move "family" (without its '#') above "work"
        list.performItemClick(null, before + 1, 0);
        // The click above opened a menu on the "family" row at index before + 1. Its item at
        // position 2 is the move whose result the assertions check.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        idle();
        // Reloads from storage, so the order checked is the saved order and not only the
        // adapter's.
        CategoryCache.reload();
        assertEquals("family", CategoryCache.getAt(before).title);
        assertEquals("work", CategoryCache.getAt(before + 1).title);

        // delete "work"
        list.performItemClick(null, before + 1, 0);
        // After the move, "work" sits at before + 1. Item 4 of its menu asks for deletion, and the
        // next line confirms it with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        CategoryCache.reload();
        // Of the two categories added, one remains.
        assertEquals(before + 1, CategoryCache.count());
        assertTrue(!CategoryCache.hasTitle("work") && CategoryCache.hasTitle("family"));
    }

    /**
     * Opens the alarm settings from the main settings fragment and returns that fragment's view
     * once the transaction has run.
     */
    private View openNotiAlarm() {
        pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView()
                .findViewById(ViewIds.lytTableCellNotiAlarmSetting).performClick();
        idle();
        return pager.getSupportFragmentManager().findFragmentByTag("NotiAlarmSettingsFragment").getView();
    }

    /**
     * Clicks the row, toggles list item kind in the multi-choice dialog it opens, then confirms.
     * Calling it twice with the same kind undoes the first call.
     */
    private static void toggleDailyKind(View row, int kind) {
        row.performClick();
        idle();
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        kinds.getListView().performItemClick(null, kind, kind);
        kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sixthDailyKindIsNamedInTheSummaryAndItsRevertIsStored() {
        RelativeLayout row = (RelativeLayout) openNotiAlarm().findViewById(ViewIds.lytTableCellDailyNotificationSettings);
        toggleDailyKind(row, 5);
        // The default mask 54 is binary 110110. Ticking kind 5 adds bit 64, so 118 is stored.
        assertEquals(54 | 64, PrefsUtils.getInt("094615902", 54));
        // The summary is the row's third child. It must end with entry 5 of this string array.
        String sixth = pager.getResources().getStringArray(SolarTermIds.dailyNotificationSettingComment)[5];
        assertTrue(((TextView) row.getChildAt(2)).getText().toString().endsWith(sixth));
        // unchecked again in the same visit: the default mask is stored back
        toggleDailyKind(row, 5);
        // Reading with default 0 proves that 54 was actually written back, not merely absent.
        assertEquals(54, PrefsUtils.getInt("094615902", 0));
    }

    @Test
    public void quietSpokenVolumePlaysTheSampleQuietly() {
        View noti = openNotiAlarm();
        // the device's speech engine reports ready
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The latest TextToSpeech instance is the one created while opening the alarm settings.
        // Reporting SUCCESS to its init listener marks it ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        noti.findViewById(ViewIds.lytTableCellVoiceAlarmVolumeSettings).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // 작게
        // and starts the sample
        shadowOf(tts).getUtteranceProgressListener().onStart("UTTERANCE_ID");
        // The volume is checked only after the utterance-start callback has run.
        AudioManager audio = pager.getSystemService(AudioManager.class);
        // The expected level is 40% of the maximum, truncated: a maximum of 15 gives (int)(15 *
        // 0.4f) = 6.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void fontChangeStillAsksForARestartAfterAnOkFromTheCalendarSettings() {
        // The view is kept, because the same fragment receives the final back click.
        View settings = pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView();
        settings.findViewById(ViewIds.lytTableCellFontSettings).performClick();
        AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first font in the list and confirms it.
        fonts.getListView().performItemClick(null, 0, 0);
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // a size change in the calendar settings, closed: it reports RESULT_OK
        settings.findViewById(ViewIds.lytTableCellCalendarSetting).performClick();
        idle();
        View calendar = pager.getSupportFragmentManager().findFragmentByTag("CalendarSettingsFragment").getView();
        // Enlarging the solar text is the change. The title's left image button then closes the
        // calendar settings and returns to the main settings.
        calendar.findViewById(ViewIds.txtSolarBigger).performClick();
        calendar.findViewById(ViewIds.viewPagerFrgmntTitleLeftImgBtn).performClick();
        idle();
        // closing the settings asks for the restart instead of closing
        settings.findViewById(ViewIds.viewPagerFrgmntTitleLeftImgBtn).performClick();
        idle();
        // The fragment still being attached shows that the back click led to the restart prompt
        // and did not close the settings.
        assertNotNull(pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment"));
    }
}
