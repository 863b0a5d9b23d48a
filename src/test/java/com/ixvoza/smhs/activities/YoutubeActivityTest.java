/*
 * Robolectric tests of the video screen opened for a dashboard module. setUp inserts one module
 * row whose layout data holds the title, video id and provider, and each test opens
 * YoutubeActivity with that module's id. One test checks the title, that the video is cued and
 * played, and that the screen closes at the end; the other checks that the call-to-action button
 * opens the module's action URL.
 */
package com.ixvoza.smhs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.event.SmapiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

    private DiscoverApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        SecLibState.reset();
        SmapiManager.init(app);
        // a video module as the dashboard refresh stores it
        ContentValues row = new ContentValues();
        row.put("ModuleID", "video-7");
        row.put("LayoutID", "video1");
        row.put("LayoutData", "{\"title\":\"New phones\",\"videoId\":\"dQw4w9WgXcQ\",\"videoProvider\":\"youtube\"}");
        row.put("ActionUrl", "http://shop.portal.example/phones");
        row.put("translationsGotoApp", "Shop now");
        // The row goes in through the content resolver at the dashboard URI, and its ModuleID is
        // the one the moduleId extra in open names.
        app.getContentResolver().insert(ContentTreeProvider.dboardUri, row);
    }

    private YoutubeActivity open() {
        Intent intent = new Intent(app, YoutubeActivity.class).putExtra("moduleId", "video-7");
        ActivityController<YoutubeActivity> controller = Robolectric.buildActivity(YoutubeActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void cuesAndPlaysTheModulesVideoAndClosesAtTheEnd() {
        YoutubeActivity activity = open();
        assertEquals("New phones", ((TextView) activity.findViewById(R.id.video_label)).getText().toString());

        // Idling the main looper lets the player's posted steps run; afterwards the player view's
        // first child shows the cued video id and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();

        YouTubePlayerView player = activity.findViewById(R.id.video_youtube);
        assertEquals("dQw4w9WgXcQ", ((TextView) player.getChildAt(0)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callToActionRunsTheModulesAction() {
        YoutubeActivity activity = open();

        activity.findViewById(R.id.video_cta).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(Looper.getMainLooper()).idle();

        // The started intent is read from the application's shadow and must be a VIEW of the row's
        // ActionUrl.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://shop.portal.example/phones", started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
