/*
 * Dashboard event with the action "NAVL" that carries only the module fields and newdash flag of
 * DboardBaseEvent, with no target URI or position.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when the user navigates left.
 */
public class DboardNavlEvent extends DboardBaseEvent {

    public static final String ACTION = "NAVL";

    private static final long serialVersionUID = 3263650240765955511L;

    /**
     * Constructor
     */
    public DboardNavlEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, newdash);

    }
    
    public DboardNavlEvent(CursorHelper content) {
        super(content);
    }
}
