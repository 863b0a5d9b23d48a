package com.ixvoza.smhs.events.snippet;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * Snippet event with action "TAPSNIPPET"; it adds nothing beyond the module id, layout id and name
 * kept by SnippetBaseEvent.
 */
public class SnippetTapSnippetEvent extends SnippetBaseEvent {

	/** Action. */
	public static final String ACTION = "TAPSNIPPET";

	private static final long serialVersionUID = 1263133218573923791L;

	/**
	 * Instantiates a new snippet tap snippet event from parameters.
	 *
	 * @param bearer
	 *            the bearer
	 * @param app
	 *            the app flag
	 * @param moduleId
	 *            the module id
	 * @param layoutId
	 *            the layout id
	 * @param moduleName
	 *            the module name
	 */
	public SnippetTapSnippetEvent(String bearer, boolean app, String moduleId, String layoutId, String moduleName) {
		// The action is fixed to ACTION; the three snippet values are passed through unchecked.
		super(bearer, app, ACTION, moduleId, layoutId, moduleName);
	}

	/**
	 * Instantiates a new snippet tap snippet event from cursor helper.
	 *
	 * @param cursorHelper
	 *            the cursor helper
	 */
	public SnippetTapSnippetEvent(CursorHelper cursorHelper) {
		// Restores the event and its snippet columns from a cursor row.
		super(cursorHelper);
	}
}
