/*
 * Chooses which refresh variant to build from stored state and the caller's arguments.
 */
package com.ixvoza.smhs.refresh;

import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;

public class RefreshTaskFactory
{

    public RefreshTaskFactory()
    {
    }

    public static RefreshTask create(DiscoverApplication discoverapplication, ViewType viewtype, String s, boolean flag, String s1)
    {
        RefreshTask refreshtask;
        // Until ooberefreshcompleted is stored, OobeRefresh is returned whatever the other
        // arguments are. After that, a non-null module id gives IndividualDashboardRefresh.
        // Otherwise the flag picks ManualRefresh when true and AutomaticRefresh when false.
        if (SettingsStore.getBoolean(discoverapplication.getContentResolver(), "ooberefreshcompleted"))
        {
            if (s1 == null)
            {
                if (flag)
                    refreshtask = new ManualRefresh(discoverapplication, viewtype, s);
                else
                    refreshtask = new AutomaticRefresh(discoverapplication, viewtype, s);
            } else
            {
                refreshtask = new IndividualDashboardRefresh(discoverapplication, viewtype, s, s1);
            }
        } else
        {
            refreshtask = new OobeRefresh(discoverapplication, viewtype, s);
        }
        return refreshtask;
    }
}
