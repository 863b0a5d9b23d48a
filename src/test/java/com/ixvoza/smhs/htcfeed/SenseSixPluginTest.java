/*
 * Drives SenseSixPlugin the way the feed host does. BlinkFeedHost creates the provider from the
 * plug-in class and requests a timeline on a FutureTask. The test answers the DataRefreshService
 * start that the plug-in makes, sends the refresh-ended broadcast, then reads the stories. The
 * tests cover which dashboard rows become stories and how titles, cover URLs and click actions are
 * built. They also cover the single fallback story when no row qualifies, and the null timeline
 * inside the reload period.
 */
package com.ixvoza.smhs.htcfeed;

import android.app.Application;
import android.content.Intent;

import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.host.BlinkFeedHost;
import com.htc.blinkfeed.provider.TimelineProvider;
import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.services.DataRefreshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SenseSixPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: loads the plug-in by its annotation, asks for the timeline, answers the refresh. */
    private Timeline loadTimeline() throws Exception {
        TimelineProvider<String> provider = BlinkFeedHost.createTimelineProvider(app, SenseSixPlugin.class);
        FutureTask<Timeline> task = BlinkFeedHost.requestTimeline(provider, null, "en_GB", null);
        // The plug-in asks for a refresh with view type "HTCFEED" and waits for it. The test
        // stands in for that refresh, so the service is only observed here and never run.
        Intent refresh = FeedTestData.awaitStartedService(app, DataRefreshService.class, task);
        assertEquals("HTCFEED", refresh.getStringExtra(DataRefreshService.EXTRA_VIEWTYPE));
        // what the data refresh broadcasts when it ends
        app.sendBroadcast(new Intent("feed_refresh_terminated"));
        // awaitDone keeps idling the main looper, so the broadcast reaches the plug-in and the
        // task can complete.
        return FeedTestData.awaitDone(task);
    }

    @Test
    public void timelineHasAStoryPerFullImageAndFlexibleModule() throws Exception {
        FeedTestData.insertModule(app, "m-full", "fullimage1", "{\"imageUrl\":\"http://img.example/full.png\"}",
                "http://example.com/full", "ok", 1);
        FeedTestData.insertModule(app, "m-flex", "flexible",
                "{\"title\":\"Weather\",\"description\":\"Sunny <b>today</b>\",\"imageUrl\":\"http://img.example/w.png\"}",
                "http://example.com/weather", "ok", 2);
        // This row's status is "error_unauthorized" rather than "ok", and the assertions below
        // expect no story for it.
        FeedTestData.insertModule(app, "m-broken", "flexible", "{\"title\":\"Broken\"}",
                "http://example.com/broken", "error_unauthorized", 3);

        List<Story> stories = loadTimeline().getStories();

        // Three rows go in and two stories come out: the row with an error status is dropped. The
        // remaining stories follow InsertionOrder 1 then 2.
        assertEquals(2, stories.size());
        Story full = stories.get(0);
        assertEquals(Story.Type.PHOTO, full.getType());
        // The cover is the row's imageUrl with the query "?width=576&height=230&blinkFeed=true"
        // appended.
        assertEquals("http://img.example/full.png?width=576&height=230&blinkFeed=true", full.getCover().getHighQualityImage());
        assertEquals("m-full", full.getAction().getStringExtra(HtcClickReceiverActivity.WRAPPED_MODULEID));
        Story flexible = stories.get(1);
        // Built as title, " - ", then the description with its <b> markup removed: "Weather" and
        // "Sunny <b>today</b>" give "Weather - Sunny today".
        assertEquals("Weather - Sunny today", flexible.getTitle());
        // Story clicks are not sent to the module URL directly: they go to
        // HtcClickReceiverActivity, with the module id and action URL as extras.
        assertEquals(HtcClickReceiverActivity.class.getName(), flexible.getAction().getComponent().getClassName());
        assertEquals("m-flex", flexible.getAction().getStringExtra(HtcClickReceiverActivity.WRAPPED_MODULEID));
        assertEquals("http://example.com/weather", flexible.getAction().getStringExtra(HtcClickReceiverActivity.WRAPPED_ACTION_URL));
        assertEquals(app.getString(com.ixvoza.smhs.R.string.app_name), flexible.getPublisher().getName());
    }

    @Test
    public void timelineWithoutEligibleModulesHasOneStoryOpeningTheApp() throws Exception {
        FeedTestData.insertModule(app, "m-broken", "flexible", "{\"title\":\"Broken\"}",
                "http://example.com/broken", "error_general", 1);

        List<Story> stories = loadTimeline().getStories();

        // With no eligible row, exactly one story remains. It has no title and opens HostActivity.
        assertEquals(1, stories.size());
        assertNull(stories.get(0).getTitle());
        assertEquals(HostActivity.class.getName(), stories.get(0).getAction().getComponent().getClassName());
    }

    @Test
    public void timelineIsNullWithinTheReloadPeriod() throws Exception {
        FeedTestData.insertModule(app, "m-flex", "flexible", "{\"title\":\"Weather\"}", "http://example.com/weather", "ok", 1);
        // Recording a reload at the current time puts the request inside the reload period.
        SettingsStore.putLong(app.getContentResolver(), "blinkfeed_last_reload", System.currentTimeMillis());

        TimelineProvider<String> provider = BlinkFeedHost.createTimelineProvider(app, SenseSixPlugin.class);

        // No refresh is answered in this test, and the task completes with a null timeline.
        assertNull(FeedTestData.awaitDone(BlinkFeedHost.requestTimeline(provider, null, "en_GB", null)));
    }
}
