/*
 * Runs LoggerService's upload against EventsServer, which listens on port 443 and gets two client
 * events logged in setUp. A successful post delivers each event to /submit with the user and
 * source trace headers and empties the event store. A 503 answer keeps both events, puts the
 * lifecycle cache to sleep and doubles the retry delay.
 */
package com.ixvoza.lib.sec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.stubs.EventsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * Uploads go to the stand-in EventsServer at the PROD host of Configuration.Env, reached through
 * the JVM settings its top comment names (hosts file and trust store). The JDK's own TLS does the
 * https here: Robolectric's Conscrypt provider is left out.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploaderTest {

    /**
     * Started for each test in setUp and stopped in tearDown.
     */
    private EventsServer server;

    private Context context;

    @Before
    public void setUp() throws Exception {
        server = EventsServer.fromSystemProperties();
        // Port 443 so that https URLs to the PROD host, which name no port, reach this server.
        server.start(443);
        context = RuntimeEnvironment.getApplication();
        SecLibState.reset();
        SecLib.init(context, Configuration.Env.PROD, false, false);
        // The two arguments come back joined with ":" in the x-vf-trace-subject-id header.
        SecLib.setUser("smhs-user-uuid", "uuid-1");
        // Logged in this order; the server receives them in the same order, so index 1 is
        // "second".
        SecLib.logEvent(Event.clientEvent("open", "home", "first"));
        SecLib.logEvent(Event.clientEvent("open", "home", "second"));
    }

    @After
    public void tearDown() {
        // server stays null when fromSystemProperties threw, and then there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    private void runLoggerService() {
        Intent intent = new Intent(context, LoggerService.class);
        // The service is built and onHandleIntent is called on the test thread, so the upload has
        // finished when the assertions run.
        Robolectric.buildIntentService(LoggerService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void uploadPostsStoredEventsAndDeletesThem() {
        runLoggerService();

        List<EventsServer.Received> received = server.received();
        // One request for each stored event: two logged, two received.
        assertEquals(2, received.size());
        EventsServer.Received last = received.get(1);
        assertEquals("/submit", last.path);
        assertEquals("second", last.event.optString("event-tags"));
        assertEquals("smhs-user-uuid:uuid-1", last.headers.get("x-vf-trace-subject-id"));
        assertEquals("android:" + context.getPackageName(), last.headers.get("x-vf-trace-source"));
        // A stored event is deleted only once it was posted successfully.
        assertEquals(0, SecLibState.storedEvents(context).length);
    }

    @Test
    public void failedPostKeepsEventsAndBacksOff() {
        // Every /submit now answers 503, so each post fails.
        server.setSubmitStatus(503);

        runLoggerService();

        // Posts that got 503 are not counted among the received ones.
        assertEquals(0, server.received().size());
        assertEquals(2, SecLibState.storedEvents(context).length);
        LifecycleCache cache = new LifecycleCache(context);
        // A failed upload sends the library to sleep until the retry.
        assertTrue(cache.isSleeping());
        // the first retry waited an hour, the next one waits twice as long
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, cache.getRetryDelay());
    }
}
