/*
 * An exception with a message and an optional detail string. Only the two-argument constructor
 * sets detail, and no constructor sets an error code.
 */
package com.ixvoza.smhs.exceptions;

public class DetailedException extends ErrorCodeException {

	private String detail;

	public String getDetail() {
		return this.detail;
	}

	public DetailedException() {
	}

	public DetailedException(String message) {
		super(message);
	}

	public DetailedException(String msgDetail, String detail) {
		super(msgDetail);
		this.detail = detail;
	}
}
