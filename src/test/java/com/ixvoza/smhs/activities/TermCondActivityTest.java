/*
 * Robolectric tests of the terms-and-conditions screen. Each test starts from mandatory, not yet
 * accepted terms stored as a profile refresh would store them, opens TermCondActivity, and checks
 * which button or back press stores acceptance, which result code comes back and whether the
 * screen closes. Accepting must also leave an accept event as the newest event in SecLibState.
 */
package com.ixvoza.smhs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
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
public class TermCondActivityTest {

    private DiscoverApplication app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        SecLibState.reset();
        SmapiManager.init(app);
        // the profile's terms, as the refresh stores them
        SettingsStore.putString(resolver, "termsandconditionslabel", "Our terms");
        SettingsStore.putString(resolver, "termsandconditionsurl", "http://portal.example/terms");
        SettingsStore.putBoolean(resolver, "termsandconditionsmandatory", true);
        SettingsStore.putBoolean(resolver, "termsandconditionsaccepted", false);
    }

    /**
     * Builds the activity through create, start and resume with the "app" extra set to "APP", so
     * it reads the terms stored in setUp or changed by the test just before.
     */
    private TermCondActivity open() {
        Intent intent = new Intent(app, TermCondActivity.class).putExtra("app", "APP");
        return Robolectric.buildActivity(TermCondActivity.class, intent).setup().get();
    }

    @Test
    public void okStoresAcceptanceReturnsOkAndSendsTheAcceptEvent() {
        TermCondActivity activity = open();
        assertEquals("Our terms", ((TextView) activity.findViewById(R.id.termsandconds_label)).getText().toString());

        activity.findViewById(R.id.bt_ok).performClick();
        // Idling the main looper runs the work the click posted before the stored flag, the result
        // code and the events are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SettingsStore.getBoolean(resolver, "termsandconditionsaccepted"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Only the newest stored event is checked against the accept event's description.
        PersistedEvent[] events = SecLibState.storedEvents(app);
        assertEquals("OOBOX-TACCPT", events[events.length - 1].payload.get("event-description"));
    }

    @Test
    public void cancelStoresRefusalAndReturnsCancelled() {
        // Acceptance is preset to true so the test proves that cancel writes false, rather than
        // leaving the false stored in setUp untouched.
        SettingsStore.putBoolean(resolver, "termsandconditionsaccepted", true);
        TermCondActivity activity = open();

        activity.findViewById(R.id.bt_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SettingsStore.getBoolean(resolver, "termsandconditionsaccepted"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTermsThatAreNotMandatoryAccepts() {
        // With the terms not mandatory the cancel button is hidden, and a back press counts as
        // acceptance.
        SettingsStore.putBoolean(resolver, "termsandconditionsmandatory", false);
        TermCondActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.bt_cancel).getVisibility());

        // No looper idle follows, so the test expects the back press to store acceptance and set
        // the result at once.
        activity.onBackPressed();

        assertTrue(SettingsStore.getBoolean(resolver, "termsandconditionsaccepted"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
