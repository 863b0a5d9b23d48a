/*
 * A checked exception with a fixed message that keeps the TermsAndConditions passed at
 * construction in a private field.
 */
package com.ixvoza.smhs.exceptions;

import com.ixvoza.smhs.dashboard.TermsAndConditions;

public class TermsAndConditionsRequiredException extends Exception {
	private TermsAndConditions terms = null;

	public TermsAndConditionsRequiredException(TermsAndConditions terms) {
		super("NetworkTermsAndConditionsRequiredException");
		this.terms = terms;
	}
}
