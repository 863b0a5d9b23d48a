package com.ixvoza.smhs.exceptions;

public class ThrottledException extends ErrorCodeException {

	public long getDelayMillis() {
		return delayMillis;
	}

	private long delayMillis;

	/**
	 * No message and no error code are set, so hasErrorCode stays false.
	 */
	public ThrottledException(long delayMillis) {
		this.delayMillis = delayMillis;
	}

}
