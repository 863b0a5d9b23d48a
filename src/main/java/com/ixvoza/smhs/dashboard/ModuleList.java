/*
 * An ordered list of dashboard widgets. countFavorites walks every entry and counts those whose
 * isAvailable is true, so an empty list gives 0.
 */
package com.ixvoza.smhs.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;

import java.util.ArrayList;

public class ModuleList extends ArrayList<DashboardWidget> {
    public int countFavorites() {
        int active = 0;
        for (DashboardWidget module : this) {
            if (module.isAvailable()) {
                active++;
            }
        }
        return active;
    }
}
