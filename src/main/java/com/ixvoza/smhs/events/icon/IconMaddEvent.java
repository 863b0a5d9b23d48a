/*
 * Defines the ICON event with action MADD; one constructor builds a new event from bearer and app
 * flag, the other rebuilds one from a database cursor.
 */
package com.ixvoza.smhs.events.icon;

import com.ixvoza.smhs.database.CursorHelper;

public class IconMaddEvent extends IconBaseEvent {

	private static final long serialVersionUID = 6612785407970156664L;

	public static final String ACTION = "MADD";

	public IconMaddEvent(final String bearer, final boolean app) {
		super(bearer, app, ACTION);
	}

	public IconMaddEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
