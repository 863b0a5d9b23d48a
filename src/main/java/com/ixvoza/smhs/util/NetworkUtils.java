package com.ixvoza.smhs.util;

import android.content.Context;
import android.os.Build;

import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.BuildConfig;
import com.ixvoza.smhs.utils.PhoneManager;
import com.ixvoza.smhs.utils.Settings;

/**
 * Network and device information for requests and events. The values set in the debug config file
 * (see {@link DebugConfig}) take the place of the device's own; the rest is read by
 * {@link PhoneManager}.
 */
public class NetworkUtils {

	/**
	 * @return the current radio bearer: wifi, non_3g, 3g, 4g or unknown
	 */
	public static String getBearer(Context ctx) {
		return PhoneManager.determineBearer(ctx);
	}

	public static ConnectionState getConnectionState(Context ctx) {
		// Maps by constant name, so ConnectionState needs a constant for every name getWifiState
		// can return, or valueOf throws IllegalArgumentException.
		return ConnectionState.valueOf(PhoneManager.getWifiState(ctx, false).name());
	}

	public static boolean isConnected(Context ctx) {
		return PhoneManager.isConnected(ctx);
	}

	/**
	 * @return the subscriber's IMSI, or null when none can be read
	 */
	public static String getImsi(Context ctx) {
		String imsi = PhoneManager.getImsi(ctx);
		// The undefined marker becomes null, so callers need only test for null.
		return Settings.IMSI_UNDEFINED.equals(imsi) ? null : imsi;
	}

	public static String getTac(Context ctx) {
		// A debug value wins only when non-empty; an empty string falls through to the device
		// value.
		if (AppConfig.tac != null && AppConfig.tac.length() > 0) {
			return AppConfig.tac;
		}
		return PhoneManager.getTACCode(ctx);
	}

	/**
	 * The device is identified to the portal by its type allocation code.
	 */
	public static String getDeviceIdentifier(Context ctx) {
		return getTac(ctx);
	}

	public static String getUserAgentString(Context ctx) {
		if (AppConfig.userAgent != null && AppConfig.userAgent.length() > 0) {
			return AppConfig.userAgent;
		}
		return PhoneManager.getUserAgent(ctx);
	}

	public static boolean isInternationalRoaming(Context ctx) {
		// A Boolean: null means not set, and a set false also overrides the device.
		if (AppConfig.optionalFlag != null) {
			return AppConfig.optionalFlag;
		}
		return PhoneManager.isInternationalRoaming(ctx);
	}

	/**
	 * The debug config file is read only in debug builds.
	 */
	public static boolean isDebugMode() {
		return BuildConfig.DEBUG;
	}

	public static String getDeviceId() {
		return Build.SERIAL;
	}

	public static String getMcc(Context ctx) {
		if (AppConfig.mcc != null && AppConfig.mcc.length() > 0) {
			return AppConfig.mcc;
		}
		return PhoneManager.getMcc(ctx);
	}

	public static String getMnc(Context ctx) {
		// Unlike the MCC, the MNC has no debug override.
		return PhoneManager.getMnc(ctx);
	}
}
