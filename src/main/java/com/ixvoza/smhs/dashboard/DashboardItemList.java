/*
 * A plain ordered list of ConditionValues entries that adds no behaviour of its own to ArrayList.
 */
package com.ixvoza.smhs.dashboard;

import java.util.ArrayList;

public class DashboardItemList extends ArrayList<ConditionValues> {
}
