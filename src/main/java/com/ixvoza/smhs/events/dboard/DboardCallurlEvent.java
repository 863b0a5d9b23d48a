/*
 * Dashboard event with the action "CALLURL" that only forwards its arguments, so its target URI,
 * position, column and module fields are stored and exported by DboardAdvBaseEvent.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module CALL_URL action is called
 */
public class DboardCallurlEvent extends DboardAdvBaseEvent {

    public static final String ACTION = "CALLURL";

    private static final long serialVersionUID = -5533056263317692912L;

    /**
     * Constructor
     */
    public DboardCallurlEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, targetUri, currPos, currCol, newdash);

    }
    
    public DboardCallurlEvent(CursorHelper content) {
        super(content);
    }
}
