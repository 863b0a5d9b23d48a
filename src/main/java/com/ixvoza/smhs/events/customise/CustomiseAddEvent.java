/*
 * Concrete customise event for the "ADD" action; it adds no fields, so its row and JSON hold only
 * what its parent classes write.
 */
package com.ixvoza.smhs.events.customise;

import com.ixvoza.smhs.database.CursorHelper;

public class CustomiseAddEvent extends CustomiseBaseEvent {

    public static final String ACTION = "ADD";

    private static final long serialVersionUID = -7552961798536337818L;

    public CustomiseAddEvent(String bear, boolean isApp) 
    {
        super(bear, isApp, ACTION);
    }

    public CustomiseAddEvent(CursorHelper content) {
        super(content);
    }
}
