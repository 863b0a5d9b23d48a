/*
 * Out-of-box event that records acceptance of terms, with view "TACCPT".
 */
package com.ixvoza.smhs.event.oobox;

import com.ixvoza.smhs.event.ViewType;

public class AcceptTermsEvent extends OobBoxEvent {
    public AcceptTermsEvent(String action, ViewType viewType) {
        super(action, viewType, "TACCPT");
    }
}
