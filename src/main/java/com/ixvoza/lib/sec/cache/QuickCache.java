/*
 * Keeps three independent boolean flags, for mobile, Wi-Fi and roaming, with no in-memory state,
 * so each value survives process restarts. Every setter goes through set, and every getter only
 * checks whether that flag's marker file exists.
 */
package com.ixvoza.lib.sec.cache;

import android.content.Context;

import com.ixvoza.lib.sec.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public final class QuickCache {

    public static final String MOBILE = "seclib_mobile.me";

    public static final String ROAMING = "seclib_roaming.me";

    public static final String WIFI = "seclib_wifi.me";

    private QuickCache() {
    }

    public static void setMobile(final Context context, final boolean value) {
        set(context, value, MOBILE);
    }

    public static boolean isMobile(final Context context) {
        return new File(context.getFilesDir() + MOBILE).exists();
    }

    public static void setWifi(final Context context, final boolean value) {
        set(context, value, WIFI);
    }

    public static boolean isWifi(final Context context) {
        return new File(context.getFilesDir() + WIFI).exists();
    }

    public static void setRoaming(final Context context, final boolean value) {
        set(context, value, ROAMING);
    }

    public static boolean isRoaming(final Context context) {
        return new File(context.getFilesDir() + ROAMING).exists();
    }

    // The flag is stored as the presence of a marker file.
    private static void set(final Context context, final boolean value, final String file) {
        // The path is built the same way as in the getters, so a flag written here is the one they
        // read back.
        final File filePath = new File(context.getFilesDir() + file);
        try {
            if (value) {
                // Setting true twice is harmless because createNewFile leaves an existing file
                // alone, and delete on a missing file does nothing.
                filePath.createNewFile();
            } else {
                filePath.delete();
            }
        } catch (final IOException e) {
            // Only file creation throws this, so on failure the flag simply stays unset.
            LogUtils.e("IOException", e);
        }
    }
}
