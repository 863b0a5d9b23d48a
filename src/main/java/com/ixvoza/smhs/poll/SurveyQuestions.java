/*
 * Holds the first question of a survey's questions array together with its rating-scale settings.
 * It is stored and reloaded as a one-element JSON array under a single key.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestions {

    private int rank;
    private String id;
    private String title;
    private String question;

    private int min;
    private int max;
    private int step;
    private String scaleInscription;
    private String minInscription;
    private String maxInscription;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }

    public String getMinInscription() {
        return minInscription;
    }

    public String getMaxInscription() {
        return maxInscription;
    }

    public SurveyQuestions(JSONArray jsonArray) throws JSONException {
        // Only element 0 is read, and any further questions are ignored. An empty array throws
        // JSONException.
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        this.rank = jsonObject.getInt("rank");
        // The title field is not parsed here, so getTitle returns null.
        this.id = jsonObject.getString("id");
        this.question = jsonObject.getString("question");
        // The rating settings sit two levels down, under configuration.rating, and each of them is
        // required.
        JSONObject configuration = jsonObject.getJSONObject("configuration").getJSONObject("rating");
        this.min = configuration.getInt("min");
        this.max = configuration.getInt("max");
        this.step = configuration.getInt("step");
        this.scaleInscription = configuration.getString("scaleInscription");
        this.minInscription = configuration.getString("minInscription");
        this.maxInscription = configuration.getString("maxInscription");
    }

    public SurveyQuestions(String jsonArray) throws JSONException {
        this(new JSONArray(jsonArray));
    }

    public SurveyQuestions(ContentResolver contentResolver) throws JSONException {
        this(SettingsStore.getString(contentResolver, "pollux_survey_questions", null));
    }

    /**
     * Writes the shape the JSONArray constructor reads, wrapped in a one-element array. A save
     * followed by a reload round-trips every field that constructor fills.
     */
    public void saveQuestions(ContentResolver contentResolver) {
        try {
            JSONArray jsonArray = new JSONArray();

            JSONObject question = new JSONObject();
            question.put("rank", rank);
            question.put("id", id);
            question.put("title", title);
            question.put("question", this.question);

            JSONObject rating = new JSONObject();
            rating.put("min", min);
            rating.put("max", max);
            rating.put("step", step);
            rating.put("scaleInscription", scaleInscription);
            rating.put("minInscription", minInscription);
            rating.put("maxInscription", maxInscription);

            JSONObject configuration = new JSONObject();
            configuration.put("rating", rating);
            question.put("configuration", configuration);

            jsonArray.put(question);

            SettingsStore.putString(contentResolver, "pollux_survey_questions", jsonArray.toString());
        } catch (JSONException e) {
            // ignore
        }
    }

}
