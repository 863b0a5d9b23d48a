/*
 * Reads a key-value debug file from external storage, only in debug mode, and writes each
 * recognised value straight into the static AppConfig fields. Each non-blank, non-comment line is
 * split at its first colon; the key selects which AppConfig field is set and a read helper parses
 * the value and appends it to debugLog. The outcome is kept in status and message for later calls.
 */
package com.ixvoza.smhs.util;

import android.content.Context;
import android.os.Environment;

import com.ixvoza.smhs.AppConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * Provide reading routines for the debug config file.
 */
public class DebugConfig {
	/** STATUS: 0:Not found, 1:Ok, <0:Error */
	private int status = 1;
	private String message = "Ok";
	/**
	 * Every value read appends one line, e.g. "\nlogs: true", to this header.
	 */
	private String debugLog = "--- Loading debug config file ---";

	/**
	 * Looks for the debug config file and reads it. Possible return value in
	 * {@link #status} are:
	 * <ul>
	 * <li>0: File not found</li>
	 * <li>1: Found and correctly parsed</li>
	 * <li>&lt;0: Error</li>
	 * </ul>
	 * 
	 * @param ctx
	 */
	public DebugConfig(Context ctx) {
		// When debug mode is off nothing is read, so status stays 1 and message stays "Ok".
		if (NetworkUtils.isDebugMode() == true) {
			BufferedReader reader = null;
			String text, tokens[];
			try {
				reader = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory()
						+ "/smhs_debug_config"));
			} catch (FileNotFoundException e) {
				// A missing file gives status 0 and skips parsing.
				this.status = 0;
			} catch (Exception e) {
				this.status = -1;
			}
			// Parsing happens only if the reader opened, so reader is never null inside this
			// block.
			if (this.status == 1) {
				try {
					while ((text = reader.readLine()) != null) {
						// Lines starting with "#" and lines that are empty after trimming are
						// skipped.
						if (text.startsWith("#") == true || "".equals(text.trim()) == true) {
							continue;
						}
						tokens = text.split(":", 2); // limit: 2 because HTTP
														// split all
						// the ':' in the first given string (key) and more
						// tokens would appear for
						// "http://..." values
						if (hasKey(tokens, "logs") == true) {
							// Each key writes AppConfig directly, so a key repeated later in the
							// file overwrites the earlier value.
							AppConfig.debugEnabled = readBoolean(tokens, "logs");
						} else if (hasKey(tokens, "weburl") == true) {
							AppConfig.webUrl = readUrl(tokens, "weburl");
						} else if (hasKey(tokens, "apiurl") == true) {
							AppConfig.altApiUrl = readUrl(tokens, "apiurl");
						} else if (hasKey(tokens, "apisecureurl") == true) {
							AppConfig.altApiUrlTwo = readUrl(tokens, "apisecureurl");
						} else if (hasKey(tokens, "useragent") == true) {
							AppConfig.userAgent = readString(tokens, "useragent");
						} else if (hasKey(tokens, "tac") == true) {
							AppConfig.tac = readString(tokens, "tac");
						} else if (hasKey(tokens, "msisdn") == true) {
							AppConfig.msisdn = readString(tokens, "msisdn");
						} else if (hasKey(tokens, "nocache") == true) {
							AppConfig.noCache = readBoolean(tokens, "nocache");
						} else if (hasKey(tokens, "previewdate") == true) {
							AppConfig.previewDate = readString(tokens, "previewdate");
						} else if (hasKey(tokens, "apiversion") == true) {
							AppConfig.beVersion = readString(tokens, "apiversion");
						} else if (hasKey(tokens, "roaming") == true) {
							AppConfig.optionalFlag = readBoolean(tokens, "roaming");
						} else if (hasKey(tokens, "mcc") == true) {
							AppConfig.mcc = readString(tokens, "mcc");
						} else if (hasKey(tokens, "vfupdates") == true) {
							AppConfig.vfUpdates = readString(tokens, "vfupdates");
						} else if (hasKey(tokens, "marketpackage") == true) {
							AppConfig.marketPackage = readString(tokens, "marketpackage");
						} else if (hasKey(tokens, "disableparallelrequests") == true) {
							AppConfig.disableParallelRequests = readBoolean(tokens, "disableparallelrequests");
						} else if (hasKey(tokens, "htcblinkfeedrefreshtime") == true) {
							AppConfig.sessionTimeoutMillis = readLong(tokens, "htcblinkfeedrefreshtime");
						} else if (hasKey(tokens, "smapilogs") == true) {
							AppConfig.smapiLogs = readBoolean(tokens, "smapilogs");
						} else if (hasKey(tokens, "smapitestserver") == true) {
							AppConfig.smapiTestServer = readBoolean(tokens, "smapitestserver");
						} else if (hasKey(tokens, "dumpdb") == true) {
							AppConfig.dumpDb = readBoolean(tokens, "dumpdb");
						} else if (hasKey(tokens, "polluxenv") == true) {
							AppConfig.polluxEnv = readString(tokens, "polluxenv");
						} else {
							// An unknown key aborts the rest of the file; fields set by earlier
							// lines keep their values.
							throw new UnsupportedOperationException("Key not recognized [" + tokens[0] + "]");
						}
					}
				} catch (Exception e) {
					// Any parse failure, such as a line without a colon (no second token) or a
					// non-numeric long, ends reading with status -1 and the exception message.
					this.status = -1;
					this.message = e.getMessage();
				} finally {
					try {
						reader.close();
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	/**
	 * Get status info for debug config file, as initialized in
	 * {@link #DebugConfig(Context)}
	 * 
	 * @return Status for the debugging config file
	 */
	public int getStatus() {
		return this.status;
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * Log of the keys read, kept only in the current object.
	 * 
	 * @return
	 */
	public String getDebugLog() {
		return this.debugLog;
	}

	/**
	 * The key is trimmed and compared without regard to case, so " Logs :true" matches "logs".
	 */
	private boolean hasKey(String[] tokens, String key) {
		return tokens[0].trim().equalsIgnoreCase(key);
	}

	/**
	 * Any value other than "true", in any case, yields false and never throws.
	 */
	public boolean readBoolean(String[] tokens, String key) {
		boolean value = Boolean.parseBoolean(tokens[1].trim());
		this.debugLog += "\n" + key + ": " + value;
		return value;
	}

	/**
	 * Only one trailing slash is removed: "host/api/" becomes "host/api", and "host//" becomes
	 * "host/".
	 */
	public String readUrl(String[] tokens, String key) {
		String value = tokens[1].trim();
		if (value.endsWith("/") == true) {
			value = value.substring(0, value.length() - 1);
		}
		this.debugLog += "\n" + key + ": " + value;
		return value;
	}

	public String readString(String[] tokens, String key) {
		String value = tokens[1].trim();
		this.debugLog += "\n" + key + ": " + value;
		return value;
	}

	/**
	 * A non-numeric value throws, which the constructor records as status -1.
	 */
	public long readLong(String[] tokens, String key) {
		long value = Long.parseLong(tokens[1].trim());
		this.debugLog += "\n" + key + ": " + value;
		return value;
	}
}
