/*
 * Shows one day per page in an endlessly swipeable pager, starting at the date in the launching
 * intent or at LunarCalendar's date. onCreate puts the start date on page 1000 and its neighbours
 * on 999 and 1001. onPageSelected then reads the selected page's date into the shared calendar and
 * dates the page beyond it, one day ahead or behind. Results from child screens set flags that
 * onBackPressed turns into a result intent, and exitRequested tells onPause to play the slide-down
 * animation.
 */
package com.valdarex.hlc.svc.sub.day;

import alarm.CalendarEvent;

import ads.banner.AdManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.calendar.day.DayFragment;

import app.calendar.AnimIds;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;

import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.sub.etc.HlcEventEditActivity;
import com.valdarex.hlc.ui.view.CkyMiniCalendarView;

import java.util.Calendar;

public final class HlcDayViewPagerActiviy extends HlcBaseFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set in the constructor, so getInstance returns the most recently constructed activity.
     */
    private static HlcDayViewPagerActiviy instance;

    private ViewPager viewPager;
    private DayPagerAdapter pagerAdapter;
    private int currentPage, previousPage;

    /**
     * Set by onActivityResult or setRefreshRequested and read in onBackPressed, where each set
     * flag adds one extra to the result intent.
     */
    private boolean needsReload, settingsChanged, refreshRequested, exitRequested;
    private CalendarEvent selectedEvent;

    /**
     * Shared scratch calendar: initDateFromIntent seeds it, onCreate steps it to the neighbouring
     * days, and onPageSelected rebases it on the selected page before stepping.
     */
    private Calendar calendar;
    private int initYear, initMonth, initDay;

    public HlcDayViewPagerActiviy() {
        super();
        instance = this;
    }

    public static HlcDayViewPagerActiviy getInstance() {
        return instance;
    }

    /**
     * A zero extra or a date that LunarCalendar2 rejects makes the start date fall back to
     * LunarCalendar's year, month and day.
     */
    private void initDateFromIntent() {
        Intent intent = getIntent();
        initYear = intent.getIntExtra("initYear", 0);
        initMonth = intent.getIntExtra("initMonth", 0);
        initDay = intent.getIntExtra("initDay", 0);

        if (initYear == 0 || initMonth == 0 || initDay == 0
                || !LunarCalendar2.isValidDate(initYear, initMonth, initDay)) {
            initYear = LunarCalendar.year;
            initMonth = LunarCalendar.month;
            initDay = LunarCalendar.day;
        }

        calendar = LocaleUtils.getCalendar();
        // The extras use 1-based months and Calendar uses 0-based ones, so month 3 becomes
        // Calendar index 2.
        calendar.set(initYear, initMonth - 1, initDay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the request code, so an exit request from any child screen counts;
        // exitRequested is set only when exitApp returns true.
        if (data != null && data.getBooleanExtra("com.valdarex.hlcfree.exitApp", false)) {
            if (this.exitApp()) this.exitRequested = true;
        }

        switch (requestCode) {
            // Only RESULT_OK is handled, and the current page is refreshed after any result type,
            // including an unknown one.
            case 46: {
                if (resultCode != RESULT_OK) return;

                switch (data.getIntExtra("resultok_type", 0)) {
                    case 1: {
                        // A returned event replaces the selected one; a null event keeps the
                        // earlier choice.
                        CalendarEvent returnedEvent = (CalendarEvent) data.getSerializableExtra("542374410421233");
                        if (returnedEvent != null) this.selectedEvent = returnedEvent;
                        break;
                    }
                    case 2:
                        this.needsReload = true;
                        break;
                    case 3:
                        this.settingsChanged = true;
                        break;
                }

                DayFragment df = (DayFragment) this.pagerAdapter.getItem(this.currentPage);
                df.refresh();
                return;
            }
            // On success the current page saves its pen memo, and a refresh is flagged for the
            // caller.
            case 37: {
                if (resultCode == RESULT_OK) {
                    DayFragment df = (DayFragment) this.pagerAdapter.getItem(this.currentPage);
                    df.savePenMemo();
                    this.refreshRequested = true;
                }
                return;
            }
            default:
                break;
        }

        // Only request codes other than 46 and 37 reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Set first so onPause plays the slide-down animation whichever branch below finishes the
        // activity.
        this.exitRequested = true;

        // The intent is created lazily, so with no flag set it stays null and default back
        // handling runs without a result.
        Intent intent = null;
        if (this.selectedEvent != null) {
            intent = new Intent();
            intent.putExtra("11131718471081", true);
            intent.putExtra("11131718471084", this.selectedEvent);
        }
        if (this.needsReload) {
            if (intent == null) intent = new Intent();
            intent.putExtra("11131718471082", true);
        }
        if (this.settingsChanged) {
            if (intent == null) intent = new Intent();
            intent.putExtra("11131718471083", true);
        }
        if (this.refreshRequested) {
            if (intent == null) intent = new Intent();
            intent.putExtra("11131718471085", true);
        }

        if (intent != null) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void onClickFloatAddEvent(View view) {
        DayFragment df = (DayFragment) this.pagerAdapter.getItem(this.currentPage);
        // The new event starts from the date shown on the current page.
        HlcEventEditActivity.startNew(this, -1, df.getSelectedDate());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HlcApplication.getInstance().updateOrientation(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited introShown or exiting flag is set, the rest of setup, including the
        // pager, is skipped.
        if (this.introShown || this.exiting) return;

        this.initDateFromIntent();
        // These statics and DayFragment's retained state are released again in onDestroy.
        CkyMiniCalendarView.initWithContext(this);
        CkyMiniCalendarView.setCurrentKey(initYear);
        DayFragment.retain(this);

        setContentView(LayoutIds.day_viewpager_activity);

        if (PrefsUtils.getBoolean("33410391855", false)) {
            getWindow().setStatusBarColor(app.getColorIndexValue());
        }

        this.pagerAdapter = new DayPagerAdapter(getSupportFragmentManager());
        // Start in the middle of the page range so the user can swipe both ways
        this.previousPage = this.currentPage = 1000;

        // Page 1000 maps to slot 0 (1000 % 4), 999 to slot 3 and 1001 to slot 1, and all three are
        // dated before the adapter is attached.
        DayFragment disDf = (DayFragment) this.pagerAdapter.getItem(this.currentPage);
        disDf.setDate(this.initYear, this.initMonth, this.initDay);
        disDf.setPosition(this.currentPage);

        // The calendar still holds the start date, so one day back gives the previous page's date.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        DayFragment prevDf = (DayFragment) this.pagerAdapter.getItem(this.currentPage - 1);
        prevDf.setDateFromCalendar(calendar);
        prevDf.setPosition(this.currentPage - 1);

        // Plus two because the calendar was just moved back a day: start minus one plus two is
        // start plus one.
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        DayFragment nextDf = (DayFragment) this.pagerAdapter.getItem(this.currentPage + 1);
        nextDf.setDateFromCalendar(calendar);
        nextDf.setPosition(this.currentPage + 1);

        this.viewPager = findViewById(ViewIds.frgmntViewPager);
        // With one page kept on each side, three slots are live and the fourth, shared by
        // current+2 and current-2, is the one onPageSelected redates.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // false skips the scroll animation for the first jump to page 1000.
        this.viewPager.setCurrentItem(this.currentPage, false);

        AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
    }

    @Override
    protected  void onDestroy() {
        // Releases what onCreate set up, plus the banner, before the base teardown.
        CkyMiniCalendarView.releaseStatics();
        DayFragment.release();
        AdManager.removeBanner(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared once used, so the exit animation applies only to the pause that follows an exit
        // request.
        if (!this.introShown && !this.exiting && this.exitRequested) {
            this.exitRequested = false;
            overridePendingTransition(AnimIds.activity_hold,
                    AnimIds.activity_slidedown_0_to_100);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageSelected(int position) {
        this.previousPage = this.currentPage;
        this.currentPage = position;

        DayFragment disDf = (DayFragment) this.pagerAdapter.getItem(position);
        int[] selectedDate = disDf.getSelectedDate();
        // Rebasing on the page's own date, with its month made 0-based, makes each step relative
        // to the day the user now sees.
        calendar.set(selectedDate[0], selectedDate[1] - 1, selectedDate[2]);

        // Forward swipe: moving from 1000 to 1001 dates page 1002, slot 2, one day after page
        // 1001's date.
        if (this.previousPage < this.currentPage) {
            position += 1;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            DayFragment nextDf = (DayFragment) this.pagerAdapter.getItem(position);
            nextDf.setPosition(position);
            nextDf.setDateFromCalendar(calendar);
        } else if (this.previousPage > this.currentPage) {
            position -= 1;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            DayFragment prevDf = (DayFragment) this.pagerAdapter.getItem(position);
            prevDf.setPosition(position);
            prevDf.setDateFromCalendar(calendar);
        }
    }

    /**
     * Lets other code flag a refresh that onBackPressed reports to the caller.
     */
    public void setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
    }
}
