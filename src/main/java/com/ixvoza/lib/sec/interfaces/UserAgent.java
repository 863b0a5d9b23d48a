/*
 * Builds a user-agent string in the shape of the platform's default Dalvik agent from VM and Build
 * properties.
 */
package com.ixvoza.lib.sec.interfaces;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(4)
public final class UserAgent {

    private UserAgent() {
    }

    public static String getUserAgent() {
        final StringBuilder result = new StringBuilder();
        result.append("Dalvik/");
        result.append(System.getProperty("java.vm.version"));
        result.append(" (Linux; U; Android ");
        final String version = Build.VERSION.RELEASE;
        // An empty release string is replaced by "1.0" so the Android version slot is never blank.
        if (version.length() > 0) {
            result.append(version);
        } else {
            result.append("1.0");
        }
        // The model is added only on release builds; a preview build with another codename leaves
        // it out. For example, VM "2.1.0", release "13", model "M1" and id "AB12" give
        // "Dalvik/2.1.0 (Linux; U; Android 13; M1 Build/AB12)".
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                result.append("; ");
                result.append(model);
            }
        }
        final String id = Build.ID;
        // An empty build id drops the whole " Build/" part instead of leaving an empty tag.
        if (id.length() > 0) {
            result.append(" Build/");
            result.append(id);
        }
        result.append(")");
        return result.toString();
    }
}
