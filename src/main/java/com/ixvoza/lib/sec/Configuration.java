package com.ixvoza.lib.sec;

import android.text.TextUtils;

import java.security.InvalidParameterException;

public final class Configuration {

    private boolean mCrashHandler;
    private boolean mLogging;
    private String mAppId;
    private String mClientId;
    private String mClientSecret;
    private String mClientVersion;
    private Configuration$Env mEnvironment;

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
    public Configuration(String appId, String clientVersion, Configuration$Env environment,
            String clientId, String clientSecret, boolean isLogging, boolean isCrashHandler) {

        // Only appId, clientVersion and environment are required; client ID and secret may be
        // null, which turns off APIX.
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

    public Configuration$Env getEnvironment() {
        return mEnvironment;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    /**
     * APIX use needs both client ID and secret to be non-empty; one without the other counts as
     * not configured.
     */
    public boolean isConfiguredForApix() {
        return !TextUtils.isEmpty(mClientId) && !TextUtils.isEmpty(mClientSecret);
    }

    public boolean isLoggingEnabled() {
        return mLogging;
    }

    public boolean isCrashHandler() {
        return mCrashHandler;
    }

}
