/*
 * Holds one poll: its icon href, name, requirements, question and up to three answers (yes, no,
 * cancel). It is filled from the my-next-poll object of a fetched item or from SettingsStore where
 * save left it. It can also stay empty as a placeholder when the item is a survey or empty. Each
 * answer is optional and stays null when absent, and the label and poll-id getters fall back over
 * those nulls instead of failing.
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

public class Poll {

    private String iconHref;
    private String name;
    private PollRequirements requirements;
    private String question;
    private PollAnswer yesAnswer;
    private PollAnswer noAnswer;
    private PollAnswer cancelAnswer;

    public String getName() {
        return name;
    }
    public String getQuestion() {
        return question;
    }
    public PollAnswer getYesAnswer() {
        return yesAnswer;
    }
    public PollAnswer getNoAnswer() {
        return noAnswer;
    }
    public PollAnswer getCancelAnswer() {
        return cancelAnswer;
    }

    public static boolean isPoll(JSONObject rootJson) {
        // optJSONObject returns null instead of throwing, so a missing or non-object value just
        // means no poll.
        JSONObject myNextPollJson = rootJson.optJSONObject("http://a42.ixvoza.com/rels/sps/my-next-poll");
        return myNextPollJson != null;
    }

    public static boolean hasStoredPoll(ContentResolver resolver) {
        // A stored question is what marks a stored poll; the other fields are not checked.
        return SettingsStore.getString(resolver, "pollux_poll_question", null) != null;
    }

    public Poll() {
    }

    /**
     * Reads back what save wrote, rebuilding each answer from its stored JSON string.
     */
    public Poll(ContentResolver resolver) throws JSONException {
        iconHref = SettingsStore.getString(resolver, "pollux_poll_icon_href", null);
        name = SettingsStore.getString(resolver, "pollux_poll_name", null);
        requirements = new PollRequirements(resolver);
        question = SettingsStore.getString(resolver, "pollux_poll_question", null);
        // A missing stored answer makes the answer constructor fail with a NullPointerException.
        try {
            yesAnswer = new PollAnswer(resolver, "pollux_poll_answer_yes");
        } catch (NullPointerException e) {
            yesAnswer = null;
        }
        try {
            noAnswer = new PollAnswer(resolver, "pollux_poll_answer_no");
        } catch (NullPointerException e) {
            noAnswer = null;
        }
        try {
            cancelAnswer = new PollAnswer(resolver, "pollux_poll_answer_cancel");
        } catch (NullPointerException e) {
            cancelAnswer = null;
        }
    }

    public Poll(JSONObject rootJson) throws JSONException {
        parse(rootJson);
    }

    public void parse(JSONObject rootJson) throws JSONException {
        // Question, icon href, name and requirements are required: if any one is missing,
        // JSONException aborts the parse. Each answer is optional and becomes null when absent.
        JSONObject jsonobj = rootJson.getJSONObject("http://a42.ixvoza.com/rels/sps/my-next-poll");
        question = jsonobj.getString("question");
        iconHref = jsonobj.getJSONObject("links").getJSONObject("icon").getString("href");
        name = jsonobj.getString("name");
        requirements = new PollRequirements(jsonobj.getJSONObject("requirements"));
        try {
            yesAnswer = new PollAnswer(jsonobj.getJSONObject("http://a42.ixvoza.com/rels/sps/poll/y-answer"));
        } catch (JSONException e) {
            yesAnswer = null;
        }
        try {
            noAnswer = new PollAnswer(jsonobj.getJSONObject("http://a42.ixvoza.com/rels/sps/poll/n-answer"));
        } catch (JSONException e) {
            noAnswer = null;
        }
        try {
            cancelAnswer = new PollAnswer(jsonobj.getJSONObject("http://a42.ixvoza.com/rels/sps/poll/x-answer"));
        } catch (JSONException e) {
            cancelAnswer = null;
        }
    }

    public void save(ContentResolver resolver) {
        SettingsStore.putString(resolver, "pollux_poll_icon_href", iconHref);
        SettingsStore.putString(resolver, "pollux_poll_name", name);
        // An empty placeholder poll has no requirements, so that step is skipped for it.
        if (requirements != null) {
            requirements.saveRequirements(resolver);
        }
        SettingsStore.putString(resolver, "pollux_poll_question", question);
        // A missing answer clears its key, so a later load from the store finds no answer for that
        // slot. An existing answer is written under a key chosen from its own answer text, not
        // from which field holds it.
        if (yesAnswer == null) {
            SettingsStore.putString(resolver, "pollux_poll_answer_yes", null);
        } else {
            yesAnswer.save(resolver);
        }
        if (noAnswer == null) {
            SettingsStore.putString(resolver, "pollux_poll_answer_no", null);
        } else {
            noAnswer.save(resolver);
        }
        if (cancelAnswer == null) {
            SettingsStore.putString(resolver, "pollux_poll_answer_cancel", null);
        } else {
            cancelAnswer.save(resolver);
        }
    }

    public Uri getIconUri(Context context) {
        // Returns null for an empty or missing icon href; the pixel size comes from dimension
        // resources truncated to int.
        return !TextUtils.isEmpty(iconHref) ? PackageUtils.loadCachedImage(context.getApplicationContext(), iconHref, (int) context.getResources().getDimension(R.dimen.poll_icon_width), (int) context.getResources().getDimension(R.dimen.poll_icon_height)) : null;
    }

    public String getYesLabel() {
        // Gives an empty string rather than null when the answer is absent, and the no label below
        // does the same.
        return yesAnswer == null ? "" : yesAnswer.getLabel();
    }

    public String getNoLabel() {
        return noAnswer == null ? "" : noAnswer.getLabel();
    }

    public String getPollId() {
        String pollId;
        // Tries yes, then no, then cancel. A null answer throws NullPointerException and moves on
        // to the next one, while an answer that exists but holds a null id returns that null at
        // once. With only a cancel answer its id is returned, and with none the result is null.
        try {
            pollId = yesAnswer.getVotingPollId();
        } catch (Exception e) {
            try {
                pollId = noAnswer.getVotingPollId();
            } catch (Exception e2) {
                try {
                    pollId = cancelAnswer.getVotingPollId();
                } catch (Exception e3) {
                    pollId = null;
                }
            }
        }
        return pollId;
    }

}
