/*
 * Holds the three thresholds that decide whether a poll or survey may be shown. They are read
 * either from a JSON requirements object, where each key is required and a missing one throws
 * JSONException, or from SettingsStore. The values are written back under the same keys
 * PollManager.reloadPollVars reads.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

class PollRequirements {

    private int minDaysSinceStatisticsReset;
    private int maxDaysSinceAppLastUsed;
    private int minUserActionsSinceStatisticsReset;

    public int getMinDaysSinceStatisticsReset() {
        return minDaysSinceStatisticsReset;
    }

    public int getMaxDaysSinceAppLastUsed() {
        return maxDaysSinceAppLastUsed;
    }

    public int getMinUserActionsSinceStatisticsReset() {
        return minUserActionsSinceStatisticsReset;
    }

    public PollRequirements(JSONObject object) throws JSONException {
        minDaysSinceStatisticsReset = object.getInt("min-days-since-statistics-reset");
        maxDaysSinceAppLastUsed = object.getInt("max-days-since-app-last-used");
        minUserActionsSinceStatisticsReset = object.getInt("min-user-actions-since-statistics-reset");
    }

    /**
     * A missing key becomes -1, and PollManager.shouldShowPoll refuses to show anything while any
     * threshold is -1.
     */
    public PollRequirements(ContentResolver contentResolver) {
        minDaysSinceStatisticsReset = SettingsStore.getInt(contentResolver, "minDaysSinceStatisticsReset", -1);
        maxDaysSinceAppLastUsed = SettingsStore.getInt(contentResolver, "maxDaysSinceAppLastUsed", -1);
        minUserActionsSinceStatisticsReset = SettingsStore.getInt(contentResolver, "minUserActionsSinceStatisticsReset", -1);
    }

    /**
     * Writes to global keys that are not tied to a survey id, so saving a new survey replaces the
     * thresholds of any earlier one.
     */
    public void saveRequirements(ContentResolver contentResolver) {
        SettingsStore.putInt(contentResolver, "minDaysSinceStatisticsReset", getMinDaysSinceStatisticsReset());
        SettingsStore.putInt(contentResolver, "maxDaysSinceAppLastUsed", getMaxDaysSinceAppLastUsed());
        SettingsStore.putInt(contentResolver, "minUserActionsSinceStatisticsReset", getMinUserActionsSinceStatisticsReset());
    }
}
