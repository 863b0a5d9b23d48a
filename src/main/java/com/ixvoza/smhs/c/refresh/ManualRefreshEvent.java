/*
 * Refresh tracking event with its action code fixed to "MREFR"; network type, view, duration and
 * success pass through to the base unchanged.
 */
package com.ixvoza.smhs.c.refresh;

import com.ixvoza.smhs.event.ViewType;

public class ManualRefreshEvent extends RefreshEvent {

    public ManualRefreshEvent(final String networkType, final ViewType view, final long duration,
            final boolean success) {
        super(networkType, view, "MREFR", duration, success);
    }
}
