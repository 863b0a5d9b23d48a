/*
 * Dashboard event with the action "CALLVIDEO"; its constructors only forward to
 * DboardAdvBaseEvent, which holds and serializes the target URI, position, column and module data.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module CALL_VIDEO action is called
 */
public class DboardCallvideoEvent extends DboardAdvBaseEvent {

    public static final String ACTION = "CALLVIDEO";

    private static final long serialVersionUID = -3104036609716688963L;

    /**
     * Constructor
     */
    public DboardCallvideoEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, targetUri, currPos, currCol, newdash);

    }
    
    public DboardCallvideoEvent(CursorHelper content) {
        super(content);
    }
}
