package com.ixvoza.smhs.events.widget;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

/**
 * Base for "WIDGET" events. It adds no fields, so storage and JSON are those of BaseEvent alone.
 */
public abstract class WidgetBaseEvent extends BaseEvent {

    /** Event type. */
    public static final String EVENT_TYPE = "WIDGET";

    private static final long serialVersionUID = 2860691937200476187L;

    /**
     * Instantiates a new widget base event from parameters.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     * @param action
     *            the action
     */
    protected WidgetBaseEvent(String bearer, boolean app, String action) {
        // Tags every subclass with EVENT_TYPE so all widget events share one type.
        super(bearer, app, EVENT_TYPE, action);
    }

    /**
     * Instantiates a new widget base event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    protected WidgetBaseEvent(CursorHelper cursorHelper) {
        // Rebuilds from a stored row; the type is read back from the row.
        super(cursorHelper);
    }

}
