/*
 * Defines the REFR event with action MREFR; it is built from bearer, app flag, duration and
 * success flag, or rebuilt from a cursor.
 */
package com.ixvoza.smhs.events.refr;

import com.ixvoza.smhs.database.CursorHelper;

public class RefrMrefrEvent extends RefrBaseEvent {

	private static final long serialVersionUID = 6290392625690769690L;

	public static final String ACTION = "MREFR";

	public RefrMrefrEvent(final String bearer, final boolean app, final long duration, final boolean ok) {
		super(bearer, app, ACTION, duration, ok);
	}

	public RefrMrefrEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
