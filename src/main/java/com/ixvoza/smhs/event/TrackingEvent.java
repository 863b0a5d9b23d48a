/*
 * Base for serializable tracking events. The constructor stamps the creation time and stores
 * bearer, view name, type and action, and success starts as true. toParameters flattens these,
 * plus the profile's path and code, into the string map that SmapiManager.sendEvent copies into
 * the event payload.
 */
package com.ixvoza.smhs.event;

import com.ixvoza.smhs.e.request.AppSettings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class TrackingEvent implements Serializable {
    private String bearer;
    private long timestamp;
    private String view;
    /**
     * Defaults to true, so only failures need setSuccess; toParameters sends it as "T" or "F".
     */
    private boolean success = true;
    private String eventType;
    private String action;

    public void setView(String view) {
        this.view = view;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getBearer() {
        return bearer;
    }

    protected TrackingEvent(String bearer, ViewType view, String eventType, String action) {
        this.bearer = bearer;
        timestamp = System.currentTimeMillis();
        // Stored as text, so setView can later replace it with any string, not only a ViewType
        // name.
        this.view = viewTypeName(view);
        this.eventType = eventType;
        this.action = action;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getAction() {
        return action;
    }

    public String getView() {
        return view;
    }

    public String getEventType() {
        return eventType;
    }

    public Map<String, String> toParameters(AppSettings profile) {
        // A HashMap gives no fixed order for the payload entries, and null values such as a
        // missing bearer are kept as null.
        Map<String, String> parameters = new HashMap<>();

        parameters.put("profilepath", profile.getUrlPath());
        parameters.put("smhs-event-type", getEventType());
        parameters.put("action", getAction());
        parameters.put("bearer", getBearer());
        parameters.put("success", SmapiManager.toFlag(isSuccess()));
        parameters.put("view", getView());
        parameters.put("category", profile.getProfileCode());

        return parameters;
    }

    public static String viewTypeName(ViewType viewType) {
        String name;

        // A null viewType makes the switch throw NullPointerException, and the default branch maps
        // any unlisted constant to "widget-big".
        switch (viewType) {
            case WIDGET_BIG:
                name = "widget-big";
                break;
            case WIDGET_SMALL:
                name = "widget-small";
                break;
            case APP:
                name = "app";
                break;
            case HTCFEED:
                name = "htc-feed";
                break;
            case SSTREAM:
                name = "samsung-stream";
                break;
            default:
                name = "widget-big";
        }
        return name;
    }

}
