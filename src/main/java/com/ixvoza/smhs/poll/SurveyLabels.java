/*
 * Holds the submit and dismiss button texts of a survey. The texts are parsed from a labels JSON
 * object, and they are saved to and read back from SettingsStore as one JSON string.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyLabels {

    private String submitLabel;
    private String dismissLabel;

    public String getSubmitLabel() {
        return submitLabel;
    }

    public String getDismissLabel() {
        return dismissLabel;
    }

    /**
     * optString turns a missing label into an empty string instead of an error, unlike the other
     * survey parts.
     */
    public SurveyLabels(JSONObject jsonObject) {
        this.submitLabel = jsonObject.optString("submit", "");
        this.dismissLabel = jsonObject.optString("dismiss", "");
    }

    public SurveyLabels(String jsonObject) throws JSONException {
        this(new JSONObject(jsonObject));
    }

    /**
     * Only the string parsing can throw; a stored object without the label keys still loads.
     */
    public SurveyLabels(ContentResolver contentResolver) throws JSONException {
        this(SettingsStore.getString(contentResolver, "pollux_survey_labels", null));
    }

    public void saveLabels(ContentResolver contentResolver) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("submit", submitLabel);
            jsonObject.put("dismiss", dismissLabel);

            SettingsStore.putString(contentResolver, "pollux_survey_labels", jsonObject.toString());
        } catch (JSONException e) {
           // ignore
        }
    }
}
