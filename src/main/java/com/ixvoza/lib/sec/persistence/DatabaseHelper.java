/*
 * Stores and prunes event logs in an SQLite file by passing each IDatabase operation to the static
 * LogsTable methods, with a database handle that SQLiteOpenHelper opens lazily on the first
 * getWritableDatabase or getReadableDatabase call. That first open runs onCreate to build the
 * table, or onUpgrade when the file has an older schema version. Housekeeping limits come from the
 * shared LifecycleCache. Only logEvent and deletePersistedEvents are synchronized on the helper.
 */
package com.ixvoza.lib.sec.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.lib.sec.interfaces.SystemTime;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.lib.sec.persistence.tables.LogsTable;
import com.ixvoza.lib.sec.utils.JsonUtils;
import com.ixvoza.lib.sec.utils.LogUtils;

/**
 * <p>
 * SQLite implementation to persist event logs.
 * </p>
 * 
 */
public final class DatabaseHelper extends SQLiteOpenHelper implements IDatabase {

    /** Filename of database. */
    public static final String DATABASE_NAME = "seclib_events.db";

    /**
     * Changing this makes SQLiteOpenHelper call onUpgrade with the stored and new versions, and
     * onUpgrade handles only the 1 to 2 step.
     */
    private static final int VERSION = 2;

    private LifecycleCache mLifecycleCache;

    public DatabaseHelper(Context context, LifecycleCache lifecycleCache) {
        // Note: The cursor-factory is always NULL in our use case.
        super(context, DATABASE_NAME, null, VERSION);
        mLifecycleCache = lifecycleCache;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        LogsTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact pair 1 and 2 migrates, so any other version pair leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            LogsTable.upgrade1to2(db);
        }
    }

    @Override
    public synchronized void logEvent(Event event) {
        // The payload map is stored as JSON text. LogsTable.insert logs an SQLException and
        // returns false, and that result is dropped here.
        LogsTable.insert(getWritableDatabase(), event.getTimestamp(), JsonUtils.mapToJsonString(event.getPayload()));
    }

    @Override
    public void setUser(String user) {
        // setUser writes the name into every row whose user column is still null. Because insert
        // never sets a user, these are all rows logged since the last call.
        if (user != null) {
            LogsTable.setUser(getReadableDatabase(), user);
        } else {
            LogsTable.setUser(getReadableDatabase(), "Unknown");
        }
    }

    @Override
    public String[] getUsers() {
        return LogsTable.getUsers(getReadableDatabase());
    }

    @Override
    public PersistedEvent[] getLogs(String user, int quantity) {
        return LogsTable.getLogs(getReadableDatabase(), user, quantity);
    }

    @Override
    public PersistedEvent[] getOldLogs(long minAgeInMilliseconds, int atMost) {
        return LogsTable.getOldLogs(getReadableDatabase(), minAgeInMilliseconds, atMost);
    }

    @Override
    public synchronized void deletePersistedEvents(PersistedEvent[] events) {
        LogsTable.deletePersistedEvents(getWritableDatabase(), events);
    }

    @Override
    public void deleteAllLogs() {
        LogsTable.deleteAll(getWritableDatabase());
    }

    @Override
    public void houseKeeping() {
        // Delete rows older than the maximum event age, then the oldest rows beyond the maximum event count
        final long nowMs = SystemTime.currentTimeMillis();
        // Example: with now at 1,000,000 ms and a maximum age of 600,000 ms, rows with a timestamp
        // below 400,000 are removed.
        LogsTable.deleteOlderThan(getWritableDatabase(), nowMs - mLifecycleCache.getMaximumEventAgeInMilliseconds());
        // This runs after age pruning, so the count covers only the remaining rows. Example: with
        // 12 rows left and a limit of 5, the 7 lowest ids are deleted.
        LogsTable.deleteOldest(getWritableDatabase(), mLifecycleCache.getMaximumEventsInDatabase());
    }

    @Override
    public void preSetup() {
        try {
            // Opening the database early runs onCreate or onUpgrade now. Any failure is logged and
            // swallowed, so later calls try to open it again.
            getWritableDatabase();
        } catch (SQLException e) {
            LogUtils.e("Cannot setup database, because of SQLiteException!", e);
        } catch (Exception e) {
            LogUtils.e("Cannot setup database, because of ", e);
        }

    }
}
