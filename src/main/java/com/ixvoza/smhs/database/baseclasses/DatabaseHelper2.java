/*
 * Creates and migrates the SQLite database behind the content provider: three tables for
 * variables, the profile and dashboard entries. A fresh install gets the current schema from
 * createTables. An existing file is brought up to DATABASE_VERSION by onUpgrade, which runs each
 * numbered step in ascending order, or rebuilds every table when the file is too old, newer than
 * the code, or a step throws. The helper keeps its Context because one step reads the current
 * widget count while migrating.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.log.FileLogger;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

import java.util.Locale;

public class DatabaseHelper2 extends SQLiteOpenHelper {

    public static final String VARMAPS_TABLE = "varmap";
    public static final String PROFILE_TABLE = "profile";
    public static final String DBOARD_TABLE = "dboard";

    private static final String DATABASE_NAME = "smhs.db";
    /**
     * Raising this triggers onUpgrade on devices with an older file; each bump needs a matching
     * step there and the same change in createTables.
     */
    private static final int DATABASE_VERSION = 59;

    /**
     * Kept for insertWidgetCountVar, the only migration step that needs platform state.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public DatabaseHelper2(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        FileLogger.info("Creating database...");
        createTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Every step runs in one transaction, so an upgrade is either applied whole or, on
        // failure, replaced by the reset below.
        db.beginTransaction();
        try {

            // Versions older than 51 are not migrated, the database is rebuilt
            if (oldVersion < 51) {
                resetDatabase(db);
            } else {
                if (oldVersion < 52) {
                    addExtraColumn(db);
                }

                if (oldVersion < 53) {
                    recreateDboardTable(db);
                }

                if (oldVersion < 54) {
                    wrapExtraInJson(db);
                }

                if (oldVersion < 55) {
                    insertWidgetCountVar(db);
                }

                if (oldVersion < 56) {
                    clearProfileAndEtagVars(db);
                }

                if (oldVersion < 57) {
                    dropImagesTable(db);
                }

                if (oldVersion < 58) {
                    resetPollTimeVars(db);
                }

                if (oldVersion < 59) {
                    renamePollVarKeys(db);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // The reset drops every table, so steps partly applied before the failure do not
            // matter; only if the reset also throws does the error escape, carrying the first
            // exception's message.
            try {
                FileLogger.logExceptionWithMessage(ex, "Database update: failed, trying to reset the DB");

                resetDatabase(db);
                db.setTransactionSuccessful();
            } catch (Exception ex2) {
                throw new SQLException("Database update: totally failed [" + ex.getMessage() + "]");
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // A file from a newer version is never migrated down; all its data is dropped and the
        // current schema recreated.
        resetDatabase(db);
    }

    /**
     * Defines the current schema, which must equal the result of running every upgrade step on a
     * version 51 database. Boolean-like columns are stored as the text 'true' or 'false'.
     */
    private void createTables(final SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + VARMAPS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "VarKey TEXT DEFAULT NULL,"
                + "VarValue TEXT DEFAULT NULL);");

        db.execSQL("CREATE TABLE " + DBOARD_TABLE + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "isError TEXT DEFAULT 'false',"
                + "type TEXT DEFAULT 'LOCAL',"
                + "url TEXT DEFAULT NULL,"
                + "isMyServices TEXT DEFAULT 'false',"
                + "category TEXT DEFAULT 'normal',"
                + "translationsFetchApp TEXT DEFAULT NULL,"
                + "translationsLaunchApp TEXT DEFAULT NULL,"
                + "translationsGotoApp TEXT DEFAULT NULL,"
                + "ModuleID TEXT DEFAULT NULL,"
                + "LayoutID TEXT DEFAULT NULL,"
                + "FetchUrl TEXT DEFAULT NULL,"
                + "ActionUrl TEXT DEFAULT NULL,"
                + "LayoutData TEXT DEFAULT NULL,"
                + "Conditions TEXT DEFAULT NULL,"
                + "InsertionOrder INTEGER DEFAULT 0,"
                + "InsertionTime INTEGER DEFAULT 0,"
                + "newdash TEXT DEFAULT 'true',"
                + "extra TEXT DEFAULT NULL,"
                + "etag TEXT DEFAULT NULL,"
                + "expireTime INTEGER DEFAULT 0,"
                + "status TEXT DEFAULT 'error_general');");

        db.execSQL("CREATE TABLE " + PROFILE_TABLE + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "name TEXT DEFAULT NULL,"
                + "value TEXT DEFAULT NULL,"
                + "usage TEXT DEFAULT NULL,"
                + "sequence INTEGER DEFAULT NULL,"
                + "expiry INTEGER DEFAULT 0);");

    }

    private void resetDatabase(final SQLiteDatabase db) {
        FileLogger.info("Database update: resetting database");
        // Drops every table listed in sqlite_master, not only the three created here, before
        // recreating the schema.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);

        while (c.moveToNext()) {
            db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s", c.getString(0)));
        }
        c.close();

        createTables(db);
    }


    private void addExtraColumn(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 52");
        // Uses ALTER TABLE because SQLite can add a column in place, which the rev 53 copy then
        // relies on.
        db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", DBOARD_TABLE, "extra"));
    }


    private void recreateDboardTable(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 53");
        final String tmpTableName = "tmp53";

        // The old table is renamed rather than altered so its rows, including the newdashViewed
        // column, can be copied into the new layout.
        db.execSQL(String.format(Locale.US, "ALTER TABLE %s RENAME TO %s", DBOARD_TABLE, tmpTableName));

        db.execSQL("CREATE TABLE " + DBOARD_TABLE + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "isError TEXT DEFAULT 'false',"
                + "type TEXT DEFAULT 'LOCAL',"
                + "url TEXT DEFAULT NULL,"
                + "isMyServices TEXT DEFAULT 'false',"
                + "category TEXT DEFAULT 'normal',"
                + "translationsFetchApp TEXT DEFAULT NULL,"
                + "translationsLaunchApp TEXT DEFAULT NULL,"
                + "translationsGotoApp TEXT DEFAULT NULL,"
                + "ModuleID TEXT DEFAULT NULL,"
                + "LayoutID TEXT DEFAULT NULL,"
                + "FetchUrl TEXT DEFAULT NULL,"
                + "ActionUrl TEXT DEFAULT NULL,"
                + "LayoutData TEXT DEFAULT NULL,"
                + "Conditions TEXT DEFAULT NULL,"
                + "InsertionOrder INTEGER DEFAULT 0,"
                + "InsertionTime INTEGER DEFAULT 0,"
                + "newdash TEXT DEFAULT 'true',"
                + "extra TEXT DEFAULT NULL,"
                + "etag TEXT DEFAULT NULL,"
                + "expireTime INTEGER DEFAULT 0,"
                + "status TEXT DEFAULT 'error_general');");

        // The old newdashViewed flag is inverted into newdash
        db.execSQL(String.format(Locale.US, "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)"
                        + " SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s",
                DBOARD_TABLE, "_id", "isError", "type", "url", "isMyServices", "category",
                "translationsFetchApp", "translationsLaunchApp", "translationsGotoApp",
                "ModuleID", "LayoutID", "FetchUrl", "ActionUrl",
                "LayoutData", "extra", "Conditions",
                "InsertionOrder", "InsertionTime", "newdash", "etag", "expireTime", "status",
                "_id", "isError", "type", "url", "isMyServices", "category",
                "translationsFetchApp", "translationsLaunchApp", "translationsGotoApp",
                "ModuleID", "LayoutID", "FetchUrl", "ActionUrl",
                "LayoutData", "extra", "Conditions",
                "InsertionOrder", "InsertionTime",
                "CASE WHEN newdashViewed LIKE 'true' THEN 'false' ELSE 'true' END",
                "etag", "expireTime", "status", tmpTableName));

        // Dropped only after the copy succeeds; any earlier failure leaves the transaction to be
        // rolled back or reset.
        db.execSQL(String.format(Locale.US, "DROP TABLE %s", tmpTableName));
    }


    private void wrapExtraInJson(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 54");
        // Turns a plain value into a one-key JSON object: extra = abc becomes { "image_url": "abc"
        // }, and rows with NULL extra stay NULL.
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '{ \"%s\": \"' || %s || '\" }' WHERE %s IS NOT NULL",
                DBOARD_TABLE, "extra", "image_url", "extra", "extra"));
    }


    private void insertWidgetCountVar(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 55");
        // Stores the widget count as it stands at upgrade time, formatted as an integer into the
        // SQL text.
        db.execSQL(String.format(Locale.US, "INSERT INTO %s (%s, %s) VALUES (\"%s\", %d)",
                VARMAPS_TABLE, "VarKey", "VarValue", "widget_count", DashboardWidgetBuilder.getWidgetCount(getContext())));
    }

    private void clearProfileAndEtagVars(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 56");
        // Empties the whole profile table and removes the two profile variables named below from
        // varmap.
        db.execSQL(String.format(Locale.US, "DELETE FROM %s", PROFILE_TABLE));
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s IN (\"%s\",\"%s\")",
                VARMAPS_TABLE, "VarKey", "profile_etag", "profile_expire_time"));
    }

    private void dropImagesTable(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 57");
        // Has no IF EXISTS, so if the images table is missing the statement throws and onUpgrade
        // falls back to a full reset.
        db.execSQL(String.format(Locale.US, "DROP TABLE %s", "images"));
    }

    private void resetPollTimeVars(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 58");
        // Both variables get the same timestamp, in milliseconds since the epoch.
        final long currentTime = System.currentTimeMillis();
        // VarKey is not unique, so the old rows are deleted first; afterwards each key has exactly
        // one row.
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s IN (\"%s\",\"%s\")", VARMAPS_TABLE, "VarKey", "pollux_timeLastPoll", "pollux_timelastaction"));
        db.execSQL(String.format(Locale.US, "INSERT INTO %s (%s, %s) VALUES (\"%s\", %d)", VARMAPS_TABLE, "VarKey", "VarValue", "pollux_timeLastPoll", currentTime));
        db.execSQL(String.format(Locale.US, "INSERT INTO %s (%s, %s) VALUES (\"%s\", %d)", VARMAPS_TABLE, "VarKey", "VarValue", "pollux_timelastaction", currentTime));
    }

    private void renamePollVarKeys(final SQLiteDatabase db) {
        FileLogger.info("Database update: applying rev 59");

        // Each statement renames one old key to its new name in place, keeping its value.
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_poll_icon_href", "VarKey", "pollux_icon_href"));
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_poll_name", "VarKey", "pollux_name"));
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_poll_question", "VarKey", "pollux_question"));
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_poll_answer_yes", "VarKey", "pollux_answer_yes"));
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_poll_answer_no", "VarKey", "pollux_answer_no"));
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_poll_answer_cancel", "VarKey", "pollux_answer_cancel"));
        db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = '%s' WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_item_displayed", "VarKey", "pollux_polldisplayed"));

        // These two keys are removed outright rather than renamed.
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_my_next_item_etag"));
        db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE %s LIKE '%s'", VARMAPS_TABLE, "VarKey", "pollux_my_next_item_expire_time"));
    }
}
