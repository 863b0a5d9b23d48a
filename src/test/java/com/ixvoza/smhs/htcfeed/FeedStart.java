/*
 * Runs the two feed hosts inside the Robolectric app and prints what each would show. runFeed and
 * runStream both loop over runSystem, which idles the main looper, starts the refresh and stream
 * services the app asked for, and keeps their controllers in a shared list; runFeed loops until
 * the timeline future is done, runStream until every started service has stopped itself. Each loop
 * is bounded by a five-minute deadline, and any exception is rethrown wrapped with the host's
 * name.
 */
package com.ixvoza.smhs.htcfeed;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.host.BlinkFeedHost;
import com.htc.blinkfeed.provider.TimelineProvider;
import com.ixvoza.smhs.services.DataRefreshService;
import com.ixvoza.smhs.sstream.StreamReceiver;
import com.ixvoza.smhs.sstream.StreamService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import sstream.host.StoryStreamHostProvider;
import sstream.lib.constants.StreamProviderConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner's part for the two feed hosts (called inside the running Robolectric app, with
 * the stand-in portal set up): plays the BlinkFeed host and the story-stream host, and the system's
 * part of running the services the app starts for them, then prints what each host would show.
 */
public final class FeedStart {

    /**
     * Five minutes: 5 × 60,000 = 300,000 ms.
     */
    private static final long TIMEOUT_MILLIS = 5 * 60000L;

    /**
     * Only static entry points, so no instances are made.
     */
    private FeedStart() {
    }

    /** BlinkFeed host: loads the plug-in by its annotation, asks for the timeline off the main thread, prints the stories. */
    public static void runFeed() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            TimelineProvider<String> provider = BlinkFeedHost.createTimelineProvider(app, SenseSixPlugin.class);
            // The timeline is computed off the main thread, so the loop below keeps running the
            // system's part until the future completes.
            FutureTask<Timeline> task = BlinkFeedHost.requestTimeline(provider, null, Locale.getDefault().toString(), null);
            List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
            long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
            while (!task.isDone() && System.currentTimeMillis() < end) {
                runSystem(app, services);
            }
            // A null timeline is a valid answer and is printed as such rather than treated as a
            // failure.
            Timeline timeline = task.get();
            if (timeline == null) {
                System.out.println("BlinkFeed: no timeline (nothing stored yet, or within the reload period)");
            } else {
                System.out.println("BlinkFeed: " + timeline.getStories().size() + " story(ies)");
                for (Story story : timeline.getStories()) {
                    System.out.println("  " + story);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("BlinkFeed host failed", e);
        }
    }

    /** Story-stream host: broadcasts to StreamReceiver, runs StreamService, prints the stories it holds for the app. */
    public static void runStream() {
        Application app = RuntimeEnvironment.getApplication();
        // The story-stream provider is registered under its authority first, so the app's writes
        // and the query below reach it.
        Robolectric.buildContentProvider(StoryStreamHostProvider.class).create(StreamProviderConstants.AUTHORITY);
        try {
            app.sendBroadcast(new Intent().setComponent(new ComponentName(app, StreamReceiver.class)));
            List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
            long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
            // A do-while is needed: allStopped is true for an empty list, so a plain while would
            // end before the broadcast was delivered and any service started.
            do {
                runSystem(app, services);
            } while (!allStopped(services) && System.currentTimeMillis() < end);

            // Only this package's stories are read, in _id order; the printed columns follow the
            // projection's order.
            Cursor cursor = app.getContentResolver().query(StreamProviderConstants.STORY_URI,
                    new String[] { "story_id", "story_type", "title", "image_url", "author_name", "intent_id" },
                    "package_name = ?", new String[] { app.getPackageName() }, "_id");
            System.out.println("Story stream: " + cursor.getCount() + " story(ies)");
            while (cursor.moveToNext()) {
                System.out.println("  Story[id=" + cursor.getString(0) + ", type=" + cursor.getString(1) + ", title="
                        + cursor.getString(2) + ", image=" + cursor.getString(3) + ", author=" + cursor.getString(4)
                        + ", click id=" + cursor.getString(5) + "]");
            }
            cursor.close();
        } catch (Exception e) {
            throw new RuntimeException("Story-stream host failed", e);
        }
    }

    /** The system's part: delivers what waits on the main looper and runs the refresh and stream services started. */
    private static void runSystem(Application app, List<ServiceController<? extends Service>> services) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Every service started since the last pass is drained; intents for other components are
        // taken off the queue and dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent() == null ? null : started.getComponent().getClassName();
            if (DataRefreshService.class.getName().equals(name)) {
                // Each controller is created and started with startId 1, 2, 3 and so on, taken
                // from the list's size before it is added.
                services.add(Robolectric.buildService(DataRefreshService.class, started).create().startCommand(0, services.size() + 1));
            } else if (StreamService.class.getName().equals(name)) {
                services.add(Robolectric.buildService(StreamService.class, started).create().startCommand(0, services.size() + 1));
            }
        }
        // The short sleep gives background threads time between passes, so the polling loops do
        // not spin.
        Thread.sleep(20);
    }

    /**
     * True only when every controller's service has stopped itself; an empty list counts as all
     * stopped.
     */
    private static boolean allStopped(List<ServiceController<? extends Service>> services) {
        for (ServiceController<? extends Service> service : services) {
            if (!shadowOf(service.get()).isStoppedBySelf()) {
                return false;
            }
        }
        return true;
    }
}
