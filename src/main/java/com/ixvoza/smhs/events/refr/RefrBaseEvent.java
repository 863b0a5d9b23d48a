/*
 * Base for REFR events, which add a duration and set the shared result field from a success flag.
 * Subclasses give only the action. The duration is read from a cursor, stored as a long column and
 * copied into JSON.
 */
package com.ixvoza.smhs.events.refr;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RefrBaseEvent extends BaseEvent {

	private static final long serialVersionUID = -7409168481223116548L;

	public static final String EVENT_TYPE = "REFR";

	private long duration;

	protected RefrBaseEvent(final String bearer, final boolean app, final String action, final long duration,
			final boolean ok) {
		super(bearer, app, EVENT_TYPE, action);
		this.duration = duration;
		// The ok flag is not kept as a field of its own; it becomes the result text, OK for true
		// and KO for false.
		this.setResult(ok ? "OK" : "KO");
	}

	protected RefrBaseEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
		// Only the duration is read here, since the ok flag has no column of its own in this
		// class.
		this.duration = cursorHelper.getLong("duration");
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(final long duration) {
		this.duration = duration;
	}

	@Override
	public ContentValues getContentValues() {
		final ContentValues values = super.getContentValues();
		values.put("duration", this.getDuration());
		return values;
	}

	@Override
	public JSONObject getJsonObject() throws JSONException {
		final JSONObject jobj = super.getJsonObject();
		jobj.put("duration", getDuration());
		return jobj;
	}
}
