/*
 * Plays the story-stream host around the app. It registers StoryStreamHostProvider, wakes
 * StreamReceiver, runs the StreamService it starts, and answers that service's DataRefreshService
 * start with the refresh-ended broadcast. It then waits for the service to stop itself and reads
 * the stories stored for the app's package. The test checks that a stale story is replaced by one
 * story per dashboard module. It then follows a click from StreamClickActivity through
 * HtcClickReceiverActivity to the module's URL.
 */
package com.ixvoza.smhs.sstream;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.ixvoza.smhs.htcfeed.FeedTestData;
import com.ixvoza.smhs.htcfeed.HtcClickReceiverActivity;
import com.ixvoza.smhs.services.DataRefreshService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import sstream.host.StoryStreamHostProvider;
import sstream.lib.SStreamContentManager;
import sstream.lib.constants.StreamProviderConstants;
import sstream.lib.objs.Author;
import sstream.lib.objs.StoryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {

    /**
     * Stream id given to the stale story that the test stores before the refresh.
     */
    private static final String STREAM_ID = "flipboard.temporary.will.change.later.news";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The story-stream host's store of stories, under its authority. */
    @Before
    public void registerHost() {
        // Registered under StreamProviderConstants.AUTHORITY before each test, so sendStoryItem
        // and the STORY_URI query both reach this provider.
        Robolectric.buildContentProvider(StoryStreamHostProvider.class).create(StreamProviderConstants.AUTHORITY);
    }

    /** The story-stream host's part: wakes the app's receiver, then runs what it starts. */
    static void refreshStream(Application app) throws Exception {
        // The explicit component delivers the broadcast to StreamReceiver without any action.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, StreamReceiver.class)));
        // A null worker means no done check: the wait ends only when StreamService is started, or
        // fails after 20 seconds.
        Intent start = FeedTestData.awaitStartedService(app, StreamService.class, null);
        ServiceController<StreamService> service = Robolectric.buildService(StreamService.class, start).create().startCommand(0, 1);
        Intent refresh = FeedTestData.awaitStartedService(app, DataRefreshService.class, null);
        assertEquals("SSTREAM", refresh.getStringExtra(DataRefreshService.EXTRA_VIEWTYPE));
        // what the data refresh broadcasts when it ends
        app.sendBroadcast(new Intent("feed_refresh_terminated"));
        long end = System.currentTimeMillis() + 20000L;
        // StreamService stops itself once it has handled the refresh result. Until then the main
        // looper is idled every 10 ms, for up to 20 seconds.
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The stories the host holds for the app: story id, title and click id of each. */
    static List<String[]> hostStories(Application app) {
        List<String[]> stories = new ArrayList<String[]>();
        // Only rows of the app's package are read, ordered by _id, which here is the order the
        // service stored them.
        Cursor cursor = app.getContentResolver().query(StreamProviderConstants.STORY_URI,
                new String[] { "story_id", "title", "intent_id" }, "package_name = ?",
                new String[] { app.getPackageName() }, "_id");
        while (cursor.moveToNext()) {
            // Each entry holds story_id, title and intent_id, in the order of the projection.
            stories.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) });
        }
        cursor.close();
        return stories;
    }

    @Test
    public void streamGetsAStoryPerModuleAndAClickOpensItsTarget() throws Exception {
        // "m-old" matches no dashboard row. The count below shows it is gone after the refresh.
        SStreamContentManager.sendStoryItem(app, new StoryItem("m-old", STREAM_ID, app.getPackageName(), "Old", null,
                StoryItem.StoryType.ARTICLE, new Author("Old", null), null, 1L, 0, "Old", "m-old"));
        FeedTestData.insertModule(app, "m-full", "fullimage1", "{\"imageUrl\":\"http://img.example/full.png\"}",
                "http://example.com/full", "ok", 1);
        FeedTestData.insertModule(app, "m-flex", "flexible", "{\"title\":\"Weather\",\"description\":\"Sunny\"}",
                "http://example.com/weather", "ok", 2);

        refreshStream(app);

        List<String[]> stories = hostStories(app);
        // Two stories: one per stored module, and none for "m-old".
        assertEquals(2, stories.size());
        assertEquals("m-full", stories.get(0)[0]);
        // The full-image module's story has no title.
        assertNull(stories.get(0)[1]);
        assertEquals("m-flex", stories.get(1)[0]);
        assertEquals("Weather - Sunny", stories.get(1)[1]);

        // The click intent is keyed by the stored intent_id, as the host would build it.
        Intent click = StoryStreamHostProvider.buildClickIntent(app, app.getPackageName(), stories.get(1)[2]);
        StreamClickActivity clicked = Robolectric.buildActivity(StreamClickActivity.class, click).create().get();
        Intent wrapped = shadowOf(app).getNextStartedActivity();
        // StreamClickActivity finishes after handing the click on to HtcClickReceiverActivity with
        // the module id.
        assertTrue(clicked.isFinishing());
        assertEquals(HtcClickReceiverActivity.class.getName(), wrapped.getComponent().getClassName());
        assertEquals("m-flex", wrapped.getStringExtra(HtcClickReceiverActivity.WRAPPED_MODULEID));

        Robolectric.buildActivity(HtcClickReceiverActivity.class, wrapped).create();
        Intent target = null;
        long end = System.currentTimeMillis() + 10000L;
        // HtcClickReceiverActivity starts its target only after main-looper work, so this polls
        // for up to 10 seconds. If none is started, target stays null and the assertion below
        // fails.
        while (target == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            target = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("http://example.com/weather", target.getDataString());
    }
}
