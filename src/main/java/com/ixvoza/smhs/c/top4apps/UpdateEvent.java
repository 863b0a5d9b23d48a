/*
 * Top4Apps tracking event with action code "UPDT"; position, label and target URI pass to the base
 * unchanged.
 */
package com.ixvoza.smhs.c.top4apps;

import com.ixvoza.smhs.event.ViewType;

public class UpdateEvent extends Top4AppsEvent {

    public UpdateEvent(final String networkType, final ViewType view, final int position,
            final String label, final String targetUri) {
        super(networkType, view, "UPDT", position, label, targetUri);
    }
}
