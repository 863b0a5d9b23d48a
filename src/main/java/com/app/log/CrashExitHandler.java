/*
 * Logs an uncaught throwable through FileLogger, then ends the process with exit status 10.
 */
package com.app.log;

final class CrashExitHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		FileLogger.logExceptionWithMessage(throwable, "FATAL EXCEPTION");
		System.exit(10);
	}
}
