package com.ixvoza.smhs.dashboard.widgets;

import org.json.JSONObject;

/**
 * Layout "numerictitletext4": four numbered label/value pairs ("label1".."label4",
 * "value1".."value4"), each pair on its own line.
 */
public class LabelValueFourWidget extends FlexibleModule {

    public LabelValueFourWidget(JSONObject json) {
        super(json);
        // Missing keys give empty strings, as in LabelValueWidget.
        String content = "";
        for (int i = 1; i <= 4; i++) {
            // Breaks go only between pairs: four pairs give three breaks and no trailing one.
            if (i > 1) {
                content += getLineBreak();
            }
            // A pair with both keys missing still adds one space.
            content += json.optString("label" + i) + " " + json.optString("value" + i);
        }
        setDescription(content);
    }
}
