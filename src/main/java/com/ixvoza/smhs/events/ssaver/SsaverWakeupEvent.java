package com.ixvoza.smhs.events.ssaver;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * Ssaver event with action "WAKEUP". It carries only the bearer, the app flag and the common
 * BaseEvent fields.
 */
public class SsaverWakeupEvent extends SsaverBaseEvent {

    /** Action. */
    public static final String ACTION = "WAKEUP";

    private static final long serialVersionUID = -7067953986602665752L;

    /**
     * Instantiates a new ssaver wakeup event from parameters.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     */
    public SsaverWakeupEvent(String bearer, boolean app) {
        // The action is fixed to ACTION.
        super(bearer, app, ACTION);
    }

    /**
     * Instantiates a new ssaver wakeup event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    public SsaverWakeupEvent(CursorHelper cursorHelper) {
        // Restores from a cursor row written by an event of this kind.
        super(cursorHelper);
    }

}
