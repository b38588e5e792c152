/*
 * Shows calendar events as a D-day list inside a pager tab, with a row of category tabs that
 * filter it and three sort tabs that order it. refreshView is the entry point from onShowTab and
 * onTabReady. It builds the layout, tabs and ListView once per view lifetime and reapplies the
 * stored category and sort on each call. Sort state lives in sortIndex and the per-tab sortOrders
 * array, and category state in selectedCategory and pendingCategory; changes are pushed into
 * DdayListAdapter through setFilter and setSort. The editor and day view report back through
 * onActivityResult, which records edits and posts a delayed reload message to the handler.
 */
package app.dday.adapter;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultListener;
import app.base.ViewPagerFragment;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.calendar.day.CalendarDayFragment;
import R.EventEditorFragment;
import app.category.CategorySettingsFragment;
import app.dialog.DialogHelper;
import app.dialog.ProgressIndicator;
import screen.ScreenMetrics;
import app.helper.ConfigUtil;
import app.settings.SettingsFragment;
import app.store.Category;
import app.store.CategoryCache;
import app.util.LunarCalendar;
import app.util.ResourceHelper;
import app.widget.WidgetUpdater;

import java.util.ArrayList;

public final class DdayListFragment extends ViewPagerFragment {

	/**
	 * Content inflated from the list layout and added to indicatorLayout once; onDestroyView
	 * clears it, so the next refreshView inflates it again.
	 */
	private RelativeLayout rootLayout2;
	
	private LinearLayout categoryLayout;
	
	/**
	 * Indexed by sort position 0 to 2, in the order date, D-day, title; each tab's tag holds its
	 * index, and sortUnderline has one child per index.
	 */
	private RelativeLayout[] sortTabs;
	private LinearLayout sortUnderline;
	private RelativeLayout selectedSortTab;
	private LinearLayout selectedCategoryTab;
	
	private ListView listView;
	
	private DdayListAdapter adapter;
	
	/**
	 * All start at 1 in onCreate. pendingCategory is a category key that is selected once on the
	 * next refresh or scroll message and then reset to 0.
	 */
	private int sortIndex, selectedCategory, pendingCategory, listMode;
	/**
	 * Order per sort tab, toggled between 1 and 2; order 1 shows the down arrow or the upcoming
	 * label.
	 */
	private int[] sortOrders;
	
	/**
	 * pendingItem is the item opened in the editor, kept until the request 46 result says whether
	 * it was deleted or changed.
	 */
	private CalendarDate selectedItem, pendingItem;
	/**
	 * Created lazily by addToList and only appended to, so each holds an item at most once.
	 */
	private ArrayList addedItems, deletedItems, changedItems;
	
	private String titlePrefix;
	
	public DdayListFragment() {
    	super(4, ResourceHelper.getColor(ColorRes.frgmnt_ddaylist_theme), ResourceHelper.getString(ResourceIds.eventList));	
    }
	
	private final View.OnClickListener categoryClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Category tabs are the LinearLayouts built in createCategoryTab, and each one's tag
			// is its Category.
			final LinearLayout item = (LinearLayout) v;			
			selectCategoryTab(item);
			final Category c = (Category) item.getTag();

			selectedCategory = c.key;

			// The sort label is rewritten from the current order, then the adapter is filtered to
			// the new key and re-sorted; only the setSort call passes true.
			updateSortLabel(null);

			adapter.setFilter(c.key, false);
			adapter.setSort(sortIndex, sortOrders[sortIndex], true);
		}
	};
	
	private final View.OnClickListener sortClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {			
			onSortTabClick((Integer) v.getTag());
		}
	};
	
	/**
     * 카테고리 추가
     */
    private void addCategoryTab(Category c) {
    	// The tab is highlighted only when its key matches selectedCategory, so after a rebuild
    	// the previous selection stays highlighted.
    	createCategoryTab(c, (c.key == selectedCategory));
    }
    
    private void createCategoryTab(Category c, boolean select) {    	
    	final LinearLayout item = (LinearLayout) View.inflate(pager, LayoutIds.user_event_ctg, null);
    	item.setTag(c);    	
    	item.setOnClickListener(categoryClickListener);
    	
    	TextView txt = (TextView) item.getChildAt(0);
    	txt.setText(titlePrefix + c.title);
    	
    	categoryLayout.addView(item, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);    	
    	if(select) {
    		selectCategoryTab(item);
    	}
    }
    
    private void applyAddedItem(CalendarDate item) {
		if(item == null) {
			return;
		}
		// The adapter gets the item only the first time it is recorded; a repeated add of the same
		// item is ignored.
		final ArrayList list = addToList(addedItems, item);
		if(list != null) {
			addedItems = list;
			adapter.addEvent(item);			
		}
	}
    
    private void applyDeletedItem(CalendarDate item) {
		if(item == null) {
			return;
		}
		final ArrayList list = addToList(deletedItems, item);
		if(list != null) {
			deletedItems = list;
		}
		// copyFrom and the list refresh run even when the item was already recorded as deleted.
		item.copyFrom();
		adapter.notifyDataSetChanged();
	}
    
    private void applyChangedItem(CalendarDate item) {
		if(item == null) {
			return;
		}
		// A changed item is taken out of the adapter only on its first report; the reload posted
		// by onActivityResult rebuilds the list afterwards.
		final ArrayList list = addToList(changedItems, item);
		if(list != null) {
			changedItems = list;
			adapter.removeEvent(item);
			adapter.notifyDataSetChanged();
		}
	}
    
    /**
     * Returns the list to store back, or null when the item is already present, in which case the
     * tracked list is kept as it is.
     */
    private ArrayList addToList(ArrayList items, CalendarDate a) {
		final ArrayList ret;
		// A null list becomes a new one-item list, e.g. addToList(null, a) returns [a] and the
		// caller stores it.
		if(items == null) {
			ret = new ArrayList();
			ret.add(a);
			return ret;
		} else {
			if(items.contains(a) == false) {
				items.add(a);
				return items;
			}
		}
		return null;
	}
    
    private void reloadAdapter(int selCategory) {
    	// Unlike setupListView, which reuses the adapter, this always builds a new one; sortIndex
    	// must be in 0 to 2 because it indexes sortOrders.
    	adapter = new DdayListAdapter(pager);
    	adapter.setFilter(selCategory, false);
		adapter.setSort(sortIndex, sortOrders[sortIndex], false);
		listView.setAdapter(adapter);
    }
    
    private void openItemDetail(CalendarDate item) {
		if(item != null) {
			final CalendarEvent e = item.info;			
			// Only items with event info can be edited. pendingItem is set before the editor
			// opens, so the code 46 result knows which item a delete or change refers to.
			if(e != null) {
				pendingItem = item;
				EventEditorFragment.createForEvent(pager, e, new ResultListener() {
					@Override
					public void onResult(boolean success, Intent intent) {
						onActivityResult(46, (success) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					}
				});					
			}
		}
	}
    
    /**
     * Handler message that rebuilds the adapter and dismisses the progress indicator; see
     * handleExtraMessage.
     */
    private final int msgReload = 10;
    
    /**
     * Handler message that selects pendingCategory and then clears it.
     */
    private final int msgScroll = 11;
    
    private boolean loadCategoryPrefs() {		
    	// The pager extras are read only when the category key is present. Both values default to
    	// 1, and the result reports whether they were applied.
    	if(pager.hasExtra("151533152")) {
    		sortIndex = pager.consumeIntExtra("151533151", 1);
    		pendingCategory = pager.consumeIntExtra("151533152", 1);
    		return true;
    	} else {
    		return false;
    	}
	}
    
    private void setupTabs() {
    	// Tabs are built once per view lifetime; onDestroyView clears categoryLayout, so they are
    	// rebuilt under the new root.
    	if(categoryLayout == null) {
    		// 카테고리 탭 추가
            categoryLayout = (LinearLayout) rootLayout2.findViewById(ViewIds.lytCtgs);
            
            // The fixed tabs come first, in the order all, holiday, all events, followed by each
            // cached category.
            addCategoryTab(Category.createAll());
            addCategoryTab(Category.createHoliday());
            addCategoryTab(Category.createAllEvents());
            for(Category c : (ArrayList<Category>) CategoryCache.list) {
    			addCategoryTab(c);
    		}
            
            // Sort 탭 등록
            final int[] ids = {
    			ViewIds.userEventTabSortDateLayout,
    			ViewIds.userEventTabSortDdayLayout,
    			ViewIds.userEventTabSortTitleLayout
            };
            
            sortTabs = new RelativeLayout[ids.length];
            		
            for(int i=0; i<ids.length; i++) {
            	// Each tab's tag is its index, which sortClickListener passes to onSortTabClick
            	// and which also picks the matching underline child.
            	sortTabs[i] = (RelativeLayout) rootLayout2.findViewById(ids[i]);
            	sortTabs[i].setTag(i);
            	sortTabs[i].setOnClickListener(sortClickListener);
            }
            
            sortUnderline = (LinearLayout) rootLayout2.findViewById(ViewIds.userEventTabUnderLineLayout);		
    	}
    	
    	// Selecting another tab first and then the stored one restyles the stored tab on every
    	// refresh without flipping its order, so the user's sort choice is kept.
    	final int storedSortIndex = sortIndex;
    	selectSortTab(storedSortIndex == 0 ? 1 : 0, true);
    	selectSortTab(storedSortIndex, true);
	}
    
    private void refreshView() {		
    	if(rootLayout2 == null) {
    		rootLayout2 = (RelativeLayout) View.inflate(pager, LayoutIds.dday_list_fragment, null);
    		indicatorLayout.addView(rootLayout2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	}
    	
    	// Extras are checked on every refresh, so values passed in by the pager override the sort
    	// index before the tabs are styled.
    	loadCategoryPrefs();
    	setupTabs();
    	updateSortLabel(null);
    	setupListView();
    	
    	// A pending category of 0 or less skips the scroll, since scrollToCategory ignores keys of
    	// 0 or less anyway. It applies once, so a later refresh keeps the user's category.
    	if(pendingCategory > 0) {
    		scrollToCategory(pendingCategory);
    		pendingCategory = 0;
    	}
    }
	
	private void selectCategoryTab(LinearLayout item) {
		// Unavailable tab.
		if(item == null) {
			return;
		}
		
		// Padding is set again after each background change, so the old and new tab keep the same
		// vertical padding.
		final int pad = ResourceHelper.getDimensionPixelSize(DimenRes.userEventTagPaddingVert);
		// The previous tab goes back to the gray style unless it is the tab being selected again.
		if(selectedCategoryTab != null && selectedCategoryTab != item) {
			final TextView prevTxt = (TextView) selectedCategoryTab.getChildAt(0);
			prevTxt.setBackgroundResource(DrawableRes.tab_round_gray);
			prevTxt.setTextColor(ResourceHelper.getColor(ColorRes.gray_07_c2c2c2));
			prevTxt.setPadding(prevTxt.getPaddingLeft(), pad, prevTxt.getPaddingRight(), pad);
		}		
		selectedCategoryTab = item;
		
		final TextView txt = (TextView) item.getChildAt(0);
		txt.setBackgroundResource(DrawableRes.tab_round_sky);
		txt.setPadding(txt.getPaddingLeft(), pad, txt.getPaddingRight(), pad);
		txt.setTextColor(ResourceHelper.getColor(ColorRes.ddayListTabFocusTxt));
	}	
	
	/**
	 * Sort 탭 클릭
	 */
	private void onSortTabClick(int pos) {
		selectSortTab(pos, true);
	}
	
	private void selectSortTab(int pos, boolean sort) {
		// 현재 소팅 종류와 선택된 소팅 종류가 다르면 (이건 가령 최초 등록 시 DATE_ASC를 한번 소팅해내므로, 경우에 따라다름) 
		final Typeface defaultTypeface = app.getDefaultTypeface();
		// Switching tabs first turns the old tab off: its underline is hidden, its text turns gray
		// and plain, and its arrow is hidden. The D-day tab at index 1 is skipped for the arrow,
		// since it shows a label instead.
		if(sortIndex != pos) {
			// Disable current sort tab.
			sortUnderline.getChildAt(sortIndex).setVisibility(View.INVISIBLE);
			TextView txt = (TextView) sortTabs[sortIndex].getChildAt(0);
			txt.setTextColor(ResourceHelper.getColor(ColorRes.gray_07_c2c2c2));
			txt.setTypeface(defaultTypeface);
			if(sortIndex != 1) {
				((ImageView) sortTabs[sortIndex].getChildAt(1)).setVisibility(View.INVISIBLE);
			}
			
			// Select sort tab
			sortIndex = pos;
		}		
		
		// 현재 선택된 탭이 있고 그 탭이 이번 클릭해서 선택된 탭과 일치하면 정렬종류를 개체와 라벨(예, D-first)까지 바꾼다. [D-first]는 둘다 안되므로 별도처리. ㅡ.ㅡ;
		if(selectedSortTab != null && selectedSortTab == sortTabs[sortIndex]) {
			sortOrders[sortIndex] = (sortOrders[sortIndex] == 1)
									? 2: 1;
			
			if(sortIndex == 1) {
				updateSortLabel(null);
			} else {
				((ImageView)selectedSortTab.getChildAt(1)).setImageResource((sortOrders[sortIndex] == 1)
						? DrawableRes.arrow_down_38x24: DrawableRes.arrow_up_38x24);
			}			
		} else {
			// Otherwise the tab is styled as selected: bold focus text, horizontal padding, its
			// arrow or label for the current order, and its underline.
			selectedSortTab = sortTabs[sortIndex];
			
			final int pad = ResourceHelper.getDimensionPixelSize(DimenRes.frgmnt_eventlist_tabsort_horz_padding);
			selectedSortTab.setPadding(pad, 0, pad, 0);
			
			TextView txt = (TextView) selectedSortTab.getChildAt(0);
			txt.setTextColor(ResourceHelper.getColor(ColorRes.ddayListTabFocusTxt));
			txt.setTypeface(defaultTypeface, Typeface.BOLD);
			
			if(sortIndex == 1) {
				updateSortLabel(txt);
			} else {
				ImageView img = (ImageView) selectedSortTab.getChildAt(1);
				img.setImageResource((sortOrders[sortIndex] == 1)
										? DrawableRes.arrow_down_38x24: DrawableRes.arrow_up_38x24);
				img.setVisibility(View.VISIBLE);
			}

			sortUnderline.getChildAt(sortIndex).setVisibility(View.VISIBLE);
		}		
		
		// The adapter is null before setupListView and after onDestroyView, so sort changes made
		// then only restyle the tabs.
		if(adapter != null) {
			adapter.setSort(sortIndex, sortOrders[sortIndex], true);
		}
	}
	
	/**
	 * 디데이 정렬 라벨 수정
	 */
	private void updateSortLabel(TextView txt) {
		// Without a view the label goes to the D-day tab at index 1. The text follows the order of
		// the current sort index: 1 gives the upcoming label, and any other value gives the past
		// label.
		if(txt == null) {
			txt = (TextView) sortTabs[1].getChildAt(0);
		}
		txt.setText((sortOrders[sortIndex] == 1) ? ResourceIds.upcomingSchedule: ResourceIds.pastSchedule);
	}
	
	@Override
	public void onShowTab() {
		super.onShowTab();
		
		// Nothing is refreshed while the app is shutting down.
		if(app != null) {
			if(app.isShuttingDown()) {
				return;
			}
		}
		
		// Clearing selected keeps onTabReady from starting the initial reload unless selected is
		// set again.
		selected = false;
		
		refreshView();
	}
	
	@Override
	public void onTabReady() {
		super.onTabReady();
		
		if(app != null) {
			if(app.isShuttingDown()) {
				return;
			}
		}
		
		// On the first ready call the event store is cleared and a reload is posted 100 ms later
		// behind a progress indicator; selected is then cleared, so this runs once.
		if(selected) {			
			// 처음 시작은 loading
			CalendarEventStore.getInstance(pager).clear();
			ProgressIndicator.show(pager);			
			handler.sendEmptyMessageDelayed(msgReload, 100L);
			selected = false;
		}
		
		refreshView();
	}
	
	@Override
	public void handleExtraMessage(Message msg) {
		switch(msg.what) {
		// The adapter is rebuilt only while the ListView exists, but the progress indicator is
		// dismissed either way.
		case msgReload:
			if(listView != null) {
				reloadAdapter(selectedCategory);
			}			
			ProgressIndicator.dismissCurrent();
			break;
		case msgScroll:
			// Posted after a category result; clicking the matching tab highlights it and
			// refilters the adapter.
			scrollToCategory(pendingCategory);
			pendingCategory = 0;
			break;
		default:
			break;
		}
	}
	
	private void setupListView() {
		// The adapter survives refreshes and only gets its filter and sort reapplied; it is
		// recreated after onDestroyView.
		if(adapter == null) {
			adapter = new DdayListAdapter(pager);
		}
		adapter.setFilter(selectedCategory, false);
		adapter.setSort(sortIndex, sortOrders[sortIndex], false);		
				
		if(listView == null) {
			// Set ListView
			listView = new ListView(pager);
			listView.setDivider(new ColorDrawable(0));
			// The divider height is density times 8, e.g. 24 pixels at density 3.
			listView.setDividerHeight(ScreenMetrics.density * 8);
			listView.setBackgroundColor(appResources.getColor(ColorRes.ddayListBg));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// In mode 0 a tap opens the day view for the item's date parts, unless the
					// item has flag 1. In mode 1 it opens the editor. Day view results come back
					// as request 100.
					if(listMode == 0) {
						selectedItem = (CalendarDate) adapter.getItem(position);						
						if(selectedItem != null && (!selectedItem.hasFlag(1))) {
							CalendarDayFragment.newInstance(pager, selectedItem.date[0], selectedItem.date[1], selectedItem.date[2], new ResultListener() {
								@Override
								public void onResult(boolean success, Intent intent) {
									onActivityResult(100, (success) ? Activity.RESULT_OK: Activity.RESULT_CANCELED, intent);
								}
							});
						}
					} else if(listMode == 1) {
						openItemDetail((CalendarDate) adapter.getItem(position));
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
					final CalendarDate item = (CalendarDate) adapter.getItem(position);
					// Returning false for a missing item leaves the long press unhandled; every
					// other case consumes it.
					if(item == null) {
						return false;
					} else {
						String msg = null;
						// Items with noCount get the holiday message, and items without event info
						// get the not-editable message; only the rest open the editor.
						if(item.noCount) {
							msg = ResourceHelper.getString(ResourceIds.holidayCantBeModified);
						} else {
							if(item.info == null) {
								msg = ResourceHelper.getString(ResourceIds.thisItemCantBeEdited);
							}
						}
						if(msg != null) {
							// The alert dialog is shown only when ConfigUtil.showMessage returns
							// false.
							if(ConfigUtil.showMessage(pager, msg) == false) {
								DialogHelper.showAlertWithMessage(pager, 0, android.R.drawable.ic_dialog_alert,
										ResourceIds.notice, msg, ResourceIds.ok, null, null);
							}
						} else {
							openItemDetail(item);
						}
					}
					return true;
				}
			});
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, ViewIds.lytCtgAndSortTab);
			rootLayout2.addView(listView, params);  		
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setCurrentTab(int id) {
		if(id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
			SettingsFragment.newInstance(pager, null, new ResultListener() {
				@Override
				public void onResult(boolean success, Intent intent) {
					onActivityResult(12, (success) ? Activity.RESULT_OK: Activity.RESULT_CANCELED, intent);
				}
			});						
		} else if(id == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
			// Category keys of 100 or more are passed to the new-event editor; lower keys, such as
			// the default 1, become -1.
			final int key = (selectedCategory >= 100) ? selectedCategory: -1;
			EventEditorFragment.createForDate(pager, key, null, new ResultListener() {
				@Override
				public void onResult(boolean success, Intent intent) {
					onActivityResult(46, (success) ? Activity.RESULT_OK: Activity.RESULT_CANCELED, intent);
				}
			});
			selected = false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == 100) {
			if(resultCode == Activity.RESULT_OK) {
				// A reload happens only when the day view sets one of three boolean extras. In
				// that case all tabs are selected, a reload is posted after 100 ms and the widgets
				// are updated.
				if(intent != null && (intent.getBooleanExtra("11131718471081", false)
						|| intent.getBooleanExtra("11131718471083", false)
						|| intent.getBooleanExtra("11131718471082", false))) {
					selectAllTabs();
					if(handler != null) {
						ProgressIndicator.showWithResId(pager, ResourceIds.msg_plzwait);
						handler.sendEmptyMessageDelayed(msgReload, 100L);
					}
					WidgetUpdater.update(app);
				}
			}
		} else if(requestCode == 11 || requestCode == 12) {
			if(resultCode == Activity.RESULT_OK) {
				// A key above 0 becomes the pending category, resets sortIndex to 0 and rebuilds
				// the adapter for it; the tab itself is selected 500 ms later through msgScroll.
				final int selCtg = intent.getIntExtra(CategorySettingsFragment.EXTRA_VALUE, 0);
				if(selCtg > 0) {
					pendingCategory = selCtg;
					sortIndex = 0;
					reloadAdapter(pendingCategory);
					handler.sendEmptyMessageDelayed(msgScroll, 500L);
				}						
			}
		} else if(requestCode == 46) {
			if(resultCode == Activity.RESULT_OK) {
				if(intent == null) {
					return;
				}

				// Type 1 adds a new item built from the returned event and its solar date parts.
				// Type 2 records pendingItem as deleted and type 3 records it as changed. Any
				// other type returns without a reload.
				switch(intent.getIntExtra("resultok_type", 0)) {
					case 1: {
						final CalendarEvent e = (CalendarEvent) intent.getSerializableExtra("542374410421233");
						if(e == null) {
							return;
						}
						applyAddedItem(new CalendarDate(e, e.solarParts[0], LunarCalendar.todayMillis));
						break;
					}

					case 2:
						applyDeletedItem(pendingItem);
						break;

					case 3:
						applyChangedItem(pendingItem);
						break;

					default:
						return;
				}	

				ProgressIndicator.showWithResId(pager, ResourceIds.msg_plzwait);
				handler.sendEmptyMessageDelayed(msgReload, 100L);
				WidgetUpdater.update(app);
			}	
			// pendingItem is dropped after every code 46 result that reaches this line, including
			// cancelled ones.
			pendingItem = null;
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * Activity Life Cycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no pager at creation, initialized is set, so onCreateView returns no view.
		if(pager == null) {
			initialized = true;
		}
		
		sortIndex = selectedCategory = pendingCategory = 1;
		listMode = 0;
		sortOrders = new int[] {1, 1, 1};
		
		titlePrefix = getString(ResourceIds.symbolSharp);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if(initialized) {
			return null;
		}
		
		setLeftButton(DrawableRes.navbar_circlebtn_icon_settings);
		setRightButton(DrawableRes.navbar_circlebtn_icon_add);
		// Extras are read here as well, before the first refreshView.
		loadCategoryPrefs();
		return rootLayout;
	}
	
	@Override
	public void onDestroyView() {
		// Clearing these makes the next refreshView, setupTabs and setupListView rebuild the
		// layout, tabs, list and adapter.
		rootLayout2 = null;
		categoryLayout = null;
		listView = null;
		adapter = null;		
		super.onDestroyView();
	}
	
	/**
	 * 선택된 카테고리탭으로 이동
	 */
	public void scrollToCategory(int key) {
		// Keys of 0 or less are ignored. The first tab whose category key matches is clicked,
		// which runs categoryClickListener to highlight it and refilter; if none matches, nothing
		// changes. categoryLayout must already be built.
		if(key > 0) {
			final int cnt = categoryLayout.getChildCount();
			Category ctg;
			LinearLayout item;
			for(int i=0; i<cnt; i++) {
				item = (LinearLayout) categoryLayout.getChildAt(i);
				ctg = (Category) item.getTag();
				if(ctg != null && ctg.key == key) {
					item.performClick();					
					break;
				}
			}
		}
	}
}
