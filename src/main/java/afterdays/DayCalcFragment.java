/*
 * Runs a date calculator: three wheels pick a base date, a sign wheel and a count wheel pick how
 * many days to add or subtract, and the result is shown as text plus a one-month calendar marking
 * the target day. When a wheel stops, onScrollFinished compares it with the cached index fields
 * and calls updateDDayInfo for a date change or updateResult for a count or sign change.
 * updateDDayInfo rebuilds the shared calendar field, which updateResult clones. Dialogs are told
 * apart by request code: 0 is the numeric input, 1 is the share menu and 5 is the date picker,
 * whose answer arrives in onDateSet2.
 */
package afterdays;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdarex.hlc.svc.sub.monthcal.view.CalendarListView;
import com.valdarex.hlc.svc.sub.monthcal.view.MonthView;
import com.valdarex.hlc.ui.view.wheelpicker.CkyWheelPickerView;

import alert.AlertBuilder;
import app.calendar.SolarTermIds;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.calendar.cache.DateInfo;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import app.toast.ToastHelper;
import screen.ScreenMetrics;
import app.util.CursorUtils;
import app.util.ImageUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.RangeInputFilter;
import app.util.ResourceHelper;
import app.wheel.NumberWheelAdapter;
import app.wheel.StringWheelAdapter;
import calendar.view.CalendarDayCell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DayCalcFragment
		extends FeatureFragment
		implements DialogInterface.OnClickListener, CalendarListView.OnCellSelectedListener, CalendarListView.MonthlyCellCreatedListener, CkyWheelPickerView.WheelListener, DatePickerDialog2.Callback {

	/**
	 * Holder of the day-count input dialog while it is open; onClick clears it to null once any
	 * button of request code 0 is handled.
	 */
	private DialogHelper.InputHolder inputDialog;
	/**
	 * Formats the base date at the start of the result text, using a pattern taken from resources.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Base date as picked on the wheels, rebuilt by updateDDayInfo; updateResult works on a clone
	 * so this value stays unchanged.
	 */
	private Calendar calendar;
	/**
	 * Six labels that alternate "+" and "-", so only signIndex % 2 decides the sign.
	 */
	private String[] signLabels;
	/**
	 * Last month view created by the calendar list; shareResult reads its title, so it stays null
	 * until the list has built a month.
	 */
	private MonthView dayCellView;
	private CalendarListView calendarList;
	private TextView resultText, dDayInfoText;
	/**
	 * All five wheels are set up by createWheelPicker, so each reports back to this fragment
	 * through the WheelListener callbacks.
	 */
	private CkyWheelPickerView yearPicker, monthPicker, dayPicker, plusMinusPicker, dayCountPicker;
	
	/** date */
	private int yearValue, monthValue, dayValue;
	
	/**
	 * Last known wheel positions; onScrollFinished compares them with the current items so an
	 * unchanged wheel causes no recalculation.
	 */
	private int yearIndex, monthIndex, dayIndex;
	/**
	 * signIndex is a position in signLabels (0 to 5); dayCountIndex is zero-based, so the day
	 * count is dayCountIndex + 1.
	 */
	private int signIndex, dayCountIndex;
	
	/*
	 * 중요!! 다른 곳에서 사용되는 index 변경 시 주의! 
	 * ArraysAdapter의 인덱스와 연동됨
	 */
	private final int SIGN_PLUS = 0;
	/**
	 * Compared with signIndex % 2, so positions 1, 3 and 5 all mean subtraction.
	 */
	private final int SIGN_MINUS = 1;
	
	/**
	 * Upper bound used for the count wheel, the input filter, the input check and the hint text.
	 */
	private final int MAX_DAY_COUNT = 5000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		signLabels = new String[] { "+", "-", "+", "-", "+", "-" };
		
		// The date format and calendar must exist before onCreateView, because updateDDayInfo and
		// updateResult use them.
		dateFormat = new SimpleDateFormat(getString(ResourceIds.format_calendar_month_day), Locale.getDefault());
		calendar = Calendar.getInstance();
		
		CalendarDayCell.initResources(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The layout is inflated before the initialized check, so rootLayout is set even when null
		// is returned.
		rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_dday_calc, container, false);
		
		if (initialized) {
			return null;
		} else {
			applyFeatureArguments();
		}

		scrollView = (ScrollView) rootLayout.findViewById(ViewIds.daycalc_scrollview);
		
		// Pickers must exist before the calendar and updateDDayInfo, which read their current
		// items.
		setupPickers();
		setupCalendar();
		// The neutral button shows the current count, e.g. "+100" for the default dayCountIndex of
		// 99.
		setBottomButtonsWithNeutral(getString(ResourceIds.share1), getString(ResourceIds.changeDate), "+" + (dayCountIndex + 1));
		updateDDayInfo();
		
		return rootLayout;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Tells apart the numeric input dialog (code 0) and the share menu (code 1), since both
		// use this one listener.
		int dialogReqCode = DialogHelper.requestCode;

		if (dialogReqCode == 0) {
			if (inputDialog != null) {
				// The keyboard is hidden for every button, not only OK.
				ScreenMetrics.hideKeyboard(activity, inputDialog.editText);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String inputDdayAddStr = CursorUtils.getTextOrNull(inputDialog.editText);
					// Empty input shows a toast and leaves the count unchanged.
					if (!CursorUtils.isNotEmpty(inputDdayAddStr)) {
						ToastHelper.show(activity, ResourceIds.notice, ResourceIds.msg_plz_enter_text, 0);
					} else {
						// Non-numeric text becomes 0 and is dropped by the check that follows.
						int enterDayCount = CursorUtils.parseIntOrDefault(inputDdayAddStr, 0);
						if (enterDayCount > 0) {
							// Counts above 5000 get an alert and return early, so the end of this
							// branch, which clears inputDialog, is skipped.
							if (enterDayCount > MAX_DAY_COUNT) {
								String maxInputString = String.format(Locale.getDefault(), getString(ResourceIds.maxInputValueWithinXdays), MAX_DAY_COUNT);
								DialogHelper.showAlertWithMessage(activity, 0, android.R.drawable.ic_dialog_dialer, ResourceIds.notice, maxInputString, ResourceIds.ok, null, null);
								return;
							}
							// Projects the result from the normalized base date to reject a target
							// outside 1900–2050 before moving the wheel; e.g. base 2050-12-01 plus
							// 100 days lands in 2051 and is refused.
							Calendar dateDDai = Calendar.getInstance();
							dateDDai.set(yearValue, monthValue, dayValue);
							if (signIndex % 2 == SIGN_MINUS) {
								dateDDai.add(Calendar.DAY_OF_MONTH, (-1) * enterDayCount);
							} else {
								dateDDai.add(Calendar.DAY_OF_MONTH, enterDayCount);
							}
							int ddayYear = dateDDai.get(Calendar.YEAR);
							if (ddayYear > 2050 || ddayYear < 1900) {
								DialogHelper.showSimpleAlert(activity, 0, android.R.drawable.ic_dialog_dialer, ResourceIds.notice, ResourceIds.rangeIsFrom1900to2050, ResourceIds.ok, null, null);
								return;
							}
							
							// Moving the wheel, the button label and the result only when the
							// count differs avoids a recalculation for the same value.
							if (dayCountIndex != enterDayCount - 1) {
								dayCountIndex = enterDayCount - 1;
								dayCountPicker.scrollToItem(dayCountIndex, true);
								neutralButton.setText("+" + (dayCountIndex + 1));
								updateResult();
							}
						}
					}
				}
			}
			inputDialog = null;
		} else if (dialogReqCode == 1) {
			// Item 0 shares the calendar area as an image and falls back to text when that call
			// returns false; item 1 shares the text only.
			if (which == 0) {
				if (!isResultCalendarShown()) {
					shareResult();
				}
			} else if (which == 1) {
				shareResult();
			}
		}
	}
	
	/**
	 * calendar & 결과를 share 한다
	 */
	private void shareResult() {
		// Builds the shared text from the calculation line and then the month title of the
		// calendar.
		StringBuilder sb = new StringBuilder();
		appendText(sb, resultText);
		appendText(sb, dayCellView.getTitleView());
		shareText(sb.toString());
	}
	
	/**
	 * 달력 영역을 share 한다
	 */
	private boolean isResultCalendarShown() {
		// Hands the result calendar layout to shareViewAsImage and returns its boolean answer.
		LinearLayout layoutCal = (LinearLayout) rootLayout.findViewById(ViewIds.lytResultCalendar);
		return shareViewAsImage(layoutCal);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.btnCustomDate) {
			// 특정일자 선택 버튼
			onWheelClicked(yearPicker);
		} else if (id == ViewIds.btnCustomDday) {
			// D-day 직접입력 버튼
			onWheelClicked(dayCountPicker);
		} else if (id == ViewIds.btnBottomToday) {
			// Converts today's date to wheel indices: years start at 1900 and months and days at
			// 1, so e.g. 2024-03-05 gives indices 124, 2 and 4.
			int yearIndex = LunarCalendar.year - 1900;
			int monthIndex = LunarCalendar.month - 1;
			int dayIndex = LunarCalendar.day - 1;
			
			int currentYearIndex = yearPicker.getCurrentItem();
			int currentMonthIndex  = monthPicker.getCurrentItem();
			int currentDayIndex = dayPicker.getCurrentItem();

			// Only wheels whose position differs from today are scrolled.
			if (currentYearIndex != yearIndex) {
				yearPicker.scrollToItem(yearIndex, true);
		    }
			if (currentMonthIndex != monthIndex)  {
				monthPicker.scrollToItem(monthIndex, true);
		    }
			if (currentDayIndex != dayIndex)  {
				dayPicker.scrollToItem(dayIndex, true);
		    }
			
		} else if (id == ViewIds.btnBottomNegative) {
	        // Request code 1 routes the chosen share type to onClick(DialogInterface, int).
	        DialogHelper.showItemsDialogRes(activity, 1, android.R.drawable.ic_menu_share,
                    ResourceIds.share1,
                    ResourceHelper.getStringArray(SolarTermIds.shareTypes),
                    ResourceIds.cancel, this);
		} else if (id == ViewIds.btnBottomPositive) {
			// Request code 5 routes the chosen date to onDateSet2; the month is passed 1-based.
			DatePickerDialog2.showWithMask(activity, this, 5, new int[]{yearValue, monthValue+1, dayValue}, 0, false);
		} else if (id == ViewIds.btnBottomNetural) {
			// 증/감 일자 직접 입력
			onWheelClicked(dayCountPicker);
		} else {
			super.onClick(v);
		}
	}
	
	/** wheelpicker 초기 설정 */
	private void setupPickers() {
		dDayInfoText = (TextView) rootLayout.findViewById(ViewIds.txtDdayDateInfo);

		yearPicker = createWheelPicker(ViewIds.daycalc_date_year_wheelpicker_view);
		monthPicker = createWheelPicker(ViewIds.daycalc_date_month_wheelpicker_view);
		dayPicker = createWheelPicker(ViewIds.daycalc_date_day_wheelpicker_view);
		
		plusMinusPicker = createWheelPicker(ViewIds.daycalc_plusminus_wheelpicker_view);
		dayCountPicker = createWheelPicker(ViewIds.daycalc_daycount_wheelpicker_view);
		
		// The year wheel covers 1900–2050, so index 0 is 1900; this matches the range check in
		// updateResult.
		yearPicker.setAdapter(new NumberWheelAdapter(1900, 2050, "%d년", 5));
		yearPicker.setCurrentItem(LunarCalendar.year - 1900);
		
		monthPicker.setAdapter(new NumberWheelAdapter(1, 12, "%02d월", 4));
		monthPicker.setCurrentItem(LunarCalendar.monthIndex);
		
		// The day wheel starts with 31 days; after a month change, onScrollFinished passes it to
		// ImageUtils.refreshWheelPicker with the year value and the 1-based month.
		dayPicker.setAdapter(new NumberWheelAdapter(1, 31, "%02d일", 4));
		dayPicker.setCurrentItem(LunarCalendar.day - 1);
		
		plusMinusPicker.setAdapter(new StringWheelAdapter(signLabels, 3));
		// Index 2 is a "+" in the middle of the six labels, and signIndex is set to match so the
		// first sign change is detected.
		signIndex = 2;
		plusMinusPicker.setCurrentItem(2);

		dayCountPicker.setAdapter(new NumberWheelAdapter(1, MAX_DAY_COUNT, "%d일", 6));
		// Index 99 means a default count of 100 days; the field is set to match so only a real
		// change triggers updateResult.
		dayCountIndex = 99;
		dayCountPicker.setCurrentItem(99);
		
		resultText = (TextView) rootLayout.findViewById(ViewIds.txtCalcResult);
		
		rootLayout.findViewById(ViewIds.btnCustomDate).setOnClickListener(this);
		rootLayout.findViewById(ViewIds.btnCustomDday).setOnClickListener(this);
		rootLayout.findViewById(ViewIds.btnBottomToday).setOnClickListener(this);
	}
	
	private CkyWheelPickerView createWheelPicker(int id) {
		CkyWheelPickerView wheelView = (CkyWheelPickerView) rootLayout.findViewById(id);
		// Each wheel shows three rows, reports to this fragment and animates with an
		// anticipate-overshoot curve.
		wheelView.setVisibleItems(3);
		wheelView.setListener(this);
		wheelView.setInterpolator(new AnticipateOvershootInterpolator());
		attachScrollTouchListener(wheelView);
		return wheelView;
	}
	
	/** calendar 초기 설정 */
	private void setupCalendar() {
		calendarList = (CalendarListView) rootLayout.findViewById(ViewIds.listCalendar);
		calendarList.setOnSelectedListener(this);
		calendarList.setMonthlyCellCreatedListener(this);
		attachScrollTouchListener(calendarList);
	}
	
	/**
	 * Adds or subtracts the count from a clone of the base date, then shows the target month in
	 * the calendar list and the formula in resultText.
	 */
	private void updateResult() {
		int dayCount = dayCountIndex + 1;
		String operand;
		if (signIndex % 2 == SIGN_MINUS) {
			// Subtraction is done by negating the count, e.g. sign "-" with index 9 gives -10
			// days.
			dayCount *= -1;
			operand = "-";
		} else {
			operand = "+";
		}
		
		Calendar calResult = (Calendar) calendar.clone();
		calResult.add(Calendar.DATE, dayCount);
		int resultYear = calResult.get(Calendar.YEAR);
		// Out of range shows an alert and resets the count to 1 day, then recurses once; the
		// dayCountIndex != 0 guard stops further recursion if one day is still out of range.
		if (resultYear < 1900 || resultYear > 2050) {
			new AlertBuilder.DialogBuilder(activity).setIcon(DrawableRes.navbar_circlebtn_icon_info).setTitle(ResourceIds.notice).setMessage(ResourceIds.rangeIsFrom1900to2050).setPositiveText(ResourceIds.ok).show();
			
			if (dayCountIndex != 0) {
				dayCountIndex = 0;
				dayCountPicker.scrollToItem(dayCountIndex, true);
				neutralButton.setText("+" + (dayCountIndex + 1));
				updateResult();
			}
		} else {
			int resultMonth = calResult.get(Calendar.MONTH);
			int resultDay = calResult.get(Calendar.DATE);
	
			// The calendar list is cleared and given only the month of the result, with the result
			// day (month converted to 1-based).
			calendarList.reset();
			calendarList.addMonth(resultYear, resultMonth + 1, resultDay);
			calendarList.updateAdapter();
			
			StringBuilder sb = new StringBuilder();
			// The HTML puts the operand and absolute count in large colored text, e.g. "+ 100" for
			// index 99; fromHtml renders the tags.
			sb.append(String.format("%s <big><font color=#0067ae>%s %d</font></big><small>일</small> <big><b>=</b><big> ", dateFormat.format(calendar.getTime()), operand, Math.abs(dayCount)));
			resultText.setText(Html.fromHtml(sb.toString()));
		}
	}
	
	@Override
	public void onTextEntered(MonthView v, String text) {}
	
	@Override
	public void onScrollStarted(CkyWheelPickerView v) {}
	
	@Override
	public void onValueChanged(CkyWheelPickerView v, int oldValue, int newValue) {}
	
	@Override
	public void onScrollFinished(CkyWheelPickerView v) {
        // dateSet wins over resultSet below, which is fine because updateDDayInfo itself ends by
        // calling updateResult.
        boolean dateSet = false, resultSet = false;

		int resId = v.getId();
		if (resId == ViewIds.daycalc_date_year_wheelpicker_view) {
			int newYearIndex = yearPicker.getCurrentItem();
			if (yearIndex != newYearIndex) {
				yearIndex = newYearIndex;
				dateSet = true;
			}
		} else if (resId == ViewIds.daycalc_date_month_wheelpicker_view) {
			int newMonthIndex = monthPicker.getCurrentItem(); 
			if (monthIndex != newMonthIndex) { 
				monthIndex = newMonthIndex;
				// The day wheel is refreshed for the newly chosen month using yearValue, which
				// still holds the year from the last updateDDayInfo.
				ImageUtils.refreshWheelPicker(dayPicker, yearValue, newMonthIndex + 1);
				dateSet = true;
			}
		} else if (resId == ViewIds.daycalc_date_day_wheelpicker_view) {
			int newDayIndex = dayPicker.getCurrentItem();
			if (dayIndex != newDayIndex) {
				dayIndex = newDayIndex;
				dateSet = true;
			}
        } else if (resId == ViewIds.daycalc_plusminus_wheelpicker_view) {
            int newSignIndex = plusMinusPicker.getCurrentItem();
            if (signIndex != newSignIndex) {
				// Moving from one "+" to another, e.g. index 0 to 2, changes the sign index but
				// not the sign, so no recalculation is flagged.
				if (signIndex % 2 != newSignIndex % 2) {
					resultSet = true;
				}
				signIndex = newSignIndex;
				
				int colorRes;
				// Both the sign and count wheels are colored, using a theme color for "+" and a
				// fixed ARGB value for "-".
				if (signIndex % 2 == SIGN_PLUS) {
					colorRes = resources.getColor(ColorRes.solarText);
				} else {
					colorRes = 0xFF2685B5;
				}
				
				plusMinusPicker.setValueTextColor(colorRes);
				dayCountPicker.setValueTextColor(colorRes);
			}
        } else if (resId == ViewIds.daycalc_daycount_wheelpicker_view) {
			int newDayCountIndex = dayCountPicker.getCurrentItem();
			if (dayCountIndex != newDayCountIndex) {
				dayCountIndex = newDayCountIndex;
				resultSet = true;
			}
		}
		
		if (dateSet) {
			updateDDayInfo();
		} else if (resultSet) {
			updateResult();
		}
	}
	
	/** 날짜 정보 */
	private void updateDDayInfo() {
		// Reads the wheels directly so that callers do not depend on the cached indices being
		// current.
		yearIndex = yearPicker.getCurrentItem();
		monthIndex = monthPicker.getCurrentItem();
		dayIndex = dayPicker.getCurrentItem();
		
		// Calendar is lenient by default, so a day past the month's end rolls over, e.g. year
		// 2023, February, day 31 becomes 2023-03-03; the normalized fields are read back below.
		calendar.set(yearIndex + 1900, monthIndex, dayIndex + 1);
		
		yearValue = calendar.get(Calendar.YEAR);
		monthValue = calendar.get(Calendar.MONTH);
		dayValue = calendar.get(Calendar.DATE);
		
		// Lunar conversion takes a 1-based month; a null result leaves the lunar part out of the
		// text.
		int[] lunarDate = LunarCalendar2.solarToLunar(yearValue, monthValue + 1, dayValue);
		
		String[] dayStrs = ResourceHelper.getDayNames();
		String holidayColorHtml = app.getThemeString(ResourceIds.ddayCalcDateInfoFmt);
		StringBuilder sb = new StringBuilder();
		sb.append(holidayColorHtml);
		// Week of year and weekday name each get their own theme-supplied opening tag, closed by
		// the literal </font> after them.
		sb.append(calendar.get(Calendar.WEEK_OF_YEAR));
		sb.append("</font> <small>번째 주 </small>");
		sb.append(holidayColorHtml);
		// DAY_OF_WEEK runs from 1 (Sunday), hence the -1 to index the name array.
		sb.append(dayStrs[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		sb.append("</font>  ");
		
		if (lunarDate != null) {
			sb.append("<small><font color=\"#0099FF\">");
			sb.append("(음력 ");
			sb.append(lunarDate[0]);
			sb.append("년 ");
			sb.append(lunarDate[1]);
			sb.append("월 ");
			sb.append(lunarDate[2]);
			sb.append("일)");
			sb.append("</font></small>");
		}
		dDayInfoText.setText(Html.fromHtml(sb.toString()));
		// The result depends on the base date, so it is recomputed after every base date change.
		updateResult();
	}
	
	@Override
	public void onDateSet2(DatePickerDialog2 dialog, String tag, int year, int month, int day,
			boolean isLunar, boolean isLeapMonth) {
		int reqCode = dialog.getRequestCode();
		// Only request code 5 moves the wheels; the 1-based date is turned into wheel indices and
		// only the differing wheels are scrolled.
		if (reqCode == 5) {
			year -= 1900;
			month--;
			day--;
			
			int currentYearIndex = yearPicker.getCurrentItem();
			int currentMonthIndex = monthPicker.getCurrentItem();
			int currentDayIndex = dayPicker.getCurrentItem();
			
			if (currentYearIndex != year) {
				yearPicker.scrollToItem(year, true);
			}
			if (currentMonthIndex != month) {
				monthPicker.scrollToItem(month, true);
			}
			if (currentDayIndex != day) {
				dayPicker.scrollToItem(day, true);
			}
		}
	}
	
	@Override
	public void onDateCancel(DatePickerDialog2 dialog) {}
	
	/** [터치] */
	@Override
	public void onDaySingleTap(MonthView v, DateInfo dateInfo) {
        // A tap on a day in the result calendar opens a dialog for that day.
        new DayViewDialog(activity, dateInfo).show();
	}

	@Override
	public void onDayDoubleTap(MonthView v, DateInfo dateInfo) {}
	
	@Override
	public void onDayLongPress(MonthView v, DateInfo dateInfo) {}
	
	@Override
	public void onDayIndexSelected(MonthView v, int index) {}
	
	@Override
	public void onMonthCellCreated(MonthView v) {
		// Kept for shareResult; the title gets 5dp vertical padding, and the zoom and export
		// buttons are hidden here.
		dayCellView = v;
		TextView title = v.getTitleView();
		if (title != null) {
			int pd = ScreenMetrics.dpUnit * 5;
			title.setPadding(0, pd, 0, pd);
		}
		
		ImageView zoomin = v.getZoomInButton();
		if (zoomin != null) {
			zoomin.setVisibility(View.GONE);
		}
		ImageView export = v.getExportButton();
		if (export != null) {
			export.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWheelClicked(CkyWheelPickerView v) {
		int resId = v.getId();
		// Any of the three date wheels opens the date picker preset to the current base date, with
		// the month 1-based.
		if (resId == ViewIds.daycalc_date_year_wheelpicker_view
			|| resId == ViewIds.daycalc_date_month_wheelpicker_view
			|| resId == ViewIds.daycalc_date_day_wheelpicker_view) {

			DatePickerDialog2.showWithMask(activity, this, 5, new int[]{yearValue, monthValue+1, dayValue}, 0, false);
			
		} else if (resId == ViewIds.daycalc_daycount_wheelpicker_view) {
			// The count wheel opens a numeric input dialog with request code 0, answered in
			// onClick(DialogInterface, int).
			inputDialog = DialogHelper.buildInputDialog(activity, 0, android.R.drawable.ic_menu_day,
					ResourceHelper.getString(ResourceIds.input),
					ResourceHelper.getString(ResourceIds.msg_enter_the_numbers) + " (1 ~ " + MAX_DAY_COUNT + ")",
					null, InputType.TYPE_CLASS_NUMBER,
					ResourceHelper.getString(ResourceIds.ok),
					ResourceHelper.getString(ResourceIds.cancel),
					this);
			// The filter keeps typed values within 1–5000, and onClick checks the limit again.
			inputDialog.editText.setFilters(new InputFilter[] {new RangeInputFilter(1, MAX_DAY_COUNT)});
			inputDialog.editText.requestFocus();
		}
	}
}
