/*
 * Reads every contact through the ContentResolver and, for each one with an event row in the Data
 * table, builds a ContactEvent with its id, display name, date string, type and a label. The
 * constructor copies the static labels, so initLabels must run first or labels stay null. Loading
 * never sets sortKey; callers set it with setSortKey.
 */
package app.zodiac;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import app.calendar.ResourceIds;
import app.util.CursorUtils;

import java.util.ArrayList;

public final class ContactEvent {
	
	private String contactId;
	private String displayName;
	private String eventDate;
	private int sortKey;
	private String label;
	private int type;

	private static String birthdayLabel;
	private static String anniversaryLabel;
	private static String etcLabel;

	public static ArrayList loadAll(final Context ctx) {

		ArrayList contactEvents = new ArrayList();
		final ContentResolver crs = ctx.getContentResolver();

		final Cursor cs = crs.query(Contacts.CONTENT_URI, null, null, null, null);

		if (cs != null && cs.getCount() > 0) {
			while (cs.moveToNext()) {

				// get ID
				final String contactId = CursorUtils.getCursorString(cs, BaseColumns._ID, null);
				// Rows without an id are skipped because the event query filters on it.
				if (null == contactId) {
					continue;
				}

				// get Display Name
				final String displayName =
					CursorUtils.getCursorString(cs, Contacts.DISPLAY_NAME_PRIMARY, null);
				
				// Selects only rows of the event MIME type that belong to this contact.
				final String where = Data.CONTACT_ID + " = " + contactId
					+ " AND " + Data.MIMETYPE + "='"
					+ Event.CONTENT_ITEM_TYPE + "'";
						
				final Cursor csEvent = crs.query(
					Data.CONTENT_URI,
					new String[] {
						Data.DATA1,
						Data.DATA2
					},
					where,
					null,
					Data.DISPLAY_NAME
				);
				
				if (csEvent != null) {
					if (csEvent.getCount() > 0) {
						// Only the first row the cursor returns is used, so a contact with several
						// events yields a single ContactEvent.
						if (csEvent.moveToNext()) {
							
							final String eventDate = csEvent.getString(0);
							final int type = csEvent.getInt(1);
							ContactEvent event = new ContactEvent(contactId, type, displayName, eventDate);
							contactEvents.add(event);
						}
					}
				}
				
				// 커서 닫기.
				CursorUtils.closeCursor(csEvent);
			}
		}
		// 커서 닫기.
		CursorUtils.closeCursor(cs);
		
		return contactEvents;
	}

	public static void initLabels(Context ctx) {
		// Labels are loaded once; later calls return while birthdayLabel is non-null.
		if (birthdayLabel != null) {
			return;
		}

		final Resources res = ctx.getResources();
		
		birthdayLabel = res.getString(ResourceIds.birthday);
		anniversaryLabel = res.getString(ResourceIds.anniversary);
		etcLabel = res.getString(ResourceIds.etc);
	}

	public ContactEvent(String contactId, int type, String displayName, String eventDate) {
		
		this.contactId = contactId;
		this.displayName = displayName;
		this.eventDate = eventDate;
		this.type = type;

		// Any type other than anniversary or birthday gets etcLabel.
		if (type == Event.TYPE_ANNIVERSARY) {
			this.label = anniversaryLabel;
		} else if (type == Event.TYPE_BIRTHDAY) {
			this.label = birthdayLabel;
		} else {
			this.label = etcLabel;
		}
	}

	public String getEventDate() {
		return eventDate;
	}

	public int getSortKey() {
		return sortKey;
	}

	public String getLabel() {
		return this.label;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public boolean isBirthday() {
		return this.type == Event.TYPE_BIRTHDAY;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}
}
