/*
 * Shared parent of the OOBOX events: it fixes the event type to OOBOX and passes bearer, app flag
 * and each subclass's action up to BaseEvent.
 */
package com.ixvoza.smhs.events.oobox;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

public abstract class OoboxBaseEvent extends BaseEvent {

	private static final long serialVersionUID = 1092708430492587831L;

	public static final String EVENT_TYPE = "OOBOX";

	protected OoboxBaseEvent(final String bearer, final boolean app, final String action) {
		super(bearer, app, EVENT_TYPE, action);
	}

	protected OoboxBaseEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
