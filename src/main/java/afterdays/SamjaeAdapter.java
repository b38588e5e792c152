/*
 * Parses the samjae rows for a birth year into SamjaeEntry objects and shows one list row per
 * entry. setItems rebuilds the list in place, and getView reuses row views through a
 * TextViewHolder tag.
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

/**
 * Rows of the samjae list: year and ganji, samjae label, Korean age.
 */
final class SamjaeAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Never null and never replaced, so getItems and the adapter always share this one list.
	 */
	private final ArrayList items = new ArrayList();

	SamjaeAdapter(Context context) {
		this.context = context;
	}

	/** A null array (a birth year outside the table) leaves the list empty. */
	@SuppressWarnings("unchecked")
	public void setItems(String[] rows) {
		// Clearing first means a later call replaces the previous year's rows rather than
		// appending to them.
		items.clear();
		if (rows != null) {
			// Read once per call and passed to every entry; only the entry for the current year
			// keeps it.
			String thisYear = context.getString(ResourceIds.thisYear);
			for (String row : rows) {
				items.add(new SamjaeEntry(row, thisYear));
			}
		}
	}

	/**
	 * Returns the live list, so changes made through it show up in the adapter.
	 */
	public ArrayList getItems() {
		return items;
	}

	@Override public int getCount() {
		return items.size();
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
		SamjaeEntry entry = (SamjaeEntry) items.get(position);
		// The title reads as the year, the year word, the ganji in parentheses and, for the
		// current year only, the this-year note.
		holder.titleView.setText(entry.age + context.getString(ResourceIds.year) + " (" + entry.description + ") " + entry.note);
		holder.valueView.setText(entry.label);
		// Shows the Korean age from the row's third field, followed by the age unit.
		holder.extraView.setText(entry.endAge + context.getString(ResourceIds.세));
		return convertView;
	}
}
