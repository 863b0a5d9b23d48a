/*
 * Robolectric test of the self-update prompt's "no" button: with a reminder time of 60 minutes
 * stored, declining must store the next time to show the prompt and close the activity.
 */
package com.ixvoza.smhs.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.SmapiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateActivityTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        DiscoverApplication app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // SecLibState is reset and SmapiManager then initialised with the application, in that
        // order, before any activity of the test is built.
        SecLibState.reset();
        SmapiManager.init(app);
    }

    @Test
    public void noStoresTheNextReminderAndCloses() {
        // the profile's popup policy: remind again in 60 minutes
        SettingsStore.putInt(resolver, "remindertime", 60);
        SelfUpdateActivity activity = Robolectric.buildActivity(SelfUpdateActivity.class).setup().get();

        // The stored show time is bracketed by clock readings taken before the click and after it,
        // each plus 60 × 60 × 1000 = 3,600,000 ms, so any value the activity computes between
        // those moments passes.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.bt_no).performClick();
        // Idling the main looper runs the work the click posted before the setting is read.
        shadowOf(Looper.getMainLooper()).idle();

        long next = SettingsStore.getLong(resolver, "newselfupdateshowtime", -1L);
        assertTrue(next >= before + 60 * 60 * 1000L && next <= System.currentTimeMillis() + 60 * 60 * 1000L);
        assertTrue(activity.isFinishing());
    }
}
