/*
 * Runs on the IntentService worker thread for each start intent: it hands this service to SecLib
 * as its context, uploads all outstanding logs synchronously, then cancels the alarm whose
 * PendingIntent targets this service with request code 0, so the upload just done is not repeated.
 * A null intent does nothing, and an IllegalStateException is logged and swallowed.
 */
package com.ixvoza.lib.sec.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.utils.LogUtils;

/**
 * Service to upload all outstanding log entries to the server.
 */
public class LoggerService extends IntentService {
    /**
     * Constructor.
     */
    public LoggerService() {
        super("WorkerIntentService");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onHandleIntent(final Intent intent) {
        LogUtils.v("LoggerService.onHandleIntent()");
        if (intent != null) {
            try {
                SecLib.setContext(this);
                SecLib.blockingLogUpload();

                // Remove any future alarms
                Intent alarmIntent = new Intent(this, LoggerService.class);
                // The intent and request code must match the scheduled one for AlarmManager.cancel
                // to find it.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (pendingIntent != null) {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    // Cancelling the PendingIntent also drops it from the system, not just from
                    // AlarmManager.
                    pendingIntent.cancel();
                }
            } catch (IllegalStateException e) {
                LogUtils.d("Ignoring IllegalStateException: " + e.getMessage());
            }
        }
    }
}
