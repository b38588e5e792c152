/*
 * Lets the user search events by word, date range, category tab and sort tab, showing matches
 * through ScheduleAdapter. The adapter reads the word and dates back through getSearchWord,
 * getFromDate and getToDate, so onCreateView restores those fields before the adapter is built.
 * Tab clicks push the category and the sort to the adapter, and a search runs on the check icon,
 * the Done key or the reload button. Picking a result writes its date and text into the result
 * intent and closes the fragment, and onDestroy hands that intent to the callback.
 */
package app.search;

import alarm.CalendarDate;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.DatePickerDialog2;
import app.helper.FragmentUtils;
import app.store.Category;
import app.store.CategoryCache;

import app.util.CursorUtils;
import app.util.FeedbackHelper;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import screen.ScreenMetrics;

import app.toast.ToastHelper;
import ui.ToolbarBuilder;

import java.util.ArrayList;

public final class SearchFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog2.Callback {

    /**
     * Request codes that let onDateSet2 tell the from picker from the to picker.
     */
    private final int dateFromCode = 1;
    private final int dateToCode = 2;

    private ScheduleAdapter adapter;

    private RelativeLayout rootLayout;
    private EditText searchEdit;
    private TextView fromDateText;
    private TextView toDateText;

    private int[] fromDate;
    private int[] toDate;

    /**
     * Category key given to the adapter's filter; restored from preferences with a default of 3.
     */
    private int selectedCategoryId;
    private int selectedSortIndex;
    /**
     * Indexed by sort tab, 0 for date and 1 for title; each entry is 1 or 2 and flips when its tab
     * is tapped again.
     */
    private int[] sortOrders;   // 준위를 위한 정렬배렬

    private LinearLayout categoryTabLayout;
    private LinearLayout selectedCategoryTab;

    private LinearLayout underlineLayout;
    private RelativeLayout selectedSortButton;
    private RelativeLayout[] sortButtons;
    // ---------------------------------------------------------------------------------------------
    // 처리 함수들
    //----------------------------------------------------------------------------------------------
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
                performSearch();
            } else if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                handleBack();
            }
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The filter is applied without notifying, then setSort sorts the new list and
            // refreshes the view once; without that call the filtered list would stay unsorted.
            LinearLayout categoryTab = (LinearLayout) view;
            selectCategoryTab(categoryTab);

            Category category = (Category) categoryTab.getTag();
            selectedCategoryId = category.key;
            adapter.setFilter(category.key, false);
            adapter.setSort(selectedSortIndex, sortOrders[selectedSortIndex], true);
        }
    };

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in setupTabs holds the button's sort index.
            selectSortTab((Integer) view.getTag());
        }
    };

    private void addCategoryTab(Category category, boolean selected) {
        // The Category object is stored as the tab's tag, which the click listener and the restore
        // step in onCreateView read back.
        LinearLayout categoryTab = (LinearLayout)View.inflate(activity, LayoutIds.user_event_ctg, null);
        categoryTab.setTag(category);
        categoryTab.setOnClickListener(categoryClickListener);

        int defaultColor = resources.getColor(ColorRes.srchFgmtCtgTxtN);
        TextView tabText = (TextView) categoryTab.getChildAt(0);
        tabText.setText("#" + category.title);
        tabText.setTextColor(defaultColor);

        categoryTabLayout.addView(categoryTab, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (selected) {
            selectCategoryTab(categoryTab);
        }
    }

    private void setupList() {
        // The adapter reads searchEdit and the date fields during reload, so restoreSearchState
        // must already have run.
        adapter = new ScheduleAdapter(activity, this);
        // setFilter reloads only when the restored key differs from the adapter's initial 0;
        // setSort then applies the sort tab's current order.
        adapter.setFilter(selectedCategoryId, false);
        adapter.setSort(selectedSortIndex, sortOrders[selectedSortIndex], false);

        ListView scheduleList = (ListView)this.rootLayout.findViewById(ViewIds.lstSearch);
        scheduleList.setAdapter(adapter);
        scheduleList.setEmptyView(this.rootLayout.findViewById(ViewIds.txtEmptySearch));
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarDate calEvent = (CalendarDate)adapter.getItem(position);
                // The chosen event's date parts and its title-plus-description text are put in the
                // result intent, which onDestroy delivers.
                resultIntent.putExtra("495331019236", calEvent.date[0]);
                resultIntent.putExtra("495331019237", calEvent.date[1]);

                String schedule = calEvent.getTitle(1) + "\n" + calEvent.description;

                resultIntent.putExtra("495331019239", schedule);
                adShown = true;
                FragmentUtils.removeFragmentSlideDown(activity, SearchFragment.this);
            }
        });
    }

    private void setupTitleBar(String title) {
        ToolbarBuilder builder = new ToolbarBuilder(activity, this.rootLayout, this.toolbarClickListener);
        builder.setTitle(title);
        builder.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
        builder.setRightIcon(DrawableRes.ic_check_black_48dp);
    }

    /** 아래 버튼들을 구성한다. */
    private void setupBottomButtons() {
        // The base class styles both bottom buttons and routes their clicks to this fragment's
        // onClick.
        super.applyBottomButtonStyle(this.rootLayout, this);
        ScreenMetrics.setButtonText(activity, this.rootLayout, ViewIds.btnBottomNegative, ResourceIds.close);
        ScreenMetrics.setButtonText(activity, this.rootLayout, ViewIds.btnBottomPositive, ResourceIds.reload);
    }

    private void restoreSearchState() {
        // Reads the same preference keys the adapter writes on each reload, so the previous search
        // reappears; the range defaults to 1900-01-01 through today.
        String title = PrefsUtils.getString("223798018692471", null);
        int from = PrefsUtils.getInt("223798018692473",
                LunarCalendar.encodeYmd(1900, 1, 1));
        int to = PrefsUtils.getInt("223798018692472",
                LunarCalendar.encodeYmd(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day));

        selectedCategoryId = PrefsUtils.getInt("223798018692474", 3);

        fromDate = new int[] {1900, 1, 1};
        toDate = new int[] {LunarCalendar.year, LunarCalendar.month, LunarCalendar.day};

        searchEdit = (EditText)rootLayout.findViewById(ViewIds.edtSearchWord);
        searchEdit.setText(title);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches; other editor actions are left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        fromDateText = (TextView)rootLayout.findViewById(ViewIds.txtSrchDateFrom);
        fromDateText.setOnClickListener(this);

        toDateText = (TextView)rootLayout.findViewById(ViewIds.txtSrchDateTo);
        toDateText.setOnClickListener(this);

        fromDate = LunarCalendar.decodeYmd(from);
        fromDateText.setText(String.format("%04d.%02d.%02d", fromDate[0], fromDate[1], fromDate[2]));

        toDate = LunarCalendar.decodeYmd(to);
        toDateText.setText(String.format("%04d.%02d.%02d", toDate[0], toDate[1], toDate[2]));

        rootLayout.findViewById(ViewIds.lytClearTitle).setOnClickListener(this);
    }

    private void setupTabs() {
        categoryTabLayout = (LinearLayout)rootLayout.findViewById(ViewIds.searchTabScrollLayout);
        // The "all" tab is added first and highlighted, then one tab per cached category in cache
        // order.
        addCategoryTab(Category.createAll(), true);

        for (Category category : (ArrayList<Category>) CategoryCache.list) {
            addCategoryTab(category, false);
        }

        int[] buttonIds = {ViewIds.searchTabSortDateLayout, ViewIds.searchTabSortTitleLayout};

        this.sortButtons = new RelativeLayout[2];

        for (int i = 0; i < 2; i += 1) {
            sortButtons[i] = (RelativeLayout)this.rootLayout.findViewById(buttonIds[i]);
            sortButtons[i].setTag(Integer.valueOf(i));
            sortButtons[i].setOnClickListener(sortClickListener);
        }

        underlineLayout = (LinearLayout)this.rootLayout.findViewById(ViewIds.searchTabUnderLineLayout);
        // With the index still 0 and no button chosen, this only highlights the date tab; the
        // adapter does not exist yet, so nothing is sorted.
        selectSort(0, true);
    }

    // 검색조건을 가지고 검색을 진행한다.
    private void performSearch() {
        // The keyboard is hidden first, then the adapter reloads with the current word and range
        // and refreshes the list.
        ScreenMetrics.hideKeyboard(activity, searchEdit);
        adapter.reload(true);
    }

    private void selectCategoryTab(LinearLayout categoryTab) {
        if (categoryTab == null) {
            return;
        }

        final int padding = ResourceHelper.getDimensionPixelSize(DimenRes.userEventTagPaddingVert);

        // The previously selected tab returns to the gray style before the new one is highlighted;
        // tapping the same tab just restyles it.
        if (this.selectedCategoryTab != null && this.selectedCategoryTab != categoryTab) {
            TextView prevTab = (TextView)this.selectedCategoryTab.getChildAt(0);
            prevTab.setBackgroundResource(DrawableRes.tab_round_gray);
            prevTab.setTextColor(resources.getColor(ColorRes.srchFgmtCtgTxtN));
            // setBackgroundResource can replace a view's padding with the drawable's, so the
            // vertical padding is set again after each background change.
            prevTab.setPadding(prevTab.getPaddingLeft(), padding, prevTab.getPaddingRight(), padding);
        }

        this.selectedCategoryTab = categoryTab;
        TextView selectedTab = (TextView)selectedCategoryTab.getChildAt(0);
        selectedTab.setBackgroundResource(DrawableRes.tab_round_sky);
        selectedTab.setPadding(selectedTab.getPaddingLeft(), padding, selectedTab.getPaddingRight(), padding);
        selectedTab.setTextColor(resources.getColor(ColorRes.srchFgmtCtgTxtF));
    }

    private void selectSortTab(int index) {
        selectSort(index, true);
    }

    private void selectSort(int position, boolean notify) {
        Typeface defaultFont = app.getDefaultTypeface();

        // On a switch to a different tab, the old tab's underline, color and typeface are reset
        // before the index moves.
        if (selectedSortIndex != position) {
            underlineLayout.getChildAt(selectedSortIndex).setVisibility(View.INVISIBLE);
            int defaultColor = resources.getColor(ColorRes.srchFgmtCtgTxtN);

            TextView sortName = (TextView) sortButtons[selectedSortIndex].getChildAt(0);
            sortName.setTextColor(defaultColor);
            sortName.setTypeface(defaultFont);

            selectedSortIndex = position;
        }

        // A newly chosen tab is highlighted with its own stored order; tapping the tab that is
        // already chosen lands in the else branch and flips its order. E.g. date at order 1 shows
        // the down arrow, a second tap makes it 2 with the up arrow, and a tap on title then uses
        // title's own order.
        if (selectedSortButton == null || selectedSortButton != sortButtons[selectedSortIndex]) {
            selectedSortButton = sortButtons[selectedSortIndex];
            int paddingHorz = ResourceHelper.getDimensionPixelSize(DimenRes.frgmnt_eventlist_tabsort_horz_padding);
            selectedSortButton.setPadding(paddingHorz, 0, paddingHorz, 0);

            int selectedColor = resources.getColor(ColorRes.srchFgmtCtgTxtF);

            TextView sortName = (TextView) selectedSortButton.getChildAt(0);
            sortName.setTextColor(selectedColor);
            sortName.setTypeface(defaultFont, Typeface.BOLD_ITALIC);

            ImageView sortOrderView = (ImageView) selectedSortButton.getChildAt(1);
            int orderIcon = sortOrders[selectedSortIndex] == 1 ?
                    DrawableRes.arrow_down_38x24 : DrawableRes.arrow_up_38x24;
            sortOrderView.setImageResource(orderIcon);
            sortOrderView.setVisibility(View.VISIBLE);

            underlineLayout.getChildAt(selectedSortIndex).setVisibility(View.VISIBLE);
        } else {
            sortOrders[selectedSortIndex] = (sortOrders[selectedSortIndex] == 1) ? 2 : 1;
            ImageView sortOrderView = (ImageView) selectedSortButton.getChildAt(1);
            int orderIcon = sortOrders[selectedSortIndex] == 1 ? DrawableRes.arrow_down_38x24 : DrawableRes.arrow_up_38x24;
            sortOrderView.setImageResource(orderIcon);
        }

        // The adapter is null during setupTabs, so the sort is pushed only once the list exists.
        if (this.adapter != null) {
            adapter.setSort(this.selectedSortIndex, sortOrders[this.selectedSortIndex], true);
        }
    }

    /**
     * Read by the adapter on every reload as the current range bounds.
     */
    public int[] getFromDate() {
        return fromDate;
    }

    public int[] getToDate() {
        return toDate;
    }

    public String getSearchWord() {
        return searchEdit.getText().toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Interfaces Implementation
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onDateSet2(DatePickerDialog2 hlcDatePickerDialog2, String tag, int year, int month, int date, boolean isNewMoon,
            boolean isLeapMonth) {
        // A date that would reverse the range triggers a toast and a shake, but the value is still
        // stored; results change only when the next search runs.
        if (hlcDatePickerDialog2.getRequestCode() == dateFromCode) {
            if (LunarCalendar.encodeYmd(year, month, date) > LunarCalendar.encodeYmdArray(toDate)) {
                ToastHelper.showMessage(activity, ResourceIds.notice, ResourceIds.msg_exceed_input_range,
                        Toast.LENGTH_SHORT);
                FeedbackHelper.shakeView(activity, fromDateText, 500L);
            }
            fromDate = new int[]{year, month, date};
            fromDateText.setText(String.format("%04d.%02d.%02d", year, month, date));
        } else {
            if (LunarCalendar.encodeYmd(year, month, date) < LunarCalendar.encodeYmdArray(fromDate)) {
                ToastHelper.showMessage(activity, ResourceIds.notice, ResourceIds.msg_exceed_input_range,
                        Toast.LENGTH_SHORT);
                FeedbackHelper.shakeView(activity, toDateText, 500L);
            }
            toDate = new int[]{year, month, date};
            toDateText.setText(String.format("%04d.%02d.%02d", year, month, date));
        }
    }

    @Override
    public void onDateCancel(DatePickerDialog2 hlcDatePickerDialog2) {
    }

    // ---------------------------------------------------------------------------------------------
    // Event Handlers
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == ViewIds.btnBottomPositive) {
            performSearch();
        } else if (viewId == ViewIds.btnBottomNegative) {
            handleBack();
        } else if (viewId == ViewIds.txtSrchDateFrom || viewId == ViewIds.txtSrchDateTo) {
            onClickDate(view);
        } else if (viewId == ViewIds.lytClearTitle) {
            onClickClearSearchWord(view);
        }
    }

    public void onClickClearSearchWord(View view) {
        // A search runs again only if there was a word to clear, then the keyboard is shown for
        // new input.
        final String searchWord = CursorUtils.getTextOrNull(searchEdit);
        searchEdit.setText(null);
        if (!CursorUtils.isNullOrEmpty(searchWord)) {
            this.performSearch();
        }
        ScreenMetrics.showKeyboard(activity, searchEdit);
    }

    public void onClickDate(View view) {
        // The clicked view's id selects the picker, which reports back with dateFromCode or
        // dateToCode.
        final int requestCode = view.getId();
        ScreenMetrics.hideKeyboard(activity, searchEdit);

        if (requestCode == ViewIds.txtSrchDateFrom) {
            DatePickerDialog2.showWithMask(activity, SearchFragment.this, dateFromCode, fromDate, 0, false);
        } else if (requestCode == ViewIds.txtSrchDateTo) {
            DatePickerDialog2.showWithMask(activity, SearchFragment.this, dateToCode, toDate, 0, false);
        }
    }
    // ---------------------------------------------------------------------------------------------
    // Fragment Inherited Methods
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both sort orders start at 1; set in onCreate, they outlive a recreated view.
        sortOrders = new int[] {1, 1};      // 정렬순서(1 또는 2)
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.search_list_fragment, container, false);

        // When the base class marks the fragment as initialized, no view is returned and none of
        // the setup below runs.
        if (initialized) {
            return null;
        }

        this.rootLayout = (RelativeLayout)rootView.findViewById(ViewIds.searchLayout);

        setupTitleBar(getString(ResourceIds.search));

        this.restoreSearchState();
        this.setupTabs();   // 검색분류탭들을 작성한다.
        this.setupList();
        this.setupBottomButtons();

        // Only keys above 3 are matched to a tab; performClick runs the category listener, which
        // highlights the tab, filters and sorts. For other keys the "all" tab stays highlighted
        // while the adapter keeps the restored filter.
        if (this.selectedCategoryId > 3) {
            int viewCount = this.categoryTabLayout.getChildCount();
            for (int i = 0; i < viewCount; i += 1) {
                LinearLayout childView = (LinearLayout) this.categoryTabLayout.getChildAt(i);
                Category category = (Category) childView.getTag();
                if (category != null && category.key == this.selectedCategoryId) {
                    childView.performClick();   // 분류에 따르는 탭을 강제적으로 선택한다.
                    break;
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The result goes to the callback only when one is set and the activity is still alive.
        if (callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // The keyboard is hidden before the fragment slides away; returning true marks the back
        // press as handled.
        ScreenMetrics.hideKeyboard(activity, searchEdit);
        FragmentUtils.removeFragmentSlideDown(this.activity, this);
        return true;
    }
}
