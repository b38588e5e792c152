/*
 * Creates the four-table schema for hlc.db and holds one process-wide instance of it. Every static
 * accessor taking a Context funnels into the synchronized getInstance, while the no-argument
 * accessors only return the field, so they give null until a Context call has run. The instance
 * methods are thin renames of the base class's query, insert, update and delete helpers.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's database hlc.db: events, their alarms, categories and settings. One instance serves
 * the whole process; the static names below all reach it, and the instance names delegate to the
 * base class's methods.
 */
public final class DatabaseHelper extends app.util.DatabaseHelper {
    public static final String NAME = "hlc.db";
    private static final int VERSION = 1;
    /**
     * Tables emptied by clearData; this list must stay in step with the CREATE TABLE statements in
     * onCreate.
     */
    private static final String[] TABLES = {"event", "alarm", "category", "setting"};

    /**
     * Set once and never cleared; closeIfOpen leaves it in place, so later calls reuse the same
     * object.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Non-text columns default to 0, so an insert that omits them stores 0 rather than NULL;
        // AUTOINCREMENT keeps _id values from being reused after rows are deleted, clearData
        // included.
        execSqlBatch(db, new String[]{
                "CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, dateflags INTEGER DEFAULT 0,"
                        + " syyyymmdd INTEGER DEFAULT 0, lyyyymmdd INTEGER DEFAULT 0, end_yyyymmdd INTEGER DEFAULT 0,"
                        + " hhmmss INTEGER DEFAULT 0, alarm INTEGER DEFAULT 0, ctg INTEGER DEFAULT 0,"
                        + " loop_type INTEGER DEFAULT 0, loop_term INTEGER DEFAULT 0, loop_value INTEGER DEFAULT 0,"
                        + " title TEXT, comment TEXT, color INTEGER DEFAULT 0, flags INTEGER DEFAULT 0, option TEXT)",
                "CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventid INTEGER DEFAULT 0,"
                        + " reqcode INTEGER DEFAULT 0, timems INTEGER DEFAULT 0, flags INTEGER DEFAULT 0, option TEXT)",
                "CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER DEFAULT 0, title TEXT,"
                        + " flags INTEGER DEFAULT 0, option TEXT)",
                "CREATE TABLE setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyname TEXT, int_value INTEGER DEFAULT 0,"
                        + " text_value TEXT)",
        });
    }

    /** The process's database, opened on first use. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Being synchronized, concurrent first calls build only one instance.
        if (instance == null) {
            // The application context is kept, so the shared instance does not hold the Activity
            // or Service that first asked for it.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static DatabaseHelper init(Context context) {
        return getInstance(context);
    }

    public static DatabaseHelper open(Context context) {
        return getInstance(context);
    }

    public static DatabaseHelper create(Context context) {
        return getInstance(context);
    }

    public static DatabaseHelper getDb(Context context) {
        return getInstance(context);
    }

    /** The database once opened by one of the calls above, else null. */
    public static DatabaseHelper getDatabase() {
        return instance;
    }

    public static DatabaseHelper getDb() {
        return getDatabase();
    }

    public static DatabaseHelper createDefault() {
        return getDatabase();
    }

    /** Empties every table. */
    public static void clearData() {
        if (instance != null) {
            // Does nothing before any Context accessor has run; otherwise each table is emptied by
            // its own delete, with no shared transaction.
            SQLiteDatabase db = instance.getWritableDatabase();
            for (String table : TABLES) {
                db.delete(table, null, null);
            }
        }
    }

    /** Closes the file; the next query opens it again. */
    public static void closeIfOpen() {
        if (instance != null) {
            instance.close();
        }
    }

    /**
     * Both names hand the SQL text unchanged to the base class's rawQuery2.
     */
    public Cursor rawQuery(String sql) {
        return rawQuery2(sql);
    }

    public Cursor query(String sql) {
        return rawQuery2(sql);
    }

    public long insert(String table, ContentValues values) {
        return insertRow(table, values);
    }

    public boolean update(String table, long rowId, ContentValues values) {
        return updateById(table, rowId, values);
    }

    public boolean delete(String table, long rowId) {
        return deleteById(table, rowId);
    }

    /** Deletes the rows where the clause, holding one "?", matches value. */
    public boolean delete(String table, String where, long value) {
        return deleteByColumn(table, where, value);
    }
}
