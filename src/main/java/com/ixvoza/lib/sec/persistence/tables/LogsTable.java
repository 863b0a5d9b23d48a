package com.ixvoza.lib.sec.persistence.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.lib.sec.interfaces.SystemTime;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.lib.sec.utils.CloseUtils;
import com.ixvoza.lib.sec.utils.JsonUtils;
import com.ixvoza.lib.sec.utils.LogUtils;

/**
 * <p>
 * All SQL the library needs for storing event logs. For the database table Logs.
 * </p>
 * 
 */
public final class LogsTable { //NOSONAR
    private static final String TABLE_NAME = "LogsTable";

    /**
     * Deletes rows whose TIMESTAMP is below the single bound argument.
     */
    private static final String SQL_QUERY_WHERE_OLDER_THAN = Columns._id + " IN (SELECT " + Columns._id + " FROM "
            + TABLE_NAME + " WHERE " + Columns.TIMESTAMP + " < ?)";

    /**
     * Ids grow with each insert (AUTOINCREMENT), so ordering by _id picks the earliest inserted
     * rows; the LIMIT argument is how many.
     */
    private static final String SQL_QUERY_WHERE_OLDEST_ROWS = Columns._id + " IN (SELECT " + Columns._id + " FROM "
            + TABLE_NAME + " ORDER BY " + Columns._id + " LIMIT ?)";

    /**
     * Order matches Columns so that ordinal() gives the cursor index; USER is not selected.
     */
    private static final String[] COLUMNS = new String[] { Columns._id.toString(), Columns.TIMESTAMP.toString(),
            Columns.PAYLOAD.toString()};

    /**
     * <p>
     * All columns in the table, do NOT change order or the ordinal in
     * {@link #getLogs(SQLiteDatabase, String, int)} will break.
     * </p>
     * 
     */
    enum Columns {
        /**
         * Ordinals 0 to 2 double as cursor indexes through COLUMNS.
         */
        _id, //NOSONAR
        TIMESTAMP,
        PAYLOAD,
        USER
    }

    private LogsTable() {
        // Hide, only static.
    }

    /**
     * <p>
     * Create table.
     * </p>
     * 
     * @return True, if table was created or else false.
     */
    public static boolean create(final SQLiteDatabase db) {
        final StringBuffer sb = new StringBuffer(); //NOSONAR
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(Columns._id)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(Columns.TIMESTAMP).append(" INTEGER, ")
                .append(Columns.PAYLOAD).append(" TEXT, ").append(Columns.USER).append(" TEXT); ");
        try {
            db.execSQL(sb.toString()); //NOSONAR
            return true;
        } catch (SQLException e) {
            LogUtils.e("SQLException", e);
        }
        return false;
    }

    /**
     * <p>
     * Upgrade logs table from version 1 to 2.
     * </p>
     * 
     */
    public static void upgrade1to2(final SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.USER + " TEXT");
    }

    /**
     * <p>
     * Insert a row in table.
     * </p>
     * 
     * @return True, if row was inserted or else false.
     */
    public static boolean insert(final SQLiteDatabase db, final long unixMilliseconds, final String payload) {
        if (db == null) {
            throw new IllegalArgumentException("database must not be NULL");
        }
        if (payload == null) {
            throw new IllegalArgumentException("payload must not be NULL");
        }
        LogUtils.v("LogsTable.create() timestamp[" + unixMilliseconds + "] payload[" + payload + "]");

        final ContentValues cv = new ContentValues();
        cv.put(Columns.TIMESTAMP.toString(), unixMilliseconds);
        cv.put(Columns.PAYLOAD.toString(), payload);

        try {
            // insertOrThrow reports failure by exception, so the -1 check is a second guard;
            // either way false is returned.
            if (db.insertOrThrow(TABLE_NAME, null, cv) != -1) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.e("SQLException", e);
        }
        return false;
    }

    /**
     * <p>
     * Delete the rows of the given persisted events, by their database row ids.
     * </p>
     * 
     * @return True, if one or more rows were deleted or else false.
     */
    public static boolean deletePersistedEvents(final SQLiteDatabase db, final PersistedEvent[] events) {
        // Example: DELETE FROM LogsTable WHERE _id IN (5,4,3,2)
        final StringBuilder sb = new StringBuilder(); //NOSONAR
        
        // The ids are numbers, so they are joined straight into the IN list, e.g. ids 5 and 4 give
        // "5, 4". An empty array gives "IN ()", and a null array throws.
        for (PersistedEvent event : events) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(event._id);
        }
        final int rowsAffected = db.delete(TABLE_NAME, Columns._id + " IN (" + sb.toString() + ")", null);
        LogUtils.d("LogsTable.deleteById() Deleted[" + rowsAffected + "] row(s)");
        return rowsAffected > 0;
    }

    /**
     * <p>
     * Delete all rows with a timestamp older than the given unix milliseconds.
     * </p>
     * 
     * @return True, if one or more rows were deleted.
     */
    public static boolean deleteOlderThan(final SQLiteDatabase db, final long unixMilliseconds) {
        final int rowsAffected = db.delete(TABLE_NAME, SQL_QUERY_WHERE_OLDER_THAN, new String[] { String
                .valueOf(unixMilliseconds)});
        LogUtils.d("LogsTable.deleteOlderThan() Deleted [" + rowsAffected + "] row(s) older than ["
                + unixMilliseconds + "]");
        return rowsAffected > 0;
    }

    /**
     * <p>
     * Delete the oldest X rows. In that way, only the row(s) with the highest database id will be left.
     * </p>
     * 
     * <p>
     * If {@code reserve} is greater than the actual number of rows, no rows are deleted.
     * </p>
     * 
     * Example of usage: Let's say reserve is set to 5.
     * <ul>
     * <li>If there are 12 rows in the database, the 7 oldests rows will be deleted, and
     * the 5 last rows will still exist. (12 - 5 = 7)</li>
     * <li>If there are only 5 rows in the table, no rows will be deleted. (5 - 5 = 0)</li>
     * <li>If there are only 2 rows in the table, no rows will be deleted. (5 > 2)</li>
     * </ul>
     */
    public static void deleteOldest(final SQLiteDatabase db, final long reserve) {
        final long rowCountIfWeDidNotDelete = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        // Clamped at zero so that a reserve above the row count deletes nothing, e.g. 2 rows with
        // reserve 5 gives LIMIT 0.
        final long limitDeleteTo = Math.max(0, rowCountIfWeDidNotDelete - reserve);
        db.delete(TABLE_NAME, SQL_QUERY_WHERE_OLDEST_ROWS, new String[] { String.valueOf(limitDeleteTo)});
        LogUtils.d("LogsTable.deleteOldest() Deleted the [" + limitDeleteTo + "] oldest row(s),");
    }

    /**
     * <p>
     * Delete everything in table.
     * </p>
     */
    public static void deleteAll(final SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
        LogUtils.d("LogsTable.database() Deleted all rows in database");
    }

    /**
     * Set Username.
     */
    public static void setUser(final SQLiteDatabase db, final String user) {
        final ContentValues cv = new ContentValues();
        cv.put(Columns.USER.toString(), user);
        // Only rows still without a user are changed; rows already tagged keep their user.
        db.update(TABLE_NAME, cv, Columns.USER + " IS NULL", null);
    }

    /**
     * Get list of users having logs in the db.
     */
    public static String[] getUsers(final SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Grouping by USER returns each user once, so the array holds distinct names.
            cursor = db.query(TABLE_NAME, new String[] { Columns.USER.toString() }, Columns.USER
                    + " IS NOT NULL", null, Columns.USER.toString(), null, null, null);
            final String[] users = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                users[i++] = cursor.getString(0);
            }
            return users;
        } finally {
            CloseUtils.close(cursor);
        }
    }

    /**
     * Get logs
     */
    public static PersistedEvent[] getLogs(final SQLiteDatabase db, final String user, final int quantity) {
        Cursor cursor = null;
        try {
            String where;
            String[] whereArgs;
            if (user == null) {
                where = Columns.USER + " IS NULL";
                whereArgs = null;
            } else {
                where = Columns.USER + " = ?";
                whereArgs = new String[] { user };
            }
            // Ordered by _id so the oldest rows come first, at most quantity of them.
            cursor = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, Columns._id.toString(), String
                    .valueOf(quantity));
            // Returns null, not an empty array, when nothing matches; callers must check.
            if (cursor.getCount() <= 0) {
                return null;
            }
            final PersistedEvent[] logs = new PersistedEvent[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                final PersistedEvent current = new PersistedEvent();
                current._id = cursor.getLong(Columns._id.ordinal());
                current.timestamp = cursor.getLong(Columns.TIMESTAMP.ordinal());
                current.payload = JsonUtils.jsonStringToMap(cursor.getString(Columns.PAYLOAD.ordinal()));
                logs[i++] = current;
            }
            return logs;
        } finally {
            CloseUtils.close(cursor);
        }
    }

    /**
     * Get oldest logs older than given age, in milliseconds.
     */
    public static PersistedEvent[] getOldLogs(final SQLiteDatabase db, final long minAgeInMilliseconds,
            final int atMost) {
        Cursor cursor = null;
        try {
            final long nowMs = SystemTime.currentTimeMillis();
            // The bound is now minus the age, e.g. now 10000 and age 3000 gives TIMESTAMP<7000.
            cursor = db.query(TABLE_NAME, COLUMNS, Columns.TIMESTAMP + "<" + (nowMs - minAgeInMilliseconds), null,
                    null, null, Columns._id.toString(), String.valueOf(atMost));
            // As in getLogs, no match gives null.
            if (cursor.getCount() <= 0) {
                return null;
            }
            final PersistedEvent[] logs = new PersistedEvent[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                final PersistedEvent current = new PersistedEvent();
                current._id = cursor.getLong(Columns._id.ordinal());
                current.timestamp = cursor.getLong(Columns.TIMESTAMP.ordinal());
                current.payload = JsonUtils.jsonStringToMap(cursor.getString(Columns.PAYLOAD.ordinal()));
                logs[i++] = current;
            }
            return logs;
        } finally {
            CloseUtils.close(cursor);
        }
    }
}
