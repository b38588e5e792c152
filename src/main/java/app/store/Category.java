package app.store;

import android.content.ContentValues;
import android.database.Cursor;

import app.calendar.ResourceIds;
import db.DatabaseHelper;
import app.util.ResourceHelper;

/**
 * 카테고리(분류) 저장용
 */
public final class Category {

	/** 데이터베이스 행 아이디. 이 값이 유효한(양수) 경우 이미 데이터베이스에 기록된 카테고리임. */
	public int rowId;
	
	/** 목록을 구분하는 키. 이 값은 같은 값이 데이터베이스에 있으면 안된다. */
	public int key;
	
	/** 목록명 */
	public String title;

	/** 카테고리 옵션 플래그 */
	public int flags;

	/** 카테고리 추가 옵션 문자열 */
	public String option;

	/** 공휴일 키 = 2 */
	public static Category createHoliday() {
		// These factories use fixed keys 1 to 3 and leave rowId at 0, so a later save() inserts
		// them as new rows.
		return new Category(2,
				ResourceHelper.getString(ResourceIds.holiday));
	}

	/** (모든) 일정을 가진 날 = 3 */
	public static Category createAllEvents() {
		return new Category(3,
				ResourceHelper.getString(ResourceIds.allEvents2));
	}

	/** 모든 일정 키 = 1 */
	public static Category createAll() {
		return new Category(1,
				ResourceHelper.getString(ResourceIds.all));
	}

	/** key와 title을 설정한 Category를 만든다. */
	public Category(int key, String title) {
		this.key = key;
		this.title = title;
	}

	/**
	 * The column order must match the SELECT in CategoryCache.reload(): _id, key, title, flags,
	 * option.
	 */
	public Category(Cursor cursor) {
		this.readRow(cursor);
	}

	private void readRow(Cursor cursor) {
		this.rowId = cursor.getInt(0);
		this.key = cursor.getInt(1);
		this.title = cursor.getString(2);
		this.flags = cursor.getInt(3);
		this.option = cursor.getString(4);
	}

	public boolean delete() {
		// Only a successful delete resets rowId to 0, so a later save() inserts a fresh row
		// instead of updating a gone one.
		boolean ok = DatabaseHelper.getDatabase().delete("category", this.rowId);
		if (ok) {
			this.rowId = 0;
		}
		return ok;
	}

	public boolean save() {
		final ContentValues cv = new ContentValues(4);
		cv.put("key", this.key);
		cv.put("title", this.title);
		cv.put("flags", this.flags);
		cv.put("option", this.option);
		
		// A rowId of 0 means the category is not stored yet. The insert result is narrowed to int,
		// and any value that is not positive counts as failure.
		if (this.rowId == 0) {
			this.rowId = (int)DatabaseHelper.getDatabase().insert("category", cv);
			return this.rowId > 0;
		} else {
			return DatabaseHelper.getDatabase().update("category", this.rowId, cv);
		}
	}
}
