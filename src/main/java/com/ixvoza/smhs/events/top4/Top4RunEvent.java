package com.ixvoza.smhs.events.top4;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * Top4 event with action "RUN"; its only extra data is the targetUri held by Top4BaseEvent.
 */
public class Top4RunEvent extends Top4BaseEvent {

    /** Action. */
    public static final String ACTION = "RUN";

    private static final long serialVersionUID = 8886659813230934715L;

    /**
     * Instantiates a new top4 run event from parameters.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     * @param targetUri
     *            the target uri
     */
    public Top4RunEvent(String bearer, boolean app, String targetUri) {
        // The action is fixed to ACTION; targetUri is passed on unchecked and may be null.
        super(bearer, app, ACTION, targetUri);
    }

    /**
     * Instantiates a new top4 run event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    public Top4RunEvent(CursorHelper cursorHelper) {
        // Restores the event and its targetUri from a cursor row.
        super(cursorHelper);
    }

}
