/*
 * Renames files in the app's data directory from older names to seclib-prefixed ones. The work
 * runs only while the old database file exists, and that file is renamed first, so later calls do
 * nothing.
 */
package com.ixvoza.lib.sec.utils;

import android.content.Context;

import java.io.File;

public final class LegacyUtils
{
	private LegacyUtils()
	{
	}

	public static void upgrade(Context context)
	{
		String appDataDir = context.getFilesDir().getParent();
		File file = new File(appDataDir + "/databases/seclib");
		if (file.exists())
		{
			renameIfExists(appDataDir + "/databases/seclib", appDataDir + "/databases/seclib_events.db");
			renameIfExists(appDataDir + "/files/mobile.me", appDataDir + "/files/seclib_mobile.me");
			renameIfExists(appDataDir + "/files/wifi.me", appDataDir + "/files/seclib_wifi.me");
			renameIfExists(appDataDir + "/shared_prefs/LifecycleCache.xml", appDataDir
					+ "/shared_prefs/seclib_lifecycle.xml");
			renameIfExists(appDataDir + "/shared_prefs/ConfigurationCache.xml", appDataDir
					+ "/shared_prefs/seclib_configuration.xml");
		}
	}

	/**
	 * A missing source is skipped, so each rename is independent of the others.
	 */
	private static void renameIfExists(String fromName, String toName)
	{
		File file = new File(fromName);
		if (file.exists())
		{
			file.renameTo(new File(toName));
		}
	}
}
