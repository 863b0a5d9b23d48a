/*
 * An exception with an optional integer error code, where -1 means none, so hasErrorCode is true
 * only for codes 0 and up. The int constructor also uses the code in decimal as the message; for
 * example, 404 gives the message "404".
 */
package com.ixvoza.smhs.exceptions;

public class ErrorCodeException extends Exception {

	private int errorCode = -1;

	public ErrorCodeException() {
	}

	public ErrorCodeException(int errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public ErrorCodeException(String message) {
		super(message);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasErrorCode() {
		return errorCode >= 0;
	}

}
