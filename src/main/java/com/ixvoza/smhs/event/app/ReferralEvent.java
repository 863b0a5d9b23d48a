/*
 * Tracks an install referral with view "INSTALL", and adds referrer, package name, country,
 * platform and a receipt timestamp to the parameters built by the parent classes.
 */
package com.ixvoza.smhs.event.app;

import com.app.date.FlexibleCalendar;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public class ReferralEvent extends AppEvent {
    public String referrer;
    public String packageName;

    public ReferralEvent(String action, ViewType viewType) {
        super(action, viewType, "INSTALL");
    }

    /**
     * Always uses ViewType.APP; referrer and packageName are public, so they can still be changed
     * before toParameters runs.
     */
    public ReferralEvent(String action, String referrer, String packageName) {
        this(action, ViewType.APP);

        this.referrer = referrer;
        this.packageName = packageName;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("country", settings.getOpCo());
        params.put("event-type", "REFERRAL");
        params.put("referrer", referrer);
        params.put("service-name", settings.getPlatform());
        params.put("package-name", packageName);
        // The timestamp is taken when parameters are built, not when the event is constructed.
        params.put("received-timestamp", new FlexibleCalendar().toIso8601());

        return params;
    }
}
