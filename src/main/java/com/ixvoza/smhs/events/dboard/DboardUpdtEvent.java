/*
 * Dashboard event with the action "UPDT"; it adds no fields, and its target URI, position, column
 * and module data are stored and exported by DboardAdvBaseEvent.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module UPDT action is called
 */
public class DboardUpdtEvent extends DboardAdvBaseEvent {

    public static final String ACTION = "UPDT";

    private static final long serialVersionUID = -7913799977641986639L;

    /**
     * Constructor
     */
    public DboardUpdtEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, targetUri, currPos, currCol, newdash);

    }
    
    public DboardUpdtEvent(CursorHelper content) {
        super(content);
    }
}
