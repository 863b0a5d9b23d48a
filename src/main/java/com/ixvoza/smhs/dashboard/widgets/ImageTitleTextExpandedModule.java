/*
 * Flexible widget whose description is taken from "expanded.exText", falling back to the plain
 * description.
 */
package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTitleTextExpandedModule extends FlexibleModule {

    public ImageTitleTextExpandedModule(JSONObject jsonObject) {
        super(jsonObject);
        try {
            // A missing "expanded" object throws JSONException and selects the fallback; a missing
            // "exText" gives an empty string.
            setDescription(jsonObject.getJSONObject("expanded").optString("exText"));
        } catch (JSONException e) {
            setDescription(jsonObject.optString("description"));
        }
    }
}
