package com.ixvoza.lib.sec;

import android.content.Context;

import com.ixvoza.lib.sec.crash.CrashHandler;
import com.ixvoza.lib.sec.persistence.DatabaseHelper;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.smhs.event.SmapiManager;

import java.lang.reflect.Field;

/**
 * Test helper. SecLib, SmapiManager and CrashHandler keep their state in statics, which live on
 * across Robolectric tests while each test gets a new application and data folder: this clears
 * them so that the next SmapiManager.init starts SecLib on the current application.
 */
public final class SecLibState {

    private SecLibState() {
    }

    public static void reset() throws Exception {
        // Fields are found by name, so renaming one fails here at runtime with
        // NoSuchFieldException.
        clear(SecLib.class, "sLogsManager");
        clear(SmapiManager.class, "profile");
        clear(CrashHandler.class, "sInstance");
    }

    /** The events stored without a user, oldest first (none gives an empty array). */
    public static PersistedEvent[] storedEvents(Context context) {
        DatabaseHelper database = new DatabaseHelper(context, new LifecycleCache(context));
        try {
            // A null user selects events that have no user; at most 100 are returned.
            PersistedEvent[] events = database.getLogs(null, 100);
            return events == null ? new PersistedEvent[0] : events;
        } finally {
            // Closed in finally, so the helper's connection does not stay open into the next test.
            database.close();
        }
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the fields are static; setAccessible lets private fields be
        // written.
        field.set(null, null);
    }
}
