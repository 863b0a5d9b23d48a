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

    @Test
    public void crashIsRecordedThenHandedToThePreviousHandler() throws Exception {
        DiscoverApplication app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            SecLibState.reset();
            SmapiManager.init(app);
            RuntimeException crash = new RuntimeException("boom");

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn[0]);
            PersistedEvent[] events = SecLibState.storedEvents(app);
            Map<String, String> payload = events[events.length - 1].payload;
            assertEquals("Application Crash", payload.get("event-description"));
            assertTrue(payload.get("stack-trace").contains("RuntimeException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void whileSleepingTheCrashIsStillHandedToThePreviousHandler() throws Exception {
        DiscoverApplication app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            SecLibState.reset();
            SmapiManager.init(app);
            new LifecycleCache(app).setSleepState(60000L, "test");
            RuntimeException crash = new RuntimeException("boom");

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
