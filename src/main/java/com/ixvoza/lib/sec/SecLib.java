package com.ixvoza.lib.sec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvoza.lib.sec.cache.ConfigurationCache;
import com.ixvoza.lib.sec.crash.CrashHandler;
import com.ixvoza.lib.sec.service.ILogsManager;
import com.ixvoza.lib.sec.service.LogsManager;
import com.ixvoza.lib.sec.utils.BuildUtils;
import com.ixvoza.lib.sec.utils.LegacyUtils;
import com.ixvoza.lib.sec.utils.LogUtils;

/**
 * Main interface of the Secondary Client Library
 * Used to configure and Log various Events
 * 
 * 
 */
public final class SecLib {

	private static ILogsManager sLogsManager = null;

    private static boolean sDebugLogging = false;

	private SecLib() {}

	/**
	 * Static method to initialise this class
	 * 
	 * @param context
	 * @param env
	 * @param debugLogging
	 * @param crashHandler
	 */
	public static void init( final Context context, final Configuration.Env env, final boolean debugLogging, final boolean crashHandler) {

        init(context,env,null,null,debugLogging,crashHandler);

	}

    /**
     * Static method to initialise this class
     *
     * @param context
     * @param env
     * @param apikey
     * @param apisecret
     * @param debugLogging
     * @param crashHandler
     */
    public static void init(final Context context, final Configuration.Env env, final String apikey, final String apisecret, final boolean debugLogging, final boolean crashHandler) {

        // if context is NULL throw an exception
        if (context == null) {
            throw new IllegalArgumentException( "context must not be NULL");
        }

        // if env is NULL throw an exception
        if (env == null) {
            throw new IllegalArgumentException( "environment must not be NULL");
        }

        sDebugLogging = debugLogging;

        // proceed with initialisation only if the build version check passes, otherwise do nothing
        if(!BuildUtils.checkBuildVersion( sDebugLogging)){

            // do legacy upgrade first
            LegacyUtils.upgrade( context);

            // get this app's package info
            final PackageInfo pInfo;
            try {
                pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
            } catch(final PackageManager.NameNotFoundException e) {
                // A missing entry for the app's own package name means the context does not belong
                // to this app, so initialisation is aborted.
                throw new IllegalStateException("Invalid Context", e);
            }

            // create client configuration object
            final Configuration configuration = new Configuration( "android:" + pInfo.packageName,
                                                                   pInfo.versionName + "["+pInfo.versionCode+"]",
                                                                   env, apikey, apisecret, debugLogging, crashHandler);

            // retrieve configured configuration record
            final ConfigurationCache cache = new ConfigurationCache( context);

            // check cache to see if we should be logging upgrade events
            final String prevVersion = cache.isUpgrade( configuration);

            // save cache to persistent store
            cache.setConfiguration( configuration);

            // initialise the logsmanager
            setLogsManager( context.getApplicationContext(), configuration);

            // if this is an application upgrade log an event
            if(prevVersion != null){

                String lSource = "sec";
                if(apikey != null && apisecret != null) lSource = "apix";

                // Logged only after setLogsManager, because logEvent drops the event while
                // sLogsManager is null. The source is "apix" only when both key and secret were
                // given, otherwise "sec".
                logEvent( Event.internalEvent( "application-upgrade", null)
                        .addPayload( "x-vf-trace-source-prior-version", prevVersion)
                        .addPayload("initialized-for", lSource));
            }

            LogUtils.i( "SecLib configured for the ["+env.name()+"] environment", configuration);

        }

	}

	/**
	 * Sets the Android Context for this application instance
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {

        // if context is NULL throw an exception
        if (context == null) {
            throw new IllegalArgumentException( "context must not be NULL");
        }

        // proceed only if the build version check passes, otherwise do nothing
        if(!BuildUtils.checkBuildVersion( sDebugLogging)){

            // Only rebuilds the manager after the process has lost static state. It relies on a
            // configuration cached by an earlier init() call.
            if (sLogsManager == null) {

                // retrieve configured client configuration record
                final ConfigurationCache cache = new ConfigurationCache( context);

                if(cache.isSetup()){
                    final Configuration configuration = cache.getConfiguration();

                    setLogsManager( context.getApplicationContext(), configuration);

                } else {

                    // Reached when setContext is called before init() has ever stored a
                    // configuration on this device.
                    throw new IllegalStateException("Library has not yet been setup");

                }
            }

        }

	}

	 /*
	 * Sets the current MSISDN and credential username
	 * 
	 * @param msisdn
	 * 
	 * @param username
	 */
	public static void setUser( final String msisdn, final String username) {

        // All the setters below share one rule: before init() the call is only logged and the
        // value is discarded, not queued.
        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.setUser()", sDebugLogging);

        } else {

            sLogsManager.setUser( msisdn, username);
        }

    }

    /**
     * Sets the current CountryCode or Region
     *
     * @param region
     */
    public static void setRegion( final String region) {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.setRegion()", sDebugLogging);

        } else {

            sLogsManager.setRegion( region);
        }
    }

    /**
     * Sets the current ComponentID
     * Can be used to override the existing ComponentID
     *
     * @param componentId
     */
    public static void setComponent( final String componentId) {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.setComponent()", sDebugLogging);

        } else {

            sLogsManager.setComponent( componentId);
        }
    }

    /**
     * Used to explicitly logout the user
     */
    public static void logoutUser( ) {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.logoutUser()", sDebugLogging);

        } else {

            sLogsManager.logoutUser();
        }

    }
	
	/**
	 * static method to log an event 
	 * 
	 */
	public static void logEvent( final Event event) {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.logEvent()", sDebugLogging);

        } else {

            // The event is recycled right after it is handed to the manager, so callers must not
            // reuse or read it after this call.
            sLogsManager.logEvent( event);

            if(event != null)
                event.recycle();
        }

	}

    /**
     * Flushes all cached events to be uploaded during the next polling session
     */
    public static void flush() {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.flush()", sDebugLogging);

        } else {

            sLogsManager.flush();
        }

    }

    /**
     * Enables or disables roaming granularity of events uploaded to server
     */
    public static void setRoamingEnabled(final boolean enabled) {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.setRoamingEnabled()", sDebugLogging);

        } else {

            sLogsManager.setRoamingEnabled(enabled);
        }
    }

    public static void setLogEnabled(final boolean enabled) {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.setLogEnabled()", sDebugLogging);

        } else {

            sLogsManager.setLogEnabled(enabled);
        }
    }

    /**
     * Manually disconnects and uploads all cached events
     */
    public static void blockingLogUpload() {

        if (sLogsManager == null) {
            LogUtils.i("Error: SecLib.init() must be called before SecLib.blockingLogUpload()", sDebugLogging);

        } else {

            sLogsManager.blockingLogUpload();
        }
    }

	/**
	 * Static method to configure a new logsmanager instance
	 * 
	 * @param context
	 *            the android context
	 * 
	 * @param configuration
	 *            the configuration object
	 */
	private static void setLogsManager( final Context context, final Configuration configuration) {

        // if context is NULL throw an exception
        if (context == null) {
            throw new IllegalArgumentException( "context must not be NULL");
        }

        // if configuration is NULL throw an exception
        if (configuration == null) {
            throw new IllegalArgumentException( "configuration must not be NULL");
        }

        // initialise the crash handler if flagged on
        if(configuration.isCrashHandler()){
            // Runs again on every setLogsManager call when the flag is set, including
            // re-initialisation and setContext.
            CrashHandler.init( context);
        }

        // if it is null create it
        if (sLogsManager == null) {
            sLogsManager = new LogsManager( context);
        }

        // set the configuration
        sLogsManager.setConfiguration( configuration);
	}

}
