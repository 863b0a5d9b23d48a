/*
 * Routes a click on a feed story to the screen it should open. The static wrap helpers pack a
 * module id, a view name and either a ready intent or URLs into an intent aimed at this activity.
 * Each delivery of such an intent, at creation or later, is handed to a LaunchTask, which calls
 * launchWrappedIntent off the main thread. That method uses a packed intent when one is present;
 * otherwise it reloads the module from the content database, checks its conditions and builds the
 * intent and a tracking event through ActionHandler. A null result means nothing could be
 * launched.
 */
package com.ixvoza.smhs.htcfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.DetailedException;
import com.ixvoza.smhs.util.NetworkUtils;

public class HtcClickReceiverActivity extends Activity
{
    /**
     * Extra keys shared by the wrap helpers and launchWrappedIntent; a key must match on both
     * sides, or the lookup on the receiving side finds nothing.
     */
    public static final String WRAPPED_INTENT = "wrapped_intent";
    public static final String WRAPPED_VIEW = "wrapped_view_for_events";
    public static final String WRAPPED_MODULEID = "wrapped_moduleid";
    public static final String WRAPPED_FETCH_URL = "wrapped_fetch_url";
    public static final String WRAPPED_ACTION_URL = "wrapped_action_url";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sends the launching intent down the same path as later deliveries, so a first start and
        // a reuse of the running activity are handled alike.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Uses a new task per intent, so the database and roaming checks in launchWrappedIntent
        // run on a background thread; the task then starts the result and finishes this activity.
        new LaunchTask(this).execute(intent);
    }

    /**
     * Runs on the LaunchTask background thread. Returns the intent to start, or null when the
     * incoming intent is null, has no module id, or names a module that is absent or fails its
     * conditions.
     */
    protected Intent launchWrappedIntent(Intent intent) throws DetailedException
    {
        Intent launchIntent = null;
        TrackingEvent actionEvent = null;

        if(intent != null)
        {
            String moduleId = intent.getStringExtra(WRAPPED_MODULEID);
            String actionUrl = intent.getStringExtra(WRAPPED_ACTION_URL);
            String fetchUrl = intent.getStringExtra(WRAPPED_FETCH_URL);
            Parcelable actionParameter = intent.getParcelableExtra(WRAPPED_INTENT);

            String viewName = intent.getStringExtra(WRAPPED_VIEW);
            // An absent or empty view name falls back to the feed view's name, so the tracking
            // event still carries a view.
            if(TextUtils.isEmpty(viewName))
            {
                viewName = TrackingEvent.viewTypeName(ViewType.HTCFEED);
            }

            if(TextUtils.isEmpty(moduleId))
            {
                FileLogger.warn("Received a wrapped intent that does not wrap an intent nor a module id");
            }
            else
            {
                // A packed intent takes priority and is used as is; no tracking event is built for
                // it, so the event block below is skipped.
                if(actionParameter instanceof Intent)
                {
                    launchIntent = (Intent)actionParameter;
                }
                else
                {
                    // Gathers the condition inputs: the first-start time (0 when never stored),
                    // the stored filter settings and whether the device is roaming
                    // internationally. The module is launched only if checkConditions accepts
                    // them.
                    long clientFirstStartTime = SettingsStore.getLong(getContentResolver(), "clientfirststarttime", 0L);
                    Condition[] conditions = ContentDatabase.loadSettings(getContentResolver(), "filter");
                    DashboardWidget feedModule = ContentDatabase.loadModule(getApplicationContext(), moduleId);

                    if(feedModule != null && feedModule.checkConditions(conditions, NetworkUtils.isInternationalRoaming(getApplicationContext()), Long.valueOf(clientFirstStartTime)))
                    {
                        ActionHandler ah = new ActionHandler(getApplicationContext(), feedModule);
                        launchIntent = ah.buildIntent();
                        actionEvent = ah.createFeedEvent();
                        FileLogger.info("LaunchIntent: actionUrl[" + feedModule.getActionUrl() + "] fetchUrl[" + feedModule.getFetchUrl() + "]");
                    }
                    else
                    {
                        // Reached both when the module is absent and when its conditions fail; in
                        // both cases launchIntent stays null.
                        FileLogger.info("Module " + moduleId + " not found");
                    }
                }

                if(launchIntent != null)
                {
                    // The event is stamped with the resolved view before it is sent. It is sent
                    // only when an intent was built, so a failed build records no click.
                    if(actionEvent != null)
                    {
                        actionEvent.setView(viewName);
                        SmapiManager.sendEvent(actionEvent);
                    }
                    FileLogger.info("Firing intent launchIntent[" + launchIntent + "] dataString[" + launchIntent.getDataString() + "]");
                }
            }
        }
        else
        {
            FileLogger.warn("Wrapped intent not found");
        }

        return launchIntent;
    }

    /**
     * Wraps a ready intent. Passing null for launchIntent, as wrapModule does, makes the receiver
     * resolve the module from the database instead.
     */
    public static Intent wrapIntent(Context context, String moduleId, Intent launchIntent, String viewName)
    {
        final Intent wrappedIntent = new Intent(context, HtcClickReceiverActivity.class);
        wrappedIntent.putExtra(WRAPPED_MODULEID, moduleId);
        wrappedIntent.putExtra(WRAPPED_INTENT, launchIntent);
        wrappedIntent.putExtra(WRAPPED_VIEW, viewName);
        return wrappedIntent;
    }

    public static Intent wrapModule(Context context, String moduleId, String viewName)
    {
        return wrapIntent(context, moduleId, null, viewName);
    }

    /**
     * Leaves the wrapped-intent extra unset, so launchWrappedIntent takes the module lookup path
     * keyed by moduleId.
     */
    public static Intent wrapUrls(Context context, String moduleId, String actionUrl, String fetchUrl, String viewName)
    {
        final Intent wrappedIntent = new Intent(context, HtcClickReceiverActivity.class);
        wrappedIntent.putExtra(WRAPPED_MODULEID, moduleId);
        wrappedIntent.putExtra(WRAPPED_ACTION_URL, actionUrl);
        wrappedIntent.putExtra(WRAPPED_FETCH_URL, fetchUrl);
        wrappedIntent.putExtra(WRAPPED_VIEW, viewName);
        return wrappedIntent;
    }
}
