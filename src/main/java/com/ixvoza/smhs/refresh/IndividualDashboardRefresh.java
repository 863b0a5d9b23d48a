/*
 * Refreshes one dashboard module chosen by id. After the base run, the module is loaded from the
 * content database and a single DashboardTask is queued for it. finishRefresh then starts that
 * task and applies the batched writes.
 */
package com.ixvoza.smhs.refresh;

import com.app.log.FileLogger;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.GeneralException;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.task.DashboardTask;

public class IndividualDashboardRefresh
    extends RefreshTask
{

    private String individualId;

    public IndividualDashboardRefresh(DiscoverApplication discoverapplication, ViewType viewtype, String s, String s1)
    {
        super(discoverapplication, viewtype, "manual", s, false);
        individualId = s1;
    }

    @Override
    public void run()
        throws ErrorCodeException, TermsAndConditionsRequiredException, GeneralException
    {
        super.run();
        FileLogger.info("IndividualDashboardRefresh Start", new Object[0]);
        // Unlike ManualRefresh, this does not check the module's remote flag and does not update
        // last_refresh_time.
        DashboardWidget dashboardwidget = ContentDatabase.loadModule(getContext(), individualId);
        getExecutor().add(new DashboardTask(getStore(), getSource(), getContext(), getItems(), getFilterItems(), dashboardwidget, getConfig()));
        finishRefresh();
        FileLogger.info("IndividualDashboardRefresh Finish", new Object[0]);
    }
}
