/*
 * Shows a list of lunar leap months, each stored as a yyyymm number (e.g. 202306 for month 6 of
 * 2023), colored by whether its year is past, current or upcoming. Tapping an entry converts the
 * first day of that leap month to a solar date, stores its year and month in the pager activity
 * and closes this screen. The resource array is reversed once in onCreate, and that order is used
 * for the list positions and for picking nextLeapMonth.
 */
package afterdays;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

import app.calendar.SolarTermIds;
import app.calendar.ColorRes;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.helper.FragmentUtils;
import screen.ScreenMetrics;
import app.util.CursorUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import java.util.Locale;

public class LeapMonthFragment extends FeatureFragment {
	
	/**
	 * yyyymm values in reversed resource order; list position i maps to leapMonths[i].
	 */
	private int[] leapMonths;
	private ArrayAdapter monthAdapter;
	/**
	 * Highlighted with its own color in the list; stays 0 when no entry's year reaches the current
	 * year.
	 */
	private int nextLeapMonth;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        leapMonths = CursorUtils.reverseInts (getResources().getIntArray(SolarTermIds.leapMonthList));
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootLayout = (LinearLayout)inflater.inflate(LayoutIds.feature_leap_months, container, false);
        if (initialized) return null;

		applyFeatureArguments();

    	ListView monthListView = (ListView) rootLayout.findViewById(ViewIds.lstLunarMonth);
    	monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HlcViewPagerActivity pagerActivity = ((HlcViewPagerActivity)getActivity());
				
				adShown = true;
				if (pagerActivity != null) {
					// Splits the yyyymm value, e.g. 202306 gives year 2023 and month 6.
					int year = leapMonths [position] / 100;
					int month = leapMonths [position] % 100;
					// If the conversion returns null, the lunar year and month are stored
					// unchanged instead.
					int[] solar = LunarCalendar2.lunarToSolar (year, month, 1, true);
					if (solar != null) {
						pagerActivity.storeInt ("9162336577", solar[0]);
						pagerActivity.storeInt ("9162336578", solar[1]);
					} else {
						pagerActivity.storeInt ("9162336577", year);
						pagerActivity.storeInt ("9162336578", month);
					}
				}
				FragmentUtils.removeFragmentSlideDown(activity, LeapMonthFragment.this);
			}
    	});
    	
    	// 문자열 색상
		int currYearColor = app.getThemeColor(ColorRes.leapYearListCurrTxt);
		int oncomingColor = app.getThemeColor(ColorRes.leapMonthListOncomingTxt);
		int pastColor = app.getThemeColor(ColorRes.leapMonthListPastTxt);
		int currMonthColor = app.getThemeColor(ColorRes.leapMonthListCurrTxt);
		
		// locale 확인
		final Locale locale = Locale.getDefault();
		
		// layout
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ScreenMetrics.dpUnit * 54);

        // The adapter holds the values as strings and getView parses each back into a number to
        // format and color it.
        monthAdapter = new ArrayAdapter<String > (activity, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView;
				
				// Gravity, size and height are set only on new views; reused views keep them, but
				// text, color and typeface are set on every call because a reused row may be in a
				// different state.
				if (convertView == null) {
					convertView = super.getView(position, convertView, parent);
					textView = (TextView) convertView;
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
					textView.setLayoutParams(layoutParams);
				} else {
					textView = (TextView) convertView;
				}
				
				// An item that fails to parse becomes 0 and shows as "0. 00".
				int textValue = CursorUtils.parseIntOrDefault((String) monthAdapter.getItem(position), 0);
				int textYear = textValue / 100;
				int textMonth = textValue % 100;
				
				textView.setText(String.format(locale, "%d. %02d", textYear, textMonth));
				
				// Current-year entries are bold and use the current-month color; later years use
				// the next-month color or the upcoming color; earlier years use the past color.
				if (textYear == LunarCalendar.year) {
                    textView.setTextColor(currMonthColor);
                    textView.setTypeface (null, Typeface.BOLD);
                } else if (textYear > LunarCalendar.year) {
                    if (textValue == nextLeapMonth) {
                        textView.setTextColor(currYearColor);
                    } else {
                        textView.setTextColor(oncomingColor);
                    }
                    textView.setTypeface(null, Typeface.NORMAL);
                } else {
                    textView.setTextColor(pastColor);
                    textView.setTypeface(null, Typeface.NORMAL);
                }
				
				return convertView;
			}
    	};
    	
		
    	for (int month : leapMonths) {
            // Each entry whose year is at least the current year overwrites nextLeapMonth, so it
            // ends as the last such entry in the reversed order.
            if (month / 100 >= LunarCalendar.year) {
                nextLeapMonth = month;
            }
    		monthAdapter.add(String.valueOf(month));
    	}
    	
    	monthListView.setAdapter(monthAdapter);
    	
        return rootLayout;
    }
}
