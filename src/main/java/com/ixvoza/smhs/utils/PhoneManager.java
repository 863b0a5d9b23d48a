package com.ixvoza.smhs.utils;

import android.accounts.NetworkErrorException;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.ixvoza.smhs.exceptions.BluetoothException;

import java.io.File;

/**
 * Description: Provide several methods to access and manage phone system
 * parameters.
 */
public class PhoneManager {

	/**
	 * This enum define a set of possible BlueTooth states
	 */
	public enum BluetoothStatus {
		/** The BluetoothAdapter is not ready for use */
		DISABLED,
		/**
		 * The BluetoothAdapter is in transition between enabled and disabled
		 */
		CHANGING,
		/** The BluetoothAdapter is ready for use */
		ENABLED
	}

	/**
	 * This enum define a set of possible WiFi states
	 */
	public enum WifiStatus {
		/** The Wifi is not ready for use */
		DISABLED,
		/** The Wifi is in transition between enabled and disabled */
		CHANGING,
		/** The Wifi is enabled but it is not the active network */
		ENABLED,
		/** The Wifi is enabled and it is the active network */
		CONNECTED
	}

	/**
	 * This method is useful to check if the data network via mobile or wifi is
	 * ready for use.
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 * @return a boolean value indicating if the network is ready for use or not
	 */
	public static boolean isConnected(Context ctx) {

		boolean isConnected = false;

		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// A null active network (no connection) makes isConnected() throw, and the catch below
			// turns that into false.
			NetworkInfo netinfo = conMgr.getActiveNetworkInfo();
			isConnected = netinfo.isConnected();

		} catch (Exception e) {
			isConnected = false;
		}

		return (isConnected);
	}

	/**
	 * This method returns the current BlueTooth state check the
	 * {@link BluetoothStatus} doc for more info.
	 * 
	 * @return the {@link BluetoothStatus} corresponding to the current BlueTooth
	 *         state.
	 */
	public static BluetoothStatus getBlueToothState() {
		/**
		 * From Android doc: The BluetoothAdapter will be null on any Android
		 * devices which do not support Bluetooth
		 */
		BluetoothStatus btStatus = BluetoothStatus.CHANGING;
		BluetoothAdapter bt = null;
		try {
			bt = BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e) {
			// DO NOTHING
		}
		// A missing adapter and a failed lookup both count as DISABLED, so callers never receive
		// null.
		if (bt == null)
			btStatus = BluetoothStatus.DISABLED;
		else {
			/**
			 * If it is possible to access BlueTooth then check the state. The
			 * STATE_OFF will disabled , STATE_ON will enabled , all the other
			 * states don't need to be managed because the BlueToothAdapter is
			 * unusable
			 */
			switch (bt.getState()) {
			case BluetoothAdapter.STATE_OFF: // 10
				btStatus = BluetoothStatus.DISABLED;
				break;
			case BluetoothAdapter.STATE_ON: // 12
				btStatus = BluetoothStatus.ENABLED;
				break;
			// Every state other than STATE_OFF and STATE_ON, such as turning on or turning off, is
			// reported as CHANGING.
			default:
				btStatus = BluetoothStatus.CHANGING;
				break;
			}
		}

		return (btStatus);
	}

	/**
	 * This methods turns on or turns off the BlueTooth on the device. To check
	 * which action will be executed on the BluetoothAdapter check
	 * {@link #getBlueToothState()}.
	 * 
	 * @throws BluetoothException
	 */
	public static void toggleBlueTooth() throws BluetoothException {
		/**
		 * From Android doc: The BluetoothAdapter will be null on any Android
		 * devices which do not support Bluetooth
		 */
		BluetoothAdapter bt = null;
		try {
			bt = BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e) {
			// DO NOTHING
		}

		// This is thrown both when the device has no adapter and when getDefaultAdapter() threw,
		// because that exception is swallowed above.
		if (bt == null) {
			/**
			 * If it is not possible to get the default BlueTooth adapter it
			 * means that the device does not support bluetooth or it is totally
			 * doesn't have the BlueTooth adapter interface. So in this case we
			 * will throw an exception warning the UI that it was not possible
			 * to change the state of BlueTooth
			 */
			throw new BluetoothException();
		} else {
			/**
			 * This case means that the device support the blueTooth and if it
			 * is was working before we have to disable it. If it wasn't working
			 * before then we have to enable it
			 */
			if (bt.isEnabled()) {
				/**
				 * If the isEnabled() return TRUE we have to disable the
				 * BlueTooth. If the operation was not successful throw the
				 * exception
				 */
				if (!bt.disable())
					throw new BluetoothException();
			} else {
				/**
				 * If the is Enabled returns FALSE then we have to enable the
				 * BlueTooth. If the operation was not successful the exception
				 * will be thrown
				 */
				if (!bt.enable())
					throw new BluetoothException();
			}
		}
	}

	/**
	 * This method returns the current WiFi state check the {@link WifiStatus}
	 * doc for more info.
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 * @param breakIfNotConnected
	 *            if true, an enabled WiFi without any active network is
	 *            reported as {@link WifiStatus#DISABLED}
	 * @return the {@link WifiStatus} corresponding to the current WiFi state.
	 */
	public static WifiStatus getWifiState(Context ctx,
			boolean breakIfNotConnected) {

		WifiStatus wifiStatus = WifiStatus.CHANGING;
		WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);

		switch (wifi.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLED:
			wifiStatus = WifiStatus.DISABLED;
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			/**
			 * The WiFi is considered connected only when it is the active
			 * network.
			 */
			ConnectivityManager mConnectivity = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// With no connectivity service the WiFi cannot be checked, so it is reported the same
			// as turned off.
			if (mConnectivity == null)
				wifiStatus = WifiStatus.DISABLED;
			else {
				NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();

				// With no active network, breakIfNotConnected decides between DISABLED (true) and
				// ENABLED (false).
				if (netInfo == null && breakIfNotConnected)
					wifiStatus = WifiStatus.DISABLED;
				else if (netInfo != null
						&& netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					wifiStatus = WifiStatus.CONNECTED;
				} else {
					// Enabled, but another network (or none) is active
					wifiStatus = WifiStatus.ENABLED;
				}
			}

			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			wifiStatus = WifiStatus.DISABLED;
			break;
		// Transition states keep the initial CHANGING value.
		case WifiManager.WIFI_STATE_ENABLING:
		case WifiManager.WIFI_STATE_DISABLING:
		default:
			break;
		}

		return (wifiStatus);
	}

	/**
	 * This methods toggles the WiFi on the device. To check which action will
	 * be executed on the WifiManager check {@link #getWifiState(Context, boolean)}
	 * .
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 * @return the result of {@link WifiManager#setWifiEnabled(boolean)}
	 * @throws NetworkErrorException
	 *             if the WiFi is in a transition state
	 */
	public static boolean toggleWiFi(Context ctx) throws NetworkErrorException {
		boolean toggleRep = false;

		WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);

		// Passing false means an enabled WiFi with no active network reads as ENABLED and is
		// switched off, never on.
		WifiStatus wifiState = getWifiState(ctx, false);
		// CHANGING is the only status left for the else branch, so a transition state throws
		// instead of toggling.
		if (wifiState == WifiStatus.ENABLED || wifiState == WifiStatus.CONNECTED)
			toggleRep = wifi.setWifiEnabled(false);
		else if (wifiState == WifiStatus.DISABLED)
			toggleRep = wifi.setWifiEnabled(true);
		else
			throw new NetworkErrorException();

		return (toggleRep);
	}

	/**
	 * Returns a string containing the current radio bearer, one of: wifi,
	 * non_3g, 3g, 4g, unknown
	 * 
	 * @param ctx
	 *            Context is the activity
	 */

	public static String determineBearer(Context ctx) {
		String result = "unknown";
		try {
			NetworkInfo mNetworkInfo = ((ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// WiFi wins over the cellular type whenever it is connected, even if the phone also
			// has a mobile link.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()
					&& mNetworkInfo.isConnected()) {
				result = "wifi";
			} else {
				TelephonyManager tp = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);

				switch (tp.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					result = "3g";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE: // native LTE (4G)
					result = "4g";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					result = "non_3g";
					break;
				// Every type not listed, including other 3G and 4G families, falls back to
				// "unknown".
				default:
					result = "unknown";
				}
			}
		} catch (Exception e) {
			result = "unknown";
		}

		return result;
	}

	/**
	 * Returns a string containing the userAgent, either the configured
	 * override or the one of the device WebView.
	 * 
	 * @param ctx
	 */
	public static String getUserAgent(Context ctx) {

		String userAgent;

		// Both a null and an empty override fall through to the WebView value.
		if (Settings.nfrUserAgent != null
				&& !Settings.nfrUserAgent.equals("")) {
			userAgent = Settings.nfrUserAgent;
		} else {
			// A WebView is built only to read its default user agent and is destroyed right away.
			WebView tempBrowser = new WebView(ctx);
			userAgent = tempBrowser.getSettings().getUserAgentString();
			tempBrowser.destroy();
		}
		return userAgent;
	}

	/**
	 * Returns a string containing the type allocation code (TAC code): the
	 * configured override if present, otherwise the first 8 digits of the
	 * device id. If it cannot be read, {@link Settings#DEFAULT_TAC_CODE} is
	 * returned.
	 * 
	 * @param ctx
	 *            the Context of the Activity requesting associate TAC
	 */
	public static String getTACCode(Context ctx) {
		String value = Settings.DEFAULT_TAC_CODE;
		try {
			if (Settings.nfrTac != null
					&& !Settings.nfrTac.equals(""))
				value = Settings.nfrTac;
			else {
				TelephonyManager tm = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				char[] tmpchar = new char[8];
				// The first 8 characters of the device id are used. A null id or one shorter than
				// 8 throws, and DEFAULT_TAC_CODE is kept.
				tm.getDeviceId().getChars(0, 8, tmpchar, 0);
				value = new String(tmpchar);
			}
		} catch (Exception e) {
			// do nothing
		}
		return value;
	}

	/**
	 * Returns a string containing the subscriber identity IMSI
	 * 
	 * @param ctx
	 *            the Context of the Activity requesting associate IMSI
	 */
	public static String getImsi(Context ctx) {
		String value = Settings.IMSI_UNDEFINED;
		try {
			TelephonyManager manager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String storedImsi = manager.getSubscriberId();
			// When the id is present, getSubscriberId() is queried a second time for the returned
			// value.
			value = (storedImsi == null) ? Settings.IMSI_UNDEFINED : manager
					.getSubscriberId();
		} catch (Exception e) {
			// If exception thrown it's not possible to get the IMSI so "imsi_undefined"
			// is returned
		}
		return value;
	}

	/**
	 * Returns a string containing the mobile country code: the configured
	 * override {@link Settings#nfrMcc} if present, otherwise the one of the
	 * current configuration (null if it cannot be read).
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 */
	public static String getMcc(Context ctx) {
		String mccstring = null;
		if (Settings.nfrMcc != null
				&& Settings.nfrMcc.length() > 0) {
			mccstring = Settings.nfrMcc;
		} else {
			mccstring = null;

			try {
				// The configuration field is an int, so a missing code comes back as the string
				// form of that int, not null.
				int mcc = ctx.getResources().getConfiguration().mcc;
				mccstring = String.valueOf(mcc);
			} catch (Exception e) {

			}
		}
		return mccstring;
	}

	/**
	 * Returns a string containing the mobile network code of the current
	 * configuration (null if it cannot be read)
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 */
	public static String getMnc(Context ctx) {
		String mncstring = null;
		try {
			int mnc = ctx.getResources().getConfiguration().mnc;
			mncstring = String.valueOf(mnc);
		} catch (Exception e) {

		}
		return mncstring;
	}

	/**
	 * Returns a boolean value indicating if the flight mode is set to ON or
	 * OFF
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 * @return a boolean value indicating if the flight mode is enabled or
	 *         disabled
	 */
	public static boolean isFlightModeOn(Context ctx) {

		boolean returnValue = false;

		// Anything other than 1, including the default 0 when the setting is absent, means flight
		// mode is off.
		int retValue = android.provider.Settings.System.getInt(
				ctx.getContentResolver(),
				android.provider.Settings.System.AIRPLANE_MODE_ON, 0);

		if (retValue == 1)
			returnValue = true;

		return returnValue;
	}

	/**
	 * This method returns the current RINGER mode check
	 * {@link AudioManager#getRingerMode()} doc for more info
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 * @return the AudioManager.RINGER_MODE_xxx
	 */
	public static int getRingerMode(Context ctx) {

		AudioManager audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);

		return audioManager.getRingerMode();
	}

	/**
	 * This method sets the current Ringer mode to a defined cycle of mode (
	 * {@link AudioManager#RINGER_MODE_SILENT}, {@link AudioManager#RINGER_MODE_VIBRATE},
	 * {@link AudioManager#RINGER_MODE_NORMAL})
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 */
	public static void cycleRingerMode(Context ctx) {

		AudioManager audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);

		// The cycle runs SILENT, VIBRATE, NORMAL, then back to SILENT. Any mode not listed also
		// goes to SILENT.
		switch (audioManager.getRingerMode()) {

		case AudioManager.RINGER_MODE_SILENT:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;

		default:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		}
	}

	/**
	 * Returns a boolean value indicating if the sim is ready or not
	 * 
	 * @param ctx
	 *            the {@link Context} related to Application
	 * @return a boolean value indicating if sim is ready or not
	 */
	public static boolean isSimReady(Context ctx) {

		TelephonyManager tel = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A missing telephony service counts as not ready.
		return ((tel != null) && (tel.getSimState() == TelephonyManager.SIM_STATE_READY));
	}

	/**
	 * Check if the extarnal memory is inserted or not
	 * 
	 * @return true if the external memory is inserted
	 */
	public static boolean isExternalMemoryInserted() {
		String state = Environment.getExternalStorageState();

		// Read-only media counts as inserted.
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(state));
	}

	/**
	 * Gets a boolean value telling if the device is currently in international
	 * roaming
	 * 
	 * @param context
	 *            the {@link Context} related to Application
	 * @return a boolean value indicating if the device is currently in
	 *         international roaming
	 */
	public static Boolean isInternationalRoaming(Context context) {
		Boolean returnvalue = false;
		// A non-null override wins, whether it is true or false.
		if (Settings.nfrRoaming != null) {
			returnvalue = Settings.nfrRoaming;
		} else {
			try {
				TelephonyManager tel = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				// Always get first 3 characters (mcc) of the given string used
				// as parameter
				returnvalue = !tel.getNetworkOperator().substring(0, 3)
						.equals(getMcc(context));
			} catch (Exception e) {
				returnvalue = false;
			}
		}

		return returnvalue;
	}

	/**
	 * Returns a boolean value indicating if the mobile network is available or not
	 * 
	 * @param appcontext
	 *            the {@link Context} related to Application
	 * @return a boolean value indicating if the mobile network is available or not
	 */
	public static boolean isMobileAvailable(Context appcontext) {

		TelephonyManager tel = (TelephonyManager) appcontext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only an empty operator string counts as unavailable. A null one counts as available.
		return ((tel.getNetworkOperator() == null || !tel.getNetworkOperator().equals("")));
	}

	/**
	 * Gets an integer value telling the current battery level
	 * 
	 * @param appcontext
	 *            the {@link Context} related to Application
	 * @return an integer value indicating the current battery level
	 */
	public static int getBatteryLevel(Context appcontext) {
		float batteryLevel = 0;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = null;
		try {
			batteryStatus = appcontext.getApplicationContext()
					.registerReceiver(null, ifilter);
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,
					-1);
			int scale = batteryStatus
					.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// For example, level 45 with scale 50 gives 90.0. A missing extra gives -1, so -1/-1
			// gives 100.
			batteryLevel = (float) ((float) level / scale * 100.0);

			AdvLog.d("batteryLevel: " + batteryLevel);
			return (int) Math.round(batteryLevel);
		} catch (Exception e) {
			AdvLog.e("batteryLevel: strange behavior [batteryStatus="
					+ (batteryStatus == null ? "null" : "object loaded") + "]");
		}

		// Reached only when the broadcast could not be read.
		return 0;
	}

	/**
	 * Gets an integer value telling the current sdcard level
	 * 
	 * @return an integer value indicating the current sdcard level
	 */
	@SuppressWarnings("deprecation")
	public static int getSDCardMemoryLevel() {
		// Stays at -1 when storage is not mounted, which tells callers apart from a real 0%.
		int level = -1;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState())) {
			File stat = Environment.getExternalStorageDirectory();
			long blockSize = stat.getTotalSpace();
			blockSize -= ((long) stat.getFreeSpace());

			// The used fraction is (total - free) / total. For example, 8 GB total and 2 GB free
			// gives 0.75, which becomes 75.
			double sdcardLevel = blockSize / (double) stat.getTotalSpace();
			AdvLog.d("sdcardLevel: " + sdcardLevel);
			level = (int) Math.round(100 * sdcardLevel);
		}

		return level;
	}

	/**
	 * Gets an integer value telling the current internal memory level
	 * 
	 * @return an integer value indicating the current internal memory level
	 */
	public static int getInternalMemoryLevel() {
		File stat = Environment.getDataDirectory();
		long blockSize = stat.getTotalSpace();
		blockSize -= ((long) stat.getFreeSpace());

		// Same used-space ratio as the SD card, measured on the data directory.
		double internalLevel = blockSize / (double) stat.getTotalSpace();
		AdvLog.d("internalLevel: " + internalLevel);
		return (int) Math.round(100 * internalLevel);
	}

	 public static String getOperatorName(Context context) {
	 TelephonyManager telephonyManager = (TelephonyManager)
	 context.getSystemService(Context.TELEPHONY_SERVICE);
	 return telephonyManager.getNetworkOperatorName();
	 }

	/**
	 * Vibrates the phone for a short time
	 * 
	 * @param context
	 *            the {@link Context} related to Application
	 */
	public static void vibrate(Context context) {
		Vibrator v = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (v.hasVibrator()) {
			// The vibration lasts 200 milliseconds.
			v.vibrate(200);
		} else {
			AdvLog.d("No vibration service is available");
		}
	}

}
