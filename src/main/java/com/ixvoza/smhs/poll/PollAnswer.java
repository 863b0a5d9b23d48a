/*
 * Holds one poll answer: the vote submission href with its poll id, user id and answer value, an
 * optional call-to-action href and a display label. It is read from the answer JSON of a poll.
 * save writes the same nested shape back to SettingsStore so that the string constructor can
 * rebuild it. toJson gives only the three voting fields.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PollAnswer implements PollAnswerInfo {

    private String href;
    private String pollId;
    private String userId;
    private String answer;
    private String ctaHref;
    private String label;

    public String getVotingHref() {
        return href;
    }
    public String getVotingPollId() {
        return pollId;
    }
    public String getUserId() {
        return userId;
    }
    @Override
    public String getAnswer() {
        return answer;
    }
    public String getCtaHref() {
        return ctaHref;
    }
    public String getLabel() {
        return label;
    }

    /**
     * Everything except the call-to-action link is required, and a missing key throws
     * JSONException from the constructor.
     */
    public PollAnswer(JSONObject json) throws JSONException {
        JSONObject linksJson = json.getJSONObject("links");
        JSONObject submitVotingJson = linksJson.getJSONObject("http://a42.ixvoza.com/rels/sps/poll/submit-voting");
        href = submitVotingJson.getString("href");
        JSONObject dataJson = submitVotingJson.getJSONObject("data");
        pollId = dataJson.getString("pollId");
        userId = dataJson.getString("userId");
        answer = dataJson.getString("answer");
        try {
            ctaHref = linksJson.getJSONObject("http://a42.ixvoza.com/rels/sps/poll/cta-link").getString("href");
        } catch (JSONException e) {
            ctaHref = null;
        }
        label = json.getString("label");
    }

    public PollAnswer(String jsonStr) throws JSONException {
        this(new JSONObject(jsonStr));
    }

    public PollAnswer(ContentResolver resolver, String keyName) throws JSONException {
        // A missing key yields null here, which Poll's stored-state constructor expects to fail
        // and treats as no answer.
        this(SettingsStore.getString(resolver, keyName, null));
    }

    public void save(ContentResolver resolver) {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("pollId", getVotingPollId());
            dataJson.put("userId", getUserId());
            dataJson.put("answer", getAnswer());
            JSONObject submitVotingJson = new JSONObject();
            submitVotingJson.put("href", getVotingHref());
            submitVotingJson.put("data", dataJson);
            JSONObject ctaJson = new JSONObject();
            // org.json's put removes the key for a null value, so a missing call-to-action href is
            // saved as an empty object and reads back as null.
            ctaJson.put("href", getCtaHref());
            JSONObject linksJson = new JSONObject();
            linksJson.put("http://a42.ixvoza.com/rels/sps/poll/submit-voting", submitVotingJson);
            linksJson.put("http://a42.ixvoza.com/rels/sps/poll/cta-link", ctaJson);
            JSONObject json = new JSONObject();
            json.put("links", linksJson);
            json.put("label", getLabel());
            // A JSONException while building the object is swallowed, and nothing is written.
            SettingsStore.putString(resolver, getSettingKey(), json.toString());
        } catch (JSONException e) {}
    }

    public String getSettingKey() {
        // Matching ignores case: "Y" maps to the yes key, "n" to the no key, and any other value,
        // null included, to the cancel key.
        return "y".equalsIgnoreCase(getAnswer()) ?
                "pollux_poll_answer_yes" :
                    "n".equalsIgnoreCase(getAnswer()) ?
                            "pollux_poll_answer_no" :
                                "pollux_poll_answer_cancel";
    }

    /**
     * Holds only the three voting fields; the hrefs and label are left out.
     */
    public JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("pollId", getVotingPollId());
            json.put("userId", getUserId());
            json.put("answer", getAnswer());
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    @Override
    public String getPollId() {
        return pollId;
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
