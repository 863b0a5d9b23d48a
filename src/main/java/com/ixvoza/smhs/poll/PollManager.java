/*
 * Decides when to show one poll or rating survey and records what the user did with it, keeping
 * its counters in SettingsStore so they survive a restart. reloadPollVars loads a stored poll, or
 * else a stored survey, plus the thresholds and counters. recordUserAction counts activity, and
 * shouldShowPoll checks the thresholds and marks the item as shown. The answer, cancel and dismiss
 * methods clear the shown flag, reset the action count and may store a vote key. submitVote later
 * rebuilds the matching answer object from that key and posts it.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.e.request.AnswerRequest;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.poll.ShowEvent;
import com.ixvoza.smhs.event.poll.SubmitEvent;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;

import org.json.JSONException;

public class PollManager {

    /**
     * Thresholds read from the keys PollRequirements.saveRequirements writes; -1 means none was
     * stored, and shouldShowPoll then returns false.
     */
    private int minDaysSinceStatisticsReset;
    private int maxDaysSinceAppLastUsed;
    private int minUserActionsSinceStatisticsReset;

    /**
     * Only reloadPollVars sets this field. The answer methods write the stored vote but not this
     * field, so a new vote reaches submitVote only after a reload.
     */
    private String userVote;               // stored user vote, sent again by submitVote

    private Poll pollItem;
    private PollSurvey survey;

    private boolean itemDisplayed;           // poll item currently shown
    /**
     * shouldShowPoll accepts only 1 to 3. Each cancel or dismiss adds one, so from the default 1
     * the item can be shown three times before the count reaches 4. An answer sets it to -1.
     */
    private int numberRepeatSurvey;          // -1: never show again; 1..3: may be shown
    /**
     * Wall-clock millis of the last time shouldShowPoll passed, or -1 if it never has. With -1 the
     * minimum-days check passes at once.
     */
    private long timeLastPoll;

    /**
     * Action count and time of the newest action. recordUserAction uses them together to restart
     * the count after a long inactive stretch.
     */
    private int currentUserActions;
    private long timeLastAction;

    private Context context;

    public Poll getPollItem() {
        return pollItem;
    }

    public PollSurvey getSurvey() {
        return survey;
    }

    /**
     * Each setter writes to SettingsStore only when the value changes. This keeps the field and
     * the stored value equal without a store write on repeated calls.
     */
    private void setItemDisplayed(boolean displayed) {
        if (this.itemDisplayed != displayed) {
            SettingsStore.putBoolean(getContentResolver(), "pollux_item_displayed", displayed);
            this.itemDisplayed = displayed;
        }
    }

    private void setNumberRepeatSurvey(int number) {
        if (numberRepeatSurvey != number) {
            SettingsStore.putInt(getContentResolver(), "pollux_numberrepeatsurvey", number);
            numberRepeatSurvey = number;
        }
    }

    private void setTimeLastPoll(long time) {
        if (timeLastPoll != time) {
            SettingsStore.putLong(getContentResolver(), "pollux_timeLastPoll", time);
            timeLastPoll = time;
        }
    }

    private void setCurrentUserActions(int actions) {
        if (this.currentUserActions != actions){
            SettingsStore.putInt(getContentResolver(), "pollux_currentuseractions", actions);
            this.currentUserActions = actions;
        }

    }

    private void setTimeLastAction(long time) {
        if (timeLastAction != time) {
            SettingsStore.putLong(getContentResolver(), "pollux_timelastaction", time);
            timeLastAction = time;
        }
    }


    /**
     * All state is loaded here, so malformed stored poll or survey JSON makes construction throw
     * JSONException.
     */
    public PollManager(Context context) throws JSONException {
        this.context = context;
        reloadPollVars();
    }

    /**
     * A stored poll takes priority, and the survey is read only when no poll is stored. At most
     * one of pollItem and survey is non-null afterwards.
     */
    public void reloadPollVars() throws JSONException {
        FileLogger.info("Reloading pollux vars");

        this.pollItem = null;
        this.survey = null;

        boolean hasStoredPoll = Poll.hasStoredPoll(getContentResolver());
        if (hasStoredPoll) {
            pollItem = new Poll(getContentResolver());
        } else {
            boolean hasStoredSurvey = PollSurvey.hasStoredSurvey(getContentResolver());
            if (hasStoredSurvey) {
                survey = new PollSurvey(getContentResolver());
            }
        }

        this.minDaysSinceStatisticsReset = SettingsStore.getInt(getContentResolver(), "minDaysSinceStatisticsReset", -1);
        this.maxDaysSinceAppLastUsed = SettingsStore.getInt(getContentResolver(), "maxDaysSinceAppLastUsed", -1);
        this.minUserActionsSinceStatisticsReset = SettingsStore.getInt(getContentResolver(), "minUserActionsSinceStatisticsReset", -1);

        this.itemDisplayed = SettingsStore.getBoolean(getContentResolver(), "pollux_item_displayed");
        this.numberRepeatSurvey = SettingsStore.getInt(getContentResolver(), "pollux_numberrepeatsurvey", 1);
        this.timeLastPoll = SettingsStore.getLong(getContentResolver(), "pollux_timeLastPoll", -1L);
        this.timeLastAction = SettingsStore.getLong(getContentResolver(), "pollux_timelastaction", -1L);
        this.currentUserActions = SettingsStore.getInt(getContentResolver(), "pollux_currentuseractions", 0);

        // stored answer for submitting later on
        this.userVote = SettingsStore.getString(getContentResolver(), "pollux_user_vote", null);

        // prefetch icon
        prefetchIcon();
    }

    public boolean hasPollItem() {
        return pollItem != null;
    }

    public boolean hasSurvey() {
        return survey != null;
    }

    /**
     * getIconUri is called only for the loadCachedImage call it makes; the returned Uri is
     * dropped.
     */
    private void prefetchIcon() {
        if (pollItem != null) {
            pollItem.getIconUri(context);
        } else if (survey != null) {
            survey.getIconUri(context);
        }
    }

    private ContentResolver getContentResolver() {
        return context.getContentResolver();
    }


    /**
     * Decides whether a poll or survey should be shown now.
     */
    public boolean shouldShowPoll(ViewType viewType) {
        // Starts true because both the already-displayed path and the all-checks-passed path
        // return it unchanged.
        boolean result = true;

        // get variables
        long currentTime = System.currentTimeMillis();

        FileLogger.info("CurrentTime: %d, numberRepeatPoll: %d, timeLastAction: %d, maxDaysInactive: %d, " +
                        "timeLastPoll: %d, userActions: %d, currentUserActions: %d",
                currentTime, numberRepeatSurvey, timeLastAction, maxDaysSinceAppLastUsed, timeLastPoll,
                minUserActionsSinceStatisticsReset, currentUserActions);

        // item is already displayed: keep showing it
        if (itemDisplayed) return result;

        // call first checks
        boolean checksPassed = minDaysSinceStatisticsReset >= 0 &&
                maxDaysSinceAppLastUsed >= 0 &&
                minUserActionsSinceStatisticsReset >= 0 &&
                numberRepeatSurvey > 0 && numberRepeatSurvey < 4 &&
                ((hasPollItem() && !TextUtils.isEmpty(pollItem.getQuestion())) ||
                (hasSurvey() && survey.getQuestions() != null));
        // Fails when any threshold is unset (-1), when the repeat count is outside 1..3, or when
        // there is neither a poll with a question nor a survey with questions.
        if (!checksPassed) return false;

        // false if min user action number has not been reached
        boolean minUserActionsReached = currentUserActions >= minUserActionsSinceStatisticsReset;
        // Example: with a threshold of 5 and 4 recorded actions this returns false. The fifth
        // recordUserAction lets it pass.
        if (!minUserActionsReached) return false;

        // false if fewer than minDaysSinceStatisticsReset days have elapsed since the last poll item has been shown
        long timeMinDaysEnd = timeLastPoll + daysToMillis(minDaysSinceStatisticsReset);
        // Example: with a 7-day minimum and a last show at time T, this passes from T +
        // 604,800,000 ms on. With timeLastPoll = -1 the end time is already in the past.
        boolean passedMinDays = (timeMinDaysEnd <= currentTime);
        if (!passedMinDays) return false;

        FileLogger.info("Checks passed");

        // Once the flag is set, later calls return true at the first check until an answer, cancel
        // or dismiss clears it.
        setItemDisplayed(true);

        if (pollItem != null) {
            SmapiManager.sendEvent(new ShowEvent(NetworkUtils.getBearer(context), viewType, pollItem.getPollId(), pollItem.getName()));
        } else if (survey != null) {
            SmapiManager.sendEvent(new ShowEvent(NetworkUtils.getBearer(context), viewType, survey.getQuestions().getId(), survey.getSurveyId()));
        }

        // Saving the show time restarts the minimum-days wait before the item can be shown again.
        setTimeLastPoll(currentTime);

        return result;
    }

    /**
     * If the newest action is more than maxDaysSinceAppLastUsed days old, the count restarts
     * first, so this call leaves it at 1. Example: with a 3-day limit and a last action 4 days
     * ago, the count is reset to 0 and then goes to 1. With no stored time (-1) the sum is
     * negative, so the first call always resets.
     */
    public void recordUserAction() {
        FileLogger.info("timeLastAction: %d, maxDaysInactive: %d, sum: %d, Current time: %d", timeLastAction, maxDaysSinceAppLastUsed, timeLastAction + daysToMillis(maxDaysSinceAppLastUsed), System.currentTimeMillis());
        // Check if last user action is too old, then excessive user actions should be reset
        // The recorded user actions are all older than maxDaysInactive days
        if (timeLastAction + daysToMillis(maxDaysSinceAppLastUsed) < System.currentTimeMillis()) {
            resetUserActions();
        }
        FileLogger.info("CurrentUserActions: %d", currentUserActions);
        setCurrentUserActions(currentUserActions + 1);
        // The time is stamped after counting, so the inactivity window is measured from this
        // newest action.
        setTimeLastAction(System.currentTimeMillis());
    }

    public void resetUserActions() {

        FileLogger.info("Reset User Action");

        setCurrentUserActions(0);

    }

    private long daysToMillis(int days) {

        // The 24L turns the product into a long before it can overflow. Example: 30 days is
        // 2,592,000,000 ms, which is beyond int range. An input of -1 gives -86,400,000.
        return days * 24L * 60L * 60L * 1000L;

    }


    public void answerYes(ViewType viewType) {

        // -1 is outside the 1..3 range shouldShowPoll needs, so this item is not shown again.
        setNumberRepeatSurvey(-1);
        setItemDisplayed(false);
        resetUserActions();

        // UI refresh
        Navigator.startUiRefresh(context, viewType);

        // Zeroes the stored next-item expire time, as every answer method does.
        SettingsStore.putInt(getContentResolver(), "pollux_my_next_item_expire_time", 0);

        // The URI is opened and the vote recorded only when the poll defines a yes answer.
        if (pollItem.getYesAnswer() != null) {
            Navigator.openUri(context, pollItem.getYesAnswer().getCtaHref());
            // This key is what submitVote maps back to a PollAnswer.
            SettingsStore.putString(getContentResolver(), "pollux_user_vote", "pollux_poll_answer_yes");
            // Send SPS event
            SmapiManager.sendEvent(new SubmitEvent(NetworkUtils.getBearer(context), viewType, pollItem.getYesAnswer()));
        }

    }

    public void answerNo(ViewType viewType) {

        setNumberRepeatSurvey(-1);
        setItemDisplayed(false);
        resetUserActions();

        // UI refresh
        Navigator.startUiRefresh(context, viewType);

        SettingsStore.putInt(getContentResolver(), "pollux_my_next_item_expire_time", 0);

        if (pollItem.getNoAnswer() != null) {
            // A no answer without a link opens the feedback screen for this poll in place of a
            // URI.
            if (pollItem.getNoAnswer().getCtaHref() == null) {
                Navigator.openFeedback(context, viewType, pollItem.getPollId());
            } else {
                Navigator.openUri(context, pollItem.getNoAnswer().getCtaHref());
            }
            SettingsStore.putString(getContentResolver(), "pollux_user_vote", "pollux_poll_answer_no");
            // Send SPS event
            SmapiManager.sendEvent(new SubmitEvent(NetworkUtils.getBearer(context), viewType, pollItem.getNoAnswer()));
        }
    }

    /**
     * Raises the repeat count by one rather than setting -1, so the item can return once the
     * action and day thresholds are met again. The cancel answer is opened and recorded only when
     * the poll defines one.
     */
    public void cancelPoll(ViewType viewType) {
        FileLogger.info("Cancel [repeat: %d]", numberRepeatSurvey);

        if (numberRepeatSurvey > 0 || numberRepeatSurvey < 4) {
            setNumberRepeatSurvey(numberRepeatSurvey + 1);
        }
        setItemDisplayed(false);
        resetUserActions();

        // UI refresh
        Navigator.startUiRefresh(context, viewType);

        if (pollItem.getCancelAnswer() != null) {
            Navigator.openUri(context, pollItem.getCancelAnswer().getCtaHref());
            SettingsStore.putString(getContentResolver(), "pollux_user_vote", "pollux_poll_answer_cancel");
            // Send SPS event
            SmapiManager.sendEvent(new SubmitEvent(NetworkUtils.getBearer(context), viewType, pollItem.getCancelAnswer()));
        }

    }

    public void answerSurvey(ViewType viewType, int rating) {
        FileLogger.info("Answer [rating: %d]", rating);

        setNumberRepeatSurvey(-1);
        setItemDisplayed(false);
        resetUserActions();

        // The rating is stored under the extra key before SurveyAnswers is built, because its
        // ContentResolver constructor reads the rating back from that key.
        SettingsStore.putString(getContentResolver(), "pollux_user_vote", "pollux_survey_answers");
        SettingsStore.putInt(getContentResolver(), "pollux_user_vote_extra", rating);

        try {
            // Send SPS event
            SmapiManager.sendEvent(new SubmitEvent(NetworkUtils.getBearer(context), viewType, new SurveyAnswers(getContentResolver(), survey.getQuestions().getId())));
        } catch (JSONException e) {
            // A JSON error is logged and the method goes on, so the expire-time reset and the data
            // update still run.
            FileLogger.logException(e);
        }

        // reset expire time
        SettingsStore.putInt(getContentResolver(), "pollux_my_next_item_expire_time", 0);

        // start data update
        Navigator.startNewDataUpdate(context, true, false, viewType);
    }

    /**
     * Like cancelPoll, this keeps the survey eligible by raising the repeat count. The dismissal
     * object is rebuilt from its stored JSON.
     */
    public void dismissSurvey(ViewType viewType) {
        FileLogger.info("Dismiss [repeat: %d]", numberRepeatSurvey);

        if (numberRepeatSurvey > 0 || numberRepeatSurvey < 4) {
            setNumberRepeatSurvey(numberRepeatSurvey + 1);
        }
        setItemDisplayed(false);
        resetUserActions();

        SettingsStore.putString(getContentResolver(), "pollux_user_vote", "pollux_survey_dismiss");

        try {
            // Send SPS event
            SmapiManager.sendEvent(new SubmitEvent(NetworkUtils.getBearer(context), viewType, new SurveyDismissal(getContentResolver())));
        } catch (JSONException e) {
            FileLogger.logException(e);
        }

        // start data update
        Navigator.startNewDataUpdate(context, true, false, viewType);
    }

    /**
     * Returns false when no vote is loaded or the key matches none of the five known values.
     * Otherwise it posts the vote.
     */
    public boolean submitVote(DiscoverApplication application, ViewType viewType) throws ErrorCodeException, JSONException {
        boolean result = false;

        if (userVote != null) {
            PollAnswerInfo pollAnswer = null;

            if ("pollux_poll_answer_yes".equals(userVote) ||
                    "pollux_poll_answer_no".equals(userVote) ||
                    "pollux_poll_answer_cancel".equals(userVote)) {
                pollAnswer = new PollAnswer(getContentResolver(), userVote);
            } else if ("pollux_survey_answers".equals(userVote)) {
                // Needs the survey loaded, since the question id comes from it.
                pollAnswer = new SurveyAnswers(getContentResolver(), survey.getQuestions().getId());
            } else if ("pollux_survey_dismiss".equals(userVote)) {
                pollAnswer = new SurveyDismissal(getContentResolver());
            }

            if (pollAnswer != null) {
                AppSettings appSettings = new AppSettings(application);

                AnswerRequest request = new AnswerRequest(appSettings, pollAnswer, viewType);
                NetworkResponse networkResponse = request.execute(context);
                // Any status outside 200..202 throws and leaves both stored vote keys in place for
                // another try.
                if (networkResponse.getStatusCode() >= 200 && networkResponse.getStatusCode() <= 202) {
                    // ok
                    SettingsStore.remove(getContentResolver(), "pollux_user_vote");
                    SettingsStore.remove(getContentResolver(), "pollux_user_vote_extra");
                    result = true;
                } else {
                    throw new ErrorCodeException("Pollux - submit vote: bad status code [" + networkResponse.getStatusCode() + "]");
                }
            }
        }
        return result;
    }

}
