/*
 * Out-of-box activation event with view "ACTIVATE" that adds an "activation-type" parameter.
 */
package com.ixvoza.smhs.event.oobox;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Locale;
import java.util.Map;

public class ActivateEvent extends OobBoxEvent {
    private int screenIndex = -1;

    public ActivateEvent(String action, ViewType viewType) {
        super(action, viewType, "ACTIVATE");
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        // A negative index gives "complete", while 2 gives "screen-2". Locale.US keeps the digits
        // ASCII on every device locale.
        params.put("activation-type", screenIndex < 0 ? "complete" : String.format(Locale.US, "screen-%d", screenIndex));

        return params;
    }
}
