package com.app.log;

/**
 * NONE restores the earlier crash handler, NORMAL logs and then forwards crashes, SILENT logs and
 * exits.
 */
public enum LogMode {
	NONE, NORMAL, SILENT
}
