/*
 * Reports whether the device is roaming according to TelephonyManager. When the telephony service
 * is unavailable, as on devices without telephony, the answer is false rather than an exception.
 */
package com.ixvoza.lib.sec.interfaces;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.InvalidParameterException;

public final class NetworkRoaming {

    private static Boolean sMockRoamingState = null;

    private NetworkRoaming() {
    }

    public static boolean isRoaming(final Context context) {
        return internalIsRoaming(context);
    }

    private static boolean internalIsRoaming(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? false : telephonyManager.isNetworkRoaming();
    }

    public static synchronized void setMockRoaming(final Boolean roamingState) {
        throw new InvalidParameterException();
    }
}
