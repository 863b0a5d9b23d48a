/*
 * An error-code exception holding a delay in seconds. It calls the no-argument parent constructor,
 * so its message is null and its code is -1.
 */
package com.ixvoza.smhs.exceptions;

public class ThrottledException extends ErrorCodeException {

	public long getDelaySeconds() {
		return delaySeconds;
	}

	private long delaySeconds;

	public ThrottledException(long delaySeconds) {
		this.delaySeconds = delaySeconds;
	}

}
