package com.ixvoza.smhs.data;

import com.ixvoza.smhs.dashboard.Condition;

/**
 * A profile attribute as the old generation reads it from the profile table; the fields are
 * those of its newer twin {@link Condition}, only the expiry also comes as the stored text.
 */
public class AttributeItem extends Condition {

	/**
	 * Sets the expiry from the stored column text (milliseconds); a NULL column gives 0, as
	 * reading it as a number would.
	 */
	public void setExpiry(String expiry) {
		// Text that is not a whole number throws NumberFormatException; only NULL maps to 0.
		setExpiry(expiry == null ? 0 : Long.parseLong(expiry));
	}
}
