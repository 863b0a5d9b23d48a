package com.ixvoza.smhs.htcfeed;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;

import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the feed area: stores dashboards through ContentTreeProvider as a refresh would,
 * and plays the system's part while a feed worker thread runs (main looper, started services).
 */
public final class FeedTestData {

    /**
     * Upper bound of each wait below. Past it the wait fails with an AssertionError instead of
     * hanging the test.
     */
    private static final long TIMEOUT_MILLIS = 20000L;

    private FeedTestData() {
    }

    /** Stores one dashboard row of the user's services, as the refresh stores them. */
    public static void insertModule(Application app, String moduleId, String layoutId, String layoutData,
            String actionUrl, String status, int order) {
        ContentValues values = new ContentValues();
        values.put("ModuleID", moduleId);
        values.put("LayoutID", layoutId);
        values.put("LayoutData", layoutData);
        values.put("ActionUrl", actionUrl);
        values.put("isMyServices", "true");
        values.put("status", status);
        values.put("InsertionOrder", order);
        app.getContentResolver().insert(ContentTreeProvider.dboardUri, values);
    }

    /**
     * Runs the main looper until the worker starts the given service, and returns that start
     * intent; other started services are dropped.
     */
    public static Intent awaitStartedService(Application app, Class<?> serviceClass, Future<?> worker) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            // Idling first runs what the worker posted to the main looper, so any service start it
            // made is recorded before the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            // Starts of other services are taken off the queue here and lost, so a later call
            // cannot see them.
            if (started != null && started.getComponent() != null
                    && serviceClass.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            // Sleeps only when the queue is empty. After a dropped start it reads again at once,
            // since more may be waiting.
            if (started == null) {
                // A worker that ended without starting the service gives null, and get() rethrows
                // its failure. With a null worker only the timeout ends the wait.
                if (worker != null && worker.isDone()) {
                    worker.get();
                    return null;
                }
                Thread.sleep(10);
            }
        }
        throw new AssertionError(serviceClass.getSimpleName() + " was not started");
    }

    /** Runs the main looper until the worker is done and returns its result. */
    public static <T> T awaitDone(Future<T> worker) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!worker.isDone()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The feed worker did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the worker ends runs whatever it posted last.
        shadowOf(Looper.getMainLooper()).idle();
        return worker.get();
    }
}
