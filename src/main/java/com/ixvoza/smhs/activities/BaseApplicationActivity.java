/*
 * Base for the fragment-based app screens that keeps two manifest broadcast receivers enabled
 * while one of these screens is in front. onCreate builds the two component names, onResume
 * re-enables either receiver found disabled, and onPause disables both unless at least one
 * dashboard home-screen widget exists, so widgets keep them running. The static active flag tells
 * other code whether such a screen is currently resumed.
 */
package com.ixvoza.smhs.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.receivers.PackageBroadcastReceiver;
import com.ixvoza.smhs.receivers.PhoneStatusBroadcastReceiver;
import com.ixvoza.smhs.utils.AdvLog;

public class BaseApplicationActivity extends FragmentActivity {

    /**
     * Shared by every instance and set in onResume and onPause, so when moving between two such
     * screens it ends true because the new screen resumes after the old one pauses.
     */
    public static boolean active = false;
    public final static String EXTRA_FROM_APP = "extra_from_app";

    private ComponentName wifiReceiver;
    private ComponentName packageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        wifiReceiver = new ComponentName(this, PhoneStatusBroadcastReceiver.class);
        packageReceiver = new ComponentName(this, PackageBroadcastReceiver.class);
    }


    @Override
    protected void onResume() {
        super.onResume();
        synchronized (this) {
            active = true;
            // Only an explicit disabled state is acted on; the default state declared by the
            // manifest is left as it is.
            int status = getPackageManager().getComponentEnabledSetting(wifiReceiver);

            if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                AdvLog.i("receiver is disabled; enabling WifiReceiver!");
                getPackageManager().setComponentEnabledSetting(wifiReceiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }

            if (getPackageManager().getComponentEnabledSetting(packageReceiver) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                AdvLog.i("receiver is disabled; enabling packageReceiver!");
                getPackageManager().setComponentEnabledSetting(packageReceiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        synchronized (this) {
            active = false;
            // A count of zero means no dashboard widget needs the receivers, so both are turned
            // off; DONT_KILL_APP keeps the app process running through the change.
            if (AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, SMHSDashboardProvider.class)).length == 0) {
                AdvLog.i("No widgets present: disabling WifiReceiver");
                getPackageManager().setComponentEnabledSetting(wifiReceiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                AdvLog.i("No widgets present: disabling packageReceiver");
                getPackageManager().setComponentEnabledSetting(packageReceiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }

    }


}
