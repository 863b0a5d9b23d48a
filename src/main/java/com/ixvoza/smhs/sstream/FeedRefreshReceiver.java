/*
 * Wakes the StreamService thread waiting on the shared lock when the refresh-terminated broadcast
 * arrives, then unregisters itself so it fires once.
 */
package com.ixvoza.smhs.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.log.FileLogger;

class FeedRefreshReceiver extends BroadcastReceiver {

    final StreamService service;
    final Object lock;

    FeedRefreshReceiver(StreamService service, Object lock) {
        this.service = service;
        this.lock = lock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.info("Feed refresh Terminated.");

        // notify may only be called while holding the lock's monitor.
        synchronized (lock) {
            lock.notify();

            context.unregisterReceiver(this);
        }
    }

}
