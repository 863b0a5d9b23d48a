/*
 * Base for refresh tracking events. Each event is filed under category "REFR" with an action code
 * that its subclass supplies, and it records a success flag and a duration. When the event is
 * converted to request parameters, it adds the duration, as text from SmapiManager.toText, to the
 * map it inherits.
 */
package com.ixvoza.smhs.c.refresh;

import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.e.request.AppSettings;

import java.util.Map;

public abstract class RefreshEvent extends TrackingEvent {

    private long duration;

    public long getDuration() {
        return duration;
    }

    protected RefreshEvent(final String networkType, final ViewType view, final String action,
            final long duration, final boolean success) {
        super(networkType, view, "REFR", action);
        this.duration = duration;
        setSuccess(success);
    }

    @Override
    public Map<String, String> toParameters(final AppSettings settings) {

        Map<String, String> parameters = super.toParameters(settings);

        parameters.put("duration", SmapiManager.toText(getDuration()));

        return parameters;
    }
}
