/*
 * Holds the shared state and steps of one refresh run, which each subclass builds on. A subclass's
 * run must call this run first. It refreshes the profile and loads the url and filter settings
 * that later requests and DashboardTasks read. Configuration writes are collected in one
 * BulkWriter and dashboard updates in a TaskPool, and finishRefresh starts the queued tasks and
 * applies the batch. Getters give this state to subclasses and to the DashboardTasks built from
 * it.
 */
package com.ixvoza.smhs.refresh;

import android.content.ContentResolver;
import android.content.Context;

import com.task.pool.TaskPool;
import com.privitor.provider.BulkWriter;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.sync.ConfigurationMapper;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.c.refresh.AutoRefreshEvent;
import com.ixvoza.smhs.c.refresh.ManualRefreshEvent;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.GeneralException;
import com.ixvoza.smhs.exceptions.ServiceException;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.e.request.ServicesRequest;

public abstract class RefreshTask
{

    private ViewType config;
    private Condition items[];
    private boolean manual;
    private boolean tracked;
    private boolean unauthorized;
    private boolean updated;
    private String tag;
    private Condition filterItems[];
    private Context context;
    private AppSettings source;
    private TaskPool executor;
    /**
     * Batches writes against the global data URI. Nothing in it is applied until finishRefresh
     * executes it.
     */
    private BulkWriter store;
    private ContentResolver resolver;

    public RefreshTask(DiscoverApplication discoverapplication, ViewType viewtype, String s, String s1, boolean flag)
    {
        config = viewtype;
        context = discoverapplication.getApplicationContext();
        resolver = context.getContentResolver();
        source = new AppSettings(discoverapplication, s);
        store = new BulkWriter(ContentTreeProvider.globalDataUri);
        byte byte0;
        if (AppConfig.disableParallelRequests)
            byte0 = 1;
        else
            byte0 = 5;
        executor = new TaskPool(false, byte0);
        // Only the exact mode string "manual" counts as manual, and it chooses the event type in
        // trackDuration.
        manual = "manual".equals(s);
        tag = s1;
        tracked = flag;
    }

    public AppSettings getSource()
    {
        return source;
    }

    public Condition[] getItems()
    {
        return items;
    }

    public Condition[] getFilterItems()
    {
        return filterItems;
    }

    public BulkWriter getStore()
    {
        return store;
    }

    public TaskPool getExecutor()
    {
        return executor;
    }

    public boolean isUpdated()
    {
        return updated;
    }

    public boolean isManual()
    {
        return manual;
    }

    public boolean isTracked()
    {
        return tracked;
    }

    public ViewType getConfig()
    {
        return config;
    }

    public Context getContext()
    {
        return context;
    }

    public ContentResolver getResolver()
    {
        return resolver;
    }

    public void setUpdated(boolean flag)
    {
        updated = flag;
    }

    public void setItems(Condition aconditioninfo1[])
    {
        items = aconditioninfo1;
    }

    public void setFilterItems(Condition aconditioninfo1[])
    {
        filterItems = aconditioninfo1;
    }

    public void run()
        throws ErrorCodeException, TermsAndConditionsRequiredException, GeneralException
    {
        // Passing true means a changed full profile also fetches the home document. updated
        // records whether any stored data changed.
        setUpdated(RefreshHelper.refreshIfNeeded(context, source, config, true));
        // These settings must be loaded before loadItems, because its request is built from
        // getItems().
        setItems(ContentDatabase.loadSettings(resolver, "url"));
        setFilterItems(ContentDatabase.loadSettings(resolver, "filter"));
    }

    protected ModuleList loadItems()
        throws ErrorCodeException
    {
        ServicesRequest configrequest = new ServicesRequest(getSource(), getItems(), config);
        NetworkResponse networkresponse = configrequest.execute(context);
        ConfigurationMapper configurationmapper = new ConfigurationMapper(networkresponse, getContext());
        // On not-modified the new headers are batched and ServiceException is thrown, and each
        // caller decides how to go on. The rest of the stored configuration is left as it was.
        if (networkresponse.isNotModified())
        {
            configurationmapper.writeHeaders(getStore());
            throw new ServiceException();
        }
        unauthorized = networkresponse.isUnauthorized();
        // The unauthorized state goes into the batch before checkResponse can throw.
        SettingsStore.batchPutBoolean(getStore(), "configurationunauthorized", networkresponse.isUnauthorized());
        configurationmapper.checkResponse();
        configurationmapper.save(getStore());
        // Names the mapper returns for the current filter settings are fetched as new attributes.
        // The filter settings are then reloaded, so DashboardTasks created afterwards get the new
        // array.
        String as[] = configurationmapper.getItemNames(getFilterItems());
        if (as.length > 0)
        {
            RefreshHelper.refreshAttributeList(context, source, as, config);
            setFilterItems(ContentDatabase.loadSettings(resolver, "filter"));
        }
        return configurationmapper.getModules();
    }

    protected void finishRefresh()
    {
        // Queued tasks are started before the batch is applied, and each DashboardTask was given
        // this same store.
        getExecutor().startTasks(true);
        // updated becomes true only if the batch held writes; otherwise it keeps the value set in
        // run.
        if (getStore().hasOperations())
        {
            getStore().execute(getResolver());
            setUpdated(true);
        }
    }

    /**
     * l is a start time in milliseconds: a start of 1000 and a current time of 3500 report 2500.
     * The flag goes into the event unchanged.
     */
    public void trackDuration(long l, boolean flag)
    {
        if (isManual())
        {
            SmapiManager.sendEvent(new ManualRefreshEvent(tag, config, System.currentTimeMillis() - l, flag));
        } else
        {
            SmapiManager.sendEvent(new AutoRefreshEvent(tag, config, System.currentTimeMillis() - l, flag));
        }
    }
}
