/*
 * Takes a snapshot of the currently active network from ConnectivityManager, together with the set
 * of subtype names seen across every network the device reports. get checks the context and
 * returns null when there is no active network. The fields are final and filled once by the
 * constructor, so a snapshot does not follow later connectivity changes.
 */
package com.ixvoza.lib.sec.interfaces;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

public final class ActiveNetworkInfo {

    private static ActiveNetworkInfo sMockNetworkInfo = null;

    private final boolean mConnected;

    private final Set<String> mTypes;

    private final int mType;

    private final String mTypeName;

    private final String mSubtypeName;

    public ActiveNetworkInfo(final int type, final String typeName, final String subtypeName, final boolean connected, final Set<String> types) {
        mType = type;
        mTypeName = typeName;
        mSubtypeName = subtypeName;
        mConnected = connected;
        // The set is stored as passed, not copied, so later changes by the caller show through
        // getSubtypeNames.
        mTypes = types;
    }

    public static ActiveNetworkInfo get(final Context context) {
        if (context == null) {
            throw new InvalidParameterException("context must not be NULL");
        }
        return getActiveNetworkInfo(context);
    }

    /**
     * The NewApi warning is suppressed because getAllNetworks, which needs Lollipop, is reached
     * only in the SDK-guarded branch of getSubtypeNames.
     */
    @SuppressLint("NewApi")
    private static ActiveNetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // A device without a connectivity service fails here instead of returning a misleading
            // null that would mean "no active network".
            throw new InvalidParameterException("ConnectivityManager must not be NULL");
        }
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo == null ? null : new ActiveNetworkInfo(activeNetworkInfo.getType(), activeNetworkInfo.getTypeName(), activeNetworkInfo.getSubtypeName(), activeNetworkInfo.isConnected(), getSubtypeNames(connectivityManager));
    }

    private static Set<String> getSubtypeNames(final ConnectivityManager connectivityManager) {
        // A HashSet drops duplicates, so two networks that both report "LTE" give a single entry.
        final Set<String> subtypes = new HashSet<String>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (final NetworkInfo info : connectivityManager.getAllNetworkInfo()) {
                // Null entries and networks whose subtype is NETWORK_TYPE_UNKNOWN are skipped,
                // which leaves out networks that report no subtype at all.
                if (info != null && info.getSubtype() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    subtypes.add(info.getSubtypeName());
                }
            }
        } else {
            // On Lollipop and later each Network handle is resolved to its NetworkInfo, which can
            // be null for a network that has already gone.
            for (final Network network : connectivityManager.getAllNetworks()) {
                final NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info != null && info.getSubtype() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    subtypes.add(info.getSubtypeName());
                }
            }
        }
        return subtypes;
    }

    public int getType() {
        return mType;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String getSubtypeName() {
        return mSubtypeName;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Set<String> getSubtypeNames() {
        // Returns the stored set itself, so changes made by a caller change this snapshot too.
        return mTypes;
    }

    public static synchronized void setMockActiveNetworkInfo(final ActiveNetworkInfo mockActiveNetworkInfo) {
        throw new InvalidParameterException();
    }
}
