/*
 * Lets the user search saved events by keyword, date range and category, sort the results by date
 * or title, and return a tapped result to the calling screen. onCreate builds the screen in a
 * fixed order: title bar, search fields restored from preferences, category and sort tabs, then
 * the result list. Each search first writes the keyword and both dates to preferences and then
 * asks the ScheduleAdapter to reload. Category and sort taps change the adapter's filter and sort
 * without saving anything. Date taps open a DatePickerDialog2, and onDateSet2 receives the chosen
 * dates.
 */
package com.valdarex.hlc.svc.sub.etc.search;

import alarm.CalendarDate;

import app.search.ScheduleAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import app.dialog.DatePickerDialog2;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.util.FeedbackHelper;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.util.CursorUtils;

import app.calendar.AnimIds;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import app.store.Category;
import app.store.CategoryCache;

import ads.banner.AdManager;

import app.toast.ToastHelper;
import ui.ToolbarBuilder;

import screen.ScreenMetrics;

/**
 * 이벤트 검색 리스트
 * 
 * 이벤트 리스트를 검색한다.
 * 카테고리별 또는 날짜별/제목별(오름차순/내림차순)의 검색/정렬이 지원된다.
 *
 */
public final class HlcSearchListActivity extends HlcBaseFragmentActivity implements OnClickListener, DatePickerDialog2.Callback {

	/**
	 * Root of the inflated layout, set in onCreate before any init method runs, because most view
	 * lookups are made through it.
	 */
	private RelativeLayout rootLayout;
	
	// 카테고리 탭
	private LinearLayout categoryContainer;
	/**
	 * Category tab that is currently highlighted, or null before the first selection;
	 * selectCategoryTab greys it out when another tab takes over.
	 */
	private LinearLayout selectedCategoryView;
	/**
	 * Category key passed to the adapter filter; loaded from preferences in initSearchFields and
	 * updated by each category tap.
	 */
	private int selectedCategoryId;
	
	// 날짜순/제목순 탭
	private RelativeLayout[] sortTabViews;
	/**
	 * Sort tab shown as selected, null until the first selectSortTab call; a tap on this same tab
	 * flips its direction instead of reselecting it.
	 */
	private RelativeLayout selectedSortTabView;
	private LinearLayout sortUnderLineLayout;
	/**
	 * One index shared by sortTabViews, sortDirections and the underline layout's children; 0 is
	 * the date tab and 1 the title tab, following the order of sortTabLayouts.
	 */
	private int sortTabIndex;
	private final int SORT_ASC = 1;
	private final int SORT_DESC = 2;
	/**
	 * One direction per sort tab, both SORT_ASC at start, so each tab keeps its own direction when
	 * the user switches between them.
	 */
	private int[] sortDirections;
	
	// 검색
	private EditText searchWordInput;
	private TextView dateFromText;
	private TextView dateToText;
	/**
	 * Start and end of the search range as {year, month, day}; encodeYmdArray packs them for
	 * comparison and storage.
	 */
	private int[] dateFrom;
	private int[] dateTo;
	
	private ListView resultList;
	private ScheduleAdapter resultAdapter;

	/**
	 * 카테고리 탭을 추가하고 선택 여부를 설정한다.
	 */
	private void addCategoryTab(Category category, boolean select) {
		// The tab's Category is kept as its tag, which categoryClickListener and the last-category
		// search in onCreate both read back.
		LinearLayout categoryLayout = (LinearLayout) View.inflate(HlcSearchListActivity.this, LayoutIds.user_event_ctg, null);
		categoryLayout.setTag(category);
		categoryLayout.setOnClickListener(categoryClickListener);
		
		// Child 0 of the inflated tab layout must be the TextView, because selectCategoryTab also
		// restyles getChildAt(0).
		TextView categoryText = (TextView) categoryLayout.getChildAt(0);
		categoryText.setText("#" + category.title);
		
		categoryContainer.addView(categoryLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the first tab, the all-categories entry, is added with select set to true.
		if (select) selectCategoryTab(categoryLayout);
	}
	
	/**
	 * 리스트뷰를 초기화한다.
	 */
	private void initResultList() {
		// Created after initCategoryTabs, so the earlier selectSortTab call found a null adapter;
		// the filter and sort it would have applied are set here instead, with false as the last
		// argument.
		resultAdapter = new ScheduleAdapter(HlcSearchListActivity.this, null);
		resultAdapter.setFilter(selectedCategoryId, false);
		resultAdapter.setSort(sortTabIndex, sortDirections[sortTabIndex], false);
		
		resultList = (ListView) findViewById(ViewIds.lstSearch);
		resultList.setAdapter(resultAdapter);
		resultList.setEmptyView(rootLayout.findViewById(ViewIds.txtEmptySearch));
		resultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Returns the tapped event's first two date parts and its title, a newline and its
				// description. setResult must run before finish so the caller receives RESULT_OK.
				CalendarDate calendarDate = (CalendarDate) resultAdapter.getItem(position);
				Intent data = new Intent();
				data.putExtra("495331019236", calendarDate.date[0]);
				data.putExtra("495331019237", calendarDate.date[1]);
				data.putExtra("495331019239", calendarDate.getTitle(1) + "\n" + calendarDate.description);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	/**
	 * 타이틀바 UI를 초기화한다.
	 */
	private void initTitleBar(String titleText) {
		ToolbarBuilder toolbar = new ToolbarBuilder(this, rootLayout, toolbarClickListener);
		toolbar.setTitle(titleText);
		toolbar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
		toolbar.setRightIcon(DrawableRes.ic_check_black_48dp);
	}
	
	/**
	 * 검색 필드를 초기화한다.
	 */
	private void initSearchFields() {
		// If nothing is stored, the keyword is null, the range runs from 1900.01.01 to
		// LunarCalendar's current year, month and day, and the category defaults to 3.
		String searchWord =
			PrefsUtils.getString("223798018692471", null);		// Last Search Word
		
		int searchDateFrom =
			PrefsUtils.getInt("223798018692473",			// Last Searched Begin Date
													LunarCalendar.encodeYmd(1900, 1, 1));
		int searchDateTo =
			PrefsUtils.getInt("223798018692472",				// Last Searched End Date
													LunarCalendar.encodeYmd(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day));
		selectedCategoryId =
			PrefsUtils.getInt("223798018692474",
																3);
		
		dateFrom = new int[] { 1900, 1, 1 };
		dateTo = new int[] { LunarCalendar.year, LunarCalendar.month, LunarCalendar.day };

		// 검색어
		searchWordInput = (EditText) rootLayout.findViewById(ViewIds.edtSearchWord);
		searchWordInput.setText(searchWord);
		searchWordInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action starts a search. Returning false for other actions lets the
				// default editor handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					performSearch();
					return true;
				}
				return false;
			}
		});
	
		dateFromText = (TextView) rootLayout.findViewById(ViewIds.txtSrchDateFrom);
		dateToText = (TextView) rootLayout.findViewById(ViewIds.txtSrchDateTo);
		
		// Replaces the defaults set above with the stored range. The format turns {1900, 1, 1}
		// into "1900.01.01".
		dateFrom = LunarCalendar.decodeYmd(searchDateFrom);
		dateFromText.setText(String.format("%04d.%02d.%02d", dateFrom[0], dateFrom[1], dateFrom[2]));

		dateTo = LunarCalendar.decodeYmd(searchDateTo);
		dateToText.setText(String.format("%04d.%02d.%02d", dateTo[0], dateTo[1], dateTo[2]));
	}
	
	/**
	 * 카테고리 목록을 탭 영역에 추가하고,
	 * 첫번째 항목(전체)을 기본 선택한다.
	 */
	private void initCategoryTabs() {
		categoryContainer = (LinearLayout) findViewById(ViewIds.searchTabScrollLayout);
		
		addCategoryTab(Category.createAll(), true);
		
		// The cast assumes CategoryCache.list holds Category items. Tabs follow its order after
		// the all tab.
		for (Category category : (java.util.List<Category>) CategoryCache.list)
			addCategoryTab(category, false);
		
		
		int[] sortTabLayouts = {
						ViewIds.searchTabSortDateLayout,
						ViewIds.searchTabSortTitleLayout,
				};
		
		// 날짜순/제목순
		sortTabViews = new RelativeLayout[sortTabLayouts.length];
		// Each tag is the tab's index, so sortTabClickListener can pass it to onSortTabSelected.
		for (int i = 0; i < sortTabViews.length; i++) {
			sortTabViews[i] = (RelativeLayout) rootLayout.findViewById(sortTabLayouts[i]);
			sortTabViews[i].setTag(i);
			sortTabViews[i].setOnClickListener(sortTabClickListener);
		}
	
		// 언더라인
		sortUnderLineLayout = (LinearLayout) findViewById(ViewIds.searchTabUnderLineLayout);
		
		// 초기 선택
		selectSortTab(0, true);
	}
	
	/**
	 * 검색 액션.
	 * 키보드를 감추고 어댑터의 refresh() 메소드를 호출하여 검색을 수행한다.
	 */
	private void performSearch() {
		// 키보드 감춤
		ScreenMetrics.hideKeyboard(HlcSearchListActivity.this, searchWordInput);
		
		// The adapter reads the search word and dates from these stored values.
		PrefsUtils.putString("223798018692471", CursorUtils.getTextOrNull(searchWordInput));
		// Both dates are saved even if the user left them out of order; onDateSet2 only warns
		// about that.
		PrefsUtils.putInt("223798018692473", LunarCalendar.encodeYmdArray(dateFrom));
		PrefsUtils.putInt("223798018692472", LunarCalendar.encodeYmdArray(dateTo));
		// Runs after the preferences are written so the reload sees the new values.
		resultAdapter.reload(true);
	}

	/**
	 * 지정한 카테고리 탭을 선택하고 이전 선택 탭을 미선택 처리한다.
	 * 선택/미선택 색상은 각각 파랑/회색으로 고정
	 */
	private void selectCategoryTab(LinearLayout selectedLayout) {
		// The vertical padding is applied to the old and new tab alike, so switching tabs does not
		// change their height.
		if (selectedLayout == null) return;
		
		int paddingVertical = ResourceHelper.getDimensionPixelSize(DimenRes.userEventTagPaddingVert);
		
		// Checking for the same view keeps a repeat tap on the current tab from greying it out
		// before it is highlighted again.
		if (selectedCategoryView != null && selectedCategoryView != selectedLayout) {
			TextView unselectedCategoryText = (TextView) selectedCategoryView.getChildAt(0);
			unselectedCategoryText.setBackgroundResource(DrawableRes.tab_round_gray);
			unselectedCategoryText.setTextColor(ResourceHelper.getColor(ColorRes.gray_07_c2c2c2));
			unselectedCategoryText.setPadding(unselectedCategoryText.getPaddingLeft(), paddingVertical, unselectedCategoryText.getPaddingRight(), paddingVertical);
		}
	
		selectedCategoryView = selectedLayout;
		TextView selectedCategoryText = (TextView) selectedCategoryView.getChildAt(0);
		selectedCategoryText.setBackgroundResource(DrawableRes.tab_round_sky);
		selectedCategoryText.setPadding(selectedCategoryText.getPaddingLeft(), paddingVertical, selectedCategoryText.getPaddingRight(), paddingVertical);
		selectedCategoryText.setTextColor(ResourceHelper.getColor(ColorRes.blue1_0067ae));
	}
	
	/**
	 * 정렬 탭 선택 이벤트 핸들러
	 */
	private final OnClickListener sortTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			onSortTabSelected((Integer) view.getTag());
		}
	};

	/**
	 * 날짜/제목 탭 중 하나를 선택한다. (탭 터치 액션)
	 */
	private void onSortTabSelected(int tabIndex) {
		selectSortTab(tabIndex, true);
	}
	
	/**
	 * 탭 선택 액션. 언더라인 이동, 정렬 방향 변경(글자 색상, 화살표 이미지 포함) 효과를 동반한다.
	 * 
	 * @param tabIndex			선택한 탭 인덱스
	 */
	private void selectSortTab(int tabIndex, boolean fromUserAction) {
		Typeface typeFace = app.getDefaultTypeface();
		
		// On a switch, the old tab's underline and text are reset using the old index before
		// sortTabIndex changes. After that, selectedSortTabView no longer equals the new tab, so
		// the else branch runs.
		if (sortTabIndex != tabIndex) {
			// 이전 탭 언더라인 선택 해제
			sortUnderLineLayout.getChildAt(sortTabIndex).setVisibility(View.INVISIBLE);
			
			TextView previousTabText = (TextView) sortTabViews[sortTabIndex].getChildAt(0);
			previousTabText.setTextColor(ResourceHelper.getColor(ColorRes.gray_07_c2c2c2));
			previousTabText.setTypeface(typeFace);
			
			sortTabIndex = tabIndex;
		}
		
		// Second tap on the same tab: SORT_ASC (1) becomes SORT_DESC (2) and back again. The arrow
		// shows down for ascending and up for descending.
		if (selectedSortTabView != null && selectedSortTabView == sortTabViews[sortTabIndex]) {
			// 이미 선택된 탭일 경우 정렬 순서를 변경한다.
			sortDirections[sortTabIndex] = (sortDirections[sortTabIndex] == SORT_ASC) ? SORT_DESC : SORT_ASC;
			
			ImageView selectedTabImage = (ImageView) selectedSortTabView.getChildAt(1);
			selectedTabImage.setImageResource((sortDirections[sortTabIndex] == SORT_ASC) ? DrawableRes.arrow_down_38x24 : DrawableRes.arrow_up_38x24);
		} else {
			// 다른 탭이 선택된 경우
			selectedSortTabView = sortTabViews[sortTabIndex];
			
			int padding = ResourceHelper.getDimensionPixelSize(DimenRes.frgmnt_eventlist_tabsort_horz_padding);
			selectedSortTabView.setPadding(padding, 0, padding, 0);
			
			TextView selectedTabText = (TextView) selectedSortTabView.getChildAt(0);
			selectedTabText.setTextColor(ResourceHelper.getColor(ColorRes.blue1_0067ae));
			selectedTabText.setTypeface(typeFace, Typeface.BOLD_ITALIC);
		
			ImageView selectedTabImage = (ImageView) selectedSortTabView.getChildAt(1);
			selectedTabImage.setImageResource((sortDirections[sortTabIndex] == SORT_ASC) ? DrawableRes.arrow_down_38x24 : DrawableRes.arrow_up_38x24);
			selectedTabImage.setVisibility(View.VISIBLE);
			
			// 언더라인 선택
			sortUnderLineLayout.getChildAt(sortTabIndex).setVisibility(View.VISIBLE);
		}
	
		// 리스트 정렬을 적용한다.
		if (resultAdapter != null)
			resultAdapter.setSort(sortTabIndex, sortDirections[sortTabIndex], true);
	}
	
	/**
	 * 카테고리 탭 터치 이벤트 핸들러
	 */
	private final OnClickListener categoryClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			LinearLayout selectedView = (LinearLayout) view;
			selectCategoryTab(selectedView);
			
			Category category = (Category) selectedView.getTag();
			// The filter is set with false and then the sort with true, which reapplies the
			// current sort to the newly filtered list.
			selectedCategoryId = category.key;
			
			// 선택 카테고리 변경에 따라 리스트 항목을 변경한다.
			resultAdapter.setFilter(category.key, false);
			
			// 현재 정렬 순서를 유지한다.
			resultAdapter.setSort(sortTabIndex, sortDirections[sortTabIndex], true);
		}
	};

	/* Activity Callbacks Begin */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 초기화 상태에 따라 화면 구성을 건너뛴다.
		if (introShown || exiting)
			return;
		
		setContentView(LayoutIds.search_list);
		
		// Must be set before initCategoryTabs, because selectSortTab reads sortDirections;
		// initSearchFields must also run before initResultList, which reads selectedCategoryId.
		sortDirections = new int[]{ SORT_ASC, SORT_ASC };
		rootLayout = (RelativeLayout) findViewById(ViewIds.searchLayout);

		initTitleBar(ResourceHelper.getString(ResourceIds.search));

		initSearchFields();
		initCategoryTabs();
		initResultList();
		applyBarColor();
		
		// Ad
		AdManager.loadBannerThrottled(HlcSearchListActivity.this, ViewIds.adLayout, 12000L);
		
		// Select Last Selected Category
		if (selectedCategoryId > 3) {
			int categoryCount = categoryContainer.getChildCount();
			for (int i = 0; i < categoryCount; ++i) {
				LinearLayout categoryLayout = (LinearLayout) categoryContainer.getChildAt(i);
				Category category = (Category) categoryLayout.getTag();
				
				if (category != null && category.key == selectedCategoryId) {
					categoryLayout.performClick();
					return;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		AdManager.removeBanner(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sets the transition used when leaving this screen: the next screen holds still while
		// this one slides down.
		overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
	}
	/* Activity Callbacks End */
	
	/* DatePickerDialog2 Callbacks Begin */
	@Override
	public void onDateSet2(DatePickerDialog2 dialog, String tag, int y, int m, int d, boolean isLunar, boolean isLeapMonth) {
		// Request code 1 comes from the start-date field in onClickDate; any other code is treated
		// as the end date.
		if (dialog.getRequestCode() == 1) {
			// Compares packed values. A start after the current end shows a toast and shakes the
			// field, but the new date is still stored and shown.
			if (LunarCalendar.encodeYmd(y, m, d) > LunarCalendar.encodeYmdArray(dateTo)) {
				// 시작 일자가 종료 일자보다 이후이면 경고한다
				ToastHelper.show(HlcSearchListActivity.this, ResourceIds.notice, ResourceIds.msg_exceed_input_range, Toast.LENGTH_SHORT);
				FeedbackHelper.shakeView(HlcSearchListActivity.this, dateFromText, 500L);
			}
			dateFrom = new int[] { y, m, d };
			dateFromText.setText(String.format("%04d.%02d.%02d", y, m, d));
		} else {
			// Same check for the end date against the current start date.
			if (LunarCalendar.encodeYmd(y, m, d) < LunarCalendar.encodeYmdArray(dateFrom)) {
				// 종료 일자가 시작 일자보다 이전이면 경고한다
				ToastHelper.show(HlcSearchListActivity.this, ResourceIds.notice, ResourceIds.msg_exceed_input_range, Toast.LENGTH_SHORT);
				FeedbackHelper.shakeView(HlcSearchListActivity.this, dateToText, 500L);
			}
			dateTo = new int[] { y, m, d };
			dateToText.setText(String.format("%04d.%02d.%02d", y, m, d));
		}
	}
	
	@Override
	public void onDateCancel(DatePickerDialog2 dialog) {
		// Nothing to do.
	}
	/* DatePickerDialog2 Callbacks End */
	
	@Override
	protected void applyBarColor() {
		super.applyBarColor();
		
		TextView positiveButton = (TextView) findViewById(ViewIds.btnBottomPositive);
		// Runs after the parent has styled the bars, and relabels the bottom positive button with
		// the reload string.
		positiveButton.setText(ResourceIds.reload);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes directly without calling super, so no result is set and the caller gets
		// RESULT_CANCELED.
		finish();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == ViewIds.btnBottomPositive) {
			// The bottom positive button reuses the toolbar's search branch by passing the right
			// toolbar button to it.
			toolbarClickListener.onClick(findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
		}
		
		else if (id == ViewIds.btnBottomNegative) {
			ScreenMetrics.hideKeyboard(HlcSearchListActivity.this, searchWordInput);
			finish();
		}
	}

	// 검색어 삭제 버튼 클릭 액션
	public void onClickClearSearchWord(View view) {
		// Reads the old text before clearing it. A search runs only if there was text, so that the
		// results drop the keyword filter; the keyboard is shown again in either case.
		String searchWord = CursorUtils.getTextOrNull(searchWordInput);
		searchWordInput.setText(null);
		
		if (!CursorUtils.isNullOrEmpty(searchWord)) {
			performSearch();
		}
		ScreenMetrics.showKeyboard(HlcSearchListActivity.this, searchWordInput);
	}
	
	// 타이틀바 버튼 클릭 액션
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			
			// Search Execution Button
			if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) { 
				performSearch();
			}
			
			// Back Key
			else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				finish();
			}
		}
	};
	
	public void onClickDate(View view) {
		int id = view.getId();

		// 키보드 감춤
		ScreenMetrics.hideKeyboard(HlcSearchListActivity.this, searchWordInput);
		
		// The request codes 1 and 2 passed here are what onDateSet2 uses to decide which end of
		// the range to update.
		if (id == ViewIds.txtSrchDateFrom) {
			// 시작 날짜
			DatePickerDialog2.showWithMask(HlcSearchListActivity.this, HlcSearchListActivity.this, 1, dateFrom, 0, false);
		} else if (id == ViewIds.txtSrchDateTo) {
			// 종료 날짜
			DatePickerDialog2.showWithMask(HlcSearchListActivity.this, HlcSearchListActivity.this, 2, dateTo, 0, false);
		}
	}
}
