/*
 * Top4Apps tracking event with action code "INSTALL"; position, label and target URI pass to the
 * base unchanged.
 */
package com.ixvoza.smhs.c.top4apps;

import com.ixvoza.smhs.event.ViewType;

public class InstallEvent extends Top4AppsEvent {

    public InstallEvent(final String networkType, final ViewType view, final int position,
            final String label, final String targetUri) {
        super(networkType, view, "INSTALL", position, label, targetUri);
    }
}
