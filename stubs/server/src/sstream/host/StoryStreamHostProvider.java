package sstream.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import sstream.lib.SStreamContentManager;
import sstream.lib.constants.StreamProviderConstants;

/**
 * Stand-in for the device's story-stream host (not available here): the content provider at
 * {@link StreamProviderConstants#STORY_URI} that keeps the stories apps send through
 * {@link SStreamContentManager} (one row per package, stream and story id), and the intent the host
 * starts in an app when one of its stories is tapped.
 */
public class StoryStreamHostProvider extends ContentProvider {

    private static final String TABLE = "stories";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "sstream_host_stories.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "story_id TEXT NOT NULL, stream_id TEXT NOT NULL, package_name TEXT NOT NULL, "
                        + "title TEXT, description TEXT, user_supplied TEXT, story_type TEXT, status_id TEXT, "
                        + "status_reason TEXT, image_url TEXT, image_alt_url TEXT, image_height INTEGER, "
                        + "image_width INTEGER, author_name TEXT, author_image_url TEXT, author_image_height INTEGER, "
                        + "author_image_width INTEGER, time_stamp INTEGER, story_type_int INTEGER, feed_item_url TEXT, "
                        + "priority INTEGER, app_name TEXT, intent_id TEXT, "
                        + "UNIQUE (package_name, stream_id, story_id) ON CONFLICT REPLACE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.sstream.story";
    }

    /**
     * The intent the host starts when a story is tapped: the package's activity that handles
     * {@link SStreamContentManager#ACTION_STORY_CLICK}, carrying the story's click id; null when the
     * package has none.
     */
    public static Intent buildClickIntent(Context context, String packageName, String intentId) {
        Intent click = new Intent(SStreamContentManager.ACTION_STORY_CLICK).setPackage(packageName);
        ResolveInfo target = context.getPackageManager().resolveActivity(click, 0);
        if (target == null || target.activityInfo == null) {
            return null;
        }
        return click.setClassName(target.activityInfo.packageName, target.activityInfo.name)
                .putExtra(SStreamContentManager.EXTRA_STORY_ITEM_ID, intentId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
