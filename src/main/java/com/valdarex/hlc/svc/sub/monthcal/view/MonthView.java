/*
 * Displays one month of a scrollable calendar list: a title bar, weekday labels, a fixed grid of
 * six rows by seven day cells, an optional large month number and an optional background picture.
 * `init` must run before `create`, because it fills the static settings shared by every instance:
 * preferences, dimensions, colours, the seasonal colour table and one gesture detector. `create`
 * uses those settings to pick a layout and wrap it in a `MonthView`. `bind` then fills the view
 * from a `MonthCalendar` and posts a delayed picture load, and `refreshCells` and `setLandscape`
 * read the bound model's weeks, so they need a prior `bind`. Clicks on the title, zoom and export
 * views go to the list's selection listener, and touches on day cells go through the shared
 * gesture detector.
 */
package com.valdarex.hlc.svc.sub.monthcal.view;

import app.calendar.cache.CalendarBackgroundCache;
import app.calendar.cache.DateInfo;
import app.calendar.cache.MonthCalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.BitmapUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import calendar.view.CalendarDayCell;

import java.io.File;
import java.util.List;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.calendar.LayoutIds;

public class MonthView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	// =============================
	// static global variables

	private static Context appContext;
	/**
	 * One detector serves every instance, so `onTouch` must tell the listener which month and cell
	 * it is handling before passing it an event.
	 */
	private static GestureDetector gestureDetector;
	private static CellGestureListener touchHandler;
	/**
	 * Set in `init` and cleared in `release`; `bind` checks it for null and treats a missing cache
	 * as "no picture".
	 */
	private static CalendarBackgroundCache calendarData;

	private static float titleTextSize, titleTextSizeLandscape;
	private static float titleBigTextSize, titleBigTextSizeLandscape;
	private static float monthBgTextSize, monthBgTextSizeLandscape;

	private static int cellTitleBg; 	// 셀의 상단 제목 배경색
	private static int cellDayOfWeekBg; // 셀의 요일 표시 배경색

	private static int dayOfWeekTxtColor; // 요일 문자 색
	private static int saturdayTxtColor; // 요일 - 토요일 문자 색
	private static int sundayTxtColor; // 요일 - 일요일 문자 색

	private static int bigNoTxtColor; // 큰 월 문자 색
	private static int bigNoCurrTxtColor; // 큰 월 문자 색(현재)
	private static int seasonBigNoTxtColor; // 계절배경모드의 큰 월 문자 색
	private static int seasonBigNoCurrTxtColor; // 계절배경모드의 큰 월 문자 색(현재)

	/**
	 * Read by `create`: 0 keeps the weekday labels from the layout, 1 starts weeks on Monday, 2
	 * starts weeks on Saturday.
	 */
	private static int firstWeekStart; // 주 시작 설정

	// 월별 계절 배경색 (제목 배경, 전체 배경) 배열
	// index: month
	private static int[][] gradientColors;
	private static boolean colorizedBg = false; // 월별달력 모두의 배경색 적용 여부
	private static boolean showGanji = false; // 간지 표시 여부
	private static boolean showMonthBgText = false; // 월배경문자 표시 여부
	/**
	 * `create` compares this and `wide720` with 1 to choose among four layouts; the stored
	 * preference defaults to 1.
	 */
	private static int bigLayout; // 큰 월별달력 사용
	private static int wide720; // 좁은면 720픽셀폭 사용 여부

	/**
	 * Read only inside `init`, so `setSeasonMode` must be called before `init` runs for it to
	 * change the big number colours.
	 */
	private static boolean seasonMode = false; // 계절배경모드 적용 여부


	// =============================
	// instance variables

	final Runnable loadImageRunnable = new Runnable() {
		// Runs on the UI thread after `bind` posts it, and reads `imagePath` when it runs rather
		// than when it was posted, so a later `bind` that clears the path makes it hide the
		// picture instead.
		@Override
		public void run() {

			// 불필요한 경우 아무 작업도 하지 않음
			if (imagePath == null) {
				pictureView.setVisibility(View.GONE);
				return;
			}
			
			// [주의]
			// 그리드가 화면에 표시되어야 레이아웃 크기를 알 수 있음

			// 사진의 크기 설정
			pictureParams.height = gridLayout.getMeasuredHeight();
			// The measured height stays 0 until the grid has been through a layout pass, so
			// running this too early would give the picture no height.
			pictureView.setLayoutParams(pictureParams);

			// 사진 로딩
			File file = new File(imagePath);
			// If the file for a cached path has been deleted, the picture stays hidden.
			if (file.exists()) {
				pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pictureView.setImageURI(Uri.fromFile(file));
				pictureView.setVisibility(View.VISIBLE);
			} else {
				pictureView.setVisibility(View.GONE);
			}
		}
	};

	private final CalendarListView listView; // holding view list

	private MonthCalendar monthModel; // data model
	private final TextView titleView;
	private final ImageView exportButton;
	private final ImageView zoomInButton;
	private final ViewGroup titleContainer; // 제목 컨테이너
	private final ViewGroup dayOfWeekContainer; // 요일 표시 컨테이너
	private final ImageView pictureView; // 사진뷰
	private final FrameLayout.LayoutParams pictureParams; // 사진뷰 레이아웃 매개변수
	private final LinearLayout rootLayout; // 루트 레이아웃
	private final LinearLayout gridLayout; // cell 그리드
	private final LinearLayout[] weekRows; // 주 줄
	private CalendarDayCell[][] cells; // 날자별 셀 배열

	private final TextView monthTextView; // 큰 월 표시용

	private String imagePath;

	/**
	 * Expects a layout whose grid has six row children, each with seven `LinearLayout` cells; each
	 * cell's touch listener is this object.
	 */
	public MonthView(CalendarListView listView, LinearLayout rootLayout) {
		super();

		this.listView = listView;
		this.rootLayout = rootLayout;
		titleView = rootLayout.findViewById(ViewIds.txtMonthTitle);
		titleView.setOnClickListener(this);
		zoomInButton = rootLayout.findViewById(ViewIds.imgZoomin);
		zoomInButton.setOnClickListener(this);
		exportButton = rootLayout.findViewById(ViewIds.imgExportImg);
		exportButton.setOnClickListener(this);
		titleContainer = rootLayout.findViewById(ViewIds.lytMonthTitle);
		dayOfWeekContainer = rootLayout.findViewById(ViewIds.lytMonthDayOfWeek);

		// 제목 padding
		int paddingTop = listView.getMonthTitlePaddingTop();
		// A negative value from the list means the layout's own top padding is kept.
		if (paddingTop >= 0) {
			titleView.setPadding(0, paddingTop, 0, titleView.getPaddingBottom());
		}

		// 월별달력 배경 설정
		pictureView = rootLayout.findViewById(ViewIds.imgPicture);
		pictureView.setAlpha(0.5f); // 50% 투명하게
		pictureParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// 날자별 셀 배열 및 레이아웃 구성
		gridLayout = rootLayout.findViewById(ViewIds.lytMonthGrid);
		weekRows = new LinearLayout[6]; /* 항상 6줄로 고정 */
		cells = new CalendarDayCell[6][7]; /* 항상 6줄 7칸으로 고정 */
		// `imagePath` is still null during construction, so only `colorizedBg` decides whether the
		// last two rows get the inactive background; `bind` sets rows 4 and 5 again later.
		boolean applyBackground = !colorizedBg && (imagePath == null);
		for (int i = 0, j; i < 6; i++) { /* 항상 6줄 7칸으로 고정 */
			// week row 구성
			weekRows[i] = (LinearLayout) gridLayout.getChildAt(i);
			if (i >= 4 && applyBackground) { // 마지막 2줄에서만
				weekRows[i].setBackgroundResource(ColorRes.calendar_inactive_month_bg);
			}
			// day cell 구성
			for (j = 0; j < 7; j++) {
				LinearLayout dayLayout = (LinearLayout) weekRows[i].getChildAt(j);
				dayLayout.setOnTouchListener(this);
				// Each cell wraps its layout, and that layout is the view `onTouch` receives.
				cells[i][j] = new CalendarDayCell(dayLayout);
			}
		}

		// 큰 월 표시용
		monthTextView = rootLayout.findViewById(ViewIds.txtMonthText);
	}
	
	/**
	 * The layout is chosen from the static flags, e.g. `bigLayout` 1 with `wide720` 1 gives
	 * `monthlycal_big_month_w720`, and `bigLayout` 0 with `wide720` 0 gives `monthlycal_month`.
	 */
	public static MonthView create(ViewGroup parent, LayoutInflater inflater, CalendarListView listView) {
		int layoutId;
		if (bigLayout == 1) { // 큰 월별달력
			layoutId = wide720 == 1 ? LayoutIds.monthlycal_big_month_w720 : LayoutIds.monthlycal_big_month;
		} else {
			layoutId = wide720 == 1 ? LayoutIds.monthlycal_month_w720 : LayoutIds.monthlycal_month;
		}
		LinearLayout rootLayout = (LinearLayout) inflater.inflate(layoutId, parent, false);
		MonthView monthView = new MonthView(listView, rootLayout);
		// The tag lets code that holds only the root layout get back to its `MonthView`.
		rootLayout.setTag(monthView);
		if (firstWeekStart != 0) {
			LinearLayout dayOfWeekLayout = rootLayout.findViewById(ViewIds.lytMonthDayOfWeek);
			TextView[] textViews = new TextView[7]; // 요일 날자 표시용
			if (firstWeekStart == 1) { // 월요일 시작
				String[] days = ResourceHelper.getStringArray(SolarTermIds.firstWeekMonday);
				for (int i = 0; i < 7; i++) {
					textViews[i] = (TextView) dayOfWeekLayout.getChildAt(i);
					textViews[i].setText(days[i]);
				}
				// Monday start: position 0 gets the weekday colour and positions 5 and 6 get the
				// Saturday and Sunday colours. This overwrites whatever colours the layout gave
				// those positions.
				textViews[0].setTextColor(dayOfWeekTxtColor);
				textViews[5].setTextColor(saturdayTxtColor);
				textViews[6].setTextColor(sundayTxtColor);
			} else if (firstWeekStart == 2) { // 토요일 시작
				String[] days = ResourceHelper.getStringArray(SolarTermIds.firstWeekSaturday);
				for (int i = 0; i < 7; i++) {
					textViews[i] = (TextView) dayOfWeekLayout.getChildAt(i);
					textViews[i].setText(days[i]);
				}
				// Saturday start: positions 0 and 1 get the Saturday and Sunday colours, and
				// position 6 gets the weekday colour.
				textViews[0].setTextColor(saturdayTxtColor);
				textViews[1].setTextColor(sundayTxtColor);
				textViews[6].setTextColor(dayOfWeekTxtColor);
			}
		}
		return monthView;
	}

	// =========================================================================
	// for global control and initialization

	public static void init(Context context) {
		// Runs only once until `release` clears `appContext`, so later calls leave every static
		// value unchanged. To re-read `bigLayout`, `wide720` or `firstWeekStart`, call `release`
		// and then `init` again.
		if (appContext == null && context != null) {
			appContext = context;
			bigLayout = PrefsUtils.getInt("55748999055", 1);

			Resources res = appContext.getResources();
			titleTextSize = res.getDimension(DimenRes.monthCalendarTitleTextsize);
			titleTextSizeLandscape = res.getDimension(DimenRes.monthCalendarTitleTextsizeLandscape);
			titleBigTextSize = res.getDimension(DimenRes.monthCalendarTitleBigTextsize);
			titleBigTextSizeLandscape = res.getDimension(DimenRes.monthCalendarTitleBigTextsizeLandscape);
			monthBgTextSize = res.getDimension(DimenRes.monthlyCalMonthBgTextSize);
			monthBgTextSizeLandscape = res.getDimension(DimenRes.monthlyCalMonthBgTextSizeLandscape);
			cellTitleBg = ContextCompat.getColor(context, ColorRes.monthlyCalCellTitleBg);
			cellDayOfWeekBg = ContextCompat.getColor(context, ColorRes.monthlyCalCellDayOfWeekBg);
			dayOfWeekTxtColor = ContextCompat.getColor(context, ColorRes.monthlyCalCellDayOfWeekTxt);
			saturdayTxtColor = ContextCompat.getColor(context, ColorRes.monthlyCalCellDayOfWeekSatdayTxt);
			sundayTxtColor = ContextCompat.getColor(context, ColorRes.monthlyCalCellDayOfWeekSundayTxt);
			bigNoTxtColor = ContextCompat.getColor(context, ColorRes.monthlyCalBigNoText);
			bigNoCurrTxtColor = 	ContextCompat.getColor(context, ColorRes.monthlyCalBigNoCurrText);

			if (seasonMode) {
				seasonBigNoTxtColor = ContextCompat.getColor(context, ColorRes.monthlyCalSeasonBigNoText);
				seasonBigNoCurrTxtColor = ContextCompat.getColor(context, ColorRes.monthlyCalSeasonBigNoCurrText);
			} else {
				// Without season mode, the season colours fall back to the plain ones, so `bind`
				// can use the season fields without checking the mode again.
				seasonBigNoTxtColor = bigNoTxtColor;
				seasonBigNoCurrTxtColor = bigNoCurrTxtColor;
			}

			// 계절별 색상 적용
			int spring_color1 = ContextCompat.getColor(context, ColorRes.springColor1);
			int spring_color2 = ContextCompat.getColor(context, ColorRes.springColor2);
			int summer_color1 = ContextCompat.getColor(context, ColorRes.summerColor1);
			int summer_color2 = ContextCompat.getColor(context, ColorRes.summerColor2);
			int autumn_color1 = ContextCompat.getColor(context, ColorRes.autumnColor1);
			int autumn_color2 = ContextCompat.getColor(context, ColorRes.autumnColor2);
			int winter_color1 = ContextCompat.getColor(context, ColorRes.winterColor1);
			int winter_color2 = ContextCompat.getColor(context, ColorRes.winterColor2);
			int[] january = new int[] { winter_color1, winter_color2 };
			int[] february = new int[] { winter_color1, winter_color2 };
			int[] march = new int[] { spring_color1, spring_color2 };
			int[] april = new int[] { spring_color1, spring_color2 };
			int[] may = new int[] { spring_color1, spring_color2 };
			int[] june = new int[] { summer_color1, summer_color2 };
			int[] july = new int[] { summer_color1, summer_color2 };
			int[] august = new int[] { summer_color1, summer_color2 };
			int[] september = new int[] { autumn_color1, autumn_color2 };
			int[] october = new int[] { autumn_color1, autumn_color2 };
			int[] november = new int[] { autumn_color1, autumn_color2 };
			int[] december = new int[] { winter_color1, winter_color2 };
			// Indexed by the zero-based `monthModel.month`; each entry is {title container colour,
			// root colour} as `bind` uses it. For example, month 5 (June) gets the summer pair.
			gradientColors = new int[][] { january, february, march, april, may, june, july, august, september, october, november, december };

			// 공유리소스 초기화
			calendarData = CalendarBackgroundCache.getInstance();
			loadShowGanji();
			loadShowMonthBgText();
			loadColorizedBg();
			touchHandler = new CellGestureListener();
			gestureDetector = new GestureDetector(context, touchHandler);

			// 설정 - 작은폭 720 사용 여부
			wide720 = HlcApplication.createInstance(context).getFontSetting();

			firstWeekStart = PrefsUtils.getInt("29074391562", 0);
		}
	}
	
	/**
	 * Clears only the context, the gesture objects and the cache; colours and flags keep their
	 * values until the next `init` reloads them.
	 */
	public static void release() {
		if (appContext != null) {
			appContext = null;
			gestureDetector = null;
			touchHandler = null;
			calendarData = null;
		}
	}
	
	// 계절배경모드 활성여부 기록
	public static void setSeasonMode(boolean b) {
		// Has no effect on colours until the next `init`.
		seasonMode = b;
	}
	
	/**
	 * Can be called again after the preference changes; the new value applies from the next
	 * `bind`.
	 */
	public static void loadShowGanji() {
		showGanji = PrefsUtils.getBoolean("월별목록_간지표시", false);
	}
	
	public static void loadShowMonthBgText() {
		showMonthBgText = PrefsUtils.getBoolean("월별목록_월배경문자표시", false);
	}

	/**
	 * A reload affects the next `bind`, but row backgrounds already set in existing constructors
	 * stay as they are.
	 */
	public static void loadColorizedBg() {
		colorizedBg = PrefsUtils.getBoolean("4374124773", false);
	}

	// =========================================================================
	// for instance use

	public void refreshCells() {
		// Visits only the cells that have a `DateInfo` in the bound month; cells past a week's
		// size or in unused rows are skipped.
		List<List<DateInfo>> weeks = monthModel.weeks;
		int weekCount = weeks.size();
		for (int i = 0, j, dayCount; i < 6; i++) { /* 항상 6줄 7칸으로 고정 */
			if (i < weekCount) {
				dayCount = weeks.get(i).size();
				for (j = 0; j < dayCount; j++) {
					cells[i][j].applyTextSizes();
				}
			}
		}
	}

	public CalendarListView getListView() {
		return listView;
	}

	public CalendarDayCell[][] getCells() {
		return cells;
	}

	public ImageView getExportButton() {
		return exportButton;
	}

	public LinearLayout getRootLayout() {
		return rootLayout;
	}
	
	public MonthCalendar getMonthModel() {
		return monthModel;
	}

	public TextView getTitleView() {
		return titleView;
	}
	
	public ImageView getZoomInButton() {
		return zoomInButton;
	}
	
	public boolean hasImage() {
		return imagePath != null;
	}
	
	@Override
	public void onClick(View v) {
		// Zoom and export both call `onDayIndexSelected` with the clicked view's id, so the
		// listener tells them apart by that id. A title tap passes the title's current displayed
		// text.
		if (listView != null) {
			final CalendarListView.OnCellSelectedListener listener = listView.getOnSelectedListener();
			if (listener != null) {
				int id = v.getId();
				if (id == ViewIds.imgZoomin) {
					listener.onDayIndexSelected(this, id);
				} else if (id == ViewIds.imgExportImg) {
					listener.onDayIndexSelected(this, id);
				} else if (id == ViewIds.txtMonthTitle) { // 제목 터치
					String text = ((TextView) v).getText().toString();
					listener.onTextEntered(this, text);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (listView != null) {
			final CalendarListView.OnCellSelectedListener listener = listView.getOnSelectedListener();
			if (listener != null) {
				v.getId();
			}
			// Returns true whenever a list is attached, so the long click counts as consumed even
			// without a listener.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// The detector's result decides whether the touch is consumed by this cell.
		touchHandler.setTarget(this, v);
		return gestureDetector.onTouchEvent(e);
	}

	public void bind(MonthCalendar monthModel, String title) {
		this.monthModel = monthModel;

		// With colourised backgrounds, the month's gradient pair colours the title bar and root,
		// and the inner title and weekday views are made transparent so the colour shows through.
		if (colorizedBg) {
			titleContainer.setBackgroundColor(gradientColors[monthModel.month][0]);
			rootLayout.setBackgroundColor(gradientColors[monthModel.month][1]);
			titleView.setBackgroundColor(Color.TRANSPARENT);
			dayOfWeekContainer.setBackgroundColor(Color.TRANSPARENT);
		} else {
			titleContainer.setBackgroundColor(cellTitleBg);
			dayOfWeekContainer.setBackgroundColor(cellDayOfWeekBg);
		}
		
		// 월별달력 사진
		boolean changed;
		// The cache takes a one-based month, so `monthModel.month` 0 looks up month 1.
		String path = (calendarData != null)
				? calendarData.getPath(monthModel.year, monthModel.month + 1)
				: null;
		if (path == null) {
			// The previous bitmap is released only if a picture had been set, because this view is
			// reused for other months.
			if (imagePath != null) {
				pictureView.setVisibility(View.GONE);
				BitmapUtils.releaseImage(pictureView);
			}
			if (!colorizedBg) {
				weekRows[4].setBackgroundResource(ColorRes.calendar_inactive_month_bg);
				weekRows[5].setBackgroundResource(ColorRes.calendar_inactive_month_bg);
			}
			changed = false;
		} else {
			// A reload is needed only for a new or different path; for example, binding the same
			// month twice keeps `changed` false and posts nothing.
			changed = imagePath != null
					? !path.equals(imagePath) : true;
			// The last two rows drop their inactive background so the picture shows behind them.
			weekRows[4].setBackground(null);
			weekRows[5].setBackground(null);
		}

		imagePath = path;

		boolean hasPicture = path != null;

		// 제목
		if (title == null) {
			// A title given by the caller is used as is; otherwise, with ganji on and lunar text
			// present, the lunar text is added in small type on a second line.
			if (showGanji) {
				if (monthModel.lunarText != null) {
					title = monthModel.title + "<br><small>" + monthModel.lunarText + "</small>";
				} else {
					title = monthModel.title;
				}
			} else {
				title = monthModel.title;
			}
		}
		// Parsed as HTML, so the title can carry `<br>` and `<small>` markup.
		titleView.setText(Html.fromHtml(title));

		// 월배경문자 표시
		if (showMonthBgText) {
			// The underline is removed again for other months, because a reused view may have been
			// underlined while it showed the current month.
			if (monthModel.isToday()) { // 현재달이면
				if (colorizedBg) {
					titleContainer.setBackgroundColor(gradientColors[monthModel.month][0]);
					monthTextView.setTextColor(seasonBigNoCurrTxtColor);
				} else {
					monthTextView.setTextColor(bigNoCurrTxtColor);
				}
				// 밑줄 긋기
				monthTextView.setPaintFlags(monthTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				if (colorizedBg) {
					titleContainer.setBackgroundColor(gradientColors[monthModel.month][0]);
					monthTextView.setTextColor(seasonBigNoTxtColor);
				} else {
					monthTextView.setTextColor(bigNoTxtColor);
				}
				monthTextView.setPaintFlags(monthTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			}
			// Shown one-based, e.g. month 11 displays "12".
			monthTextView.setText(String.valueOf(monthModel.month + 1));
			monthTextView.setVisibility(View.VISIBLE);
		} else {
			monthTextView.setVisibility(View.GONE);
		}

		// 캘린더 필드 항목
		CalendarDayCell.initResources(appContext);
		List<List<DateInfo>> weeks = monthModel.weeks;
		int weekCount = weeks.size();
		// Rows beyond the model's week count are hidden; for example, a five-week month hides row
		// 5.
		for (int i = 0, j, dayCount; i < 6; i++) { /* 항상 6줄 7칸으로 고정 */
			if (i < weekCount) {
				weekRows[i].setVisibility(View.VISIBLE);
				List<DateInfo> week = weeks.get(i);
				dayCount = week.size();
				for (j = 0; j < dayCount; j++) {
					DateInfo day = week.get(j);
					CalendarDayCell cell = cells[i][j];
					cell.setDay(day);
					// Each cell is told whether this month has a background picture, before
					// `bindDay` draws it.
					cell.setSelectedFlag(hasPicture);
					cell.bindDay();
				}
			} else {
				weekRows[i].setVisibility(View.GONE);
			}
		}

		// load picture after layout so that the grid height is known
		if (changed) {
			// Uses the same 250 ms delay on every post; the runnable checks `imagePath` again when
			// it fires.
			rootLayout.postDelayed(loadImageRunnable, 250);
		}
	}

	public void setLandscape(boolean landscape) {

		// A static flag, so it changes the mode for every cell in every month view, not just this
		// one.
		CalendarDayCell.landscapeMode = landscape;

		// 날자 셀
		List<List<DateInfo>> weeks = monthModel.weeks;
		int weekCount = weeks.size();
		for (int i = 0, j, dayCount; i < 6; i++) { /* 항상 6줄 7칸으로 고정 */
			if (i < weekCount) {
				dayCount = weeks.get(i).size();
				for (j = 0; j < dayCount; j++) {
					// Like `refreshCells`, this needs a bound model and updates only the cells
					// that hold a day.
					cells[i][j].onOrientationChanged();
				}
			}
		}

		// 제목
		if (titleView != null) {
			// Chooses among four title sizes loaded in `init`, by layout size and orientation.
			if (bigLayout == 1) { // 큰 월별달력
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						landscape ? titleBigTextSizeLandscape : titleBigTextSize);
			} else {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						landscape ? titleTextSizeLandscape : titleTextSize);
			}
		}
		if (monthTextView != null) {
			monthTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					landscape ? monthBgTextSizeLandscape : monthBgTextSize);
		}
	}
}
