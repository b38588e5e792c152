/*
 * Shows calendar events as one scrolling list grouped by year and month. Pulling past the top or
 * bottom loads the year before the first loaded row or the year after the last one. loadYear
 * builds one year of rows: store events, today, and fixed day-offset marks, sorted, with a month
 * header before each new month and a year header in front. It then prepends or appends that block
 * to the items list the adapter shows. setupView loads the current year on first use, wires the
 * list once and moves toward today, and year loads after a pull or year button run later through
 * handler messages that read pullDirection.
 */
package app.calendar.yearly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;


import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;
import app.base.ResultListener;
import app.base.ViewPagerFragment;

import app.calendar.day.CalendarDayFragment;
import app.calendar2.YearlyListAdapter;

import R.EventEditorFragment;


import app.dialog.ProgressIndicator;

import app.settings.SettingsFragment;

import app.sort.StartComparator;

import app.toast.ToastHelper;

import screen.ScreenMetrics;

import app.util.CursorUtils;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.ResourceHelper;

import com.valdarex.hlc.R;
import com.valdarex.hlc.ui.view.p2r.PullToRefreshBase;
import com.valdarex.hlc.ui.view.p2r.PullToRefreshBase.Mode;
import com.valdarex.hlc.ui.view.p2r.PullToRefreshBase.OnPullEventListener;
import com.valdarex.hlc.ui.view.p2r.PullToRefreshBase.OnRefreshListener;
import com.valdarex.hlc.ui.view.p2r.PullToRefreshBase.State;
import com.valdarex.hlc.ui.view.p2r.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 연간일정을 보여주는 리스트 화면
 */
public final class YearlyListFragment extends ViewPagerFragment implements OnClickListener {

	/**
	 * Per-year values for 2000 through 2028, read at index year minus 2000 when naming a year
	 * header.
	 */
	private int[] yearLabels;

	/**
	 * Orders one year's rows before any header is inserted, so month grouping in loadYear depends
	 * on this order.
	 */
	private StartComparator sortComparator;

	private RelativeLayout layout;
	/**
	 * Pull-to-refresh wrapper; the plain ListView used for scrolling and selection comes from
	 * getRefreshableView.
	 */
	private PullToRefreshListView listView;

	/**
	 * All loaded years in ascending order, each a year header followed by month headers and event
	 * rows; the adapter reads the same list, so changes need notifyDataSetChanged.
	 */
	private ArrayList<CalendarDate> items;
	
	private YearlyListAdapter adapter;

	/**
	 * Last direction reported by the pull listener, or set by the year buttons; loadMessage
	 * handling reads it to choose the previous or next year.
	 */
	private Mode pullDirection;

	/**
	 * Year shown in the title and shared by prepareContent; scrolling, buttons, loads and resets
	 * all update it.
	 */
	private int currentYear;

	private String monthLabel;

	/**
	 * First visible position seen by onScroll; -1 forces a title update on the next scroll
	 * callback.
	 */
	private int lastFirstVisible;
	/**
	 * Posted 500 ms after a pull or a year button to load one more year in handleExtraMessage.
	 */
	private final int loadMessage = 20;

	private EventEditorFragment addEventHandle;
	
	/**
	 * Row opened by long click, kept so a delete result can find every row of that event; cleared
	 * after each request 46 result.
	 */
	private CalendarDate selectedItem;
	/**
	 * Posted 500 ms after a year button turned pulling off, to restore Mode.BOTH.
	 */
	private final int modeMessage = 21;
	/**
	 * Set when a year button asks for a year not yet loaded; the next loadMessage scrolls to that
	 * year's header and clears it.
	 */
	private boolean pendingScroll;

	
	public YearlyListFragment() {
		super(3, ResourceHelper.getColor(R.color.frgmnt_yearlylist_theme), ResourceHelper.getString(R.string.event));	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no pager, initialized is set so onCreateView returns no view.
		if (pager == null) initialized = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Nothing is built when onCreate marked the fragment as initialized.
		if (initialized) return null;
		
		yearLabels = ResourceHelper.getIntArray(R.array.holidays_include_sunday);
		sortComparator = new StartComparator(1);
	    
		setLeftButton(R.drawable.navbar_circlebtn_icon_settings);
		setLeftInButton(R.drawable.navbar_circlebtn_icon_share);
		setRightButton(R.drawable.navbar_circlebtn_icon_add);
		// The list is not inflated here; setupView adds it into indicatorLayout when the tab is
		// shown.
		return rootLayout;
	}
	
	@android.annotation.SuppressLint("InflateParams") 
	private void setupView() {
    	monthLabel = getString(R.string.month);
    	
    	// True only when this call loaded data itself, so an existing layout is refreshed only
    	// then.
    	boolean resolved;
    	if (items == null) {
    		// Passes false because on first use the adapter is still null until the lines below
    		// create it.
    		loadYear(LunarCalendar.year, false);
    		resolved = true;
    	} else resolved = false;
    	
    	// Reset so the next scroll callback recomputes the title year.
    	lastFirstVisible = -1;
    	
    	// 어댑터
    	if (adapter == null) {
    		// The adapter is made once; later calls hand it the current list, which onTabReady or
    		// onDestroyView may have replaced.
    		adapter = new YearlyListAdapter(pager, items);
    	} else adapter.setItems(items);
    	
    	// 연간달력 레이아웃 생성
		if (layout == null) {
			// Inflated only once per view lifetime; onDestroyView nulls it so the next call
			// inflates and wires everything again.
			layout = (RelativeLayout)View.inflate(pager, R.layout.yearly_list_fragment, null);
			indicatorLayout.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// The first child of the inflated layout is taken as the pull-to-refresh list.
			listView = (PullToRefreshListView)layout.getChildAt(0);
					
			// 위/아래로 새로고침 기능 지정
			listView.setMode(Mode.BOTH);

			listView.setAdapter(adapter);
			
			// Records the pull direction so the refresh listener and handler know which side was
			// pulled.
			listView.setOnPullEventListener(new OnPullEventListener() {
				@Override
				public void onPullEvent(PullToRefreshBase refreshView, State state, Mode direction) {
					pullDirection = direction;
				}
			});
			
			// 위/아래로 끌어당겨서 새로고침시 동작 정의
			listView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(PullToRefreshBase ptr) {
					// Both directions do the same: show progress and post loadMessage, which picks
					// the year from pullDirection; any other direction posts nothing.
					if (pullDirection == Mode.PULL_FROM_START) {
						// 위로 끌어당겨서 새로고침
						handler.sendEmptyMessageDelayed(loadMessage, 500);
						ProgressIndicator.show(pager);
					} else if (pullDirection == Mode.PULL_FROM_END) {
						// 아래로 끌어당겨서 새로고침
						handler.sendEmptyMessageDelayed(loadMessage, 500);
						ProgressIndicator.show(pager);
					}
					
				}
			});
	
			// 각 리스트 아이템 클릭 처리
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// Only rows tagged with a CalendarDate under key -1 respond; year headers
					// (flag 1) do not open the day view.
					CalendarDate listItem = (CalendarDate)view.getTag(-1);
					if (listItem == null) return;
					if (listItem.hasFlag(1)) return;
					
					// 일간캘린더로 이동
					CalendarDayFragment.newInstance(pager, listItem.date[0], listItem.date[1], listItem.date[2], new ResultListener() {
						@Override
						public void onResult(boolean success, Intent data) {
							onActivityResult(100, success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
						}
					});	
				}
			});
	
			// 각 리스트 아이템을 롱클릭하는 경우 처리
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
					CalendarDate listItem = (CalendarDate)view.getTag(-1);
					if (listItem == null) return false;
					// Year headers consume the long click without action; returning true keeps it
					// from also counting as a click.
					if (listItem.hasFlag(1)) return true;
					// noCount rows only show a notice that holidays cannot be modified.
					if (listItem.noCount) {
						ToastHelper.show(pager, R.string.notice, R.string.holidayCantBeModified, 0);
						return true;
					}
					
					// 각 아이템의 플래그에 따라서 선택/수정이 가능한지를 달리함
					final int flag = listItem.getFlag();
					// Rows with flag 4 or 5 consume the long click but are not editable.
					if (flag == 5 || flag == 4) return true;

					// 이벤트 수정 화면으로 이동
					selectedItem = listItem; // 결과 처리시 사용하기 위해 임시로 설정해 놓음
					EventEditorFragment.createForEvent(pager, listItem.info, new ResultListener() {
						@Override
						public void onResult(boolean success, Intent data) {
							onActivityResult(46, success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
						}
					});
					
					return true;
				}
			});
	
			// 리스트뷰의 스크롤상태 모니터링
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (lastFirstVisible != firstVisibleItem) {
						lastFirstVisible = firstVisibleItem;
						// The title follows the year of the top visible row and is recomputed only
						// when the first visible position changes.
						currentYear = items.get(firstVisibleItem).getYear();
						updateTitle(currentYear);
					}
				}
			});
			
			// Bottom buttons are wired together with the layout, so they are wired once per view
			// lifetime.
			setupButtons();
		} else {
			// Reused layout: notify only when this call reloaded items above.
			if (resolved) adapter.notifyDataSetChanged();
		}

		// 화면표시시, 오늘 날짜 위치로 동기화
		final int position = adapter.findTodayPosition();
		if (position >= 0) {
			final ListView openedListView = listView.getRefreshableView();
			if (openedListView != null) {
				final int firstVisiblePos = openedListView.getFirstVisiblePosition();
				final int lastVisiblePos = openedListView.getLastVisiblePosition();
				
				// Today is above the screen, so it becomes the top row.
				if (position < firstVisiblePos) {
					// 위쪽에 위치
					if (position < adapter.getCount()) openedListView.setSelection(position);
				} else if (position >= lastVisiblePos) {
					// 아래쪽에 위치
					final int offset = lastVisiblePos - firstVisiblePos;
					// Places today near the bottom edge: with first 10, last 20 and today at 35,
					// offset is 10 and selection goes to 24.
					final int adjust = position - offset - 1;
					if (adjust >= 0 && adjust < adapter.getCount()) {
						openedListView.setSelection(adjust);		
					}
				}
			}
		}
	}

	private void updateTitle(int year) {
		String titleFmt;
		// The theme prefix is expected to open the bold and font tags both suffixes close; Korean
		// locales add a small extra label after the year.
		if (LocaleUtils.checkKorean(pager)) titleFmt = "</font></b><small>\ub144</small>&nbsp;";
		else titleFmt = "</font></b>&nbsp;"; 
		titleView.setText(Html.fromHtml(app.getThemeString(R.string.yearlyListTitleFmt) + year + titleFmt + title));
	}

	private void setupButtons() {
		layout.findViewById(R.id.btnBottomNextYear).setOnClickListener(this);
		layout.findViewById(R.id.btnBottomToday).setOnClickListener(this);
		layout.findViewById(R.id.btnBottomPrevYear).setOnClickListener(this);
		layout.findViewById(R.id.btnBottomAddEvent).setOnClickListener(this);
		// The bottom button bar takes the toolbar color only when the colored status bar is used.
		if (useColoredStatusBar) layout.findViewById(R.id.lytButtons).setBackgroundColor(toolbarColor);
	}

	/**
	 * ensureUIThread only decides whether the adapter is notified at the end; loading and merging
	 * happen on the calling thread either way.
	 */
	private void loadYear(int year, boolean ensureUIThread) {
		final CalendarEventStore store = CalendarEventStore.getInstance(pager);
		final ArrayList tmpItems = new ArrayList();
		ArrayList temp;
		
		// 해당 연도 일정 조회
		temp = store.buildYearEvents(activity, year);
		if (!temp.isEmpty()) tmpItems.addAll(temp);
		
		temp = store.queryYearEvents(year, 3);
		if (!temp.isEmpty()) tmpItems.addAll(temp);

		// 오늘날짜 추가
		if (year == LunarCalendar.year) tmpItems.add(CalendarDate.ofToday());
		
		// 앞-100일/+100일 표시
		if (year == LunarCalendar.daysMinus1100[0]) tmpItems.add(CalendarDate.ofDaysFromToday(-100, LunarCalendar.daysMinus1100)); // 앞-100일
		if (year == LunarCalendar.daysMinus100[0]) tmpItems.add(CalendarDate.ofDaysFromToday(-200, LunarCalendar.daysMinus100)); // 앞-200일
		if (year == LunarCalendar.daysMinus300[0]) tmpItems.add(CalendarDate.ofDaysFromToday(-300, LunarCalendar.daysMinus300)); // 앞-300일
		if (year == LunarCalendar.daysMinus700[0]) tmpItems.add(CalendarDate.ofDaysFromToday(-1000, LunarCalendar.daysMinus700)); // 앞-1000일
		if (year == LunarCalendar.daysPlus100[0]) tmpItems.add(CalendarDate.ofDaysFromToday(100, LunarCalendar.daysPlus100)); // +100일
		if (year == LunarCalendar.daysPlus200[0]) tmpItems.add(CalendarDate.ofDaysFromToday(200, LunarCalendar.daysPlus200)); // +200일
		if (year == LunarCalendar.daysPlus300[0]) tmpItems.add(CalendarDate.ofDaysFromToday(300, LunarCalendar.daysPlus300)); // +300일
		if (year == LunarCalendar.daysPlus700[0]) tmpItems.add(CalendarDate.ofDaysFromToday(1000, LunarCalendar.daysPlus700)); // +1000일

		// 정렬
		Collections.sort(tmpItems, sortComparator);
		
		// 연도 헤더 추가
		CalendarDate header;
		// Flag 1 marks a year header; its date of January 1 gives it the same year as its rows for
		// getYear and prepareContent.
		header = new CalendarDate();
		header.setFlag(1, true);
		header.date = new int[] {year,1,1};
		header.description = String.valueOf(year);
		// Names are set only for 2000 through 2028 because yearLabels is read at year minus 2000;
		// for 2024 that is index 24.
		if (year >= 2000 && year <= 2028) {
			final int yyyy = yearLabels[year - 2000];
			header.name = String.format(getString(R.string.yearlyListHeaderFmt), yyyy);
		}

		// 각 월별 일정이 조회될때마다 항목을 추가함
		CalendarDate item, monthHeader;
		int i = 0, month;
		int size = tmpItems.size(), lastMonth = 0;
		// Inserting a header shifts the rest right, so i and size both grow past it: months 1,1,3
		// become H1,1,1,H3,3.
		while (i < size) {
			item = (CalendarDate)tmpItems.get(i);
			month = item.date[1];
			
			if (month != lastMonth) {
				// 첫번째 항목은 월 헤더를 추가하고 이후 월이 바뀌는 시점에서도 월 헤더를 추가함
				monthHeader = createMonthHeader(month);
				// The header shares its first row's date array, so date[0] carries the year and
				// prepareContent keeps it in range.
				monthHeader.date = item.date; // 헤더에 항목의 날짜정보 설정
				tmpItems.add(i, monthHeader); // 위치 삽입
				lastMonth = month;
				i++;
				size++;
			}
			i++;
		}
		
		// 조회한 일정을 현재 목록과 병합하여 목록 업데이트(현재 목록과의 날짜차이에 따라서 목록앞/뒤로 추가하며 연도 헤더/일자 헤더 추가)
		if (items == null) {
			items = new ArrayList();
			items.add(header);
			items.addAll(tmpItems);
		} else {
			if (items.isEmpty()) { // 이전 조회목록이 없는 경우
				items.add(header);
				items.addAll(tmpItems);
			} else {
				if (year > items.get(0).getYear()) { // 이전 조회목록 이후 연도 데이터를 조회한 경우
					items.add(header);
					items.addAll(tmpItems);
				} else { // 이전 조회목록 이전 연도 데이터를 조회한 경우
					items.add(0, header);
					items.addAll(1, tmpItems);	
				}
			}
		}
		
		// 어댑터 통지
		if (ensureUIThread) adapter.notifyDataSetChanged();
	}

	/**
	 * Flag 2 marks a month header; text is the number plus the month label, e.g. 3 followed by the
	 * label. Its date is set by the caller.
	 */
	private CalendarDate createMonthHeader(final int month) {
		CalendarDate header = new CalendarDate();
		header.setFlag(2, true);
		header.description = month + monthLabel;
		return header;
	}

	@Override
	protected void prepareContent() {
		// Nothing loaded means nothing to share.
		if (items == null) {
			shareText = "";
			return;		
		}
		
		// 현재선택 연도 일정데이터에서 연도에 해당하는 데이터만 추출
		int index = -1;
		final int size = items.size();
		
		// index stays -1 if no row has currentYear, and the share text is left empty then.
		for (int i = 0; i < size; i++) {
			if (items.get(i).date[0] == currentYear) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			shareText = "";
			return;
		}

		// 각 항목에 대한 기술데이터 획득
		final StringBuilder sb = new StringBuilder();
		CalendarDate item;
		// Walks from the first row of currentYear and stops at the first row of another year,
		// which relies on each year being contiguous.
		for (int i = index; i < size; i++) {
			item = items.get(i);
			if (item.date[0] != currentYear) break;
			
			// Year headers are framed by rule lines with the year and its stripped name.
			if (item.hasFlag(1)) {
				// 연도 헤더
				sb.append("====================\n");
				sb.append(item.description);
				sb.append('\n');
				sb.append(CursorUtils.stripHtmlTags(item.name));
				sb.append('\n');
				sb.append("====================\n");
			} else if (!item.hasFlag(2)) {
				sb.append(item.description);
				if (item.lunarIndex < 0) sb.append("   D+").append(Math.abs(item.lunarIndex));
				else sb.append("   D-").append(item.lunarIndex);
				sb.append('\n');
				
				// Solar rows give title 0 then sub label 1; other rows give sub label 0 then title
				// 1.
				if (item.isSolar()) {
					sb.append(item.getTitle(0)).append('\n');
					final String location = item.getSubLabel(1);
					if (location != null) sb.append(location);
				} else {
					final String note = item.getSubLabel(0);
					if (note != null) sb.append(note).append('\n');
					sb.append(item.getTitle(1));
				}
				sb.append('\n').append('\n');
			}
		}
		
		// HTML is stripped from the whole text once more before it is shared.
		shareText = CursorUtils.stripHtmlTags(sb.toString());
	}

	@Override
	public void onShowTab() {
		super.onShowTab();
		if (app != null && app.isShuttingDown()) return;
		
		// 페이지 데이터 생성
		selected = false;
		setupView();
	}

	@Override
	public void onTabReady() {
		super.onTabReady();
		if (app != null && app.isShuttingDown()) return;

		// When selected, the store cache is cleared and items dropped so setupView reloads the
		// current year from scratch.
		if (selected) {
			// 페이지 데이터 생성
			CalendarEventStore.getInstance(pager).clear();
			items = null;
			setupView();
			selected = false;
		} else setupView();
	}

	@Override
	public void handleExtraMessage(Message msg) {
		switch (msg.what) {
		case loadMessage:
			// 위/아래 끌어당겨서 새로고침 처리
			if (items != null && !items.isEmpty()) {
				// With 2023 through 2025 loaded, a top pull loads 2022 and any other direction
				// loads 2026.
				if (pullDirection == Mode.PULL_FROM_START) currentYear = items.get(0).getYear() - 1;
				else currentYear = items.get(items.size() - 1).getYear() + 1;
				
				loadYear(currentYear, true);
				listView.x();
				
				// 이전/다음년 버튼으로 새로고침한 경우 해당 연도로 스크롤
				if (pendingScroll) {
					pendingScroll = false;
					final int position = adapter.findYearHeaderPosition(currentYear);
					if (position >= 0) scrollToPosition(position, true);	
				}
			}
			// Progress is dismissed even when no year was loaded.
			ProgressIndicator.dismissCurrent(); 
			return;
		case modeMessage: // 이전/다음년 버튼클릭후 비활성화했던 새로고침 모드 복원
			listView.setMode(Mode.BOTH);
			return;
		}
	}

	@Override
	public void setCurrentTab(final int tabId) {
		// Ids are the title-bar buttons set up in onCreateView.
		if (tabId == R.id.viewPagerFrgmntTitleLeftInImgBtn) {
			// 기능: 공유
			reload();
		} else if (tabId == R.id.viewPagerFrgmntTitleLeftImgBtn) {
			// 기능: 설정 열기
			SettingsFragment.newInstance(pager, null, new ResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					onActivityResult(12, success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				}
			});
		} else if (tabId == R.id.viewPagerFrgmntTitleRightImgBtn) {
			// 기능: 일정 추가
			addEventHandle = EventEditorFragment.createNew(pager, new ResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					onActivityResult(46, success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Any of three boolean extras reloads the list from the current year.
		case 10: // 변경 플래그가 있으면 현재 연도로 다시 로드
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (data.getBooleanExtra("11131807409331", false)
				 || data.getBooleanExtra("11131807409333", false)
				 || data.getBooleanExtra("11131807409332", false)) {
					resetToCurrentYear();
				}
			}
			return;
		case 100: // 일간캘린더로 이동한 경우
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (data.getBooleanExtra("11131718471081", false)
				 || data.getBooleanExtra("11131718471083", false)
				 || data.getBooleanExtra("11131718471082", false)) {
					// After the day view reports a change, all tabs are selected and this list
					// reloads from the current year.
					selectAllTabs();
					resetToCurrentYear();
				}
			}
			return;
		case 46: // 행사일정 수정후
	        if (resultCode == Activity.RESULT_OK) {
	            // 일정 추가/수정후
	            if (data == null) return;
	           
	            // Result type 1 adds a row, 2 rebuilds after an edit, 3 removes the selected
	            // event's rows.
	            final int type = data.getIntExtra("resultok_type", 0);
	            switch (type) {
	            case 1:
	                // 추가
	                final CalendarEvent addedInfo = (CalendarEvent)data.getSerializableExtra("542374410421233");
	                if (addedInfo == null) break;
	                // Yearly or monthly events cannot be placed as a single row, so the whole
	                // list is rebuilt for the current year.
	                if (!addedInfo.hasNoYearlyOrMonthlyRepeat()) {
	                	resetToCurrentYear();
	                	break;
	                }
	                
					// 리스트의 일자에 맞는 위치를 찾아서 이벤트 추가
					final CalendarDate item = new CalendarDate(addedInfo);
					final int size = items.size();
					int addIndex = -1;
					
					// Starts at 1 to skip the first row and inserts before the first
					// non-year-header row whose dayNumber exceeds the event's solarYyyymmdd;
					// without one, the row is appended.
					for (int i = 1; i < size; i++) {
						if (!items.get(i).hasFlag(1) && items.get(i).dayNumber > addedInfo.solarYyyymmdd) {
							addIndex = i;
							break;
						}
					}
					if (addIndex >= 1) {
						items.add(addIndex, item);
						adapter.notifyDataSetChanged();	
					} else {
						items.add(item);
						adapter.notifyDataSetChanged();
					}
	                break;
	            case 2:
	                // 수정
					if (selectedItem != null) resetToCurrentYear();
	                break;
	            case 3:
	                // 삭제
	                final CalendarEvent currentRule = selectedItem.info;
	                int i;
	                CalendarEvent currentItem;
			        // Walks backward so removals do not shift unvisited indexes; rows match by the
			        // same object or the same id.
			        for (i = items.size() - 1; i >= 0; i--) {
			        	currentItem = items.get(i).info;
			        	if (currentItem != null && (currentItem == currentRule || currentItem.id == currentRule.id)) items.remove(i);
			        }
	        		adapter.notifyDataSetChanged();		
	                break;
	            }
	        }
	        
		    // 임시로 설정했던 선택 항목을 해제함
	        selectedItem = null;		    
			return;
		}
		// Other request codes go to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 새로고침 처리와 연도 초기화 표시작업
	 */
	private void resetToCurrentYear() {
		// Clears rather than nulls, so the adapter keeps the same list and loadYear sees it empty
		// and adds the header.
		if (items != null) items.clear();
		currentYear = LunarCalendar.year;
		loadYear(currentYear, true);
		// Set directly because the first visible position may not change, so onScroll would not
		// update the title.
		updateTitle(currentYear);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btnBottomNextYear) {
			// 기능: 다음년으로 이동
			if (listView.t()) return;
			
			// A loaded year is scrolled to, and pulling is off for 500 ms; earlier restore
			// messages are removed so only the latest fires.
			currentYear++;
			final int position = adapter.findYearHeaderPosition(currentYear);
			if (position >= 0) {
				scrollToPosition(position, true);
				updateTitle(currentYear);
				listView.setMode(Mode.DISABLED);
				handler.removeMessages(modeMessage);
				handler.sendEmptyMessageDelayed(modeMessage, 500);
			} else {
				// Not loaded yet: PULL_FROM_END makes the refresh load the year after the last
				// row, and pendingScroll scrolls there once it arrives.
				pullDirection = Mode.PULL_FROM_END;
				listView.setRefreshing(false);
				pullDirection = Mode.PULL_FROM_END;
				pendingScroll = true;
			}
		} else if (id == R.id.btnBottomPrevYear) {
			// 기능: 이전년으로 이동
			if (listView.t()) return;
			
			currentYear--;
			final int position = adapter.findYearHeaderPosition(currentYear);
			if (position >= 0) {
				scrollToPosition(position, true);
				updateTitle(currentYear);
				listView.setMode(Mode.DISABLED);
				handler.removeMessages(modeMessage);
				handler.sendEmptyMessageDelayed(modeMessage, 500);
			} else {
				// Not loaded yet: PULL_FROM_START makes the load pick the year before the first
				// row, then pendingScroll scrolls to its header.
				pullDirection = Mode.PULL_FROM_START;
				listView.E();
				pullDirection = Mode.PULL_FROM_START;
				pendingScroll = true;
			}
		} else if (id == R.id.btnBottomToday) {
			// 기능: 오늘날짜 표시
			int position = adapter.findTodayPosition();
			// Today is shown without animation; with no today row nothing moves.
			if (position >= 0) scrollToPosition(position, false);
		} else if (id == R.id.btnBottomAddEvent) {
			// 기능: 일정 추가(간편)
			addEventHandle = EventEditorFragment.createNew(pager, new ResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					onActivityResult(46, success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				}
			});
		}
	}

	/**
	 * 지정한 위치로 리스트를 스크롤함
	 * 
	 * @param position 아이템 위치
	 * @param smoothScroll 부드러운 스크롤을 사용하기 위한 여부
	 */
	private void scrollToPosition(int position, boolean smoothScroll) {
		final ListView openedListView = listView.getRefreshableView();
		if (openedListView != null) {
			// Smooth scrolling targets position + 1 with offset 0, while direct selection uses the
			// position as given.
			if (smoothScroll) ScreenMetrics.smoothScrollTo(openedListView, position + 1, 0);
			else openedListView.setSelection(position);
		}
	}

	@Override
	public void onDestroyView() {
		// 레퍼런스 완전해제
		layout = null;
		listView = null;
		adapter = null;
		items = null;
		super.onDestroyView();
	}
}
