/*
 * Shows a list of lunar years read from an int array resource and lets the user pick one. A custom
 * adapter styles each row by comparing its year with currentYear and LunarCalendar.year. Tapping a
 * row stores the chosen year and the value 1 in the hosting activity, sets adShown and slides the
 * fragment down.
 */
package afterdays;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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

import app.calendar.ColorRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import screen.ScreenMetrics;
import app.helper.FragmentUtils;
import app.util.CursorUtils;
import app.util.LunarCalendar;

import java.util.Locale;

/**
 * 윤달이 있는 음력년도를 표시한다.
 */
public class LeapYearFragment extends FeatureFragment {
	// ============================================================================
	// = VARIABLES
	// ============================================================================
	private int[] years;
	/**
	 * The last year, in list order, that is not before LunarCalendar.year; it stays 0 if every
	 * year is earlier. For example, with years 30, 27, 24 and LunarCalendar.year 26, it is set to
	 * 30 and then to 27.
	 */
	private int currentYear;
	private ArrayAdapter yearAdapter;

	// ============================================================================
	// = LIFECYCLE IMPLEMENTS
	// ============================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// List positions index this array directly, because the adapter is filled from it in the
		// same order, so onItemClick can read years[position].
		years = CursorUtils.reverseInts(getResources().getIntArray(SolarTermIds.leapYearList));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootLayout is inflated before the initialized check, so it is set even when null is
		// returned.
		rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_leap_years, container, false);
		if (initialized) {
			return null;
		}

		applyFeatureArguments();

		// 년도 목록 ListView에 대한 Event Handling...
		ListView lstYear = (ListView) rootLayout.findViewById(ViewIds.lstLunarYear);
		lstYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HlcViewPagerActivity activity = (HlcViewPagerActivity) getActivity();
				adShown = true;
				if (activity != null) {
					// Two integers are stored under fixed keys: the year at the tapped position
					// and the value 1.
					activity.storeInt("9162336577", years[position]);
					activity.storeInt("9162336578", 1);
				}
				// This runs whether or not the activity was null, so any tap closes the fragment.
				FragmentUtils.removeFragmentSlideDown(LeapYearFragment.this.activity, LeapYearFragment.this);
			}
		});

		// 리스트의 Adapter를 만들어 적용한다...
		final String thisYearStr = getString(ResourceIds.thisYear);
		final int YEAR_REMAIN = app.getThemeColor(ColorRes.leapYearListOncomingTxt);
		final int YEAR_ALREADY = app.getThemeColor(ColorRes.leapYearListPastTxt);
		final int YEAR_CURRENT = app.getThemeColor(ColorRes.leapYearListCurrTxt);
		final Locale locale = Locale.getDefault();
		// Rows are 54 multiplied by ScreenMetrics.density tall and fill the list's width.
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenMetrics.density * 54);
		//noinspection unchecked
		yearAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView;
				// Centering, 32 dip text and row height are set only on new views, since recycled
				// ones already have them. Text, colour and typeface are set on every call because
				// a recycled row may have shown a different year.
				if (convertView == null) {
					textView = (TextView) super.getView(position, convertView, parent);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
					textView.setLayoutParams(params);
				} else {
					textView = (TextView) convertView;
				}

				String text = (String) yearAdapter.getItem(position);
				// Items are plain year strings; one that fails to parse yields 0.
				int year = CursorUtils.parseIntOrDefault(text, 0);
				// Only the currentYear row is bold, and it gets the small "this year" suffix only
				// when it equals LunarCalendar.year. Other rows use the oncoming colour when later
				// than LunarCalendar.year and the past colour otherwise.
				if (year == currentYear) {
					if (year == LunarCalendar.year) {
						text = String.format(locale, "%d <small>(%s)</small>", year, thisYearStr);
						textView.setText(Html.fromHtml(text));
					} else {
						textView.setText(text);
					}
					textView.setTextColor(YEAR_CURRENT);
					textView.setTypeface(null, Typeface.BOLD);
				} else {
					textView.setText(text);
					if (year > LunarCalendar.year) {
						textView.setTextColor(YEAR_REMAIN);
					} else {
						textView.setTextColor(YEAR_ALREADY);
					}
					textView.setTypeface(null, Typeface.NORMAL);
				}
				return textView;
			}
		};
		// Fills the adapter and computes currentYear in the same pass, so currentYear is final
		// before the list first draws.
		for (int itr : years) {
			if (itr >= LunarCalendar.year) {
				currentYear = itr;
			}
			yearAdapter.add(String.valueOf(itr));
		}
		lstYear.setAdapter(yearAdapter);

		return rootLayout;
	}
}
