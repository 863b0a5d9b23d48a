package com.ixvoza.smhs.exceptions;

/**
 * The Class NetworkTermsAndConditionsRequiredException.
 */
public class NetworkTermsAndConditionsRequiredException extends Exception {

	/**
	 * Extends Exception rather than NetworkException, so a catch block for NetworkException does
	 * not catch it.
	 */
	private static final long serialVersionUID = -3717183999283918397L;

	private String termsAndConditionsUrl;

	/**
	 * Instantiates a new network terms and conditions required exception.
	 *
	 * @param termsAndConditionsUrl
	 *            the terms and conditions url
	 */
	public NetworkTermsAndConditionsRequiredException(String termsAndConditionsUrl) {
		// Stored unchecked, so it may be null; the message stays null.
		this.termsAndConditionsUrl = termsAndConditionsUrl;
	}

	/**
	 * Gets the terms and conditions url.
	 *
	 * @return the terms and conditions url
	 */
	public String getTermsAndConditionsUrl() {
		return termsAndConditionsUrl;
	}
}
