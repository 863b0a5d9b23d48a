/*
 * Forwards any broadcast it receives to StreamService as a feed-refresh request, without checking
 * the incoming intent's action.
 */
package com.ixvoza.smhs.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, StreamService.class).setAction(StreamService.ACTION_FEED_REFRESH));
    }

}
