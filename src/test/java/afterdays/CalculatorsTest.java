/*
 * Robolectric tests that start the app the way a user would. Setup starts the intro activity, then
 * the main pager activity that the intro launched, on tab 0. Each test opens one calculator by
 * clicking its cell in lytLines. It then drives that calculator with the date dialog or the wheel
 * pickers. Finally it checks the texts, list rows, toasts, stored preferences or started intents
 * that result. After every action the helpers idle the main looper for two simulated seconds, so
 * posted work and animations finish before anything is asserted.
 */
package afterdays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.ui.view.wheelpicker.CkyWheelPickerView;

import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.calendar.monthly.MonthlyCalendarFragment;
import app.dialog.DatePickerDialog2;
import app.util.LunarCalendar;
import app.util.PrefsUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.GregorianCalendar;
import java.util.Locale;

/** The calculators of the feature list tab (tab 0 of the main screen), each opened from its cell. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /**
     * The main pager activity started in setup. Every test reaches its views and fragments through
     * it.
     */
    private HlcViewPagerActivity pager;

    @Before
    public void startMainScreenOnTheFeatureList() {
        HlcApplication.clearInstance();
        HlcApplication app = (HlcApplication) RuntimeEnvironment.getApplication();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        // The launcher does the start-up, then opens the main screen with its extras.
        Intent launch = new Intent(app, HlcIntroActivity.class).putExtra("71105111087", 1).putExtra("initPageIndex", 0);
        // Only created, not resumed. The next line relies on the intro having started the pager
        // from onCreate alone; getNextStartedActivity returns that intent.
        Robolectric.buildActivity(HlcIntroActivity.class, launch).create();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // for findViewById.
        pager = Robolectric.buildActivity(HlcViewPagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by two seconds and runs every task due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the feature list cell of the given feature and returns the screen it opened. */
    @SuppressWarnings("unchecked")
    private <T extends FeatureFragment> T open(int featureId, Class<T> type) {
        LinearLayout lines = pager.findViewById(ViewIds.lytLines);
        for (int i = 0; i < lines.getChildCount(); i++) {
            View cell = lines.getChildAt(i);
            // Clicks every cell whose tag has a matching featureId. The cast assumes every child
            // of lytLines carries a FeatureTheme tag.
            if (((FeatureTheme) cell.getTag()).featureId == featureId) {
                cell.performClick();
            }
        }
        idle();
        // The screen is looked up by its simple class name as the fragment tag, so it must be
        // added under that tag.
        T screen = (T) pager.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        // Fails with the class name when no cell matched or when the fragment has no view yet.
        assertTrue(type.getSimpleName() + " shown", screen != null && screen.getView() != null);
        return screen;
    }

    private static View find(FeatureFragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    private static String text(FeatureFragment screen, int id) {
        // Throws if the id is missing or is not a TextView, and that fails the test.
        return ((TextView) find(screen, id)).getText().toString();
    }

    /** Enters a date in the open date dialog and confirms it. */
    private static void pickDate(int year, int month, int day) {
        // Assumes the latest dialog is the date dialog. Fields 0, 1 and 2 take year, month and
        // day, and callers pass months as 1 to 12.
        DatePickerDialog2 dialog = (DatePickerDialog2) ShadowDialog.getLatestDialog();
        dialog.setFieldValue(0, year, false);
        dialog.setFieldValue(1, month, false);
        dialog.setFieldValue(2, day, false);
        // The yes button commits the values. The idle lets the screen recompute before the caller
        // reads results.
        dialog.findViewById(ViewIds.datepicker_yes_button).performClick();
        idle();
    }

    private static void scroll(FeatureFragment screen, int wheelId, int item) {
        ((CkyWheelPickerView) find(screen, wheelId)).scrollToItem(item, true);
        idle();
    }

    private String format(int year, int month, int day) {
        // Builds the expected text with the app's own format string, so the test follows the
        // current locale's resource. GregorianCalendar months are 0-based, hence month - 1.
        SimpleDateFormat format = new SimpleDateFormat(pager.getString(ResourceIds.format_calendar_month_day), Locale.getDefault());
        return format.format(new GregorianCalendar(year, month - 1, day).getTime());
    }

    @Test
    public void featureListTitleButtonOpensTheSettings() {
        // Tab 0's left title button must lead to the settings screen.
        pager.getFragmentAt(0).getView().findViewById(ViewIds.viewPagerFrgmntTitleLeftImgBtn).performClick();
        idle();
        assertTrue(pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment") instanceof app.settings.SettingsFragment);
    }

    @Test
    public void dateCalcCountsTheDaysBetweenTwoDates() {
        DateCalcFragment screen = open(0, DateCalcFragment.class);
        find(screen, ViewIds.btnBottomNetural).performClick(); // date 1
        pickDate(2024, 1, 1);
        find(screen, ViewIds.btnBottomPositive).performClick(); // date 2
        pickDate(2024, 3, 1);

        // 1 January to 1 March 2024 spans 31 + 29 = 60 days, since 2024 is a leap year. That is 8
        // weeks and 4 days.
        String result = text(screen, ViewIds.txtResultCtnt);
        assertTrue(result, result.contains("60 일"));
        assertTrue(result, result.contains("(8 주 4 일)"));
        String weekday1 = text(screen, ViewIds.txtDate1DayOfWeek);
        // The first date's lunar equivalent is shown next to its weekday.
        assertTrue(weekday1, weekday1.contains("(음력 2023년 11월 20일)"));
    }

    @Test
    public void dateCalcSharesItsResultAsAnImage() {
        DateCalcFragment screen = open(0, DateCalcFragment.class);
        find(screen, ViewIds.btnBottomNegative).performClick();
        ListView types = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(null, 0, 0); // as an image
        idle();

        // The app starts a chooser, and the actual share intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        // Only checks that a stream is attached, not what it contains.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void dateCalcKeepsTheDayWithinTheMonthTheWheelMovesTo() {
        DateCalcFragment screen = open(0, DateCalcFragment.class);
        // Year items count from 1900, so item 124 is 2024. Month and day items are 0-based, so
        // month 0 with day 30 means 31 January.
        scroll(screen, ViewIds.wpvDate1Year, 2024 - 1900);
        scroll(screen, ViewIds.wpvDate1Month, 0);
        scroll(screen, ViewIds.wpvDate1Day, 30);
        scroll(screen, ViewIds.wpvDate1Month, 1); // 31 February does not exist

        CkyWheelPickerView day = (CkyWheelPickerView) find(screen, ViewIds.wpvDate1Day);
        // February 2024 has 29 days, so the day wheel shrinks to 29 items and the day clamps to
        // item 28, the 29th.
        assertEquals(29, day.getAdapter().getItemsCount());
        assertEquals(28, day.getCurrentItem());
        String weekday1 = text(screen, ViewIds.txtDate1DayOfWeek);
        assertTrue(weekday1, weekday1.contains("(음력 2024년 1월 20일)"));
    }

    @Test
    public void afterDaysListsTheDatesAfterTheBaseDate() {
        AfterDaysFragment screen = open(1, AfterDaysFragment.class);
        pickDate(2024, 1, 1); // the dialog opens by itself while no date is stored

        // The picked date is stored as the int 20240101, that is year * 10000 + month * 100 + day.
        assertEquals(20240101, PrefsUtils.getInt("6025534120", 0));
        RelativeLayout first = (RelativeLayout) find(screen, ViewIds.anniversary_passday01_tablecell_layout);
        // The third child of the first row holds its date. 31 January is 30 days after 1 January.
        assertEquals(format(2024, 1, 31), ((TextView) first.getChildAt(2)).getText().toString());
        // Row ids are taken as consecutive, so + 3 selects the fourth row. 10 April is 100 days
        // after 1 January 2024: 91 days to 1 April, plus 9.
        RelativeLayout hundred = (RelativeLayout) find(screen, ViewIds.anniversary_passday01_tablecell_layout + 3);
        assertEquals(format(2024, 4, 10), ((TextView) hundred.getChildAt(2)).getText().toString());
    }

    @Test
    public void dayCalcAddsTheDayCountToTheBaseDate() {
        DayCalcFragment screen = open(2, DayCalcFragment.class);
        find(screen, ViewIds.btnBottomPositive).performClick();
        pickDate(2023, 10, 8);

        String result = text(screen, ViewIds.txtCalcResult);
        // The default count is +100. From 8 October 2023 that is 23 + 30 + 31 + 16 days, so the
        // result is 16 January 2024, and the grid shows January.
        assertTrue(result, result.contains("+ 100일"));
        String info = text(screen, ViewIds.txtDdayDateInfo);
        assertTrue(info, info.contains("(음력 2023년 8월 24일)"));

        // the result month is shown; a tap on its day opens the day-info dialog (F11)
        View day = findDayCell(find(screen, ViewIds.listCalendar), 2024, 0, 16);
        // A down and an up event 50 ms apart, at the cell's local point (5, 5), make a tap without
        // calling performClick.
        long now = android.os.SystemClock.uptimeMillis();
        day.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        day.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DayViewDialog);
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.txtTitle)).getText().toString();
        assertTrue(title, title.startsWith("2024년 1월 16일 화"));
        // before the lunar new year the year is still 계묘, the year of the rabbit
        String content = ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.txtContent)).getText().toString();
        assertTrue(content, content.contains("계묘(癸卯)년") && content.contains("토끼의 해"));
        ShadowDialog.getLatestDialog().dismiss();

        // the today button brings the wheels back to today
        find(screen, ViewIds.btnBottomToday).performClick();
        idle();
        CkyWheelPickerView year = (CkyWheelPickerView) find(screen, ViewIds.daycalc_date_year_wheelpicker_view);
        // The year wheel counts from 1900, and LunarCalendar.year is read as today's year, as the
        // age test also does.
        assertEquals(LunarCalendar.year - 1900, year.getCurrentItem());
    }

    /** The view of the given day (month 0..11) in a month grid. */
    private static View findDayCell(View view, int year, int month, int day) {
        // Depth-first search of the view tree. A view matches when its tag is a CalendarDayCell
        // whose day has the given year, month and day. The first match in child order wins, and
        // the result is null when nothing matches.
        if (view.getTag() instanceof calendar.view.CalendarDayCell) {
            app.calendar.cache.DateInfo info = ((calendar.view.CalendarDayCell) view.getTag()).getDay();
            if (info != null && info.year == year && info.month == month && info.day == day) return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findDayCell(group.getChildAt(i), year, month, day);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void dayCalcRefusesACountThatLeavesTheCalendarRange() {
        DayCalcFragment screen = open(2, DayCalcFragment.class);
        find(screen, ViewIds.btnBottomPositive).performClick();
        // 1 June 2050 plus the default 100 days still lies within 2050.
        pickDate(2050, 6, 1);
        String before = text(screen, ViewIds.txtCalcResult);
        assertTrue(before, before.contains("+ 100일"));

        // 1 June 2050 plus 1000 days would land beyond 2050.
        scroll(screen, ViewIds.daycalc_daycount_wheelpicker_view, 999); // +1000 days

        CkyWheelPickerView count = (CkyWheelPickerView) find(screen, ViewIds.daycalc_daycount_wheelpicker_view);
        // The wheel snaps back to item 0, which is +1 day, and a dialog shows the range message.
        assertEquals(0, count.getCurrentItem());
        String result = text(screen, ViewIds.txtCalcResult);
        assertTrue(result, result.contains("+ 1일"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(pager.getString(ResourceIds.rangeIsFrom1900to2050), String.valueOf(message.getText()));
    }

    @Test
    public void ageCountsYearsKoreanAgeAndDaysLived() {
        AgeFragment screen = open(3, AgeFragment.class);
        find(screen, ViewIds.btnBottomPositive).performClick();
        pickDate(2000, 1, 1);

        // Today comes from LunarCalendar's year, month and day fields, not from LocalDate.now().
        LocalDate today = LocalDate.of(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day);
        String result = text(screen, ViewIds.txtResultCtnt);
        // Born on 1 January, the birthday has always passed, so the full age is just the
        // difference in years. The counting age adds 1.
        assertTrue(result, result.contains("만 " + (today.getYear() - 2000) + "세"));
        assertTrue(result, result.contains("세는 나이 " + (today.getYear() - 2000 + 1) + "세"));
        long days = ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), today);
        // %,d formats the day count with the default locale's grouping separators.
        assertTrue(result, result.contains(String.format(Locale.getDefault(), "%,d", days) + "일"));
    }

    @Test
    public void mensesGivesTheNextPeriodOvulationAndFertileWindow() {
        MensesCalcFragment screen = open(4, MensesCalcFragment.class);
        scroll(screen, ViewIds.menses_startdate_year_wheelpicker_view, 2024 - 1900);
        scroll(screen, ViewIds.menses_startdate_month_wheelpicker_view, 0);
        scroll(screen, ViewIds.menses_startdate_day_wheelpicker_view, 0);

        // From a start of 1 January 2024, the expected next period is 28 days later. Ovulation is
        // 14 days before that, and the fertile window runs from 5 days before ovulation to 3 days
        // after it.
        assertEquals("2024.1.29", rowValue(screen, ViewIds.hdc_menses_next_date_tablecell_layout));
        assertEquals("2024.1.15", rowValue(screen, ViewIds.hdc_menses_ovulation_date_tablecell_layout));
        assertEquals("2024.1.10\n ~ 2024.1.18", rowValue(screen, ViewIds.hdc_menses_pregnancy_period_tablecell_layout));
    }

    @Test
    public void mensesRefusesADateThatDoesNotExist() {
        MensesCalcFragment screen = open(4, MensesCalcFragment.class);
        scroll(screen, ViewIds.menses_startdate_year_wheelpicker_view, 2023 - 1900);
        scroll(screen, ViewIds.menses_startdate_month_wheelpicker_view, 0);
        scroll(screen, ViewIds.menses_startdate_day_wheelpicker_view, 29);
        // With day 30 still selected, moving to February gives 30 February 2023. The screen toasts
        // the missing date and sets the month back to January.
        scroll(screen, ViewIds.menses_startdate_month_wheelpicker_view, 1); // 30 February 2023

        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains(pager.getString(ResourceIds.msg_not_exsit_date) + "\n(2023-02-30)"));
        CkyWheelPickerView month = (CkyWheelPickerView) find(screen, ViewIds.menses_startdate_month_wheelpicker_view);
        assertEquals(0, month.getCurrentItem());
        // Start 30 January 2023 plus 28 days gives 27 February.
        assertEquals("2023.2.27", rowValue(screen, ViewIds.hdc_menses_next_date_tablecell_layout));
    }

    private static String rowValue(FeatureFragment screen, int rowId) {
        // Reads the value text inside a one-line table row.
        return ((TextView) find(screen, rowId).findViewById(ViewIds.oneline_tablecell_value_textview)).getText().toString();
    }

    /** Taps the row of the list showing the given text; the screen stores where the monthly tab opens. */
    private void tapRow(FeatureFragment screen, int listId, String rowText, int year, int month) {
        ListView list = (ListView) find(screen, listId);
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // The last row equal to rowText wins. With no match, position stays -1.
            if (rowText.equals(list.getItemAtPosition(i))) position = i;
        }
        list.performItemClick(null, position, position);
        // Checked before idle(), while the monthly tab has not yet run.
        assertEquals(year, pager.consumeIntExtra("9162336577", 0));
        assertEquals(month, pager.consumeIntExtra("9162336578", 0));
        idle();
        assertTrue(pager.getCurrentFragment() instanceof MonthlyCalendarFragment);
    }

    @Test
    public void leapYearTapOpensTheMonthlyTabOnThatYear() {
        // A year row opens the monthly tab on January of that year.
        tapRow(open(5, LeapYearFragment.class), ViewIds.lstLunarYear, "2023", 2023, 1);
    }

    @Test
    public void leapMonthTapOpensTheMonthlyTabOnTheSolarMonthOfTheLeapMonth() {
        // the leap second month of 2023 began on 22 March
        tapRow(open(6, LeapMonthFragment.class), ViewIds.lstLunarMonth, "202302", 2023, 3);
    }

    @Test
    public void samjaeListsTheSamjaeYearsOfTheBirthYear() {
        SamjaeFragment screen = open(7, SamjaeFragment.class);
        find(screen, ViewIds.btnBottomPositive).performClick();
        pickDate(1990, 1, 1);

        assertTrue(text(screen, ViewIds.txtHeader).startsWith("1990"));
        ListView list = (ListView) find(screen, ViewIds.lstSamjae);
        // samjaeList holds string-array ids indexed by birth year minus 1900, so 1990 is entry 90.
        // recycle() releases the typed array after the lookup.
        android.content.res.TypedArray table = pager.getResources().obtainTypedArray(app.calendar.SolarTermIds.samjaeList);
        String[] rows = pager.getResources().getStringArray(table.getResourceId(1990 - 1900, 0));
        table.recycle();
        assertEquals(rows.length, list.getCount());
        SamjaeEntry first = (SamjaeEntry) list.getItemAtPosition(0);
        // Each string row is age, label and end age joined by commas, in the order of the entry's
        // fields.
        assertEquals(rows[0], first.age + "," + first.label + "," + first.endAge);
    }

    @Test
    public void fortyNineListsTheMemorialDatesAndKeepsTheDeathDate() {
        FortyNineFragment screen = open(8, FortyNineFragment.class);
        find(screen, ViewIds.btnBottomPositive).performClick();
        pickDate(2024, 1, 1);

        ListView list = (ListView) find(screen, ViewIds.lstFortyNine);
        // Eight dates. Counting 1 January as day 1, 3 January is day 3 and 18 February is day 49.
        assertEquals(8, list.getCount());
        assertEquals("2024년 1월 3일 (수)", ((DateEntry) list.getItemAtPosition(0)).lunarDate.getSolarDisplayString());
        assertEquals("2024년 2월 18일 (일)", ((DateEntry) list.getItemAtPosition(7)).lunarDate.getSolarDisplayString());
        // The death date stays stored as 20240101 under its preference key.
        assertEquals(20240101, PrefsUtils.getInt("71050354592", 0));
    }
}
