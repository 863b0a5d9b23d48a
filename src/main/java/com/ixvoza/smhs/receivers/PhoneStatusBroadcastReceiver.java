/*
 * Reacts to phone-status broadcasts by refreshing the dashboard UI, or disables itself when
 * nothing would show the result. It asks AppWidgetManager for placed SMHSDashboardProvider widgets
 * and checks whether the application counts as showing. On ICS every action triggers both an
 * application refresh and a widget refresh. On older versions only the Wi-Fi, Bluetooth,
 * airplane-mode and ringer-mode actions are routed, each to its own refresh call.
 */
package com.ixvoza.smhs.receivers;

import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.activities.ApplicationOLD;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.Utils;

public class PhoneStatusBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AdvLog.i("PhoneStatusBroadcastReceiver - Received message: " + intent.getAction());
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, SMHSDashboardProvider.class));
        // On ICS the expression is !false, which is true, so the application always counts as
        // showing and this receiver is never disabled there; on older versions
        // ApplicationOLD.active decides.
        boolean showingApplication = Utils.isICS() ? !false : ApplicationOLD.active;
        // A null or empty widget list together with no visible application leads to the else
        // branch, which disables the receiver.
        if ((widgetIds != null && widgetIds.length > 0) || showingApplication)
        {
            if (Utils.isICS())
            {
                IntentLauncher.ICSIntentsIL.refreshApplication(context);
                IntentLauncher.ICSIntentsIL.refreshWidget(context);
            }
            else
            {
                // Actions other than these four fall through with no refresh.
                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
                    IntentLauncher.OldUIRefreshServiceIL.wifiChanged(context);
                else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                    IntentLauncher.OldUIRefreshServiceIL.bluetoothChanged(context);
                else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED))
                    IntentLauncher.OldUIRefreshServiceIL.flightmodeChanged(context);
                else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION))
                    IntentLauncher.OldUIRefreshServiceIL.ringermodeChanged(context);
            }
        }
        else
            this.deactivateReceiver(context);
    }

    private void deactivateReceiver(Context context)
    {
        AdvLog.i("PhoneStatusBroadcastReceiver not needed. Disabling it...");
        // The disabled state is stored by the package manager, so the receiver stays off until
        // something enables it again; DONT_KILL_APP keeps the running process alive while the
        // change is applied.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, PhoneStatusBroadcastReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
