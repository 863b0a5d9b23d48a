/*
 * Checks the crash handler that is the default after SmapiManager.init: a crash is stored as an
 * "Application Crash" event with its stack trace and is then passed on to the handler that was the
 * default before init. The forwarding is checked both normally and while the lifecycle cache is
 * asleep. The crash helper puts in a recording handler, initialises the library, sends the crash
 * to whatever handler is then the default and puts the runner's own handler back afterwards.
 */
package com.ixvoza.lib.sec.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.event.SmapiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** Crashes through the handler the library installs and returns what reached the previous one. */
    private static Throwable crash(DiscoverApplication app, RuntimeException crash, boolean sleeping) throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must still hand back the throwable it receives.
        final Throwable[] handedOn = new Throwable[1];
        // Set before init, so this recorder is the default handler that init finds in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            // Reset comes before init, so init starts from the reset library state and not from an
            // earlier test's.
            SecLibState.reset();
            SmapiManager.init(app);
            if (sleeping) {
                // Puts the cache to sleep for 60000 ms with reason "test", so the crash arrives
                // inside a sleep window.
                new LifecycleCache(app).setSleepState(60000L, "test");
            }

            // The handler is called directly on this thread instead of throwing, so the test
            // thread survives to read the result.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            return handedOn[0];
        } finally {
            // Restored in finally, even when init or the handler throws, so later tests run under
            // the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void crashIsRecordedThenHandedToThePreviousHandler() throws Exception {
        DiscoverApplication app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        RuntimeException crash = new RuntimeException("boom");

        assertSame(crash, crash(app, crash, false));
        // The crash event is the most recently stored one, hence the last array element.
        PersistedEvent[] events = SecLibState.storedEvents(app);
        Map<String, String> payload = events[events.length - 1].payload;
        assertEquals("Application Crash", payload.get("event-description"));
        // The trace text includes the exception's toString, "java.lang.RuntimeException: boom",
        // which contains the checked fragment.
        assertTrue(payload.get("stack-trace").contains("RuntimeException: boom"));
    }

    @Test
    public void whileSleepingTheCrashIsStillHandedToThePreviousHandler() throws Exception {
        DiscoverApplication app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        RuntimeException crash = new RuntimeException("boom");

        assertSame(crash, crash(app, crash, true));
    }
}
