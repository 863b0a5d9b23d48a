/*
 * Base for PSTAT events, which add a position, a column string and a new-dash flag to the common
 * event fields. Subclasses supply only the action. This class reads the three values from a
 * cursor, writes them into ContentValues for storage and into JSON for sending.
 */
package com.ixvoza.smhs.events.pstat;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PstatBaseEvent extends BaseEvent {

	private static final long serialVersionUID = -8796380894467320179L;

	public static final String EVENT_TYPE = "PSTAT";

	private int currPos;

	private String currCol;

	private boolean newdash;

	protected PstatBaseEvent(final String bearer, final boolean app, final String action, final int currPos,
			final String currCol, final boolean newdash) {
		super(bearer, app, EVENT_TYPE, action);
		this.currPos = currPos;
		this.currCol = currCol;
		this.newdash = newdash;
	}

	protected PstatBaseEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
		// These column names must match the keys written in getContentValues, or a stored event
		// reads back with wrong values.
		this.currPos = cursorHelper.getInt("currpos");
		this.currCol = cursorHelper.getString("currcol");
		this.newdash = cursorHelper.getBoolean("isnew");
	}

	/**
	 * @return the currPos
	 */
	public int getCurrPos() {
		return currPos;
	}

	/**
	 * @param currPos
	 *            the currPos to set
	 */
	public void setCurrPos(final int currPos) {
		this.currPos = currPos;
	}

	/**
	 * @return the currCol
	 */
	public String getCurrCol() {
		return currCol;
	}

	/**
	 * @param currCol
	 *            the currCol to set
	 */
	public void setCurrCol(String currCol) {
		this.currCol = currCol;
	}

	/**
	 * @return the newdash
	 */
	public boolean isNewdash() {
		return newdash;
	}

	/**
	 * @param newdash
	 *            the newdash to set
	 */
	public void setNewdash(final boolean newdash) {
		this.newdash = newdash;
	}

	@Override
	public ContentValues getContentValues() {
		final ContentValues values = super.getContentValues();
		values.put("currpos", getCurrPos());
		// currCol is null when a subclass's short constructor was used, and a null value is then
		// stored.
		values.put("currcol", getCurrCol());
		// The flag is stored as the text true or false from Boolean.toString, while the JSON below
		// uses T or F.
		values.put("isnew", Boolean.toString(isNewdash()));
		return values;
	}

	@Override
	public JSONObject getJsonObject() throws JSONException {
		final JSONObject jobj = super.getJsonObject();
		jobj.put("currpos", getCurrPos());
		// org.json drops the key when the value is null, so events without a column send no
		// currcol.
		jobj.put("currcol", getCurrCol());
		// JSON carries the flag as one letter: T for true, F for false.
		jobj.put("isnew", (isNewdash() ? "T" : "F"));
		return jobj;
	}
}
