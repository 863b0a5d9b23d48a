/*
 * Records an OOBOX event with action ACTIVATE that can carry a screen number, stored as an int
 * column and sent in JSON as a text label.
 */
package com.ixvoza.smhs.events.oobox;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OoboxActivateEvent extends OoboxBaseEvent {

	private static final long serialVersionUID = -4087195475623317919L;

	public static final String ACTION = "ACTIVATE";

	/**
	 * -1 means no screen was given; the two-argument constructor leaves this default, and JSON
	 * then reports complete.
	 */
	private int screenNumber = -1;

	public OoboxActivateEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
		this.screenNumber = cursorHelper.getInt("screennumber");
	}

	public OoboxActivateEvent(final String bearer, final boolean app, final int screenNumber) {
		// Chains to the two-argument constructor first so the action is set, then replaces the -1
		// default.
		this(bearer, app);
		this.screenNumber = screenNumber;
	}

	public OoboxActivateEvent(final String bearer, final boolean app) {
		super(bearer, app, ACTION);
	}

	@Override
	public ContentValues getContentValues() {
		final ContentValues values = super.getContentValues();
		values.put("screennumber", this.screenNumber);
		return values;
	}

	@Override
	public JSONObject getJsonObject() throws JSONException {
		final JSONObject jobj = super.getJsonObject();
		// Any negative value maps to complete, not only -1; screen 3 is sent as screen-3.
		if (screenNumber < 0) {
			jobj.put("screennumber", "complete");
		} else {
			jobj.put("screennumber", "screen-" + screenNumber);
		}
		return jobj;
	}
}
