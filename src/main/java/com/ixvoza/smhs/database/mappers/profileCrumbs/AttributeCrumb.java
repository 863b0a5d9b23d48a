package com.ixvoza.smhs.database.mappers.profileCrumbs;

import com.ixvoza.smhs.dashboard.Condition;

/**
 * One profile attribute parsed from the profile response, before it is stored; the same record
 * as its newer twin {@link Condition}, where a dismissed attribute is marked for deletion.
 */
public class AttributeCrumb extends Condition {

	/**
	 * Delete and dismissed are one flag, so setting either replaces the other.
	 */
	public void setDelete(boolean delete) {
		setDismissed(delete);
	}
}
