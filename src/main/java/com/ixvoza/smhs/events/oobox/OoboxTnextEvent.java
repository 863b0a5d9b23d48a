/*
 * Defines the OOBOX event with action TNEXT; it can be built from bearer and app flag or rebuilt
 * from a database cursor.
 */
package com.ixvoza.smhs.events.oobox;

import com.ixvoza.smhs.database.CursorHelper;

public class OoboxTnextEvent extends OoboxBaseEvent {

	private static final long serialVersionUID = 4893215194993924113L;

	public static final String ACTION = "TNEXT";

	public OoboxTnextEvent(final String bearer, final boolean app) {
		super(bearer, app, ACTION);
	}

	public OoboxTnextEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
