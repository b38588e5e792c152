/*
 * Shows a list of D-day events that can be filtered by category chips and sorted by one of three
 * sort tabs, and lets the user add, edit or delete events. onCreate builds the toolbar, the
 * category and sort tabs and the swipe-enabled list, in that order. Taps, long presses and swipe
 * buttons lead either to the edit activity (request 46) or to a day fragment whose result is fed
 * back as request 100. Those results patch or rebuild the adapter and set three change flags,
 * which finishWithResult returns to the caller. State shared across methods includes categoryId,
 * sortMode and sortOrders, which drive the adapter, swipeMode, which links the swipe callbacks,
 * and pendingItem, which links editEvent to its result.
 */
package com.valdarex.hlc.svc.sub.ddaylist;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.banner.AdManager;

import app.dday.adapter.DdayListAdapter;

import alert.AlertBuilder;

import app.calendar.day.CalendarDayFragment;

import app.base.ResultListener;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.sub.etc.HlcEventEditActivity;
import com.valdarex.hlc.ui.view.CkySwipeListView;

import app.helper.ConfigUtil;

import app.dialog.DialogHelper;

import java.util.ArrayList;

import app.calendar.AnimIds;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import app.store.Category;
import app.store.CategoryCache;

import swipe.SwipeDefs;

import ui.ToolbarBuilder;

import app.util.LunarCalendar;
import app.util.ResourceHelper;

import app.widget.WidgetUpdater;

/**
 * Most handlers below assume onCreate got past its early return, since that is where the views,
 * tabs and adapter are created.
 */
public final class HlcDdayListActivity extends HlcBaseFragmentActivity {

    /**
     * Order values stored per tab in sortOrders and passed to the adapter as the sort direction;
     * the D-day tab label and the arrow icons are chosen by comparing against the ascending value.
     */
    private static final int SORT_DDAY_ASC = 1;
    private static final int SORT_DDAY_DESC = 2;

    /**
     * Sort tab indexes, used both as sortMode values and as indexes into sortTabs, sortOrders and
     * the underline's children; SORTTAB_DATE and SORTTAB_DDAY are also used below as child
     * positions 0 and 1 inside a tab layout.
     */
    private static final int SORTTAB_DATE = 0;
    private static final int SORTTAB_DDAY = 1;
    private static final int SORTTAB_TITLE = 2;

    /**
     * The list mode decides what a plain row tap does: view opens the day fragment, edit opens the
     * event editor.
     */
    private static final int LISTMODE_VIEW = 0;
    private static final int LISTMODE_EDIT = 1;

    private int listMode; // 0:일반, 1:수정

    // 상단 레이아웃

    private RelativeLayout rootLayout;
    /**
     * Created in setupListView; stays null when onCreate returns early, which is why onDestroy
     * checks it.
     */
    private CkySwipeListView eventListView;
    /**
     * Replaced by a fresh instance in refreshList, so other code must not keep its own reference
     * to the adapter.
     */
    private DdayListAdapter listAdapter;

    /**
     * Tracking lists are created on first use by addToList and stay null until then.
     */
    private ArrayList removedItems;
    private ArrayList updatedItems;
    private ArrayList addedItems;

    // 카테고리 및 정렬 탭 동작변수

    private LinearLayout selectedCategoryView;
    /**
     * Highlighted sort tab, compared by identity in selectSortTab to tell a new tab from a
     * repeated tap; null until the first selectSortTab call.
     */
    private RelativeLayout selectedSortTab;
    private RelativeLayout[] sortTabs;
    private LinearLayout sortUnderLine;
    private LinearLayout categoryContainer;
    private int categoryId; // 카테고리 선택

    private int sortMode; // 0:날자, 1:디데이, 2:타이틀
    /**
     * One order per sort tab, indexed by sortMode, so each tab keeps its own direction when the
     * user switches away and back.
     */
    private int[] sortOrders;

    // swipe 사용

    private SwipeDefs.SwipeMode swipeMode;

    // 액티비티 결과

    private boolean hasAddedEvent;
    /**
     * Set as the list changes; finishWithResult turns each one into a result extra.
     */
    private boolean hasEditedEvent;
    private boolean hasDeletedEvent;

    // 수정, 삭제 대상

    private CalendarDate pendingItem;
    /**
     * Set by editEvent just before the editor starts; onActivityResult for request 46 applies the
     * result to it and then clears it.
     */
    private CalendarDate clickedItem;


    // ============================================================
    // 본 액티비티가 처음 생성된다. 본 액티비티에서 사용하는 자원을 생성하고
    // 초기화 한다.
    // ============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first, and its state decides the early return below.
        super.onCreate(savedInstanceState);

        // Returning here skips the layout, tabs, list and banner entirely.
        if (introShown || app.isRestricted()) {
            return;
        }

        // 초기 변수 값 설정

        setContentView(LayoutIds.user_event_list);

        final Intent intent = getIntent();
        // Sort tab, initial category and list mode come from the launching intent; the defaults
        // are the D-day tab and view mode.
        sortMode = intent.getIntExtra("151533151", SORT_DDAY_ASC);
        int initialCategoryId = intent.getIntExtra("151533152", 0);
        listMode = intent.getIntExtra("151533154", LISTMODE_VIEW);
        // The filter starts at key 1 whatever the intent asked for; a requested category is
        // applied at the end of onCreate by simulating a tap on its chip.
        categoryId = 1;
        // Every tab starts in ascending order.
        sortOrders = new int[] { SORT_DDAY_ASC, SORT_DDAY_ASC, SORT_DDAY_ASC };

        // 초기 레이아웃 생성

        rootLayout = (RelativeLayout) findViewById(ViewIds.userEventLayout);
        final String title = getString(ResourceIds.eventList);
        // The order matters: setupTabs must fill sortTabs before updateSortLabel reads it, and
        // setupListView runs last, so the selectSortTab call inside setupTabs finds no adapter and
        // only styles the tabs.
        setupHeader(title);
        setupTabs();
        updateSortLabel(null);
        setupListView();

        // Loads the banner into the ad container, which the list is laid out above in
        // setupListView.
        AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);

        // 만일 초기 카테고리가 지정되었다면 해당 카테고리를 선택한다.

        if (initialCategoryId > 0) {

            // Looks for the chip whose tagged Category has the requested key; performClick runs
            // categoryClickListener, which highlights it, stores its key and re-filters the list.
            // Example: an initial key of 105 clicks the chip for the category with key 105, and if
            // none matches nothing changes.
            final int count = categoryContainer.getChildCount();
            LinearLayout layout;
            Category category;
            for (int n = 0; n < count; n++) {
                layout = (LinearLayout) categoryContainer.getChildAt(n);
                category = (Category) layout.getTag();
                // Skips any child that does not carry a Category tag.
                if (category == null) {
                    continue;
                }
                if (category.key == initialCategoryId) {
                    layout.performClick();
                    break;
                }
            }
        }
    }


    // ============================================================
    // 다른 액티비티의 결과를 처리한다.
    // ============================================================
    @Override
    protected void onActivityResult(final int requestCode,
                                   final int resultCode,
                                   final Intent intent) {

        // A result asking to close the app wins over every request code and ends the activity at
        // once.
        if (intent != null) {
            final boolean doClose = intent.getBooleanExtra("com.valdarex.hlcfree.exitApp", false);
            if (doClose) {
                exitApp();
                return;
            }
        }

        // Request 46 is the result of the event editor started by the header add button or by
        // editEvent.
        if (requestCode == 46) { // 일정 추가 및 편집

            if (resultCode == Activity.RESULT_OK) {
                // The result type chooses the action: 1 a new event, 2 and 3 act on pendingItem;
                // any other value leaves the list unchanged.
                int type = intent.getIntExtra("resultok_type", 0);

                if (type == 1) {
                    final CalendarEvent eventItem = (CalendarEvent)
                            intent.getSerializableExtra("542374410421233");
                    if (eventItem == null) {
                        return;
                    }

                    // Wraps the returned event as a list row for its first solar date, measured
                    // against today's time; markAdded appends it unless already added.
                    final CalendarDate dateItem = new CalendarDate(eventItem,
                                                                   eventItem.solarParts[0],
                                                                   LunarCalendar.todayMillis);
                    markAdded(dateItem);
                    hasAddedEvent = true;

                } else if (type == 2) {
                    // Type 2 goes through markDeleted and raises hasEditedEvent.
                    markDeleted(pendingItem);
                    hasEditedEvent = true;

                } else if (type == 3) {
                    // Type 3 goes through markEdited, which removes the row and raises
                    // hasDeletedEvent.
                    markEdited(pendingItem);
                }
            }

            // Cleared for every result code, including a cancel, so the next editor result cannot
            // act on a stale row.
            pendingItem = null;

            // Request 46 is fully handled here and is not passed to the base class.
            return;

        } else if (requestCode == 100) {

            // Request 100 also arrives from the day fragment's ResultListener in onItemClick,
            // which maps its boolean to RESULT_OK or RESULT_CANCELED.
            if (resultCode == Activity.RESULT_OK) {
                boolean changed = false;

                if (intent.getBooleanExtra("11131718471081", false)) {
                    hasAddedEvent = true;
                    changed = true;
                }
                if (intent.getBooleanExtra("11131718471083", false)) {
                    hasEditedEvent = true;
                    changed = true;
                }
                if (intent.getBooleanExtra("11131718471082", false)) {
                    hasDeletedEvent = true;
                    changed = true;
                }

                if (changed) {
                    // The fragment returns only flags, not items, so the whole adapter is rebuilt;
                    // the home screen widget is refreshed as well.
                    refreshList();

                    WidgetUpdater.update(this);
                }
            }

        } else

        { // 그외의 request code 기본 처리

            // Request codes this screen does not handle go to the base class.
            super.onActivityResult(requestCode, resultCode, intent);

        }
    }


    // ============================================================
    // 액티비티가 종료되기 직전에 불린다.
    // ============================================================
    @Override
    protected void onDestroy() {
        // The banner and the list's swipe resources are released before the base class tears down.
        AdManager.removeBanner(this);

        if (eventListView != null) {
            eventListView.release();
        }

        super.onDestroy();
    }


    // ============================================================
    // 사용자가 back 키를 눌렀을 때 이전 액티비티로 결과를 리턴하고 종료한다.
    // ============================================================
    @Override
    public void onBackPressed() {
        // The back key ends through the same path as the toolbar back button, so the change flags
        // reach the caller.
        finishWithResult();
    }


    // ============================================================
    // 외부로부터 본 액티비티가 최우선으로 실행되었음이 밀려난다.
    // ============================================================
    @Override
    protected void onPause() {
        super.onPause();
        // The transition is set on every pause, so the slide-down animation also plays when
        // another screen covers this one.
        overridePendingTransition(AnimIds.activity_hold,
                                  AnimIds.activity_slidedown_0_to_100);
    }


    // ============================================================
    // 본 액티비티를 종료하면서 이전 액티비티에 데이터 변경을 알린다.
    // * 일정을 추가했는지, 편집했는지, 아니면 삭제했는지 구분하여 해당하는 플래그를 활성화한다.
    // ============================================================
    private void finishWithResult() {

        // The intent is created only when at least one flag is set. Example: added and deleted
        // produce RESULT_OK with two extras; no changes produce RESULT_CANCELED with no data.
        Intent i = null;
        if (hasAddedEvent) {
            if (i == null) {
                i = new Intent();
            }
            i.putExtra("11131807409331", true);

        }
        if (hasDeletedEvent) {
            if (i == null) {
                i = new Intent();
            }
            i.putExtra("11131807409332", true);
        }
        if (hasEditedEvent) {
            if (i == null) {
                i = new Intent();
            }
            i.putExtra("11131807409333", true);
        }

        if (i != null) {
            setResult(Activity.RESULT_OK, i);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }


    // ============================================================
    // 화면 상단 타이틀바, 백, 옵션 버튼을 생성한다.
    // ============================================================
    private void setupHeader(final String title) {
        // Both toolbar icons report to headerClickListener, which tells them apart by view id.
        final ToolbarBuilder builder = new ToolbarBuilder(this, rootLayout, this.headerClickListener);
        builder.setTitle(title);
        builder.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
        builder.setRightIcon(DrawableRes.icons8_plus_math_filled);
    }


    // ============================================================
    // 화면에 헤녀를 눌렀을 때 호출되는 리스너이다. 백키와 옵션키만이 sensitive 하다.
    // ============================================================
    View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks on any other toolbar view are ignored.
            int id = v.getId();

            if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) { // 추가 버튼
                // Only category keys of 100 or more are passed to the editor, otherwise -1.
                // Example: the starting key 1 gives -1, and 105 gives 105.
                int categoryKey = categoryId >= 100 ? categoryId : -1;
                HlcEventEditActivity.startNew(HlcDdayListActivity.this, categoryKey, null);

            } else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) { // 백 버튼
                finishWithResult();

            }
        }
    };


    // ============================================================
    // 디데이 일정의 카테고리 레이아웃을 만든다.
    // ============================================================
    private void setupTabs() {
        // Chips are appended to this container in creation order, which is the order the onCreate
        // loop scans.
        final LinearLayout categoryLayout = (LinearLayout) findViewById(ViewIds.lytCtgs);
        categoryContainer = categoryLayout;

        // Three built-in chips come first, with the first one highlighted, followed by the cached
        // categories in cache order.
        addCategoryTab(Category.createAll(), true);
        addCategoryTab(Category.createHoliday(), false);
        addCategoryTab(Category.createAllEvents(), false);

        final ArrayList<Category> categoryList = (ArrayList<Category>) CategoryCache.list;
        for (Category category : categoryList) {
            addCategoryTab(category, false);
        }

        // The id order matches the SORTTAB constants, so the tag n on each tab equals its sort
        // index.
        final int[] sortTabLayoutIds = new int[] {
                ViewIds.userEventTabSortDateLayout,
                ViewIds.userEventTabSortDdayLayout,
                ViewIds.userEventTabSortTitleLayout
        };

        final RelativeLayout[] sortTabLayouts = new RelativeLayout[sortTabLayoutIds.length];
        for (int n = 0; n < sortTabLayoutIds.length; n++) {
            final int layoutId = sortTabLayoutIds[n];

            final RelativeLayout tabLayout = (RelativeLayout) rootLayout.findViewById(layoutId);
            // This Integer tag is read back by sortClickListener.
            tabLayout.setTag(n);
            tabLayout.setOnClickListener(sortClickListener);

            sortTabLayouts[n] = tabLayout;
        }

        sortTabs = sortTabLayouts;
        // The underline has one child per sort tab; only the child at sortMode is made visible.
        sortUnderLine = (LinearLayout) findViewById(ViewIds.userEventTabUnderLineLayout);

        // No adapter exists yet, so this only styles the D-day tab; setupListView applies the sort
        // itself.
        selectSortTab(SORTTAB_DDAY, true);
    }


    // ============================================================
    // 정렬 탭을 선택한다.
    // ============================================================
    private View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // The tag is the tab index stored in setupTabs.
            final int index = (Integer) v.getTag();

            onSortTabClick(index);
        }
    };


    // ============================================================
    // 일정 카테고리 뷰를 생성하고 표시한다.
    // ============================================================
    private void addCategoryTab(final Category category, final boolean selected) {

        // Each chip is inflated from a layout whose first child is the TextView styled by
        // selectCategoryTab.
        final LinearLayout layout = (LinearLayout) View.inflate(HlcDdayListActivity.this,
                                        LayoutIds.user_event_ctg, null);
        layout.setTag(category);
        layout.setOnClickListener(categoryClickListener);
        final TextView textView = (TextView) layout.getChildAt(0);
        final String categoryName = category.title;
        // Chip text is the category title with a leading "#".
        textView.setText("#" + categoryName);
        categoryContainer.addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                                          ViewGroup.LayoutParams.WRAP_CONTENT);

        if (selected) {
            // Only highlights the chip; categoryId and the adapter filter are left as they are.
            selectCategoryTab(layout);
        }
    }


    // ============================================================
    // 일정 카테고리 탭을 눌렀을 때 호출되는 리스너이다.
    // 해당하는 카테고리 일정으로 필터링 한다.
    // ============================================================
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Highlights the chip, stores its key for the add button and refreshList, refreshes
            // the D-day label, then filters and re-sorts so the filtered rows keep the current
            // tab's order.
            LinearLayout layout = (LinearLayout) v;
            selectCategoryTab(layout);

            Category category = (Category) layout.getTag();
            categoryId = category.key;

            updateSortLabel(null);
            listAdapter.setFilter(category.key, false);
            listAdapter.setSort(sortMode, sortOrders[sortMode], true);
        }
    };


    // ============================================================
    // 일정 카테고리를 선택한다. (line 표시)
    // ============================================================
    private void selectCategoryTab(LinearLayout selectedLayout) {
        // A null layout leaves the current highlight unchanged.
        if (selectedLayout == null) {
            return;
        }

        // setBackgroundResource can replace the view's padding with the drawable's own, so the
        // vertical padding is set again after each background change.
        final int verticalPadding = ResourceHelper.getDimensionPixelSize(DimenRes.userEventTagPaddingVert);

        // 이적에 선택된 탭이 있다면 해당 탭의 모양을 un-selected 상태로 변경한다.

        if (selectedCategoryView != null && selectedCategoryView != selectedLayout) {
            TextView textView = (TextView) selectedCategoryView.getChildAt(0);
            textView.setBackgroundResource(DrawableRes.tab_round_gray);
            textView.setTextColor(ResourceHelper.getColor(ColorRes.gray_07_c2c2c2));
            textView.setPadding(textView.getPaddingLeft(),
                                verticalPadding,
                                textView.getPaddingRight(),
                                verticalPadding);
        }

        selectedCategoryView = selectedLayout;

        // 현재 선택된 카테고리 탭의 모양을 selected 상태로 변경한다.

        TextView textView = (TextView) selectedLayout.getChildAt(0);
        textView.setBackgroundResource(DrawableRes.tab_round_sky);
        textView.setPadding(textView.getPaddingLeft(),
                            verticalPadding,
                            textView.getPaddingRight(),
                            verticalPadding);
        textView.setTextColor(ResourceHelper.getColor(ColorRes.blue1_0067ae));
    }


    // ============================================================
    // 정렬 탭을 변경하는 동작들을 수행한다. 뿐만아니라 변경된 정렬을 리스트뷰에 적용하고 화면에
    // 표시되도록 한다.
    // ============================================================
    private void onSortTabClick(final int newMode) {
        // Every sort tab tap applies the result to the adapter.
        selectSortTab(newMode, true);
    }


    // ============================================================
    // 정렬 순서를 지정한다.
    // ============================================================
    private void selectSortTab(final int newMode, final boolean applyResult) {

        final Typeface typeface = app.getDefaultTypeface();

        // 선택된 정렬 모드가 변경되었다면 이전 정렬모드의 속성을 un-selected 상태로
        // 변경하고, 현재 선택된 정렬모드의 속성을 변경한다.

        if (sortMode != newMode) {

            sortUnderLine.getChildAt(sortMode).setVisibility(View.INVISIBLE);

            final RelativeLayout oldTabLayout = sortTabs[sortMode];
            TextView textView = (TextView) oldTabLayout.getChildAt(0);
            textView.setTextColor(ResourceHelper.getColor(ColorRes.gray_07_c2c2c2));
            textView.setTypeface(typeface);

            if (sortMode != SORTTAB_DDAY) { // 디데이 정렬은 탭에 아이콘이 표시되지 않는다
                ImageView imageView = (ImageView) oldTabLayout.getChildAt(SORTTAB_DDAY);
                imageView.setVisibility(View.INVISIBLE);
            }

            // sortMode must be updated before the block below, which indexes sortTabs and
            // sortOrders with it.
            sortMode = newMode;
        }

        // 탭 정렬이 변경되었음을 표시한다.

        if ((selectedSortTab == null) || (selectedSortTab != sortTabs[sortMode])) {
            selectedSortTab = sortTabs[sortMode];

            final int horizontalPadding = ResourceHelper.getDimensionPixelSize(DimenRes.frgmnt_eventlist_tabsort_horz_padding);
            selectedSortTab.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            // Child 0 of a sort tab is its label.
            TextView textView = (TextView) selectedSortTab.getChildAt(SORTTAB_DATE);
            textView.setTextColor(ResourceHelper.getColor(ColorRes.blue1_0067ae));
            textView.setTypeface(typeface, Typeface.BOLD_ITALIC);

            // The D-day tab shows its direction in the label text; the other tabs show an arrow,
            // down for ascending and up for descending.
            if (sortMode == SORTTAB_DDAY) { // 디데이 정렬은 탭에 아이콘이 표시되지 않는다
                updateSortLabel(textView);
            } else {
                ImageView imageView = (ImageView) selectedSortTab.getChildAt(SORTTAB_DDAY);
                imageView.setImageResource(sortOrders[sortMode] == SORT_DDAY_ASC ? DrawableRes.arrow_down_38x24 : DrawableRes.arrow_up_38x24);
                imageView.setVisibility(View.VISIBLE);
            }

            sortUnderLine.getChildAt(sortMode).setVisibility(View.VISIBLE);

        } else { // 기존에 선택된 탭을 다시 한번 클릭한 상황이다. 역순으로 순서를 변경한다.

            // Flips the current tab's order. Example: the title tab at ascending (1) becomes
            // descending (2), and a third tap returns it to 1.
            sortOrders[sortMode] = (sortOrders[sortMode] == SORT_DDAY_ASC ? SORT_DDAY_DESC : SORT_DDAY_ASC);

            if (sortMode == SORTTAB_DDAY) {
                updateSortLabel(null);
            } else {
                ImageView imageView = (ImageView) selectedSortTab.getChildAt(1);
                imageView.setImageResource(sortOrders[sortMode] == SORT_DDAY_ASC ? DrawableRes.arrow_down_38x24 : DrawableRes.arrow_up_38x24);
            }

        }

        // The adapter is still null during setupTabs in onCreate, so that first call only styles
        // the tabs.
        if (listAdapter != null) {
            listAdapter.setSort(sortMode, sortOrders[sortMode], true);
        }
    }


    // ============================================================
    // 디데이 탭의 텍스트를 업데이트한다.
    // ============================================================
    private void updateSortLabel(TextView textView) {

        // A null argument means the D-day tab's own label.
        if (textView == null) {
            textView = (TextView) sortTabs[SORTTAB_DDAY].getChildAt(SORTTAB_DATE);
        }

        // The text follows sortOrders[sortMode], the order of the currently selected tab:
        // ascending shows the upcoming label, anything else the past label.
        if (sortOrders[sortMode] == SORT_DDAY_ASC) {
            textView.setText(ResourceIds.upcomingSchedule);
        } else {
            textView.setText(ResourceIds.pastSchedule);
        }
    }


    // ============================================================
    // 일정 리스트뷰를 설정한다.
    // ============================================================
    private void setupListView() {

        // 기본 어댑터 설정

        listAdapter = new DdayListAdapter(this);

        // Filter and sort come from the fields set in onCreate and setupTabs; refreshList repeats
        // the same setup.
        listAdapter.setFilter(categoryId, false);
        listAdapter.setSort(sortMode, sortOrders[sortMode], false);

        // 리스트 뷰 생성

        eventListView = new CkySwipeListView(this);
        // Swipe buttons are configured not to dismiss the row; deletion happens only through the
        // confirm dialog or the swipe action below.
        eventListView.enableSwipe();
        eventListView.setSwipeLayoutResId(ViewIds.datelist_line_swipe_layout);
        eventListView.setSwipeDuration(2 * 1000);
        eventListView.setDismissOnSwipe(false);
        eventListView.setDivider(new ColorDrawable(ResourceHelper.getColor(ColorRes.listview_divider_color)));
        eventListView.setDividerHeight(1);

        eventListView.setSwipeListener(new CkySwipeListView.SwipeListener() {
            @Override
            public boolean onSwipeIntercept(CkySwipeListView view, View itemView, int position) {
                return false;
            }

            @Override
            public void onSwipeStateChanged(CkySwipeListView view, View itemView, int position, boolean isDeleteSide) {

                // The swiped row's parent holds two views: child 0 is shown for the delete side
                // and child 1 for the edit side. swipeMode records the side for onSwipeButtonClick
                // and getSwipeAction.
                ViewGroup itemRootLayout = (RelativeLayout) ((RelativeLayout) itemView).getParent();
                View viewA = itemRootLayout.getChildAt(0);
                View viewB = itemRootLayout.getChildAt(1);

                if (isDeleteSide) { // delete side is selected
                    swipeMode = SwipeDefs.SwipeMode.SWIPEMODE_DELETE;

                    // The checks avoid setting a visibility that is already set.
                    if (viewA.getVisibility() != View.VISIBLE) {
                        viewA.setVisibility(View.VISIBLE);
                    }
                    if (viewB.getVisibility() != View.GONE) {
                        viewB.setVisibility(View.GONE);
                    }

                } else { // edit side is selected
                    swipeMode = SwipeDefs.SwipeMode.SWIPEMODE_EDIT;

                    if (viewB.getVisibility() != View.VISIBLE) {
                        viewB.setVisibility(View.VISIBLE);
                    }
                    if (viewA.getVisibility() != View.GONE) {
                        viewA.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onSwipeButtonClick(CkySwipeListView view, View itemView, int position, boolean isDeleteSide) {

                // Rows are read from the current adapter by position.
                final CalendarDate item = (CalendarDate) listAdapter.getItem(position);

                // In edit mode, rows flagged noCount are reported as holidays, rows without an
                // event as not editable, and any other row opens the editor; the return keeps edit
                // mode from reaching the delete path.
                if (swipeMode == SwipeDefs.SwipeMode.SWIPEMODE_EDIT) {
                    String errorMessage = null;
                    if (item.noCount) {
                        errorMessage = ResourceHelper.getString(ResourceIds.holidayCantBeModified);
                    } else if (item.info == null) {
                        errorMessage = ResourceHelper.getString(ResourceIds.thisItemCantBeEdited);
                    }

                    if (errorMessage != null) {
                        DialogHelper.showAlertWithMessage(
                                HlcDdayListActivity.this,
                                0,
                                android.R.drawable.ic_dialog_alert,
                                ResourceIds.notice,
                                errorMessage,
                                ResourceIds.ok,
                                null,
                                null);
                    } else {
                        editEvent(item);
                    }

                    return;
                }

                // 삭제하면 안되는 일정인지 확인한다

                String errorMessage = null;
                // The same two checks guard deletion, with delete-specific messages.
                if (item.noCount) {
                    errorMessage = ResourceHelper.getString(ResourceIds.holidayCantBeDeleted);
                } else if (item.info == null) {
                    errorMessage = ResourceHelper.getString(ResourceIds.thisItemCantBeDeleted);
                }

                if (errorMessage != null) {
                    // Shows the refusal message with a single OK button and stops.
                    new AlertBuilder.DialogBuilder(HlcDdayListActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(ResourceIds.notice)
                            .setMessage(errorMessage)
                            .setPositiveButton(ResourceIds.ok)
                            .show();
                    return;
                }

                // 삭제 확인 메시지를 표시한다.

                final String message = ResourceHelper.getString(ResourceIds.msg_delete_target_confirm)
                        .replace("target", item.description);

                // Only the positive button deletes. The event is first deleted through its own
                // delete call, and only if that succeeds is it removed from the store and its row
                // dropped from the list.
                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }

                        // 일정을 삭제하고 저장소와 목록에서 제거한다.

                        if (item.info.delete(HlcDdayListActivity.this)) {
                            CalendarEventStore.getInstance(HlcDdayListActivity.this).removeEvent(item.info);

                            // markEdited takes the row out of the adapter and sets hasDeletedEvent,
                            // so the caller is told about the change.
                            markEdited(item);

                            // The widget is refreshed only after a successful delete.
                            WidgetUpdater.update(app);
                        }
                    }
                };

                int deletePlanRes = ResourceIds.delete1;
                int cancelRes = ResourceIds.cancel;
                // The same message, buttons and listener are used either way; the mixed alert
                // appears only when ConfigUtil reports that it did not show the dialog itself.
                if (ConfigUtil.showMessageWithButtons(HlcDdayListActivity.this, message, deletePlanRes, cancelRes, okListener)) {
                    // nothing to do
                } else {
                    DialogHelper.showMixedAlert(
                            HlcDdayListActivity.this,
                            0,
                            android.R.drawable.ic_dialog_alert,
                            ResourceHelper.getString(ResourceIds.notice),
                            message,
                            deletePlanRes,
                            cancelRes,
                            0,
                            okListener,
                            null);
                }
            }
        });

        eventListView.setSwipeActionProvider(new CkySwipeListView.SwipeActionProvider() {
            @Override
            public CkySwipeListView.SwipeAction getSwipeAction(CkySwipeListView view, int position) {
                // Only the delete side produces a swipe action; the edit side returns null.
                if (swipeMode != SwipeDefs.SwipeMode.SWIPEMODE_DELETE) return null;

                final CalendarDate item = (CalendarDate) listAdapter.getItem(position);
                // The row leaves the adapter as soon as the action is built and is recorded in
                // updatedItems; onDelete puts it back.
                markEdited(item);

                return new CkySwipeListView.SwipeAction() {
                    @Override
                    public String getLabel() {
                        return item.description;
                    }

                    @Override
                    public void onDelete() {
                        // The count is taken after the row was removed. Example: with 5 rows and
                        // the row at position 4 removed, the count is 4, so 4 < 3 fails and the
                        // row is appended; a row at position 2 satisfies 2 < 3 and is inserted
                        // back at 2.
                        if (position < (listAdapter.getCount() - 1)) {
                            listAdapter.insertEvent(position, item);
                        } else {
                            listAdapter.addEvent(item);
                        }
                        listAdapter.notifyDataSetChanged();

                        // Dropping the item from updatedItems lets a later markEdited on the same
                        // row succeed instead of being rejected as a duplicate by addToList.
                        updatedItems.remove(item);
                    }
                };
            }
        });

        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In view mode a tap opens the day view for the row's date, except for rows with
                // flag 1 set; the fragment's result is routed into onActivityResult as request
                // 100.
                if (listMode == LISTMODE_VIEW) {
                    clickedItem = (CalendarDate) listAdapter.getItem(position);
                    if (clickedItem.hasFlag(1)) {
                        return;
                    }

                    CalendarDayFragment.newInstance(
                            HlcDdayListActivity.this,
                            clickedItem.date[0],
                            clickedItem.date[1],
                            clickedItem.date[2],
                            new ResultListener() {
                                @Override
                                public void onResult(boolean isResultOk, Intent resultIntent) {
                                    onActivityResult(100,
                                            isResultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                                            resultIntent);
                                }
                            });

                } else if (listMode == LISTMODE_EDIT) {
                    // In edit mode a tap opens the editor, which editEvent skips for rows without
                    // an event.
                    CalendarDate dateItem = (CalendarDate) listAdapter.getItem(position);
                    editEvent(dateItem);
                }
            }
        });

        eventListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A long press opens the editor in either mode and returns true to consume the
                // event.
                CalendarDate dateItem = (CalendarDate) listAdapter.getItem(position);
                editEvent(dateItem);

                return true;
            }
        });

        // 리스트뷰를 화면에 표시한다

        eventListView.setAdapter(listAdapter);

        // The list fills the space between the category and sort bar and the banner.
        RelativeLayout.LayoutParams listLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        listLayoutParam.addRule(RelativeLayout.BELOW, ViewIds.lytCtgAndSortTab);

        listLayoutParam.addRule(RelativeLayout.ABOVE, ViewIds.adLayout);
        rootLayout.addView(eventListView, listLayoutParam);
    }

    // ============================================================
    // 주어진 아이템을 추가했음을 표시한다.
    // ============================================================
    private void markAdded(final CalendarDate item) {
        // A null item or one already in addedItems is ignored, so the same event is not appended
        // twice.
        if (item == null) {
            return;
        }

        final ArrayList list = addToList(addedItems, item);
        if (list == null) {
            return;
        }
        addedItems = list;

        listAdapter.addEvent(item);
    }

    // ============================================================
    // 주어진 아이템을 삭제했음을 표시한다.
    // ============================================================
    private void markDeleted(final CalendarDate item) {
        if (item == null) {
            return;
        }

        // A duplicate only skips the bookkeeping; the row is still updated and the list redrawn.
        final ArrayList list = addToList(removedItems, item);
        if (list != null) {
            removedItems = list;
        }

        item.copyFrom();
        listAdapter.notifyDataSetChanged();
    }

    // ============================================================
    // 주어진 아이템을 편집했음을 표시한다.
    // ============================================================
    private void markEdited(final CalendarDate item) {
        if (item == null) {
            return;
        }

        // A row already in updatedItems is ignored, so it is not removed from the adapter a second
        // time.
        final ArrayList list = addToList(updatedItems, item);
        if (list == null) {
            return;
        }
        updatedItems = list;

        listAdapter.removeEvent(item);
        listAdapter.notifyDataSetChanged();

        // Every row removed through this method is reported to the caller as a deletion.
        hasDeletedEvent = true;
    }

    // ============================================================
    // 주어진 리스트에 아이템이 존재하지 않는다면 해당 아이템을 추가한 리스트를 리턴한다.
    // 이미 존재한다면 null 을 리턴한다.
    // ============================================================
    private ArrayList addToList(final ArrayList list, final CalendarDate item) {
        // Returns a new one-item list for null, the same list with the item appended when absent,
        // or null when indexOf finds it. Callers must store the returned list, because the first
        // item creates it.
        if (list == null) {
            final ArrayList newList = new ArrayList();
            newList.add(item);
            return newList;
        } else if (list.indexOf(item) == -1) {
            list.add(item);
            return list;
        } else {
            return null;
        }
    }

    // ============================================================
    // 일정 리스트 목록을 업데이트한다.
    // ============================================================
    private void refreshList() {

        // A fresh adapter is built with the current category and the current tab's order and then
        // handed to the list view.
        listAdapter = new DdayListAdapter(this);

        listAdapter.setFilter(categoryId, false);
        listAdapter.setSort(sortMode, sortOrders[sortMode], false);

        eventListView.setAdapter(listAdapter);
    }

    // ============================================================
    // 일정을 수정하기 위해 수정 액티비티를 실행한다.
    // ============================================================
    private void editEvent(final CalendarDate dateItem) {
        // Rows without an event are ignored; for the others, pendingItem is stored so the request
        // 46 result knows which row it applies to.
        if (dateItem == null) {
            return;
        }

        final CalendarEvent event = dateItem.info;
        if (event != null) {
            pendingItem = dateItem;

            HlcEventEditActivity.startEdit(this, event);
        }
    }
}
