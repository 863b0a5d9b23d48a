/*
 * Defines the REFR event with action AREFR; it is built from bearer, app flag, duration and
 * success flag, or rebuilt from a cursor.
 */
package com.ixvoza.smhs.events.refr;

import com.ixvoza.smhs.database.CursorHelper;

public class RefrArefrEvent extends RefrBaseEvent {

	private static final long serialVersionUID = -4068671003703081162L;

	public static final String ACTION = "AREFR";

	public RefrArefrEvent(final String bearer, final boolean app, final long duration, final boolean ok) {
		super(bearer, app, ACTION, duration, ok);
	}

	public RefrArefrEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
