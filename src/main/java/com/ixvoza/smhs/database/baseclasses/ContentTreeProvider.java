/*
 * Exposes the app's SQLite tables through a content provider under the com.ixvoza.smhs.provider
 * authority. Each request URI is matched to a code. The code selects either a mapped table
 * (varmap, profile, dboard) or special handling: rawquery runs the selection itself as SQL, and
 * globaldata bulk inserts go to a BulkParser inside one transaction. All operations share the one
 * DatabaseHelper2 built in onCreate. Writes that change rows notify observers of the request URI,
 * which query registers on its cursors. Failures are caught and reported as -1 or null rather than
 * thrown.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import com.privitor.provider.BulkParser;
import com.app.log.FileLogger;

public class ContentTreeProvider extends ContentProvider {

    /**
     * Each public URI below is this base plus one path segment, and it only reaches a table or
     * special branch if that segment is registered on uriMatcher.
     */
    private static final Uri baseUri = Uri.parse("content://com.ixvoza.smhs.provider");
    public static final Uri rawQueryUri = Uri.parse(baseUri + "/rawquery");
    public static final Uri globalDataUri = Uri.parse(baseUri + "/globaldata");
    public static final Uri varmapUri = Uri.parse(baseUri + "/varmap");
    public static final Uri dboardUri = Uri.parse(baseUri + "/dboard");
    public static final Uri profileUri = Uri.parse(baseUri + "/profile");

    // Names the older generation reads; images and events have no table here any more.
    public static final Uri RAWQUERY_URI = rawQueryUri;
    public static final Uri GLOBALDATA_URI = globalDataUri;
    public static final Uri VARMAP_URI = varmapUri;
    public static final Uri DASHBOARD_URI = dboardUri;
    public static final Uri PROFILE_URI = profileUri;
    public static final Uri IMAGE_URI = Uri.parse(baseUri + "/images");
    public static final Uri EVENT_URI = Uri.parse(baseUri + "/events");

    private DatabaseHelper2 dbHelper;

    /**
     * match returns one of these codes, which also key tableNames; any unregistered path yields
     * UriMatcher.NO_MATCH (-1).
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int NOTIFY_TYPE_RAWQUERY = 0;
    private static final int NOTIFY_TYPE_GLOBAL_DATA = 1;
    private static final int NOTIFY_TYPE_VARMAPS = 2;
    private static final int NOTIFY_TYPE_PROFILE = 3;
    private static final int NOTIFY_TYPE_DASHBOARDS = 4;

    static {
        uriMatcher.addURI("com.ixvoza.smhs.provider", "rawquery", NOTIFY_TYPE_RAWQUERY);
        uriMatcher.addURI("com.ixvoza.smhs.provider", "globaldata", NOTIFY_TYPE_GLOBAL_DATA);
        uriMatcher.addURI("com.ixvoza.smhs.provider", "varmap", NOTIFY_TYPE_VARMAPS);
        uriMatcher.addURI("com.ixvoza.smhs.provider", "profile", NOTIFY_TYPE_PROFILE);
        uriMatcher.addURI("com.ixvoza.smhs.provider", "dboard", NOTIFY_TYPE_DASHBOARDS);
    }

    /**
     * Only three of the five codes have a table, so getTableName returns null for rawquery,
     * globaldata and any unmatched URI.
     */
    private static SparseArray<String> tableNames = new SparseArray<String>();

    static {
        tableNames.put(NOTIFY_TYPE_VARMAPS, DatabaseHelper2.VARMAPS_TABLE);
        tableNames.put(NOTIFY_TYPE_PROFILE, DatabaseHelper2.PROFILE_TABLE);
        tableNames.put(NOTIFY_TYPE_DASHBOARDS, DatabaseHelper2.DBOARD_TABLE);
    }

    private String getTableName(final Uri uri) {
        return tableNames.get(uriMatcher.match(uri));
    }

    @Override
    public String getType(final Uri uri) {
        String provider;

        switch (uriMatcher.match(uri)) {
            case NOTIFY_TYPE_VARMAPS:
                provider = "vnd.android.cursor.dir/vf-varmaps";
                break;

            case NOTIFY_TYPE_PROFILE:
                provider = "vnd.android.cursor.dir/vf-profile";
                return provider;

            case NOTIFY_TYPE_DASHBOARDS:
                provider = "vnd.android.cursor.dir/vf-dashboards";
                break;

            case NOTIFY_TYPE_RAWQUERY:
                provider = "vnd.android.cursor.dir/vf-rawquery";
                break;

            default:
                provider = null;
                break;
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper: SQLiteOpenHelper opens or creates the database file lazily, on
        // the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper2(getContext());

        return true;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        int i;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Any exception from the lookup or from SQLite is turned into a return value of -1
            // rather than a row count.
            i = db.delete(getTableName(uri), selection, selectionArgs);

            // Observers are only woken when rows were actually removed, so a delete matching
            // nothing is silent.
            if (i > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            i = -1;
        }
        return i;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        Uri uri2 = null;
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert(getTableName(uri), null, values);

            if (rowId >= 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                uri2 = ContentUris.withAppendedId(uri, rowId);
            }
        } catch (Exception e) {
        }
        return uri2;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        int i = 0;

        switch (uriMatcher.match(uri)) {
            // globaldata has no table; the whole array is handed to a BulkParser and applied
            // against this provider, and its result becomes the return count.
            case NOTIFY_TYPE_GLOBAL_DATA: {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    final BulkParser parser = new BulkParser(values);
                    // The parser receives this provider, so any insert, update or delete it calls
                    // on it uses the same helper database and runs within the transaction opened
                    // above.
                    i = parser.apply(ContentTreeProvider.this);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    FileLogger.logException(e);
                    i = -1;
                } finally {
                    db.endTransaction();
                }
                break;
            }
            default: {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                try {
                    // All-or-nothing: with three values where the second insert fails, the thrown
                    // exception skips setTransactionSuccessful, endTransaction rolls back the
                    // first row, and -1 is returned.
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        long rowIndex = db.insert(getTableName(uri), null, value);

                        if (rowIndex < 0) {
                            throw new SQLiteAbortException("bulkInsert error <" + uri + ">");
                        }

                        ++i;
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    i = -1;
                } finally {
                    db.endTransaction();
                }
            }
            break;
        }

        // A single notification covers the whole batch; an empty array leaves i at 0 and sends
        // none.
        if (i > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return i;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor cursor;
        try {

            cursor = null;

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = getTableName(uri);
            // A null table covers both the rawquery URI and any unmatched URI, and in either case
            // the selection is treated as SQL.
            if (tableName == null) {
                // Without a mapped table the selection is run as raw SQL
                if (selection.matches("(?i)^select.*")) {
                    cursor = db.rawQuery(selection, selectionArgs);
                } else {
                    // Statements that do not start with SELECT are executed for their effect, and
                    // null is returned without a notification URI.
                    db.execSQL(selection);
                    return cursor;
                }
            } else {
                cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

            }

            // Registering the request URI lets the cursor's observers hear the notifyChange calls
            // made by writes to the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            // A null selection on the raw path, or any SQLite error, ends here, so callers must
            // handle a null cursor.
            cursor = null;
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        int i;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Same contract as delete: affected row count, notification only when it is positive,
            // and -1 on any exception.
            i = db.update(getTableName(uri), values, selection, selectionArgs);
            if (i > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            i = -1;
        }
        return i;
    }
}
