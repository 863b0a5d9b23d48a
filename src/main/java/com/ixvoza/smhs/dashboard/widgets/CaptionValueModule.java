/*
 * Builds a flexible widget whose description is the captionValue title, getLineBreak(), then the
 * value.
 */
package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptionValueModule extends FlexibleModule {
    public CaptionValueModule(JSONObject jsonItem) throws JSONException {
        super(jsonItem);
        // A missing "captionValue" object throws JSONException to the caller.
        JSONObject captionValue = jsonItem.getJSONObject("captionValue");
        setDescription(captionValue.optString("title") + getLineBreak() + captionValue.optString("value"));
    }

}
