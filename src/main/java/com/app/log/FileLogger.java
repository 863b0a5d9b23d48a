/*
 * A static logger that sends each message both to Android's logcat and to a text file on external
 * storage named after the tag. Until init sets the tag, and again after release clears it, log
 * returns without any output. A message is formatted, split into chunks of at most 2000
 * characters, and each chunk is labelled with the caller's class, method, file and line taken from
 * the stack. Whenever the file grows past maxLogSizeMb, it is cut down to its last maxLogLines
 * lines. setMode installs a process-wide handler that logs crashes.
 */
package com.app.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * 基于android.util.Log.class的日志扩展,同时将Log日志输出到sd文件
 * 
 */@SuppressWarnings("unused")
public class FileLogger {
	/**
	 * 请注意:在使用FileLogger前,请先初始化tag,也可使用默认的设置,参考init()方法。
	 */
	private static String tag = null;
	/**
	 * -1 means disabled; isEnabled tests for it, and init sets it to VERBOSE.
	 */
	private static int minLevel = -1;
	private static String logFilePath = null;
	/**
	 * Compared against the file size in whole megabytes after integer division.
	 */
	private static long  maxLogSizeMb = 5;
	private static long  maxLogLines = 500;

	/**
	 * Captured once when the class loads, before init replaces it. NONE mode restores it, and
	 * CrashChainHandler forwards to it; it may be null.
	 */
	final static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private static final Thread.UncaughtExceptionHandler exitHandler = new CrashExitHandler();
	private static final Thread.UncaughtExceptionHandler chainHandler = new CrashChainHandler();

	public static String getTag() {
		return tag;
	}

	private FileLogger() {
	}

	/**
	 * 使用前必需对FileLogger使用init初始化
	 */
	public static void init(String tag_) {
		tag = tag_;
		// Every character other than a letter, digit, dot or hyphen becomes an underscore, so the
		// tag "my app/x" gives "my_app_x.log".
		logFilePath = Environment.getExternalStorageDirectory() + "/"
				+ tag_.replaceAll("[^a-zA-Z0-9.-]", "_") + ".log";
		maxLogSizeMb = 5;
		maxLogLines = 500;
		minLevel  = Log.VERBOSE;
		// Crashes are now logged and then forwarded to the handler captured at class load.
		setMode(LogMode.NORMAL);
	}
	
	/**
	 * 在使用完FileLogger后，调用release回收FileLogger,从新开始则需调用init
	 * 
	 */
	public static void release() {
		tag = null;
		minLevel = -1;
		logFilePath=null;
		maxLogSizeMb = 5;
		maxLogLines = 500;
		setMode(LogMode.NONE);
	}

	/**
	 * 打印日志信息
	 */
	public synchronized static void log(int level, String msg, Object... args) {
		// log is synchronized on the class, and writeLines is only called from here, so writes to
		// the file from several threads do not interleave.
		if (tag == null)
			return;
		// Formatting happens only when arguments are given, so a message with a literal % and no
		// arguments is passed through unchanged.
		if (args != null && args.length >= 1)
			msg = String.format(msg, args);

		if (level >= minLevel) {

			String lines[] = splitMessage(msg);

			printLines(level, lines);

			writeLines(level, lines);
		}
	}

	/**
	 * 输出一条INFO日志
	 */
	public static void info(String msg, Object... args) {
		log(Log.INFO, msg, args);
	}

	/**
	 * 输出一条WARN日志
	 */
	public static void warn(String msg, Object... args) {
		log(Log.WARN, msg, args);
	}

	/**
	 * 输出一条ERROR日志
	 */
	public static void error(String msg, Object... args) {
		log(Log.ERROR, msg, args);
	}

	/**
	 * 输出一条ERROR日志
	 */
	public static void logException(Throwable e) {
		logExceptionWithMessage(e, null);
	}
	/**
	 * 异常捕获日志输出
	 */
	public static void logExceptionWithMessage(Throwable e, String msg,
			Object... args) {
		// Builds text in Java stack-trace style: the optional message, the exception class and
		// message, its frames, and then at most one level of cause.
		if (!TextUtils.isEmpty(msg)) {
			if (args != null && args.length >= 1)
				msg = String.format(msg, args);
			msg += "\n";
		} else {
			msg = "";
		}
		msg += e.getClass().getName();
		msg += TextUtils.isEmpty(e.getMessage()) ? "" : (": " + e.getMessage());
		for (StackTraceElement element : e.getStackTrace()) {
			msg += "\n\tat " + element.toString();
		}

		Throwable cause = e.getCause();
		if (cause != null) {
			msg += "\n Caused by: " + cause.getClass().getName();
			msg += TextUtils.isEmpty(cause.getMessage()) ? "" : (": " + cause
					.getMessage());
			for (StackTraceElement element : cause.getStackTrace()) {
				msg += "\n\tat " + element.toString();
			}
		}

		// Routed through log, so nothing is output while the tag is null.
		error(msg);
	}

	/**
	 * 返回FileLogger是否开启
	 */
	public static boolean isEnabled() {
		return minLevel != -1;
	}

	/**
	 * 设置LOG输出模式
	 */
	public static void setMode(LogMode LogMode) {
		// NONE, and any other value, falls to the default branch, which restores the handler
		// captured at class load.
		switch (LogMode) {
			case NORMAL:
				Thread.setDefaultUncaughtExceptionHandler(chainHandler);
				break;
			case SILENT:
				Thread.setDefaultUncaughtExceptionHandler(exitHandler);
				break;
			default:
				Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
				break;
		}
	}
	/**
	 * 打印log消息.
	 */
	private static void printLines(int level, String[] lines) {
		// An empty line is printed as a single space rather than an empty string.
		for (String line : lines)
			if (TextUtils.isEmpty(line))
				Log.println(level, callerTag(), " ");
			else
				Log.println(level, callerTag(), line);
	}

	/**
	 * 输出log日志到SD文件
	 */
	private static void writeLines(int level, String[] lines) {
		String levelStr = "";
		// A level outside the six Android constants leaves the level letter empty.
		switch (level) {
			case Log.VERBOSE:
				levelStr = "V";
				break;
			case Log.DEBUG:
				levelStr = "D";
				break;
			case Log.INFO:
				levelStr = "I";
				break;
			case Log.WARN:
				levelStr = "W";
				break;
			case Log.ERROR:
				levelStr = "E";
				break;
			case Log.ASSERT:
				levelStr = "A";
				break;
		}
		if (logFilePath != null) {
			BufferedWriter writer = null;
			try {
				// A writer is opened, and possibly trimmed first, on every call, then closed in
				// finally. If it is null, the message is only sent to logcat.
				writer = openLogWriter();
				if (writer == null)
					return;
				for (String line : lines) {
					// Each line becomes "MM-dd HH:mm:ss.SSS L/tag [Class/method(File:line)]:text".
					writer.write(String.format("%s %s/%s:%s\n", formatTime(System
							.currentTimeMillis()), levelStr, callerTag(), line));
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					// When openLogWriter threw, writer is still null here, and the resulting
					// exception is swallowed.
					writer.close();
				} catch (Exception skip) {
				}
			}
		}
	}
	/**
	 * Splits on newlines, then cuts each line into 2000-character pieces, so a 4500-character line
	 * gives pieces of 2000, 2000 and 500.
	 */
	private static String[] splitMessage(String msg) {
		ArrayList<String> arrayList = new ArrayList<String>();
		for (String line : msg.split("\\n"))
			do {
				int end = line.length() > 2000 ? 2000 : line.length();
				arrayList.add(line.substring(0, end));
				if (end < line.length())
					line = line.substring(end);
				else
					break;
			} while (true);
		return arrayList.toArray(new String[arrayList.size()]);
	}
	private static String formatTime(long millis) {
		// A new formatter is made on each call and uses the default time zone.
		return new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date(
				millis));
	}
	private static String callerTag() {
		try {
			// Uses the first stack frame that follows FileLogger's own frames
			boolean past = false;
			// Frames before the first FileLogger frame, such as getStackTrace itself, are skipped.
			// The first non-FileLogger frame after that is the caller.
			StackTraceElement[] list = Thread.currentThread().getStackTrace();
			for (int i = 0; i < list.length; ++i) {
				if (!past
						&& list[i].getClassName().equals(
								FileLogger.class.getName())) {
					past = true;
				} else {
					if (past
							&& !list[i].getClassName().equals(
									FileLogger.class.getName())) {
						String className;
						try {
							// lastIndexOf returns -1 when there is no dot, so adding 1 keeps the
							// whole name.
							className = list[i].getClassName().substring(
									list[i].getClassName().lastIndexOf(".") + 1);
						} catch (Exception e) {
							className = list[i].getClassName();
						}
						return String.format("%s [%s/%s(%s:%s)]", getTag(),
								className, list[i].getMethodName(), list[i]
										.getFileName(), list[i].getLineNumber());
					}
				}
			}
			// Returns an empty string when no caller frame is found, and the plain tag if walking
			// the stack throws.
			return "";
		} catch (Exception e) {
		}

		return getTag();

	}
	private static BufferedWriter openLogWriter() throws IOException {
		BufferedWriter writer = null;
		// Integer division truncates, so with a limit of 5 a file of 5.9 MB counts as 5 and is not
		// trimmed; trimming starts at 6 MB.
		long length = new File(logFilePath).length() / 1024 / 1024;
		if (length > maxLogSizeMb) {
			Vector<String> lines = new Vector<String>();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(logFilePath));
				String line = "";
				while ((line = reader.readLine()) != null) {
					// Keeps a sliding window holding only the most recent maxLogLines lines.
					if (lines.size() >= maxLogLines)
						lines.removeElementAt(0);
					lines.addElement(line);
				}
			} catch (Exception e) {
				// A read failure returns null, so writeLines skips the file for this message.
				return writer;
			} finally {
				try {
					reader.close();
				} catch (Exception skip) {
				}
			}
			// Overwrites the file with the kept lines, then returns the same writer so the new
			// lines are appended after them.
			writer = new BufferedWriter(new FileWriter(logFilePath, false));
			while (lines.size() > 0)
				writer.write(lines.remove(0) + "\n");
		} else
			writer = new BufferedWriter(new FileWriter(logFilePath, true));
		return writer;
	}
}
