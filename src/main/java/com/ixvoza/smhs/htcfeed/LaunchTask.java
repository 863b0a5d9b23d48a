/*
 * Carries one wrapped click intent from HtcClickReceiverActivity through background resolution to
 * the main thread. doInBackground calls the activity's launchWrappedIntent, and onPostExecute
 * either starts the resulting intent or shows an expiry toast, finishing the activity in both
 * cases.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.exceptions.DetailedException;
import com.ixvoza.smhs.util.Navigator;

class LaunchTask extends AsyncTask<Intent, Void, Intent>
{
    final HtcClickReceiverActivity activity;

    LaunchTask(HtcClickReceiverActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Intent doInBackground(Intent... intents)
    {
        return resolveIntent(intents);
    }

    @Override
    protected void onPostExecute(Intent result)
    {
        startResult(result);
    }

    protected Intent resolveIntent(Intent... intents)
    {
        Intent launch = null;

        try
        {
            // Only the first intent is read; onNewIntent passes exactly one. A DetailedException
            // is logged and yields null, which startResult treats the same as an unresolved
            // module.
            launch = activity.launchWrappedIntent(intents[0]);
        }
        catch(DetailedException e)
        {
            FileLogger.logException(e);
        }

        return launch;
    }

    protected void startResult(Intent result)
    {
        super.onPostExecute(result);
        // Succesful
        if(result != null)
        {
            try
            {
                activity.startActivity(result);
            }
            catch(ActivityNotFoundException e)
            {
                FileLogger.error("HTC Feed is launching a non existent Activity.");
            }
            // Finishes whether or not the start succeeded, so the activity does not stay open
            // after a failed launch.
            activity.finish();
        }
        // error: show a message and leave
        else
        {
            Navigator.showToast(activity, R.string.htc_context_expired);
            activity.finish();
        }
    }
}
