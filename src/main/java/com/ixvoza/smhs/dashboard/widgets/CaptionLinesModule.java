/*
 * Builds a flexible widget whose description is the caption title followed by each caption line,
 * with getLineBreak() between every pair.
 */
package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptionLinesModule extends FlexibleModule {

    public CaptionLinesModule(JSONObject jsonItem) throws JSONException {
        super(jsonItem);
        JSONObject caption = jsonItem.getJSONObject("caption");
        String desc = caption.optString("title");
        // A missing "caption" object or "lines" array throws JSONException. For example, title
        // "Temp" and lines ["21", "22"] give "Temp", break, "21", break, "22".
        JSONArray lines = caption.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            desc = desc + getLineBreak() + lines.getString(i);
        }
        setDescription(desc);
    }
}
