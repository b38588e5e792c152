package app.store;

import android.database.Cursor;
import android.text.TextUtils;

import app.calendar.ResourceIds;
import db.DatabaseHelper;
import app.util.CursorUtils;
import app.util.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 카테고리 목록을 메모리에 보관하고 DB와 동기화한다.
 */
public abstract class CategoryCache {

	/** 카테고리 키=>Category 객체를 쉽게 찾기 위한 HashMap (reload()를 호출하면 채워진다) */
	public static final HashMap byId = new HashMap(12);

	/** 전체 카테고리를 가진 Category타입 객체를 가지는 ArrayList */
	public static final ArrayList list = new ArrayList(12);
	
	/** 인자로 주어진 제목이 존재하는지 여부를 반환한다. */
	public static boolean hasTitle(String title) {
		// A null or empty title never matches. Otherwise titles are compared without regard to
		// case.
		if (!TextUtils.isEmpty(title)) {
			for (Category ctg : (ArrayList<Category>) list) {
				if (CursorUtils.equalsIgnoreCaseNullSafe(ctg.title, title)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 저장된 카테고리의 개수를 반환한다. */
	public static int count() {
		// The count comes from the key map. Duplicate keys loaded from the DB collapse to one
		// entry here but stay twice in the list.
		return (byId != null)? byId.size() : 0;
	}

	/** 인자로 주어진 위치(인덱스값)에 있는 카테고리를 Category객체로 반환한다. */
	public static Category getAt(int location) {
		if (list != null && location >= 0 && location < list.size()) {
			return (Category)list.get(location);
		}
		return null;
	}

	/**
	 * 인자로 주어진 key값을 받아서 Category객체를 반환한다.<br>
	 * @param key 반환받을 카테고리의 키값
	 * @return 카테고리 키값이 담긴 Category객체.
	 */
	public static Category getById(int key) {
		return (byId != null)? (Category)byId.get(key) : null;
	}

	/** 다음에 사용할 (사용되지 않은) 카테고리 키를 계산한다. */
	public static int nextId() {
		// Starts one above the largest key in the list and skips any key already in the map. For
		// example, keys 1, 2, 5 give 6.
		int max = 0;
		for (Category ctg : (ArrayList<Category>) list) {
			max = Math.max(max, ctg.key);
		}
		do {
			max += 1;
		} while (byId.get(max) != null);

		return max;
	}
	
	/**
	 * 전체 카테고리 제목을 Array로 반환한다.<br>
	 * 매개변수는 목록 끝에 카테고리 추가 옵션을 추가할 것인지를 알려준다.
	 */
	public static String[] getTitles(boolean addAdd) {
		final int len = list.size();
		final String[] titles = new String[addAdd? len + 1 : len];
		
		for (int i = 0; i < len; i++) {
			// Each title gets a '#' prefix. The optional extra entry at index len gets a '⊕'
			// prefix.
			titles[i] = '#' + ((Category)list.get(i)).title;
		}
		if (addAdd) {
			titles[len] = '\u2295' + ResourceHelper.getString(ResourceIds.add1);
		}
		return titles;
	}

	/** 인자로 주어진 위치에 카테고리를 추가한다. 맨 끝에 추가할 경우에는 위치값을 -1로 받는다. */
	public static boolean insert(int pos, Category cat) {
		if (cat == null && byId != null) {
			return false;
		} else if (byId.containsKey(cat.key)) {
			return false;
		} else if (cat.save()) {
			byId.put(cat.key, cat);
			// Only a positive pos inserts at that index. Both 0 and -1 append to the end.
			if (pos > 0) {
				list.add(pos, cat);
			} else {
				list.add(cat);
			}
			return true;
		}
		return false;
	}
	
	/** 인자로 주어진 Category객체를 저장한다. */
	public static boolean add(Category cat) {
		return insert(-1, cat);
	}

	/**
	 * DB에 저장된 카테고리 정보를 불러온다.
	 * @return 성공적으로 불러온 카테고리 개수
	 */
	public static int reload() {
		final Cursor cursor = DatabaseHelper.getDatabase().query(
			"SELECT _id,key,title,flags,option FROM category"
		);
		
		// A null cursor keeps the current cache as it is and reports 0.
		if (null == cursor) {
			return 0;
		}
		
		if (!byId.isEmpty()) {
			byId.clear();
		}
		if (!list.isEmpty()) {
			list.clear();
		}
		
		if (cursor.moveToFirst()) {
			do {
				final Category ctg = new Category(cursor);
				byId.put(ctg.key, ctg);
				list.add(ctg);
				
			} while (cursor.moveToNext());
		}
		CursorUtils.closeCursor(cursor);

		// 카테고리 개수 반환
		final int ctgCount = CategoryCache.count();

		// 저장된 카테고리 순서 읽어오기
		final String order = Settings2.getText("CTG사용자순서", null);
		if (TextUtils.isEmpty(order)) {
			return ctgCount;
		}
		
		// 어쨌든 배열 크기가 0보다 크면 정렬
		int[] keys = CursorUtils.parseInts(order, ",", 0);
		if (keys.length > 0) {
			// Categories named in the saved order move to the front, in that order. Keys missing
			// from the map are skipped, and the rest keep their load order. For example, order
			// "3,1" on list [1,2,3] gives [3,1,2].
			int insertPos = 0;
			
			for (int key : keys) {
				Category ctg = (Category)byId.get(key);
				if (ctg != null) {
					if (list.remove(ctg)) {
						list.add(insertPos, ctg);
						insertPos += 1;
					}
				}
			}
		}
		
		return ctgCount;
	}

	/** 인자로 주어진 위치의 카테고리를 삭제하고 삭제된 Category객체를 반환한다. */
	public static Category removeAt(int location) {
		final Category ctg;
		
		if (list == null || location < 0 || location >= list.size()) {
			return null;
		}
		
		ctg = (Category)list.get(location);
		// The list and map change only after the DB delete succeeds.
		if (ctg.delete()) {
			list.remove(location);
			byId.remove(ctg.key);
			return ctg;
		}
		return null;
	}

	/** 인자로 주어진 Category객체를 삭제한다. */
	public static Category remove(Category cat) {
		if (cat != null && byId != null) {
			if (cat.delete()) {
				list.remove(cat);
				byId.remove(cat.key);
				return cat;
			}
		}
		return null;
	}

	/** 현재 카테고리 순서를 저장하고(변경된 경우) 그 순서 문자열을 반환한다. */
	public static String saveOrder() {
		// The order is stored as comma-separated keys, for example "1,3,2". It is rewritten only
		// when it differs. An empty list returns the stored value unchanged.
		String order = Settings2.getText("CTG사용자순서", null);
		
		if (list == null || list.isEmpty()) {
			return order;
		}
		
		final StringBuilder sb = new StringBuilder();
		
		final int len = list.size();
		for (int i = 0; i < len; i++) {
			Category ctg = (Category)list.get(i);
			if (i > 0) {
				sb.append(',');
			}
			sb.append(ctg.key);
		}
		final String orderNew = sb.toString();
		
		if (TextUtils.isEmpty(order) || !order.equals(orderNew)) {
			order = orderNew;
			Settings2.putText("CTG사용자순서", order);
		}
		
		return order;
	}
}
