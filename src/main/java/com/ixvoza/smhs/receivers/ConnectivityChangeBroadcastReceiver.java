/*
 * Logs the action of every connectivity broadcast it receives and takes no other step.
 */
package com.ixvoza.smhs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.smhs.utils.AdvLog;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AdvLog.i("ConnectivityChangeBroadcastReceiver - Received message: " + intent.getAction());
    }
}
