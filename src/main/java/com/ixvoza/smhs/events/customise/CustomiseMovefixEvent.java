/*
 * Carries the same fields and storage as a move event but with the action "MOVEFIX", which the
 * argument constructor writes over the "MOVE" set by its parent. The CursorHelper constructor
 * makes no setAction call.
 */
package com.ixvoza.smhs.events.customise;

import com.ixvoza.smhs.database.CursorHelper;

public class CustomiseMovefixEvent extends CustomiseMoveEvent {

    /**
     * This constant hides CustomiseMoveEvent.ACTION; code that refers to the parent's constant
     * still gets "MOVE".
     */
    public static final String ACTION = "MOVEFIX";

    private static final long serialVersionUID = 7501541468730492390L;

    public CustomiseMovefixEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            int prevPos, String prevCol, int currPos, String currCol) {
        super(bear, isApp, moduleId, layoutId, moduleName, prevPos, prevCol, currPos, currCol);
        
        // Change action
        this.setAction(ACTION);
    }
    
    public CustomiseMovefixEvent(CursorHelper content) {
        super(content);
    }
    
}
