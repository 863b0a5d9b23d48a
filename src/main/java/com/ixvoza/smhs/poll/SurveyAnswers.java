/*
 * Carries the submit link and the identifiers for a survey answer, plus a single integer rating.
 * saveAnswers stores the link and ids so the object can be rebuilt later. toJson builds the
 * request body with the rating as a one-element string array under the question id. The question
 * id is never read from JSON; each constructor takes it as an argument.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyAnswers implements PollAnswerInfo {

    private String href;

    private String surveyId;
    private String userId;
    private String questionId;
    /**
     * -1 means no rating has been given or stored.
     */
    private int rating = -1; // just one answer can be submited. the integer rating of the questyion.


    public SurveyAnswers(JSONObject jsonObject, String questionId) throws JSONException {
        this.href = jsonObject.getString("href");
        JSONObject data = jsonObject.getJSONObject("data");
        this.surveyId = data.getString("surveyId");
        this.userId = data.getString("userId");
        this.questionId = questionId;
    }

    public SurveyAnswers(String jsonObject, String questionId) throws JSONException {
        this(new JSONObject(jsonObject), questionId);
    }

    public SurveyAnswers(ContentResolver contentResolver, String questionId) throws JSONException {
        this(SettingsStore.getString(contentResolver, "pollux_survey_answers", null), questionId);
        // Read after the stored JSON is parsed; it stays -1 when PollManager.answerSurvey has not
        // stored a rating.
        this.rating = SettingsStore.getInt(contentResolver, "pollux_user_vote_extra", -1);
    }

    public void saveAnswers(ContentResolver contentResolver) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("href", href);

            JSONObject data = new JSONObject();
            data.put("surveyId", surveyId);
            data.put("userId", userId);

            // The stored answers array is always empty. The rating is kept separately under the
            // extra key.
            JSONArray answersArray = new JSONArray(); // just one answer can be submited
            JSONObject answers = new JSONObject();
            answers.put(questionId, answersArray);

            data.put("answers", answers);

            jsonObject.put("data", data);

            SettingsStore.putString(contentResolver, "pollux_survey_answers", jsonObject.toString());

            // Written only for a rating of 0 or more, so the default -1 never overwrites a stored
            // rating.
            if (rating >= 0) {
                SettingsStore.putInt(contentResolver, "pollux_user_vote_extra", rating);
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Example: rating 4 and question id q1 give {"surveyId":..., "userId":...,
     * "answers":{"q1":["4"]}}. The method returns null if building the JSON fails.
     */
    public JSONObject toJson() { // just one answer can be submited, rating answer of the first question
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("surveyId", surveyId);
            jsonObject.put("userId", userId);

            JSONArray answersStringArray = new JSONArray();
            answersStringArray.put(String.valueOf(rating));
            JSONObject answers = new JSONObject();
            answers.put(questionId, answersStringArray);
            jsonObject.put("answers", answers);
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
        // Gives "-1" when no rating has been set.
        return String.valueOf(rating);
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
