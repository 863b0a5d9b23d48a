/*
 * Base for poll events: passes "POLLUX" as the third TrackingEvent argument and adds the poll id
 * to the parameters.
 */
package com.ixvoza.smhs.event.poll;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public abstract class PollEvent extends TrackingEvent {
    private String pollId;

    public String getPollId() {
        return pollId;
    }

    protected PollEvent(String action, ViewType viewType, String view, String pollId) {
        super(action, viewType, "POLLUX", view);

        this.pollId = pollId;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        // This key is camel-case "pollId", unlike the hyphenated keys elsewhere, so receivers must
        // match it exactly.
        params.put("pollId", getPollId());

        return params;
    }
}
