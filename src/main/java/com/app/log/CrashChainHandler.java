/*
 * Logs an uncaught throwable through FileLogger, then passes it on to the previously installed
 * default handler, if one existed.
 */
package com.app.log;

final class CrashChainHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		FileLogger.logExceptionWithMessage(throwable, "FATAL EXCEPTION");
		if (FileLogger.defaultHandler != null) {
			FileLogger.defaultHandler.uncaughtException(thread, throwable);
		}
	}
};
