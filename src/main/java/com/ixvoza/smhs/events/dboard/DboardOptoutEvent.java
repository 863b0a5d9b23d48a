package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module on the dashboard is removed
 */
public class DboardOptoutEvent extends DboardBaseEvent {

    /**
     * Module removal carries only the base dashboard fields, without target or position.
     */
    public static final String ACTION = "OPTOUT";

    private static final long serialVersionUID = -3291354277414188748L;

    /**
     * Constructor
     */
    public DboardOptoutEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, newdash);

    }
    
    /**
     * Restores only module, layout, name and the new flag.
     */
    public DboardOptoutEvent(CursorHelper content) {
        super(content);
    }
}
