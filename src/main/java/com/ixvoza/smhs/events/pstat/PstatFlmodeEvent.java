/*
 * Creates PSTAT events with action FLMODE, either with full position data, with only the new-dash
 * flag, or rebuilt from a cursor.
 */
package com.ixvoza.smhs.events.pstat;

import com.ixvoza.smhs.database.CursorHelper;

public class PstatFlmodeEvent extends PstatBaseEvent {

	private static final long serialVersionUID = 5041798191492375390L;

	public static final String ACTION = "FLMODE";

	public PstatFlmodeEvent(final String bearer, final boolean app, final int currPos, final String currCol,
			final boolean newdash) {
		super(bearer, app, ACTION, currPos, currCol, newdash);
	}

	public PstatFlmodeEvent(final String bearer, final boolean app, final boolean newdash) {
		// Short form for events with no position: currPos becomes -1 and currCol null.
		super(bearer, app, ACTION, -1, null, newdash);
	}

	public PstatFlmodeEvent(final CursorHelper cursorHelper) {
		super(cursorHelper);
	}
}
