package com.ixvoza.smhs.utils;

import android.util.Log;

import com.app.log.FileLogger;

/**
 * Logger of the old generation: every call is written through {@link FileLogger}, so the old
 * classes log to the same logcat tag and log file as the new ones.
 */
public class AdvLog {

	/**
	 * Private because only the static methods are meant to be used.
	 */
	private AdvLog() {
	}

	public static void d(String msg) {
		FileLogger.log(Log.DEBUG, msg);
	}

	public static void d(String tag, String msg) {
		// The tag is folded into the message, so every line carries FileLogger's own tag.
		FileLogger.log(Log.DEBUG, tag + ": " + msg);
	}

	public static void i(String msg) {
		FileLogger.log(Log.INFO, msg);
	}

	public static void i(String tag, String msg) {
		FileLogger.log(Log.INFO, tag + ": " + msg);
	}

	/**
	 * Warnings have no tagged form; put the tag in the message.
	 */
	public static void w(String msg) {
		FileLogger.log(Log.WARN, msg);
	}

	public static void e(String msg) {
		FileLogger.log(Log.ERROR, msg);
	}

	public static void e(String tag, String msg) {
		FileLogger.log(Log.ERROR, tag + ": " + msg);
	}

	public static void stacktrace(Throwable e) {
		FileLogger.logException(e);
	}

	public static void stacktrace(Throwable e, String msg) {
		FileLogger.logExceptionWithMessage(e, msg);
	}

	public static void stacktrace(Throwable e, String tag, String msg) {
		FileLogger.logExceptionWithMessage(e, tag + ": " + msg);
	}
}
