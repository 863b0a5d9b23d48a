package com.ixvoza.smhs.dashboard;

import org.json.JSONObject;

/**
 * Self-update popup policy from the services list; the new-generation twin of
 * database/mappers/configurationCrumbs/UpdatePopupPolicyCrumb. With no policy the reminder
 * comes every 1440 minutes and the market version is "-1".
 */
public class PopupPolicy {

    private boolean mandatory;
    private int reminderTime;
    private String marketVersion;

    public PopupPolicy() {
        this.mandatory = false;
        // 1440 minutes is one day. The JSON constructor uses the same defaults, so an empty object
        // equals no policy.
        this.reminderTime = 1440;
        this.marketVersion = "-1";
    }

    public PopupPolicy(JSONObject jsonObject) {
        this.mandatory = jsonObject.optBoolean("mandatory", false);
        this.reminderTime = jsonObject.optInt("reminderIntervalMins", 1440);
        this.marketVersion = jsonObject.optString("marketVersion", "-1");
    }

    /**
     * A mandatory update has no reminder.
     */
    public boolean isReminderDisabled() {
        // Only mandatory decides; reminderTime is still returned for a mandatory policy.
        return mandatory;
    }

    public int getReminderTime() {
        return reminderTime;
    }

    public String getMarketVersion() {
        return marketVersion;
    }
}
