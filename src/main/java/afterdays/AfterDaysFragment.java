/*
 * Shows a user-chosen date, kept in preferences, with its solar, lunar and ganji details in a
 * header. It also fills a table with the dates reached by adding each offset in
 * ResourceTables.amounts, and tells how far that date lies from today. onCreateView wires the
 * views, loads the saved date and calls refreshResult. refreshResult redraws the header through
 * refreshHeaderViews, fills the cells and builds the today line with buildDiffText. Picking a date
 * in the picker stores it and redraws, and the bottom buttons share the result or reopen the
 * picker.
 */
package afterdays;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarex.hlc.ui.view.CkyMiniCalendarView;

import app.calendar.cache.CalendarData;
import app.constants.ResourceTables;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import calendar.ganji.GanjiCalendar;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the dialog-click and date-picker callback. The header date views send their clicks to
 * onClick(View) through setOnClickListener(this).
 */
public final class AfterDaysFragment extends FeatureFragment implements DialogInterface.OnClickListener, DatePickerDialog2.Callback {

	// 컨트롤
	private CkyMiniCalendarView miniCalendarView;
	private TextView solarDateView, weekOfYearView;
	private TextView lunarDateView, ganjiDateView;
	private TextView ganjiYearView, ganjiMonthView, ganjiDayView;
	private TextView todayResultView;

	// 결과 테이블셀들
	private ArrayList<DayInfoCell> resultCells;
	/**
	 * Set as a side effect of buildDiffText; refreshResult reads it right after that call to print
	 * the day count.
	 */
	private int dayDiff;
	/**
	 * refreshResult sets fromDate to the later of today and the target, and toDate to the earlier,
	 * so buildDiffText sees non-negative gaps. One of them is the targetDate array itself.
	 */
	private int[] fromDate, toDate;
	
	/**
	 * Holds {year, month 1-12, day}; a year of 0 makes refreshResult draw nothing.
	 */
	private int[] targetDate;
	/**
	 * todayCalendar is set to the target date at 01:00 and is read for weekday and week of year.
	 * scratchCalendar does the date arithmetic and is replaced by a fresh current-time instance on
	 * each refresh.
	 */
	private Calendar todayCalendar, scratchCalendar;

	/**
	 * Builds an HTML summary of up to three lines: years with leftover weeks and days, months with
	 * leftover days, and weeks with leftover days. It returns an empty string when no line
	 * applies, for example for a gap under 7 days.
	 */
	private String buildDiffText()
	{
		int diff = dayDiff = LunarCalendar.compareDates(fromDate, toDate);
		// 년, 월, 일 차이
		int yearDiff = ( fromDate[0] - toDate[0] ) * 12 + ( fromDate[1] - toDate[1] );	// 월 개념으로 년도 차이 구하기
		int monthDiff = yearDiff;		// 개월 수
		int weekDiff = 0;			// 주 수
		if ( diff > 0 ) {
			weekDiff = diff / 7;
		}	
		int dayDiffOfWeek = diff % 7;	// 주의 나머지 일 수
		int dayDiffOfMonth = fromDate[2] - toDate[2];	// 월의 나머지 일 수
		// Day-of-month went negative, so one month is borrowed and the prior month's length is
		// added. For the dates above, -15 becomes 1 month and -15 + 29 (February 2024) = 14 days.
		if ( dayDiffOfMonth < 0 ) {
			monthDiff--;
			Calendar prevMonth = Calendar.getInstance();
			// fromDate[1] is 1-based, so subtracting 2 gives the previous zero-based month. For
			// January this is -1, which the lenient Calendar rolls back to December of the year
			// before.
			prevMonth.set(fromDate[0], fromDate[1] - 2, 1);
			dayDiffOfMonth += prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// yearDiff is reused from here on for the days left after whole 365-day years.
		yearDiff = diff % 365;		// 년 단위를 뺀 나머지 일 수

		boolean updated = false;
		StringBuilder diffBuilder = new StringBuilder();
		// For 400 days this gives "1 년 5 주": the 35 leftover days are 5 weeks and 0 days, and a
		// zero part is left out.
		if ( dayDiff >= 365 ) {
			diffBuilder.append(dayDiff / 365);
			diffBuilder.append(" 년 ");
			// A leftover of 7 days or fewer adds nothing after the year count and leaves updated
			// false, so the next line gets no <br> before it.
			if ( yearDiff > 7 ) {
				int weekDiffOfYear = yearDiff / 7;
				int dayDiffOfYear = yearDiff % 7;
				if ( weekDiffOfYear > 0 ) {
					diffBuilder.append(weekDiffOfYear);
					diffBuilder.append(" 주 ");
				}
				if ( dayDiffOfYear > 0 ) {
					diffBuilder.append(dayDiffOfYear);
					diffBuilder.append(" 일");
				}
				updated = true;
			}
		}
		if ( monthDiff >= 0 && dayDiff > 30 ) {
			if ( updated ) {
				diffBuilder.append("<br>");
			}
			updated = true;
			diffBuilder.append("<b>");
			diffBuilder.append(monthDiff);
			diffBuilder.append("</b> 개월 ");
			if ( dayDiffOfMonth > 0 ) {
				diffBuilder.append(dayDiffOfMonth);
				diffBuilder.append(" 일");
			}
		}
		// weekDiff stays 0 unless diff is positive, so a zero gap never adds this line.
		if ( weekDiff > 0 ) {
			if ( updated ) {
				diffBuilder.append("<br>");
			}
			diffBuilder.append("<b>");
			diffBuilder.append(weekDiff);
			diffBuilder.append("</b>");
			diffBuilder.append(" 주 ");
			if ( dayDiffOfWeek > 0 ) {
				diffBuilder.append(dayDiffOfWeek);
				diffBuilder.append(" 일");
			}
		}
		return diffBuilder.toString();
	}

	/**
	 * Interleaves the first two characters of each argument: bold char of the first, plain char of
	 * the second, a line break, then the same for the second characters. Inputs shorter than two
	 * characters throw StringIndexOutOfBoundsException, which refreshHeaderViews catches.
	 */
	private String formatGanjiHtml(String hangul, String hanja) {
		StringBuilder 	buf = new StringBuilder();
		
		buf.append("<b>");
		buf.append( hangul.charAt(0) );
		buf.append("</b>");
		buf.append( hanja.charAt(0) );
		buf.append("<b><br>");
		buf.append( hangul.charAt(1) );
		buf.append("</b>");
		buf.append( hanja.charAt(1) );
		
		return buf.toString();
	}

	/**
	 * Must run before refreshHeaderViews, which writes into every view found here.
	 */
	private void initHeaderViews() {
		RelativeLayout	headerLayout;

		CkyMiniCalendarView.initWithContext(activity);
		headerLayout = (RelativeLayout) rootLayout.findViewById(ViewIds.headerLayout);
		miniCalendarView = (CkyMiniCalendarView) headerLayout.findViewById(ViewIds.miniCalendar);
		miniCalendarView.setTextSize( (int) ResourceHelper.getDimension(DimenRes.minicalendar_textsize) );	// 폰트 사이즈
		// The header height follows the mini calendar's default width, which initWithContext above
		// prepares.
		headerLayout.getLayoutParams().height = CkyMiniCalendarView.defaultWidth;
		solarDateView = (TextView) headerLayout.findViewById(ViewIds.headerInfo11);
		weekOfYearView = (TextView) headerLayout.findViewById(ViewIds.headerInfo12);
		lunarDateView = (TextView) headerLayout.findViewById(ViewIds.headerInfo21);
		ganjiDateView = (TextView) headerLayout.findViewById(ViewIds.headerInfo22);
		ganjiYearView = (TextView) headerLayout.findViewById(ViewIds.headerInfo31);
		ganjiMonthView = (TextView) headerLayout.findViewById(ViewIds.headerInfo32);
		ganjiDayView = (TextView) headerLayout.findViewById(ViewIds.headerInfo33);

		// These clicks go to onClick(View), which opens the date picker.
		solarDateView.setOnClickListener(this);
		weekOfYearView.setOnClickListener(this);
	}

	private void initResultViews() {
		// 결과 상단
		todayResultView = (TextView) rootLayout.findViewById(ViewIds.txtToday);
		View scrollLayout = rootLayout.findViewById(ViewIds.anniversary_result_scrolllayout);
		scrollLayout.setBackgroundResource(DrawableRes.shape_cccccc_stroke_1px_ffffff_solid_round_2px);

		// 날짜와 음력날짜 보여주는 셀들
		resultCells = new ArrayList<DayInfoCell>(15);
		// Cell layouts are looked up as consecutive ids from the first cell's id, so those ids
		// must be contiguous and in order. refreshResult indexes these 15 cells by position in
		// ResourceTables.amounts, so that table may hold at most 15 entries.
		for ( int i = 0; i < 15; i++ ) {
			RelativeLayout dateLayout = (RelativeLayout) rootLayout.findViewById(ViewIds.anniversary_passday01_tablecell_layout + i);
			DayInfoCell thisCell = new DayInfoCell(dateLayout);
			resultCells.add(thisCell);
		}
	}

	/**
	 * When nothing is saved, the parts default to LunarCalendar's year, month and day; the month
	 * is 1-based.
	 */
	private void loadTargetDate() {
		targetDate = new int[] {
			PrefsUtils.getInt("6025534121", LunarCalendar.year),
			PrefsUtils.getInt("6025534122", LunarCalendar.month),
			PrefsUtils.getInt("6025534123", LunarCalendar.day)
		};
	}

	/**
	 * Shares the content layout as an image and returns shareViewAsImage's result. onClick falls
	 * back to text sharing when this is false.
	 */
	private boolean isContentLayoutValid() {
		// 내용 영역을 이미지로 공유
		LinearLayout		contentLayout = (LinearLayout) rootLayout.findViewById(ViewIds.lytContents);
		return shareViewAsImage(contentLayout);
	}

	/**
	 * Writes the header texts, a separator, the today label and result, then each cell's solar,
	 * date and lunar texts behind its own separator line.
	 */
	private void buildShareText() {
		// 결과 공유
		StringBuilder shareText = new StringBuilder();
		appendText(shareText, solarDateView);
		appendText(shareText, weekOfYearView);
		appendText(shareText, lunarDateView);
		appendText(shareText, ganjiDateView);
		shareText.append("--------------------\n");
		shareText.append(ResourceHelper.getString(ResourceIds.today)).append('\n');
		appendText(shareText, todayResultView);

		shareText.append("--------------------\n");
		shareText.append(ResourceHelper.getString(ResourceIds.result)).append('\n');
		// 결과 셀들
		for ( DayInfoCell infoCell : resultCells ) {
			shareText.append("--------------------\n");
			appendText(shareText, infoCell.solarText);
			appendText(shareText, infoCell.dateText);
			appendText(shareText, infoCell.lunarText);
		}

		shareText(shareText.toString());
	}

	/**
	 * Returns false and draws nothing when no date is loaded. Otherwise it sets todayCalendar
	 * before refreshHeaderViews reads it, fills the cells, writes the today line and returns true.
	 */
	private boolean refreshResult() {
		if ( targetDate == null || targetDate[0] == 0 ) {
			return (false);
		}

		// 선택한 날짜 입력
		todayCalendar.set(
			targetDate[0],
			targetDate[1] - 1,
			targetDate[2],
			1, 0, 0
		);

		//
		// 선택한 날짜를 헤더에 표시
		//
		refreshHeaderViews();
		// 
		// 하단 영역 : 기념일 더하기
		//
		// 선택한 날짜의 밀리초 시간 구하기 
		scratchCalendar.set(
			targetDate[0],
			targetDate[1] - 1,
			targetDate[2]
		);
		// set(y, m, d) keeps scratchCalendar's hour, minute and second from when it was created.
		// So targetTime is the target date at that earlier clock time, not midnight.
		long targetTime = scratchCalendar.getTimeInMillis();
		// 선택한 날짜에 일 더한 날짜 구하기
		boolean rangeError = false;
		// Each pass restarts from the target date before adding, so offsets do not pile up; cell i
		// shows the target plus amounts[i] days.
		for ( int i = 0, amount = 0; i < ResourceTables.amounts.length; i++ ) {
			// 선택한 날짜에 일 더한 날짜 구하기 
			amount = ResourceTables.amounts[i];
			scratchCalendar.set(
				targetDate[0],
				targetDate[1] - 1,
				targetDate[2]
			);
			scratchCalendar.add(Calendar.DAY_OF_MONTH,	amount);
			// 2050년을 넘으면 이후 셀은 날짜만 표시
			if ( rangeError == false && scratchCalendar.get(Calendar.YEAR) > 2050 ) {
				// Once set it stays set, so every later cell is also bound without a label, and
				// the range notice is shown after the loop.
				rangeError = true;
			}

			// 해당 일자에 맞는 셀 정보로 결과를 화면에 표시
			DayInfoCell infoCell = resultCells.get(i);
			if ( rangeError ) {
				infoCell.bind(null, scratchCalendar);
			} else {
				infoCell.bind("<b>" + amount + "</b>" + "일 이후", scratchCalendar);
			}
		}

		//
		// 상단 영역 : 오늘 날짜(또는 현재 시간)부터 선택한 날짜까지 연-월-일 차이 구하기
		//
		// 오늘 날쨔나 현재 시간
		scratchCalendar = Calendar.getInstance();
		// 현재 시간 밀리초
		long currentTime = scratchCalendar.getTimeInMillis();
		// Since targetTime carries an earlier clock time, a target of today normally takes this
		// branch with dayDiff 0, shown as "0일". The same-day branch below needs both instants to
		// match to the millisecond.
		if ( currentTime > targetTime ) {
			// 선택한 날짜가 이미 지났다. 오늘에서 선택한 날짜까지의 차이를 구한다
			fromDate = new int[] { scratchCalendar.get(Calendar.YEAR), scratchCalendar.get(Calendar.MONTH) + 1, scratchCalendar.get(Calendar.DAY_OF_MONTH) };
			toDate = targetDate;
			String diffText = buildDiffText();		// 지난 년, 월, 주차 생성
			// A non-empty breakdown goes in small text under the count; an empty one adds nothing.
			if ( false == TextUtils.isEmpty(diffText) ) {
				diffText = "<br><small>" + diffText + "</small>";
			}
			// 상단에 지난 일수 표시
			if ( dayDiff == 0 ) {
				todayResultView.setText(Html.fromHtml("<u><b>" + dayDiff + "</b>일</u>" + diffText));
			} else {
				todayResultView.setText(Html.fromHtml("<u><b>" + dayDiff + "</b>일 이전</u>" + diffText));
			}
		} else if ( currentTime < targetTime ) {
			// 선택한 날짜가 오늘 이후이다. 선택한 날짜에서 오늘까지의 차이를 구한다
			fromDate = targetDate;
			// The roles swap here so that fromDate, now the target, stays the later date.
			toDate = new int[] { scratchCalendar.get(Calendar.YEAR), scratchCalendar.get(Calendar.MONTH) + 1, scratchCalendar.get(Calendar.DAY_OF_MONTH) };
			String diffText = buildDiffText();		// 남은 년, 월, 주차 생성
			if ( false == TextUtils.isEmpty(diffText) ) {
				diffText = "<br><small>" + diffText + "</small>";
			}
			// 상단에 남은 일수 표시
			todayResultView.setText(Html.fromHtml("<u><b>" + dayDiff + "</b>일 이후</u>" + diffText));
		} else {
			todayResultView.setText(getString(ResourceIds.onTheSameDay));
		}

		// The notice is shown only after all texts are updated, so the cells drawn so far stay
		// visible behind it.
		if ( rangeError ) {
			DialogHelper.showSimpleAlert(
				activity,
				0,
				DrawableRes.navbar_circlebtn_icon_info,
				ResourceIds.notice,
				ResourceIds.rangeIsFrom1900to2050,
				ResourceIds.ok,
				null,
				null);
		}
		return (true);
	}

	/**
	 * Reads todayCalendar, so refreshResult must set it first. DAY_OF_WEEK is 1 for Sunday, so
	 * subtracting 1 indexes the name table from 0.
	 */
	private void refreshHeaderViews() {
		// 입력한 달력에 날짜 입력
		miniCalendarView.setTitle( targetDate[0] + ResourceHelper.getString(ResourceIds.year_) + targetDate[1] + ResourceHelper.getString(ResourceIds.month) );
		miniCalendarView.updateDate( targetDate[0], targetDate[1], targetDate[2] );
		// 요일 이름
		String day =  LunarCalendar.dayOfWeekNames[ todayCalendar.get(Calendar.DAY_OF_WEEK) - 1 ];
		// 현재 달력의 양력
		String[] solar = CalendarData.getSolarTexts(activity, targetDate[1], targetDate[2]);
		// 입력한 양력 표시
		solarDateView.setText(Html.fromHtml("<big><b>" + targetDate[1] + "월 " + targetDate[2] + "일 </b></big><br>" + solar[0] + " " + solar[2]));
		// 입력한 주차 표시
		weekOfYearView.setText(Html.fromHtml("<b>" + todayCalendar.get(Calendar.WEEK_OF_YEAR) + "</b>주차<br>" + day));

		// 현재 달력의 간지
		String[] ganji;
		StringBuilder builderL = new StringBuilder();
		// lDate holds {year, month, day, leap flag}. When it is null, the lunar line stays empty,
		// the ganji texts use the solar month, and the three ganji cells are cleared.
		int[] lDate = LunarCalendar2.toLunarDate(targetDate[0], targetDate[1], targetDate[2]);
		// 음력 표시
		if (lDate != null) {
			builderL.append(lDate[0]);
			builderL.append("년 ").append(lDate[1]);
			builderL.append("월 ").append(lDate[2]);
			// A flag of 1 picks the leap-month label; any other value picks the plain lunar label.
			builderL.append("일 (").append(ResourceHelper.getString(lDate[3] == 1 ? ResourceIds.leap : ResourceIds.lunar)).append(')');
			// 음력 간지
			ganji = CalendarData.getLunarTexts(activity, lDate[1], targetDate[1]);
		}else {
			ganji = CalendarData.getLunarTexts(activity, targetDate[1], targetDate[1]);
		}
		lunarDateView.setText(Html.fromHtml(builderL.toString()));
		// 간지 표시
		ganjiDateView.setText(MessageFormat.format("{0}\n{1}", ganji[0], ganji[1] ));
		// 간지 년, 월, 일
		try {
			if (lDate != null) {
				// When the lunar year is behind the solar year, as for a solar January date still
				// in the previous lunar year, the previous year is used. Both year calls then ask
				// for March 1 of that year.
				int ganjiYear = lDate[0] < targetDate[0] ? targetDate[0] - 1 : targetDate[0];
				String ganjiDay2 = GanjiCalendar.yearGanjiHangul(ganjiYear, 3, 1);// 해당 달력의 간지 년( 한글 )
				String ganjiDayG2 = GanjiCalendar.yearGanjiHanja(ganjiYear, 3, 1);// 해당 달력의 간지 년( 한자 )
				String ganjiDayG3 = GanjiCalendar.dayGanjiHanja(targetDate[0], targetDate[1], targetDate[2]);// 해당 달력의 간지 일( 한자 )
				String ganjiDay3 = GanjiCalendar.dayGanjiHangul(targetDate[0], targetDate[1], targetDate[2]);		// 해당 달력의 간지 일 ( 한글 )
				String ganjiDay;
				String ganjiDayG;
				// 입력한 일까지 반복하며 음력 1일이 나오면 간지 월을 다시 구한다
				int[] lDateTemp = null;
				ganjiDay = null;
				ganjiDayG = null;
				// Walks solar days 1 to the target day while tracking the lunar day. The month
				// ganji is refreshed on day 1 and whenever the lunar day is 1. So for a target of
				// the 10th with a lunar 1st on the 6th, the value from the 6th is kept.
				for ( int i = 1; i <= targetDate[2]; i++ ) {
					// 1일 부터 입력한 일까지 음력날짜를 가져온다
					if ( lDateTemp == null || lDateTemp[2] > 28 ) {
						// A full conversion happens only on the first day or once the lunar day
						// passes 28, where a lunar month may end. Otherwise the lunar day just
						// goes up by one.
						lDateTemp = LunarCalendar2.toLunarDateQuick(targetDate[0], targetDate[1], i);
					} else {
						lDateTemp[2]++;
					}

					if ( ganjiDay == null || lDateTemp[2] == 1 ) {
						ganjiDay = GanjiCalendar.monthGanjiHangul(targetDate[0], targetDate[1], i);		// 해당 달력의 간지 월 ( 한글 )
						ganjiDayG = GanjiCalendar.monthGanjiHanja(targetDate[0], targetDate[1], i);		// 해당 달력의 간지 월 ( 한자 )
					}
				}
				
				//
				// 간지 HTML 편집
				//
				ganjiYearView.setText( Html.fromHtml( formatGanjiHtml(ganjiDay2, ganjiDayG2) ) );
				ganjiMonthView.setText( Html.fromHtml( formatGanjiHtml(ganjiDay, ganjiDayG) ) );
				// Here the hanja string is passed first, so its characters are the bold ones.
				ganjiDayView.setText( Html.fromHtml( formatGanjiHtml(ganjiDayG3, ganjiDay3) ) );
			}else {
				ganjiYearView.setText(null);
				ganjiMonthView.setText(null);
				ganjiDayView.setText(null);
			}
		} catch ( Exception e ) {
			// Any failure clears all three ganji cells and logs, so no values from an earlier date
			// stay on screen.
			ganjiYearView.setText(null);
			ganjiMonthView.setText(null);
			ganjiDayView.setText(null);
			LogUtils.logException(e);
		}
	}

	/**
	 * Required by DialogInterface.OnClickListener; it does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// DatePickerDialog 처리

	@Override
	public void onDateSet2(DatePickerDialog2 dialog, String calendarType, int yyyy, int MM, int dd, boolean isYin, boolean isLeap) {
		// Picking the saved date again does nothing, so no preference writes happen and the results
		// are not redrawn.
		if ( PrefsUtils.getInt("6025534120", 0) != 0 &&
			 targetDate[0] == yyyy &&
			 targetDate[1] == MM &&
			 targetDate[2] == dd ) {
			return;
		}

		// The array is updated in place, so a fromDate or toDate that points to it sees the new
		// values.
		targetDate[0] = yyyy;
		targetDate[1] = MM;
		targetDate[2] = dd;

		// Only the final marker write passes true. A non-zero marker is what onCreateView and the
		// early return above check to know a date was saved.
		PrefsUtils.putIntWithCommit("6025534121", yyyy, false);
		PrefsUtils.putIntWithCommit("6025534122", MM, false);
		PrefsUtils.putIntWithCommit("6025534123", dd, false);

		// 변환 시작일 저장
		PrefsUtils.putIntWithCommit("6025534120", LunarCalendar.encodeYmdArray(targetDate), true);

		refreshResult();
	}

	@Override
	public void onDateCancel(DatePickerDialog2 dialog) {

	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 날짜 포맷 만들기
		if ( DayInfoCell.dateFormat == null ) {
			// The format is a static field shared by all instances, built once from the localized
			// month-day pattern.
			DayInfoCell.dateFormat = new SimpleDateFormat(getString(ResourceIds.format_calendar_month_day), Locale.getDefault());
		}
		// 기준이 되는 오늘 날짜
		todayCalendar = LocaleUtils.getCalendar();
		// 날짜 계산용 인스턴스
		scratchCalendar = Calendar.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation happens before the initialized check; when that flag is already set, the
		// method returns null without wiring the views.
		rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_afterdays_calc, container, false);
		if ( initialized == true ) {
			return (null);
		}

		applyFeatureArguments();
		// 헤더 컨트롤 초기화
		initHeaderViews();
		// 본문 컨트롤 초기화
		initResultViews();
		// 하단 콘트롤 레이블 입력
		setBottomButtons(
			getString(ResourceIds.share1),
			getString(ResourceIds.changeDate));

		// Views must be wired above before loadTargetDate and refreshResult write into them.
		loadTargetDate();
		refreshResult();
		
		// 저장된 날짜가 없으면 날짜 선택 다이얼로그 표시
		if ( 0 == PrefsUtils.getInt("6025534120", 0) ) {
			// With no saved marker, the picker opens on LunarCalendar's date, and the choice
			// arrives in onDateSet2.
			DatePickerDialog2.showWithMask(activity, this, 5, new int[] {
				LunarCalendar.year,
				LunarCalendar.month,
				LunarCalendar.day
			}, 0, false);
		}

		return rootLayout;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The negative bottom button offers sharing; the chosen item comes to the anonymous
		// listener below.
		if ( id == ViewIds.btnBottomNegative ) {
			// 보기 선택 다이얼로그
			DialogHelper.showItemsDialogRes(
				activity,
				0,
				android.R.drawable.ic_menu_share,
				ResourceIds.share1,
				ResourceHelper.getStringArray(SolarTermIds.shareTypes),
				ResourceIds.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 tries image sharing and falls back to text; item 1 shares text
						// directly.
						if ( which == 0 ) {
							// 이미지로 공유
							if ( isContentLayoutValid() == false ) {
								// 텍스트로 공유
								buildShareText();
							}
						} else if ( which == 1 ) {
							// 텍스트로 공유
							buildShareText();
						}
					}
				});
		} else if ( id == ViewIds.btnBottomPositive ||
				id == ViewIds.headerInfo11 ||
				id == ViewIds.headerInfo12	) {
			// The positive button and both header date texts reopen the picker at the current
			// targetDate.
			DatePickerDialog2.showWithMask(
				activity,
				this,
				5,
				targetDate,
				0,
				false);
		} else {
			// Any other id is handled by FeatureFragment.
			super.onClick(v);
		}
	}
	

}
