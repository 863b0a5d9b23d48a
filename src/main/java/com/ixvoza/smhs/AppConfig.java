package com.ixvoza.smhs;

/**
 * Static, app-wide settings that can be changed at runtime. A null value or false flag means that
 * option is not in use.
 */
public class AppConfig {
    public static String apiUrl = "http://start.portal.example/ssp/api";
    public static String setupApiUrl = "http://setup.start.portal.example/ssp/api";
    public static String secureApiUrl = "https://start.portal.example/ssp/api";
    public static String altApiUrl = null;
    public static String altApiUrlTwo = null;
    public static String beVersion = "1.0";
    public static boolean overrideEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean customEnabled = false;
    public static boolean extraEnabled = false;
    public static String overrideValue = null;
    public static String customValue = null;
    public static String extraValue = null;
    public static String presetValue = null;
    public static String fallbackValue = null;
    public static boolean presetEnabled = false;
    public static String pendingValue = null;
    public static Boolean optionalFlag = null;
    public static String storedValue = null;
    public static String spareValue = null;
    public static boolean spareEnabled = false;
    /**
     * 7200000 ms is 2 hours.
     */
    public static long sessionTimeoutMillis = 7200000L;
    public static String sspTag = "ssp";
    public static String keyString = "ikceoynsp";
    public static String reservedValue = null;
}
