package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module is Activated in the dashboard
 */
public class DboardActivateEvent extends DboardBaseEvent {

    /**
     * Module activation event carrying only the base dashboard fields.
     */
    public static final String ACTION = "ACTIVATE";

    private static final long serialVersionUID = 104792037455571248L;

    /**
     * Constructor
     */
    public DboardActivateEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, newdash);

    }

    /**
     * Restores module, layout, name and the new flag from the stored row.
     */
    public DboardActivateEvent(CursorHelper content) {
        super(content);
    }
}
