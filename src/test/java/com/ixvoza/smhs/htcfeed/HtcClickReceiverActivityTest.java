/*
 * Checks both outcomes of tapping a feed story wrapped by HtcClickReceiverActivity.wrapUrls with a
 * module id and action URL. When a dashboard row with that module id is stored, the activity
 * starts a VIEW intent for the URL and finishes. When no such row exists, it shows the expired
 * toast, starts nothing and finishes. Each test stores its rows through FeedTestData, then drives
 * the activity through tap.
 */
package com.ixvoza.smhs.htcfeed;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvoza.smhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtcClickReceiverActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps a story: starts the click activity and lets its LaunchTask finish. */
    private HtcClickReceiverActivity tap(Intent storyAction) throws Exception {
        HtcClickReceiverActivity activity = Robolectric.buildActivity(HtcClickReceiverActivity.class, storyAction).create().get();
        long end = System.currentTimeMillis() + 10000L;
        // Stops at the first of three events: the activity finishing, any toast appearing, or the
        // 10-second deadline. Each pass idles the main looper so that results posted to it are
        // delivered.
        while (!activity.isFinishing() && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void storyClickStartsTheModuleTarget() throws Exception {
        // The row's ModuleID and ActionUrl are the same values wrapped below, so the tap resolves
        // to a stored module.
        FeedTestData.insertModule(app, "m-flex", "flexible", "{\"title\":\"Weather\"}", "http://example.com/weather", "ok", 1);

        HtcClickReceiverActivity activity = tap(HtcClickReceiverActivity.wrapUrls(app, "m-flex", "http://example.com/weather", null, null));

        Intent target = shadowOf(app).getNextStartedActivity();
        assertNotNull(target);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("http://example.com/weather", target.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clickOnAModuleNoLongerStoredShowsTheExpiredToast() throws Exception {
        // No row is inserted in this test, so the lookup of "m-gone" finds nothing.
        HtcClickReceiverActivity activity = tap(HtcClickReceiverActivity.wrapUrls(app, "m-gone", "http://example.com/gone", null, null));

        assertEquals(app.getString(R.string.htc_context_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A null next activity shows that no target was started alongside the toast.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
