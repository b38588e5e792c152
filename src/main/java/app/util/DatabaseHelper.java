/*
 * Wraps SQLiteOpenHelper with helpers that query, insert, update and delete rows and run raw SQL
 * statements, each getting its database from getReadableDatabase or getWritableDatabase. Most
 * helpers catch and log failures and report them as null, false or -1 rather than throwing. The
 * update and insert helpers clear the caller's ContentValues after use. Raw statements run inside
 * a transaction that commits only when every statement succeeds. onUpgrade is empty here, and
 * onCreate is left to subclasses.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	// raw query (SELECT only), this function does not throw SQLException
	public final Cursor rawQuery2(String sql) {
		// The result is a cursor already on its first row, or null for a null query, no rows or
		// any failure; a returned cursor belongs to the caller, who must close it.
		if (sql != null) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null) {
					cursor = db.rawQuery(sql, null);
					if (cursor != null) {
						// An empty result is closed here and reported as null, so callers test for
						// null rather than for a zero count.
						if (cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								return cursor;
							}
						}
						CursorUtils.closeCursor(cursor);
					}
				}
			} catch (Exception e) {
				CursorUtils.closeCursor(cursor);
				LogUtils.logException(e);
			}
		}
		return null;
	}
	
	// general update
	public final boolean updateByColumn(
			String tableName, String columnName, long rowId, ContentValues values) {
		boolean result = false;
		if (values != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {
					// Only the id is bound as an argument; the column name is part of the clause
					// text, e.g. "note_id" and 7 give "note_id=?" with argument "7".
					int updated = db.update(tableName, values, columnName + "=?",
							new String[] { Long.toString(rowId) });
					
					// An id that matches no row gives false without any exception.
					result = (updated > 0);
				}
			} catch (SQLException sqle) {
				LogUtils.logException(sqle);
			} finally {
				// Runs on success and failure alike, so a non-null values object always comes back
				// empty.
				values.clear();
			}
		}
		return result;
	}
	
	/**
	 * Same contract as updateByColumn, with the where clause fixed to "_id=?".
	 */
	public final boolean updateById(
			String tableName, long rowId, ContentValues values) {
		boolean result = false;
		if (values != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {
					int updated = db.update(tableName, values, "_id=?",
							new String[] { Long.toString(rowId) });
					
					result = (updated > 0);
				}
			} catch (SQLException sqle) {
				LogUtils.logException(sqle);
			} finally {
				values.clear();
			}
		}
		return result;
	}

	/**
	 * raw query (UPDATE, INSERT, ALTER, DROP...)
	 */
	public final boolean execInTransaction(SQLiteDatabase db, String sql) {
		// endTransaction rolls back when setTransactionSuccessful was not reached, so a failed
		// statement leaves no partial change; the caller supplies the database, so this also works
		// on one it already holds.
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
			// The finally block still runs before this return, so the transaction is always ended.
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Overridden only to make close final; the behaviour is the superclass's.
	 */
	@Override
	public final synchronized void close() {
		super.close();
	}
	
	// raw query (UPDATE, INSERT, ALTER, DROP...)
	public final boolean execSql(String sql) {
		// Not inside a try, so an exception from getWritableDatabase reaches the caller, unlike
		// failures of the statement itself.
		SQLiteDatabase db = getWritableDatabase();
		return execInTransaction(db, sql);
	}
	
	// raw query (multiple queries) (UPDATE, INSERT, ALTER, DROP...)
	protected final boolean execSqlBatch(SQLiteDatabase db, String[] sqlArray) {
		// All statements share one transaction: if the third of five fails, the first two are
		// rolled back too and false is returned.
		db.beginTransaction();
		try {
			for (String sql : sqlArray) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException(e);
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	public final boolean deleteById(String tableName, long rowId) {
		// deleteByColumn forwards its columnName argument unchanged as the whole where clause, so
		// it must contain the ? placeholder, as here.
		return deleteByColumn(tableName, "_id=?", rowId);
	}
	
	public final boolean deleteByColumn(
			String tableName, String columnName, long rowId) {
		// Ids of zero or below return false without touching the database.
		if (rowId > 0 && deleteWhere(tableName, columnName, String.valueOf(rowId))) {
			return true;
		}
		return false;
	}
	
	// delete one row
	public final boolean deleteWhere(String tableName, String where, String selectionArg) {
		// Wraps the single value in a one-element array, so where should hold one ? placeholder.
		return deleteRows(tableName, where, new String[] { selectionArg });
	}
	
	public final boolean deleteRows(String tableName, String where, String[] selectionArgs) {
		// A null table or where clause, or a null or empty argument array, returns false without
		// calling delete.
		if (tableName != null && where != null && (selectionArgs != null) && (selectionArgs.length > 0)) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {
					// delete where condition
					int deleted = db.delete(tableName, where, selectionArgs);
					
					if (deleted > 0) {
						return true;
					}
				}
			} catch (SQLException sqle) {
				LogUtils.logException(sqle);
			}
		}
		return false;
	}
	
	public final long insertRow(String tableName, ContentValues values) {
		// -1 is also what SQLiteDatabase.insert returns on failure, so callers test a single
		// sentinel.
		long result = -1;
		if (tableName != null && values != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {
					result = db.insert(tableName, null, values);
				}
			} catch (SQLException sqle) {
				LogUtils.logException(sqle);
			} finally {
				values.clear();
			}
		}
		return result;
	}
	
	public final boolean tableExists(String tableName) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// DISTINCT folds the rows that share a tbl_name, such as a table and its indexes, into
			// one.
			String sql = "SELECT DISTINCT tbl_name FROM sqlite_master "
					+ "WHERE tbl_name = ?";
			// String.valueOf turns a null name into the text "null", so binding never receives
			// null.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(tableName) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return false;
	}

	/**
	 * Empty, so raising the version keeps the existing schema unless a subclass overrides this.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
