/*
 * Handles connectivity broadcasts by comparing the active network with the connection types
 * enabled in QuickCache. When WiFi is active and enabled, or mobile is active and enabled and
 * roaming is acceptable, it starts the service at once and reconfigures this receiver through
 * LifecycleUtils. In every other case, including when there is no active network, it only logs and
 * keeps waiting for a later broadcast.
 */
package com.ixvoza.lib.sec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvoza.lib.sec.cache.QuickCache;
import com.ixvoza.lib.sec.interfaces.ActiveNetworkInfo;
import com.ixvoza.lib.sec.interfaces.NetworkRoaming;
import com.ixvoza.lib.sec.utils.LifecycleUtils;
import com.ixvoza.lib.sec.utils.LogUtils;

import java.security.InvalidParameterException;

/**
 * <p>
 * Broadcast receiver for connectivity, like the device gets online.
 * </p>
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (context == null) {
            throw new InvalidParameterException("context must not be NULL");
        }
        if (intent == null) {
            throw new InvalidParameterException("intent must not be NULL");
        }

        // A null result means there is no active network, and that case is handled first.
        final ActiveNetworkInfo ani = ActiveNetworkInfo.get(context);
        // This is the cached roaming setting, not the device's current roaming state.
        final boolean isUsingInternationalRoaming = QuickCache.isRoaming(context);

        if (ani == null) {
            LogUtils.v("Waiting for internet");
        } else if (ani.getType() == ConnectivityManager.TYPE_WIFI && QuickCache.isWifi(context)) {
            LogUtils.v("Active WiFi connection detected");
            LifecycleUtils.startServiceNow(context);
            LifecycleUtils.configureConnectivityReceiver(context, false, false, isUsingInternationalRoaming);
        } else if (ani.getType() == ConnectivityManager.TYPE_MOBILE && QuickCache.isMobile(context)
                && (isUsingInternationalRoaming || !NetworkRoaming.isRoaming(context))) {

            // Mobile is accepted either when the cached roaming setting is true or when the device
            // is not roaming.
            LogUtils.v("Active mobile connection detected");
            LifecycleUtils.startServiceNow(context);
            LifecycleUtils.configureConnectivityReceiver(context, false, false, isUsingInternationalRoaming);
        } else {
            LogUtils.v("Waiting for right kind of internet");
        }
    }
}
