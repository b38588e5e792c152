/*
 * Fills a list view with rows built from DateEntry items. getView reuses a row's TextViewHolder
 * through the view tag and fills in the title, the solar date and the lunar month and day.
 */
package afterdays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the 49-day list: the rite's name, its solar date and its lunar date.
 */
final class FortyNineAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * A raw list whose elements must be DateEntry, because getView casts them; it stays null until
	 * setItems is called.
	 */
	private ArrayList items;

	FortyNineAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself and does not notify the view; signalling the change is left
	 * to the caller.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override public int getCount() {
		// An unset list counts as empty, so the view asks for no rows before setItems.
		return items == null ? 0 : items.size();
	}

	@Override public Object getItem(int position) {
		return items.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, LayoutIds.feature_text_row, null);
			holder = new TextViewHolder();
			holder.titleView = (TextView) convertView.findViewById(ViewIds.txtTitle);
			holder.valueView = (TextView) convertView.findViewById(ViewIds.txtDate);
			holder.extraView = (TextView) convertView.findViewById(ViewIds.txtType);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		DateEntry entry = (DateEntry) items.get(position);
		int[] lunar = entry.lunarDate.lunarParts;
		holder.titleView.setText(entry.text);
		holder.valueView.setText(entry.lunarDate.getSolarDisplayString());
		// lunarParts is read with the month at index 1 and the day at index 2; an optional index 3
		// equal to 1 picks the leap label. For example, {2024, 3, 15, 1} shows the leap label
		// followed by "3. 15".
		holder.extraView.setText(String.format(Locale.getDefault(), "%s %d. %d",
				context.getString(lunar.length >= 4 && lunar[3] == 1 ? ResourceIds.leap : ResourceIds.lunar), lunar[1], lunar[2]));
		return convertView;
	}
}
