/*
 * Decides whether the device's SDK level is too low to support, logging the reason when it is.
 */
package com.ixvoza.lib.sec.utils;

import android.os.Build;

public final class BuildUtils
{
	private static final int ECLAIR_SDK = 7;
	
	private BuildUtils()
	{
		// Prevent instantiation
	}
	
	public static boolean checkBuildVersion(boolean debuggingEnabled)
	{
		return checkBuildVersion(debuggingEnabled, Build.VERSION.SDK);
	}
	
	/**
	 * Returns true for a level below 7 or for a string that doesn't parse as an int, null
	 * included. For example "6" or "abc" give true and "7" gives false.
	 */
	public static boolean checkBuildVersion(boolean debuggingEnabled, String version)
	{
		boolean notSupported = true;
		
		try
		{
			if (Integer.parseInt(version) >= ECLAIR_SDK)
			{
				notSupported = false;
			}
			else
			{
				LogUtils.i("SDK verison [" + version + "] is not supported", debuggingEnabled);
			}
		}
		catch (NumberFormatException e)
		{
			LogUtils.i("SDK verison [" + version + "] is not recgonised", debuggingEnabled);
		}
		return notSupported;
	}
}
