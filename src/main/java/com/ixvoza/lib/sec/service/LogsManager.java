package com.ixvoza.lib.sec.service;

import android.content.Context;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.blacklist.EventBlackList;
import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.lib.sec.persistence.DatabaseHelper;
import com.ixvoza.lib.sec.persistence.IDatabase;
import com.ixvoza.lib.sec.utils.LifecycleUtils;
import com.ixvoza.lib.sec.utils.LogUtils;
import com.ixvoza.lib.sec.utils.TelephonyUtils;

/**
 * Handles all logging needed for Sec Lib. Uploading is delegated to the {@link Uploader}.
 */
public final class LogsManager implements ILogsManager {

    // Configuration
    private Configuration mConfiguration;

    // services
    private IUploader mUploader;

    /**
     * Package-private, unlike the other fields.
     */
    IDatabase mDatabase;

    // member variables
    private Context mContext;

    private LifecycleCache mLifecycleCache;

    /**
     * Constructor.
     *
     * @param context the context
     */
    public LogsManager(final Context context) {
        // store reference to services
        mContext = context;
        // The cache must exist before the database helper, because the helper is built with it.
        mLifecycleCache = new LifecycleCache(mContext);
        mDatabase = new DatabaseHelper(mContext, mLifecycleCache);

        // Prepare the database in the background.
        new SetupDatabaseThread().start();
    }

    /**
     * Thread that runs the initial database setup.
     */
    private class SetupDatabaseThread extends Thread {

        /**
         * Constructor.
         */
        SetupDatabaseThread() {
            super();
        }

        @Override
        public void run() {
            // This runs on a background thread, so other calls can reach mDatabase before preSetup
            // has finished.
            mDatabase.preSetup();
        }
    }

    @Override
    public void setConfiguration(final Configuration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public void setUser(final String userKey, final String userValue) {
        // mConfiguration is still null if this is called before setConfiguration.
        LogUtils.i("SecLib.setUser() [" + userKey + "][" + userValue + "]", mConfiguration);
        // get the old user
        String oldUser = mLifecycleCache.getUser();

        // update the user
        if (mLifecycleCache.setUser(userKey, userValue)) {
            // if user has changed, archive the events of the previous user
            LogUtils.i("Change in user.  Archiving events for user[" + oldUser + "]", mConfiguration);
            // oldUser is read before the cache changes, so the previous user's events are archived
            // under that user. This only happens when setUser reports that the user changed.
            mDatabase.setUser(oldUser);
        }

        // start the service to pick up the user change if needed
        LifecycleUtils.startServiceLater(mContext, mLifecycleCache.getServiceStartDelayInMilliseconds());
    }

    @Override
    public void setRegion(final String region) {
        // set region
        mLifecycleCache.setRegion(region);
    }

    @Override
    public void setComponent(final String component) {
        // set component
        mLifecycleCache.setComponent(component);
    }

    @Override
    public void logoutUser() {
        LogUtils.i("SecLib.logoutUser()", mConfiguration);
        // archive the events of the current user
        mDatabase.setUser(mLifecycleCache.getUser());

        // update the user
        mLifecycleCache.logoutUser();
    }

    @Override
    public void logEvent(final Event event) {
        // check is user is enabled
        if (!mLifecycleCache.isUserEnabled()) {
            LogUtils.i("SecLib.logEvent() Logging Disabled", mConfiguration);
            return;
        }

        // drop duplicate events
        if (mLifecycleCache.throttleEvent(event)) {
            LogUtils.i("SecLib.logEvent() Deduplicating event", mConfiguration);
            return;
        }

        EventBlackList eventBlacklist = mLifecycleCache.getBlackList();
        // A null blacklist blocks nothing.
        boolean blacklisted = (eventBlacklist != null && eventBlacklist.isEventBlacklisted(event));
        if (blacklisted) {
            LogUtils.i("SecLib.logEvent() Event is blacklisted", mConfiguration);
            return;
        }

        // correlate event
        event.correlateUseCaseId(mLifecycleCache);

        // Add event bearer payload
        event.addPayload("event-bearer", TelephonyUtils.getConnectivityInfo(mContext));

        // Store event in the database.
        LogUtils.i("SecLib.logEvent() " + event, mConfiguration);
        // The event is stored first, and the upload service is scheduled afterwards so it finds
        // the event in the database.
        mDatabase.logEvent(event);

        // start the service with the delay for the queue to process
        LifecycleUtils.startServiceLater(mContext, mLifecycleCache.getServiceStartDelayInMilliseconds());
    }

    @Override
    public void flush() {
        // check is user is enabled
        if (!mLifecycleCache.isUserEnabled()) {
            LogUtils.i("SecLib.flush() Logging Disabled", mConfiguration);
            return;
        }

        LogUtils.i("SecLib.flush()", mConfiguration);
        // Only the user-enabled flag is checked here. The configuration and sleep checks happen
        // later, in blockingLogUpload.
        LifecycleUtils.startServiceNow(mContext);
    }

    @Override
    public void setRoamingEnabled(final boolean roamingEnabled) {
        LogUtils.i("SecLib.setRoamingEnabled() enabled[" + roamingEnabled + "]", mConfiguration);
        // set roaming
        mLifecycleCache.setRoamingEnabled(roamingEnabled);

        // if roaming is now enabled, start the service with the delay
        if (roamingEnabled) {
            LifecycleUtils.startServiceLater(mContext, mLifecycleCache.getServiceStartDelayInMilliseconds());
        }
    }

    @Override
    public void setLogEnabled(final boolean enabled) {
        LogUtils.i("SecLib.setLogEnabled() enabled[" + enabled + "]", mConfiguration);
        // update the log enabled
        mLifecycleCache.setUserEnabled(enabled);
        // if log is enabled, start the service with the delay for the queue to process
        if (enabled) {
            LifecycleUtils.startServiceLater(mContext, mLifecycleCache.getServiceStartDelayInMilliseconds());
        }
    }

    @Override
    public void blockingLogUpload() {
        // if not yet configured, do nothing
        if (mConfiguration == null) {
            LogUtils.w("Not configured yet");
            return;
        }
        // check is user is enabled
        if (!mLifecycleCache.isUserEnabled()) {
            LogUtils.i("SecLib.blockingLogUpload() Logging Disabled", mConfiguration);
            return;
        }
        // check is Sec Lib is sleeping, as we don't want to upload logs in this case
        if (mLifecycleCache.isSleeping()) {
            LogUtils.i("SecLib.blockingLogUpload() SecLib is sleeping due to [" + mLifecycleCache.getSleepStateReason() + "]", mConfiguration);
            return;
        }

        // The uploader is created once and then reused. Its device, SIM and roaming identifiers
        // are read only at that point, so later changes to them are not picked up.
        if (mUploader == null) {
            mUploader = new Uploader(mLifecycleCache, mContext);
        }
        mUploader.upload(mDatabase, mConfiguration);
    }
}
