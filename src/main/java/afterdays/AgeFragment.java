/*
 * Computes and shows ages for a birthday given as a solar, lunar or lunar leap-month date.
 * onCreateView reads the birthday and name from the fragment arguments and falls back to today
 * when there is no date. refresh converts a lunar birthday to solar, counts the full age, the
 * Korean counted age and the days lived, and writes them as HTML into two text views. birthDate
 * and calType are the shared state: the date picker replaces both through onDateSet2, and the
 * share button reads the two views' text.
 */
package afterdays;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.ResourceHelper;

import java.util.Locale;

/**
 * 나이 계산: 생일(양력 또는 음력)로 만 나이, 세는 나이, 살아온 날 수를 보여준다.
 * 인수 "571925191"은 생일 (양력이면 년/월/일, 음력이면 년/월/일/윤달 여부), "571925192"는 이름이다.
 */
public final class AgeFragment extends FeatureFragment implements DatePickerDialog2.Callback {

	/**
	 * The header shows the name and birthday and also works as a button that opens the date
	 * picker; resultText holds the three computed numbers.
	 */
	private TextView headerText, resultText;
	/**
	 * Optional; when it is empty or null, the header starts with the date line.
	 */
	private String personName;
	/** 입력한 생일 */
	private int[] birthDate;
	/** 0: 양력, 1: 음력, 2: 음력 윤달 (DatePickerDialog2의 caltype) */
	private int calType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_age_calc, container, false);
		// Returns null without reading any arguments when initialized is already set, so the
		// fields below are assigned only on the path that returns rootLayout.
		if (initialized) return null;

		Bundle args = applyFeatureArguments();
		int[] date = args.getIntArray("571925191");
		personName = args.getString("571925192");
		if (date != null && date.length >= 3) {
			birthDate = new int[] { date[0], date[1], date[2] };
			// A fourth element marks the date as lunar, and a value of 1 there means a leap month.
			// For example, {1984, 4, 10, 1} gives calType 2, {1984, 4, 10, 0} gives 1, and a
			// three-element array stays solar (0).
			calType = date.length > 3 ? (date[3] == 1 ? 2 : 1) : 0;
		} else {
			// Without a usable date, the birthday is today and calType keeps its default 0, so the
			// first screen shows age 0 and Korean age 1.
			birthDate = new int[] { LunarCalendar.year, LunarCalendar.month, LunarCalendar.day };
		}

		headerText = (TextView) rootLayout.findViewById(ViewIds.txtHeader);
		headerText.setOnClickListener(this);
		resultText = (TextView) rootLayout.findViewById(ViewIds.txtResultCtnt);
		setBottomButtons(getString(ResourceIds.share1), getString(ResourceIds.changeDate));

		refresh();
		return rootLayout;
	}

	private void refresh() {
		// For the lunar types, the entered date stays in birthDate for the header, and all
		// arithmetic uses the converted solar array; calType 2 passes true as the leap-month flag.
		int[] solar = calType == 0 ? birthDate
				: LunarCalendar2.lunarToSolar(birthDate[0], birthDate[1], birthDate[2], calType == 2);
		int[] today = { LunarCalendar.year, LunarCalendar.month, LunarCalendar.day };

		// 만 나이는 올해 생일이 지나야 한 살 늘고, 세는 나이는 해가 바뀌면 는다.
		int age = today[0] - solar[0];
		// Example: born 1990-08-20 with today 2024-05-10 gives 34, then month 5 < 8 lowers it to
		// 33. On 2024-08-20 itself nothing is subtracted.
		if (today[1] < solar[1] || today[1] == solar[1] && today[2] < solar[2]) {
			age--;
		}
		// The same example gives 2024 - 1990 + 1 = 35; month and day are ignored entirely.
		int koreanAge = today[0] - solar[0] + 1;
		int days = LunarCalendar.compareDates(today, solar);

		Locale locale = Locale.getDefault();
		// dayOfWeek's result is treated as 1-based, since 1 is subtracted before indexing
		// dayOfWeekNames.
		String weekday = LunarCalendar.dayOfWeekNames[LunarCalendar.dayOfWeek(solar[0], solar[1], solar[2]) - 1];
		StringBuilder header = new StringBuilder();
		if (!TextUtils.isEmpty(personName)) {
			// The name is HTML-escaped because Html.fromHtml parses the whole header, where a name
			// containing < or & would otherwise be read as markup.
			header.append("<b>").append(TextUtils.htmlEncode(personName)).append("</b><br>");
		}
		if (calType == 0) {
			header.append(String.format(locale, "%s %d. %d. %d (%s)", getString(ResourceIds.solar), solar[0], solar[1], solar[2], weekday));
		} else {
			// A lunar birthday shows the entered lunar date, labelled leap or lunar, with the
			// converted solar date and its weekday on a smaller second line.
			header.append(String.format(locale, "%s %d. %d. %d<br><small>%s %d. %d. %d (%s)</small>",
					getString(calType == 2 ? ResourceIds.leap : ResourceIds.lunar), birthDate[0], birthDate[1], birthDate[2],
					getString(ResourceIds.solar), solar[0], solar[1], solar[2], weekday));
		}
		headerText.setText(Html.fromHtml(header.toString()));

		// %,d groups the day count by locale, so 12345 becomes 12,345 in an English locale.
		String result = String.format(locale,
				"만 <big><font color=#0067ae>%d</font></big>세<br>세는 나이 <big><font color=#0067ae>%d</font></big>세<br>살아온 날 <big><font color=#0067ae>%,d</font></big>일",
				age, koreanAge, days);
		resultText.setText(Html.fromHtml(result));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// onCreateView gave the negative bottom button the share label and the positive one the
		// change-date label.
		if (id == ViewIds.btnBottomNegative) {
			DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_menu_share, ResourceIds.share1,
					ResourceHelper.getStringArray(SolarTermIds.shareTypes), ResourceIds.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 이미지 공유가 안 되면 텍스트로 공유한다.
							if (which < 0 || which == 0 && shareViewAsImage((LinearLayout) rootLayout.findViewById(ViewIds.lytContents))) {
								return;
							}
							// The text form joins the displayed text of both views through
							// appendText, so it always matches what refresh last wrote.
							StringBuilder sb = new StringBuilder();
							appendText(sb, headerText);
							appendText(sb, resultText);
							shareText(sb.toString());
						}
					});
		} else if (id == ViewIds.btnBottomPositive || id == ViewIds.txtHeader) {
			// Opens the picker preset to the current birthday and calendar type; the chosen date
			// comes back through onDateSet2.
			DatePickerDialog2.showWithMask(activity, this, 5, birthDate, calType, true);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onDateSet2(DatePickerDialog2 picker, String tag, int year, int month, int day, boolean lunar, boolean leap) {
		// The picked date replaces both fields before refresh, so a solar pick clears an earlier
		// lunar type and vice versa.
		birthDate = new int[] { year, month, day };
		calType = lunar ? (leap ? 2 : 1) : 0;
		refresh();
	}

	@Override
	public void onDateCancel(DatePickerDialog2 picker) {}
}
