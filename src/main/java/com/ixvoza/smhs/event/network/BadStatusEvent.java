/*
 * Network error with view "BADSTA"; the parent takes the code before the URL, so the arguments are
 * reordered here.
 */
package com.ixvoza.smhs.event.network;

import com.ixvoza.smhs.event.ViewType;

public class BadStatusEvent extends NetworkErrorEvent {
    public BadStatusEvent(String action, ViewType viewType, String url, int errorCode) {
        super(action, viewType, "BADSTA", errorCode, url);
    }
}
