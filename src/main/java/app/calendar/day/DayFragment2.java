/*
 * Builds the day detail page of a calendar and fills it with data for one date. The page has a
 * header with a mini month calendar, the lunar date and the sexagenary year, month and day
 * characters. Below it sit a sub-header with zodiac, solar term and direction info, a holiday and
 * anniversary block, the day's saved schedules with photo thumbnails, and a big day-number panel.
 * Static caches (colors, labels, per-year schedules, per-date holiday entries) are shared by every
 * instance and reference-counted through initStatics and releaseStatics, so initStatics must run
 * before any instance builds its view. A caller sets the date with setDate, then onCreateView runs
 * the bind methods in a fixed order, because later ones read fields that earlier ones set
 * (weekday, lunarDate, brokenDayShown, lastDayOfMonth, hasAnniversary, scheduleCount). Click and
 * long-click handlers open dialogs, editors, image viewers and the external calendar, and report
 * results back to the host fragment.
 */
package app.calendar.day;

import afterdays.AgeFragment;
import afterdays.FeatureTheme;
import afterdays.SamjaeFragment;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import alert.AlertBuilder;
import alert.DialogAction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.constants.ResourceTables;
import app.dialog.DialogHelper;
import app.helper.FragmentUtils;
import app.photo.ImageViewPagerFragment;
import app.store.Category;
import app.store.CategoryCache;
import app.store.ImageFile;
import app.store.Settings2;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.HtmlImageGetter;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.zodiac.BirthFlower;
import app.zodiac.BirthTree;
import app.zodiac.Birthstone;
import app.zodiac.Zodiac;
import app.zodiac.ZodiacAnimal;

import calendar.ganji.EmoticonInfo;
import calendar.ganji.GanjiCalendar;
import calendar.ganji.SolarTermCalendar;
import calendar.ganji.BrokenDayChecker;

import app.calendar.cache.CalendarData;

import calendar3.CalendarEventLoader;
import calendar3.TextStyle;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.misc.HlcWebActivity;
import com.valdarex.hlc.ui.view.CkyMiniCalendarView;
import com.makeramen.roundedimageview.RoundedImageView;

import draw.DrawCanvasFragment;

import R.EventEditorFragment;

import screen.ScreenMetrics;

import app.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every interactive view it builds and tells them apart by view id
 * in onClick. The long-click listener is attached only to the pen-memo image, so onLongClick
 * assumes that view without checking.
 */
public final class DayFragment2 extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Captured from the host passed to the first initStatics call. Used as the context for
     * inflation, dialogs and fragment transitions, and as the receiver of editor and pen-memo
     * results.
     */
    private static HlcViewPagerActivity activity3;
    private static CalendarDayFragment hostFragment;

    /**
     * Number of outstanding initStatics calls. Only the call that raises it from 0 loads the
     * statics, and only the releaseStatics call that brings it back to 0 clears them.
     */
    private static int openCount;

    // Caches
    private static float minicalTextSize;
    /**
     * Day-number colors chosen by weekday and hasAnniversary in bindDayView and refreshSchedules.
     * The sohn colors mark lunar days ending in 0 or 9 apart from the other days in bindSubHeader.
     */
    private static int bigDayGrayColor, bigDayRedColor, bigDayBlueColor, sohnOnColor, sohnOffColor;
    /**
     * HTML fragments loaded from string resources. bindSchedules appends a drawable id and then
     * "\"/>" right after scheduleFormat, so that format has to end inside an img src attribute.
     * holidayFormat opens a tag that bindHolidayInfo closes with "</font>".
     */
    private static String holidayFormat, scheduleFormat, scheduleTitleColor, scheduleDetailColor;
    private static String yearLabel, monthLabel, lunarLabel, leapLabel, repeatYearlyLabel, repeatMonthlyLabel, allDayLabel;

    /**
     * Maps a year to the list of CalendarDate schedules for that year, filled lazily by
     * bindSchedules and dropped one year at a time by refreshSchedules.
     */
    private static SparseArray scheduleCache;
    /**
     * Both maps go from an encodeYmd date to an array of EventInfo. putEntry sends entries whose
     * allDay flag is set to holidayEntries and all others to anniversaryEntries.
     */
    private static HashMap holidayEntries;
    private static HashMap anniversaryEntries;
    /**
     * Holds year * 100 + month keys of months buildHolidayTable has already scanned, e.g. 202405
     * for May 2024, so each month is scanned once per static lifetime.
     */
    private static HashSet builtMonthKeys;
    /**
     * Parallel arrays: when the shown date equals holidayDates[i], bindDayView displays
     * todayPlusMinusTexts[i].
     */
    private static int[][] holidayDates;
    private static String[] todayPlusMinusTexts;
    /**
     * Image getters that resolve the drawable ids used as img src values when Html.fromHtml
     * renders day info and schedule rows.
     */
    private static HtmlImageGetter dayInfoIcon, scheduleIcon;
    private static String imageDirectory;
    /**
     * Set by loadPreferences and read while a month is scanned. A month already in builtMonthKeys
     * keeps the entries it was built with.
     */
    private static boolean showExtraHolidays, showChobokHolidays;
    private static Typeface dayTypeface;

    /**
     * Index 0 is a placeholder so a 1-based month indexes this array directly. Each id names a
     * string array with one text per day of that month, used by the anniversary dialog.
     */
    private static final int[] monthNameIds = { 0, SolarTermIds.anniversaryContentMonth1, SolarTermIds.anniversaryContentMonth2,
            SolarTermIds.anniversaryContentMonth3, SolarTermIds.anniversaryContentMonth4, SolarTermIds.anniversaryContentMonth5,
            SolarTermIds.anniversaryContentMonth6, SolarTermIds.anniversaryContentMonth7, SolarTermIds.anniversaryContentMonth8,
            SolarTermIds.anniversaryContentMonth9, SolarTermIds.anniversaryContentMonth10, SolarTermIds.anniversaryContentMonth11,
            SolarTermIds.anniversaryContentMonth12 };
    /**
     * img tags whose src is a drawable id, rendered by the dayInfoIcon getter in the birth flower,
     * stone and tree lines.
     */
    private static final String birthFlowerTag = "<img src=\"" + DrawableRes.icon_birthflower + "\"/>";
    private static final String birthStoneTag = "<img src=\"" + DrawableRes.icon_birthstone + "\"/>";
    private static final String birthTreeTag = "<img src=\"" + DrawableRes.icon_birthtree + "\"/>";

    /**
     * Kept on the shown date at 01:00 by setDate. Supplies day of week, week of year, day of year
     * and the time handed to the calendar app.
     */
    private final Calendar calendar;

    /**
     * encodeYmd of the shown date. The same encoding keys holidayEntries and anniversaryEntries,
     * and it forms the "pmf" pen-memo setting key.
     */
    private int dateKey;
    private int lastDayOfMonth;

    /**
     * Set by bindHeader: [0] lunar year, [1] month, [2] day, [3] equal to 1 for a leap month, or
     * null when conversion fails. bindSubHeader, bindSchedules, bindDayView and onClick read it
     * afterwards.
     */
    private int[] lunarDate;
    /**
     * Calendar.DAY_OF_WEEK minus 1, so 0 is Sunday and 6 is Saturday. bindHeader passes weekday +
     * 1 back to BrokenDayChecker.
     */
    private int weekday;

    private RelativeLayout headerLayout;
    private LinearLayout dayRootLayout;
    private int pendingIndex = -1;
    /**
     * Computed in bindHeader from the day characters and read by bindSubHeader to show or hide the
     * broken-day label.
     */
    private boolean brokenDayShown;
    /**
     * penMemoPath and penMemoThumbPath are set in bindDayView only when the pen-memo setting for
     * this date is on. savePenMemo and the long-click actions write and delete files at these
     * paths.
     */
    private String penMemoPath;

    /**
     * Number of schedules matched for the date in bindSchedules. bindDayView and bindScheduleCount
     * read it to show the count label.
     */
    private int scheduleCount;
    /**
     * Photo rows created by bindSchedules. clearPhotoImages walks them to release their thumbnails
     * before a rebind and when the view is destroyed.
     */
    private ArrayList scheduleLayouts;

    private ImageView penMemoImage;
    private TextView dayNumberView;
    private TextView smallNumberView;
    private String penMemoThumbPath;

    /**
     * True when at least one allDay holiday entry exists for the date. It turns the day number red
     * the same way a Sunday does.
     */
    private boolean hasAnniversary;
    /**
     * Collects description HTML blocks (holiday descriptions, solar term text) during binding. It
     * is shown in the dialog opened from the anniversary text or the solar term label, and it must
     * exist before bindSubHeader runs.
     */
    private StringBuilder extraInfoBuilder;

    /**
     * Passes false where the holiday builders pass their allDay flag, so these entries land in
     * anniversaryEntries. Setting status after putEntry still takes effect because the map holds
     * this same object.
     */
    private void addHolidayEntry(String title, int year, int month, int day, int doy, int[] jsArgs, int infoRes) {
        EventInfo entry = new EventInfo(0, new int[] { year, month, day }, jsArgs, doy, false, title);
        putEntry(doy, entry);
        entry.status = infoRes;
    }

    /**
     * A resource id of 0 means the entry has no description, so nothing is appended.
     */
    private void appendStringRes(int resId) {
        if (resId > 0) {
            appendHtml(getString(resId));
        }
    }

    /**
     * Puts a blank line between blocks but not before the first one, and ignores null.
     */
    private void appendHtml(String text) {
        if (text != null) {
            if (extraInfoBuilder.length() > 0) {
                extraInfoBuilder.append("<br/><br/>");
            }

            extraInfoBuilder.append(text);
        }
    }

    /**
     * Grows the per-date array by one and copies the existing entries first. The display order
     * therefore follows the order in which buildHolidayTable adds them.
     */
    private void putEntry(int doy, EventInfo entry) {
        HashMap map = (entry.allDay) ? holidayEntries : anniversaryEntries;
        EventInfo[] entries = (EventInfo[]) map.get(doy);

        if (entries != null) {
            EventInfo[] newEntries = new EventInfo[entries.length + 1];
            System.arraycopy(entries, 0, newEntries, 0, entries.length);

            newEntries[entries.length] = entry;
            map.put(doy, newEntries);
        } else {
            map.put(doy, new EventInfo[] { entry });
        }
    }

    /**
     * Interleaves two strings of at least two characters into two lines, with the first string's
     * characters in bold. For example "AB" and "CD" give "<b>A</b>C<b><br>B</b>D". A shorter
     * string throws, and bindHeader catches that.
     */
    private String buildBirthChars(String a, String b) {
        return "<b>" + a.charAt(0) + "</b>" + b.charAt(0) + "<b><br>" + a.charAt(1) + "</b>" + b.charAt(1);
    }

    /**
     * Opens the age feature for a birthday schedule. It passes the solar date parts when
     * calendarType is 0 and the lunar parts otherwise, together with the schedule title.
     */
    private void startAgeFeature(CalendarDate schedule) {
        Bundle args = new Bundle();
        FeatureTheme theme = new FeatureTheme(
                3,
                getString(ResourceIds.feature_age),
                getString(ResourceIds.feature_descript_age));
        theme.applyTheme(ColorRes.feature_orange);
        args.putSerializable("feature", theme);

        if (schedule.calendarType == 0) {
            args.putIntArray("571925191", schedule.info.solarParts);
        } else {
            args.putIntArray("571925191", schedule.info.lunarParts);
        }
        args.putString("571925192", schedule.info.title);

        FragmentUtils.addFragmentSlideUp(activity3, args, new AgeFragment(), null);
    }

    /**
     * Opens the samjae feature, passing only the solar year of the schedule and its title.
     */
    private void startSamjaeFeature(CalendarDate schedule) {
        Bundle args = new Bundle();
        FeatureTheme theme = new FeatureTheme(
                7,
                getString(ResourceIds.feature_samjae),
                getString(ResourceIds.feature_descript_samjae));
        theme.applyTheme(ColorRes.feature_gray);
        args.putSerializable("feature", theme);
        args.putInt("371925191", schedule.info.solarParts[0]);
        args.putString("371925192", schedule.info.title);

        FragmentUtils.addFragmentSlideUp(activity3, args, new SamjaeFragment(), null);
    }

    /**
     * Fills the big day panel. It needs scheduleCount, hasAnniversary, weekday and lunarDate
     * already set, so onCreateView calls it last.
     */
    private void bindDayView() {
        RelativeLayout dayLayout = (RelativeLayout) dayRootLayout.findViewById(ViewIds.dayLayout);
        View dayBg = dayLayout.findViewById(ViewIds.dayNumberBg);

        dayNumberView = (TextView) dayLayout.findViewById(ViewIds.dayNumber);
        dayNumberView.setText(String.valueOf(dateTriple[2]));
        dayNumberView.setOnClickListener(this);
        smallNumberView = (TextView) dayLayout.findViewById(ViewIds.daySmallNumber);

        TextView dayOfWeek = (TextView) dayLayout.findViewById(ViewIds.dayOfWeek);
        dayOfWeek.setText(LunarCalendar.hanjaDayOfWeekNames[weekday]);

        TextView todayText = (TextView) dayLayout.findViewById(ViewIds.dayToday);
        // The shown date equal to today gets the fixed today label. Any other date gets the
        // milestone text only if it matches one of holidayDates, and the first match wins.
        if (dateKey != LunarCalendar.yyyymmdd) {
            String plusMinusText = null;

            for (int i = 0; i < holidayDates.length; i++) {
                int[] ymd = holidayDates[i];
                if (dateTriple[2] == ymd[2] && dateTriple[1] == ymd[1] && dateTriple[0] == ymd[0]) {
                    plusMinusText = todayPlusMinusTexts[i];
                    break;
                }
            }

            if (plusMinusText != null) {
                todayText.setText(plusMinusText);
                todayText.setTextColor(app.getThemeColor(ColorRes.allevents_today_plusminus_text));
                todayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                todayText.setVisibility(View.VISIBLE);
            } else if (todayText.getVisibility() != View.GONE) {
                todayText.setVisibility(View.GONE);
            }
        } else {
            todayText.setText(ResourceIds.today);
            todayText.setTextColor(app.getThemeColor(ColorRes.allevents_today_text));
            todayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            todayText.setVisibility(View.VISIBLE);
        }

        int bgRes;
        int textColor;

        // Sunday or a holiday gives red, Saturday gives blue, and any other day gives gray. The
        // same color is reused for the weekday name and the schedule count.
        if (weekday == 0 || hasAnniversary) {
            bgRes = DrawableRes.circle_bigday_ltred;
            textColor = bigDayRedColor;
        } else if (weekday == 6) {
            bgRes = DrawableRes.circle_bigday_ltblue;
            textColor = bigDayBlueColor;
        } else {
            bgRes = DrawableRes.circle_bigday_ltgray;
            textColor = bigDayGrayColor;
        }

        dayBg.setBackgroundResource(bgRes);
        dayNumberView.setTextColor(textColor);
        dayOfWeek.setTextColor(textColor);

        TextView moonPhaseText = (TextView) dayLayout.findViewById(ViewIds.moonPhaseText);
        ImageView moonPhaseIcon = (ImageView) dayLayout.findViewById(ViewIds.moonPhaseIcon);
        // The moon phase comes from the lunar day, so it is hidden when the lunar date is missing
        // or shorter than three elements.
        EmoticonInfo moonPhaseInfo = (lunarDate != null && lunarDate.length >= 3) ? EmoticonInfo.forLunarDay(lunarDate[2]) : null;
        if (moonPhaseInfo != null) {
            if (TextUtils.isEmpty(moonPhaseInfo.text)) {
                moonPhaseText.setVisibility(View.GONE);
            } else {
                moonPhaseText.setText(moonPhaseInfo.text);
                moonPhaseText.setVisibility(View.VISIBLE);
            }

            moonPhaseIcon.setImageResource(moonPhaseInfo.iconRes);
            moonPhaseIcon.setVisibility(View.VISIBLE);
        } else {
            moonPhaseText.setVisibility(View.GONE);
            moonPhaseIcon.setVisibility(View.GONE);
        }

        TextView scheduleCountText = (TextView) dayLayout.findViewById(ViewIds.dayScheduleCount);
        if (scheduleCount > 0) {
            scheduleCountText.setText(Html.fromHtml(String.format(Locale.getDefault(), "\uc77c\uc815 <big><b>%d</b></big>", scheduleCount)));
            scheduleCountText.setTextColor(textColor);
            scheduleCountText.setVisibility(View.VISIBLE);
        } else {
            scheduleCountText.setVisibility(View.GONE);
        }

        ImageView dayIcon = (ImageView) dayLayout.findViewById(ViewIds.imgDayIcon);
        penMemoImage = (ImageView) dayLayout.findViewById(ViewIds.imgDayPenMemo);
        penMemoImage.setOnClickListener(this);
        penMemoImage.setOnLongClickListener(this);
        boolean dayIconShown = false;
        // The icon array is fetched with a 0-based month and holds a 1-based icon number per day,
        // where 0 means no icon. A stored 3 on day 5 shows iconIds[2]. The length check keeps
        // index day - 1 in range.
        int[] iconIndexes = Settings2.getMicArrayByPos(dateTriple[0], dateTriple[1] - 1);
        if (iconIndexes != null && iconIndexes.length >= 31) {
            int iconIndex = iconIndexes[dateTriple[2] - 1] - 1;
            if (iconIndex >= 0) {
                dayIconShown = true;
                dayIcon.setVisibility(View.VISIBLE);
                dayIcon.setImageResource(ResourceTables.iconIds[iconIndex]);
            } else {
                dayIcon.setVisibility(View.GONE);
            }
        } else {
            dayIcon.setVisibility(View.GONE);
        }

        // A pen memo is shown only when the date has no day icon.
        if (!dayIconShown) {
            String key = "pmf" + dateKey;
            if (Settings2.getBoolean(key, false)) {
                penMemoPath = imageDirectory + key + ".png";
                penMemoThumbPath = penMemoPath + "_thumb";

                // Both the full image and the thumbnail must exist and the thumbnail must decode.
                // Then the small number replaces the big one and the method returns early; every
                // other path falls through to the reset below.
                if (FileUtils.isFile(penMemoPath) && FileUtils.isFile(penMemoThumbPath)) {
                    Bitmap thumbBitmap = BitmapFactory.decodeFile(penMemoThumbPath);
                    if (thumbBitmap != null) {
                        penMemoImage.setImageBitmap(thumbBitmap);
                        smallNumberView.setText(String.valueOf(dateTriple[2]));
                        smallNumberView.setTextColor(textColor);

                        smallNumberView.setVisibility(View.VISIBLE);
                        smallNumberView.setOnClickListener(this);
                        penMemoImage.setVisibility(View.VISIBLE);
                        dayNumberView.setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }

        // Default state: big day number visible, pen-memo thumbnail and small number hidden.
        smallNumberView.setVisibility(View.GONE);
        penMemoImage.setVisibility(View.GONE);
        dayNumberView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the holiday and anniversary text, then the month, year and birth info lines. It sets
     * lastDayOfMonth and hasAnniversary, which bindDayView reads.
     */
    private void bindHolidayInfo() {
        TextView anniversaryText = (TextView) dayRootLayout.findViewById(ViewIds.txtHolidayAnniversary);
        anniversaryText.setClickable(true);
        anniversaryText.setOnClickListener(this);

        // lastDayOfMonth must be set before buildHolidayTable, whose day loop stops at it.
        lastDayOfMonth = LunarCalendar2.getLastDayOfMonth(dateTriple[0], dateTriple[1]);
        buildHolidayTable();

        StringBuilder html = null;

        // Holiday titles are drawn in bold dark red. Their descriptions go to extraInfoBuilder for
        // the dialog, not into the visible text.
        EventInfo[] holidays = (EventInfo[]) holidayEntries.get(dateKey);
        if (holidays != null) {
            for (EventInfo entry : holidays) {
                if (html == null) {
                    html = new StringBuilder();
                } else {
                    html.append("<br>");
                }

                html.append("<b><font color=#971b10>").append(entry.title).append("</font></b>");
                if (entry.status > 0) {
                    appendStringRes(entry.status);
                } else if (entry.location != null) {
                    appendHtml(entry.location);
                }
            }
        }

        // Taken before anniversaries and loader events are added, so only holiday entries count
        // here.
        hasAnniversary = html != null;

        EventInfo[] others = (EventInfo[]) anniversaryEntries.get(dateKey);
        if (others != null) {
            for (EventInfo entry : others) {
                if (html == null) {
                    html = new StringBuilder();
                } else {
                    html.append("<br>");
                }

                // Titles that already carry a font color keep it. All others are wrapped in
                // holidayFormat.
                if (!entry.title.contains("<font color")) {
                    html.append(holidayFormat).append(entry.title).append("</font>");
                } else {
                    html.append(entry.title);
                }

                if (entry.status > 0) {
                    appendStringRes(entry.status);
                } else if (entry.location != null) {
                    appendHtml(entry.location);
                }
            }
        }

        // Tag -1 records whether loader events were listed. onClick reads it to decide whether the
        // dialog also offers the calendar app.
        anniversaryText.setTag(-1, Boolean.FALSE);

        CalendarEventLoader loader = CalendarEventLoader.getInstance();
        if (loader.isEnabled()) {
            // The monthly array is indexed by day of month, and the length check guards that
            // index.
            ArrayList[] events = loader.getEventsForMonth(dateTriple[0], dateTriple[1]);
            if (events != null && dateTriple[2] < events.length) {
                ArrayList eventList = events[dateTriple[2]];
                if (eventList != null && !eventList.isEmpty()) {
                    for (Object obj : eventList) {
                        TextStyle info = (TextStyle) obj;
                        if (html == null) {
                            html = new StringBuilder();
                        } else {
                            html.append("<br>");
                        }

                        if (info.textColor != 0) {
                            // Masking drops the alpha byte, so 0xFF336699 renders as #336699.
                            html.append(String.format("<font color=\"#%06X\">%s", info.textColor & 0x00FFFFFF, info.title));
                        } else {
                            html.append(info.title);
                        }

                        html.append("<small>(");
                        if (info.allDay) {
                            html.append(allDayLabel);
                        } else {
                            // Times are zero-padded to six digits and the first four are shown as
                            // HH:MM. A start of 93000 becomes "093000" and prints 09:30.
                            String beginTime = String.format("%06d", info.startTime);
                            String endTime = String.format("%06d", info.endTime);

                            html.append(beginTime.charAt(0)).append(beginTime.charAt(1));
                            html.append(':');
                            html.append(beginTime.charAt(2)).append(beginTime.charAt(3));
                            html.append("~");
                            html.append(endTime.charAt(0)).append(endTime.charAt(1));
                            html.append(':');
                            html.append(endTime.charAt(2)).append(endTime.charAt(3));
                        }

                        html.append(")</small>");

                        if (info.textColor != 0) {
                            html.append("</font>");
                        }

                        if (info.hasAlarm) {
                            html.append("\u23F0");
                        }
                    }

                    anniversaryText.setTag(-1, Boolean.TRUE);
                }
            }
        }

        if (html != null) {
            anniversaryText.setText(Html.fromHtml(html.toString()));
            anniversaryText.setVisibility(View.VISIBLE);
        } else {
            anniversaryText.setVisibility(View.GONE);
        }

        TextView dayInfo11 = (TextView) dayRootLayout.findViewById(ViewIds.dayInfo11);
        TextView dayInfo12 = (TextView) dayRootLayout.findViewById(ViewIds.dayInfo12);
        TextView dayInfo21 = (TextView) dayRootLayout.findViewById(ViewIds.dayInfo21);
        TextView dayInfo22 = (TextView) dayRootLayout.findViewById(ViewIds.dayInfo22);

        // Shows the month length and the days left. Day 12 of a 30-day month gives 30 and 18, and
        // the last day switches to the second format.
        String str1 = String.format("%d<small>\uc77c \uc911</small> %d<small>\uc77c \ub0a8\uc74c</small>",
                lastDayOfMonth, (lastDayOfMonth - dateTriple[2]));
        if (lastDayOfMonth == dateTriple[2]) {
            str1 = String.format("%d<small>\uc77c \uc911</small> <b>\ub9c8\uc9c0\ub9c9 \ub0a0</b>", lastDayOfMonth);
        }

        // Shows the day of the year out of the year's length and what remains. Day 60 of a leap
        // year gives 60/366 with 306 left.
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int daysInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        String str2 = String.format("<b>%d</b><small>\uc77c</small>/%d<small>\uc77c</small> (%d<small>\uc77c \ub0a8\uc74c</small>)",
                dayOfYear, daysInYear, (daysInYear - dayOfYear));

        dayInfo11.setText(Html.fromHtml(str1));
        dayInfo12.setText(Html.fromHtml(str2));

        String[] flowers = BirthFlower.getFlower(dateTriple[0], dateTriple[1], dateTriple[2]);
        if (flowers != null && flowers.length > 0 && flowers[0] != null && flowers[1] != null) {
            // Names of five or more characters are wrapped in small tags to fit the line.
            String flowerGu = (flowers[0].length() >= 5) ? ("<small>" + flowers[0] + "</small>") : flowers[0];
            String flowerMon = (flowers[1].length() >= 5) ? ("<small>" + flowers[1] + "</small>") : flowers[1];
            str1 = String.format("%s<b>%s</b>(%s)", birthFlowerTag, flowerGu, flowerMon);
            dayInfo21.setText(Html.fromHtml(str1, dayInfoIcon, null));
        } else {
            dayInfo21.setText(null);
        }

        String[] birthstones = Birthstone.getBirthstone(dateTriple[1]);
        BirthTree birthTree = BirthTree.forDate(dateTriple[1], dateTriple[2]);
        // dayInfo22 is set only when both the birthstone and the birth tree are found.
        if (birthTree != null && birthstones != null && birthstones[0] != null) {
            str2 = String.format("%s <b>%s</b>&nbsp;&nbsp;%s <b>%s</b>",
                    birthStoneTag, birthstones[0], birthTreeTag, birthTree.name);
            dayInfo22.setText(Html.fromHtml(str2, dayInfoIcon, null));
        }
    }

    /**
     * Fills the header and sets weekday, lunarDate and brokenDayShown, which every later bind step
     * reads, so it runs first.
     */
    private void bindHeader() {
        CkyMiniCalendarView miniCal = (CkyMiniCalendarView) headerLayout.findViewById(ViewIds.miniCalendar);
        miniCal.setTextSize((int) minicalTextSize);
        // The header height is the mini calendar's default width plus one text line.
        headerLayout.getLayoutParams().height = CkyMiniCalendarView.defaultWidth + (int) minicalTextSize;
        miniCal.setTitle(dateTriple[0] + yearLabel + dateTriple[1] + monthLabel);
        miniCal.updateDate(dateTriple[0], dateTriple[1], dateTriple[2]);

        TextView info11 = (TextView) headerLayout.findViewById(ViewIds.headerInfo11);
        TextView info12 = (TextView) headerLayout.findViewById(ViewIds.headerInfo12);
        TextView info21 = (TextView) headerLayout.findViewById(ViewIds.headerInfo21);
        TextView info22 = (TextView) headerLayout.findViewById(ViewIds.headerInfo22);
        TextView info31 = (TextView) headerLayout.findViewById(ViewIds.headerInfo31);
        TextView info32 = (TextView) headerLayout.findViewById(ViewIds.headerInfo32);
        TextView info33 = (TextView) headerLayout.findViewById(ViewIds.headerInfo33);

        weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String weekdayText = LunarCalendar.dayOfWeekNames[weekday];
        // Elements 0 and 2 of the day description are shown under the month and day.
        String[] jeolgiInfo = CalendarData.getDayDescription(activity3, dateTriple[1], dateTriple[2]);
        String str1 = "<big><b>" + dateTriple[1] + "\uc6d4 " + dateTriple[2] + "\uc77c </b></big><br>" +
                jeolgiInfo[0] + " " + jeolgiInfo[2];
        info11.setText(Html.fromHtml(str1));
        info11.setOnClickListener(this);

        String str2 = "<b>" + calendar.get(Calendar.WEEK_OF_YEAR)+ "</b>\uc8fc\ucc28<br>" + weekdayText;
        info12.setText(Html.fromHtml(str2));

        StringBuilder lunarText = new StringBuilder();
        lunarDate = LunarCalendar2.solarToLunar(dateTriple[0], dateTriple[1], dateTriple[2]);

        if (lunarDate != null) {
            lunarText.append(lunarDate[0]).append("\ub144 ");
            lunarText.append(lunarDate[1]).append("\uc6d4 ");
            lunarText.append(lunarDate[2]).append("\uc77c (");
            lunarText.append((lunarDate[3] == 1) ? leapLabel : lunarLabel).append(')');
        } else {
            lunarText.append("----\ub144 --\uc6d4 --\uc77c (").append(lunarLabel).append(')');
        }

        info21.setText(Html.fromHtml(lunarText.toString()));

        // Uses the lunar month when the conversion succeeded and the solar month otherwise.
        String[] constellations = CalendarData.getMonthAliases(activity3, (lunarDate != null) ? lunarDate[1] : dateTriple[1], dateTriple[1]);
        if (constellations[0] != null && constellations[1] != null) {
            info22.setText(String.format("%s\n%s", constellations[0], constellations[1]));
        }
        info22.setOnClickListener(this);

        if (lunarDate != null) {
            try {
                int i;
                int[] options = null;

                // A lunar year behind the solar year, e.g. 20 January 2024 still in lunar 2023,
                // makes the year characters use the previous year.
                int calcYear = (lunarDate[0] >= dateTriple[0]) ? dateTriple[0] : dateTriple[0] - 1;

                // The year characters are always computed for 1 March of calcYear.
                String yearHanja = GanjiCalendar.yearGanjiHanja(calcYear, 3, 1);
                String yearHangul = GanjiCalendar.yearGanjiHangul(calcYear, 3, 1);
                String dayHanja = GanjiCalendar.dayGanjiHanja(dateTriple[0], dateTriple[1], dateTriple[2]);
                String dayHangul = GanjiCalendar.dayGanjiHangul(dateTriple[0], dateTriple[1], dateTriple[2]);

                String monthHanja, monthHangul;
                // Walks the month's days to find the last lunar month start on or before the shown
                // day. Conversions run again from day 29 on because a lunar month can end after 29
                // or 30 days, and the month characters are recomputed on the first day and
                // whenever the lunar day is 1.
                for (i = 1, monthHanja = null, monthHangul = null; i <= dateTriple[2]; i++) {
                    if (options == null || options[2] >= 29) {
                        options = LunarCalendar2.solarToLunarDay(dateTriple[0], dateTriple[1], i);
                    } else {
                        options[2]++;
                    }

                    if (monthHanja == null || (options != null && options[2] == 1)) {
                        monthHanja = GanjiCalendar.monthGanjiHanja(dateTriple[0], dateTriple[1], i);
                        monthHangul = GanjiCalendar.monthGanjiHangul(dateTriple[0], dateTriple[1], i);
                    }
                }

                info31.setText(Html.fromHtml(buildBirthChars(yearHanja, yearHangul)));

                if (monthHanja != null) {
                    info32.setText(Html.fromHtml(buildBirthChars(monthHanja, monthHangul)));
                } else {
                    info32.setText(null);
                }

                info33.setText(Html.fromHtml(buildBirthChars(dayHanja, dayHangul)));
                // BrokenDayChecker expects a 1-based weekday, hence weekday + 1.
                brokenDayShown = BrokenDayChecker.isBrokenDay(dayHanja, weekday + 1);
            } catch (Exception e) {
                info31.setText(null);
                info32.setText(null);
                info33.setText(null);
                LogUtils.logException(e);
            }
        } else {
            info31.setText(null);
            info32.setText(null);
            info33.setText(null);
        }
    }

    /**
     * Forces the next initStatics call to reload every static, whatever the earlier init count
     * was.
     */
    public static void resetOpenCount() {
        openCount = 0;
    }

    // 일정 바인딩
    private void bindSchedules(boolean changed) {
        // Schedules are cached per year and filtered to the shown day here. When changed is true
        // and a schedule was opened for editing, the store is cleared before the year is reloaded.
        ArrayList schedules = (ArrayList) scheduleCache.get(dateTriple[0]);

        if (schedules == null) {
            if (changed && selectedSchedule != null) {
                selectedSchedule = null;
                CalendarEventStore.getInstance(activity).clear();
            }

            schedules = CalendarEventStore.getInstance(activity).getYearEvents(dateTriple[0]);
            scheduleCache.put(dateTriple[0], schedules);
        }

        StringBuilder html;
        String typeName;
        String typeColor;

        // Releases the previous photo bitmaps before the list views are removed and rebuilt.
        clearPhotoImages();

        TextView scheduleHeader = (TextView) dayRootLayout.findViewById(ViewIds.dayScheduleHeader);
        LinearLayout scheduleList = (LinearLayout) dayRootLayout.findViewById(ViewIds.dayScheduleList);
        scheduleList.removeAllViews();

        scheduleCount = 0;

        if (!schedules.isEmpty()) {
            for (Object obj : schedules) {
                CalendarDate schedule = (CalendarDate) obj;
                if (schedule == null) {
                    continue;
                }

                // calendarType 0 is a solar schedule matched on month and day. Other types are
                // matched against the lunar date, and type 2 requires a leap month (lunarDate[3]
                // equal to 1).
                if (schedule.calendarType == 0) {
                    if (dateTriple[2] != schedule.date[2] || dateTriple[1] != schedule.date[1]) {
                        continue;
                    }

                    typeName = null;
                    typeColor = null;
                } else {
                    if (lunarDate == null || lunarDate[2] != schedule.altDate[2]
                            || lunarDate[1] != schedule.altDate[1] || lunarDate[3] != ((schedule.calendarType == 2) ? 1 : 0)) {
                        continue;
                    }

                    typeName = lunarLabel;
                    typeColor = "#a4c2f4";
                }

                // The count is taken here, before the repeat start checks below.
                ++scheduleCount;

                CalendarEvent info = schedule.info;
                if (info != null) {
                    // Yearly repeats are skipped for years before their start year, and monthly
                    // repeats for months before their start year and month.
                    if (info.isYearlyRepeat()) {
                        if (info.solarParts[0] > dateTriple[0]) {
                            continue;
                        }
                    } else if (info.isMonthlyRepeat()) {
                        int sd1 = info.solarParts[0], sd2 = info.solarParts[1];
                        if (sd1 > dateTriple[0] || (sd1 == dateTriple[0] && sd2 > dateTriple[1])) {
                            continue;
                        }
                    }
                }

                html = new StringBuilder();
                html.append(scheduleFormat);

                // The color index is written as the img src that scheduleFormat leaves open. A
                // schedule without a match uses rs_empty.
                Integer imgRes = (info != null) ? CalendarEvent.findColorIndex(info.color) : null;
                if (imgRes != null) {
                    html.append(imgRes);
                } else {
                    html.append(DrawableRes.rs_empty);
                }

                html.append("\"/>&nbsp;").append(schedule.description);
                if (info != null) {
                    if (info.hasYearlyOrMonthlyRepeat()) {
                        html.append("&nbsp;<small>(");
                        html.append(schedule.countDays()).append(getString(ResourceIds.repeat_xth)).append(")</small>");
                    } else if (info.hasRepeatSchedule()) {
                        html.append("&nbsp;<small>").append(info.getRepeatLabel(activity)).append("</small>");
                    }
                }

                html.append("</font><br>");

                if (typeName != null) {
                    html.append("&nbsp;&nbsp;&nbsp;<small><font color=").append(typeColor).append('>').append(typeName);
                    html.append("</font> | D ");
                } else {
                    html.append("&nbsp;&nbsp;&nbsp;<small> D ");
                }

                // Day difference between the shown date and today. A negative result prints as D+
                // with its absolute value, so -3 gives D+3; zero or positive prints as D-.
                int diffDays = LunarCalendar.dayDiff(dateTriple[0], dateTriple[1], dateTriple[2],
                        LunarCalendar.year, LunarCalendar.month, LunarCalendar.day);
                html.append("<font color=");

                if (diffDays < 0) {
                    html.append("#ea9999").append("><b>+</b></font><font color=").append(scheduleTitleColor).append('>')
                            .append(diffDays * -1);
                } else {
                    html.append("#a4c2f4").append("><b>-</b></font><font color=").append(scheduleTitleColor).append('>')
                            .append(diffDays);
                }

                html.append("</font>");

                if (info != null) {
                    if (info.isYearlyRepeat()) {
                        html.append(" | ").append(repeatYearlyLabel);
                    } else if (info.isMonthlyRepeat()) {
                        html.append(" | ").append(repeatMonthlyLabel);
                    } else if (info.hasRepeatSchedule()) {
                        html.append(" | ").append(info.repeatInfo.desc);
                    }

                    Category category = CategoryCache.getById(info.category);
                    if (category != null) {
                        html.append(" | <font color=").append(scheduleTitleColor).append(">#").append(category.title).append("</font>");
                    }

                    // timeParts[0] is the advance in hours, where 0 prints the on-time label.
                    // timeParts[1] picks AM or PM (12 and above is PM) and timeParts[2] is the
                    // zero-padded minute, so 14 and 5 print PM and 05.
                    if (info.hasAlarmTime()) {
                        html.append("<br>&nbsp;&nbsp;\u23F0&nbsp;");

                        if (info.timeParts[0] == 0) {
                            html.append("<b>\uc815\uac01</b>");
                        } else {
                            html.append("<b>").append(info.timeParts[0]).append("</b>").append("\uc2dc\uac04  \uc804");
                        }

                        html.append("&nbsp;&nbsp;").append((info.timeParts[1] >= 12) ? "PM" : "AM").append("&nbsp;");
                        final int hours = info.getHour12();
                        if (hours < 10) {
                            html.append('0');
                        }
                        html.append(hours).append(" : ");
                        if (info.timeParts[2] < 10) {
                            html.append('0');
                        }
                        html.append(info.timeParts[2]);
                    }

                    if (!TextUtils.isEmpty(info.comment)) {
                        // Comments longer than 32 characters are shortened with a ".." suffix.
                        final String comment = CursorUtils.truncateWithSuffix(info.comment, 32, "..");
                        html.append("<br><br>&nbsp;&nbsp;&nbsp;<font color=").append(scheduleDetailColor).append('>').append(comment).append("</font>");
                    }

                    html.append("</small>");
                }

                LinearLayout itemLayout = (LinearLayout) View.inflate(activity3, LayoutIds.day_schedule_item, null);
                // The schedule is tagged on both the row and its text so either click target can
                // find it in onClick.
                itemLayout.setTag(schedule);
                itemLayout.setOnClickListener(this);

                TextView itemText = (TextView) itemLayout.findViewById(ViewIds.dayScheduleItem);
                itemText.setTag(schedule);
                itemText.setText(Html.fromHtml(html.toString(), scheduleIcon, null));
                itemText.setOnClickListener(this);

                // Photos come from the "photo" array in the schedule's option JSON, with one
                // thumbnail view per entry using the photoIds in order.
                if (info != null && !TextUtils.isEmpty(info.option)) {
                    // 사진 이미지 목록에 표시
                    final int[] photoIds = {
                            ViewIds.eventPhoto01, ViewIds.eventPhoto02, ViewIds.eventPhoto03, ViewIds.eventPhoto04, ViewIds.eventPhoto05,
                            ViewIds.eventPhoto06, ViewIds.eventPhoto07, ViewIds.eventPhoto08, ViewIds.eventPhoto09, ViewIds.eventPhoto10
                    };

                    final int scrWidth = ScreenMetrics.getScreenWidth(getResources());
                    // Thumbnail width is the free row width shared among the photos, capped at
                    // 32dp. With dp = 3 on a 1080-pixel screen the offset is 111 and maxWidth 969,
                    // so three photos give min(96, 311) = 96.
                    final int offset = ScreenMetrics.dp * 12 + ScreenMetrics.dp * 20 + ScreenMetrics.dp * 5;
                    final int maxWidth = (scrWidth - offset);
                    final int maxImgSize = ScreenMetrics.dp * 32;
                    final int defImgMargin = ScreenMetrics.dp * 4;
                    final int defCornerRadius = ScreenMetrics.dp * 5;

                    ImageFile.initDirectory(activity3);

                    try {
                        JSONObject RO = CursorUtils.parseJsonObject(info.option);
                        if (RO.has("photo")) {
                            JSONArray RA = (JSONArray) RO.get("photo");

                            int imgCount = RA.length();
                            if (imgCount > 0) {
                                int imgWidth = Math.min(maxImgSize, (maxWidth - defImgMargin * imgCount) / imgCount);
                                LinearLayout.LayoutParams imgParam =
                                        new LinearLayout.LayoutParams(imgWidth, imgWidth);
                                imgParam.rightMargin = defImgMargin;

                                ArrayList imagePathList = new ArrayList<>(10);
                                LinearLayout photoLayout = null;

                                for (int i = 0; i < imgCount; i++) {
                                    ImageFile imgFile = new ImageFile(RA.getJSONObject(i));
                                    Bitmap thumbImg = null;

                                    // Uses the saved thumbnail when its file exists. Otherwise it
                                    // decodes a scaled full image, square-crops it and recycles
                                    // the temporary bitmap.
                                    if (FileUtils.existsAs(imgFile.thumbPath, false)) {
                                        thumbImg = BitmapFactory.decodeFile(imgFile.thumbPath);
                                    }

                                    if (thumbImg == null) {
                                        Bitmap temp = BitmapUtils.decodeScaled(imgFile.path);
                                        if (temp != null) {
                                            thumbImg = BitmapUtils.squareThumbnail(temp);
                                        }

                                        BitmapUtils.recycle(temp);
                                    }

                                    // The photo row is the item layout's second child. It is
                                    // registered once in scheduleLayouts so clearPhotoImages can
                                    // release it later.
                                    if (photoLayout == null) {
                                        photoLayout = (LinearLayout) itemLayout.getChildAt(1);
                                        photoLayout.setTag(schedule);
                                        photoLayout.setOnClickListener(this);

                                        if (scheduleLayouts == null) {
                                            scheduleLayouts = new ArrayList<>();
                                        }
                                        scheduleLayouts.add(photoLayout);
                                    }

                                    imagePathList.add(imgFile.path);

                                    // Tag -1 holds the photo index and tag -2 the shared path
                                    // list. The list is still growing here but holds every path by
                                    // the time a click opens the viewer.
                                    RoundedImageView thumbView = new RoundedImageView(activity3);
                                    thumbView.setId(photoIds[i]);
                                    thumbView.setTag(-1, i);
                                    thumbView.setTag(-2, imagePathList);

                                    thumbView.setImageBitmap(thumbImg);
                                    thumbView.setAdjustViewBounds(true);
                                    thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    thumbView.setCornerRadius(defCornerRadius);
                                    thumbView.setBorderWidth(1.0f);
                                    thumbView.setBorderColor(0x33333333);
                                    thumbView.setOnClickListener(this);

                                    photoLayout.addView(thumbView, imgParam);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                scheduleList.addView(itemLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // Hides the schedule header and list together when nothing matched.
        int scheduleVisibility = (scheduleCount > 0) ? View.VISIBLE : View.GONE;
        scheduleHeader.setVisibility(scheduleVisibility);
        scheduleList.setVisibility(scheduleVisibility);
    }

    // 서브 헤더 바인딩
    private void bindSubHeader() {
        // Fills the zodiac, constellation, solar term, sohn direction and broken-day labels. It
        // reads lunarDate and brokenDayShown from bindHeader and appends solar term text to
        // extraInfoBuilder.
        RelativeLayout subHeader = (RelativeLayout) dayRootLayout.findViewById(ViewIds.subHeaderLayout);
        TextView textZodiac = (TextView) subHeader.findViewById(ViewIds.zodiac);
        TextView textConstellation = (TextView) subHeader.findViewById(ViewIds.constellation);
        TextView textWithoutSohn = (TextView) subHeader.findViewById(ViewIds.txtWithoutSohn);
        TextView textJeolgi = (TextView) subHeader.findViewById(ViewIds.jeolgi);
        textJeolgi.setOnClickListener(this);

        int yearZodiacIndex = ZodiacAnimal.getAnimalIndexOf(dateTriple);
        final String[] zodiacNames = GanjiCalendar.zodiacNames;
        String text = String.format("%s<small>\uc758</small>\ud574\u25AA%s<small>\uc758</small>\ub0a0",
                zodiacNames[yearZodiacIndex], zodiacNames[GanjiCalendar.dayBranchIndex(dateTriple[0], dateTriple[1], dateTriple[2])]);
        textZodiac.setText(Html.fromHtml(text));

        // The animal icon variant is chosen by the isDarkTheme flag.
        boolean isMale = app.isDarkTheme();
        ImageView yearZodiacIcon = (ImageView) dayRootLayout.findViewById(ViewIds.zodiacYearIcon);
        yearZodiacIcon.setImageResource(ZodiacAnimal.getAnimalResByIndex(isMale, yearZodiacIndex));

        ImageView dayZodiacIcon = (ImageView) dayRootLayout.findViewById(ViewIds.zodiacDayIcon);
        dayZodiacIcon.setImageResource(ZodiacAnimal.getAnimalResForDate(isMale, dateTriple[0], dateTriple[1], dateTriple[2]));

        TextView brokendayTextView = (TextView) dayRootLayout.findViewById(ViewIds.brokendayText);
        brokendayTextView.setOnClickListener(this);
        brokendayTextView.setVisibility((brokenDayShown) ? View.VISIBLE : View.GONE);

        boolean jeolgiShown = false;
        Pair constPair = Zodiac.getZodiac(dateTriple[0], dateTriple[1], dateTriple[2]);
        if (constPair != null && !CursorUtils.isNullOrEmptyStrings((String[])constPair.second)) {
            textConstellation.setText(((String[]) constPair.second)[0]);
        }

        // 절기
        loadOptions2(dateTriple[0], dateTriple[1] - 1, lunarIndexPair);
        // loadOptions2 fills [0] with the years since 1900 and [1] with month index * 2, e.g. May
        // 2024 gives 124 and 8. A year outside 1900 to 2050 gives -1, and the label is skipped.
        int[] options = lunarIndexPair;
        if (options[0] >= 0) {
            int slot = options[1];
            String[] contents = ResourceHelper.getStringArray(SolarTermIds.jeolgiContents);

            // Each month has two solar term slots. The label shows the first slot's term if its
            // day matches and otherwise the second slot's, and the matching description goes into
            // extraInfoBuilder.
            if (CalendarData.solarTermDays[options[0]][slot] == dateTriple[2]) {
                jeolgiShown = true;
                textJeolgi.setText(CalendarData.solarTermNames[slot]);

                if (contents != null) {
                    appendHtml(contents[slot]);
                }
            } else if (options[1] < CalendarData.solarTermDays[options[0]].length - 1 && CalendarData.solarTermDays[options[0]][options[1] + 1] == dateTriple[2]) {
                jeolgiShown = true;
                textJeolgi.setText(CalendarData.solarTermNames[options[1] + 1]);

                if (contents != null) {
                    appendHtml(contents[options[1] + 1]);
                }
            }
        }

        // 손 없는 날
        int jeolgiSohnIndex = (lunarDate != null && lunarDate[2] > 0) ? (lunarDate[2] % 10) : -1;
        // The index is the lunar day modulo 10. Days ending in 0 or 9 get the on color; 1 or 2
        // show east, 3 or 4 south, 5 or 6 west, and the rest north. Lunar day 23 gives 3, so
        // south.
        if (jeolgiSohnIndex >= 0) {
            // The right divider appears only when a solar term label sits beside the sohn label.
            if (jeolgiShown) {
                subHeader.findViewById(ViewIds.rightDivider).setVisibility(View.VISIBLE);
            }

            textWithoutSohn.setPaintFlags(textWithoutSohn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textWithoutSohn.setVisibility(View.VISIBLE);

            if (jeolgiSohnIndex == 0 || jeolgiSohnIndex == 9) {
                textWithoutSohn.setTextColor(sohnOnColor);
                textWithoutSohn.setText(ResourceIds.withoutSohn1);
            } else {
                textWithoutSohn.setTextColor(sohnOffColor);

                if (jeolgiSohnIndex == 1 || jeolgiSohnIndex == 2) {
                    textWithoutSohn.setText(ResourceIds.withSohnEast);
                } else if (jeolgiSohnIndex == 5 || jeolgiSohnIndex == 6) {
                    textWithoutSohn.setText(ResourceIds.withSohnWest);
                } else if (jeolgiSohnIndex == 3 || jeolgiSohnIndex == 4) {
                    textWithoutSohn.setText(ResourceIds.withSohnSouth);
                } else {
                    textWithoutSohn.setText(ResourceIds.withSohnNorth);
                }
            }
        }

        ImageView etcIcon = (ImageView) dayRootLayout.findViewById(ViewIds.imgEtcIcon);
        // A fixed icon is shown on 16 April from 2014 on.
        if (dateTriple[2] == 16 && dateTriple[1] == 4 && dateTriple[0] >= 2014) {
            etcIcon.setImageResource(DrawableRes.yellow_ribbon);
            etcIcon.setVisibility(View.VISIBLE);
        } else {
            etcIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first call after a full release loads anything. Later calls just raise openCount,
     * so an already loaded host context stays in use.
     */
    public static void initStatics(CalendarDayFragment hostFr) {
        if (openCount++ > 0) {
            return;
        }

        activity3 = (HlcViewPagerActivity) hostFr.getActivity();
        hostFragment = hostFr;

        HlcApplication application = HlcApplication.getOrAttachInstance(activity3);
        Context context = application.getAppContext();
        Resources res = hostFr.getResources();

        minicalTextSize = res.getDimension(DimenRes.minicalendar_textsize);
        bigDayGrayColor = ContextCompat.getColor(context, ColorRes.bigDayTextGray);
        bigDayRedColor = ContextCompat.getColor(context, ColorRes.bigDayTextRed);
        bigDayBlueColor = ContextCompat.getColor(context, ColorRes.bigDayTextBlue);
        sohnOnColor = ContextCompat.getColor(context, ColorRes.dayFgmtSohnOn);
        sohnOffColor = ContextCompat.getColor(context, ColorRes.dayFgmtSohnOff);

        holidayFormat = res.getString(ResourceIds.dayFgmtHolidayFmt);
        scheduleFormat = res.getString(ResourceIds.dayFgmtDayScheduleFmt);
        scheduleTitleColor = res.getString(ResourceIds.dayFgmtDayScheduleTitle);
        scheduleDetailColor = res.getString(ResourceIds.dayFgmtDayScheduleDetail);

        yearLabel = res.getString(ResourceIds.year_);
        monthLabel = res.getString(ResourceIds.month);
        lunarLabel = res.getString(ResourceIds.lunar);
        leapLabel = res.getString(ResourceIds.leap);
        repeatYearlyLabel = res.getString(ResourceIds.repeatEveryYear);
        repeatMonthlyLabel = res.getString(ResourceIds.repeatMonthly);
        allDayLabel = res.getString(ResourceIds.allday);

        // The caches start empty and are filled lazily by bindSchedules and buildHolidayTable.
        scheduleCache = new SparseArray();
        holidayEntries = new HashMap();
        anniversaryEntries = new HashMap();
        builtMonthKeys = new HashSet();

        // The order here must match the string array below, index for index.
        holidayDates = new int[][]{
                LunarCalendar.daysPlus100, LunarCalendar.daysPlus200, LunarCalendar.daysPlus300, LunarCalendar.daysPlus700,
                LunarCalendar.daysMinus1100, LunarCalendar.daysMinus100, LunarCalendar.daysMinus300, LunarCalendar.daysMinus700
        };
        todayPlusMinusTexts = res.getStringArray(SolarTermIds.today_plusminus);

        // Day info icons are scaled to a fixed pixel size and cached by the getter until
        // releaseStatics clears it.
        dayInfoIcon = new HtmlImageGetter(ScreenMetrics.getDimensionPixels(DimenRes.dayInfoIconWH));
        dayInfoIcon.setCacheEnabled(true);

        scheduleIcon = CalendarEvent.getDayScheduleDrawer();
        imageDirectory = FileUtils.getFilesSubDirPath(activity3, "image", true);
        dayTypeface = application.getDefaultTypeface();
    }

    /**
     * Scans the shown month once and adds every lunar holiday, fixed holiday, substitute,
     * temporary and special holiday, bok day, Easter, yearly date and weekday-rule observance to
     * the shared maps. Months outside 1 to 12 fall back to index 0.
     */
    private synchronized void buildHolidayTable() {
        int ky = dateTriple[0] * 100 + dateTriple[1];
        if (builtMonthKeys.contains(ky)) {
            return;
        }

        builtMonthKeys.add(ky);

        int year = dateTriple[0], month = dateTriple[1], mon = month - 1;
        // weekdayIdx runs 1 to 7 and wraps at the end of each loop pass, and bufWeekdayIndexes
        // counts how often each index has occurred so far this month.
        int weekdayIdx = LunarCalendar.dayOfWeek(year, month, 1);

        int[] bufWeekdayIndexes = new int[8];

        if (mon < 0 || mon >= 12) {
            mon = 0;
        }

        final int[][][] EX_DATES = CalendarData.fixedDayFlags;
        // Both helpers return an index only for the month and year ranges they cover, or -1.
        final int yearIndex2001 = getSpecialYearIndex2001(year, mon), bogIndex = getBogIndex(year, mon);
        // This lookup also writes into lunarIndexPair. bindSubHeader has already finished reading
        // that array, which is one reason bindHolidayInfo runs after it.
        final int bogDay = SolarTermCalendar.getHansikDay(year, mon, lunarIndexPair);

        final SparseArray TERM1_DATES = CalendarData.lunarHolidays, TERM2_DATES = CalendarData.lunarHolidayDescriptions;

        // Entries are keyed by encodeYmd, so bindHolidayInfo finds them through dateKey.
        for (int day = 1; day <= lastDayOfMonth; day++) {
            int doy = LunarCalendar.encodeYmd(year, month, day);
            int[] JU_EX_INFO = EX_DATES[mon][day - 1];

            // 음력 특수일
            int[] lunarDate = LunarCalendar2.solarToLunar(year, month, day);
            // Days whose lunar conversion fails skip every rule below but still advance
            // weekdayIdx, so later days keep their weekday.
            if (lunarDate == null) {
                if (weekdayIdx == 7) {
                    weekdayIdx = 1;
                } else {
                    weekdayIdx++;
                }

                continue;
            } else {
                Pair term1Info = (Pair) TERM1_DATES.get(lunarDate[1] * 100 + lunarDate[2]);
                String name;

                // Lunar holidays are looked up by lunar month * 100 + day, and leap months never
                // match.
                if (term1Info != null && (lunarDate[3] != 1)) {
                    name = (String) TERM2_DATES.get(lunarDate[1] * 100 + lunarDate[2]);

                    EventInfo entry;
                    // Lunar 12/29 is added only when getLunarMonthDays for the previous year's
                    // twelfth month returns 29, marking it as that month's last day.
                    if (lunarDate[1] == 12 && lunarDate[2] == 29) {
                        entry = (LunarCalendar2.getLunarMonthDays(year - 1, 12, false) == 29)
                                ? new EventInfo(1, new int[] { year, mon, day }, lunarDate, doy, true, (String) term1Info.first)
                                : null;
                    } else {
                        entry = new EventInfo(1, new int[] { year, mon, day },
                                lunarDate, doy, (((int[]) term1Info.second)[2] & 0x0002) != 0, (String) term1Info.first);
                    }

                    // Bit 0x0002 of the table flags marks a day off. Other entries are kept only
                    // when showExtraHolidays is on.
                    if (entry != null && (entry.allDay || showExtraHolidays)) {
                        entry.location = name;
                        putEntry(doy, entry);
                    }
                }
            }

            // 기념일
            if (JU_EX_INFO[2] > 0) {
                // Rows longer than three carry one flag per name from index 2 on. A row of length
                // 5 reads flags 2 to 4 with names 0 to 2.
                if (JU_EX_INFO.length > 3) {
                    int maxIndex = JU_EX_INFO.length - 3;

                    // 공휴일, 기념일
                    for (int i = 0; i <= maxIndex; i++) {
                        int bhj = EX_DATES[mon][day - 1][i + 2], bj = bhj & 0x0002;
                        boolean allDay = bj != 0;

                        if (!allDay && !showExtraHolidays) {
                            continue;
                        }

                        EventInfo entry = new EventInfo(0, new int[] { year, mon, day },
                                lunarDate, doy, allDay, CalendarData.fixedDayNames[mon][day - 1][i]);
                        putEntry(doy, entry);
                    }
                } else if (JU_EX_INFO.length == 3) {
                    // A three-element row has a single flag at index 2 and a single name.
                    boolean allDay = ((EX_DATES[mon][day - 1][2]) & 0x0002) != 0;
                    if (allDay || showExtraHolidays) {
                        EventInfo entry = new EventInfo(0, new int[]{year, mon, day},
                                lunarDate, doy, allDay, CalendarData.fixedDayNames[mon][day - 1][0]);
                        putEntry(doy, entry);
                    }
                }
            }

            // 대체휴일
            if (CalendarData.isSubstituteHoliday(year, month, day)) {
                // Substitute, temporary and special holidays are always added as days off,
                // whatever the preferences.
                EventInfo entry = new EventInfo(0, new int[] { year, mon, day },
                        lunarDate, doy, true, getString(ResourceIds.notr_supplementHoliday));
                putEntry(doy, entry);
            }

            // 임시공휴일
            if (CalendarData.isTemporaryHoliday(year, month, day)) {

                EventInfo entry = new EventInfo(0, new int[] { year, mon, day },
                        lunarDate, doy, true, getString(ResourceIds.notr_temporaryHoliday));
                putEntry(doy, entry);
            }

            // 임시지정 휴일
            String temporaryHoliday = CalendarData.getSpecialHoliday(year, month, day);

            if (temporaryHoliday != null) {
                EventInfo entry = new EventInfo(0, new int[] { year, mon, day },
                        lunarDate, doy, true, temporaryHoliday);
                putEntry(doy, entry);
            }

            // 삼복
            if (bogIndex >= 0) {
                // Bok days exist only for 2005 to 2025. bokDays holds the first two days for July
                // (mon 6) and the last for August (mon 7), and each carries a description
                // resource.
                int titleRes = 0, descriptionRes = 0;

                if (mon == 6) {
                    if (day == CalendarData.bokDays[bogIndex][0]) {
                        titleRes = ResourceIds.notr_초복fmt;
                        descriptionRes = ResourceIds.초복_설명;
                    } else if (day == CalendarData.bokDays[bogIndex][1]) {
                        titleRes = ResourceIds.notr_중복fmt;
                        descriptionRes = ResourceIds.중복_설명;
                    }
                } else if (mon == 7) {
                    if (day == CalendarData.bokDays[bogIndex][2]) {
                        titleRes = ResourceIds.notr_말복fmt;
                        descriptionRes = ResourceIds.말복_설명;
                    }
                }

                if (titleRes > 0) {
                    String title = app.getThemeString(titleRes);
                    EventInfo bog = new EventInfo(0,
                            new int[] { year, mon, day }, lunarDate, doy, false, title);
                    bog.status = descriptionRes;
                    putEntry(doy, bog);
                }
            }

            // 2001-2037 부활절
            if (showChobokHolidays && yearIndex2001 >= 0 && (mon == 2 || mon == 3)) {
                // Easter dates cover 2001 to 2037 and are checked only in March and April.
                // easterDate[0] is the 1-based month and [1] the day.
                int[] easterDate = CalendarData.easterDates[yearIndex2001];
                if (day == easterDate[1] && month == easterDate[0]) {
                    EventInfo easter = new EventInfo(1,
                            new int[]{year, mon, day}, lunarDate, doy, false, app.getThemeString(ResourceIds.notr_부활절fmt));
                    easter.status = ResourceIds.부활절_설명;
                    putEntry(doy, easter);
                }
            }

            // 2015-2024 연도별 기념일
            if (showExtraHolidays && year >= 2015 && year <= 2024) {
                // yearlyDates[yi][0] is the pair count, followed by month and day pairs with
                // 1-based months. Pair j is read at indexes 1 + 2j and 2 + 2j.
                int yi = year - 2015;
                for (int j = 0; j < CalendarData.yearlyDates[yi][0]; j++) {
                    if (CalendarData.yearlyDates[yi][1 + (j * 2)] == mon + 1 && CalendarData.yearlyDates[yi][1 + (j * 2) + 1] == day) {
                        EventInfo entry = new EventInfo(0, new int[] { year, mon, day },
                                lunarDate, doy, false, CalendarData.yearlyDateNames[yi][j]);
                        putEntry(doy, entry);
                    }
                }
            }

            // 기타 기념일 (요일별 누적 횟수 기준)
            if (showExtraHolidays) {
                // Observances defined as the nth occurrence of a weekday check this running count.
                // For example, weekdayIdx 4 with a count of 3 is the third such weekday of the
                // month.
                ++bufWeekdayIndexes[weekdayIdx];

                if (mon == 2) {
                    if (weekdayIdx == 4 && bufWeekdayIndexes[weekdayIdx] == 3) {
                        addHolidayEntry(getString(ResourceIds.notr_상공의날), year, mon, day, doy, lunarDate, ResourceIds.상공의날_설명);
                    }

                    if (weekdayIdx == 6 && bufWeekdayIndexes[weekdayIdx] == 4 && (year >= 2016)) {
                        addHolidayEntry(getString(ResourceIds.notr_서해수호의날), year, mon, day, doy, lunarDate, ResourceIds.서해수호의날_설명);
                    }
                } else if (mon == 3) {
                    if (bogDay == day) { // 한식
                        addHolidayEntry(app.getThemeString(ResourceIds.notr_한식fmt), year, mon, day, doy, lunarDate, ResourceIds.한식_설명);
                    }

                    if (weekdayIdx == 6 && bufWeekdayIndexes[weekdayIdx] == 1) {
                        addHolidayEntry(getString(ResourceIds.notr_향토예비군날), year, mon, day, doy, lunarDate, ResourceIds.향토예비군날_설명);
                    }
                } else if (mon == 4) {
                    if (weekdayIdx == 2 && (bufWeekdayIndexes[weekdayIdx] == 3)) {
                        addHolidayEntry(app.getThemeString(ResourceIds.notr_성년의날fmt), year, mon, day, doy, lunarDate, ResourceIds.성년의날_설명);
                    }
                } else if (mon == 6) {
                    if (weekdayIdx == 7 && (bufWeekdayIndexes[weekdayIdx] == 1)) {
                        addHolidayEntry(getString(ResourceIds.notr_협동조합의날), year, mon, day, doy, lunarDate, ResourceIds.협동조합의날_설명);
                    }

                    if (weekdayIdx == 4 && (bufWeekdayIndexes[weekdayIdx] == 2)) {
                        addHolidayEntry(getString(ResourceIds.notr_정보보호의날), year, mon, day, doy, lunarDate, ResourceIds.정보보호의날_설명);
                    }
                } else if (mon == 9) {
                    if ((weekdayIdx == 7) && (bufWeekdayIndexes[weekdayIdx] == 3)) {
                        addHolidayEntry(getString(ResourceIds.notr_문화의날), year, mon, day, doy, lunarDate, ResourceIds.문화의날_설명);
                    }

                    // October has 31 days, so days 25 to 31 contain exactly one day with
                    // weekdayIdx 3: the last one of the month.
                    if ((weekdayIdx == 3) && (day >= 25)) {
                        addHolidayEntry(getString(ResourceIds.notr_금융의날), year, mon, day, doy, lunarDate, ResourceIds.금융의날_설명);
                    }
                }

                if (year >= 2014) {
                    // A day is the last of its weekday in the month when a week later falls past
                    // the month's end. In a 30-day month, day 27 gives 34 > 30.
                    if ((weekdayIdx == 4) && ((day + 7) > lastDayOfMonth)) {
                        addHolidayEntry(getString(ResourceIds.notr_문화가있는날), year, mon, day, doy, lunarDate, ResourceIds.문화가있는날_설명);
                    }
                }
            }

            if (weekdayIdx == 7) {
                weekdayIdx = 1;
            } else {
                weekdayIdx++;
            }
        }
    }

    // 일정 개수 바인딩
    private void bindScheduleCount(RelativeLayout dayLayout, int textColor) {
        // Same rule as the count label in bindDayView, formatted from a string resource. Used
        // after a schedule refresh.
        TextView scheduleCountText = (TextView) dayLayout.findViewById(ViewIds.dayScheduleCount);
        if (scheduleCount > 0) {
            scheduleCountText.setText(Html.fromHtml(String.format(getString(ResourceIds.일정_big_d_Fmt), scheduleCount)));
            scheduleCountText.setTextColor(textColor);
            scheduleCountText.setVisibility(View.VISIBLE);
        } else {
            scheduleCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Decrements without going below zero and clears the caches only when no holders remain, so
     * any other instance still holding a count keeps them.
     */
    public static void releaseStatics() {
        if ((openCount = Math.max(openCount - 1, 0)) > 0) {
            return;
        }

        if (scheduleCache != null) {
            scheduleCache.clear();
            scheduleCache = null;
        }

        holidayEntries = null;
        anniversaryEntries = null;
        builtMonthKeys = null;

        holidayDates = null;
        todayPlusMinusTexts = null;

        if (dayInfoIcon != null) {
            dayInfoIcon.clearCache();
            dayInfoIcon = null;
        }

        scheduleIcon = null;
        imageDirectory = null;
        dayTypeface = null;
    }

    /**
     * Releases each thumbnail ImageView in the recorded photo rows, then forgets the rows.
     */
    private void clearPhotoImages() {
        if (scheduleLayouts != null) {
            for (Object sl : scheduleLayouts) {
                LinearLayout layout = (LinearLayout) sl;
                int childCount = layout.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    BitmapUtils.releaseImageView((ImageView) layout.getChildAt(i));
                }
            }

            scheduleLayouts.clear();
        }
    }

    /**
     * Takes effect for months built after this call; months already in builtMonthKeys keep their
     * entries.
     */
    public static void loadPreferences() {
        showExtraHolidays = PrefsUtils.getBoolean("월별목록_기념일표시", false);
        showChobokHolidays = PrefsUtils.getBoolean("월별목록_부활절표시", false);
    }

    private void openCalendarApp() {
        Uri.Builder builder = Uri.parse("content://com.android.calendar").buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, calendar.getTimeInMillis());
        startActivity(new Intent(Intent.ACTION_VIEW).setData(builder.build()));
    }

    /**
     * Maps 2001 to 2037 onto an Easter table index for March or April (0-based 2 or 3); 2024 gives
     * 23.
     */
    private int getSpecialYearIndex2001(int year, int month) {
        if ((month == 2 || month == 3) && (year >= 2001 && year <= 2037)) {
            return year - 2001;
        }

        return -1;
    }

    /**
     * julDay is a 0-based month, and each month owns two consecutive solar term slots.
     */
    private void loadOptions2(int year, int julDay, int[] options) {
        if (year >= 1900 && year <= 2050) {
            options[0] = year - 1900;
            options[1] = julDay * 2;
        } else {
            options[0] = options[1] = -1;
        }
    }

    /**
     * Maps 2005 to 2025 onto a bok table index for July or August (0-based 6 or 7); 2020 gives 15.
     */
    private int getBogIndex(int year, int month) {
        if ((month == 6 || month == 7) && (year >= 2005 && year <= 2025)) {
            return year - 2005;
        }

        return -1;
    }

    private final int unusedFlag = -1;

    /**
     * Returns the live array, so changes by the caller alter the fragment's date.
     */
    public int[] getDateTriple() {
        return dateTriple;
    }

    /**
     * Drops the cached year so bindSchedules reloads it. It then redraws the count with the same
     * red, blue or gray rule as bindDayView, and does nothing before the view exists.
     */
    public void refreshSchedules() {
        if (dayRootLayout == null) {
            return;
        }

        scheduleCache.remove(dateTriple[0]);

        bindSchedules(true);
        RelativeLayout dayLayout = (RelativeLayout) dayRootLayout.findViewById(ViewIds.dayLayout);
        int textColor = (weekday != 0 && !hasAnniversary) ? ((weekday == 6) ? bigDayBlueColor : bigDayGrayColor) : bigDayRedColor;
        bindScheduleCount(dayLayout, textColor);
    }

    /**
     * Does nothing when the date is unchanged. Otherwise it moves the calendar to 01:00 on that
     * day and recomputes dateKey.
     */
    public void setDate(int year, int month, int day) {
        if (dateTriple[2] != day || dateTriple[1] != month || dateTriple[0] != year) {
            dateTriple[0] = year;
            dateTriple[1] = month;
            dateTriple[2] = day;

            calendar.set(year, month - 1, day, 1, 0, 0);
            dateKey = LunarCalendar.encodeYmd(year, month, day);
        }
    }

    public void setDateFromCalendar(Calendar cal) {
        // Calendar.MONTH is 0-based, so 1 is added to match setDate's 1-based month.
        setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public void setIndex(int newIndex) {
        this.pendingIndex = newIndex;
    }

    /**
     * Takes the drawing left by the canvas and saves it as PNG at penMemoPath. It writes a
     * thumbnail, or copies the full image as the thumbnail when that fails, and always recycles
     * the source bitmap.
     */
    public void savePenMemo() {
        Bitmap src = (Bitmap) app.removeExtra(DrawCanvasFragment.imageKey);

        if (src != null) {
            if (BitmapUtils.saveBitmap(src, Bitmap.CompressFormat.PNG, penMemoPath)) {
                Bitmap thumb = BitmapUtils.thumbnailKeepAspect(src);

                if (thumb == null || !BitmapUtils.saveBitmap(thumb, Bitmap.CompressFormat.PNG, penMemoThumbPath)) {
                    FileUtils.copyFileByPath(penMemoPath, penMemoThumbPath);
                }

                if (thumb != null) {
                    penMemoImage.setImageBitmap(thumb);
                }
            }

            BitmapUtils.recycle(src);
        }
    }

    private CalendarDate selectedSchedule;

    @SuppressLint({"DefaultLocale", "StringFormatMatches"})
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The wiki page for the month and day opens only when the network is connected; otherwise
        // the tap is ignored.
        if (id == ViewIds.dayNumber || id == ViewIds.daySmallNumber) {
            if (CursorUtils.isNetworkConnected(activity3)) {
                ToastHelper.show(activity3, 0,
                        String.format(getString(ResourceIds.goWikiDictWithDate), dateTriple[1], dateTriple[2]), 0);
                HlcWebActivity.start(activity3, getString(ResourceIds.wikiDict),
                        String.format(getString(ResourceIds.wikiDictMonthDayUrl), dateTriple[1], dateTriple[2]));
            }
        } else if (id == ViewIds.dayScheduleItem || id == ViewIds.lytScheduleItem || id == ViewIds.lytPhotos) {
            // Rows, their text and their photo rows all carry the schedule as tag. Flag 101 offers
            // a choice of editing, the age feature or the samjae feature, and other schedules go
            // straight to the editor.
            final CalendarDate schedule = (CalendarDate) v.getTag();

            if (schedule != null && schedule.info != null) {
                if (schedule.getFlag() == 101) { // 생일 특별기능
                    String[] options = ResourceHelper.getStringArray(SolarTermIds.birthEventOptions);
                    DialogHelper.showItemsDialogRes(activity3, 0, 0, 0, options,
                            ResourceIds.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    switch(item) {
                                        case 0:
                                            // Remembered so the next bindSchedules(true) clears
                                            // the store before reloading.
                                            selectedSchedule = schedule;

                                            EventEditorFragment.createForEvent(activity3, schedule.info, new ResultListener() {
                                                @Override
                                                public void onResult(boolean completed, Intent data) {
                                                    if (hostFragment != null) {
                                                        hostFragment.onActivityResult(46, completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                                                    }
                                                }
                                            });
                                            break;

                                        case 1:
                                            startAgeFeature(schedule);
                                            break;

                                        case 2:
                                            startSamjaeFeature(schedule);
                                            break;
                                    }
                                }
                            });
                } else {
                    selectedSchedule = schedule;

                    EventEditorFragment.createForEvent(activity3, schedule.info, new ResultListener() {
                        @Override
                        public void onResult(boolean completed, Intent data) {
                            if (hostFragment != null) {
                                hostFragment.onActivityResult(46, completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                            }
                        }
                    });
                }
            }
        } else if (id == ViewIds.eventPhoto01 || id == ViewIds.eventPhoto02 || id == ViewIds.eventPhoto03 || id == ViewIds.eventPhoto04
                || id == ViewIds.eventPhoto05 || id == ViewIds.eventPhoto06 || id == ViewIds.eventPhoto07
                || id == ViewIds.eventPhoto08 || id == ViewIds.eventPhoto09 || id == ViewIds.eventPhoto10) {
            // Opens the image viewer at the tapped photo's index within its schedule's photo list.
            int imgIndex = (int) v.getTag(-1);
            ArrayList imagePaths = (ArrayList) v.getTag(-2);

            ImageViewPagerFragment.newInstance(activity, imagePaths, imgIndex, new ResultListener() {
                @Override
                public void onResult(boolean completed, Intent data) {
                    onActivityResult(57, completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                }
            });
        } else if (id == ViewIds.imgDayPenMemo) {
            ArrayList imagePaths = new ArrayList(1);
            imagePaths.add(penMemoPath);

            ImageViewPagerFragment.newInstance(activity, imagePaths, 0, new ResultListener() {
                @Override
                public void onResult(boolean completed, Intent data) {
                    onActivityResult(57, completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                }
            });
        } else if (id == ViewIds.headerInfo11 || id == ViewIds.headerInfo22) {
            String[] jeolgiNames = ResourceHelper.getStringArray(SolarTermIds.months);

            // The month description dialog uses the lunar month when available and takes its title
            // from the 0-based entry of the month names.
            if (jeolgiNames != null && dateTriple[1] > 0) {
                int dateMon = (lunarDate != null) ? lunarDate[1] : dateTriple[1];
                String elderName = CalendarData.getMonthDescription(activity, dateTriple[1], dateMon, false);
                DialogHelper.showAlertWithText(activity, 0, DrawableRes.navbar_circlebtn_icon_info,
                        jeolgiNames[dateTriple[1] - 1], elderName, ResourceIds.ok, null, null);
            }
        } else if (id == ViewIds.txtHolidayAnniversary || id == ViewIds.jeolgi) {
            String anniversary = null;

            // Combines the per-day text for this month and day with the collected description
            // blocks, separated by a blank line.
            String[] anniversaries = ResourceHelper.getStringArray(monthNameIds[dateTriple[1]]);
            if (anniversaries != null && dateTriple[2] > 0) {
                anniversary = anniversaries[dateTriple[2] - 1];

                if (extraInfoBuilder.length() > 0) {
                    anniversary = (!TextUtils.isEmpty(anniversary)) ?
                            (anniversary + "<br/><br/>" + extraInfoBuilder) : extraInfoBuilder.toString();
                }
            }

            Boolean eventShown = (Boolean) v.getTag(-1);

            // With loader events listed, the dialog adds a button that opens the calendar app, or
            // the app opens directly when there is no text. Without them a text-only dialog
            // appears, and only if there is text.
            if (eventShown != null && eventShown) {
                if (!TextUtils.isEmpty(anniversary)) {
                    new AlertBuilder.DialogBuilder(activity3)
                            .typeface(dayTypeface, dayTypeface)
                            .content(Html.fromHtml(anniversary))
                            .cancelable(true)
                            .negativeText(ResourceIds.close)
                            .onNegative(new AlertBuilder.SingleButtonCallback() {
                                @Override
                                public void onClick(AlertBuilder alertBuilder, DialogAction dialogAction) {
                                    alertBuilder.dismiss();
                                }
                            })
                            .positiveText(ResourceIds.googleCalendar)
                            .onPositive(new AlertBuilder.SingleButtonCallback() {
                                @Override
                                public void onClick(AlertBuilder alertBuilder, DialogAction dialogAction) {
                                    openCalendarApp();
                                }
                            })
                            .show();
                } else {
                    openCalendarApp();
                }
            } else {
                if (!TextUtils.isEmpty(anniversary)) {
                    new AlertBuilder.DialogBuilder(activity3)
                            .typeface(dayTypeface, dayTypeface)
                            .content(Html.fromHtml(anniversary))
                            .cancelable(true)
                            .positiveText(ResourceIds.close)
                            .show();
                }
            }
        } else if (id == ViewIds.brokendayText) {
            new AlertBuilder.DialogBuilder(activity3)
                    .typeface(dayTypeface, dayTypeface)
                    .titleRes(ResourceIds.brokenday2)
                    .contentRes(ResourceIds.brokendayDescription)
                    .positiveText(ResourceIds.close)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Returns no view when the base class reports it has already initialized.
        if (initialized) {
            return null;
        }

        dayRootLayout = (LinearLayout) View.inflate(activity3, LayoutIds.day_fragment, null);
        headerLayout = (RelativeLayout) dayRootLayout.findViewById(ViewIds.headerLayout);

        CkyMiniCalendarView.initWithContext(activity);
        GanjiCalendar.loadResources(activity);

        // Created fresh per view so descriptions from a previous build are not repeated.
        extraInfoBuilder = new StringBuilder();

        // Order matters: header before sub-header (weekday, lunarDate, brokenDayShown), sub-header
        // before holiday info (shared lunarIndexPair), and holiday info and schedules before the
        // day panel (hasAnniversary, scheduleCount).
        bindHeader();
        bindSubHeader();
        bindHolidayInfo();
        bindSchedules(false);
        bindDayView();

        return dayRootLayout;
    }

    @Override
    public void onDestroyView() {
        // Releases photo thumbnails before the base class tears the view down.
        clearPhotoImages();
        super.onDestroyView();
    }

    @Override
    public boolean onLongClick(View v) {
        DialogHelper.showListDialogRes(activity3, 0, 0, 0, SolarTermIds.penMemoItemOption, ResourceIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 0:
                        // Editing needs the saved image to decode; if it doesn't, nothing happens.
                        Bitmap srcImg = BitmapFactory.decodeFile(penMemoPath);
                        if (srcImg != null) {
                            DrawCanvasFragment.newInstance(activity3, srcImg, penMemoPath, new ResultListener() {
                                @Override
                                public void onResult(boolean completed, Intent data) {
                                    if (hostFragment != null) {
                                        hostFragment.onActivityResult(37, completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                                    }
                                }
                            });
                        }
                        break;

                    case 1:
                        String key = "pmf" + dateKey;
                        String thumbImgPath = penMemoPath + "_thumb";

                        // Deleting turns off the date's entry through quotient and remainder of
                        // dateKey by 100, removes the setting and both files, and restores the big
                        // day number. It then marks the host's data as changed.
                        Settings2.setPmmOff(dateKey / 100, dateKey % 100);
                        Settings2.removeSetting(key);
                        FileUtils.deleteFile(penMemoPath);
                        FileUtils.deleteFile(thumbImgPath);

                        penMemoImage.setImageBitmap(null);
                        penMemoImage.setVisibility(View.GONE);
                        smallNumberView.setText(null);
                        smallNumberView.setVisibility(View.GONE);
                        dayNumberView.setVisibility(View.VISIBLE);

                        hostFragment.setDataChanged(true);
                        break;
                }
            }
        });

        return true;
    }

    /**
     * dateTriple holds year, 1-based month and day. lunarIndexPair is the scratch pair filled by
     * loadOptions2 and the Hansik lookup.
     */
    private final int[] dateTriple;
    private final int[] lunarIndexPair;

    /**
     * The date starts as all zeros until setDate is called, and the calendar comes from
     * LocaleUtils.
     */
    public DayFragment2() {
        super();
        dateTriple = new int[3];
        lunarIndexPair = new int[2];
        calendar = LocaleUtils.getCalendar();
    }
}
