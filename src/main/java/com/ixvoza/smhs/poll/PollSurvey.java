/*
 * Models one rating survey. parseSurvey takes it from a server JSON response under the
 * my-next-survey relation, saveSurvey writes it into SettingsStore part by part, and the
 * ContentResolver constructor reads it back. The labels, questions, answers and dismissal objects
 * each save their own JSON string under their own key. The answer and dismissal links come from
 * the survey's links object.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PollSurvey {

    private String surveyId;
    private String title;

    private SurveyLabels labels;
    private PollRequirements requirements;
    private SurveyQuestions questions;
    private String iconHref;
    private SurveyAnswers answers;
    private SurveyDismissal dismissal;

    public String getSurveyId() {
        return surveyId;
    }

    public String getTitle() {
        return title;
    }

    public SurveyLabels getLabels() {
        return labels;
    }

    public SurveyQuestions getQuestions() {
        return questions;
    }

    /**
     * Uses optJSONObject, so a missing relation gives false; parseSurvey instead uses
     * getJSONObject and throws.
     */
    public static boolean isAvailable(JSONObject jsonObject) {
        JSONObject a42Poll = jsonObject.optJSONObject("http://a42.ixvoza.com/rels/sps/my-next-survey");
        return a42Poll != null;
    }

    /**
     * Presence is judged only by the questions key, which saveSurvey removes when questions is
     * null.
     */
    public static boolean hasStoredSurvey(ContentResolver contentResolver) {
        String exists = SettingsStore.getString(contentResolver, "pollux_survey_questions", null);
        return exists != null;
    }

    public PollSurvey() {
    }

    /**
     * Questions must load before answers because SurveyAnswers takes the question id. Malformed
     * stored JSON in any part makes this throw JSONException.
     */
    public PollSurvey(ContentResolver contentResolver) throws JSONException {
        this.surveyId = SettingsStore.getString(contentResolver, "pollux_survey_id", null);
        this.title = SettingsStore.getString(contentResolver, "pollux_survey_title", null);
        this.labels = new SurveyLabels(contentResolver);
        this.requirements = new PollRequirements(contentResolver);
        this.questions = new SurveyQuestions(contentResolver);
        this.iconHref = SettingsStore.getString(contentResolver, "pollux_survey_icon_href", null);
        this.answers = new SurveyAnswers(contentResolver, questions.getId());
        this.dismissal = new SurveyDismissal(contentResolver);
    }

    public PollSurvey(JSONObject jsonObject) throws JSONException {
        parseSurvey(jsonObject);
    }

    public void parseSurvey(JSONObject jsonObject) throws JSONException {
        // Every field here except the labels' contents is required, and any missing key throws
        // JSONException and leaves the object partly filled.
        JSONObject a42Poll = jsonObject.getJSONObject("http://a42.ixvoza.com/rels/sps/my-next-survey");
        this.surveyId = a42Poll.getString("id");
        this.title = a42Poll.getString("title");
        this.labels = new SurveyLabels(a42Poll.getJSONObject("labels"));
        this.requirements = new PollRequirements(a42Poll.getJSONObject("requirements"));
        this.questions = new SurveyQuestions(a42Poll.getJSONArray("questions"));
        JSONObject links = a42Poll.getJSONObject("links");
        this.iconHref = links.getJSONObject("icon").getString("href");
        // Built after questions so the first question's id is available.
        answers = new SurveyAnswers(links.getJSONObject("http://a42.ixvoza.com/rels/sps/survey/submit-answers"), questions.getId());
        dismissal = new SurveyDismissal(links.getJSONObject("http://a42.ixvoza.com/rels/sps/survey/submit-dismiss"));
    }

    public void saveSurvey(ContentResolver contentResolver) {
        SettingsStore.putString(contentResolver, "pollux_survey_id", surveyId);
        SettingsStore.putString(contentResolver, "pollux_survey_title", title);
        // Null parts have their keys removed rather than written. The requirements are the
        // exception: when they are null, any previously stored thresholds stay in place.
        if (labels == null) {
            SettingsStore.remove(contentResolver, "pollux_survey_labels");
        } else {
            labels.saveLabels(contentResolver);
        }
        if (requirements != null) {
            requirements.saveRequirements(contentResolver);
        }
        if (questions == null) {
            SettingsStore.remove(contentResolver, "pollux_survey_questions");
        } else {
            questions.saveQuestions(contentResolver);
        }
        SettingsStore.putString(contentResolver, "pollux_survey_icon_href", iconHref);
        if (answers == null) {
            SettingsStore.remove(contentResolver, "pollux_survey_answers");
        } else {
            answers.saveAnswers(contentResolver);
        }
        if (dismissal == null) {
            SettingsStore.remove(contentResolver, "pollux_survey_dismiss");
        } else {
            dismissal.saveDismissal(contentResolver);
        }
    }

    /**
     * Returns null when there is no icon link. The target size comes from dimension resources,
     * truncated to int pixels.
     */
    public Uri getIconUri(Context context) {
        Uri uri = null;
        if (!TextUtils.isEmpty(iconHref)) {
            uri = PackageUtils.loadCachedImage(context.getApplicationContext(), iconHref,
                    (int) context.getResources().getDimension(R.dimen.poll_icon_width),
                    (int) context.getResources().getDimension(R.dimen.poll_icon_height));
        }
        return uri;
    }

}
