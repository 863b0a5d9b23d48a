/*
 * Builds descriptive strings about the device, its SIM, the roaming network and the active
 * connection from Android's telephony and connectivity services. The device, SIM and roaming
 * strings are comma-separated key:value lists in which a null or empty value prints as "Unknown".
 * IMEI and IMSI reads first pass a READ_PHONE_STATE check. MCC and MNC are taken as the first
 * three and next two characters of an IMSI-like string.
 */
package com.ixvoza.lib.sec.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixvoza.lib.sec.interfaces.ActiveNetworkInfo;

import java.security.InvalidParameterException;
import java.util.Set;

public final class TelephonyUtils
{
	/**
	 * The first 8 digits of an IMEI form the TAC.
	 */
	private static final int TAC_LENGTH = 8;
	/**
	 * The MCC is 3 characters and the MNC the next 2, which makes 5 in total.
	 */
	private static final int MCCMNC_LENGTH = 5;

	private TelephonyUtils()
	{
		// Prevent instantiation
	}

	/**
	 * Uses the type name for Wi-Fi and the subtype name otherwise, then appends the subtype names
	 * in parentheses joined by '|', giving for example "X(a|b)". With no subtype names the
	 * parentheses are left out. No active network gives "NONE_ACTIVE".
	 */
	public static String getConnectivityInfo(Context context)
	{
		String connectivityInfo;

		ActiveNetworkInfo activeNetworkInfo = ActiveNetworkInfo.get(context);

		if (activeNetworkInfo == null)
		{
			connectivityInfo = "NONE_ACTIVE";
		}
		else
		{
			String type;
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				type = activeNetworkInfo.getTypeName();
			}
			else
			{
				type = activeNetworkInfo.getSubtypeName();
			}

			Set<String> subtypeNames = activeNetworkInfo.getSubtypeNames();

			StringBuilder sb = new StringBuilder();
			sb.append(type);

			if (subtypeNames.size() > 0)
			{
				sb.append("(");
				boolean first = true;

				for (String subtypeName : subtypeNames)
				{
					if (first)
					{
						first = false;
					}
					else
					{
						sb.append('|');
					}

					sb.append(subtypeName);
				}

				sb.append(")");
			}

			connectivityInfo = sb.toString();
		}

		return connectivityInfo;
	}

	/**
	 * Returns null when the telephony service is unavailable. Without the permission the IMEI is
	 * null, so its TAC is null too and the result begins "imei:Unknown,tac:Unknown,".
	 */
	public static String getDevice(Context context)
	{
		String device = null;

		String android_id;
		String imei;

		if (context == null)
		{
			throw new InvalidParameterException("context must not be NULL");
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null)
		{
			if (checkHasPhoneStatePermission(context)) {
				imei = telephonyManager.getDeviceId();
			} else {
				imei = null;
			}
			android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			StringBuilder sb = new StringBuilder();
			sb.append("imei:").append(validate(imei)).append(",");
			sb.append("tac:").append(validate(TelephonyUtils.getTacFromImei(imei))).append(",");
			sb.append("android-id:").append(validate(android_id));
			device = sb.toString();
		}

		return device;
	}

	/**
	 * An IMEI shorter than 8 characters is returned whole, and null or empty gives null. A
	 * 15-digit IMEI yields its first 8 digits.
	 */
	public static String getTacFromImei(String imei)
	{
		String tac;

		if (imei == null || imei.length() == 0)
		{
			tac = null;
		}
		else if (imei.length() >= TAC_LENGTH)
		{
			tac = imei.substring(0, TAC_LENGTH);
		}
		else
		{
			tac = imei;
		}

		return tac;
	}

	public static String getSim(Context context)
	{
		String sim = null;

		String imsi;
		String mcc;
		String mnc;

		if (context == null)
		{
			throw new InvalidParameterException("context must not be NULL");
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null)
		{
			if (checkHasPhoneStatePermission(context)) {
				imsi = telephonyManager.getSubscriberId();
			} else {
				imsi = null;
			}
			mcc = TelephonyUtils.getMccFromImsi(imsi);
			mnc = TelephonyUtils.getMncFromImsi(imsi);

			StringBuilder sb = new StringBuilder();
			sb.append("mcc:").append(validate(mcc)).append(",");
			sb.append("mnc:").append(validate(mnc)).append(",");
			sb.append("imsi:").append(validate(imsi));
			sim = sb.toString();
		}

		return sim;
	}

	/**
	 * Returns null unless the device is roaming. When it is, the network operator string is read
	 * without a permission check and split into MCC and MNC as if it were an IMSI.
	 */
	public static String getRoaming(Context context)
	{
		String roaming = null;

		String networkOperator;
		String imsi;
		String mcc;

		if (context == null)
		{
			throw new InvalidParameterException("context must not be NULL");
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null)
		{
			if (telephonyManager.isNetworkRoaming())
			{
				networkOperator = telephonyManager.getNetworkOperator();
				imsi = networkOperator;
				mcc = TelephonyUtils.getMccFromImsi(imsi);

				StringBuilder sb = new StringBuilder();
				sb.append("mcc:").append(validate(mcc)).append(",");
				sb.append("mnc:").append(validate(TelephonyUtils.getMncFromImsi(imsi)));
				roaming = sb.toString();
			}
		}

		return roaming;
	}

	/**
	 * Returns null for strings shorter than 5 characters, so "12345678" gives "123" and "1234"
	 * gives null.
	 */
	public static String getMccFromImsi(String imsi)
	{
		String mcc = null;

		if (imsi != null && imsi.length() != 0 && imsi.length() >= MCCMNC_LENGTH)
		{
			mcc = imsi.substring(0, 3);
		}

		return mcc;
	}

	/**
	 * Same length rule as the MCC, so "12345678" gives "45".
	 */
	public static String getMncFromImsi(String imsi)
	{
		String mnc = null;

		if (imsi != null && imsi.length() != 0 && imsi.length() >= MCCMNC_LENGTH)
		{
			mnc = imsi.substring(3, MCCMNC_LENGTH);
		}

		return mnc;
	}

	private static String validate(String val)
	{
		return val == null || val.length() == 0 ? "Unknown" : val;
	}

	/**
	 * Below API 23 permissions are granted at install, so true is assumed. From 23 on, the runtime
	 * grant is checked.
	 */
	private static boolean checkHasPhoneStatePermission(Context context) {
		boolean hasPermission = true;

		if (Build.VERSION.SDK_INT < 23) {
			LogUtils.i("Has permission for phone state due to lower version than Android M.");
		} else {
			hasPermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED;
			LogUtils.i("PhoneState-permission is granted: " + hasPermission);
		}

		return hasPermission;
	}
}
