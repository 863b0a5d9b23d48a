/*
 * Defines the ICON event with action AADD; one constructor builds a new event from bearer and app
 * flag, the other rebuilds one from a database cursor.
 */
package com.ixvoza.smhs.events.icon;

import com.ixvoza.smhs.database.CursorHelper;

public class IconAaddEvent extends IconBaseEvent {

	private static final long serialVersionUID = 3349583550182176564L;

	public static final String ACTION = "AADD";

	public IconAaddEvent(final String bearer, final boolean app) {
		super(bearer, app, ACTION);
	}

	public IconAaddEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
