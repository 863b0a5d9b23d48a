package com.ixvoza.smhs.events.settings;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * Settings event with action "RSTOOLTIP". It carries no data beyond the bearer, the app flag and
 * the fields BaseEvent keeps.
 */
public class SettingsRstooltipEvent extends SettingsBaseEvent {

	/** Action. */
	public static final String ACTION = "RSTOOLTIP";

	private static final long serialVersionUID = -1533659747087655406L;

	/**
	 * Instantiates a new settings rstooltip event.
	 *
	 * @param bearer
	 *            the bearer
	 * @param app
	 *            the app flag
	 */
	public SettingsRstooltipEvent(String bearer, boolean app) {
		// The action is fixed to ACTION, so callers cannot build this class with another action.
		super(bearer, app, ACTION);
	}

	/**
	 * Instantiates a new settings rstooltip event from cursor helper.
	 *
	 * @param cursorHelper
	 *            the cursor helper
	 */
	public SettingsRstooltipEvent(CursorHelper cursorHelper) {
		// Restores from a cursor row; the stored action is whatever the row holds.
		super(cursorHelper);
	}
}
