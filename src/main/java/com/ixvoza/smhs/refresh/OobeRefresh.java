/*
 * Runs the first full refresh, which RefreshTaskFactory keeps choosing until ooberefreshcompleted
 * is set. It fetches the configuration and queues a DashboardTask for each remote module. On
 * success it batches the refresh time and the completion flag, and finishRefresh applies them.
 */
package com.ixvoza.smhs.refresh;

import com.app.log.FileLogger;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.GeneralException;
import com.ixvoza.smhs.exceptions.ServiceException;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.task.DashboardTask;

public class OobeRefresh
    extends RefreshTask
{

    public OobeRefresh(DiscoverApplication discoverapplication, ViewType viewtype, String s)
    {
        super(discoverapplication, viewtype, "manual", s, false);
    }

    @Override
    public void run()
        throws ErrorCodeException, TermsAndConditionsRequiredException, GeneralException
    {
        super.run();
        FileLogger.info("OobeRefresh Start", new Object[0]);
        try
        {
            dispatchItems(loadItems());
            SettingsStore.batchPutLong(getStore(), "last_refresh_time", System.currentTimeMillis());
            // This flag is only written on the success path. The factory therefore keeps returning
            // OobeRefresh until a configuration arrives that is not a 304.
            SettingsStore.batchPutBoolean(getStore(), "ooberefreshcompleted", true);
            finishRefresh();
        }
        catch (ServiceException serviceexception)
        {
            // On a not-modified response finishRefresh is skipped. Queued tasks are not started,
            // and the batched writes, including the headers loadItems wrote, are not applied.
            FileLogger.error("OobeRefresh Got 304, something's wrong here");
        }
        FileLogger.info("OobeRefresh Finish", new Object[0]);
    }

    protected void dispatchItems(ModuleList modulelist)
    {
        for (DashboardWidget dashboardwidget : modulelist)
        {
            if (dashboardwidget.isRemote())
                getExecutor().add(new DashboardTask(getStore(), getSource(), getContext(), getItems(), getFilterItems(), dashboardwidget, getConfig()));
        }
    }
}
