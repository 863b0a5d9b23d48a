/*
 * Persists one Configuration in a private SharedPreferences file as seven separate keys and
 * rebuilds it on demand. setConfiguration writes every key, isSetup reports whether all seven are
 * present, and getConfiguration rebuilds a Configuration only in that case. isUpgrade compares a
 * new configuration's client version with the cached one, so it must run before setConfiguration
 * stores the new values, or it will always see matching versions.
 */
package com.ixvoza.lib.sec.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.Configuration.Env;
import com.ixvoza.lib.sec.utils.SharedPreferencesUtils;

import java.security.InvalidParameterException;

public final class ConfigurationCache {

    private static final String KEY_APPLICATION_ID = "KEY_APPLICATION_ID";

    private static final String KEY_CLIENT_ID = "KEY_CLIENT_ID";

    private static final String KEY_CLIENT_SECRET = "KEY_CLIENT_SECRET";

    private static final String KEY_CLIENT_VERSION = "KEY_CLIENT_VERSION";

    private static final String KEY_CRASH_HANDLER = "KEY_CRASH_HANDLER";

    private static final String KEY_ENVIRONMENT = "KEY_ENVIRONMENT";

    private static final String KEY_LOGGING = "KEY_LOGGING";

    public static final String PREFS_FILE = "seclib_configuration";

    private final SharedPreferences mSharedPreferences;

    /**
     * A null context throws at once rather than failing later inside getSharedPreferences.
     */
    public ConfigurationCache(final Context context) {
        if (context == null) {
            throw new InvalidParameterException();
        }
        mSharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public boolean isSetup() {
        // A file with only some of the keys, for example when a write never completed, counts as
        // not set up, and getConfiguration then returns null.
        return mSharedPreferences.contains(KEY_APPLICATION_ID) && mSharedPreferences.contains(KEY_CLIENT_VERSION) && mSharedPreferences.contains(KEY_ENVIRONMENT) && mSharedPreferences.contains(KEY_LOGGING) && mSharedPreferences.contains(KEY_CRASH_HANDLER) && mSharedPreferences.contains(KEY_CLIENT_ID) && mSharedPreferences.contains(KEY_CLIENT_SECRET);
    }

    public void setConfiguration(final Configuration configuration) {
        if (configuration == null) {
            throw new InvalidParameterException("configuration must not be NULL");
        }
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_APPLICATION_ID, configuration.getAppId());
        editor.putString(KEY_CLIENT_VERSION, configuration.getClientVersion());
        // The enum is stored by its constant name so getConfiguration can restore it with
        // Env.valueOf.
        editor.putString(KEY_ENVIRONMENT, configuration.getEnvironment().name());
        editor.putString(KEY_CLIENT_ID, configuration.getClientId());
        editor.putString(KEY_CLIENT_SECRET, configuration.getClientSecret());
        editor.putBoolean(KEY_LOGGING, configuration.isLoggingEnabled());
        editor.putBoolean(KEY_CRASH_HANDLER, configuration.isCrashHandler());
        SharedPreferencesUtils.apply(editor);
    }

    public Configuration getConfiguration() {
        // The boolean defaults are reached only if a key is absent, which isSetup has already
        // ruled out.
        return isSetup() ? new Configuration(mSharedPreferences.getString(KEY_APPLICATION_ID, null), mSharedPreferences.getString(KEY_CLIENT_VERSION, null), Env.valueOf(mSharedPreferences.getString(KEY_ENVIRONMENT, null)), mSharedPreferences.getString(KEY_CLIENT_ID, null), mSharedPreferences.getString(KEY_CLIENT_SECRET, null), mSharedPreferences.getBoolean(KEY_LOGGING, true), mSharedPreferences.getBoolean(KEY_CRASH_HANDLER, true)) : null;
    }

    public String isUpgrade(final Configuration newConfiguration) {
        if (newConfiguration == null) {
            throw new InvalidParameterException("newConfiguration must not be NULL");
        }
        final Configuration configuration = getConfiguration();
        // Returns the previously cached version when it differs, for example cached "1.2" and new
        // "1.3" gives "1.2"; returns null when nothing is cached or both versions are equal.
        return configuration == null || configuration.getClientVersion().equals(newConfiguration.getClientVersion()) ? null : configuration.getClientVersion();
    }
}
