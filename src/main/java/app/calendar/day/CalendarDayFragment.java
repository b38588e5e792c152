/*
 * Shows a swipeable day-by-day view that starts on a date from the fragment arguments, or on
 * LunarCalendar's year, month and day when that date is missing or invalid. A DayPagerAdapter
 * reuses four DayFragment2 instances across a very large position range. Position 1000 shows the
 * start date, and its two neighbours get the day before and after. Each page selection then dates
 * the next page in the direction of the swipe. The shared calendar field is scratch state for that
 * date stepping. Editor and pen-memo results set flags, and onDestroy turns them into a result
 * intent for the callback.
 */
package app.calendar.day;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import alarm.CalendarEvent;
import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import R.EventEditorFragment;
import app.helper.FragmentUtils;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.ui.view.CkyMiniCalendarView;

import java.util.Calendar;

public final class CalendarDayFragment
	extends BaseFragment
	implements ViewPager.OnPageChangeListener, View.OnClickListener 
{
	
	private DayPagerAdapter adapter;
	private int initYear;
	private int initMonth;
	private int initDay;
	/**
	 * Scratch calendar: after onCreateView it holds the day after the start date, and
	 * onPageSelected resets it from the selected page before stepping one day.
	 */
	private Calendar calendar;
	/**
	 * Compared with currentPosition in onPageSelected to tell which way the user swiped.
	 */
	private int previousPosition;
	private int currentPosition;
	private ViewPager pager;
	
	private boolean hasEdit;
	private boolean deleted;
	private boolean editAll; //hasEdit 설정시 같이 설정한다.
	private boolean dataChanged; //펜메모를 편집한 경우 true
	private CalendarEvent selectedReminder;

	/**
	 * Fills initYear, initMonth and initDay from the arguments, then points calendar at that date.
	 */
	private void initDate() {
        Bundle b = getArguments();
		
        if (b != null) {
        	initYear = b.getInt("initYear", 0);
        	initMonth = b.getInt("initMonth", 0);
        	initDay = b.getInt("initDay", 0);
        }
        
        // getInt returns 0 for an absent key, so a zero counts as missing; all three fields are
        // then replaced together, so an argument value is never mixed with the fallback date.
        if (initYear == 0 || initMonth == 0 || initDay == 0 || !LunarCalendar2.isValidDate(initYear, initMonth, initDay)) {
        	initYear = LunarCalendar.year;
        	initMonth = LunarCalendar.month;
        	initDay = LunarCalendar.day;
        }
        
        calendar = LocaleUtils.getCalendar();
        // Calendar months are zero-based, so month 3 is stored as 2.
        calendar.set(initYear, initMonth - 1, initDay);
	}
	
	// The date is put into the arguments only when it is valid
	public static BaseFragment newInstance(HlcBaseFragmentActivity activity, int initYear, int initMonth, int initDay, ResultListener r) {
		Bundle b = new Bundle();
		
		if (LunarCalendar2.isValidDate(initYear, initMonth, initDay)) {
			b.putInt("initYear", initYear);
			b.putInt("initMonth", initMonth);
			b.putInt("initDay", initDay);
		}
		
		// An invalid date leaves the bundle empty, so initDate later falls back to the
		// LunarCalendar date.
		return FragmentUtils.addFragmentSlideUp(activity, b, new CalendarDayFragment(), r);
	}

    /**
     * Each set flag adds its own extra, and the editAll extra is only added together with the edit
     * extra. If no extra was added, getExtras is null, so this returns null and leaves adShown
     * unchanged; otherwise it sets adShown to true.
     */
    public Intent buildResultIntent() {
        Intent resultIntent = new Intent();

        if (selectedReminder != null) {
            resultIntent.putExtra("11131718471081", true);
            resultIntent.putExtra("11131718471084", selectedReminder);
        }

        if (hasEdit) {
            resultIntent.putExtra("11131718471082", true);
            if (editAll) {
                resultIntent.putExtra("11131718471086", true);
            }
        }

        if (deleted) {
            resultIntent.putExtra("11131718471083", true);
        }

        if (dataChanged) {
            resultIntent.putExtra("11131718471085", true);
        }

        if (resultIntent.getExtras() != null)
            adShown = true;
        else
            resultIntent = null;

        return resultIntent;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 46:
			if (resultCode == Activity.RESULT_OK) {
				int resultOkType = data.getIntExtra("resultok_type", 0);
				switch (resultOkType) {
				case 2:
					hasEdit = true;
					editAll = data.getBooleanExtra("495331019234", false);
					break;
				case 3:
					deleted = true;
					break;
				case 1:
					CalendarEvent alarmRule = (CalendarEvent) data.getSerializableExtra("542374410421233");
					if (alarmRule != null) {
						selectedReminder = alarmRule;
					}
					break;
				}
                //close this fragment when asked, otherwise refresh the current day
                if (data.getBooleanExtra("495331019238", false)) {
                    FragmentUtils.removeFragmentSlideDown(activity, this);
                } else {
                    ((DayFragment2) adapter.getItem(currentPosition)).refreshSchedules();
                }
            }
			break;
		// Saves the pen memo of the visible page and flags dataChanged, which buildResultIntent
		// reports.
		case 37:
			if (resultCode == Activity.RESULT_OK) {
				((DayFragment2) adapter.getItem(currentPosition)).savePenMemo();
				dataChanged = true;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The editor opens on the visible page's date. Its listener maps true to RESULT_OK and
		// feeds the result back through onActivityResult as request 46, so both paths share the
		// same handling.
		if (v.getId() == ViewIds.btnAddEvent) {
			int[] tripleDate = ((DayFragment2) adapter.getItem(currentPosition)).getDateTriple();
			EventEditorFragment.createForDate(activity, -1, tripleDate, new ResultListener() {
				@Override
				public void onResult(boolean adShown, Intent data) {
					onActivityResult(46, adShown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				}
			});
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//check already initialized
		View viewMain = inflater.inflate(LayoutIds.day_viewpager_fragment, container, false);
		
		// The layout is inflated before this check, but an already initialized fragment returns
		// null without any setup.
		if (initialized) {
			return null;
		}
		
		initDate();
		
		// These statics are released again in onDestroy. initDate must run first because
		// setCurrentKey uses initYear.
		CkyMiniCalendarView.initWithContext(activity);
		CkyMiniCalendarView.setCurrentKey(initYear);
        DayFragment2.initStatics(this);
        DayFragment2.loadPreferences();

        View btnAddEvent = viewMain.findViewById(ViewIds.btnAddEvent);
		btnAddEvent.setOnClickListener(this);

		adapter = new DayPagerAdapter(activity.getSupportFragmentManager());
		
		DayFragment2 fragment;
		
		// The pager reports Integer.MAX_VALUE pages, so starting at 1000 leaves about 1000 days to
		// swipe back. Positions 999, 1000 and 1001 map to adapter slots 3, 0 and 1.
		previousPosition = 1000;
		currentPosition = 1000;
		
		fragment = (DayFragment2) adapter.getItem(currentPosition);
		fragment.setDate(initYear, initMonth, initDay);
		fragment.setIndex(currentPosition);
		
		// Steps back one day for the previous page, then forward two days for the next one.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		fragment =  (DayFragment2) adapter.getItem(currentPosition - 1);
		fragment.setDateFromCalendar(calendar);
		fragment.setIndex(currentPosition - 1);
		
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		fragment =  (DayFragment2) adapter.getItem(currentPosition + 1);
		fragment.setDateFromCalendar(calendar);
		fragment.setIndex(currentPosition + 1);
		
		pager = (ViewPager) viewMain.findViewById(ViewIds.frgmntViewPager);
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// Passing false jumps to the start page without a scroll animation.
		pager.setCurrentItem(currentPosition, false);

		return viewMain;
	}
	
	@Override
	public void onDestroy() {
		// The result is reported before the fragments are removed and the statics are released.
		if (callback != null && isActivityAlive()) {
			Intent resultIntent = buildResultIntent();
			callback.onResult(adShown, resultIntent);
		}

		adapter.clearFragments();
		
		CkyMiniCalendarView.releaseStatics();
        DayFragment2.releaseStatics();
		
		super.onDestroy();
	}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		//스크롤 중일 때는 특별히 할 일 없음
	}
	
	@Override
	public void onPageSelected(int position) {
		// Swiping from 1000 to 1001 reads the date of 1001, adds one day and assigns it to 1002
		// (slot 2). Swiping back to 999 assigns the day before to 998. If the position is
		// unchanged, no page is updated.
		previousPosition = currentPosition;
		currentPosition = position;
		
		int[] tripleDate = ((DayFragment2) adapter.getItem(position)).getDateTriple();
		// The date triple's month is one-based, as in initDate, so it is converted back to
		// zero-based here.
		calendar.set(tripleDate[0], tripleDate[1] - 1, tripleDate[2]);
		
		if (previousPosition < currentPosition) {
			final int nextIndex = position + 1;
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			
			DayFragment2 f = (DayFragment2) adapter.getItem(nextIndex);
			f.setIndex(nextIndex);
			f.setDateFromCalendar(calendar);
		} else if (previousPosition > currentPosition) {
			final int nextIndex = position - 1;
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			
			DayFragment2 f = (DayFragment2) adapter.getItem(nextIndex);
			f.setIndex(nextIndex);
			f.setDateFromCalendar(calendar);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		//스크롤 상태가 변경될 때는 특별히 할 일 없음
	}

}
