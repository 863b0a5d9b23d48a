package com.ixvoza.smhs.exceptions;

/**
 * The Class NetworkMalformedDataException.
 */
public class NetworkMalformedDataException extends NetworkException {

	/**
	 * Subclass of NetworkException, so catching NetworkException also catches it; its constructors
	 * never set responseCode, which stays 0.
	 */
	private static final long serialVersionUID = 5470393483392141292L;

	/**
	 * Instantiates a new network malformed data exception.
	 */
	public NetworkMalformedDataException() {
	}

	/**
	 * Instantiates a new network malformed data exception.
	 *
	 * @param detailMessage
	 *            the detail message
	 */
	public NetworkMalformedDataException(String detailMessage) {
		// Sets only the message; responseCode stays 0.
		super(detailMessage);
	}

}
