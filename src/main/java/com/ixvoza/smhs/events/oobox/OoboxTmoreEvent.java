/*
 * Defines the OOBOX event with action TMORE; it can be built from bearer and app flag or rebuilt
 * from a database cursor.
 */
package com.ixvoza.smhs.events.oobox;

import com.ixvoza.smhs.database.CursorHelper;

public class OoboxTmoreEvent extends OoboxBaseEvent {

	private static final long serialVersionUID = 3946778485719554630L;

	public static final String ACTION = "TMORE";

	public OoboxTmoreEvent(final String bearer, final boolean app) {
		super(bearer, app, ACTION);
	}

	public OoboxTmoreEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
