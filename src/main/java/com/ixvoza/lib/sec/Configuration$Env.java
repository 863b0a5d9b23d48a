package com.ixvoza.lib.sec;

import com.ixvoza.lib.sec.utils.LogUtils;

import java.util.Locale;

public enum Configuration$Env {
    PROD("https://api.provider.example/2/oauth/access-token", "https://api.provider.example/sec",
            "https://events.provider.example"), REFERENCE(
            "https://apisit.provider.example/2/oauth/access-token",
            "https://apisit.provider.example/sec", "https://events-pre.provider.example"), DEV_QA(
            "http://10.0.2.2:8888/oauth.php", "http://10.0.2.2:8888/homedoc.php", "http://10.0.2.2:8888/homedoc-sec.php");

    private String mOAuthUrl;
    private String mUrl;
    private String mOverrideUrl;

    private Configuration$Env(String oauthUrl, String url, String overrideUrl) {
        this.mOAuthUrl = oauthUrl;
        this.mUrl = url;
        this.mOverrideUrl = overrideUrl;
    }

    /**
     * The auth flag wins over the override flag: getUrl(true, true) returns the OAuth URL.
     */
    public String getUrl(boolean isAuth, boolean isOverride) {
        return (isAuth) ? mOAuthUrl : (isOverride) ? mOverrideUrl : mUrl;
    }

    /**
     * Matches the enum name ignoring surrounding spaces and case, so " prod " gives PROD. Null or
     * unknown names log a warning and fall back to PROD.
     */
    public static Configuration$Env getEnv(String value) {
        for (Configuration$Env env : Configuration$Env.values()) {
            if (value != null && env.name().equals(value.trim().toUpperCase(Locale.UK))) {
                return env;
            }
        }
        LogUtils.w("Unknown environment name [" + value + "]");
        return PROD;
    }

}
