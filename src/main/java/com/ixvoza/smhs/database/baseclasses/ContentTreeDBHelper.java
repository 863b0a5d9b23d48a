/*
 * Defines the on-device SQLite schema of five tables and builds it when the database file is first
 * created. If a dump file is found on external storage, its queries are then replayed into the new
 * database. On a version change it drops and recreates every table instead of migrating, so stored
 * rows are lost except the varmap value under the key appiconadded, which is read before the drop
 * and written back after. Each table takes BaseColumns._ID as INTEGER PRIMARY KEY, which SQLite
 * aliases to the rowid and fills on insert.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.database.DummyDatabaseLoader;
import com.ixvoza.smhs.database.baseclasses.ContentTreeDataFields.Dashboard;
import com.ixvoza.smhs.database.baseclasses.ContentTreeDataFields.Events;
import com.ixvoza.smhs.database.baseclasses.ContentTreeDataFields.Images;
import com.ixvoza.smhs.database.baseclasses.ContentTreeDataFields.Profile;
import com.ixvoza.smhs.database.baseclasses.ContentTreeDataFields.VariablesMap;
import com.ixvoza.smhs.utils.AdvLog;

public class ContentTreeDBHelper extends SQLiteOpenHelper
{

    private static final String DATABASE_NAME = "smhs.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all tables.
     */
    private static final int DATABASE_VERSION = 45;

    public static final String DASHBOARD_TABLE = "dboard";
    public static final String OLD_DASHBOARD_TABLE = "dashboard";
    public static final String IMAGES_TABLE = "images";
    public static final String VARMAP_TABLE = "varmap";
    public static final String EVENTS_TABLE = "events";
    public static final String PROFILE_TABLE = "profile";

    /**
     * LONG does not contain INT, so under SQLite's affinity rules this column gets NUMERIC rather
     * than INTEGER affinity.
     */
    private static final String CREATE_IMAGES_TABLE = "CREATE TABLE " +
            IMAGES_TABLE + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            Images.IMAGE_URI + " TEXT," +
            Images.NAME + " TEXT," +
            Images.NEXT_RETRY_TS + " LONG DEFAULT 0" + ");";

    /**
     * There is no UNIQUE constraint on the key, so one key can occupy several rows;
     * loadAppiconStatus reads only the first one returned.
     */
    private static final String CREATE_VARMAP_TABLE = "CREATE TABLE " +
            VARMAP_TABLE + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            VariablesMap.VARKEY + " TEXT," +
            VariablesMap.VARVALUE + " TEXT" + ");";

    /**
     * Defaults fill the columns an insert omits, e.g. STATUS becomes 'error_general', CATEGORY
     * becomes 'default' and the flag columns get the text 'false'.
     */
    private static final String CREATE_DASHBOARD_TABLE = "CREATE TABLE " +
            DASHBOARD_TABLE + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            Dashboard.MODULE_ID + " TEXT," +
            Dashboard.MODULE_TYPE + " TEXT," +
            Dashboard.ACTIVATION_TYPE + " TEXT DEFAULT 'none'," +
            Dashboard.MODULE_NAME + " TEXT," +
            Dashboard.DOWNLOAD + " TEXT DEFAULT 'false'," +
            Dashboard.CUSTOMER_SPECIFIC + " TEXT DEFAULT 'false'," +
            Dashboard.CONDITIONS + " TEXT DEFAULT NULL," +
            Dashboard.ACTION_URL + " TEXT DEFAULT NULL," +
            Dashboard.FETCH_URL + " TEXT DEFAULT NULL," +
            Dashboard.SNIPPET + " TEXT DEFAULT NULL," +
            Dashboard.LAYOUT_ID + " TEXT," +
            Dashboard.LAYOUT_DATA + " TEXT," +
            Dashboard.WELCOME_DATA + " TEXT DEFAULT NULL," +
            Dashboard.NEWDASH_VIEWED + " TEXT DEFAULT 'false'," +
            Dashboard.ACTIVATION_STATUS + " INTEGER DEFAULT 1," +
            Dashboard.USER_ORDER + " INTEGER DEFAULT NULL," +
            Dashboard.INSERTION_ORDER + " INTEGER DEFAULT 0," +
            Dashboard.INSERTION_TIME + " INTEGER DEFAULT 0," +
            Dashboard.SMS_SENT_COUNTER + " INTEGER DEFAULT 0," +
            Dashboard.SMS_SENT_BODY + " TEXT DEFAULT NULL, " +
            Dashboard.USER_CATEGORY + " TEXT DEFAULT NULL," +
            Dashboard.CATEGORY + " TEXT DEFAULT 'default'," +
            Dashboard.STATUS + " TEXT DEFAULT 'error_general'," +
            Dashboard.ETAG + " TEXT DEFAULT NULL" +
            ");";

    /**
     * SQLite has no BOOLEAN type; the declared type gives ISNEW NUMERIC affinity.
     */
    private static final String CREATE_EVENTS_TABLE = "CREATE TABLE " +
            EVENTS_TABLE + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            Events.EVENT_TYPE + " TEXT," +
            Events.ACTION + " TEXT," +
            Events.INSERTION_TIME + " INTEGER," +
            Events.TARGET_URI + " TEXT," +
            Events.MODULE_ID + " TEXT," +
            Events.MODULE_NAME + " TEXT," +
            Events.LAYOUT_ID + " TEXT," +
            Events.DURATION + " INTEGER," +
            Events.SCREEN_NUMBER + " INTEGER," +
            Events.VIEW + " TEXT," +
            Events.BEARER + " TEXT," +
            Events.RESULT + " TEXT," +
            Events.PREVPOS + " INTEGER," +
            Events.PREVCOL + " TEXT," +
            Events.CURRPOS + " INTEGER," +
            Events.CURRCOL + " TEXT," +
            Events.ISNEW + " BOOLEAN" + ");";

    private static final String CREATE_PROFILE_TABLE = "CREATE TABLE " +
            PROFILE_TABLE + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            Profile.NAME + " TEXT," +
            Profile.VALUE + " TEXT," +
            Profile.USAGE + " TEXT," +
            Profile.SEQUENCE + " INTEGER," +
            Profile.EXPIRY + " INTEGER" + ");";

    /**
     * The fixed name and version mean every instance opens the same smhs.db; null selects the
     * default cursor factory.
     */
    public ContentTreeDBHelper(Context appcontext)
    {
        super(appcontext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        AdvLog.i("Creating database...");
        createTables(db);
        // The result of loadFile decides whether executeQueries runs on the fresh tables; any
        // exception from either call is only logged, so the created tables stay.
        DummyDatabaseLoader dummyDatabaseLoader = new DummyDatabaseLoader(Environment
                .getExternalStorageDirectory() + "/smhs_debug_dbdump");
        try
        {
            if(dummyDatabaseLoader.loadFile())
            {
                dummyDatabaseLoader.executeQueries(db);
            }
        }
        catch(Exception e)
        {
            AdvLog.stacktrace(e, "Loading dummy database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Rows are discarded whatever the distance between versions; onCreate is called directly,
        // so the debug dump is replayed after an upgrade too.
        if(oldVersion != newVersion)
        {
            AdvLog.i("Upgrading database...");
            String appicon = loadAppiconStatus(db);//Retrieve the appicon flag before dropping all tables
            dropTables(db);
            onCreate(db);
            // This always inserts, so after an upgrade the key exists, holding 'false' when
            // nothing was read before.
            saveAppiconStatus(db, appicon);//Save the appicon flag again after dropping all tables
        }
    }

    /**
     * Returns 'false' when no row matches or the query throws, for example when the old schema has
     * no varmap table; the finally block closes the cursor even on that early return.
     */
    private String loadAppiconStatus(SQLiteDatabase db)
    {
        //Get the value of the varmap table for the key indicating if the appicon have been added
        String appicon = "false";
        CursorHelper cur = null;
        try
        {
            String[] proj = {VariablesMap.VARVALUE};
            cur = new CursorHelper(db.query(VARMAP_TABLE, proj, VariablesMap.VARKEY + " = ?", new String[]{"appiconadded"}, null, null, null));
            if(cur.moveToFirst())
            {
                appicon = cur.getString(VariablesMap.VARVALUE);
            }
        }
        catch(Exception e)
        {
            return appicon;
        }
        finally
        {
            if(cur != null)
            {
                cur.close();
            }
        }
        return appicon;
    }

    /**
     * Inserts rather than updates, so it expects a freshly created varmap that holds no row for
     * the key yet.
     */
    private void saveAppiconStatus(SQLiteDatabase db, String appicon)
    {
        //Restore the value to the newly created table
        ContentValues varCV = new ContentValues(2);//<k,v>
        varCV.put(VariablesMap.VARKEY, "appiconadded");
        varCV.put(VariablesMap.VARVALUE, appicon);
        db.insert(VARMAP_TABLE, null, varCV);
    }

    /**
     * IF EXISTS keeps a drop from failing when an older schema lacks that table.
     */
    private void dropTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + VARMAP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DASHBOARD_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PROFILE_TABLE);
        //Drop older table if still exists
        db.execSQL("DROP TABLE IF EXISTS " + OLD_DASHBOARD_TABLE);
    }

    /**
     * Creating a table that already exists makes execSQL throw, which is why onUpgrade drops
     * everything first.
     */
    private void createTables(SQLiteDatabase db)
    {
        db.execSQL(CREATE_VARMAP_TABLE);
        db.execSQL(CREATE_DASHBOARD_TABLE);
        db.execSQL(CREATE_IMAGES_TABLE);
        db.execSQL(CREATE_EVENTS_TABLE);
        db.execSQL(CREATE_PROFILE_TABLE);
    }
}
