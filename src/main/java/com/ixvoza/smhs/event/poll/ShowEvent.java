/*
 * Poll event with view "SHOW" that adds a caller-supplied name under "name" beside the poll id.
 */
package com.ixvoza.smhs.event.poll;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public class ShowEvent extends PollEvent {
    private String name;

    public String getName() {
        return name;
    }

    public ShowEvent(String action, ViewType viewType, String pollId, String name) {
        super(action, viewType, "SHOW", pollId);

        // The name is kept as given; if it is null, the map receives a null value for "name".
        this.name = name;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("name", getName());

        return params;
    }
}
