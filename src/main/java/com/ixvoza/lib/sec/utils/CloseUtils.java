package com.ixvoza.lib.sec.utils;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils
{
	private CloseUtils()
	{
		// Prevent instantiation
	}

	/**
	 * Closes the cursor, if any.
	 */
	public static void close(Cursor cursor)
	{
		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * Closes the closeable, if any; a failure to close is logged.
	 */
	public static void close(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				// A failed close is only logged, never rethrown, so this can run in a finally
				// block without hiding the first exception.
				LogUtils.e("Failed to close", e);
			}
		}
	}
}
