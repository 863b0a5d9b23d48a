/*
 * Starts the LoggerService now or after a delay, and enables or disables the ConnectivityReceiver
 * according to which connection types are allowed. Those flags are persisted in QuickCache.
 */
package com.ixvoza.lib.sec.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.ixvoza.lib.sec.cache.QuickCache;
import com.ixvoza.lib.sec.receiver.ConnectivityReceiver;
import com.ixvoza.lib.sec.service.LoggerService;

public final class LifecycleUtils
{
	private LifecycleUtils()
	{
	}

	/**
	 * Flags are saved before the component state changes. The receiver is disabled only when both
	 * mobile and wifi are false, whatever roaming is. DONT_KILL_APP keeps the app process alive
	 * through the change.
	 */
	public static void configureConnectivityReceiver(Context context, boolean mobile, boolean wifi, boolean roaming)
	{
		QuickCache.setMobile(context, mobile);
		QuickCache.setWifi(context, wifi);
		QuickCache.setRoaming(context, roaming);

		int newComponentState = (!mobile && !wifi) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				: PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ConnectivityReceiver.class),
				newComponentState, PackageManager.DONT_KILL_APP);
	}

	public static void startServiceLater(Context context, long delay)
	{
		Intent service = new Intent(context, LoggerService.class);
		// FLAG_NO_CREATE only looks up an existing matching PendingIntent. A non-null result is
		// therefore treated as a timer already set, and no alarm is added.
		PendingIntent current = PendingIntent.getService(context, 0, service, PendingIntent.FLAG_NO_CREATE);
		if (current != null)
		{
			LogUtils.d("LifecycleUtils.startServiceLater() Timer already started.");
		}
		else
		{
			LogUtils.d("LifecycleUtils.startServiceLater() Delay[" + delay + "ms]");
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME counts from boot and doesn't wake the device, so the service starts
			// delay milliseconds from now or at the next wake after that.
			alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, PendingIntent
					.getService(context, 0, new Intent(context, LoggerService.class), PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	public static void startServiceNow(Context context)
	{
		LogUtils.v("LifecycleUtils.startServiceNow()");
		Intent service = new Intent(context, LoggerService.class);
		context.startService(service);
	}
}
