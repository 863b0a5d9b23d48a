package com.ixvoza.smhs.data;

import com.ixvoza.smhs.dashboard.ConditionValues;

/**
 * The accepted values of one module condition under the condition's name; the same as its newer
 * twin {@link ConditionValues}.
 */
public class ModuleConditionsItem extends ConditionValues {
	/**
	 * Declared because ArrayList is Serializable; this class adds no fields.
	 */
	private static final long serialVersionUID = 1L;
}
