/*
 * Wraps an Android Cursor so callers can read columns by name. Each getter looks up the column
 * index on every call, then reads the current row.
 */
package com.ixvoza.smhs.database;

import android.database.Cursor;

public class RowCursor {
	private Cursor cursor;

	public Cursor getCursor() {
		return this.cursor;
	}

	public RowCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public String getString(String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public int getInt(String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	public Long getLong(String columnName) {
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}

	/**
	 * Only the text true, in any letter case, parses as true; a null string gives false.
	 */
	public boolean getBoolean(String columnName) {
		return Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(columnName)));
	}

	/**
	 * A null or already closed cursor is skipped, and any error from closing is swallowed.
	 */
	public void close() {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Throwable e) {
			}
		}
	}

	public int getCount() {
		return cursor.getCount();
	}

	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	public boolean moveToNext() {
		return cursor.moveToNext();
	}
}
