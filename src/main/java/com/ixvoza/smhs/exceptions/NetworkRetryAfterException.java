package com.ixvoza.smhs.exceptions;

/**
 * The Class NetworkRetryAfterException.
 */
public class NetworkRetryAfterException extends NetworkException {

	private static final long serialVersionUID = -3839607073376207799L;

	/**
	 * Kept exactly as passed in, with no range check; the unit is left to the caller.
	 */
	private long retryAfter;

	/**
	 * Instantiates a new network retry after exception.
	 *
	 * @param retryAfter
	 *            the retry after
	 */
	public NetworkRetryAfterException(long retryAfter) {
		// The message stays null, so getRetryAfter is the only way to read the delay.
		this.retryAfter = retryAfter;
	}

	/**
	 * Gets the retry after.
	 *
	 * @return the retry after
	 */
	public long getRetryAfter() {
		return retryAfter;
	}

}
