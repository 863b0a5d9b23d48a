/*
 * Wraps an Android Cursor so callers read columns by name rather than by index. Each typed getter
 * looks the column up with getColumnIndex and reads the current row, the move methods pass
 * straight through, and close releases the cursor. Position the cursor with a move method before
 * reading. Every call except close dereferences the held cursor, hence the declared
 * NullPointerException when it is null.
 */
package com.ixvoza.smhs.database;

import android.database.Cursor;

/**
 * Helper class to make safe calls to the data accessed objects<br>
 * IMPORTANT: Do not access the getCursor() method unless you really know what you are doing
 */
public class CursorHelper {
	private Cursor cursor;

	public CursorHelper(Cursor pCursor) {
		cursor = pCursor;
	}

	//
	// Basic management methods
	//
	public Cursor getCursor() {
		return cursor;
	}
	public void setCursor(Cursor pCursor) {
		cursor = pCursor;
	}

	//
	// getters
	//
	public String getString(String pVarName) throws NullPointerException{
		// getColumnIndex returns -1 for a name that is not in the result, so a misspelled column
		// reaches the cursor as index -1.
		return cursor.getString(cursor.getColumnIndex(pVarName));
	}
	public byte[] getBlob(String pVarName) throws NullPointerException{
		return cursor.getBlob(cursor.getColumnIndex(pVarName));
	}
	public Float getFloat(String pVarName) throws NullPointerException{
		return cursor.getFloat(cursor.getColumnIndex(pVarName));    		
	}
	public int getInt(String pVarName) throws NullPointerException{    	
		return cursor.getInt(cursor.getColumnIndex(pVarName));
	}
	public Long getLong(String pVarName) throws NullPointerException{
		return cursor.getLong(cursor.getColumnIndex(pVarName));
	}
	public Short getShort(String pVarName) throws NullPointerException{
		return cursor.getShort(cursor.getColumnIndex(pVarName));
	}
	public Double getDouble(String pVarName) throws NullPointerException{
		return cursor.getDouble(cursor.getColumnIndex(pVarName));
	}
	public boolean getBoolean(String pVarName) throws NullPointerException{
		// The value is read as text, and Boolean.parseBoolean gives true only for "true" in any
		// letter case, so "1", "yes" or a NULL column all read as false.
		String aVarValue = cursor.getString(cursor.getColumnIndex(pVarName));
		return Boolean.parseBoolean(aVarValue);
	}

	/**
	 * Closes the cursor in safe mode. Always end having ended using it (to free memory)
	 */
	public void close() {
		// Skips a missing or already closed cursor. close and deactivate sit in separate catch-all
		// blocks, so a failure in one neither stops the other nor reaches the caller.
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Throwable pT) {}
			try {
				cursor.deactivate();
			} catch (Throwable pT) {}
		}
	}

	//
	// Pure pass-through methods
	//
	public int getCount() throws NullPointerException {
		return cursor.getCount();
	}
	public int getPosition() throws NullPointerException {
		return cursor.getPosition();
	}
	public boolean isNull(String pVarName) throws NullPointerException {
		return cursor.isNull(cursor.getColumnIndex(pVarName));
	}
	public boolean move(int pMoveCount) throws NullPointerException {
		return cursor.move(pMoveCount);
	}
	public boolean moveToFirst() throws NullPointerException {
		return cursor.moveToFirst();
	}
	public boolean moveToLast() throws NullPointerException {
		return cursor.moveToLast();
	}
	public boolean moveToNext() throws NullPointerException {
		return cursor.moveToNext();
	}
	public boolean moveToPosition(int pPostion) throws NullPointerException {
		return cursor.moveToPosition(pPostion);
	}
	public boolean moveToPrevious() throws NullPointerException {
		return cursor.moveToPrevious();
	}
}
