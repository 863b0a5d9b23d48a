/*
 * Refreshes everything when the user asks for it. After the base run, the configuration is fetched
 * and each remote module in it gets a DashboardTask. If the server reports the configuration
 * unchanged, the modules already stored with a URL are dispatched instead, so a 304 still leads to
 * a full dashboard refresh.
 */
package com.ixvoza.smhs.refresh;

import com.app.log.FileLogger;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.GeneralException;
import com.ixvoza.smhs.exceptions.ServiceException;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.task.DashboardTask;

public class ManualRefresh
    extends RefreshTask
{

    public ManualRefresh(DiscoverApplication discoverapplication, ViewType viewtype, String s)
    {
        super(discoverapplication, viewtype, "manual", s, false);
    }

    @Override
    public void run()
        throws ErrorCodeException, TermsAndConditionsRequiredException, GeneralException
    {
        super.run();
        FileLogger.info("ManualRefresh Start", new Object[0]);
        try
        {
            dispatchItems(loadItems());
        }
        catch (ServiceException serviceexception)
        {
            // loadItems throws ServiceException on a not-modified response after batching the new
            // headers. The stored modules then take the place of a fresh list.
            dispatchItems(ContentDatabase.getModulesWithUrl(getResolver()));
        }
        SettingsStore.batchPutLong(getStore(), "last_refresh_time", System.currentTimeMillis());
        finishRefresh();
        FileLogger.info("ManualRefresh Finish", new Object[0]);
    }

    /**
     * Modules that are not remote get no task. Each task shares this refresh's store, source and
     * settings arrays.
     */
    protected void dispatchItems(ModuleList modulelist)
    {
        for (DashboardWidget dashboardwidget : modulelist)
        {
            if (dashboardwidget.isRemote())
                getExecutor().add(new DashboardTask(getStore(), getSource(), getContext(), getItems(), getFilterItems(), dashboardwidget, getConfig()));
        }
    }
}
