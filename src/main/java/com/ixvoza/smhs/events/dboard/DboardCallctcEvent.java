/*
 * Dashboard event with the action "CALLCTC"; it adds no fields, so its row and JSON hold the
 * module fields, target URI, position and column from DboardAdvBaseEvent, under the type "DBOARD".
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module CALL_CTC action is called
 */
public class DboardCallctcEvent extends DboardAdvBaseEvent {

    public static final String ACTION = "CALLCTC";

    private static final long serialVersionUID = -5001266438349718875L;

    /**
     * Constructor
     */
    public DboardCallctcEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, targetUri, currPos, currCol, newdash);

    }
    
    public DboardCallctcEvent(CursorHelper content) {
        super(content);
    }
}
