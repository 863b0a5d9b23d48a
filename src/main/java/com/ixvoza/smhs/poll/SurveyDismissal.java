/*
 * Holds the dismiss link plus the survey and user ids. It is built either from the server's
 * submit-dismiss link object or from the JSON string saveDismissal stored. toJson gives a request
 * body with just the two ids, and getAnswer always returns the fixed string dismiss.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDismissal implements PollAnswerInfo {

    private String href;

    private String surveyId;
    private String userId;

    public SurveyDismissal(JSONObject jsonObject) throws JSONException {
        this.href = jsonObject.getString("href");
        JSONObject data = jsonObject.getJSONObject("data");
        this.surveyId = data.getString("surveyId");
        this.userId = data.getString("userId");
    }

    public SurveyDismissal(String jsonObject) throws JSONException {
        this(new JSONObject(jsonObject));
    }

    public SurveyDismissal(ContentResolver contentResolver) throws JSONException {
        // Throws JSONException when the stored string is not valid JSON.
        this(SettingsStore.getString(contentResolver, "pollux_survey_dismiss", null));
    }

    /**
     * Stores the same href and data shape the JSONObject constructor reads, so a save and reload
     * round-trips all three fields.
     */
    public void saveDismissal(ContentResolver contentResolver) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("href", href);

            JSONObject data = new JSONObject();
            data.put("surveyId", surveyId);
            data.put("userId", userId);

            jsonObject.put("data", data);

            SettingsStore.putString(contentResolver, "pollux_survey_dismiss", jsonObject.toString());
        } catch (JSONException e) {
            // ignore
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("surveyId", surveyId);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public String getPollId() {
        return surveyId;
    }

    @Override
    public String getAnswer() {
        return "dismiss";
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

}
