/*
 * Dashboard event with the action "CALLSMS" and no fields of its own; everything it stores or
 * exports, including the target URI and current position, comes from DboardAdvBaseEvent and
 * DboardBaseEvent.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module CALL_SMS action is called
 */
public class DboardCallsmsEvent extends DboardAdvBaseEvent {

    public static final String ACTION = "CALLSMS";

    private static final long serialVersionUID = -2953209918059129402L;

    /**
     * Constructor
     */
    public DboardCallsmsEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, targetUri, currPos, currCol, newdash);

    }
    
    public DboardCallsmsEvent(CursorHelper content) {
        super(content);
    }
}
