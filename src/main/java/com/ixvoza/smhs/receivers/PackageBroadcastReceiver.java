/*
 * Listens for package broadcasts, logs each one, and when an app is installed or removed asks
 * Navigator for a new-data widget update.
 */
package com.ixvoza.smhs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.log.FileLogger;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.util.Navigator;

/**
 * Package install / uninstall will refresh the status
 */
public class PackageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FileLogger.info("Received package broadcast with action %s, data = %s", intent.getAction(), intent.getDataString());
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			FileLogger.info("Package changed or removed, refresh");
			// The argument order matches DataRefreshService's own call: new data found is true,
			// the HTC/Samsung flag is false, and the view is the big widget.
			Navigator.startNewDataUpdate(context, true, false, ViewType.WIDGET_BIG);
		}
	}

}
