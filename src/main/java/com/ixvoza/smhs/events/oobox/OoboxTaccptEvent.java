/*
 * Defines the OOBOX event with action TACCPT; it can be built from bearer and app flag or rebuilt
 * from a database cursor.
 */
package com.ixvoza.smhs.events.oobox;

import com.ixvoza.smhs.database.CursorHelper;

public class OoboxTaccptEvent extends OoboxBaseEvent {

	private static final long serialVersionUID = -3069618155807080771L;

	public static final String ACTION = "TACCPT";

	public OoboxTaccptEvent(final String bearer, final boolean app) {
		super(bearer, app, ACTION);
	}

	public OoboxTaccptEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
