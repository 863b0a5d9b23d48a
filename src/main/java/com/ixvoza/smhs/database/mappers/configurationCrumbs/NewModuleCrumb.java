/*
 * Holds a position string and a badge day count for new modules, settable through either
 * constructor or the setters.
 */
package com.ixvoza.smhs.database.mappers.configurationCrumbs;

public class NewModuleCrumb {

	private String position;
	private int badgeDays;

	/**
	 * Leaves position null and badgeDays at zero, so callers must set both for meaningful values.
	 */
	public NewModuleCrumb()
	{
	}

	public NewModuleCrumb(String position, int badgeDays)
	{
		this.position = position;
		this.badgeDays = badgeDays;
	}

	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public int getBadgeDays() {
		return badgeDays;
	}
	public void setBadgeDays(int badgeDays) {
		this.badgeDays = badgeDays;
	}
}
