/*
 * Rebuilds the app's stream feed on a background worker. It deletes the old stories, starts a data
 * refresh and blocks until FeedRefreshReceiver signals the end or five minutes pass. It then turns
 * stored modules into story items and sends them. If no story is sent, it sends a single
 * placeholder item whose id StreamClickActivity recognises.
 */
package com.ixvoza.smhs.sstream;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.dashboard.widgets.FlexibleModule;
import com.ixvoza.smhs.dashboard.widgets.FullImageModule;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.util.ImageUrlUtils;
import com.ixvoza.smhs.util.Navigator;

import sstream.lib.InvalidStoryItemException;
import sstream.lib.SStreamContentManager;
import sstream.lib.objs.Author;
import sstream.lib.objs.Image;
import sstream.lib.objs.StoryItem;

public class StreamService extends IntentService {

    /**
     * The action is the class's fully qualified name; StreamReceiver sets it when starting this
     * service.
     */
    public static final String ACTION_FEED_REFRESH = StreamService.class.getName();

    /**
     * Read from manifest meta-data in onCreate; stays null if that lookup fails, and is then
     * passed as null to every stream call.
     */
    private String streamId;

    public StreamService() {
        super("StreamService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            // metaData is null when the application declares no meta-data, so the next line would
            // throw; the catch below absorbs that.
            Bundle bundle = ai.metaData;
            streamId = bundle.getString("sstream.app.SSTREAM_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_FEED_REFRESH.equals(intent.getAction()))
            refreshStream();
    }

    private void refreshStream() {
        // Nothing is deleted or sent while no dashboard exists.
        if (!ContentDatabase.hasDashboards(getContentResolver())) {
            FileLogger.warn("My Magazine cannot load data because the widget is not activated");
            return;
        }

        // Clears the stream so it holds only this run's stories; a rejected argument is logged and
        // the refresh continues.
        try {
            SStreamContentManager.deleteAllStoryItemsFromStream(this, getPackageName(), streamId);
        } catch (IllegalArgumentException e) {
            FileLogger.logExceptionWithMessage(e, "Error deleting old stories");
        }

        Author author = new Author(getString(R.string.app_name), null);
        final Object lock = new Object();

        // The receiver is registered before the refresh starts so the end-of-refresh broadcast
        // cannot arrive unobserved.
        IntentFilter registerTerminated = new IntentFilter("feed_refresh_terminated");
        registerReceiver(new FeedRefreshReceiver(this, lock), registerTerminated);

        // This thread holds the monitor until wait releases it, so the receiver's notify cannot
        // run before the wait begins and the signal is not lost.
        synchronized (lock) {
            // Start the refresh and wait until the receiver signals its end
            Navigator.startDataRefresh(getApplicationContext(), false, true, ViewType.SSTREAM);
            try {
                // Waits up to 300,000 ms; a notify and a timeout are not told apart, and both go
                // on to read whatever modules are stored.
                lock.wait(5 * 60 * 1000); //wait for a maximum of 5 minutes
                FileLogger.info("Feed Lock notified or expired");
            } catch (InterruptedException e) {
                FileLogger.logExceptionWithMessage(e, "Feed lock interrupted");
                // An interrupt abandons the run without sending any story, not even the
                // placeholder.
                return;
            }
        }

        // Read only after the wait, so it reflects whatever the refresh managed to store.
        ModuleList items = ContentDatabase.getMyServiceModules(getApplicationContext());

        // A missing or non-positive stored time falls back to the current time in milliseconds.
        long t = SettingsStore.getLong(getContentResolver(), "last_refresh_time", 0);
        if (t <= 0)
            t = System.currentTimeMillis();
        // Story timestamps are in seconds; for example 1,500,000,000,000 ms becomes 1,500,000,000.
        t /= 1000; // seconds

        int num = 0;

        // Any exception ends the loop; stories sent before it stay in the stream and remain
        // counted in num.
        try {
            if (items != null) {
                for (DashboardWidget item : items) {
                    StoryItem si = null;

                    // Full-image modules become message stories with an image only, and are
                    // skipped when their image URL is empty.
                    if (item instanceof FullImageModule) {
                        FullImageModule fi = (FullImageModule) item;
                        if (!TextUtils.isEmpty(fi.getImageUrl())) {
                            si = new StoryItem(
                                    fi.getWidgetId(), //itemId,
                                    streamId,
                                    getPackageName(),
                                    null, // no text title for Full Image Story
                                    null, // no description for full image story type
                                    StoryItem.StoryType.MESSAGE, //storyType,
                                    author,  // Non null Author
                                    buildItemImage(item, 576, 230), // full image module needs images with this proportion
                                    t,
                                    0, //priority,
                                    getString(R.string.app_name), //appName,
                                    fi.getWidgetId());
                        }
                    } else if (item instanceof FlexibleModule) {
                        // Flexible modules become article stories titled "title - description"
                        // with HTML markup removed, so "<b>News</b>" and "Today" give "News -
                        // Today".
                        FlexibleModule am = (FlexibleModule) item;

                        si = new StoryItem(
                                am.getWidgetId(), //itemId,
                                streamId,
                                getPackageName(),
                                Html.fromHtml(am.getTitle() + " - " + am.getDescription()).toString(), //title,
                                null, // no description for article story type
                                StoryItem.StoryType.ARTICLE, //storyType,
                                author,  // Author
                                buildItemImage(item, 342, 342),
                                t,
                                0, //priority,
                                getString(R.string.app_name), //appName,
                                item.getWidgetId());
                    }

                    // Skip unsupported modules and full image modules without an image
                    if (si != null) {
                        // Counted before sending, so an item whose send throws is still included
                        // in num.
                        num++;
                        SStreamContentManager.sendStoryItem(this, si);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logExceptionWithMessage(e, "Error creating HTC feed");
        }

        // The placeholder keeps the stream from being empty; its id and action value match the
        // check in StreamClickActivity.
        if (num == 0) {
            FileLogger.info("Feed data is empty. showing empty tile");
            StoryItem si = new StoryItem(
                    "sstream_fake_stream_id",
                    streamId,
                    getPackageName(),
                    null, // no title
                    null, // no description
                    StoryItem.StoryType.MESSAGE, //storyType,
                    author,  // Non null Author
                    null, //item image
                    t,
                    0, //priority,
                    getString(R.string.app_name), //appName,
                    "sstream_fake_stream_id");

            // This send has its own handler because it lies outside the loop's try block.
            try {
                SStreamContentManager.sendStoryItem(this, si);
            } catch (InvalidStoryItemException e) {
                FileLogger.logExceptionWithMessage(e, "Invalid story");
            }
        } else {
            FileLogger.info("Returning %d feed(s)", num);
        }
    }

    /**
     * Builds a story image sized for the layout; the minimum width and height go both into the
     * resized URL and into the Image object.
     */
    private Image buildItemImage(DashboardWidget item, int minWidth, int minHeight) {
        String url = null;

        if (item instanceof FullImageModule) {
            String imageUrl = ((FullImageModule) item).getImageUrl();
            url = ImageUrlUtils.buildImageUrl(imageUrl, minWidth, minHeight,
                    "mymagazine");
        } else if (item instanceof FlexibleModule) {
            String imageUrl = ((FlexibleModule) item).getImageUrl();
            url = ImageUrlUtils.buildImageUrl(imageUrl, minWidth, minHeight,
                    "mymagazine");
        }

        // A null URL, or a module of any other type, yields no image for the story.
        if (url != null) {
            return new Image(url, minWidth, minHeight, null);
        } else {
            return null;
        }
    }
}
