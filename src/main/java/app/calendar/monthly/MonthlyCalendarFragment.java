/*
 * Shows a pager tab holding a scrolling list of month grids, and handles its navigation buttons,
 * title buttons, day taps, long presses and the zoom and export icons on each month. Screens it
 * opens report back through ResultListener callbacks that call onActivityResult with a request
 * code. That method decides whether to redraw, reload events or jump to a month. A jump is staged
 * in pendingYear and pendingMonth (1-based month, 0 meaning none) and is applied either at once or
 * after a delayed refresh message on the inherited handler. Setting changes arrive as flags in the
 * application's extras, which processPendingActions consumes before a full refresh.
 */
package app.calendar.monthly;

import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import app.base.ResultListener;
import app.base.ViewPagerFragment;
import app.calendar.SolarTermIds;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.calendar.cache.CalendarBackgroundCache;
import app.calendar.cache.CalendarData;
import app.calendar.cache.DateInfo;
import app.calendar.cache.MonthCalendar;
import app.calendar.day.CalendarDayFragment;
import app.constants.ResourceTables;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import app.dialog.ProgressIndicator;
import app.helper.ConfigUtil;
import app.helper.FragmentUtils;
import app.helper.IconPickerFragment;
import app.photo.PhotoFolderFragment;
import app.photo2.ThumbnailGenerator;
import app.search.SearchFragment;
import app.settings.CalendarSettingsFragment;
import app.settings.SettingsFragment;
import app.store.Settings2;
import app.widget.WidgetUpdater;

import calendar.ganji.GanjiCalendar;
import calendar.view.CalendarDayCell;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.misc.HlcWebActivity;
import com.valdarex.hlc.svc.sub.monthcal.view.CalendarListView;
import com.valdarex.hlc.svc.sub.monthcal.view.MonthView;

import R.EventEditorFragment;

import alert.AlertBuilder;

import ui.dialog.ItemAdapter;
import ui.dialog.ListItem;

import screen.ScreenMetrics;

import app.toast.ToastHelper;

import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.ImageUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MonthlyCalendarFragment extends ViewPagerFragment implements View.OnClickListener, CalendarListView.OnCellSelectedListener {

    /**
     * Month model last reported as visible by the list's year-change listener; null until the list
     * first reports. Results fall back to it, as year and month + 1, when they need a month to
     * return to.
     */
    private MonthCalendar selectedDate;
    /**
     * Created lazily from the first child of rootLayout3 in scrollToMonth and cleared in
     * onDestroyView, so callers check it for null.
     */
    private CalendarListView calendarView;

    /**
     * What codes for messages handled in handleExtraMessage; any other code falls through to the
     * base class handler.
     */
    private final int msgRefresh = 10;
    private final int msgFadeButtons = 11;
    private final int msgApplyPending = 12;
    private final int msgScrollTo = 13;
    private final int msgShowTips = 14;
    private final int msgRestoreScroll = 15;

    /**
     * Target of a deferred jump, with a 1-based month; a zero in either field means no jump is
     * pending, and applyPendingScroll and msgApplyPending clear both after using them.
     */
    private int pendingYear;
    private int pendingMonth;
    /**
     * Toast text shown once after a pending jump is applied, then cleared.
     */
    private String pendingMessage;
    /**
     * Set the first time the help tip path runs in this fragment instance, so that path runs at
     * most once per instance.
     */
    private boolean tipsShown;
    /**
     * Persisted marker for the first-run settings guide: 0 until the guide is shown, then the date
     * it was shown as yyyymmdd.
     */
    private int tipShownCount;

    /**
     * Inflated tab content, added to indicatorLayout on the first scrollToMonth call; its first
     * child is the calendar list and it also holds the bottom buttons.
     */
    private RelativeLayout rootLayout3;

    /**
     * Day chosen by a long press or by the title's right inner button; icon results (request 35)
     * are written to this date.
     */
    private DateInfo selectedEvent;
    private String titleText;
    /**
     * List scroll state saved when a settings screen opens and restored once when that screen
     * returns without a full refresh.
     */
    private Parcelable listState;
    /**
     * Event editor opened last; request 50 results are forwarded to it.
     */
    private EventEditorFragment pendingDialog;
    /**
     * True only after the title's right inner button opens the icon picker; a result with no icon
     * then clears the day's icon.
     */
    private boolean awaitingImageResult;
    /**
     * Year and 1-based month consumed from the pager's extras; msgRestoreScroll uses them to open
     * the month summary and then zeroes both.
     */
    private int scrollYear, scrollMonth;
    private CalendarEventStore calendarManager;
    /**
     * Month whose menu item was chosen last; the background image copy in request 101 attaches its
     * image to this month.
     */
    private MonthView longPressedCell;
    /**
     * Grid captured for the zoom screen; request 40 maps the tapped point back to a cell through
     * it and then clears it.
     */
    private LinearLayout monthGridLayout;


    public MonthlyCalendarFragment() {
        super(2, ResourceHelper.getColor(ColorRes.frgmnt_month_theme), ResourceHelper.getString(ResourceIds.monthlyList));
        showEvent = true;
    }

    /**
     * Writes the HTML title from the theme's format string, the year in bold, a small-print suffix
     * in Korean locales, then titleText. Does nothing before the title view and app exist.
     */
    private void updateTitle(int year, int month) {
        if(titleView == null || app == null) return;

        String suffix = LocaleUtils.checkKorean(pager) ? "</font></b><small>\ub144</small> " : "</font></b> ";
        titleView.setText(Html.fromHtml(app.getThemeString(ResourceIds.monthlyCalTitleFmt) + year + suffix + titleText));
    }

    private void showRestartDialog() {
        // When showQuitDialog returns true it has taken over and no alert is shown; otherwise the
        // positive button restarts the app. Used when calendar settings report an event change.
        if(ConfigUtil.showQuitDialog(activity)) return;

        DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice, ResourceIds.quitAndRestartApp,
                ResourceIds.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            CursorUtils.restartApp(activity);
                        }
                    }
                }, null);
    }

    /**
     * Builds an HTML summary of one month's special days and shows it in a dialog with OK and
     * Share. Each category has its own builder that stays null until its first entry, so a null
     * builder means that section is left out entirely.
     */
    private void showDayInfoDialog(MonthView monthView, String title) {
        final MonthCalendar monthCalendar = monthView.getMonthModel();
        final int displayMonth = monthCalendar.month + 1;

        final String dialogTitle;
        // With no title given, the month's name is taken from the array when it has exactly 12
        // entries; otherwise the 1-based number plus the month suffix is used, e.g. month index 2
        // gives 3 and the suffix.
        if(TextUtils.isEmpty(title)) {
            String[] monthNames = ResourceHelper.getStringArray(SolarTermIds.months);
            if(monthNames == null || monthNames.length != 12) {
                dialogTitle = displayMonth + getString(ResourceIds.month);
            }
            else {
                dialogTitle = monthNames[monthCalendar.month];
            }
        }
        else {
            dialogTitle = title;
        }
        final StringBuilder html = new StringBuilder();
        final String monthTitle = CalendarData.buildHeader(activity, displayMonth, 0, true);
        html.append(monthTitle);

        StringBuilder jeolgiText = null;
        StringBuilder holidayText = null;
        StringBuilder noSohnText = null;
        StringBuilder anniversaryText = null;
        StringBuilder sambokText = null;
        StringBuilder brokenDayText = null;
        
        final String strDay1 = getString(ResourceIds.day);
        final String strDay2 = getString(ResourceIds.day_);
        final String strBr = getString(ResourceIds.htmlTagBR);

        // Weeks are walked row by row, so each section lists days in ascending order.
        List<List<DateInfo>> weeks = monthCalendar.getWeeks();
        for(List<DateInfo> calendarCells : weeks) {
            for(DateInfo cellInfo : calendarCells) {
                // Grid rows include leading and trailing days of neighbouring months; those cells
                // are skipped so each day is listed under its own month only.
                if(monthCalendar.month != cellInfo.month) {
                    continue;
                }

                // Memo text goes into the solar term section as day, suffix and memo, separated by
                // commas.
                if(cellInfo.memo != null) {
                    if(jeolgiText == null) {
                        jeolgiText = new StringBuilder();
                    }
                    else {
                        jeolgiText.append(", ");
                    }

                    jeolgiText.append(cellInfo.day).append(strDay2).append(cellInfo.memo);
                }

                // Tracks the day of the last anniversary entry so several anniversary labels on
                // one cell share one day prefix. It is reset per cell, so the first anniversary
                // label of each cell starts a new line. Example: labels A and B on the 5th and C
                // on the 9th give "5(suffix)A, B", a break, then "9(suffix)C".
                int day = -1;
                // labelFlags sets the loop length and labels is indexed with it, so both arrays
                // need the same length; null labels are skipped.
                int labelCount = cellInfo.labelFlags.length;
                for(int i = 0; i < labelCount; i++) {
                    String label = cellInfo.labels[i];
                    if(label == null) continue;

                    int flag = cellInfo.labelFlags[i];
                    // Flags 2 and 3 both go to the holiday section, with the label.
                    if(flag == 2 || flag == 3) {
                        if(holidayText == null) {
                            holidayText = new StringBuilder();
                        }
                        else {
                            holidayText.append(", ");
                        }
                        holidayText.append(cellInfo.day).append(strDay2).append(label);
                    }
                    // 손없는날
                    else if(flag == 0x10) {
                        if (noSohnText == null) {
                            noSohnText = new StringBuilder();
                        }
                        else {
                            noSohnText.append(", ");
                        }
                        noSohnText.append(cellInfo.day).append(strDay1);
                    }
                    else if(flag == 0x200) {
                        // Flag 0x200 days are listed by day number only, without the label.
                        if (brokenDayText == null) {
                            brokenDayText = new StringBuilder();
                        }
                        else {
                            brokenDayText.append(", ");
                        }
                        brokenDayText.append(cellInfo.day).append(strDay1);
                    }
                    // 삼복
                    else if(flag == 0x40) {
                        // Sambok entries keep their label in parentheses after the day.
                        if(sambokText == null) {
                            sambokText = new StringBuilder();
                        }
                        else {
                            sambokText.append(", ");
                        }

                        sambokText.append(cellInfo.day).append(strDay1).append('(').append(label).append(')');
                    }
                    else if(flag == 0x20 || flag == 0x80) {
                        // Flags 0x20 and 0x80 share the anniversary section.
                        if (anniversaryText == null) {
                            anniversaryText = new StringBuilder();
                        }

                        if (day != cellInfo.day) {
                            day = cellInfo.day;
                            if (anniversaryText.length() > 0) {
                                anniversaryText.append(strBr);
                            }
                            anniversaryText.append(cellInfo.day).append(strDay2);
                        }
                        else {
                            anniversaryText.append(", ");
                        }

                        anniversaryText.append(label);
                    }
                }
            }
        }

        // Sections use the default locale. Each color is masked to its low 24 bits so %06X prints
        // RGB without alpha, e.g. 0xFFFF0000 becomes FF0000.
        Locale locale = Locale.getDefault();
        // sep records whether a leading break has been written. The holiday section carries its
        // own break, and otherwise the first section written adds one to set the list off from the
        // header.
        boolean sep = false;

        if(holidayText != null) {
            html.append(String.format(locale, "<br><font color=#%06X><big>\u2022 %s</big><br>%s</font><br><br>",
                    appResources.getColor(ColorRes.miniCalendarSunDayText) & 0xFFFFFF, getString(ResourceIds.holiday), holidayText));
            sep = true;
        }

        if(jeolgiText != null) {
            if(!sep) {
                html.append("<br>");
                sep = true;
            }
            html.append(String.format(locale, "<font color=#%06X><big>\u2022 %s</big><br>%s</font><br><br>",
                    appResources.getColor(ColorRes.jeolgi) & 0xFFFFFF, getString(ResourceIds.jeolgi), jeolgiText));
        }

        if(noSohnText != null) {
            if(!sep) {
                html.append("<br>");
                sep = true;
            }
            html.append(String.format(locale, "<font color=#%06X><big>\u2022 %s</big><br>%s</font><br><br>",
                    appResources.getColor(ColorRes.nohand_text) & 0xFFFFFF, getString(ResourceIds.withoutSohn1), noSohnText));
        }

        if(brokenDayText != null) {
            if (!sep) {
                html.append("<br>");
                sep = true;
            }
            html.append(String.format(locale, "<font color=#%06X><big>\u2022 %s</big><br>%s</font><br><br>",
                    appResources.getColor(ColorRes.brokendayText) & 0xFFFFFF, getString(ResourceIds.brokenday2), brokenDayText));
        }

        if(sambokText != null) {
            if (!sep) {
                html.append("<br>");
                sep = true;
            }
            // Sambok uses a fixed color rather than a resource color.
            html.append(String.format(locale, "<font color=#%06X><big>\u2022 %s</big><br>%s</font><br><br>",
                    0x9400d3 & 0xFFFFFF, getString(ResourceIds.sambok), sambokText));
        }

        if(anniversaryText != null) {
            if (!sep) {
                html.append("<br>");
                sep = true;
            }
            html.append(String.format(locale, "<font color=#%06X><big>\u2022 %s</big><br>%s</font><br><br>",
                    appResources.getColor(ColorRes.monthlyCalCellDayCtntTxt) & 0xFFFFFF, getString(ResourceIds.anniversary), anniversaryText));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogHelper.getTheme(activity));
        builder.setIcon(DrawableRes.navbar_circlebtn_icon_info);
        // Newlines in the title become breaks because the title is rendered as HTML.
        builder.setTitle(Html.fromHtml("<b><big>" + dialogTitle.replace("\n", "<br>") + "</big></b>"));
        builder.setMessage(Html.fromHtml(html.toString()));
        builder.setCancelable(true);
        builder.setPositiveButton(ResourceIds.ok, null);
        // Share sends the title plus the summary converted back to plain text as a single text
        // item.
        builder.setNeutralButton(ResourceIds.share1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String text = dialogTitle + "\n\n" + CursorUtils.htmlToPlainText(html.toString());
                final ArrayList<String> shareItems = new ArrayList<>(1);
                shareItems.add(text);

                AppIntents.shareTexts(pager, getString(ResourceIds.textPlain), ResourceHelper.getString(ResourceIds.share2), shareItems);
            }
        });

        final AlertDialog dlg = builder.show();
        // After show, the message view gets the app's default typeface and the buttons are
        // restyled by ScreenMetrics.
        if(dlg != null) {
            TextView dlgText = (TextView) dlg.findViewById(android.R.id.message);
            if(dlgText != null) {
                dlgText.setTypeface(app.getDefaultTypeface());
            }

            ScreenMetrics.styleDialogButton(dlg, DialogInterface.BUTTON_POSITIVE, ResourceIds.ok);
            ScreenMetrics.styleDialogButton(dlg, DialogInterface.BUTTON_NEGATIVE, ResourceIds.share1);
        }
    }

    private void showHelpDialog() {
        // With a network connection the help dialog gets a second button that opens the guide page
        // in the in-app web screen; offline it offers only Close.
        if(CursorUtils.isNetworkConnected(activity)) {
            DialogHelper.showResAlert(activity, 0, DrawableRes.navbar_circlebtn_icon_info, ResourceIds.tips, ResourceIds.penMonthCalendarHelp,
                    ResourceIds.close, ResourceIds.setting_guide, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                            if (button == DialogInterface.BUTTON_NEGATIVE) {
                                HlcWebActivity.start(activity, getString(ResourceIds.setting_guide), getString(ResourceIds.nCafeHelpUrl));
                            }
                        }
            }, null);
        }
        else {
            DialogHelper.showSimpleAlert(pager, 0, DrawableRes.navbar_circlebtn_icon_info, ResourceIds.tips,
                    ResourceIds.penMonthCalendarHelp, ResourceIds.close, null, null);
        }
    }

    private void openCalendarSettings() {
        launchImagePicker(true);
    }

    /**
     * Opens calendar settings (true) or general settings (false) as an overlay fragment, and
     * routes its result to onActivityResult as request 18 or 12. The list's scroll state is saved
     * at the same time, so the return path can restore the same position when no refresh is
     * needed.
     */
    private void launchImagePicker(boolean calendarSettings) {
        Parcelable savedState = null;
        if(calendarSettings) {
            final Bundle putMap = new Bundle();
            putMap.putBoolean("04352193736", true);

            FragmentUtils.addFragment(activity, putMap, new CalendarSettingsFragment(), new ResultListener() {
                @Override
                public void onResult(boolean resultOk, Intent intent) {
                    onActivityResult(18, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                }
            });
        }
        else {
            FragmentUtils.addFragmentBackFade(pager, null, new SettingsFragment(), new ResultListener() {
                @Override
                public void onResult(boolean resultOk, Intent intent) {
                    onActivityResult(12, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                }
            });
        }

        if(calendarView != null) {
            savedState = calendarView.onSaveInstanceState();
        }

        listState = savedState;
    }

    /**
     * Hides the zoom and export icons so they are not part of the image, then after 250 ms
     * captures the month and shows them again. Returns false only when there is no layout.
     */
    private boolean prepareMonthCapture(final LinearLayout layout, final DateInfo info) {
        if(layout != null) {
            final ImageView zoomIn = (ImageView)layout.findViewById(ViewIds.imgZoomin);
            final ImageView exportImg = (ImageView)layout.findViewById(ViewIds.imgExportImg);

            zoomIn.setVisibility(View.INVISIBLE);
            exportImg.setVisibility(View.INVISIBLE);

            rootLayout3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureMonthBitmap(layout, info);

                    zoomIn.setVisibility(View.VISIBLE);
                    exportImg.setVisibility(View.VISIBLE);
                }
            }, 250);

            return true;
        }

        return false;
    }

    /**
     * Captures the title strip and the month grid as two bitmaps and opens the zoom screen, whose
     * result returns as request 40. The grid capture starts below the title height, one pixel and
     * the day-of-week header; e.g. a 60 px title and a 40 px header start it at y = 101.
     */
    private boolean captureMonthBitmap(LinearLayout layout, DateInfo info) {
        final int backColor = app.getThemeColor(ColorRes.monthlyCalListBg);
        int titleHeight;
        TextView monthTitle = (TextView) layout.findViewById(ViewIds.txtMonthTitle);
        Bitmap titleImage = BitmapUtils.captureView(layout, 0, 0, monthTitle.getWidth(), titleHeight = monthTitle.getHeight(), backColor);
        int dateHeight = titleHeight + 1 + ResourceHelper.getDimensionPixelSize(DimenRes.monthCalendarDayOfWeekHeight);
        FrameLayout rootLay = (FrameLayout) layout.findViewById(ViewIds.lytRootMonthGrid);
        Bitmap calImg = BitmapUtils.captureView(layout, 0, dateHeight, rootLay.getWidth(), rootLay.getHeight(), backColor);

        // If either capture fails, nothing opens and monthGridLayout keeps its earlier value.
        if(titleImage == null || calImg == null) {
            return false;
        }

        // Kept for request 40, which maps the zoom screen's tap back to a cell in this grid.
        monthGridLayout = (LinearLayout) rootLay.getChildAt(1);

        LinearLayout row;
        LinearLayout col;
        CalendarDayCell calItem;

        // Up to seven week rows are scanned, stopping at the first row that is missing or hidden.
        // Each row is read as seven columns whose tags are CalendarDayCell objects.
        for(int i = 0; i <= 6; i++) {
            row = (LinearLayout) monthGridLayout.findViewById(ViewIds.lytMonthRow1 + i);
            if(row == null || row.getVisibility() != View.VISIBLE) {
                break;
            }

            for(int j = 0; j < 7; j++) {
                col = (LinearLayout) row.getChildAt(j);
                calItem = (CalendarDayCell) col.getTag();
                DateInfo curDateInfo = calItem.getDay();

                boolean matched;
                // A given day is matched by identity with the cell's DateInfo; with no day given,
                // the first cell whose workday flag is set is used.
                if(info != null) {
                    matched = curDateInfo == info;
                }
                else {
                    matched = curDateInfo.workday;
                }

                if(matched) {
                    ZoominFragment.setDate(curDateInfo);
                    // The zoom is centred on the matched cell, in coordinates relative to the
                    // grid.
                    ZoominFragment.newInstance(pager, titleImage, calImg, col.getLeft() + col.getWidth() / 2,
                            row.getTop() + col.getHeight() / 2, new ResultListener() {
                        @Override
                        public void onResult(boolean resultOk, Intent intent) {
                            onActivityResult(40, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                        }
                    });
                    return true;
                }
            }
        }

        // With no cell matched, the zoom opens at the origin with the given day, which may be
        // null.
        ZoominFragment.setDate(info);
        ZoominFragment.newInstance(pager, titleImage, calImg, 0, 0, new ResultListener() {
            @Override
            public void onResult(boolean resultOk, Intent intent) {
                onActivityResult(40, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            }
        });

        return true;
    }

    // 변경 표시가 남은 설정을 다시 읽고, 하나라도 있으면 갱신이 필요한 것으로 표시한다
    private boolean processPendingActions() {
        // Without the application object, the current selected flag is returned unchanged.
        if(app == null) {
            return selected;
        }

        // Each flag is cleared right after it is seen, so a change is applied once. A set flag
        // reloads the matching static display preferences and marks selected, which
        // finishPendingUpdate turns into a full redraw. The return value is the inherited selected
        // field, so it stays true if something set it earlier.
        if(app.getBooleanExtra("26000361315135501", false)) {
            app.putExtra("26000361315135501", null);

            // The lunar-in-solar option is read only when loadInlineMemoPref returns true.
            if(CalendarDayCell.loadInlineMemoPref()) {
                MonthCalendar.showLunarInSolarCell = PrefsUtils.getBoolean("391464236", false);
            }

            selected = true;
        }

        if(app.getBooleanExtra("26000361315135502", false)) {
            CalendarDayCell.loadSolarTermsPref();
            app.putExtra("26000361315135502", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135503", false)) {
            CalendarDayCell.load24TermPref();

            app.putExtra("26000361315135503", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135504", false)) {
            CalendarDayCell.loadHolidayPref();

            app.putExtra("26000361315135504", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135505", false)) {
            CalendarDayCell.loadSambokPref();

            app.putExtra("26000361315135505", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135514", false)) {
            CalendarDayCell.loadAgePref();

            app.putExtra("26000361315135514", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135506", false)) {
            CalendarDayCell.loadFlag128Pref();

            app.putExtra("26000361315135506", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135507", false)) {
            MonthCalendar.loadDisplayFlags();
            MonthView.loadShowGanji();
            CalendarDayCell.loadPartTimePref();

            app.putExtra("26000361315135507", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135515", false)) {
            MonthCalendar.loadHolidayFlag();
            CalendarDayCell.loadBrokenDayPref();

            app.putExtra("26000361315135515", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135508", false)) {
            CalendarDayCell.loadImagePref();

            app.putExtra("26000361315135508", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135509", false)) {
            MonthView.loadShowMonthBgText();

            app.putExtra("26000361315135509", null);
            selected = true;
        }

        if(app.getBooleanExtra("26000361315135510", false)) {
            CalendarDayCell.loadIntervalPref();

            app.putExtra("26000361315135510", null);
            selected = true;
        }

        // This flag reloads nothing; it only requests the redraw.
        if(app.getBooleanExtra("26000361315135513", false)) {
            app.putExtra("26000361315135513", null);
            selected = true;
        }

        return selected;
    }

    private void initButtons() {
        // The id order must match the eight Button slots, and each id must exist in the layout;
        // every button routes to onClick.
        int[] btnIds = {
                ViewIds.btnBottomBiggerTextSize, ViewIds.btnBottomGuide, ViewIds.btnBottomNextYear, ViewIds.btnBottomNextMonth,
                ViewIds.btnBottomToday, ViewIds.btnBottomPrevMonth, ViewIds.btnBottomPrevYear, ViewIds.btnBottomAddEvent
        };

        bottomButtons = new Button[8];
        for(int i = 0; i < bottomButtons.length; i++) {
            bottomButtons[i] = (Button) rootLayout3.findViewById(btnIds[i]);
            bottomButtons[i].setOnClickListener(this);
        }

        // The button bar takes the toolbar color when the colored status bar is in use.
        if(useColoredStatusBar) {
            rootLayout3.findViewById(ViewIds.lytButtons).setBackgroundColor(toolbarColor);
        }
    }

    private void restoreListState() {
        // Restores the saved scroll state once and drops it, so a later return does not jump back
        // to a stale position.
        if(listState != null && calendarView != null) {
            calendarView.onRestoreInstanceState(listState);
            listState = null;
        }
    }

    private void refreshCalendar() {
        // Year 0 makes scrollToMonth go to the current month.
        scrollToMonth(0, 0);
    }

    private void restoreScrollAndRefresh() {
        // Consumes the scroll target the pager left in its extras, so a target is used once. When
        // the change flag is set, the month summary dialog follows through msgRestoreScroll after
        // 350 ms.
        scrollYear = pager.consumeIntExtra("9162336577", 0);
        scrollMonth = pager.consumeIntExtra("9162336578", 0);

        boolean didChange = pager.consumeBooleanExtra("9162336579", false);
        scrollToMonth(scrollYear, scrollMonth);

        if(didChange) {
            handler.sendEmptyMessageDelayed(msgRestoreScroll, 350);
        }
    }

    private void scrollToMonth(int scrollYear, int scrollMonth) {
        // Lazily inflates the tab content and wires the list on first use, pushes the loaded event
        // data to CalendarDayCell, then positions the list. calendarManager must already be set,
        // as onShowTab and onTabReady do; scrollMonth is 1-based.
        if(rootLayout3 == null) {
            rootLayout3 = (RelativeLayout) View.inflate(pager, LayoutIds.monthly_calendar, null);
            indicatorLayout.addView(rootLayout3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initButtons();
        }

        if(calendarView == null) {
            calendarView = (CalendarListView) rootLayout3.getChildAt(0);
            calendarView.setTitleOption(3);
            calendarView.setOnSelectedListener(this);
            calendarView.onSaveInstanceState();
            // The list reports the month now visible; it is kept in selectedDate and shown in the
            // title.
            calendarView.setOnChangeYearNotifyListener(new CalendarListView.OnChangeYearListener() {
                @Override
                public void onMonthVisible(MonthCalendar newSelectedDate) {
                    selectedDate = newSelectedDate;
                    if (selectedDate != null) {
                        updateTitle(selectedDate.year, selectedDate.month + 1);
                    }
                }
            });
        }

        CalendarDayCell.setScheduleData(calendarManager.getDayGrid(), calendarManager.getDayCounts(), LunarCalendar.dateTable);

        // Position is a month index into the loaded years. When loading starts one year earlier,
        // twelve is added: March 2020 with the list starting at 2019 gives 2 + 12 = 14, otherwise
        // March gives 2. A scrollMonth of 0 points at January, i.e. 0 or 12.
        if(scrollYear == 0) {
            calendarView.loadYearsAround(LunarCalendar.year);
            calendarView.updateAdapter();
            calendarView.scrollToCurrentMonth(false);
        }
        else {
            calendarView.loadYearsAround(scrollYear);
            calendarView.updateAdapter();

            int pos = 0;
            if(calendarView.getLoadFirstYear() == scrollYear - 1) {
                if(scrollMonth > 0) {
                    pos = scrollMonth - 1;
                }
                pos += 12;
            }
            else {
                if(scrollMonth > 0) {
                    pos = scrollMonth - 1;
                }
            }

            calendarView.selectPosition(pos, false);
        }
    }

    private void finishPendingUpdate(boolean hasEventChange) {
        // A true hasEventChange re-reads the settings flags first. A pending redraw clears
        // selected, shows a wait indicator and posts msgRefresh after 500 ms, which later applies
        // any pending jump. With nothing to redraw, the pending jump is applied at once.
        if(hasEventChange) {
            processPendingActions();
        }

        if(selected) {
            selected = false;
            if(calendarView != null) {
                ProgressIndicator.showWithResId(pager, ResourceIds.msg_plzwait);
                handler.sendEmptyMessageDelayed(msgRefresh, 500);
            }
        }
        else {
            applyPendingScroll();
        }
    }

    private void applyPendingScroll() {
        // Both fields must be non-zero, otherwise nothing happens. Events are reloaded and the
        // list is rebuilt at the current month before the jump, then the pending fields are
        // cleared and the message is toasted once.
        if(pendingYear == 0 || pendingMonth == 0) {
            return;
        }

        if(calendarView != null) {
            calendarManager.clear();
            calendarManager.loadEvents();

            calendarView.reset();
            refreshCalendar();
        }

        showMonth(pendingYear, pendingMonth);

        pendingMonth = 0;
        pendingYear = 0;

        if(!CursorUtils.isNullOrEmpty(pendingMessage)) {
            ToastHelper.showToastText(pager, null, pendingMessage, Toast.LENGTH_LONG);
            pendingMessage = null;
        }
    }

    private boolean clearEventIcon(DateInfo info) {
        // Returns false for a null day, a negative index, a day with no icon or a failed lookup,
        // whose exception is logged. On success it saves -1 for the day, tells the user, redraws
        // the list and updates widgets. The day acts as a 1-based index: the 1st reads icons[0].
        if(info == null || info.index < 0) {
            return false;
        }

        try {
            int[] icons = Settings2.getMicArrayByPos(info.year, info.month);
            if(icons != null && icons[info.day - 1] > 0) {
                icons[info.day - 1] = 0;
                Settings2.setMicValue(info.year, info.month, info.day, -1);

                ToastHelper.showToastRes(pager, 0, ResourceIds.iconForTheDateHasBeenUnmarked, 0);
                calendarView.updateAdapter();

                WidgetUpdater.updateWidgets(app);
                return true;
            }
        }
        catch(Exception e) {
            LogUtils.logException(e);
        }

        return false;
    }

    private void showMonth(int year, int month) {
        // Years outside 1900 to 2050, inclusive, only show a toast. month is 1-based.
        if(year < 1900 || year > 2050) {
            ToastHelper.showToastRes(pager, 0, ResourceIds.rangeIsFrom1900to2050, 0);
            return;
        }

        // Saved under the keys that setCurrentTab's date picker reads for its starting month.
        PrefsUtils.putIntWithCommit("월별목록_SCROLLTO_YEAR", year, false);
        PrefsUtils.putIntWithCommit("월별목록_SCROLLTO_MONTH", month, true);

        if(calendarView != null) {
            calendarView.reset();
        }

        scrollToMonth(year, month);
        updateTitle(year, month + 1);
    }

    @Override
    public void onShowTab() {
        super.onShowTab();

        if(app != null && app.isShuttingDown()) {
            return;
        }

        calendarManager = CalendarEventStore.getInstance(pager);

        calendarManager.clear();
        calendarManager.loadEvents();

        restoreScrollAndRefresh();
        tipShownCount = PrefsUtils.getInt("291442466", 0);
        if(tipShownCount != 0 && tipsShown) {
            return;
        }

        handler.sendEmptyMessageDelayed(msgShowTips, 250);
    }

    @Override
    public void onTabReady() {
        super.onTabReady();

        if(!app.isShuttingDown()) {
            if(calendarManager == null) {
                calendarManager = CalendarEventStore.getInstance(pager);
            }
            calendarManager.clear();
            calendarManager.loadEvents();
            if(calendarView != null) calendarView.reset();
            restoreScrollAndRefresh();

            if(processPendingActions()) {
                finishPendingUpdate(false);
            }
        }
    }

    @Override
    public void handleExtraMessage(Message msg) {
        switch(msg.what) {
            case msgScrollTo:
                // arg1 is the year, with 0 meaning the current month and a smooth scroll; arg2 is
                // the 1-based month, placed by the same position rule as scrollToMonth but with an
                // animated scroll.
                if(msg.arg1 == 0) {
                    calendarView.loadYearsAround(LunarCalendar.year);
                    calendarView.updateAdapter();
                    calendarView.scrollToCurrentMonthSmooth();
                }
                else {
                    calendarView.loadYearsAround(msg.arg1);
                    calendarView.updateAdapter();

                    int pos = 0;
                    if(calendarView.getLoadFirstYear() == msg.arg1 - 1) {
                        if(msg.arg2 > 0) {
                            pos = msg.arg2 - 1;
                        }
                        pos += 12;
                    }
                    else {
                        if(msg.arg2 > 0) {
                            pos = msg.arg2 - 1;
                        }
                    }

                    calendarView.scrollToPosition(pos);
                }
                break;

            case msgRefresh:
                // Second half of finishPendingUpdate: rebuilds the list from freshly loaded
                // events, hides the wait indicator, then applies a pending jump 250 ms later.
                if(calendarView != null) {
                    calendarManager.clear();
                    calendarManager.loadEvents();

                    calendarView.reset();
                    refreshCalendar();
                }

                ProgressIndicator.dismissCurrent();

                if(pendingYear != 0 && pendingMonth != 0) {
                    handler.sendEmptyMessageDelayed(msgApplyPending, 250);
                }

                break;

            case msgFadeButtons:
                // Dims the bottom buttons to 80% opacity.
                if(bottomButtons != null) {
                    for(Button button : bottomButtons) ScreenMetrics.applyButtonAlpha(button, 0.8f);
                }
                break;

            case msgApplyPending:
                if(pendingYear != 0 && pendingMonth != 0) {
                    showMonth(pendingYear, pendingMonth);
                    pendingMonth = 0;
                    pendingYear = 0;
                }
                break;

            case msgShowTips:
                // First run: today's date is stored as the marker, so this guide appears once,
                // with a button that opens calendar settings. Later runs, once per instance: the
                // help dialog appears on at most three days in total and at most once a day,
                // tracked by a stored count and the last date shown.
                if(tipShownCount == 0) {
                    tipShownCount = LunarCalendar.yyyymmdd;
                    PrefsUtils.putInt("291442466", tipShownCount);

                    DialogHelper.showMixedAlert(pager, 0, 0, getString(ResourceIds.calendarSetDisplay),
                            getString(ResourceIds.calendarOptionGuide), ResourceIds.no, ResourceIds.gotoSettings, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                    if(button == DialogInterface.BUTTON_NEGATIVE) {
                                        openCalendarSettings();
                                    }
                                }
                            }, null);
                    break;
                }

                if(tipsShown) {
                    break;
                }

                tipsShown = true;

                int tipCount = PrefsUtils.getInt("3557-4207", 0);
                if(tipCount < 3 && PrefsUtils.getInt("3557-4687", 0) != LunarCalendar.yyyymmdd) {
                    PrefsUtils.putIntWithCommit("3557-4207", tipCount + 1, false);
                    PrefsUtils.putIntWithCommit("3557-4687", LunarCalendar.yyyymmdd, true);
                    showHelpDialog();
                }
                break;

            case msgRestoreScroll:
                // scrollMonth is 1-based and MonthCalendar.month is 0-based, so it is decremented
                // before comparing; e.g. 4 becomes 3 for April. Only month views the list
                // currently holds are searched, and the scroll fields are zeroed whether or not
                // one is found.
                if(scrollYear > 0 && scrollMonth > 0) {
                    scrollMonth--;

                    MonthView showCell = null;
                    final ArrayList<MonthView> monthViewArrayList = calendarView.getMonthlyCells();
                    if(monthViewArrayList != null && !monthViewArrayList.isEmpty()) {
                        for(MonthView monthView : monthViewArrayList) {
                            MonthCalendar monthModel = monthView.getMonthModel();
                            if(monthModel != null && monthModel.month == scrollMonth && monthModel.year == scrollYear) {
                                showCell = monthView;
                                break;
                            }
                        }
                    }

                    scrollMonth = scrollYear = 0;

                    if(showCell != null) {
                        showDayInfoDialog(showCell, null);
                    }
                }
                break;

            default:
                super.handleExtraMessage(msg);
                break;
        }
    }

    @Override
    public void setCurrentTab(int viewId) {
        if(viewId == ViewIds.viewPagerFrgmntTitleTextView) {
            // The picker starts at the last saved target, defaulting to today's year and month, on
            // day 1.
            final int[] initial = new int[]{
                    PrefsUtils.getInt("월별목록_SCROLLTO_YEAR", LunarCalendar.year),
                    PrefsUtils.getInt("월별목록_SCROLLTO_MONTH", LunarCalendar.month),
                    1
            };
            DatePickerDialog2.showDialog(pager, new DatePickerDialog2.Callback() {
                @Override
                public void onDateSet2(DatePickerDialog2 dialog, String tag, int year, int month, int day, boolean keepCurrentDay, boolean isLunar) {
                    // Same steps as showMonth, but without its 1900 to 2050 range check.
                    PrefsUtils.putIntWithCommit("월별목록_SCROLLTO_YEAR", year, false);
                    PrefsUtils.putIntWithCommit("월별목록_SCROLLTO_MONTH", month, true);

                    if(calendarView != null) {
                        calendarView.reset();
                    }

                    scrollToMonth(year, month);
                    updateTitle(year, month + 1);
                }

                @Override
                public void onDateCancel(DatePickerDialog2 dialog) {

                }
            }, 2, null, null, initial, 3, 0, false);
        }
        else if(viewId == ViewIds.viewPagerFrgmntTitleLeftInImgBtn) {
            FragmentUtils.addFragmentDefault(pager, new SearchFragment(), new ResultListener() {
                @Override
                public void onResult(boolean resultOk, Intent intent) {
                    onActivityResult(16, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                }
            });
        }
        else if(viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
            launchImagePicker(false);
        }
        else if(viewId == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
            pendingDialog = EventEditorFragment.createNew(pager, new ResultListener() {
                @Override
                public void onResult(boolean resultOk, Intent intent) {
                    onActivityResult(46, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                }
            });
            // Cleared so that only flags raised while the editor is open cause a redraw when its
            // result arrives.
            selected = false;
        }
        else if(viewId == ViewIds.viewPagerFrgmntTitleRightInImgBtn) {
            // Builds today's DateInfo. The stored icon value is one more than the index, so 0
            // gives index -1; the other array marks the day flagged unless its character is 'f'.
            // Both arrays are keyed by year * 100 + monthIndex, e.g. 2024 and 4 give 202404, and
            // the second is read at that key plus one.
            final DateInfo info = new DateInfo(LunarCalendar.year, LunarCalendar.monthIndex, LunarCalendar.day, LunarCalendar.dayOfWeek);
            final int dayIndex = LunarCalendar.day - 1;
            final int calendarKey = LunarCalendar.year * 100 + LunarCalendar.monthIndex;
            final int[] icons = Settings2.getMicArray(calendarKey);
            final char[] pmm = Settings2.getPmmArray(calendarKey + 1);

            if(icons != null) {
                info.index = icons[dayIndex] - 1;
            }
            if(pmm != null) {
                info.flagged = pmm[dayIndex] != 'f';
            }

            info.loadLunar();

            this.selectedEvent = info;

            IconPickerFragment.newInstance(pager, 1, info.dateNumber, new ResultListener() {
                @Override
                public void onResult(boolean resultOk, Intent intent) {
                    onActivityResult(35, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                }
            });
            // Set after opening, so a result without an icon clears today's icon in request 35.
            awaitingImageResult = true;
        }
    }

    @Override
    public void onDayIndexSelected(final MonthView monthView, int selectedId) {
        // The zoom takes its day from the first cell of the grid's second row.
        if(selectedId == ViewIds.imgZoomin) {
            final DateInfo info = monthView.getCells()[1][0].getDay();
            if(info != null) {
                prepareMonthCapture(monthView.getRootLayout(), info);
            }
        }
        else if(selectedId == ViewIds.imgExportImg) {
            final ArrayAdapter<ListItem> adapter = new ItemAdapter(pager);
            // Menu text color follows darkTheme.
            int itemColor = darkTheme ? Color.DKGRAY : Color.WHITE;

            adapter.add(new ListItem.Builder(pager).setText(ResourceIds.calendarSetDisplay).setIcon(DrawableRes.navbar_circlebtn_icon_calendar_set).
                    setColor(itemColor).build());
            adapter.add(new ListItem.Builder(pager).setText(ResourceIds.calendarSetBgImg).setIcon(DrawableRes.navbar_circlebtn_icon_calendar_bg).
                    setColor(itemColor).build());

            final boolean hasImage = monthView.hasImage();
            if(hasImage) {
                adapter.add(new ListItem.Builder(pager).setText(ResourceIds.calendarRemoveBgImg).setIcon(DrawableRes.navbar_circlebtn_icon_calendar_bg).
                        setColor(itemColor).build());
            }

            adapter.add(new ListItem.Builder(pager).setText(ResourceIds.share1).setIcon(DrawableRes.navbar_circlebtn_icon_share).
                    setColor(itemColor).build());

            // Cleared while the menu is open and set again only when an item is chosen.
            longPressedCell = null;
            new AlertBuilder.DialogBuilder(pager).title(ResourceIds.calendarSetShare).items(adapter, new AlertBuilder.OnItemClickListener() {
                @Override
                public void onItemClick(AlertBuilder dialog, View view, int which, CharSequence text) {
                    longPressedCell = monthView;

                    // The remove item exists only when the month has a background image. Without
                    // it the list has three items and position 2 is Share, so it is shifted to
                    // case 3.
                    if(!hasImage && which == 2) which = 3;
                    switch(which) {
                        case 0: // 달력 설정
                            openCalendarSettings();

                            break;

                        case 1: // 배경 이미지 추가
                            PhotoFolderFragment.newInstanceWithCount(pager, 1, new ResultListener() {
                                @Override
                                public void onResult(boolean resultOk, Intent intent) {
                                    onActivityResult(101, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                                }
                            });
                            break;

                        case 2: // 배경 이미지 제거
                            if(CalendarBackgroundCache.getInstance().removeMonth(monthView.getMonthModel())) {
                                calendarView.updateAdapter();
                            }
                            break;

                        case 3:
                            final ArrayList<String> shareItems = new ArrayList<>(1);
                            final View monthLayout = monthView.getRootLayout();

                            // The month is saved as an image and shared as PNG. With the
                            // preference on, a plain color background of the layout is used; a 0
                            // result, from no such color or the preference off, falls back to the
                            // theme list color.
                            if(monthLayout != null) {
                                int backColor = 0;
                                if(PrefsUtils.getBoolean("4374124773", false)) {
                                    Drawable background = monthLayout.getBackground();
                                    if(background instanceof ColorDrawable) {
                                        backColor = ((ColorDrawable)background).getColor();
                                    }
                                }

                                if(backColor == 0) {
                                    backColor = app.getThemeColor(ColorRes.monthlyCalListBg);
                                }

                                // An empty returned path means nothing is shared.
                                final String outputFile = ImageUtils.saveViewImage(pager, monthLayout,
                                        monthLayout.getWidth(), monthLayout.getHeight(), backColor);

                                if(CursorUtils.isNotEmpty(outputFile)) {
                                    shareItems.add(outputFile);
                                    AppIntents.shareFiles(pager, "image/png", ResourceHelper.getString(ResourceIds.share2), shareItems);
                                }
                            }
                            break;
                    }

                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    public void onDayLongPress(final MonthView monthView, final DateInfo info) {
        if(info == null) {
            return;
        }

        // 아이콘 해제
        if(clearEventIcon(info)) {
            return;
        }

        this.selectedEvent = info;
        final ArrayAdapter<ListItem> adapter = new ItemAdapter(pager);
        int itemColor = darkTheme ? Color.DKGRAY : Color.WHITE;

        adapter.add(new ListItem.Builder(pager).setText(ResourceIds.event).setIcon(DrawableRes.navbar_circlebtn_icon_add).
                setColor(itemColor).build());
        adapter.add(new ListItem.Builder(pager).setText(ResourceIds.penMemo).setIcon(DrawableRes.navbar_circlebtn_icon_picmemo).
                setColor(itemColor).build());
        adapter.add(new ListItem.Builder(pager).setText(ResourceIds.icon).setIcon(DrawableRes.circle_gray).
                setColor(itemColor).build());

        // Title: 1-based month and day, the weekday name (type is 1-based), then the lunar or leap
        // label with the lunar month and day; e.g. March 5 prints 03.05.
        final String dayInfo = String.format("<big>%02d.%02d</big> <b>%s</b>&nbsp;&nbsp;&nbsp;<small><font color=#6495ed>(%s %02d.%02d)</font></small>",
                info.month + 1, info.day, LunarCalendar.dayOfWeekNames[info.type - 1],
                getString(info.lunarLeap == 1 ? ResourceIds.leap : ResourceIds.lunar), info.lunarMonth, info.lunarDay);

        new AlertBuilder.DialogBuilder(pager).titleHtml(Html.fromHtml(dayInfo)).items(adapter, new AlertBuilder.OnItemClickListener() {
            @Override
            public void onItemClick(AlertBuilder dialog, View view, int which, CharSequence text) {
                longPressedCell = monthView;
                switch(which) {
                    case 0:
                        // The editor receives a 1-based month; its result is request 46.
                        pendingDialog = EventEditorFragment.createForDate(pager, -1, new int[] {
                                selectedEvent.year, selectedEvent.month + 1, selectedEvent.day
                        }, new ResultListener() {
                            @Override
                            public void onResult(boolean resultOk, Intent intent) {
                                onActivityResult(46, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                            }
                        });
                        selected = false;
                        break;

                    case 1:
                        // Items 1 and 2 open the same picker with modes 1 and 0; both results
                        // arrive as request 35.
                        IconPickerFragment.newInstance(pager, 1, selectedEvent.dateNumber, new ResultListener() {
                            @Override
                            public void onResult(boolean resultOk, Intent intent) {
                                onActivityResult(35, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                            }
                        });
                        break;

                    case 2:
                        IconPickerFragment.newInstance(pager, 0, selectedEvent.dateNumber, new ResultListener() {
                            @Override
                            public void onResult(boolean resultOk, Intent intent) {
                                onActivityResult(35, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                            }
                        });
                        break;
                }

                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // 달력 설정 변경 후 목록을 새로 표시/위치 복원
            case 18:
                // An event change asks for an app restart and skips everything else. A memo change
                // redraws the list. Raised settings flags trigger a full redraw back to the
                // visible month; with none, only the saved scroll position is restored.
                boolean eventChanged = false;
                boolean memoChanged = false;

                if(data != null) {
                    eventChanged = data.getBooleanExtra("801461615734", false);
                    memoChanged = data.getBooleanExtra("801461615735", false);
                }

                if(eventChanged) {
                    showRestartDialog();
                    break;
                }

                if(memoChanged) {
                    calendarView.refresh();
                }

                if(processPendingActions()) {
                    if(selectedDate != null) {
                        pendingYear = selectedDate.year;
                        pendingMonth = selectedDate.month + 1;
                    }
                    finishPendingUpdate(false);
                }
                else {
                    restoreListState();
                    super.onActivityResult(requestCode, resultCode, data);
                }

                break;

            // 설정 변경 후 목록을 새로 표시/위치 복원
            case 12:
                // A cancel or an empty result only restores the scroll position.
                if(resultCode != Activity.RESULT_OK || data == null) {
                    restoreListState();
                    break;
                }

                // A jump requested by settings is read; a missing year or month forces a full
                // redraw instead. If settings flags were also raised, the visible month replaces
                // the requested target.
                if(data.getBooleanExtra("495331019235", false)) {
                    pendingYear = data.getIntExtra("495331019236", 0);
                    pendingMonth = data.getIntExtra("495331019237", 0);
                    pendingMessage = data.getStringExtra("495331019239");

                    if(pendingYear == 0 || pendingMonth == 0) {
                        selected = true;
                    }
                }

                if(processPendingActions()) {
                    if(selectedDate != null) {
                        pendingYear = selectedDate.year;
                        pendingMonth = selectedDate.month + 1;
                    }
                    finishPendingUpdate(false);
                }
                else {
                    restoreListState();
                    applyPendingScroll();
                    super.onActivityResult(requestCode, resultCode, data);
                }

                break;

            // 검색 ListView에서 선택된 날짜로 이동
            case 16:
                if(resultCode != Activity.RESULT_OK) {
                    break;
                }

                // The search result gives a jump with a 1-based month and an optional message,
                // applied at once.
                pendingYear = data.getIntExtra("495331019236", 0);
                pendingMonth = data.getIntExtra("495331019237", 0);
                pendingMessage = data.getStringExtra("495331019239");

                applyPendingScroll();

                break;

            // 아이콘 설정 변경 처리
            case 35:
                if(resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }

                // A non-negative icon is mapped through ResourceTables.iconIndexes and stored for
                // selectedEvent.
                int icon = data.getIntExtra("15832098", -1);
                if(icon >= 0) {
                    if(selectedEvent == null || calendarView == null) {
                        HlcViewPagerActivity hostActivity = pager;
                        if(hostActivity != null) {
                            hostActivity.markIntroShown();
                            AppIntents.startActivityNewTask(pager, AppIntents.loadAppClass(getString(ResourceIds._svc_main_HlcIntroActivity)));
                            return;
                        }
                        hostActivity.finish();
                        return;
                    }

                    Settings2.setMicValue(selectedEvent.year, selectedEvent.month, selectedEvent.day, ResourceTables.iconIndexes[icon]);
                }
                else if(awaitingImageResult) {
                    awaitingImageResult = false;
                    clearEventIcon(selectedEvent);
                }

                calendarView.updateAdapter();
                WidgetUpdater.updateWidgets(app);

                break;

            case 46:
                // Event editor results. A returned event, or the fallback event when the first key
                // is empty, sets the jump to its solarParts year and month, or to the visible
                // month when both are 0. finishPendingUpdate(true) then re-reads settings flags
                // and either redraws or applies the jump.
                if(resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        CalendarEvent event = (CalendarEvent) data.getSerializableExtra("542374410421233");

                        if(event == null && data.getBooleanExtra("11131718471081", false)) {
                            event = (CalendarEvent) data.getSerializableExtra("11131718471084");
                        }

                        if(event != null) {
                            selectAllTabs();
                            pendingYear = event.solarParts[0];
                            pendingMonth = event.solarParts[1];

                            if(pendingYear == 0 && pendingMonth == 0 && selectedDate != null) {
                                pendingYear = selectedDate.year;
                                pendingMonth = selectedDate.month + 1;
                            }
                        }
                        else if(data.getBooleanExtra("11131718471083", false)) {
                            event = (CalendarEvent) app.removeExtra("26000361315135512");
                            // Only repeating events, yearly or monthly ones included, need the
                            // jump-and-refresh path. A simple deletion just redraws the list.
                            if(event != null && (event.hasYearlyOrMonthlyRepeat() || event.hasRepeatSchedule())) {
                                if(selectedDate != null) {
                                    pendingYear = selectedDate.year;
                                    pendingMonth = selectedDate.month + 1;
                                }
                                else {
                                    pendingYear = event.solarParts[0];
                                    pendingMonth = event.solarParts[1];
                                }

                                selectAllTabs();
                            }
                            else if(calendarView != null) {
                                calendarView.updateAdapter();
                            }
                        }
                        else if(data.getBooleanExtra("11131718471082", false)) {
                            // These flags change all tabs or only redraw this list, without
                            // setting a jump.
                            selectAllTabs();
                        }
                        else if(data.getBooleanExtra("11131718471085", false)) {
                            if(calendarView != null) {
                                calendarView.updateAdapter();
                            }
                        }
                    }

                    finishPendingUpdate(true);
                }
                break;

            case 100:
                // Day screen results, handled the same way as request 46.
                if(resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        CalendarEvent event = (CalendarEvent) data.getSerializableExtra("542374410421233");

                        if(event == null && data.getBooleanExtra("11131718471081", false)) {
                            event = (CalendarEvent) data.getSerializableExtra("11131718471084");
                        }

                        if(event != null) {
                            selectAllTabs();
                            pendingYear = event.solarParts[0];
                            pendingMonth = event.solarParts[1];

                            if(pendingYear == 0 && pendingMonth == 0 && selectedDate != null) {
                                pendingYear = selectedDate.year;
                                pendingMonth = selectedDate.month + 1;
                            }
                        }
                        else if(data.getBooleanExtra("11131718471083", false)) {
                            event = (CalendarEvent) app.removeExtra("26000361315135512");

                            if(event != null && (event.hasYearlyOrMonthlyRepeat() || event.hasRepeatSchedule())) {
                                if(selectedDate != null) {
                                    pendingYear = selectedDate.year;
                                    pendingMonth = selectedDate.month + 1;
                                }
                                else {
                                    pendingYear = event.solarParts[0];
                                    pendingMonth = event.solarParts[1];
                                }

                                selectAllTabs();
                            }
                            else if(calendarView != null) {
                                calendarView.updateAdapter();
                            }
                        }
                        else if(data.getBooleanExtra("11131718471082", false)) {
                            selectAllTabs();
                        }
                        else if(data.getBooleanExtra("11131718471085", false)) {
                            if(calendarView != null) {
                                calendarView.updateAdapter();
                            }
                        }
                    }

                    finishPendingUpdate(true);
                }
                break;

            case 40:
                // Zoom screen result. With no captured grid it is ignored; otherwise the grid is
                // taken and cleared first, so a cancel still releases it.
                if(monthGridLayout == null) return;

                final LinearLayout monthGrid = monthGridLayout;
                monthGridLayout = null;

                if(resultCode != Activity.RESULT_OK || data == null) break;

                LinearLayout row;
                LinearLayout column;
                // The tap point is in grid coordinates: the row is found by y, then the column by
                // x, and the tapped day opens after 200 ms. Scanning stops at the first missing or
                // hidden row, and a y inside a row ends the search even when no column matches.
                final float x = data.getFloatExtra("51323543", 0);
                final float y = data.getFloatExtra("51323544", 0);

                rowFind:
                for(int i = 0; i <= 6; i++) {
                    row = (LinearLayout) monthGrid.findViewById(ViewIds.lytMonthRow1 + i);
                    if(row == null || row.getVisibility() != View.VISIBLE) {
                        break rowFind;
                    }

                    if(y >= row.getTop() && y <= row.getBottom()) {
                        // 해당 주의 셀을 찾는다.
                        for(int j = 0; j <= 6; j++) {
                            column = (LinearLayout) row.getChildAt(j);
                            if(x >= column.getLeft() && x <= column.getRight()) {
                                final DateInfo tapped = ((CalendarDayCell)column.getTag()).getDay();

                                monthGrid.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onDaySingleTap does not read the month view, so null is
                                        // passed.
                                        onDaySingleTap(null, tapped);
                                    }
                                }, 200);

                                break rowFind;
                            }
                        }

                        break rowFind;
                    }
                }
                break;

            case 50:
                // Forwarded only when an event editor has been opened.
                if(pendingDialog != null) {
                    pendingDialog.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case 101:
                if(resultCode == Activity.RESULT_OK) {
                    // Picked images are taken from the app. The first copied path becomes the
                    // background of longPressedCell's month, keyed by year and 1-based month, and
                    // the list redraws when the cache accepts it.
                    final ArrayList imageFiles = app.takePendingItems();
                    if(imageFiles == null || imageFiles.isEmpty()) {
                        break;
                    }

                    final ArrayList<String> bgImagePaths = new ArrayList<>(1);
                    final ThumbnailGenerator copyTask = new ThumbnailGenerator(pager, imageFiles, bgImagePaths, new Runnable() {
                        @Override
                        public void run() {
                            final MonthCalendar month = longPressedCell.getMonthModel();
                            final String imgPath = bgImagePaths.get(0);

                            if(CalendarBackgroundCache.getInstance().putImage(month.year, month.month + 1, imgPath)) {
                                calendarView.updateAdapter();
                            }
                        }
                    });

                    copyTask.setSaveToDisk(false);
                    copyTask.execute();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Bottom bar buttons. Navigation works from the first visible month and passes 1-based
        // months to showMonth.
        int id = v.getId();

        if(id == ViewIds.btnBottomBiggerTextSize) { // bigger text
            // Opens calendar settings, the same as the export menu's first item.
            launchImagePicker(true);
        }
        else if(id == ViewIds.btnBottomGuide) { // guide
            showHelpDialog();
        }
        else if(id == ViewIds.btnBottomAddEvent) { // + event
            setCurrentTab(ViewIds.viewPagerFrgmntTitleRightImgBtn);
        }
        else if(id == ViewIds.btnBottomNextYear) { // next year
            final MonthCalendar firstVisibleMonth = calendarView.getFirstVisibleMonth();
            if(firstVisibleMonth != null) {
                showMonth(firstVisibleMonth.year + 1, firstVisibleMonth.month + 1);
            }
        }
        else if(id == ViewIds.btnBottomNextMonth) { // next month
            final MonthCalendar firstVisibleMonth = calendarView.getFirstVisibleMonth();
            if(firstVisibleMonth != null) {
                int year = firstVisibleMonth.year;
                int month = 1;

                // MonthCalendar.month is 0-based: December (11) rolls to January of the next year;
                // otherwise month + 2 is the next month, e.g. 3 (April) gives 5 (May).
                if(firstVisibleMonth.month + 1 == 12) {
                    year++;
                }
                else {
                    month = firstVisibleMonth.month + 2;
                }

                showMonth(year, month);
            }
        }
        else if(id == ViewIds.btnBottomToday) { // today
            // Resets the list and scrolls to LunarCalendar's current year and month, without
            // showMonth's range check or saved target.
            calendarView.reset();
            scrollToMonth(LunarCalendar.year, LunarCalendar.month);
            updateTitle(LunarCalendar.year, LunarCalendar.month);
        }
        else if(id == ViewIds.btnBottomPrevMonth) { // prev month
            final MonthCalendar firstVisibleMonth = calendarView.getFirstVisibleMonth();
            if(firstVisibleMonth != null) {
                int year = firstVisibleMonth.year;
                int month = 12;

                // January rolls back to December of the previous year; otherwise the 0-based month
                // already equals the previous 1-based month, e.g. 2 (March) gives 2 (February).
                if(firstVisibleMonth.month + 1 == 1) {
                    year--;
                }
                else {
                    month = firstVisibleMonth.month;
                }

                showMonth(year, month);
            }
        }
        else if(id == ViewIds.btnBottomPrevYear) { // prev year
            final MonthCalendar firstVisibleMonth = calendarView.getFirstVisibleMonth();
            if(firstVisibleMonth != null) {
                // Next and previous year keep the month; showMonth rejects years outside 1900 to
                // 2050.
                showMonth(firstVisibleMonth.year - 1, firstVisibleMonth.month + 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no pager the fragment is marked initialized, and onCreateView then returns no view.
        if(pager == null) {
            initialized = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the four title buttons, the title text and the static resources used by month views
        // and day cells, then returns the base class's layout. The calendar content is added later
        // by scrollToMonth.
        super.onCreateView(inflater, container, savedInstanceState);

        if(initialized) {
            return null;
        }

        setLeftButton(DrawableRes.navbar_circlebtn_icon_settings);
        setLeftInButton(DrawableRes.navbar_circlebtn_icon_search);
        setRightInButton(DrawableRes.navbar_circlebtn_icon_picmemo);
        setRightButton(DrawableRes.navbar_circlebtn_icon_add);

        titleText = getString(ResourceIds.monthlyCalendar);

        MonthView.init(context);
        CalendarDayCell.initResources(context);
        GanjiCalendar.loadResources(context);

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Dropping both references makes the next scrollToMonth inflate and wire the content
        // again.
        rootLayout3 = null;
        calendarView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static resources are reloaded on each resume when a context exists.
        if(context != null) {
            MonthView.init(context);
            CalendarDayCell.initResources(context);
            GanjiCalendar.loadResources(context);
        }
    }

    @Override
    public void onDayDoubleTap(MonthView monthView, DateInfo info) {
        // With no day, the first grid cell is used, then the long press menu opens.
        if(info == null) {
            info = monthView.getCells()[0][0].getDay();
        }
        onDayLongPress(monthView, info);
    }

    @Override
    public void onDaySingleTap(final MonthView monthView, DateInfo info) {
        // Opens the day screen with a 1-based month; its result arrives as request 100.
        CalendarDayFragment.newInstance(pager, info.year, info.month + 1, info.day, new ResultListener() {
            @Override
            public void onResult(boolean resultOk, Intent intent) {
                onActivityResult(100, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            }
        });
    }

    @Override
    public void onTextEntered(MonthView monthView, String title) {
        // Shows the month summary titled with the entered text.
        showDayInfoDialog(monthView, title);
    }

}
