package com.ixvoza.smhs.utils;

import android.content.Context;

import com.ixvoza.smhs.activities.InstallUpdatesActivity;

/**
 * Action of an error tile: a popup with the tile's error title and text, or, when built without
 * them, the popup offering the VFUpdates installation.
 */
public class ErrorActionHandler extends ActionHandler {

	/**
	 * Resource ids; left 0 in the updates case, where they are never read.
	 */
	private int popupTitle;
	private int popupText;
	private boolean showUpdatesInstallationInstructions;

	public ErrorActionHandler(Context appContext) {
		super(appContext, null, null, null, null, null);
		// Only this constructor sets the flag; the other leaves it false, so its title and text
		// are shown.
		showUpdatesInstallationInstructions = true;
	}

	public ErrorActionHandler(Context appContext, int popupTitle, int popupText) {
		super(appContext, null, null, null, null, null);
		this.popupTitle = popupTitle;
		this.popupText = popupText;
	}

	@Override
	public void performAction(boolean app, int currPos, String currCol, boolean newdash) {
		if (showUpdatesInstallationInstructions) {
			mAppContext.startActivity(IntentLauncher.ActivityIL.getActivityAction(mAppContext, InstallUpdatesActivity.class));
		} else {
			IntentLauncher.ActivityIL.error(mAppContext, popupTitle, popupText);
		}
	}
}
