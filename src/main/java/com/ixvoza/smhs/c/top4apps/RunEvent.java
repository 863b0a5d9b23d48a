/*
 * Top4Apps tracking event with action code "RUN"; position, label and target URI pass to the base
 * unchanged.
 */
package com.ixvoza.smhs.c.top4apps;

import com.ixvoza.smhs.event.ViewType;

public class RunEvent extends Top4AppsEvent {

    public RunEvent(final String networkType, final ViewType view, final int position,
            final String label, final String targetUri) {
        super(networkType, view, "RUN", position, label, targetUri);
    }
}
