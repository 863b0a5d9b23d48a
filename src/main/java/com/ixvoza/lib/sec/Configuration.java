/*
 * Holds the library's validated settings: the application id, the client version, the target
 * environment, optional client credentials, and switches for logging and the crash handler. The
 * nested Env enum binds each environment to three endpoint URLs, which are an OAuth token URL, a
 * main service URL and an override URL, and getUrl chooses among them. A Configuration is set up
 * through its constructor and afterwards only read through getters.
 */
package com.ixvoza.lib.sec;

import android.text.TextUtils;

import com.ixvoza.lib.sec.utils.LogUtils;

import java.security.InvalidParameterException;
import java.util.Locale;

public final class Configuration {

    public enum Env {
        PROD("https://api.provider.example/2/oauth/access-token", "https://api.provider.example/sec",
                "https://events.provider.example"), REFERENCE(
                "https://apisit.provider.example/2/oauth/access-token",
                "https://apisit.provider.example/sec", "https://events-pre.provider.example"), DEV_QA(
                "http://10.0.2.2:8888/oauth.php", "http://10.0.2.2:8888/homedoc.php", "http://10.0.2.2:8888/homedoc-sec.php");

        private String mOAuthUrl;
        private String mUrl;
        private String mOverrideUrl;

        private Env(String oauthUrl, String url, String overrideUrl) {
            this.mOAuthUrl = oauthUrl;
            this.mUrl = url;
            this.mOverrideUrl = overrideUrl;
        }

        public String getUrl(boolean isAuth, boolean isOverride) {
            // The auth flag wins over the override flag: getUrl(true, true) returns the OAuth URL,
            // and the override URL is returned only for (false, true).
            return (isAuth) ? mOAuthUrl : (isOverride) ? mOverrideUrl : mUrl;
        }

        /**
         * Matches after trimming and upper-casing with a fixed locale, so " dev_qa " finds DEV_QA
         * whatever the device language; null or unknown names log a warning and fall back to PROD
         * instead of failing.
         */
        public static Env getEnv(String value) {
            for (Env env : Env.values()) {
                if (value != null && env.name().equals(value.trim().toUpperCase(Locale.UK))) {
                    return env;
                }
            }
            LogUtils.w("Unknown environment name [" + value + "]");
            return PROD;
        }

    }

    private boolean mCrashHandler;
    private boolean mLogging;
    private String mAppId;
    private String mClientId;
    private String mClientSecret;
    private String mClientVersion;
    private Env mEnvironment;

    /**
     * Create a configuration and validate the configuration.
     * 
     * @param appId
     *            the application ID
     * @param clientVersion
     *            the client version
     * @param environment
     *            the environment
     * @param clientId
     *            the APIX client ID
     * @param clientSecret
     *            the APIX client secret
     * @param isLogging
     *            true to enable verbose logging
     * @param isCrashHandler
     *            true to enable the Crash Handler
     */
    public Configuration(String appId, String clientVersion, Env environment,
            String clientId, String clientSecret, boolean isLogging, boolean isCrashHandler) {

        if (appId == null) {
            throw new InvalidParameterException("appId must not be NULL");
        }

        if (clientVersion == null) {
            throw new InvalidParameterException("clientVersion must not be NULL");
        }

        if (environment == null) {
            throw new InvalidParameterException("environment must not be NULL");
        }

        this.mAppId = appId;
        this.mClientVersion = clientVersion;
        this.mEnvironment = environment;
        // Client id and secret may be null or empty; they are not validated here, and
        // isConfiguredForApix reports whether both were supplied.
        this.mClientId = clientId;
        this.mClientSecret = clientSecret;
        this.mLogging = isLogging;
        this.mCrashHandler = isCrashHandler;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public Env getEnvironment() {
        return mEnvironment;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public boolean isConfiguredForApix() {
        // Both values must be non-null and non-empty, so supplying only one of them counts as not
        // configured.
        return !TextUtils.isEmpty(mClientId) && !TextUtils.isEmpty(mClientSecret);
    }

    public boolean isLoggingEnabled() {
        return mLogging;
    }

    public boolean isCrashHandler() {
        return mCrashHandler;
    }

}
