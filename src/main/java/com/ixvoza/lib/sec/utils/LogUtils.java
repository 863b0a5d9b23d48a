/*
 * Sends library log messages to Android's log under the tag "SecLib". The verbose, debug and
 * single-argument info methods discard their message.
 */
package com.ixvoza.lib.sec.utils;

import android.util.Log;

import com.ixvoza.lib.sec.Configuration;

public final class LogUtils
{
	private static final String LOG_TAG = "SecLib";

	private LogUtils()
	{
		// Prevent instantiation
	}

	public static void v(String logMessage)
	{
		// Verbose logging is disabled
	}

	public static void d(String logMessage)
	{
		// Debug logging is disabled
	}

	public static void i(String logMessage)
	{
		// Unconditional info logging is disabled
	}

	/**
	 * A null configuration counts as logging enabled.
	 */
	public static void i(String logMessage, Configuration config)
	{
		i(logMessage, (config == null || config.isLoggingEnabled()));
	}

	public static void i(String logMessage, boolean loggingEnabled)
	{
		if (loggingEnabled)
		{
			Log.i(LOG_TAG, logMessage);
		}
	}

	/**
	 * Writes at verbose level, not warning level.
	 */
	public static void w(String logMessage)
	{
		Log.v(LOG_TAG, logMessage);
	}

	public static void e(String logMessage, Exception exception)
	{
		Log.e(LOG_TAG, logMessage, exception);
	}

}
