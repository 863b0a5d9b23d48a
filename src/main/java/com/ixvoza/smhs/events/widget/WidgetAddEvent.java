package com.ixvoza.smhs.events.widget;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * Widget event with action "ADD". It carries no fields beyond those BaseEvent keeps.
 */
public class WidgetAddEvent extends WidgetBaseEvent {

    /** Action. */
    public static final String ACTION = "ADD";

    private static final long serialVersionUID = 1005612777572327969L;

    /**
     * Instantiates a new widget add event from parameters.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     */
    public WidgetAddEvent(String bearer, boolean app) {
        // The action is fixed to ACTION, so this class always records "ADD".
        super(bearer, app, ACTION);
    }

    /**
     * Instantiates a new widget add event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    public WidgetAddEvent(CursorHelper cursorHelper) {
        // Restores from a cursor row written by an event of this kind.
        super(cursorHelper);
    }

}
