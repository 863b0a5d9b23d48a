/*
 * Installs a single process-wide handler for uncaught exceptions that remembers whichever default
 * handler was in place before it. On a crash it counts the exception in the lifecycle cache and
 * logs an internal event through SecLib, then passes the crash on to the previous handler so
 * normal crash handling still happens.
 */
package com.ixvoza.lib.sec.crash;

import android.content.Context;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.lib.sec.network.SecProtocolException;
import com.ixvoza.lib.sec.utils.LogUtils;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String EVENT_DESCRIPTION = "Application Crash";

    private static CrashHandler sInstance = null;

    private Context mContext = null;

    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    private CrashHandler(final Context context) {
        mContext = context;
        // Captured before init installs this instance, so it holds the earlier handler and never
        // this one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized void init(final Context context) {
        // The guard keeps a second call from installing again; a second instance would capture the
        // first as its previous handler and report each crash twice.
        if (sInstance == null) {
            sInstance = new CrashHandler(context);
            Thread.setDefaultUncaughtExceptionHandler(sInstance);
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        try {
            final LifecycleCache lifecycleCache = new LifecycleCache(mContext);
            // While the lifecycle cache reports sleeping, no event is logged, but the previous
            // handler still runs.
            if (!lifecycleCache.isSleeping()) {
                lifecycleCache.incrementExceptions();
                final Event event = Event.internalEvent(EVENT_DESCRIPTION, ex);
                // The stored context is handed to SecLib before logging, since the event is logged
                // from inside the crash path.
                SecLib.setContext(mContext);
                SecLib.logEvent(event);
            }
        } catch (final IllegalStateException e) {
            LogUtils.d("Ignoring IllegalStateException: " + e.getMessage());
        } catch (final SecProtocolException e) {
            LogUtils.d("Ignoring SecProtocolException: " + e.getMessage());
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
