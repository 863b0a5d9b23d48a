/*
 * Dashboard event with the action "INSTALL" that adds nothing to DboardAdvBaseEvent; the target
 * URI, position and column are stored and exported there, together with the module fields.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module INSTALL action is called
 */
public class DboardInstallEvent extends DboardAdvBaseEvent {

    public static final String ACTION = "INSTALL";

    private static final long serialVersionUID = -8171490546884125858L;

    /**
     * Constructor
     */
    public DboardInstallEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, targetUri, currPos, currCol, newdash);

    }
    
    public DboardInstallEvent(CursorHelper content) {
        super(content);
    }
}
