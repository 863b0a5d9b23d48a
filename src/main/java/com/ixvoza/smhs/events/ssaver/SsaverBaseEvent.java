package com.ixvoza.smhs.events.ssaver;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

/**
 * Base for "SSAVER" events. It adds no fields, so storage and JSON are those of BaseEvent alone.
 */
public abstract class SsaverBaseEvent extends BaseEvent {

    /** Event type. */
    public static final String EVENT_TYPE = "SSAVER";

    private static final long serialVersionUID = 8700076111564406616L;

    /**
     * Instantiates a new ssaver base event from parameters.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     * @param action
     *            the action
     */
    protected SsaverBaseEvent(String bearer, boolean app, String action) {
        // Tags every subclass with EVENT_TYPE so all ssaver events share one type.
        super(bearer, app, EVENT_TYPE, action);
    }

    /**
     * Instantiates a new ssaver base event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    protected SsaverBaseEvent(CursorHelper cursorHelper) {
        // Rebuilds from a stored row; the type is read back from the row.
        super(cursorHelper);
    }

}
