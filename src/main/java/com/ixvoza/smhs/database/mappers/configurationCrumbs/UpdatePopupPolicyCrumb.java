/*
 * Holds an update popup policy: whether the update is mandatory, a reminder interval in minutes,
 * and a market version number, all freely settable.
 */
package com.ixvoza.smhs.database.mappers.configurationCrumbs;

public class UpdatePopupPolicyCrumb {

	private boolean mandatory;
	private int reminderIntervalMins;
	private int marketVersion;

    /**
     * Starts with mandatory false and both integers at zero.
     */
    public UpdatePopupPolicyCrumb()
    {
    }

    /**
     * Takes the three values in field order: mandatory, reminder minutes, market version.
     */
    public UpdatePopupPolicyCrumb(boolean mandatory, int reminderIntervalMins, int marketVersion)
    {
        this.mandatory = mandatory;
        this.reminderIntervalMins = reminderIntervalMins;
        this.marketVersion = marketVersion;
    }

    public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public int getReminderIntervalMins() {
		return reminderIntervalMins;
	}

	public void setReminderIntervalMins(int reminderIntervalMins) {
		this.reminderIntervalMins = reminderIntervalMins;
	}

	public int getMarketVersion() {
		return marketVersion;
	}

	public void setMarketVersion(int marketVersion) {
		this.marketVersion = marketVersion;
	}

}
