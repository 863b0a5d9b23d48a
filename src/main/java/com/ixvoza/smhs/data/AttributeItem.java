package com.ixvoza.smhs.data;

import com.ixvoza.smhs.dashboard.Condition;

/**
 * A profile attribute as the old generation reads it from the profile table; the fields are
 * those of its newer twin {@link Condition}, only the expiry also comes as the stored text.
 */
public class AttributeItem extends Condition {

	/**
	 * Sets the expiry from the stored column text (milliseconds); an empty column means 0, as
	 * a null column read as a number does.
	 */
	public void setExpiry(String expiry) {
		setExpiry(expiry == null ? 0 : Long.parseLong(expiry));
	}
}
