/*
 * A checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package com.ixvoza.smhs.exceptions;

public class GeneralException extends Exception {

	public GeneralException() {
		super();
	}
}
