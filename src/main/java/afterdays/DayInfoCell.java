/*
 * Binds one day row: an HTML solar caption, a formatted date and a lunar date, all taken from
 * child views of the given layout. The constructor caches the views once, and bind fills them or
 * clears them. The static dateFormat must be assigned before bind is called with non-null HTML.
 */
package afterdays;

import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DayInfoCell {

    public DayInfoCell(RelativeLayout layout) {
        rootLayout = layout;

        // Views are taken by child position 0, 2 and 3, so the layout's child order must match;
        // child 1 is not bound.
        solarText = (TextView) rootLayout.getChildAt(0);
        dateText = (TextView) rootLayout.getChildAt(2);
        lunarText = (TextView) rootLayout.getChildAt(3);
    }

    public void bind(String solarTextHtml, Calendar date) {
        // A null HTML string clears all three texts, which lets a cell show an empty day.
        if (solarTextHtml != null) {
            solarText.setText(Html.fromHtml(solarTextHtml));
            dateText.setText(dateFormat.format(date.getTime()));
            // Calendar.MONTH is zero-based, so one is added; for example, March 5 is passed as
            // month 3. A null result blanks only the lunar text.
            int[] lunarDate = LunarCalendar2.solarToLunar(
                    date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH));
            if (lunarDate != null) {
                lunarText.setText(LunarCalendar.formatLunarDate(lunarDate));
            } else {
                lunarText.setText(null);
            }
        } else {
            solarText.setText(null);
            dateText.setText(null);
            lunarText.setText(null);
        }
    }


    public RelativeLayout rootLayout;
    public TextView dateText, solarText, lunarText;

    public static SimpleDateFormat dateFormat;
}
