/*
 * Lets the user pick two dates on two sets of year, month and day wheels and shows the span
 * between them in days, calendar months, 365-day years with weeks, and weeks, plus each date's
 * week of year, weekday and lunar date. Wheel scroll endings and date-dialog results lead to
 * refreshDates, which rebuilds calendar1 and calendar2 and the cached year, month and day fields,
 * then calls updateDifference to render the HTML result and title. onCreate must run before
 * onCreateView, because refreshDates relies on the calendars, formatter and image getter built
 * there. The bottom buttons open the date dialogs or a share menu, and a banner ad is added only
 * when build flags and config allow it.
 */
package afterdays;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.valdarex.hlc.ui.view.wheelpicker.CkyWheelPickerView;

import ads.banner.AdManager;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.constants.BuildFlavor;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import app.helper.ConfigUtil;
import app.util.CursorUtils;
import app.util.HtmlImageGetter;
import app.util.ImageUtils;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.ResourceHelper;
import screen.ScreenMetrics;
import app.wheel.NumberWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 두 날짜 간의 차이를 계산하는 기능입니다.
 */
public final class DateCalcFragment extends FeatureFragment
        implements DatePickerDialog2.Callback, CkyWheelPickerView.WheelListener
{
    /**
     * Number of rows each wheel shows at once.
     */
    private final int visibleItemCount = 3;
    /**
     * Side length in dp of the inline number images in the result title; onCreate converts it to
     * pixels for the image getter.
     */
    private final int marginDp = 20;

    private String[] weekDayNames;
    private SimpleDateFormat monthDayFormat;
    private HtmlImageGetter imageGetter;

    /**
     * Reused between refreshes. set(year, month, day) in refreshDates leaves the time-of-day
     * fields as getInstance filled them in onCreate, and those times feed the millisecond
     * difference in updateDifference.
     */
    private Calendar calendar1;
    private Calendar calendar2;

    private CkyWheelPickerView year1Picker;
    private CkyWheelPickerView month1Picker;
    private CkyWheelPickerView day1Picker;
    private CkyWheelPickerView year2Picker;
    private CkyWheelPickerView month2Picker;
    private CkyWheelPickerView day2Picker;

    private TextView dayOfWeek1Text;
    private TextView dayOfWeek2Text;

    private TextView resultTitleText;
    private TextView resultContentText; // 결과 내용

    /**
     * Last seen zero-based wheel positions; onScrollFinished compares the wheels against these to
     * detect a real change.
     */
    private int year1Index;
    private int month1Index;
    private int day1Index;
    private int year2Index;
    private int month2Index;
    private int day2Index;

    /**
     * Values read back from the calendars after set, with a zero-based month as Calendar uses, so
     * they reflect any rollover the calendar applied.
     */
    private int year1;
    private int month1;
    private int day1;
    private int year2;
    private int month2;
    private int day2;

    /**
     * 달력 정보를 이용해서 결과값을 갱신합니다.
     */
    private void updateDifference()
    {
        // The later date always goes into ymd1 so every difference below is zero or positive;
        // months are converted to 1-based here.
        int[] ymd1, ymd2; // [0]년, [1]월, [2]일
        int round_num_1, round_num_2;

        long millis1 = calendar1.getTimeInMillis();
        long millis2 = calendar2.getTimeInMillis();

        // Date 1 is the minuend only when strictly later; on a tie or when date 2 is later, the
        // arrays, icons and millis are swapped so millis1 is never smaller than millis2.
        if(millis1 > millis2)
        {
            ymd1 = new int[] { year1, month1 + 1, day1 };
            ymd2 = new int[] { year2, month2 + 1, day2 };
            round_num_1 = DrawableRes.round_num_1;
            round_num_2 = DrawableRes.round_num_2;
        }
        else
        {
            ymd1 = new int[] { year2, month2 + 1, day2 };
            ymd2 = new int[] { year1, month1 + 1, day1 };
            // The icons are swapped along with the dates so the title always reads later date
            // minus earlier date, e.g. ② - ① when date 2 is later.
            round_num_1 = DrawableRes.round_num_2;
            round_num_2 = DrawableRes.round_num_1;
            long temp = millis1;
            millis1 = millis2;
            millis2 = temp;
        }

        // Day count comes from LunarCalendar.compareDates on the ordered 1-based arrays.
        int days = LunarCalendar.compareDates(ymd1, ymd2);
        // Calendar-month difference that ignores the day of month, e.g. 2025-01-05 minus
        // 2024-12-20 gives 12 * 1 + (1 - 12) = 1.
        int months = 12 * (ymd1[0] - ymd2[0]) + (ymd1[1] - ymd2[1]);
        int weeks = 0, lefts = 0;

        // Weeks and leftover days stay zero unless the day count is positive.
        if(days > 0)
        {
            // For example 17 days gives 2 weeks and 3 leftover days.
            weeks = days / 7;
            lefts = days % 7;
        }

        long millisDiff = millis1 - millis2;
        // Remainder after whole 365-day blocks; leap days are not treated specially, so a year
        // here is always 365 * 24 hours.
        long millisDiff365 = millisDiff % (365L * 24L * 60L * 60L * 1000L);

        // 출력 문자열 조립
        StringBuilder output = new StringBuilder()
                .append("&nbsp;&nbsp;&nbsp;&nbsp;")
                .append(monthDayFormat.format(millis1))
                .append("<br> <big><b>-</b></big>&nbsp;&nbsp;")
                .append(monthDayFormat.format(millis2))
                .append("<br><big><b>=</b></big>&nbsp;&nbsp;")
                .append("<big><font color=#0067ae>")
                .append(days)
                .append("</font></big>")
                .append(" 일<br><small>"); // 이 부분부터 작은 글씨 사용

        // Strictly more than one 365-day block is needed, so a gap of exactly 365 days shows no
        // year line.
        if(millisDiff > 365L * 24L * 60L * 60L * 1000L)
        {
            // For a 400-day gap, years is 1 and rest_days is 35.
            long years = millisDiff / (365L * 24L * 60L * 60L * 1000L);
            long rest_days = millisDiff365 / (24L * 60L * 60L * 1000L);

            output.append('(');

            // Only more than 7 remaining days are split into weeks; 35 becomes 5 weeks with no
            // days, so only ")<br>" closes it, while exactly 7 takes the else branch and prints "1
            // 년 7 일".
            if(rest_days > 7)
            {
                long rest_days_2 = rest_days / 7;
                long rest_days_3 = rest_days % 7;

                output.append(years).append(" 년 ")
                        .append((rest_days_2 > 0) ? rest_days_2 + " 주 " : "")
                        .append((rest_days_3 > 0) ? rest_days_3 + " 일)<br>" : ")<br>");
            }
            else
            {
                output.append(years).append(" 년 ").append(rest_days).append(" 일)<br>");
            }
        }

        // Shown only for a positive month difference, so dates within the same month omit this
        // line.
        if(months > 0)
            output.append('(').append(months).append(" 개월)<br>");

        // This last group ends without a line break, right before the small tag closes.
        if(weeks > 0)
        {
            output.append('(').append(weeks).append(" 주 ");

            if(lefts > 0)
                output.append(lefts).append(" 일");

            output.append(')');
        }

        output.append("</small>");

        resultContentText.setText(android.text.Html.fromHtml(output.toString()));

        // The img src values are drawable resource ids written as decimal numbers; imageGetter
        // turns them back into drawables sized from marginDp.
        String title = String.format(LocaleUtils.locale, "%s&nbsp;&nbsp;<img src=\"%d\"> <big><b>-</b></big> <img src=\"%d\">",
                ResourceHelper.getString(ResourceIds.result), round_num_1, round_num_2);

        resultTitleText.setText(Html.fromHtml(title, imageGetter, null));
    }

    /**
     * 휠 위젯을 찾아 설정한다.
     * @param resId 설정할 위젯의 resource ID
     * @return 설정이 완료된 위젯
     */
    private CkyWheelPickerView initWheelPicker(int resId)
    {
        // rootLayout must already be inflated, so this is only called from setupWheels during
        // onCreateView.
        CkyWheelPickerView view = (CkyWheelPickerView) rootLayout.findViewById(resId);
        view.setVisibleItems(visibleItemCount);
        // Scroll and click events from every wheel come back to this fragment's WheelListener
        // methods.
        view.setListener(this);
        view.setInterpolator(new AnticipateOvershootInterpolator());

        attachScrollTouchListener(view);

        return view;
    }

    /**
     * 광고 배너를 생성한다.
     */
    private void setupAdBanner()
    {
        // Returns before touching the layout when the build is paid, has no ad support, or config
        // says not to show ads.
        if(BuildFlavor.isPaid() || !BuildFlavor.isAdSupported() || !ConfigUtil.canShow(activity))
            return;

        // 광고 배너 삽입
        final FrameLayout frame = (FrameLayout) rootLayout.findViewById(ViewIds.lytAd);
        // The loading icon stays in the frame until onAdLoaded removes it; a failed load leaves it
        // in place.
        final ImageView loadingIcon = AdManager.createLoadingIcon(activity, frame);

        // 새로운 AdView 객체 생성
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(AdManager.bannerUnitId);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setContentDescription(activity.getString(ResourceIds.adBanner));

        // The ad fills the frame's width and takes only the height it needs.
        frame.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdListener(new AdListener() {
            @Override public void onAdClosed() {}
            @Override public void onAdFailedToLoad(LoadAdError error) {}
            @Override public void onAdImpression() {}
            @Override public void onAdLoaded() {
                frame.removeView(loadingIcon);
            }
            @Override public void onAdOpened() {}
        });

        // AdView 로드
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        AdRequest adRequest = adBuilder.build();
        adView.loadAd(adRequest);
    }

    /**
     * View 들을 초기화 한다.
     */
    private void bindViews()
    {
        // scrollView is not declared in this class; it is assigned here from the layout.
        scrollView = (ScrollView) rootLayout.findViewById(ViewIds.scvDateMain);
        resultContentText = (TextView) rootLayout.findViewById(ViewIds.txtResultCtnt);
        resultTitleText = (TextView) rootLayout.findViewById(ViewIds.txtResultTitle);
    }

    /**
     * 날짜 선택 휠을 초기화한다.
     */
    private void setupWheels()
    {
        // 현재 달의 일수
        Calendar monthCalendar = Calendar.getInstance();
        // Day 1 of LunarCalendar.year and zero-based monthIndex, so getActualMaximum gives that
        // month's length, e.g. 29 for February 2024.
        monthCalendar.set(LunarCalendar.year, LunarCalendar.monthIndex, 1);
        int currDayOfMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Both wheel sets start on the same date, so the first result shows a zero-day difference.
        year1Picker = initWheelPicker(ViewIds.wpvDate1Year);
        month1Picker = initWheelPicker(ViewIds.wpvDate1Month);
        day1Picker = initWheelPicker(ViewIds.wpvDate1Day);
        year2Picker = initWheelPicker(ViewIds.wpvDate2Year);
        month2Picker = initWheelPicker(ViewIds.wpvDate2Month);
        day2Picker = initWheelPicker(ViewIds.wpvDate2Day);
        dayOfWeek1Text = (TextView) rootLayout.findViewById(ViewIds.txtDate1DayOfWeek);
        dayOfWeek2Text = (TextView) rootLayout.findViewById(ViewIds.txtDate2DayOfWeek);

        // Wheel set 초기화
        year1Picker.setAdapter(new NumberWheelAdapter(1900, 2050, "%d년", 5));
        // The adapter starts at 1900, so the item index is year minus 1900, e.g. 2024 becomes 124.
        year1Picker.setCurrentItem(LunarCalendar.year - 1900);

        month1Picker.setAdapter(new NumberWheelAdapter(1, 12, "%02d월", 4));
        month1Picker.setCurrentItem(LunarCalendar.monthIndex);

        // Both day wheels start with the length of the current solar month
        // (LunarCalendar.year/monthIndex). refreshWheelPicker reloads them only when a month wheel
        // changes, not when a year wheel changes.
        day1Picker.setAdapter(new NumberWheelAdapter(1, currDayOfMonth, "%02d일", 4));
        // Day wheel items are zero-based, so day 15 is index 14.
        day1Picker.setCurrentItem(LunarCalendar.day - 1);

        year2Picker.setAdapter(new NumberWheelAdapter(1900, 2050, "%d년", 5));
        year2Picker.setCurrentItem(LunarCalendar.year - 1900);

        month2Picker.setAdapter(new NumberWheelAdapter(1, 12, "%02d월", 4));
        month2Picker.setCurrentItem(LunarCalendar.monthIndex);

        day2Picker.setAdapter(new NumberWheelAdapter(1, currDayOfMonth, "%02d일", 4));
        day2Picker.setCurrentItem(LunarCalendar.day - 1);

        // 달력 버튼 설정
        View btnCustomDate1 = rootLayout.findViewById(ViewIds.btnCustomDate1);
        View btnCustomDate2 = rootLayout.findViewById(ViewIds.btnCustomDate2);

        // Both calendar buttons are handled in onClick, which opens the matching date dialog.
        btnCustomDate1.setOnClickListener(this);
        btnCustomDate2.setOnClickListener(this);
    }

    /**
     * 결과를 이미지로 공유한다.
     * @return 공유에 성공하면 true, 실패하면 false
     */
    private boolean shareResultAsImage()
    {
        // The scroll view's content, so the whole result is drawn, not only its visible part.
        LinearLayout layout = (LinearLayout) ((ScrollView) rootLayout.findViewById(ViewIds.scvDateMain)).getChildAt(0);
        // The caller falls back to text sharing when this returns false.
        return shareViewAsImage(layout);
    }

    /**
     * 결과를 텍스트로 공유한다.
     */
    private void shareResultText()
    {
        CharSequence result = resultContentText.getText();
        // toString drops the HTML styling, so only the plain numbers and labels are shared.
        shareText(result.toString());
    }

    /**
     * 사용자 설정날짜로 결과값을 갱신한다.
     */
    private void refreshDates()
    {
        // 1. 첫 번째 날짜
        year1Index = year1Picker.getCurrentItem();
        month1Index = month1Picker.getCurrentItem();
        day1Index = day1Picker.getCurrentItem();
        // Turns wheel indices into a date: year index plus 1900, month as-is since Calendar months
        // are zero-based, day index plus 1. A day past the month's length, possible because the
        // day wheel is not reloaded on year changes, is rolled into the next month by a lenient
        // Calendar.
        calendar1.set(year1Index + 1900, month1Index, day1Index + 1);

        year1 = calendar1.get(Calendar.YEAR);
        month1 = calendar1.get(Calendar.MONTH);
        day1 = calendar1.get(Calendar.DAY_OF_MONTH);

        // Masks off the alpha byte so the color fits an HTML font tag, e.g. 0xFF3366CC becomes
        // "#3366CC".
        int weekOfYearColor = resources.getColor(ColorRes.dateCalcWeekOfYearTxt) & 0xffffff;
        String weekOfYearColorHex = String.format("#%06X", weekOfYearColor);

        // Takes a 1-based month; a null result blanks the header instead of showing a partial one.
        int[] date1 = LunarCalendar2.solarToLunar(year1, month1 + 1, day1);

        if(date1 != null)
        {
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives a zero-based
            // index into weekDayNames.
            String header = "<font color=\"" + weekOfYearColorHex + "\">"
                    + calendar1.get(Calendar.WEEK_OF_YEAR)
                    + "</font> <small>번째 주 </small>"
                    + weekDayNames[calendar1.get(Calendar.DAY_OF_WEEK) - 1]
                    + "&nbsp;"
                    + "<small><font color=\"#0099FF\">"
                    + "(음력 " + date1[0] + "년 " + date1[1] + "월 " + date1[2] + "일)"
                    + "</font></small>";

            // 요일 설정
            dayOfWeek1Text.setText(Html.fromHtml(header));
        }
        else
        {
            dayOfWeek1Text.setText(null);
        }

        // 2. 두 번째 날짜
        year2Index = year2Picker.getCurrentItem();
        month2Index = month2Picker.getCurrentItem();
        day2Index = day2Picker.getCurrentItem();
        calendar2.set(year2Index + 1900, month2Index, day2Index + 1);

        year2 = calendar2.get(Calendar.YEAR);
        month2 = calendar2.get(Calendar.MONTH);
        day2 = calendar2.get(Calendar.DAY_OF_MONTH);

        // Same header building as for date 1, using the second calendar.
        int[] date2 = LunarCalendar2.solarToLunar(year2, month2 + 1, day2);

        if(date2 != null)
        {
            String header = "<font color=\"" + weekOfYearColorHex + "\">"
                    + calendar2.get(Calendar.WEEK_OF_YEAR)
                    + "</font> <small>번째 주 </small>"
                    + weekDayNames[calendar2.get(Calendar.DAY_OF_WEEK) - 1]
                    + "&nbsp;"
                    + "<small><font color=\"#0099FF\">"
                    + "(음력 " + date2[0] + "년 " + date2[1] + "월 " + date2[2] + "일)"
                    + "</font></small>";

            // 요일 설정
            dayOfWeek2Text.setText(Html.fromHtml(header));
        }
        else
        {
            dayOfWeek2Text.setText(null);
        }

        // Runs after both calendars and cached fields are updated, since updateDifference reads
        // all of them.
        updateDifference(); // 3. 차이 계산
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // The calendar buttons reuse onWheelClicked with a wheel from the matching set to open the
        // date dialog.
        if(id == ViewIds.btnCustomDate1)
        {
            onWheelClicked(year1Picker);
        }
        else if(id == ViewIds.btnCustomDate2)
        {
            onWheelClicked(year2Picker);
        }
        else if(id == ViewIds.btnBottomNegative)
        {
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Item 0 shares an image and falls back to text if that fails; item 1 shares
                    // text only.
                    if(which == 0)
                    {
                        if(!shareResultAsImage())
                            shareResultText();
                    }
                    else if(which == 1)
                    {
                        shareResultText();
                    }
                }
            };

            DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_menu_share,
                    ResourceIds.share1, ResourceHelper.getStringArray(SolarTermIds.shareTypes), ResourceIds.cancel, click);
        }
        else if(id == ViewIds.btnBottomPositive)
        {
            // The positive button opens the dialog for date 2 and the neutral button the one for
            // date 1.
            onWheelClicked(year2Picker);
        }
        else if(id == ViewIds.btnBottomNetural)
        {
            onWheelClicked(year1Picker);
        }
        else
        {
            super.onClick(v);
        }
    }

    @Override
    public void onScrollFinished(CkyWheelPickerView wheel) {
        // Each branch updates the stored index only when the wheel really moved, and refreshDates
        // runs only then.
        int id = wheel.getId();
        boolean isChanged = false;

        if(id == ViewIds.wpvDate1Year)
        {
            int newYear = year1Picker.getCurrentItem();
            if(year1Index != newYear)
            {
                year1Index = newYear;
                isChanged = true;
            }
        }
        else if(id == ViewIds.wpvDate1Month)
        {
            int newMonth = month1Picker.getCurrentItem();
            // A new month reloads the day wheel using the year from the last refresh and the
            // 1-based month.
            if(month1Index != newMonth)
            {
                month1Index = newMonth;
                isChanged = true;

                // 일 휠 다시 설정
                ImageUtils.refreshWheelPicker(day1Picker, year1, newMonth + 1);
            }
        }
        else if(id == ViewIds.wpvDate1Day)
        {
            int newDay = day1Picker.getCurrentItem();
            if(day1Index != newDay)
            {
                day1Index = newDay;
                isChanged = true;
            }
        }

        // A separate if chain for the second date; the ids are distinct, so at most one branch
        // across both chains matches.
        if(id == ViewIds.wpvDate2Year)
        {
            int newYear = year2Picker.getCurrentItem();
            if(year2Index != newYear)
            {
                year2Index = newYear;
                isChanged = true;
            }
        }
        else if(id == ViewIds.wpvDate2Month)
        {
            int newMonth = month2Picker.getCurrentItem();
            if(month2Index != newMonth)
            {
                month2Index = newMonth;
                isChanged = true;

                // 일 휠 다시 설정
                ImageUtils.refreshWheelPicker(day2Picker, year2, newMonth + 1);
            }
        }
        else if(id == ViewIds.wpvDate2Day)
        {
            int newDay = day2Picker.getCurrentItem();
            if(day2Index != newDay)
            {
                day2Index = newDay;
                isChanged = true;
            }
        }

        if(isChanged)
            refreshDates();
    }

    @Override
    public void onScrollStarted(CkyWheelPickerView wheel) {}

    @Override
    public void onWheelClicked(CkyWheelPickerView wheel)
    {
        int id = wheel.getId();

        // Request code 5 marks date 1 and 6 marks date 2; onDateSet2 uses these codes to choose
        // which wheel set to move. The current date is passed with a 1-based month.
        if(id == ViewIds.wpvDate1Year || id == ViewIds.wpvDate1Month || id == ViewIds.wpvDate1Day)
        {
            DatePickerDialog2.showWithMask(activity, this, 5,
                    new int[] { year1, month1 + 1, day1}, 0, false);
        }
        else if(id == ViewIds.wpvDate2Year || id == ViewIds.wpvDate2Month || id == ViewIds.wpvDate2Day)
        {
            DatePickerDialog2.showWithMask(activity, this, 6,
                    new int[] { year2, month2 + 1, day2}, 0, false);
        }
    } // end onWheelClicked

    @Override
    public void onValueChanged(CkyWheelPickerView wheel, int oldValue, int newValue) {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loaded once here so refreshDates can index weekday names without a resource lookup each
        // time.
        weekDayNames = ResourceHelper.getStringArray(SolarTermIds.day_of_week);
        monthDayFormat = new SimpleDateFormat(getString(ResourceIds.format_calendar_month_day), Locale.getDefault());

        // 20 dp converted to pixels for the inline title images.
        int imageSize = ScreenMetrics.dpToPx(marginDp);
        imageGetter = new HtmlImageGetter(imageSize);

        calendar1 = Calendar.getInstance();
        calendar2 = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStaete)
    {
        // The layout is inflated on every call, even when the method then returns null.
        rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_date_calc, container, false);

        // When the base-class flag initialized is set, no setup runs and null is returned instead
        // of the layout.
        if(initialized)
            return null;

        applyFeatureArguments();

        bindViews();
        setupWheels();
        setupAdBanner();

        String share = getString(ResourceIds.changeDate);
        // The change-date label gets a circled digit two or one in front so each button names the
        // date it edits.
        setBottomButtonsWithNeutral(getString(ResourceIds.share1), "\u2461" + share, "\u2460" + share);

        // Fills both weekday headers and the result from the initial wheel positions.
        refreshDates();

        return rootLayout;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDateSet2(DatePickerDialog2 picker, String title,
                           int year, int month, int day, boolean isLunar, boolean isLunarLeapMonth)
    {
        // Code 5 moves the first wheel set; any other code moves the second.
        if(picker.getRequestCode() == 5)
        {
            // Converts the dialog's date into wheel indices, e.g. 2024-03-15 becomes year index
            // 124, month 2, day 14.
            year -= 1900;
            month--;
            day--;

            int curYearItem = year1Picker.getCurrentItem();
            int curMonthItem = month1Picker.getCurrentItem();
            int curDayItem = day1Picker.getCurrentItem();

            // Only wheels that differ are scrolled, with animation. refreshDates is not called
            // here; this method only moves the wheels.
            if(curYearItem != year)
                year1Picker.scrollToItem(year, true);

            if(curMonthItem != month)
                month1Picker.scrollToItem(month, true);

            if(curDayItem != day)
                day1Picker.scrollToItem(day, true);
        }
        else
        {
            year -= 1900;
            month--;
            day--;

            int curYearItem = year2Picker.getCurrentItem();
            int curMonthItem = month2Picker.getCurrentItem();
            int curDayItem = day2Picker.getCurrentItem();

            if(curYearItem != year)
                year2Picker.scrollToItem(year, true);

            if(curMonthItem != month)
                month2Picker.scrollToItem(month, true);

            if(curDayItem != day)
                day2Picker.scrollToItem(day, true);
        }
    } // end onDateSet2

    @Override
    public void onDateCancel(DatePickerDialog2 picker) {}
} // end class DateCalcFragment
