package com.ixvoza.smhs.events.settings;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

/**
 * Common base for every event of type "SETTINGS"; subclasses supply only the action string. It
 * adds no fields of its own, so it stores and serializes exactly what BaseEvent does.
 */
public abstract class SettingsBaseEvent extends BaseEvent {

	/** Event type. */
	public static final String EVENT_TYPE = "SETTINGS";

	private static final long serialVersionUID = -4534368275648020374L;

	/**
	 * Instantiates a new settings base event from parameters.
	 *
	 * @param bearer
	 *            the bearer
	 * @param app
	 *            the app flag
	 * @param action
	 *            the action
	 */
	protected SettingsBaseEvent(String bearer, boolean app, String action) {
		// Every settings event is tagged with EVENT_TYPE here, so a subclass cannot pick a
		// different type.
		super(bearer, app, EVENT_TYPE, action);
	}

	/**
	 * Instantiates a new settings base event from cursor helper.
	 *
	 * @param cursorHelper
	 *            the cursor helper
	 */
	protected SettingsBaseEvent(CursorHelper cursorHelper) {
		// Rebuilds the event from a stored row; the type comes from the row, not from EVENT_TYPE.
		super(cursorHelper);
	}
}
