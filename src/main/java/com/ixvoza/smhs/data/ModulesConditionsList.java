/*
 * A typed list of ModuleConditionsItem entries that adds nothing beyond ArrayList.
 */
package com.ixvoza.smhs.data;

import java.util.ArrayList;

public class ModulesConditionsList extends ArrayList<ModuleConditionsItem> {
	private static final long serialVersionUID = -8831067893934520442L;
}
