package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import db.DatabaseHelper;
import app.util.CursorUtils;

import java.util.HashMap;

/**
 * setting 테이블에 저장되는 환경설정 값을 읽고 쓴다.<br>
 */
public abstract class Settings2 {
	
	/** 환경설정 아이디를 키 이름별로 캐시하고 있는 HashMap */
	private static HashMap idByKey = new HashMap();
	private static final HashMap micCache = new HashMap();
	private static final HashMap pmmCache = new HashMap();

	public static boolean removeSetting(String key) {
		// The cached id is dropped so a later save for this key inserts a new row.
		boolean ok = DatabaseHelper.getDatabase().deleteWhere("setting", "keyname=?", key);
		if (ok) {
			idByKey.remove(key);
		}
		return ok;
	}

	public static boolean getBoolean(String key, boolean defVal) {
		// Booleans are stored as 1 for true and 2 for false. Any other stored value reads as
		// false.
		final int ret = Settings2.getInt(key, defVal? 1 : 2);
		return ret == 1;
	}

	public static int getInt(String key, int defVal) {
		int ret = defVal;
		
		// An empty key, a missing row or a null cursor returns defVal. The key is escaped with
		// sqlEscapeString.
		if (!TextUtils.isEmpty(key)) {
			final String query = "SELECT int_value FROM setting WHERE keyname = "
					+ DatabaseUtils.sqlEscapeString(key);
			
			final Cursor cursor = DatabaseHelper.getDatabase().query(query);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					ret = cursor.getInt(0);
				}
				CursorUtils.closeCursor(cursor);
			}
		}
		
		return ret;
	}
	
	/**
	 * 지정된 설정의 mic설정값을 int[]로 반환한다.<br>
	 * @param id mic설정 키 이름에 붙는 번호
	 */
	public static int[] getMicArray(int id) {
		String key = "mic" + id;
		// The cached array itself is returned, so all callers share and see the same instance.
		int[] mic = (int[])micCache.get(key);
		if (mic != null) {
			return mic;
		}

		final String strVal = Settings2.getText(key, null);

		// The text holds one- or two-digit values, each followed by a comma. For example,
		// "1,12,3," gives {1,12,3,0,...}, with 31 slots in all. Missing text returns null and
		// caches nothing.
		if (!TextUtils.isEmpty(strVal)) {
			mic = new int [31];
			
			final char [] chs = strVal.toCharArray();
			for (int i = 0, len = chs.length, idx = 0; i < len; idx ++) {
				int ch = chs[i++] - '0';
				if (chs[i] == ',') {
					mic[idx] = ch;
				} else {
					mic[idx] = (ch * 10) + (chs[i++] - '0');
				}
				// 쉼표 건너뛰기
				i++;
			}
			micCache.put(key, mic);
		}
		return mic;
	}

	/** 캘린더 화면에서 현재 선택한 날의 위치값을 기반으로 mic설정값 테이블의 값을 반환 */
	public static int[] getMicArrayByPos(int y, int x) {
		// The key number is y*100+x. For example, y=2 and x=5 read "mic205".
		return Settings2.getMicArray((y * 100) + x);
	}

	/**
	 * 지정된 pmm설정값이 담고 있는 문자열을 char []형식으로 반환한다.<br>
	 * @param id pmm설정 키 이름에 붙는 번호
	 */
	public static char[] getPmmArray(int id) {
		final String key = "pmm" + id;
		
		// 이미 생성해놓은 배열 객체가 있으면 그대로 사용
		char[] pmm = (char [])pmmCache.get(key);
		if (pmm != null) {
			return pmm;
		}

		boolean readFromDb = false;
		String strVal = Settings2.getText(key, null);
		// A missing value or one shorter than 31 chars becomes 31 'f' chars and is written back.
		if (null == strVal || strVal.length() < 31) {
			strVal = "fffffffffffffffffffffffffffffff";
			readFromDb = true;
		}

		pmm = strVal.toCharArray();
		pmmCache.put(key, pmm);	// 캐시에 넣어 재사용
		
		if (readFromDb) {
			Settings2.putText(key, strVal);
		}
		
		return pmm;
	}

	public static String getText(String key, String defVal) {
		String ret = defVal;
		
		if (!TextUtils.isEmpty(key)) {
			final String query = "SELECT text_value FROM setting WHERE keyname = "
					+ DatabaseUtils.sqlEscapeString(key);
			final Cursor cursor = DatabaseHelper.getDatabase().query(query);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ret = cursor.getString(0);
				}
				CursorUtils.closeCursor(cursor);
			}
		}
		
		return ret;
	}

	/** keyname=>id로 만들어진 HashMap을 로드한다. */
	public static int loadKeys() {
		if (null == idByKey) {
			idByKey = new HashMap();
		} else {
			idByKey.clear();
		}
		
		final Cursor cursor = DatabaseHelper.getDatabase().query(
			"SELECT _id, keyname FROM setting"
		);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					idByKey.put(cursor.getString(1), cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			CursorUtils.closeCursor(cursor);
			return idByKey.size();
		}
		
		return 0;
	}

	public static boolean putBoolean(String key, boolean value) {
		return Settings2.putInt(key, value? 1 : 2);
	}
	
	public static boolean putInt(String key, int value) {
		final ContentValues cv = new ContentValues(2);
		cv.put("int_value", value);
		return Settings2.save(key, cv);
	}

	/**
	 * index is 1-based (1 to 31). setVal+1 is stored, so 0 marks an unset slot. All 31 values are
	 * written, each followed by a comma, which matches the format getMicArray reads.
	 */
	public static int[] setMicValue(final int y, final int x, int index, int setVal) {

		String key = "mic" + ((y * 100) + x);
		int[] mic = Settings2.getMicArray((y * 100) + x);
		
		if (null == mic) {
			mic = new int[31];
			micCache.put(key, mic);
		}
		mic[index-1] = setVal + 1;
		
		final StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < 31; i++) {
			sb.append(mic[i]);
			sb.append(',');
		}
		Settings2.putText(key, sb.toString());
		
		return mic;
	}
	
	/** 인자로 주어진 PMM설정에서 지정한 위치의 pmm설정값을 ON상태로 변경한다. */
	public static void setPmmOn(int key, int index) {
		Settings2.setPmm(key, index, true);
	}
	
	public static boolean putText(String key, String value) {
		final ContentValues cv = new ContentValues(2);
		cv.put("text_value", value);
		return Settings2.save(key, cv);
	}
	
	/** 인자로 주어진 PMM설정에서 지정한 위치의 pmm설정값을 OFF상태로 변경한다. */
	public static void setPmmOff(int id, int index) {
		Settings2.setPmm(id, index, false);
	}
	
	/** 인자로 주어진 PMM설정에서 지정한 위치의 pmm설정값을 OFF상태 또는 ON상태로 변경한다. */
	public static void setPmm(int id, final int index, final boolean turnOn) {
		final String strId = "pmm" + String.valueOf(id);
		final HashMap cache = pmmCache;

		char[] pmm = (char [])cache.get(strId);
		if (pmm == null) {
			pmm = Settings2.getPmmArray(id);
		}
		
		// index is 1-based. 'o' means on and 'f' means off, and the whole 31-char string is
		// rewritten each time.
		pmm[index-1] = turnOn? 'o' : 'f';
		Settings2.putText(strId, new String(pmm));
	}

	private static boolean save(String key, ContentValues cv) {
		
		// The ids of the keys already stored are loaded on the first save, so an existing key is
		// updated instead of inserted again.
		if (null == idByKey || idByKey.isEmpty()) {
			loadKeys();
		}
		
		if (!idByKey.containsKey(key)) {
			cv.put("keyname", key);
			
			final int id = (int)DatabaseHelper.getDatabase().insert("setting", cv);
			if (id > 0) {
				idByKey.put(key, id);
				return true;
			}
		} else {
			final Integer _id = (Integer)idByKey.get(key);
			return DatabaseHelper.getDatabase().update("setting", _id.intValue(), cv);
		}
		
		return false;
	}
}
