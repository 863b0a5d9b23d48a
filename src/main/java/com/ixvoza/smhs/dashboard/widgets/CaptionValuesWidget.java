/*
 * Builds the widget description from the JSON "caption" object: its label, then one line per value
 * item written as value, a space and unit.
 */
package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptionValuesWidget extends FlexibleModule {

    public CaptionValuesWidget(JSONObject json) throws JSONException {
        super(json);
        JSONObject captionObject = json.getJSONObject("caption");
        String content = captionObject.optString("label");
        JSONArray valueItems = captionObject.getJSONArray("valueItems");
        for (int i = 0; i < valueItems.length(); i++) {
            JSONObject objValue = valueItems.getJSONObject(i);
            // Example: label "Data" with one item of value 5 and unit "GB" gives "Data", a line
            // break, then "5 GB".
            content += getLineBreak() + objValue.getString("value") + " " + objValue.getString("unit");
        }
        setDescription(content);
    }
}
