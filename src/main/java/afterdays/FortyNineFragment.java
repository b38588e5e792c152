/*
 * Lists eight dates following a chosen date, with their lunar equivalents, and lets the user share
 * them, jump to one or create an event for it. The chosen solar date is read from preferences
 * (today's date if none is stored) into lunarDate. buildItems fills the items list, which the
 * header, the list adapter and shareList all read. Picking a new date saves it, and refresh then
 * redraws the header and rebuilds the items.
 */
package afterdays;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

import alarm.CalendarEvent;
import app.base.ResultListener;
import app.calendar.SolarTermIds;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import app.helper.FragmentUtils;
import app.util.CursorUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import R.EventEditorFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FortyNineFragment extends FeatureFragment {

	private TextView headerText;
	private FortyNineAdapter listAdapter;
	/**
	 * List of DateEntry objects shared with the adapter; buildItems clears and refills this same
	 * list instead of replacing it.
	 */
	private ArrayList items;
	/**
	 * Holds the chosen date in both solar and lunar parts; it is updated in place when a new date
	 * is picked.
	 */
	private CalendarEvent lunarDate;
	
	/**
	 * The header is updated before the items are rebuilt, and the adapter is notified last so it
	 * draws the refilled list.
	 */
	private void refresh() {
		updateHeader();
		buildItems();
		
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_fortynine, container, false);

		if (initialized) return null;
		
		// The stored value is the yyyymmdd encoding written by onClick, with today's date as the
		// default.
		int date = PrefsUtils.getInt("71050354592", LunarCalendar.yyyymmdd);
		lunarDate = new CalendarEvent();
        lunarDate.setSolarYyyymmdd (date, true);
        // The list must exist before setupList hands it to the adapter and before buildItems fills
        // it.
        items = new ArrayList();
		
		applyFeatureArguments();
		
		setupHeader();
		setupList();
		
		setBottomButtons(getString(ResourceIds.share1), getString(ResourceIds.change));
		
		buildItems();
		
		return rootLayout;
	}

	private void updateHeader() {
		int[] solarDate = lunarDate.solarParts;
		int[] lunarDateInt = lunarDate.lunarParts;
        // Shows the leap label when the lunar parts carry a fourth element equal to 1, and the
        // plain lunar label otherwise.
        String strLeapMonth = getString (lunarDateInt.length >= 4 && lunarDateInt[3] == 1 ? ResourceIds.leap : ResourceIds.lunar);

		StringBuilder sb = new StringBuilder();
		sb.append("<big>고인의 돌아가신 날</big><br>");
        // The first line is the solar date with a short weekday, e.g. "2024. 3. 5 (…)";
        // dayOfWeek's result is 1-based, hence the -1.
        sb.append (String.format (Locale.getDefault(), "%d. %d. %d (%s)<br><font color=#777777>%s %d. %d. %d</font>",
                solarDate [0],
                solarDate [1],
                solarDate [2],
                LunarCalendar.shortDayOfWeekNames[LunarCalendar.dayOfWeek (solarDate [0], solarDate [1], solarDate [2])-1],
                strLeapMonth,
                lunarDateInt [0],
                lunarDateInt [1], lunarDateInt [2]));

        headerText.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Offsets add up: +2, then +4, then +7 six times, giving days 2, 6, 13, 20, 27, 34, 41 and 48
	 * after the chosen date; counting the chosen day as day 1, the last entry is day 49.
	 */
	private void buildItems() {
		// The texts array needs at least eight entries, one for each item.
		String[] texts = getResources().getStringArray(SolarTermIds.fortyNineTexts);
		int days;
		
		items.clear();
		
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, while solarParts holds a 1-based month.
		cal.set(lunarDate.solarParts[0], lunarDate.solarParts[1]-1, lunarDate.solarParts[2]);
		
		CalendarEvent holidayLunarDate = new CalendarEvent();

		days = 2;
		cal.add(Calendar.DATE, days);
		holidayLunarDate.setSolarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), true);
		items.add(new DateEntry(1, texts[0], holidayLunarDate));

		// 다음 항목은 4일 뒤, 그 이후는 7일 간격
		for (int i=1;i<8;i++){
			holidayLunarDate = new CalendarEvent();

			days = (i==1) ? 4 : 7;
			cal.add(Calendar.DATE, days);
			// The entry keeps a reference to the event, which gets its date on the next line.
			items.add(new DateEntry(i, texts[i], holidayLunarDate));
			holidayLunarDate.setSolarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), true);
		}	
	}
	
	private void setupHeader(){
		headerText = (TextView) rootLayout.findViewById(ViewIds.txtHeader);
		headerText.setOnClickListener(this);
		updateHeader();
	}
	
	private void setupList(){
		listAdapter = new FortyNineAdapter(activity);
		listAdapter.setItems(items);

		ListView lstView = (ListView) rootLayout.findViewById(ViewIds.lstFortyNine);
		lstView.setAdapter(listAdapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are DateEntry objects, so the raw list needs a cast.
                final DateEntry selected = (DateEntry) items.get (position);
				final HlcViewPagerActivity pagerActivity = ((HlcViewPagerActivity)getActivity());

                DialogHelper.showItemsDialog(activity, 0, 0,
                        String.format ("[%s] %s", selected.text, selected.lunarDate.getSolarDisplayString()),
                        ResourceHelper.getStringArray(SolarTermIds.fortyNineItemOption),
                        ResourceIds.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Option 0 stores the entry's solar year and month in the pager
                                // activity and closes this screen; option 1 opens a new event
                                // titled with the entry text on the entry's date.
                                if (which == 0) {
                                    adShown = true;

                                    pagerActivity.storeInt("9162336577", selected.lunarDate.solarParts[0]);
                                    pagerActivity.storeInt("9162336578", selected.lunarDate.solarParts[1]);
                                    FragmentUtils.removeFragmentSlideDown(activity, FortyNineFragment.this);
                                } else if (which == 1) {
                                    EventEditorFragment.showNewEventWithTitle (pagerActivity, selected.text,
                                            100,
                                            selected.lunarDate.solarParts,
                                            new ResultListener() {
                                                @Override
                                                public void onResult(boolean success, Intent resultData) {
                                                }
                                            });
                                }
                            }
                        });
			}
		});
	}
	
	private void shareList() {
		int itemSize = items.size();
		StringBuilder sb = new StringBuilder();
		// Shared text starts with the header's displayed text, then one line per entry: text,
		// solar date, lunar label and lunar month.day.
		sb.append(headerText.getText());
		sb.append("\n\n");
		for (int i = 0; i < itemSize; i++) {
            DateEntry holiday = (DateEntry) items.get (i);

            int[] lunarDate = holiday.lunarDate.lunarParts;
            String strLeapMonth = activity.getString (lunarDate.length >= 4 && lunarDate[3] == 1 ? ResourceIds.leap : ResourceIds.lunar);

            sb.append (String.format (Locale.getDefault(), "%s  %s  %s %d. %d",
                    holiday.text,
                    holiday.lunarDate.getSolarDisplayString(),
                    strLeapMonth,
                    lunarDate [1],
                    lunarDate [2]));

            sb.append("\n");
		}

        shareText (sb.toString());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.btnBottomNegative) {
			shareList();
		} else if (id == ViewIds.btnBottomPositive || id == ViewIds.txtHeader) {
			// Opens a date picker preset to the current date; onDateSet2 acts only if the picked
			// date differs, then saves it and refreshes.
			DatePickerDialog2.showDialog(activity,
                    new DatePickerDialog2.Callback() {
                        @Override
                        public void onDateSet2(DatePickerDialog2 dialog, String tag, int solarYear, int solarMonth, int solarDay, boolean isLunar, boolean isLeapMonth) {
                            int[] solarDate = new int[]{ solarYear, solarMonth, solarDay };
                            if (!CursorUtils.equalsIntArrays (solarDate, lunarDate.solarParts)) {
                                lunarDate.setSolarDateArray (solarDate, true);
                                // Saves the date as yyyymmdd so onCreateView restores it next
                                // time.
                                PrefsUtils.putInt("71050354592", LunarCalendar.encodeYmdArray(solarDate));
                                refresh();
                            }
                        }

                        @Override
                        public void onDateCancel(DatePickerDialog2 dialog) { }
                    },
					0, null, null,
					lunarDate.solarParts, 7, 0, false);

        } else {
			super.onClick(v);
		}
	}
}
