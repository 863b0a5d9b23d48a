/*
 * Refresh tracking event with its action code fixed to "AREFR"; network type, view, duration and
 * success pass through to the base unchanged.
 */
package com.ixvoza.smhs.c.refresh;

import com.ixvoza.smhs.event.ViewType;

public class AutoRefreshEvent extends RefreshEvent {

    public AutoRefreshEvent(final String networkType, final ViewType view, final long duration,
            final boolean success) {
        super(networkType, view, "AREFR", duration, success);
    }
}
