/*
 * Flexible widget that, like the expanded variant, prefers "expanded.exText" over "description".
 */
package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTitleTextModule extends FlexibleModule {
    public ImageTitleTextModule(JSONObject jsonObject) {
        super(jsonObject);
        try {
            // The fallback runs only when "expanded" is absent or is not an object.
            setDescription(jsonObject.getJSONObject("expanded").optString("exText"));
        } catch (JSONException e) {
            setDescription(jsonObject.optString("description"));
        }
    }
}
