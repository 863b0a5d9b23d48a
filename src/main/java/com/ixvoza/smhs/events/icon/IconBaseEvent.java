/*
 * Shared parent of the ICON events: it fixes the event type to ICON and passes bearer, app flag
 * and each subclass's action string up to BaseEvent.
 */
package com.ixvoza.smhs.events.icon;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

public abstract class IconBaseEvent extends BaseEvent {

	private static final long serialVersionUID = -2174837149690091997L;

	public static final String EVENT_TYPE = "ICON";

	protected IconBaseEvent(final String bearer, final boolean app, final String action) {
		super(bearer, app, EVENT_TYPE, action);
	}

	protected IconBaseEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
