/*
 * Shows a whole year as twelve mini month calendars, laid out either as four rows of three or six
 * rows of two, with year navigation, a year picker, image sharing and a jump to page 2. On first
 * use showYear inflates the layout and wires listeners. On every call it then rewrites the titles,
 * applies the stored layout mode through setCalendarMode and calls populateMonths, which styles
 * each month label and calendar from 1 to 12. currentYear, calendarMode and extraPadding are
 * shared state, and setCalendarMode must run before populateMonths because the text sizes depend
 * on extraPadding. Clicks go to onClick, which either moves the year within 1900 to 2050 or stores
 * a year and month on the pager before changing page.
 */
package app.altevo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultListener;
import app.base.ViewPagerFragment;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.IntegerRes;
import app.calendar.LayoutIds;
import app.calendar.ColorRes;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.calendar.cache.CalendarData;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import screen.ScreenMetrics;
import app.settings.SettingsFragment;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.ImageUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import calendar.ganji.GanjiCalendar;

import com.valdarex.hlc.ui.view.CkyMiniCalendarView;

import java.util.ArrayList;

/**
 * 연간 달력 화면 (월 달력 3x4 / 2x6 배치).
 */
@SuppressWarnings("deprecation")
public final class YearlyCalendarFragment extends ViewPagerFragment implements View.OnClickListener, DatePickerDialog2.Callback {

	/**
	 * Stays null until bindButtons runs, so setCalendarMode checks it before relabelling.
	 */
	private Button toggleTextSizeButton;
	/**
	 * Set by styleMonthView only when the shown year is the current year; focusSelectedDay uses it
	 * and then clears it.
	 */
	private CkyMiniCalendarView selectedDayView;
	/**
	 * calendarContainer holds the 3x4 grid as child 0 and the 2x6 grid as child 1.
	 * currentMonthGrid is whichever grid populateMonths made visible. yearlyView is inflated once
	 * in showYear and dropped in onDestroyView.
	 */
	private LinearLayout calendarContainer, currentMonthGrid, yearlyView;
	/**
	 * HTML fragments read in onCreate, placed between the month number or name and its alias in
	 * the labels of months other than today's.
	 */
	private String miniTitleFormat1, miniTitleFormat2;
	private TextView prevYearView, nextYearView, titleView2;
	/**
	 * calendarMode is 1 for 3x4 and any other value for 2x6. extraPadding is added to the portrait
	 * text sizes.
	 */
	private int currentYear, portraitTitleTextSize, portraitTextSize, landscapeTitleTextSize, landscapeTextSize, extraPadding, calendarMode;

	public YearlyCalendarFragment() {
		super(1, ResourceHelper.getColor(ColorRes.frgmnt_year_theme), ResourceHelper.getString(ResourceIds.calendar));
	}

	/**
	 * Needs yearlyView to be inflated, so it runs only from the first-time branch of showYear. It
	 * keeps the layout toggle button so setCalendarMode can change its label later.
	 */
	private void bindButtons() {
		final int[] buttonIds = {
				ViewIds.btnBottomToggleTextSize, ViewIds.btnBottomMoveYear,
				ViewIds.btnBottomNextYear, ViewIds.btnBottomThisYear, ViewIds.btnBottomPrevYear
		};
		View button;
		for (int btnId : buttonIds) {
			button = yearlyView.findViewById(btnId);
			if (btnId == ViewIds.btnBottomToggleTextSize) {
				toggleTextSizeButton = (Button) button;
			}
			button.setOnClickListener(this);
		}

		// With a coloured status bar, the button strip takes the toolbar colour so the bottom bar
		// matches the header.
		if (useColoredStatusBar) {
			yearlyView.findViewById(ViewIds.lytButtons).setBackgroundColor(toolbarColor);
		}
	}

	/**
	 * Prepares one mini calendar for a month from 1 to 12 of currentYear. Other months pass day 0
	 * to updateDate. Today's month gets today's day and the focus background, and it becomes
	 * selectedDayView. The final invalidate redraws the calendar with its new size and date.
	 */
	private void styleMonthView(CkyMiniCalendarView calView, int month, boolean showToday, int calTextSize) {
		calView.setVisibleCurrentDays(true);
		calView.setTextSize(calTextSize);
		calView.setOnClickListener(this);
		// showToday is true only when currentYear is today's year, so a matching month number in
		// another year gets no highlight.
		if (showToday && (month == LunarCalendar.month)) { // 현재 월 : 강조 배경으로 표시
			calView.setBackgroundResource(DrawableRes.shape_yearly_minical_bg_focus);
			calView.updateDate(currentYear, month, LunarCalendar.day);
			selectedDayView = calView;
		} else {
			calView.setBackgroundResource(DrawableRes.shape_yearly_minical_bg);
			calView.updateDate(currentYear, month, 0);
		}
		calView.invalidate();
	}

	/**
	 * Hides the previous grid first, so only one grid is visible after a toggle. sequence counts
	 * months row by row: in 3x4, row i and column j is month 3*i+j+1 (row 2, column 1 is month 8);
	 * in 2x6 it is 2*i+j+1. Each row layout must hold the labels in child 0 and the calendars in
	 * child 1.
	 */
	private void populateMonths() {
		if (calendarContainer == null)
			calendarContainer = (LinearLayout) yearlyView.findViewById(ViewIds.lytCalendarContainer);
		if (currentMonthGrid != null) {
			currentMonthGrid.setVisibility(View.GONE);
			currentMonthGrid = null;
		}

		// Both flags are computed once per fill. The month-name array is indexed by sequence - 1,
		// so it needs at least twelve entries.
		final boolean isKorean = LocaleUtils.checkKorean(pager), showToday = (currentYear == LunarCalendar.year);
		final String[] arrTitleMonthx = ResourceHelper.getStringArray(SolarTermIds.simple_months2);
		// Only portrait sizes are used here; onConfigurationChanged switches to the landscape
		// sizes.
		int titleTextSize = (portraitTitleTextSize + extraPadding);
		final int calTextSize = (portraitTextSize + extraPadding);

		int sequence = 1;
		LinearLayout colLyt, mon1Lyt, mon2Lyt;
		if (calendarMode == 1) {
			currentMonthGrid = (LinearLayout) calendarContainer.getChildAt(0);
			currentMonthGrid.setVisibility(View.VISIBLE);
			for (int i = 0; i < 4; i++) {
				colLyt = (LinearLayout) currentMonthGrid.getChildAt(i);
				mon1Lyt = (LinearLayout) colLyt.getChildAt(0);
				mon2Lyt = (LinearLayout) colLyt.getChildAt(1);
				for (int j = 0; j < 3; j++) {
					styleMonthLabel((TextView) mon1Lyt.getChildAt(j), sequence, arrTitleMonthx[sequence - 1], titleTextSize, isKorean);
					styleMonthView((CkyMiniCalendarView) mon2Lyt.getChildAt(j), sequence, showToday, calTextSize);
					sequence++;
				}
			}
		} else {
			currentMonthGrid = (LinearLayout) calendarContainer.getChildAt(1);
			currentMonthGrid.setVisibility(View.VISIBLE);
			for (int i = 0; i < 6; i++) {
				colLyt = (LinearLayout) currentMonthGrid.getChildAt(i);
				mon1Lyt = (LinearLayout) colLyt.getChildAt(0);
				mon2Lyt = (LinearLayout) colLyt.getChildAt(1);
				for (int j = 0; j < 2; j++) {
					styleMonthLabel((TextView) mon1Lyt.getChildAt(j), sequence, arrTitleMonthx[sequence - 1], titleTextSize, isKorean);
					styleMonthView((CkyMiniCalendarView) mon2Lyt.getChildAt(j), sequence, showToday, calTextSize);
					sequence++;
				}
			}
		}
	}

	/**
	 * LunarCalendar.year also serves as today's year in styleMonthView and styleMonthLabel.
	 */
	private void reloadCurrentYear() {
		showYear(LunarCalendar.year);
	}

	/**
	 * Rewrites the three titles, clears the selection, reapplies the stored layout mode without
	 * saving it, and refills all months.
	 */
	private void showYear(int year) {
		// Paired with releaseStatics in onDestroyView; it runs before any mini calendar below is
		// styled.
		CkyMiniCalendarView.initWithContext(activity);

		// Inflation and wiring happen once per view lifetime. onDestroyView resets yearlyView to
		// null, so a recreated view inflates again.
		if (yearlyView == null) {
			yearlyView = (LinearLayout) View.inflate(pager, LayoutIds.yearly_calendar_fragment, null);
			indicatorLayout.addView(yearlyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// 위쪽 두개
			prevYearView = (TextView) yearlyView.findViewById(ViewIds.yearly_calendar_prevyear_textview);
			nextYearView = (TextView) yearlyView.findViewById(ViewIds.yearly_calendar_nextyear_textview);
			prevYearView.setOnClickListener(this);
			nextYearView.setOnClickListener(this);

			// The arrow image views may be absent from the layout, hence the null checks that the
			// text views above do not have.
			View buttonView = yearlyView.findViewById(ViewIds.yearly_calendar_prevyear_imgview);
			if (buttonView != null) buttonView.setOnClickListener(this);
			buttonView = yearlyView.findViewById(ViewIds.yearly_calendar_nextyear_imgview);
			if (buttonView != null) buttonView.setOnClickListener(this);
			titleView2 = (TextView) yearlyView.findViewById(ViewIds.yearly_calendar_title_textview);
			titleView2.setOnClickListener(this);

			bindButtons();
		}

		currentYear = year;
		// update title (years)
		String fmtString, yearFmtString;
		// fmtString begins by closing the font and bold tags, which the monthlyCalTitleFmt string
		// is expected to open before the year number.
		if (LocaleUtils.checkKorean(pager)) { // 한국어
			fmtString = "</font></b><small>년</small> ";
			yearFmtString = "%d년<small>(%s)</small>";
		} else {
			fmtString = "</font></b> ";
			yearFmtString = "%d <small>(%s)</small>";
		}
		String title = getString(ResourceIds.monthlyCalTitleFmt) + year + fmtString + this.title;
		titleView.setText(Html.fromHtml(title));
		// The format fills in the year and the GanjiCalendar.yearGanjiHangul text; for 2024 in
		// Korean this gives 2024년 followed by that text in small type.
		title = String.format(yearFmtString, currentYear, GanjiCalendar.yearGanjiHangul(currentYear, 3, 1));
		titleView2.setText(Html.fromHtml(title));

		// At 1900 the previous-year label is blanked, and at 2050 the next-year label is blanked,
		// matching the limits in onClick.
		if (currentYear > 1900) {
			int prevY = currentYear - 1;
			title = String.format(yearFmtString, prevY, GanjiCalendar.yearGanjiHangul(prevY, 3, 1));
			prevYearView.setText(Html.fromHtml(title));
		} else {
			prevYearView.setText(null);
		}

		if (currentYear < 2050) {
			int nextY = currentYear + 1;
			title = String.format(yearFmtString, nextY, GanjiCalendar.yearGanjiHangul(nextY, 3, 1));
			nextYearView.setText(Html.fromHtml(title));
		} else {
			nextYearView.setText(null);
		}

		// update calendar
		CkyMiniCalendarView.setCurrentKey(currentYear);
		// Cleared before populateMonths, so only a month styled in this pass can become selected.
		// It stays null for any year other than today's.
		selectedDayView = null;

		// The mode is reread on every year change, with 2 (2x6) as the default, and is not written
		// back.
		int opt = PrefsUtils.getInt("70010874", 2);
		setCalendarMode(opt, false);

		populateMonths();
	}

	// 유효한 날짜를 포커스 주기.
	private void focusSelectedDay() {
		// Asks the parent to give focus to today's mini calendar, then clears the reference. A
		// second call does nothing until showYear sets it again.
		if (selectedDayView != null) {
			final ViewParent viewParent = selectedDayView.getParent();
			viewParent.requestChildFocus(selectedDayView, selectedDayView);
			selectedDayView = null;
		}
	}

	/**
	 * Records the mode and its padding, optionally saves it, and labels the toggle with the other
	 * layout. It does not redraw; populateMonths must follow. Example: mode 2 with padUnit 3 gives
	 * extraPadding 6, so a portrait text size of 10 becomes 16.
	 */
	private void setCalendarMode(int calMode, boolean saveOpt) {
		calendarMode = calMode; // (1=3x4, 2=2x6)
		String btnTitle;
		if (calMode == 1) {
			extraPadding = 0;
			btnTitle = ResourceHelper.getString(ResourceIds.yearCalendarMode2x6);
		} else {
			extraPadding = (ScreenMetrics.padUnit * 2);
			btnTitle = ResourceHelper.getString(ResourceIds.yearCalendarMode3x4);
		}
		// Only the toggle press saves; showYear passes false because it has just read the stored
		// value.
		if (saveOpt) // save
			PrefsUtils.putIntWithCommit("70010874", calMode, true);
		if (toggleTextSizeButton != null)
			toggleTextSizeButton.setText(Html.fromHtml(btnTitle));
	}

	/**
	 * Today's month in today's year is drawn bold in blue with the alias in small text. Other
	 * months use the miniTitleFormat fragments, whose open tags are closed by the trailing string.
	 * Korean labels use the month number; other locales use the array name.
	 */
	private void styleMonthLabel(TextView calTitleView, int currentMonth, String strMonth, int titTextSize, boolean isKorean) {
		calTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titTextSize);
		String title2 = CalendarData.getMonthAlias(pager, currentMonth);
		if (isKorean) {
			if ((LunarCalendar.year == currentYear) && (LunarCalendar.month == currentMonth)) {
				final String colorString = "<font color=#0099FF>";
				strMonth = colorString + "<b>" + currentMonth + "</b>" + "<small>월 " + title2 + "</small></font>";
				calTitleView.setText(Html.fromHtml(strMonth));
			} else {
				calTitleView.setText(Html.fromHtml(currentMonth + miniTitleFormat1 + title2 + "</font></small>"));
			}
		} else {
			if ((LunarCalendar.year == currentYear) && (LunarCalendar.month == currentMonth)) {
				final String colorString = "<font color=#0099FF>";
				strMonth = colorString + "<b>" + strMonth + "</b>" + " <small>" + title2 + "</small></font>";
				calTitleView.setText(Html.fromHtml(strMonth));
			} else {
				calTitleView.setText(Html.fromHtml(strMonth + miniTitleFormat2 + title2 + "</font></small>"));
			}
		}
		calTitleView.setOnClickListener(this);
		// onClick reads tags -1 and -2 back to get the year and month of a tapped label. Each fill
		// overwrites them.
		calTitleView.setTag(-1, currentYear);
		calTitleView.setTag(-2, currentMonth);
	}

	/**
	 * When initialized is already true, as after onCreate found no pager, only the base behaviour
	 * runs. Otherwise it loads today's year and focuses today's month.
	 */
	@Override
	public void onShowTab() {
		super.onShowTab();
		if (initialized) return;
		reloadCurrentYear();
		focusSelectedDay();
	}

	/**
	 * Under the dark theme it returns right after the base call and skips the reload.
	 */
	@Override
	public void onTabReady() {
		super.onTabReady();
		if (app.isDarkTheme()) return;
		reloadCurrentYear();
	}

	/**
	 * Receives toolbar button ids. The inner left button, which has the share icon, runs reload.
	 * The left button, which has the settings icon, opens settings and forwards the result to
	 * onActivityResult with request code 12. Other ids are ignored.
	 */
	@Override
	public void setCurrentTab(int selectedIndex) {
		if (selectedIndex == ViewIds.viewPagerFrgmntTitleLeftInImgBtn) { // share
			reload();
		} else if (selectedIndex == ViewIds.viewPagerFrgmntTitleLeftImgBtn) { // show settings
			SettingsFragment.newInstance(pager, null, new ResultListener() {
				@Override
				public void onResult(boolean resultOk, Intent data) {
					onActivityResult(12, resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				}
			});
		}
	}

	/**
	 * Captures the title strip and the calendar container on a background that matches the theme,
	 * stacks them, saves the image and shares it as PNG. The views must be laid out, since the
	 * sizes come from getWidth and getHeight.
	 */
	@Override
	public void reload() {
		final int bgColor = app.isDarkTheme() ? Color.BLACK : Color.WHITE;
		View targetV = (RelativeLayout) yearlyView.findViewById(ViewIds.yearly_calendar_title_layout);
		Bitmap bitmap1 = BitmapUtils.captureView(targetV, 0, 0, targetV.getWidth(), targetV.getHeight(), bgColor);
		targetV = calendarContainer;
		Bitmap bitmap2 = BitmapUtils.captureView(targetV, 0, 0, targetV.getWidth(), calendarContainer.getHeight(), bgColor);

		String fileName = null;
		if (bitmap2 != null) {
			if (bitmap1 != null) { // 만일 제목 부분 이미지를 만들 수 있다면, 퍼즐 조각처럼 붙이기.
				// A 1080x150 title over a 1080x1600 body gives a 1080x1750 canvas, with the body
				// drawn at y 150.
				Pair<Bitmap, Canvas> bitmap2Canvas = BitmapUtils.createBitmapCanvas(bitmap2.getWidth(), (bitmap1.getHeight() + bitmap2.getHeight()), bgColor);
				if ((bitmap2Canvas.first != null) && (bitmap2Canvas.second != null)) {
					final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// 제목 부분 이미지
					BitmapUtils.drawBitmapRegion(bitmap2Canvas.second, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), bitmap1, 0, 0, paint);
					// 본문 부분 이미지
					BitmapUtils.drawBitmapRegion(bitmap2Canvas.second, 0, bitmap1.getHeight(), bitmap2.getWidth(), bitmap2.getHeight(), bitmap2, 0, 0, paint);
					fileName = ImageUtils.saveBitmap(pager, bitmap2Canvas.first);
					// The combined bitmap is recycled right after saving; the two captures are
					// recycled at the end of the method.
					BitmapUtils.recycle(bitmap2Canvas.first);
				}
			}
			// Falls back to the body capture alone when there is no title capture or the combined
			// image was not saved.
			if (fileName == null)
				fileName = ImageUtils.saveBitmap(pager, bitmap2); // 전송할 이미지를 저장하고 결과를 받는다.
		}

		if (CursorUtils.isNotEmpty(fileName)) {
			ArrayList<String> fileList = new ArrayList<String>();
			fileList.add(fileName);
			AppIntents.shareFiles(pager, getString(ResourceIds.mimeTypeImagePng), ResourceHelper.getString(ResourceIds.share2), fileList);
		}

		BitmapUtils.recycle(bitmap2);
		BitmapUtils.recycle(bitmap1);
	}

	/**
	 * Only the picked year is used. Picking the same year leaves the view untouched.
	 */
	@Override
	public void onDateSet2(DatePickerDialog2 dialog, String fn, int year, int month, int day, boolean isSolarCalendar, boolean isLeapMonth) {
		if (currentYear != year) {
			currentYear = year;
			showYear(currentYear);
		}
	}

	@Override
	public void onDateCancel(DatePickerDialog2 dialog) {
	}

	/**
	 * Dispatches by view id. Unmatched views reach the last branch, which serves the mini
	 * calendars and month labels wired in populateMonths. The year buttons show an alert instead
	 * of moving past 1900 or 2050.
	 */
	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	public void onClick(View v) {
		final int btnId = v.getId();
		if ((btnId == ViewIds.yearly_calendar_title_textview) || (btnId == ViewIds.btnBottomMoveYear)) { // change to selected year
			// The picker opens on January 1 of the shown year.
			final int[] dates = new int[]{currentYear, 1, 1};
			DatePickerDialog2.showDialog(pager, this, 0, null, null, dates, 1, 0, false);
		} else if ((btnId == ViewIds.yearly_calendar_prevyear_textview) || (btnId == ViewIds.yearly_calendar_prevyear_imgview)) { // minus year
			// The test runs before the decrement, so currentYear is unchanged when the alert
			// shows; at 1900, 1899 fails.
			if ((currentYear - 1) >= 1900) { // 음력기원(1900년) 이전 = 지원하지 않음.
				showYear(--currentYear);
			} else {
				DialogHelper.showSimpleAlert(activity, 0, DrawableRes.navbar_circlebtn_icon_info, ResourceIds.notice, ResourceIds.rangeIsFrom1900to2050, ResourceIds.ok, null, null);
			}
		} else if ((btnId == ViewIds.yearly_calendar_nextyear_textview) || (btnId == ViewIds.yearly_calendar_nextyear_imgview)) { // plus year
			if ((currentYear + 1) <= 2050) {
				showYear(++currentYear);
			} else {
				DialogHelper.showSimpleAlert(activity, 0, DrawableRes.navbar_circlebtn_icon_info, ResourceIds.notice, ResourceIds.rangeIsFrom1900to2050, ResourceIds.ok, null, null);
			}
		} else if (btnId == ViewIds.btnBottomToggleTextSize) { // 글자크기 바꾸기 (2X6 <--> 3X4)
			// Flips between 1 and 2, saves the choice and refills the grid without touching the
			// titles.
			int calMode = (calendarMode == 1) ? 2 : 1;
			setCalendarMode(calMode, true);
			populateMonths();
		} else if (btnId == ViewIds.btnBottomNextYear) { // 다음 년도
			if (currentYear < 2050) {
				++currentYear;
				showYear(currentYear);
			} else {
				DialogHelper.showSimpleAlert(activity, 0, DrawableRes.navbar_circlebtn_icon_info, ResourceIds.notice, ResourceIds.rangeIsFrom1900to2050, ResourceIds.ok, null, null);
			}
		} else if (btnId == ViewIds.btnBottomThisYear) { // 현재 년도로
			// showYear sets selectedDayView for today's month, which focusSelectedDay then uses.
			currentYear = LunarCalendar.year;
			showYear(currentYear);
			focusSelectedDay();
		} else if (btnId == ViewIds.btnBottomPrevYear) { // 이전 년도
			if (currentYear > 1900) {
				--currentYear;
				showYear(currentYear);
			} else {
				DialogHelper.showSimpleAlert(activity, 0, DrawableRes.navbar_circlebtn_icon_info, ResourceIds.notice, ResourceIds.rangeIsFrom1900to2050, ResourceIds.ok, null, null);
			}
		} else {
			// Year and month stay 0 for other view types, and the guard below then skips the page
			// change.
			int year = 0, month = 0;
			boolean isMonthText = false;
			if (v instanceof CkyMiniCalendarView) {
				CkyMiniCalendarView calView = (CkyMiniCalendarView) v;
				year = calView.getCurrentYear();
				month = calView.getCurrentMonth();
			} else if (v instanceof TextView) {
				TextView textV = (TextView) v;
				// Only month labels reach here as TextViews, since the other wired text views
				// match ids above. They carry the tags set in styleMonthLabel.
				year = (Integer) textV.getTag(-1);
				month = (Integer) textV.getTag(-2);
				isMonthText = true;
			}

			// isMonthText tells the target page whether a label or a calendar was tapped.
			if ((year > 0) && (month > 0)) { // 월간 달력 화면으로 이동하면서 년월 값 전달.
				pager.storeInt("9162336577", year);
				pager.storeInt("9162336578", month);
				pager.storeBoolean("9162336579", isMonthText);

				pager.setCurrentPage(2, true);
			}
		}
	}

	/**
	 * Resizes headings and calendars without refilling them. Landscape uses the fixed landscape
	 * sizes with no extraPadding. The grid is looked up by id for calendarMode and walked as 4x3
	 * or 6x2. Any exception restarts the intro activity as a new task and logs the error.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Before the first showYear there is nothing to resize.
		if (yearlyView == null) return;
		try {
			// 방향이 바뀜에 따라서 글씨크기 조정하기.
			final int calTextSize;
			int titTextSize = (portraitTitleTextSize + extraPadding);
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {/* 가로모드 */
				titTextSize = landscapeTitleTextSize;
				calTextSize = landscapeTextSize;
			} else {/* 세로(기본) */
				calTextSize = (portraitTextSize + extraPadding);
			}

			// 월 달력 ViewGroup
			LinearLayout calLytN;
			int rowCount, colCount;
			if (calendarMode == 1) {
				calLytN = (LinearLayout) yearlyView.findViewById(ViewIds.lytCalendar4x3);
				rowCount = 4;
				colCount = 3;
			} else {
				calLytN = (LinearLayout) yearlyView.findViewById(ViewIds.lytCalendar6x2);
				colCount = 2;
				rowCount = 6;
			}
			LinearLayout colLyt, mon1Lyt, mon2Lyt;
			CkyMiniCalendarView calView;
			for (int j = 0; j < rowCount; j++) {
				colLyt = (LinearLayout) calLytN.getChildAt(j);
				mon1Lyt = (LinearLayout) colLyt.getChildAt(0);
				mon2Lyt = (LinearLayout) colLyt.getChildAt(1);
				for (int i = 0; i < colCount; i++) {
					((TextView) mon1Lyt.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, titTextSize); // heading
					calView = (CkyMiniCalendarView) mon2Lyt.getChildAt(i); // days
					calView.setTextSize(calTextSize);
					calView.invalidate();
				}
			}
		} catch (Exception e) {
			AppIntents.startActivityNewTask(pager, AppIntents.loadAppClass(ResourceHelper.getString(ResourceIds._svc_main_HlcIntroActivity)));
			LogUtils.logException(e);
		}
	}

	/**
	 * Without a pager it sets initialized and skips setup, which makes onCreateView return null
	 * and onShowTab stop early. Title sizes are integers later used as dip; calendar sizes are
	 * pixel dimensions.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pager == null) { // fail-safe
			initialized = true;
			return;
		}

		portraitTitleTextSize = appResources.getInteger(IntegerRes.yearlyCalendarTitPortraitTextSize);
		landscapeTitleTextSize = appResources.getInteger(IntegerRes.yearlyCalendarTitLandscapeTextSize);
		portraitTextSize = appResources.getDimensionPixelSize(DimenRes.yearlyCalendarPortraitTextSize);
		landscapeTextSize = appResources.getDimensionPixelSize(DimenRes.yearlyCalendarLandscapeTextSize);

		miniTitleFormat1 = appResources.getString(ResourceIds.yearlyCalMiniTitleFmt1);
		miniTitleFormat2 = appResources.getString(ResourceIds.yearlyCalMiniTitleFmt2);
	}

	/**
	 * The icons set here match the ids handled in setCurrentTab. The year view is added later to
	 * indicatorLayout by showYear.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (initialized) return null;
		setLeftButton(DrawableRes.navbar_circlebtn_icon_settings);
		setLeftInButton(DrawableRes.navbar_circlebtn_icon_share);
		return rootLayout;
	}

	/**
	 * Releases the mini calendar statics and drops the view references before the base call, so
	 * the next showYear inflates a fresh tree and rebinds the buttons.
	 */
	@Override
	public void onDestroyView() {
		CkyMiniCalendarView.releaseStatics();
		toggleTextSizeButton = null;
		nextYearView = null;
		prevYearView = null;
		titleView2 = null;
		calendarContainer = null;
		yearlyView = null;
		rootLayout = null;
		super.onDestroyView();
	}
}
