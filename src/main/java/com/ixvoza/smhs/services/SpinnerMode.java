/*
 * Spinner states the widget service receives as a "spinnerGlobalEnabled" event argument.
 */
package com.ixvoza.smhs.services;

public enum SpinnerMode {
	NONE, GLOBAL, DASHBOARD;
}
