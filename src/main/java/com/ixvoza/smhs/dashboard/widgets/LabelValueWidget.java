/*
 * Sets the description to the JSON label and value joined by a line break; missing keys read as
 * empty strings.
 */
package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONObject;

public class LabelValueWidget extends FlexibleModule {

    public LabelValueWidget(JSONObject json) {
        super(json);
        String label = json.optString("label");
        String value = json.optString("value");
        setDescription(label + getLineBreak() + value);
    }
}
