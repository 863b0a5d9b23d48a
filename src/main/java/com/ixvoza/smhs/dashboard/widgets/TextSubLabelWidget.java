/*
 * Sets the description to the JSON text, a line break, then subLabel and subValue run together
 * with no separator; missing keys read as empty.
 */
package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONObject;

public class TextSubLabelWidget extends FlexibleModule {

    public TextSubLabelWidget(JSONObject json) {
        super(json);
        String text = json.optString("text");
        String subLabel = json.optString("subLabel");
        String subValue = json.optString("subValue");
        setDescription(text + getLineBreak() + subLabel + subValue);
    }
}
