/*
 * Runs a background refresh that goes to the network only when stored state calls for it. The base
 * run refreshes the profile and loads the settings arrays first. Then an expired configuration is
 * fetched, and the current module gets a DashboardTask only when it is both expired and remote.
 * finishRefresh applies the batched writes. When nothing needs refreshing, run throws
 * GeneralException instead of finishing.
 */
package com.ixvoza.smhs.refresh;

import com.app.log.FileLogger;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.GeneralException;
import com.ixvoza.smhs.exceptions.ServiceException;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.task.DashboardTask;

public class AutomaticRefresh
    extends RefreshTask
{

    private boolean configExpired;
    private DashboardWidget profile;

    public AutomaticRefresh(DiscoverApplication discoverapplication, ViewType viewtype, String s)
    {
        super(discoverapplication, viewtype, "auto", s, true);
        // Captured once in the constructor, not when run starts. A missing expire time reads as 0,
        // so if none was ever stored the configuration always counts as expired.
        configExpired = System.currentTimeMillis() > SettingsStore.getLong(discoverapplication.getContentResolver(), "configurationexpiretime", 0L);
        profile = ContentDatabase.getCurrentModule(discoverapplication);
    }

    @Override
    public void run()
        throws ErrorCodeException, TermsAndConditionsRequiredException, GeneralException
    {
        super.run();
        // A current module that is not remote also lets the refresh go on, even though no
        // DashboardTask is queued for it below; only last_refresh_time and the batch are then
        // written.
        if (configExpired || profile != null && (profile.isExpired() || !profile.isRemote()))
        {
            FileLogger.info("AutomaticRefresh Start", new Object[0]);
            if (configExpired)
                try
                {
                    loadItems();
                }
                // Configuration not modified: the stored one stays in use
                catch (ServiceException serviceexception) { }
            // The modules list returned by loadItems is ignored here; only the current module can
            // be refreshed on this path.
            if (profile != null && profile.isExpired() && profile.isRemote())
                getExecutor().add(new DashboardTask(getStore(), getSource(), getContext(), getItems(), getFilterItems(), profile, getConfig()));
            SettingsStore.batchPutLong(getStore(), "last_refresh_time", System.currentTimeMillis());
            finishRefresh();
            FileLogger.info("AutomaticRefresh Finish", new Object[0]);
        } else
        {
            throw new GeneralException();
        }
    }
}
