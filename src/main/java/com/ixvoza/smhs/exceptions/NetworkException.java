package com.ixvoza.smhs.exceptions;

import com.ixvoza.smhs.network.NetworkResponse;

/**
 * The Class NetworkException.
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = -6136012576556311364L;

	/**
	 * Stays 0 unless set by a constructor or setter; the no-argument and String constructors leave
	 * it 0.
	 */
	private int responseCode;

	/**
	 * Instantiates a new network exception.
	 */
	public NetworkException() {
	}

	/**
	 * Instantiates a new network exception.
	 *
	 * @param detailMessage
	 *            the detail message
	 */
	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Instantiates a new network exception.
	 *
	 * @param responseCode
	 *            the response code
	 */
	public NetworkException(int responseCode) {
		// The message is just the code, e.g. 404 gives "404".
		super(String.valueOf(responseCode));
		this.responseCode = responseCode;
	}

	/**
	 * Instantiates a new network exception from a network response.
	 *
	 * @param networkResponse
	 *            the network response
	 */
	public NetworkException(NetworkResponse networkResponse) {
		// Reads the status code twice and calls getBodyString, so a null networkResponse throws
		// NullPointerException. With status 500 and body "err" the message is "[500] err".
		super("[" + String.valueOf(networkResponse.getStatusCode()) + "] "+ networkResponse.getBodyString());
		this.responseCode = networkResponse.getStatusCode();
	}

	/**
	 * Gets the response code.
	 *
	 * @return the response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Sets the response code.
	 *
	 * @param responseCode
	 *            the new response code
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
