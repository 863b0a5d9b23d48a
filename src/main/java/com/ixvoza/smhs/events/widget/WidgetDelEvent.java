package com.ixvoza.smhs.events.widget;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * Widget event with action "DEL". It carries no fields beyond those BaseEvent keeps.
 */
public class WidgetDelEvent extends WidgetBaseEvent {

    /** Action. */
    public static final String ACTION = "DEL";

    private static final long serialVersionUID = 5184581798665824262L;

    /**
     * Instantiates a new widget del event from parameters.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     */
    public WidgetDelEvent(String bearer, boolean app) {
        // The action is fixed to ACTION, so this class always records "DEL".
        super(bearer, app, ACTION);
    }

    /**
     * Instantiates a new widget del event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    public WidgetDelEvent(CursorHelper cursorHelper) {
        // Restores from a cursor row written by an event of this kind.
        super(cursorHelper);
    }

}
