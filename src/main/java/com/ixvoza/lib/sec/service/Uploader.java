package com.ixvoza.lib.sec.service;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.lib.sec.network.ApixOAuthRequest;
import com.ixvoza.lib.sec.network.ClientSettingsRequest;
import com.ixvoza.lib.sec.network.ConfigRequest;
import com.ixvoza.lib.sec.network.ISecProtocol;
import com.ixvoza.lib.sec.network.SecEventRequest;
import com.ixvoza.lib.sec.network.SecProtocol;
import com.ixvoza.lib.sec.network.SecProtocolException;
import com.ixvoza.lib.sec.persistence.IDatabase;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.lib.sec.utils.ConnectivityHelper;
import com.ixvoza.lib.sec.utils.LifecycleUtils;
import com.ixvoza.lib.sec.utils.LogUtils;
import com.ixvoza.lib.sec.utils.TelephonyUtils;

import java.security.InvalidParameterException;

/**
 * Handles the uploading of data from the database to the server.
 */
public final class Uploader implements IUploader {

    // Read from database
    private PersistedEvent[] mEvents;

    // services
    private ISecProtocol mSecProtocol;

    // member variables
    private LifecycleCache mLifecycleCache;

    private Context mContext;

    private Identifiers mIdentifiers;

    /**
     * Constructor.
     * 
     * @param lifecycleCache
     *            the lifecycle cache
     * @param context
     *            the context
     */
    public Uploader(final LifecycleCache lifecycleCache, final Context context) {
        // Both arguments are required. A null lifecycleCache or context throws
        // InvalidParameterException straight away.
        if (lifecycleCache == null) {
            throw new InvalidParameterException("lifecycleCache must not be NULL");
        }
        if (context == null) {
            throw new InvalidParameterException("context must not be NULL");
        }
        // member variables
        mLifecycleCache = lifecycleCache;
        mContext = context;

        // identifiers
        mIdentifiers = new Identifiers(TelephonyUtils.getDevice(mContext), mLifecycleCache.getInstall(), TelephonyUtils.getSim(mContext), TelephonyUtils.getRoaming(mContext));

        // services
        mSecProtocol = new SecProtocol();
    }

    @Override
    public void upload(final IDatabase database, final Configuration configuration) {
        if (database == null) {
            throw new InvalidParameterException("database must not be NULL");
        }
        if (configuration == null) {
            throw new InvalidParameterException("configuration must not be NULL");
        }

        try {
            // check oauth token and homedoc, and fetch if needed
            checkOauthToken(configuration, false);
            checkHomedoc(configuration);

            // housekeeping
            LogUtils.i("SecLib is sending logs", configuration);
            database.houseKeeping();

            int eventCount = 0;

            // send logs for each user until no more logs to send
            String[] users = database.getUsers();
            // Users are sent in this order: each user returned by getUsers, then aged logs with no
            // user, then new logs for the current user.
            for (String user : users) {
                // Events go out in batches of up to 10. Each loop stops when getLogs returns null.
                // A batch is deleted only after sendEvents returns, so a batch that fails to send
                // stays stored and is sent again on a later run.
                while (getData(database.getLogs(user, 10))) {
                    // send the events
                    LogUtils.i("Sending [" + mEvents.length + "] events for user [" + user + "]");
                    sendEvents(user, mEvents, configuration);
                    database.deletePersistedEvents(mEvents);
                    eventCount += mEvents.length;
                }
            }

            // send old logs that have no user
            while (getData(database.getOldLogs(mLifecycleCache.getNoUserIDEventAgeInMilliseconds(), 10))) {
                LogUtils.i("Sending [" + mEvents.length + "] events for unknown user");
                sendEvents("Unknown", mEvents, configuration);
                database.deletePersistedEvents(mEvents);
                eventCount += mEvents.length;
            }

            // Finally, send the new logs for the current user
            while (getData(database.getLogs(null, 10))) {
                // send the events
                LogUtils.i("Sending [" + mEvents.length + "] new events");
                // New logs are attributed to whoever the current user is at send time.
                sendEvents(mLifecycleCache.getUser(), mEvents, configuration);
                database.deletePersistedEvents(mEvents);
                eventCount += mEvents.length;
            }

            // finished uploading
            LogUtils.i("Total of [" + eventCount + "] events sent", configuration);

        } catch (SecProtocolException e) {
            // perform the requested action
            switch (e.getAction()) {
            // information for the Uploader
            case WAIT:
                handleServerIssues(e, configuration);
                break;

            case WAIT_FOR_INTERNET:
                LogUtils.i("Waiting for an Internet connection", configuration);
                LifecycleUtils.configureConnectivityReceiver(mContext, true, true, mLifecycleCache.isRoamingEnabled());
                break;

            case WAIT_FOR_MOBILE_INTERNET:
                LogUtils.i("Waiting for a Mobile Internet connection", configuration);
                LifecycleUtils.configureConnectivityReceiver(mContext, true, false, mLifecycleCache.isRoamingEnabled());
                break;

            case RESET_APIX_TOKEN:
                mLifecycleCache.resetOAuthToken();
                break;

            // information for the Lifecycle Cache
            case RESET:
                mLifecycleCache.reset();
                break;

            // All other errors
            default:
                // Any action not listed above deletes every stored log and puts the library to
                // sleep for the duration given in the exception.
                LogUtils.i("SecLib going to sleep due to unexpected behaviour", configuration);
                database.deleteAllLogs();
                mLifecycleCache.setSleepState(e.getDuration(), e.getDescription());
                break;
            }
        }
    }

    /**
     * Handles the various server issues that we could encounter, and set Sec Lib to sleep if needed.
     * 
     * @param e
     *            the e
     * @param configuration
     *            the configuration
     */
    private void handleServerIssues(final SecProtocolException e, final Configuration configuration) {
        // use returned delay or use the retry delay
        long retryDelayInMilliseconds;
        // A duration from the server takes priority over the cache's retry delay.
        if (e.getDuration() != null) {
            retryDelayInMilliseconds = e.getDuration();
        } else {
            retryDelayInMilliseconds = mLifecycleCache.getRetryDelay();
        }
        // sleep/retry; a delay of -1 means no retry
        if (retryDelayInMilliseconds != -1L) {
            LogUtils.i("Server is not able to process the logs at the moment, will sleep and resend after [" + retryDelayInMilliseconds + "ms]", configuration);
            // sleep for given duration, and then try again
            mLifecycleCache.setSleepState(retryDelayInMilliseconds, e.getDescription());
            LifecycleUtils.startServiceLater(mContext, retryDelayInMilliseconds);
        } else {
            LogUtils.i("Unable to send logs", configuration);
        }
    }

    /**
     * This has a side effect: it stores the batch in mEvents, which the upload loops then read. It
     * returns false only for a null batch.
     */
    public boolean getData(final PersistedEvent[] events) {
        mEvents = events;
        return mEvents != null;
    }

    public void sendEvents(final String user, final PersistedEvent[] events, final Configuration configuration) throws SecProtocolException {
        // check connectivity (and throw exception if needed)
        ConnectivityHelper.checkConnection(mContext, mLifecycleCache.isEnrichmentRequired(user), mLifecycleCache.isRoamingEnabled());

        // increment the event counter
        mLifecycleCache.incrementEvents(events.length);

        // send the events
        mSecProtocol.makeRequest(mContext, new SecEventRequest(events, configuration, mIdentifiers, user, mLifecycleCache.getOAuthToken(), mLifecycleCache.getRegion(),
                mLifecycleCache.getComponent()), mLifecycleCache.getUrl(user));

        // reset the retry delay as the log was successfully sent
        mLifecycleCache.resetRetryDelay();
    }

    public void checkOauthToken(final Configuration configuration, final boolean forceRefresh) {
        // Fetch new OAuth token if needed
        if (mLifecycleCache.shouldUseApix(configuration)) {
            // upload always passes false, so here a token is fetched only once it has expired.
            if (forceRefresh) {
                // Force refetch when forceRefresh is set
                mLifecycleCache.setOAuthToken(mSecProtocol.makeRequest(mContext, new ApixOAuthRequest(configuration.getClientId(), configuration.getClientSecret()),
                        configuration.getEnvironment().getUrl(true, !mLifecycleCache.shouldUseApix(configuration))));
            } else {
                // Regular refetch when current token is outdated
                long oAuthTimestamp = mLifecycleCache.getOAuthTimestamp();
                // The stored timestamp is an expiry time. For example, 5000 minus the current time
                // 6000 is -1000, which is 0 or below, so a new token is fetched.
                if (oAuthTimestamp - System.currentTimeMillis() <= 0) {
                    LogUtils.i("OAuth-token outdated. Fetching new token.");
                    mLifecycleCache.setOAuthToken(mSecProtocol.makeRequest(mContext, new ApixOAuthRequest(configuration.getClientId(), configuration.getClientSecret()),
                            configuration.getEnvironment().getUrl(true, !mLifecycleCache.shouldUseApix(configuration))));
                } else {
                    LogUtils.i("OAuth-Token will be refetched in " + (oAuthTimestamp - System.currentTimeMillis()) + "ms.");
                }
            }
        }
    }

    public void checkHomedoc(final Configuration configuration) throws SecProtocolException {
        // Fetch new homedoc if needed
        if (mLifecycleCache.isHomedocRefetchRequired()) {
            // check connectivity (and throw exception if needed)
            ConnectivityHelper.checkConnection(mContext, false, mLifecycleCache.isRoamingEnabled());

            LogUtils.i("Uploader.checkHomedoc() Remote configuration", configuration);
            mLifecycleCache.setHomedoc(mSecProtocol.makeRequest(mContext,
                    new ConfigRequest(configuration, mIdentifiers, mLifecycleCache.getUser(), mLifecycleCache.getOAuthToken(), mLifecycleCache.getRegion()),
                    configuration.getEnvironment().getUrl(false, !mLifecycleCache.shouldUseApix(configuration))));

            // Fetch remote client settings if needed
            String clientSettingsUrl = mLifecycleCache.getRetrieveClientSettingsUrl();
            // An empty or null settings URL skips the client-settings fetch.
            if (!TextUtils.isEmpty(clientSettingsUrl)) {
                try {
                    mLifecycleCache.setRemoteClientSettings(
                            mSecProtocol.makeRequest(mContext, new ClientSettingsRequest(configuration, mIdentifiers, mLifecycleCache.getUser(), mLifecycleCache.getRegion()),
                                    clientSettingsUrl),
                            configuration);
                } catch (SecProtocolException e) {
                    // Rethrow everything except a RESET request.
                    if (e.getAction() != SecProtocolException.Action.RESET) {
                        throw e;
                    }
                }
            }
        }
    }
}
