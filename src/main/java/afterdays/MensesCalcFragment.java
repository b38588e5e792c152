/*
 * Computes a menstrual calendar from a last-period start date set on four wheel pickers: date
 * kind, year, month and day. The kind wheel selects solar, lunar, or lunar leap-month input. When
 * a wheel scroll leaves the last accepted state, updateDate runs. It either reverts the wheels and
 * warns, or stores the new state, converts between solar and lunar, and writes the header text.
 * updateResultDates then derives the next period, ovulation and fertile window from lunarDateParts
 * and the cycle length picked in an items dialog. A date dialog opened by tapping a wheel only
 * moves the wheels.
 */
package afterdays;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.valdarex.hlc.ui.view.wheelpicker.CkyWheelPickerView;

import app.constants.BuildFlavor;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import ads.banner.AdManager;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.toast.ToastHelper;
import app.util.CursorUtils;
import app.util.FeedbackHelper;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.ResourceHelper;
import app.wheel.NumberWheelAdapter;
import app.wheel.StringWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the listener for its own wheels, for the cycle-length items dialog and for the date
 * dialog, so all three kinds of callback land in this one object.
 */
public final class MensesCalcFragment extends FeatureFragment implements DialogInterface.OnClickListener, CkyWheelPickerView.WheelListener, DatePickerDialog2.Callback {

    private CkyWheelPickerView kindPicker, yearPicker, monthPicker, dayPicker;
    private String[] dateTypes;
    private Calendar calendar;
    private TextView resultText, dayValueText;
    /**
     * cycleLength is the cycle in days: 28 by default, and 20 to 46 when set through the dialog.
     * rowWidth is the pixel width given to each result row's title.
     */
    private int cycleLength, rowWidth;
    /**
     * The start* fields hold the last accepted date as entered, in the calendar given by
     * startKindIndex (0 solar, 1 lunar, 2 lunar leap month). The *Index fields hold the matching
     * wheel positions, which are where a failed selection is scrolled back to.
     */
    private int startYear, startMonth, startDay, startKindIndex, yearIndex, monthIndex, dayIndex, kindIndex;

    /**
     * Solar years map to year-wheel positions counted from 1900, lunar years from 1899. These
     * match the two year adapters that updateDate swaps in.
     */
    private final int minSolarYear = 1900, maxSolarYear = 2050, maxLunarYear = 2050;
    private final int maxMonth = 12;
    /**
     * maxDay is not a weekday count. It is the last accepted day of lunar month 12 in 2050, so
     * lunar input is limited to 1899.12.01 through 2050.12.07.
     */
    private final int maxDay=7;
    private final int minLunarYear=1899, maxLunarMonth=12;

    private String[] dayOptions;
    private OneLineTableCell nextMensesRow, ovulationRow, pregnancyRow;

    private DatePickerDialog2 datePickerDialog;
    /**
     * updateResultDates and calendar.set read this as year, 1-based month and day. updateDate
     * fills it with the entered solar date or with the lunarToSolar result.
     */
    private int[] lunarDateParts;

    private final int minMonth = 1;
    private final int minDay = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateTypes = ResourceHelper.getStringArray(SolarTermIds.date_types);

        final String dayText = getString(ResourceIds.day);
        // Twenty-seven labels for cycle lengths of 20 to 46 days. List position i means 20+i days,
        // which onClick relies on.
        dayOptions = new String[27];
        for (int i = 0, len = dayOptions.length; i < len; i++) {
            dayOptions[i] = (20+i)+dayText;
        }

        rowWidth = ResourceHelper.getDimensionPixelSize(DimenRes.oneline_tablecell_title_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_mense_calc, container, false);
        // When the inherited initialized flag is set, the freshly inflated layout is dropped and
        // no view is returned.
        if(initialized) return null;

        applyFeatureArguments();

        scrollView = (ScrollView) rootLayout.findViewById(ViewIds.menses_scrollview);
        resultText = (TextView)rootLayout.findViewById(ViewIds.menses_startdate_textview);

        setupPickers();
        setupCycleDay();
        setupDateRows();
        setupAd();

        calendar = Calendar.getInstance(); // current datetime.

        // The first start date comes from LunarCalendar's static year, month and day fields. It is
        // read as a solar date, since kind position 0 is selected below.
        startYear = LunarCalendar.year;
        startMonth = LunarCalendar.month;
        startDay = LunarCalendar.day;
        startKindIndex = 0;

        // Positions are offsets from each adapter's minimum. For example, 2024-03-15 gives year
        // 124, month 2, day 14.
        yearIndex = startYear - minSolarYear;
        monthIndex = startMonth - 1;
        dayIndex = startDay - 1;
        kindIndex = 0;

        yearPicker.setCurrentItem(yearIndex);
        monthPicker.setCurrentItem(monthIndex);
        dayPicker.setCurrentItem(dayIndex);
        kindPicker.setCurrentItem(kindIndex);

        // Reads these positions back from the wheels, validates them and, if they pass, fills the
        // header and the result rows.
        updateDate(true);
        return rootLayout;
    }

    private void setupAd(){
        // No ad is added on Plus builds, on builds without ads, or when there is no network.
        if(BuildFlavor.isPlusBuild() || !BuildFlavor.hasAds()) return;
        if (!CursorUtils.isNetworkConnected(activity)) return;

        final FrameLayout adContainer = (FrameLayout) rootLayout.findViewById(ViewIds.lytAd);

        // A loading icon fills the container until onAdLoaded removes it; the other listener
        // callbacks do nothing.
        final ImageView ivLoading2 = AdManager.createLoadingIcon(activity, adContainer);
        final AdView ad = new AdView(activity);
        ad.setAdUnitId(AdManager.bannerUnitId);
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad.setContentDescription(activity.getString(ResourceIds.adBanner));
        adContainer.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.removeView(ivLoading2);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdImpression() {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    private void setupDateRows(){
        // Each of the three rows gets a title, a right-aligned, vertically centred value, and the
        // title width read in onCreate so that the values line up.
        RelativeLayout rl=(RelativeLayout)rootLayout.findViewById(ViewIds.hdc_menses_ovulation_date_tablecell_layout);
        ovulationRow=new OneLineTableCell(rl);
        ovulationRow.setTitle(ResourceHelper.getString(ResourceIds.word_ovulation_date));
        ovulationRow.setValueGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ovulationRow.titleView.getLayoutParams().width=rowWidth;

        rl=(RelativeLayout)rootLayout.findViewById(ViewIds.hdc_menses_pregnancy_period_tablecell_layout);
        pregnancyRow=new OneLineTableCell(rl);
        pregnancyRow.setTitle(ResourceHelper.getString(ResourceIds.word_pregnancy_date));
        pregnancyRow.setValueGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        pregnancyRow.titleView.getLayoutParams().width=rowWidth;

        rl=(RelativeLayout)rootLayout.findViewById(ViewIds.hdc_menses_next_date_tablecell_layout);
        nextMensesRow=new OneLineTableCell(rl);
        nextMensesRow.setTitle(ResourceHelper.getString(ResourceIds.word_nextmenses_date));
        nextMensesRow.setValueGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        nextMensesRow.titleView.getLayoutParams().width=rowWidth;
    }

    private void setupCycleDay(){
        final View.OnClickListener l=new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Request code 1 is what onClick later checks in DialogHelper.requestCode to
                // recognise this dialog. The fragment itself receives the item clicks.
                DialogHelper.showItemsDialogRes(activity, 1, DrawableRes.ic_launcher, ResourceIds.word_menstrual_cycle, dayOptions, ResourceIds.close, MensesCalcFragment.this);
            }
        };
        rootLayout.findViewById(ViewIds.menses_cycle_day_title_textview).setOnClickListener(l);
        rootLayout.findViewById(ViewIds.menses_cycle_day_title_layout).setOnClickListener(l);
        dayValueText=(TextView)rootLayout.findViewById(ViewIds.menses_cycle_day_value_textview);
        dayValueText.setOnClickListener(l);
        // The default 28-day cycle matches list position 8 of dayOptions.
        cycleLength = 28;
        dayValueText.setText(String.format(Locale.getDefault(), "%d%s", cycleLength, ResourceHelper.getString(ResourceIds.day)));
    }

    private CkyWheelPickerView makeWheelPicker(int viewId) {
        final CkyWheelPickerView cwp = rootLayout.findViewById(viewId);
		// Cyclic wheels showing three rows. Each reports scroll and click events back to this
		// fragment and joins the inherited scroll-touch handling.
		cwp.setVisibleItems(3);
		cwp.setCyclic(true);
		cwp.setListener(this);
		cwp.setInterpolator(new AnticipateOvershootInterpolator());
        attachScrollTouchListener(cwp);
		return cwp;
	}

	private void setupPickers() {
		kindPicker = makeWheelPicker(ViewIds.menses_startdate_kind_wheelpicker_view);
		yearPicker = makeWheelPicker(ViewIds.menses_startdate_year_wheelpicker_view);
		monthPicker = makeWheelPicker(ViewIds.menses_startdate_month_wheelpicker_view);
		dayPicker = makeWheelPicker(ViewIds.menses_startdate_day_wheelpicker_view);

		// The day wheel always offers 1 to 31 whatever the month. Impossible days such as February
		// 30 are rejected in updateDate, not by the wheel.
		kindPicker.setAdapter(new StringWheelAdapter(dateTypes, 6));
		yearPicker.setAdapter(new NumberWheelAdapter(minSolarYear, maxSolarYear, "%d\ub144", 5));
		monthPicker.setAdapter(new NumberWheelAdapter(minMonth, maxMonth, "%02d\uc6d4", 4));
		dayPicker.setAdapter(new NumberWheelAdapter(minDay, 31, "%02d\uc77c", 4));

		updateTextColors();
	}

    /**
     * Needs lunarDateParts to have been filled by updateDate. It also overwrites the shared
     * calendar field as a scratch value.
     */
    private void updateResultDates(){
        final Calendar c=calendar;
        final int[] n=lunarDateParts;
        c.set(n[0], n[1]-1, n[2]);
        // Steps from the start date: next period = start + cycle, ovulation = next − 14, and
        // fertile window = ovulation − 5 through ovulation + 3 (the −5 step, then +8). Start
        // 2024.1.1 with a 28-day cycle gives 2024.1.29, 2024.1.15 and 2024.1.10 ~ 2024.1.18.
        // Calendar.add carries across month and year ends.
        c.add(Calendar.DAY_OF_MONTH, cycleLength);
        // Calendar MONTH is zero-based, hence the +1. Fields are joined with dots and no zero
        // padding.
        nextMensesRow.setValue(c.get(Calendar.YEAR)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.DAY_OF_MONTH));
        c.add(Calendar.DAY_OF_MONTH, -14);
        ovulationRow.setValue(c.get(Calendar.YEAR)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.DAY_OF_MONTH));
        c.add(Calendar.DAY_OF_MONTH, -5);
        String s1=c.get(Calendar.YEAR)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.DAY_OF_MONTH, 8);
        String s2=c.get(Calendar.YEAR)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.DAY_OF_MONTH);
        pregnancyRow.setValue(s1+"\n ~ "+ s2);
    }

	private void updateDate(boolean validateInput) {
		if (validateInput) {
            final CkyWheelPickerView picker1 = yearPicker, picker2 = monthPicker, picker3 = dayPicker;
			// Raw wheel positions. Year position y means 1900+y for solar input, but 1899+y for
			// lunar input, which is recomputed below.
			int y = picker1.getCurrentItem(), m = picker2.getCurrentItem(), d = picker3.getCurrentItem();
			int year = minSolarYear + y,
			month = minMonth + m,
			day = minDay + d,
			inputDateType = kindPicker.getCurrentItem();
			String message = null;

			// -----------------------------------------------------------------
			// 1. Validate solar or lunar date.
			if (inputDateType==0) {
				if(!LunarCalendar2.isValidSolarDate(year, month, day)){
					message = String.format("%s\n(%04d-%02d-%02d)", ResourceHelper.getString(ResourceIds.msg_not_exsit_date), year, month, day);
				}
			} else {
                year = y+minLunarYear;
                // && binds tighter than ||. So this rejects any year outside 1899..2050, days
                // after the 7th of month 12 in 2050, and months before 12 in 1899. The message
                // prints that range as 1899.12.01 ~ 2050.12.07.
                if(year>maxLunarYear || year<minLunarYear || year==maxLunarYear && month==maxLunarMonth && day>maxDay || year==minLunarYear && month<maxLunarMonth){
                    message = String.format("%s\n(%04d.%02d.%02d ~ %04d.%02d.%02d)", ResourceHelper.getString(ResourceIds.msg_lunardate_input_range), minLunarYear, maxLunarMonth, minMonth, maxLunarYear, maxLunarMonth, maxDay);
                }else if(!LunarCalendar2.isValidLunarDate(year, month, day, inputDateType==2 ? 1 : 0)){
                    // The label names a normal lunar date for kind 1 and a leap month for any
                    // other lunar kind.
                    message = String.format("%s\n(%04d-%02d-%02d %s)", ResourceHelper.getString(ResourceIds.msg_not_exsit_date), year, month, day, ResourceHelper.getString(inputDateType==1? ResourceIds.lunarNormal:ResourceIds.lunarLeap));
                }
            }
			if (message != null) {
				// -----------------------------------------------------------------
				// 2. 유효하지 않은 날짜면 바퀴를 이전 상태로 되돌리고, 경고메시지 표시(후 리턴)
				// Revert to last state.
				if (inputDateType != kindIndex) {
					kindPicker.scrollToItem(kindIndex, false);
				}
				if (y != yearIndex) {
					picker1.scrollToItem(yearIndex, false);
				}
				if (m != monthIndex) {
					picker2.scrollToItem(monthIndex, false);
				}
				if (d != dayIndex) {
					picker3.scrollToItem(dayIndex, false);
				}
				// Colours are reapplied from the unchanged startKindIndex.
				updateTextColors();
				ToastHelper.showMessage(activity, getString(ResourceIds.notice), message, 0);
				FeedbackHelper.shakeView(activity, rootLayout.findViewById(ViewIds.menses_startdate_wheelpicker_layout), 500);
				return;
			}

			// -----------------------------------------------------------------
			// 3. 유효한 날짜면  바퀴의 상태를 현재 상태로 저장.
			startYear = year;
			startMonth = month;
			startDay = day;
			startKindIndex = inputDateType;
			yearIndex = y;
			monthIndex = m;
			dayIndex = d;
			kindIndex = inputDateType;
		}

		// -----------------------------------------------------------------
		// 4. 바퀴 adapter설정 및 Calendar date설정.
		int[] displayDate;
		// Swapping the year adapter changes what a year position means (1900-based solar or
		// 1899-based lunar). That is why validation recomputes the year for lunar kinds.
		if (startKindIndex == 0) {
			yearPicker.setAdapter(new NumberWheelAdapter(minSolarYear, maxSolarYear, "%d\ub144", 5));
			// For solar input, the header shows the lunar equivalent, while calendar and
			// lunarDateParts keep the entered solar date.
			displayDate = LunarCalendar2.solarToLunar(startYear, startMonth, startDay); // lunar date (year, month, day, isLeap)
            lunarDateParts=new int[]{startYear, startMonth, startDay};
			calendar.set(startYear, startMonth-1, startDay);
		} else {
			yearPicker.setAdapter(new NumberWheelAdapter(minLunarYear, maxLunarYear, "%d\ub144", 5));
			// For lunar input, the roles flip. The converted date in displayDate is shown in the
			// header and is also used for lunarDateParts and calendar.
			displayDate = LunarCalendar2.lunarToSolar(startYear, startMonth, startDay, startKindIndex == 2);
			lunarDateParts = displayDate;
			calendar.set(lunarDateParts[0], lunarDateParts[1]-1, lunarDateParts[2]);
		}

		// -----------------------------------------------------------------
		// 5. 결과 출력.
		final String[] weekdays = ResourceHelper.getDayNames();
		final String dateFormatString = getString(ResourceIds.menseCalcDateFmt);
		final StringBuilder sb = new StringBuilder();
		sb.append("<b>").append(ResourceHelper.getString(ResourceIds.word_last_menstrual_date)).append("</b>").append("<br>");
		// Week of year and weekday come from calendar, which holds the date set above. DAY_OF_WEEK
		// is 1 for Sunday, so subtracting 1 indexes the day-name array from 0. Each value is
		// followed by a closing </font> tag.
		sb.append(dateFormatString).append(calendar.get(Calendar.WEEK_OF_YEAR)).append("</font> <small>").append(ResourceHelper.getString(ResourceIds.word_th_week)).append(" </small>");
		sb.append(dateFormatString).append(weekdays[calendar.get(Calendar.DAY_OF_WEEK)-1]).append("</font>  ");

		int mDatePart, mX;
		// Solar input gets a blue bracket with a leap or normal lunar label, chosen by
		// displayDate[3] == 1. Lunar input gets a red bracket labelled solar.
		if (startKindIndex == 0) {
			sb.append("<small><font color=\"#0099FF\">(");
			mDatePart = displayDate[3];
			mX = mDatePart == 1 ? ResourceIds.lunarLeap : ResourceIds.lunarNormal;
			sb.append(ResourceHelper.getString(mX)).append(' ');
		} else {
			sb.append("<small><font color=\"#FF0000\">(");
			mDatePart = ResourceIds.solar;
			sb.append(ResourceHelper.getString(mDatePart)).append(' ');

		}
        // mDatePart and mX are reused as scratch for each number and unit. displayDate's first
        // three entries are year, month and day in either branch.
        mDatePart = displayDate[0];
        mX = ResourceIds.year;
        sb.append(mDatePart).append(ResourceHelper.getString(mX)).append(' ');

        mDatePart = displayDate[1];
        mX = ResourceIds.month;
        sb.append(mDatePart).append(ResourceHelper.getString(mX)).append(' ');

        mDatePart = displayDate[2];
        mX = ResourceIds.day;
        sb.append(mDatePart).append(ResourceHelper.getString(mX));

        sb.append(")</font></small>");
		resultText.setText(Html.fromHtml(sb.toString()));

		//========================= RESULT DATES ===================================
		updateResultDates();
		//========================= RESULT DATES ===================================

		updateTextColors();
	}

	private void updateTextColors() {
		// The colour follows the last accepted kind, not the kind wheel's current position, so a
		// rejected switch keeps the old colour.
		final int textColor = startKindIndex==0? resources.getColor(ColorRes.solarText):resources.getColor(ColorRes.lunarText);
		kindPicker.setValueTextColor(textColor);
		yearPicker.setValueTextColor(textColor);
		monthPicker.setValueTextColor(textColor);
		dayPicker.setValueTextColor(textColor);
	}

    @Override
    public void onDateCancel(DatePickerDialog2 dialog) {
    }

	@Override
	public void onDateSet2(DatePickerDialog2 picker, String dialogTag, int pYear, int pMonth, int pDay, boolean lunar, boolean isLeapMonth) {
		datePickerDialog = null;

        // Current positions are compared to the target so that only wheels that must move are
        // scrolled, with animation. No date is recalculated here; the wheels are only moved.
        final int y = yearPicker.getCurrentItem(), m = monthPicker.getCurrentItem(), d = dayPicker.getCurrentItem(), inputDateType = kindPicker.getCurrentItem();
        if(!lunar){
            // Solar dates map to positions counted from 1900, 1 and 1, and the kind wheel goes to
            // 0.
            int year = pYear - minSolarYear,
                month = pMonth - minMonth,
                day = pDay - minDay;
            if(y != year) yearPicker.scrollToItem(year, true);
            if(m != month) monthPicker.scrollToItem(month, true);
            if(d != day) dayPicker.scrollToItem(day, true);
            if(inputDateType != 0) kindPicker.scrollToItem(0, true);
            return;
        }

        // Lunar dates map to positions counted from 1899. For example, lunar 2000.5.10 in a leap
        // month gives year 101, month 4, day 9 and kind 2.
        int year = pYear - minLunarYear,
            month = pMonth - minMonth,
            day = pDay - minDay,
            inputKind=isLeapMonth? 2:1;
        // The same range test as in updateDate. An out-of-range lunar pick only warns and leaves
        // the wheels where they are.
        if(pYear>maxLunarYear || pYear<minLunarYear || pYear==maxLunarYear && pMonth==maxLunarMonth && pDay>maxDay || pYear==minLunarYear && pMonth<maxLunarMonth){
            String message = String.format(Locale.getDefault(), "%s\n(%04d.%02d.%02d ~ %04d.%02d.%02d)", ResourceHelper.getString(ResourceIds.msg_lunardate_input_range), minLunarYear, maxLunarMonth, minMonth, maxLunarYear, maxLunarMonth, maxDay);
            ToastHelper.showMessage(activity, getString(ResourceIds.notice), message, 0);
            FeedbackHelper.shakeView(activity, rootLayout.findViewById(ViewIds.menses_startdate_wheelpicker_layout), 500);
            return;
        }
        if(year != y) yearPicker.scrollToItem(year, true);
        if(month != m) monthPicker.scrollToItem(month, true);
        if(day != d) dayPicker.scrollToItem(day, true);
        if(inputKind != inputDateType) kindPicker.scrollToItem(inputKind, true);
	}

	@Override
	public void onValueChanged(CkyWheelPickerView p, int oldValue, int newValue) {
	}

	@Override
	public void onScrollFinished(CkyWheelPickerView p) {
		// Recalculate only when a wheel moved away from the last accepted state.
		boolean changed = dayIndex != dayPicker.getCurrentItem();
		// Each test runs only while nothing has been found changed. After a revert, the wheels
		// match the stored indices again, so a further scroll-finish call finds no change.
		if (!changed && monthIndex != monthPicker.getCurrentItem()) changed = true;
		if (!changed && yearIndex != yearPicker.getCurrentItem()) changed = true;
		if (!changed && kindIndex != kindPicker.getCurrentItem()) changed = true;
		if (changed) updateDate(true);
	}

	@Override
	public void onScrollStarted(CkyWheelPickerView p) {

	}

	@Override
	public void onWheelClicked(CkyWheelPickerView p) {
		if (datePickerDialog!=null) return;
		// Opens the date dialog filled with the accepted start values and kind; these are lunar
		// values when the kind is lunar. The choice comes back through onDateSet2.
		DatePickerDialog2.showWithMask(activity, this, 4, new int[]{startYear, startMonth, startDay}, kindIndex, true);

	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // DialogHelper.requestCode tells this dialog apart. which is negative for dialog buttons
        // such as Close, so only list items are handled.
        if(DialogHelper.requestCode==1){ // Cycle day
            if(which>=0){
                dayValueText.setText(dayOptions[which]);
                // Position i means 20+i days; for example, position 8 gives 28. Only the result
                // rows are refreshed, since the header text does not depend on the cycle.
                cycleLength=20+which;
                updateResultDates();
            }
        }
    }
}
