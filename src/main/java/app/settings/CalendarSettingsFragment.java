/*
 * Builds the calendar display settings screen: a live one-week preview plus rows that read a
 * preference, show it and, on tap, save the new value. Most toggle rows then put a Boolean.TRUE
 * extra on app, ask WidgetUpdater to update, and push the value into static CalendarDayCell or
 * MonthCalendar settings before redrawing the preview. The preview is a MonthCalendar for a fixed
 * month whose second week is bound to seven CalendarDayCell views. A sample event is added to
 * CalendarEventStore for the preview, and it is replaced when the preview is rebuilt and removed
 * in onDestroy. Changes that need a restart set restartNeeded, also from
 * CalendarBgColorPickListener and FirstDayOfWeekDialogListener, while preview text-size tweaks set
 * settingsChanged; navigateBack turns both into result extras that onDestroy hands to the
 * callback.
 */
package app.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.calendar.cache.DateInfo;
import app.calendar.cache.MonthCalendar;
import app.constants.ResourceTables;
import app.dialog.DialogHelper;
import app.helper.FragmentUtils;
import app.toast.ToastHelper;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.widget.WidgetUpdater;
import calendar.ganji.GanjiCalendar;
import calendar.view.CalendarDayCell;

import java.util.List;

/**
 * 캘린더 설정 화면 (calendar layout style, display items, etc).
 * 미리보기 영역에 샘플 캘린더를 실시간으로 표시하며, 스타일/표시항목 변경 시 즉시 반영.
 */
public class CalendarSettingsFragment extends BaseSettingsFragment {

    // 회신이 필요한 경우(재시작 등) 처리
    boolean restartNeeded;
    // 미리보기 영역의 날짜 셀 배열
    private CalendarDayCell[] dayViews;
    // 미리보기용 월 달력 데이터
    private MonthCalendar calendarDate;
    // 미리보기용 더미 이벤트
    private CalendarEvent sampleEvent;
    // 미리보기에 사용하는 주 행 레이아웃 (작은/큰 레이아웃에 따라)
    private LinearLayout monthRow;
    // 미리보기에서 글자 크기가 변경된 경우
    private boolean settingsChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.settings_calendar_fragment, container, false);

        // The layout is inflated first, so rootView is set even when the base-class flag
        // initialized is already true; in that case no rows are built and null is returned.
        if(initialized) return null;
        setupToolbar(ResourceIds.calendarSetDisplay);

        // 미리보기
        setupPreview();

        // 스타일 변경 (small/large calendar)
        setupStyleItem();

        // 배경색 설정
        setupBgColorItem();

        // 주시작 요일
        setupFirstDayOfWeekItem();

        // 달력에 일정 표시
        setupScheduleItem();

        // 간지 표시
        setupGanjiItem();

        // 기념일 표시
        setupAnniversaryItem();

        // 절기 표시
        setupJeolgiItem();

        // 띠 표시
        setupZodiacItem();

        // 달의 위상 표시
        setupMoonPhaseItem();

        // 시간 눈금 표시
        setupScaleTimeItem();

        // 손 없는 날 표시
        setupWithoutSohnItem();

        // Brokenday 표시
        setupBrokenDayItem();

        // 삼복 표시
        setupSambokItem();

        // 부활절 표시
        setupEasterItem();

        // 음력 날짜 표시
        setupLunarDayItem();

        // 월 배경 문자 표시
        setupMonthNumberItem();

        return rootView;
    }

    /**
     * 월 배경 문자 표시
     */
    private void setupMonthNumberItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\uc6d4\ubc30\uacbd\ubb38\uc790\ud45c\uc2dc";
        boolean val = PrefsUtils.getBoolean(id, false);

        // initRow fills the row with this view id; in these rows child 0 is the switch image,
        // child 1 the title and child 2 the value text, which the casts below rely on.
        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarMonthNumber,
                DrawableRes.tableview_bottom_drawable,
                ResourceHelper.getString(ResourceIds.displayNumberOfTheMonth),
                ResourceHelper.getString(ResourceIds.displayNumberOfTheMonthComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read again on each tap rather than using the captured val,
                // so repeated taps keep toggling from what is saved; the default false must match
                // the one used when the row was built.
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                // Marks this change on app under this row's key; unlike most other toggles, this
                // one changes no CalendarDayCell setting and leaves the preview untouched.
                app.putExtra("26000361315135509", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);
            }
        });
    }

    /**
     * Builds the lunar-day interval row by hand instead of through initRow, then opens a list
     * dialog whose positions map onto ResourceTables.stepValues.
     */
    private void setupLunarDayItem() {
        final String id = "96444264443";

        final RelativeLayout base = (RelativeLayout) rootView.findViewById(ViewIds.lytTableCellCalendarLunarday);
        base.setBackgroundResource(DrawableRes.tableview_middle_drawable);

        TextView txtTitle = (TextView) base.getChildAt(1);
        txtTitle.setText(ResourceIds.lunarDayDisplay);

        final TextView txtValue = (TextView) base.getChildAt(2);
        // Passing 0 makes getLunarDayLabel fall back to the saved interval, so the row opens
        // showing the stored choice.
        txtValue.setText(Html.fromHtml(getLunarDayLabel(0)));

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Negative which values are DialogInterface button codes, such as the
                        // close button, and leave everything unchanged.
                        if(which >= 0) {
                            // The list position indexes stepValues, so lunarday_display_period and
                            // stepValues must keep the same length and order; the preference
                            // stores the step value, not the position.
                            int val = ResourceTables.stepValues[which];
                            PrefsUtils.putInt(id, val);
                            txtValue.setText(Html.fromHtml(getLunarDayLabel(val)));

                            app.putExtra("26000361315135510", Boolean.TRUE);

                            // The interval goes into a static CalendarDayCell setting, and the
                            // existing cells are only rebound, without rebuilding the month.
                            CalendarDayCell.setIntervalFilter(val);
                            updatePreview(false);
                        }
                    }
                };
                DialogHelper.showListDialogRes(activity,
                        0,
                        0,
                        ResourceIds.lunarDayDisplay,
                        SolarTermIds.lunarday_display_period,
                        ResourceIds.close,
                        listener);
            }
        });
    }

    /**
     * Ganji toggle; it also controls whether the ganji hanja row is shown.
     */
    private void setupGanjiItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\uac04\uc9c0\ud45c\uc2dc";
        boolean bShowGanji = PrefsUtils.getBoolean(id, false);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarGanji,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayGANJI),
                ResourceHelper.getString(ResourceIds.displayGANJIComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(bShowGanji ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);

                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
                // Turning on rebuilds the hanja row through setupGanjiHanjaItem(true), which
                // re-reads its own preference and attaches a fresh listener; turning off only
                // hides that row and leaves its stored value as it was.
                if(newVal) {
                    setupGanjiHanjaItem(true);
                }
                else {
                    rootView.findViewById(ViewIds.lytTableCellCalendarGanjiHanja).setVisibility(View.GONE);
                }

                app.putExtra("26000361315135507", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                // The static setter affects every CalendarDayCell, so rebinding the existing
                // preview cells is enough.
                CalendarDayCell.setShowPartTimeMarks(newVal);
                updatePreview(false);
            }
        });

        // Sets the hanja row's initial visibility from the ganji value read above.
        setupGanjiHanjaItem(bShowGanji);
    }

    private void setupGanjiHanjaItem(final boolean bShow) {
        if(bShow) {
            // The four strings come from the date in LunarCalendar's static fields; the example
            // label uses indexes 1 and 3 when the hanja setting is on, and 0 and 2 when it is off.
            final String[] ganji = GanjiCalendar.ganjiStrings(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day);

            final String ex = ResourceHelper.getString(ResourceIds.ex);
            String id = "391464236";
            boolean shown = PrefsUtils.getBoolean(id, false);

            final RelativeLayout base = initRow(
                    ViewIds.lytTableCellCalendarGanjiHanja,
                    DrawableRes.tableview_middle_drawable,
                    ResourceHelper.getString(ResourceIds.displayGANJIasHANJA),
                    ex + ": <b>" + (shown ? ganji[1] + "</b>." + ganji[3] : ganji[0] + "</b>." + ganji[2]));
            // Made visible explicitly because turning the ganji toggle off may have hidden this
            // row earlier.
            base.setVisibility(View.VISIBLE);

            final ImageView image = (ImageView) base.getChildAt(0);
            image.setImageResource(shown ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

            base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean val = PrefsUtils.getBoolean(id, false);
                    boolean newVal = !val;
                    PrefsUtils.putBoolean(id, newVal);
                    image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                    TextView txtValue = (TextView) base.getChildAt(2);
                    // The label is picked by the old value val: when val was false the setting is
                    // now on, so ganji[1] and ganji[3] are shown, matching the on case used when
                    // the row was built.
                    txtValue.setText(Html.fromHtml(ex + ": <b>" + (val ? ganji[0] + "</b>." + ganji[2] : ganji[1] + "</b>." + ganji[3])));

                    app.putExtra("26000361315135501", Boolean.TRUE);

                    // 위젯 업데이트
                    WidgetUpdater.update(app);

                    // showLunarInSolarCell is a static MonthCalendar field rather than a cell
                    // setting, so the preview is rebuilt through calendarDate.build() instead of
                    // only rebound.
                    MonthCalendar.showLunarInSolarCell = newVal;
                    updatePreview(true);
                }
            });
        }
        else {
            rootView.findViewById(ViewIds.lytTableCellCalendarGanjiHanja).setVisibility(View.GONE);
        }
    }

    /**
     * 설정: 달력에 기념일 표시
     */
    private void setupAnniversaryItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\uae30\ub150\uc77c\ud45c\uc2dc";
        boolean val = PrefsUtils.getBoolean(id, false);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarAnniversary,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayAnniversary),
                ResourceHelper.getString(ResourceIds.displayAnniversaryComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135502", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShowSolarTerms(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달력에 Brokenday 표시
     */
    private void setupBrokenDayItem() {
        String id = "2390714069";
        boolean val = PrefsUtils.getBoolean(id, false);

        String title = ResourceHelper.getString(ResourceIds.displayBrokenday);
        String comment = ResourceHelper.getString(ResourceIds.displayBrokendayComment);
        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarBrokenday,
                DrawableRes.tableview_middle_drawable,
                title,
                comment);

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135515", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                // This toggle sets both a static MonthCalendar flag and a CalendarDayCell setting,
                // so the preview month is rebuilt rather than only rebound.
                MonthCalendar.showHolidayNames = newVal;
                CalendarDayCell.setShowBrokenDays(newVal);
                updatePreview(true);
            }
        });
    }

    /**
     * 설정: 달력에 시간 눈금 표시
     */
    private void setupScaleTimeItem() {
        String id = "1390714068";
        boolean val = PrefsUtils.getBoolean(id, false);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarScaleTime,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayScaleTime),
                ResourceHelper.getString(ResourceIds.displayScaleTimeComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135514", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShowAgeDays(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달력에 띠 표시
     */
    private void setupZodiacItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\ub760\ud45c\uc2dc";
        boolean val = PrefsUtils.getBoolean(id, false);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarZodiac,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayZODIAC),
                ResourceHelper.getString(ResourceIds.displayZODIACComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135508", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShowImageIcons(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달력에 손 없는 날 표시
     */
    private void setupWithoutSohnItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\uc190\uc5c6\ub294\ub0a0\ud45c\uc2dc";
        // This toggle defaults to true here and in its listener, so a setting that was never saved
        // starts switched on; sambok, jeolgi and schedule follow the same rule.
        boolean val = PrefsUtils.getBoolean(id, true);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarNohand,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayWithoutSohn),
                ResourceHelper.getString(ResourceIds.displayWithoutSohnComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, true);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135504", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShowHolidayNames(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달력에 삼복 표시
     */
    private void setupSambokItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\uc0bc\ubcf5\ud45c\uc2dc";
        boolean val = PrefsUtils.getBoolean(id, true);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarSambok,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displaySAMBOK),
                ResourceHelper.getString(ResourceIds.displaySAMBOKComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, true);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135505", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShowSambokDays(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달의 위상 표시
     */
    private void setupMoonPhaseItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\ub2ec\uc704\uc0c1\ud45c\uc2dc";
        boolean val = PrefsUtils.getBoolean(id, false);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarMoonphase,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayMOON),
                ResourceHelper.getString(ResourceIds.displayMOONComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135508", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setFlag128Shown(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달력에 24절기 표시
     */
    private void setupJeolgiItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_24\uc808\uae30\ud45c\uc2dc";
        boolean val = PrefsUtils.getBoolean(id, true);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarJeolgi,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.display24JEOLGI),
                ResourceHelper.getString(ResourceIds.display24JEOLGIComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, true);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135503", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShow24SolarTerms(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달력에 부활절 표시
     */
    private void setupEasterItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\ubd80\ud65c\uc808\ud45c\uc2dc";
        boolean val = PrefsUtils.getBoolean(id, false);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarEastern,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayEaster),
                ResourceHelper.getString(ResourceIds.displayEasterComment));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, false);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                app.putExtra("26000361315135506", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShowFlag128Items(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * 설정: 달력에 일정 표시
     */
    private void setupScheduleItem() {
        String id = "\uc6d4\ubcc4\ubaa9\ub85d_\uc77c\uc815\ud45c\uc2dc";
        // The detail text under the title depends on the value, so the on or off text is chosen
        // here and swapped again on each tap.
        boolean val = PrefsUtils.getBoolean(id, true);

        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarSchedule,
                DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.showMyEvent),
                ResourceHelper.getString(val ? ResourceIds.showMyEventDetailOn : ResourceIds.showMyEventDetailOff));

        ImageView image = (ImageView) base.getChildAt(0);
        image.setImageResource(val ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = PrefsUtils.getBoolean(id, true);
                boolean newVal = !val;
                PrefsUtils.putBoolean(id, newVal);
                image.setImageResource(newVal ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

                // Child 2 holds the detail text that initRow set, and it is replaced to match the
                // new value.
                TextView txtDetail = (TextView) base.getChildAt(2);
                txtDetail.setText(newVal ? ResourceIds.showMyEventDetailOn : ResourceIds.showMyEventDetailOff);

                app.putExtra("26000361315135501", Boolean.TRUE);

                // 위젯 업데이트
                WidgetUpdater.update(app);

                CalendarDayCell.setShowSchedulesInline(newVal);
                updatePreview(false);
            }
        });
    }

    /**
     * Background color row: it shows a color legend when on or the calendarBgColorNone text when
     * off, and hands the value read here to CalendarBgColorClickListener, which keeps the last
     * saved value from then on.
     */
    private void setupBgColorItem() {
        boolean val = PrefsUtils.getBoolean("4374124773", false);

        final RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarBgColor,
                DrawableRes.tableview_middle_drawable,
                getString(ResourceIds.calendarBgColorSet),
                null);

        final TextView txtValue = (TextView) base.getChildAt(2);
        if(val) {
            txtValue.setText(FragmentUtils.buildColorLegend());
        }
        else {
            txtValue.setText(ResourceIds.calendarBgColorNone);
        }

        base.setOnClickListener(new CalendarBgColorClickListener(this, val, txtValue));
    }

    /**
     * 주 시작 요일
     */
    private void setupFirstDayOfWeekItem() {
        // Stored index of the first weekday, default 0, which getWeekdayName uses as an index into
        // SolarTermIds.firstWeekOptions.
        int val = PrefsUtils.getInt("29074391562", 0);

        String title = getString(ResourceIds.calendarFirstDayOfWeek);
        String value = getWeekdayName(val);
        RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarDayOfWeek,
                DrawableRes.tableview_middle_drawable,
                title,
                value);

        final TextView txtValue = (TextView) base.getChildAt(2);

        // val becomes the fixed starting value that the dialog listener compares against when
        // deciding whether to show the restart toast.
        base.setOnClickListener(new FirstDayOfWeekClickListener(this, txtValue, val));
    }

    /** 미리보기 */
    private void setupPreview() {
        // 미리보기 일정 준비
        CalendarEventStore eventStore = CalendarEventStore.getInstance(activity);
        // When setupPreview runs again after a style change, the previous sample event is removed
        // from the shared store before a new one is added, so only one sample stays in the store.
        if(sampleEvent != null) {
            eventStore.removeEvent(sampleEvent);
        }
        sampleEvent = new CalendarEvent();

        // The sample event gets a fixed id and a fixed date in 2001, the same year as the preview
        // month built below.
        final int id = 99999;
        sampleEvent.id = id;
        sampleEvent.setSolarDate(2001, 1, 12, true);
        sampleEvent.category = 100;
        sampleEvent.title = getString(ResourceIds.calSettingSampleMyEvent);
        sampleEvent.setColor(resources.getColor(ColorRes.thumbLtBlue));
        eventStore.addEvent(sampleEvent);

        // 미리보기
        LinearLayout lytPreview = (LinearLayout) rootView.findViewById(ViewIds.lytPreview);
        lytPreview.setBackgroundColor(resources.getColor(ColorRes.tableCellBg1));
        LinearLayout lytMonthRowNorm = (LinearLayout) lytPreview.findViewById(ViewIds.lytMonthRowNorm);
        LinearLayout lytMonthRowBig = (LinearLayout) lytPreview.findViewById(ViewIds.lytMonthRowBig);

        // Calendar type 1, the default, shows the big week row, and any other value shows the
        // normal one; monthRow records which row the cells are built from.
        int calType = PrefsUtils.getInt("55748999055", 1);
        if(calType == 1) {
            monthRow = lytMonthRowBig;
            lytMonthRowBig.setVisibility(View.VISIBLE);
            lytMonthRowNorm.setVisibility(View.GONE);
        }
        else {
            monthRow = lytMonthRowNorm;
            lytMonthRowBig.setVisibility(View.GONE);
            lytMonthRowNorm.setVisibility(View.VISIBLE);
        }

        // A fresh array makes updatePreview create new cells from the current monthRow, which
        // matters when a style change swaps rows.
        dayViews = new CalendarDayCell[7];
        calendarDate = new MonthCalendar(2001, 0, 0);
        // The rebuild path must run first, because the rebind-only path in updatePreview expects
        // all seven cells to exist.
        updatePreview(true);

        // One listener serves the six size buttons and tells them apart by view id; each press
        // moves the solar, lunar or content offset by one step through addOffsetX, addOffsetY or
        // addOffsetZ.
        View.OnClickListener adjustClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == ViewIds.txtSolarSmaller) {
                    CalendarDayCell.addOffsetX(-1);
                }
                else if(id == ViewIds.txtSolarBigger) {
                    CalendarDayCell.addOffsetX(1);
                }
                else if(id == ViewIds.txtLunarSmaller) {
                    CalendarDayCell.addOffsetY(-1);
                }
                else if(id == ViewIds.txtLunarBigger) {
                    CalendarDayCell.addOffsetY(1);
                }
                else if(id == ViewIds.txtCtntSmaller) {
                    CalendarDayCell.addOffsetZ(-1);
                }
                else if(id == ViewIds.txtCtntBigger) {
                    CalendarDayCell.addOffsetZ(1);
                }
                else return;

                // The new sizes are applied to each cell before rebinding, and settingsChanged
                // later makes navigateBack add its result extra.
                refreshDayViews();
                updatePreview(false);
                settingsChanged = true;
            }
        };
        lytPreview.findViewById(ViewIds.txtSolarSmaller).setOnClickListener(adjustClickListener);
        lytPreview.findViewById(ViewIds.txtSolarBigger).setOnClickListener(adjustClickListener);
        lytPreview.findViewById(ViewIds.txtLunarSmaller).setOnClickListener(adjustClickListener);
        lytPreview.findViewById(ViewIds.txtLunarBigger).setOnClickListener(adjustClickListener);
        lytPreview.findViewById(ViewIds.txtCtntSmaller).setOnClickListener(adjustClickListener);
        lytPreview.findViewById(ViewIds.txtCtntBigger).setOnClickListener(adjustClickListener);
    }

    /**
     * 달력 스타일(크기)
     */
    private void setupStyleItem() {
        // Type 1 means the big style; the thumbnail that carries the selection background marks
        // the current type.
        int calType = PrefsUtils.getInt("55748999055", 1);

        final RelativeLayout base = initRow(
                ViewIds.lytTableCellCalendarStyle,
                DrawableRes.tableview_top_drawable,
                ResourceHelper.getString(ResourceIds.calendarStyle),
                null);

        // In this row's layout, child 1 is the normal thumbnail and child 0 the big one.
        final ImageView imgSmall = (ImageView) base.getChildAt(1);
        final ImageView imgBig = (ImageView) base.getChildAt(0);

        if(calType == 1) {
            imgBig.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
        }
        else {
            imgSmall.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
        }

        imgSmall.setImageResource(DrawableRes.monthcal_style_thumb_normal);
        imgBig.setImageResource(DrawableRes.monthcal_style_thumb_big);

        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.showCalendarStyleDialog(activity, new FragmentUtils.StyleChangeListener() {
                    @Override
                    public void onStyleChanged(int calType, boolean bChanged) {
                        // Both backgrounds are set on every callback, so the highlight follows
                        // calType even when bChanged is false.
                        if(calType == 1) {
                            imgSmall.setBackgroundColor(Color.TRANSPARENT);
                            imgBig.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
                        }
                        else {
                            imgSmall.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
                            imgBig.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Only an actual change updates the static CalendarDayCell type, layout
                        // sizes and offsets, and these must be in place before setupPreview
                        // recreates the cells from the newly chosen row.
                        if(bChanged) {
                            CalendarDayCell.setCalendarType(calType);
                            CalendarDayCell.applyLayoutSizes();
                            CalendarDayCell.updateOffsets(true);
                            // Calling setupPreview again replaces the sample event in the
                            // store.
                            setupPreview();

                            restartNeeded = true;
                            ToastHelper.showMessage(activity,
                                    ResourceIds.calendarStyle,
                                    ResourceIds.restartAppForChanges,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Assumes updatePreview(true) has already filled all seven cells; applies the current text
     * sizes to each one.
     */
    private void refreshDayViews() {
        for(int i = 0; i < 7; i++) {
            CalendarDayCell dayCell = dayViews[i];
            dayCell.applyTextSizes();
        }
    }

    /**
     * When bRebuild is true, the month is recomputed and the cells are bound to fresh DateInfo
     * objects, which is needed when MonthCalendar data or flags change; when it is false, the
     * current days are only rebound after a cell-level setting changes.
     */
    private void updatePreview(boolean bRebuild) {
        if(bRebuild) {
            calendarDate.build();
            // Index 1 is the month's second week, which supplies the seven preview days; the
            // unchecked cast assumes weeks holds lists of DateInfo.
            List<DateInfo> days = (List<DateInfo>) calendarDate.weeks.get(1);

            for(int i = 0; i < 7; i++) {
                // Cells are created lazily from monthRow's children, once for each dayViews array;
                // later rebuilds reuse them.
                if(dayViews[i] == null) {
                    LinearLayout lytDay = (LinearLayout) monthRow.getChildAt(i);
                    dayViews[i] = new CalendarDayCell(lytDay);
                }
                DateInfo day = days.get(i);
                // Sample labels with the jeolgi, sambok and anniversary texts go on days 0, 1 and
                // 4, each with the flag value passed to addLabel.
                if(i == 0) {
                    day.addLabel(getString(ResourceIds.calSettingSampleJeolgi), 4);
                }
                else if(i == 1) {
                    day.addLabel(getString(ResourceIds.calSettingSampleSambok), 64);
                }
                else if(i == 4) {
                    day.addLabel(getString(ResourceIds.calSettingSampleAnniversary), 32);
                }

                dayViews[i].setDay(day);
                dayViews[i].bindDay();
            }
        }
        else {
            for(int i = 0; i < 7; i++) {
                dayViews[i].bindDay();
            }
        }
    }

    /**
     * which must be a valid index into firstWeekOptions; the dialog listener only passes 0 to 2.
     */
    final String getWeekdayName(int which) {
        String[] items = ResourceHelper.getStringArray(SolarTermIds.firstWeekOptions);
        return items[which];
    }

    // val 이 0 이면 저장된 설정값을 사용
    private String getLunarDayLabel(int val) {
        // 0 means use the saved interval, with a default of 1, so 0 itself is never looked up.
        if(val == 0) {
            val = PrefsUtils.getInt("96444264443", 1);
        }

        String[] items = ResourceHelper.getStringArray(SolarTermIds.lunarday_display_period);
        String selected = null;
        // Finds the position of val in stepValues and takes the label at that position from the
        // parallel string array; for example, if stepValues[2] equals val, then items[2] is shown.
        for(int i = 0; i < ResourceTables.stepValues.length; i++) {
            if(val == ResourceTables.stepValues[i]) {
                selected = items[i];
                break;
            }
        }
        // A value that is not in stepValues yields the title alone; otherwise the chosen label is
        // appended as black HTML text, which callers pass through Html.fromHtml.
        if(selected == null) return ResourceHelper.getString(ResourceIds.showLunarDayOnCalendar);
        else return ResourceHelper.getString(ResourceIds.showLunarDayOnCalendar) + " <font color=#000000> - " + selected + "</font>";
    }

    @Override
    public void onDestroy() {
        // The sample event lives in the shared CalendarEventStore, so it is removed here to keep
        // it from remaining there after this screen is destroyed.
        if(sampleEvent != null) {
            CalendarEventStore.getInstance(activity).removeEvent(sampleEvent);
            sampleEvent = null;
        }
        // The caller gets its result only here, through callback.onResult, with adShown and
        // resultIntent in the state navigateBack left them.
        if(callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }
        super.onDestroy();
    }

    @Override
    protected void navigateBack() {
        // restartNeeded may be set by this fragment or by the background-color and
        // first-day-of-week listeners; each flag that is set turns on adShown and adds its own
        // boolean extra before the fragment is removed.
        if(restartNeeded) {
            adShown = true;
            resultIntent.putExtra("801461615734", true);
        }
        if(settingsChanged) {
            adShown = true;
            resultIntent.putExtra("801461615735", true);
        }
        FragmentUtils.removeFragmentSlideDown(activity, this);
    }
}
