/*
 * Holds client-side override settings as plain mutable properties: two boolean switches and a
 * string for the widget sleep setting, which is the only field with a non-default starting value.
 */
package com.ixvoza.smhs.database.mappers.configurationCrumbs;

public class ClientApiOverrideCrumb {

	private boolean forceVanilla;
	private boolean disableUpgradeThroughVfupdates;
	private String widgetSleep;

    public ClientApiOverrideCrumb()
    {
        // A newly built instance starts with "twice-daily", while both boolean switches start as
        // false.
        this.widgetSleep = "twice-daily";
    }

	public boolean isForceVanilla() {
		return forceVanilla;
	}
	public void setForceVanilla(boolean forceVanilla) {
		this.forceVanilla = forceVanilla;
	}
	public boolean isDisableUpgradeThroughVfupdates() {
		return disableUpgradeThroughVfupdates;
	}
	public void setDisableUpgradeThroughVfupdates(boolean disableUpgradeThroughVfupdates) {
		this.disableUpgradeThroughVfupdates = disableUpgradeThroughVfupdates;
	}

    public String getWidgetSleep() {
        return widgetSleep;
    }

    public void setWidgetSleep(String widgetSleep) {
        this.widgetSleep = widgetSleep;
    }
}
