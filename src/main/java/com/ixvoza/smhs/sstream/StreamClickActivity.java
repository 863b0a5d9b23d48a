/*
 * Turns a click on a stream story into navigation: reads the story id from the intent, opens the
 * app's launcher screen for the placeholder tile or the wrapped module otherwise, and then
 * finishes without showing any UI of its own.
 */
package com.ixvoza.smhs.sstream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.htcfeed.HtcClickReceiverActivity;

import sstream.lib.SStreamContentManager;

/**
 * The activity that receives click events from sstream.
 */
public class StreamClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the launch intent through the same path used for later deliveries to this
        // activity.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String moduleId = SStreamContentManager.getStoryItemIdFromIntent(intent);
        if (TextUtils.isEmpty(moduleId)) {
            FileLogger.warn("No module id found when processing sstream click");
        } else if ("sstream_fake_stream_id".equals(moduleId)) {
            // The empty placeholder tile was clicked; open the main app
            try {
                // Any failure starting the launch intent is swallowed so the activity still
                // finishes.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception ignore) {
            }
        } else {
            // Multi-item ids carry a prefix; for example "sstream_multi_42" becomes module id
            // "42".
            if (moduleId.startsWith("sstream_multi_")) {
                // Strip the multi-item prefix to get the module id
                moduleId = moduleId.substring("sstream_multi_".length());
            }
            startActivity(HtcClickReceiverActivity.wrapModule(this, moduleId,
                    TrackingEvent.viewTypeName(ViewType.SSTREAM)));
        }
        // Runs on every branch, including the one that only logs a warning.
        finish();
    }
}
