/*
 * Writes rows and settings into the app's database through DatabaseHelper, CategoryCache and
 * Settings2, then reads them back through the same paths the app uses. setUp hands ResourceHelper
 * its resources before the database is opened. Each test checks only the keys and positions it
 * wrote itself.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.CursorUtils;
import app.util.ResourceHelper;
import db.DatabaseHelper;

/** Events, categories and settings stored in hlc.db and read back the way the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The start-up the app's entry points run (HlcAlarmViewActivity.onCreate): resources, then the database.
        ResourceHelper.setResources(context.getResources());
        // Opens the database on this test's application context.
        DatabaseHelper.open(context);
    }

    @Test
    public void eventRowCategoryAndSettingAreStoredAndReadBack() {
        DatabaseHelper db = DatabaseHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("dateflags", 1);
        values.put("syyyymmdd", 20240210);
        values.put("lyyyymmdd", 20240101);
        values.put("hhmmss", 93000);
        values.put("ctg", 4);
        values.put("title", "설날 모임");
        values.put("option", "{\"icon\":3}");
        // A positive row id means the insert succeeded. The id also selects the row in the query
        // below.
        long id = db.insert("event", values);
        assertTrue(id > 0);
        // The columns CalendarEvent.load reads, in its order.
        Cursor cursor = db.rawQuery("SELECT _id,dateflags,syyyymmdd,lyyyymmdd,end_yyyymmdd,hhmmss,alarm,ctg,loop_type,"
                + "loop_term,loop_value,title,comment,color,flags,option FROM event WHERE _id=" + id);
        // Indexes follow the SELECT list: 2 syyyymmdd, 3 lyyyymmdd, 5 hhmmss, 7 ctg, 11 title, 15
        // option.
        assertEquals(20240210, cursor.getInt(2));
        assertEquals(20240101, cursor.getInt(3));
        assertEquals(93000, cursor.getInt(5));
        assertEquals(4, cursor.getInt(7));
        assertEquals("설날 모임", cursor.getString(11));
        assertEquals("{\"icon\":3}", cursor.getString(15));
        CursorUtils.closeCursor(cursor);

        // nextId supplies an unused key, so the new category does not collide with one already
        // stored.
        Category family = new Category(CategoryCache.nextId(), "가족");
        assertTrue(CategoryCache.add(family));
        // Reload reads from storage, so finding the title by key proves the category was written
        // and not only cached.
        CategoryCache.reload();
        assertEquals("가족", CategoryCache.getById(family.key).title);

        assertTrue(Settings2.putText("calbgimg201", "/files/bg201.png"));
        Settings2.putInt("96444264443", 3);
        // The same key is written twice. The read returns the second path, showing that putText
        // replaces the value.
        Settings2.putText("calbgimg201", "/files/bg201b.png");
        assertEquals("/files/bg201b.png", Settings2.getText("calbgimg201", null));
        // The default 1 differs from the stored 3, so a missing value would fail the check.
        assertEquals(3, Settings2.getInt("96444264443", 1));
    }

    @Test
    public void reloadPutsCategoriesInTheSavedOrder() {
        // Three consecutive ids, starting from the next free one.
        int first = CategoryCache.nextId();
        Category a = new Category(first, "A");
        Category b = new Category(first + 1, "B");
        Category c = new Category(first + 2, "C");
        CategoryCache.add(a);
        CategoryCache.add(b);
        CategoryCache.add(c);
        // The user moved C to the top and A after it.
        Settings2.putText("CTG사용자순서", c.key + "," + a.key);

        // Reload applies the saved order. B is not listed in it, and its position is not checked.
        CategoryCache.reload();

        assertEquals("C", CategoryCache.getAt(0).title);
        assertEquals("A", CategoryCache.getAt(1).title);
        // Reloading leaves the saved order string unchanged.
        assertEquals(c.key + "," + a.key, Settings2.getText("CTG사용자순서", null));
    }

    @Test
    public void settingOneDayOfAMonthKeepsTheOtherStoredDays() {
        // Stored in an earlier run, so nothing of January 2030 is cached yet: icons on the 3rd and
        // 10th, a pen memo on the 5th.
        Settings2.putText("mic203001", "0,0,5,0,0,0,0,0,0,13,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,");
        Settings2.putText("pmm203001", "ffffoffffffffffffffffffffffffff");

        // The mic value holds one comma-separated field per day. Day 20 is the twentieth field:
        // the 6 passed in reads back as 7, while the third and tenth fields keep 5 and 13.
        Settings2.setMicValue(2030, 1, 20, 6);
        // The pmm value holds one character per day. Day 20 turns from f to o, and the o already
        // on day 5 remains.
        Settings2.setPmmOn(203001, 20);

        assertEquals("0,0,5,0,0,0,0,0,0,13,0,0,0,0,0,0,0,0,0,7,0,0,0,0,0,0,0,0,0,0,0,", Settings2.getText("mic203001", null));
        assertEquals("ffffoffffffffffffffofffffffffff", Settings2.getText("pmm203001", null));
    }
}
