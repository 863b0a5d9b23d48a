/*
 * Robolectric test that launching HostActivity through a deep link stores an APP-RUN event whose
 * payload carries the link, the bearer, the view, the outcome and the request headers, including
 * the uuid the app stored on first start.
 */
package com.ixvoza.smhs.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostRun;
import com.ixvoza.smhs.database.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmapiManagerTest {

    private DiscoverApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        // SecLibState is reset and SmapiManager then initialised, in that order, before the launch
        // whose event is checked.
        SecLibState.reset();
        SmapiManager.init(app);
    }

    @Test
    public void deepLinkLaunchIsStoredWithItsPayloadAndHeaders() {
        // With no active network info and LTE as the telephony network type, the payload's bearer
        // is expected to read "4g".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        // HostActivity sends the RunEvent of the launch
        Robolectric.buildActivity(HostActivity.class, HostRun.launcherIntent().setData(Uri.parse("deeplink://home"))).setup();

        // Only the newest stored event is checked, as the one the launch produced.
        PersistedEvent[] events = SecLibState.storedEvents(app);
        Map<String, String> payload = events[events.length - 1].payload;
        assertEquals("APP-RUN", payload.get("event-description"));
        assertEquals("deeplink://home", payload.get("deeplink-uri"));
        assertEquals("4g", payload.get("bearer"));
        assertEquals("app", payload.get("view"));
        assertEquals("T", payload.get("success"));
        // Request headers appear in the payload under keys prefixed with "request-header.".
        assertEquals("vanilla", payload.get("request-header.x-smhs-branding"));
        // the uuid cookie DiscoverApplication set on first start
        String uuid = SettingsStore.getString(app.getContentResolver(), "uuid", null);
        assertNotNull(uuid);
        assertEquals(uuid, payload.get("request-header.x-smhs-uuid"));
    }
}
