package com.ixvoza.lib.sec.utils;

import android.content.SharedPreferences;

public final class SharedPreferencesUtils
{
	private SharedPreferencesUtils()
	{
		// Prevent instantiation
	}

	/**
	 * Writes the changes of the editor asynchronously.
	 */
	public static void apply(SharedPreferences.Editor editor)
	{
		// Returns before the write reaches disk, and reports no failure.
		editor.apply();
	}
}
