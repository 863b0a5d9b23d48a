/*
 * Holds process-wide settings as public static mutable fields that any class reads or assigns
 * directly, with no accessors or synchronisation. Defaults come from the field initialisers. The
 * application's onCreate builds a DebugConfig before it reads debugEnabled, and it logs beVersion
 * at startup.
 */
package com.ixvoza.smhs;

public class AppConfig {
    public static String apiUrl = "http://start.portal.example/ssp/api";
    public static String setupApiUrl = "http://setup.start.portal.example/ssp/api";
    public static String secureApiUrl = "https://start.portal.example/ssp/api";
    public static String altApiUrl = null;
    public static String altApiUrlTwo = null;
    public static String beVersion = "1.0";
    public static boolean overrideEnabled = false;
    /**
     * Read in DiscoverApplication.onCreate right after the DebugConfig is built. When it is false
     * there, FileLogger.release is called before the startup info is logged.
     */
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
    /**
     * Boxed Boolean, so it has a third state, null, distinct from true and false.
     */
    public static Boolean optionalFlag = null;
    public static String storedValue = null;
    public static String spareValue = null;
    public static boolean spareEnabled = false;
    /**
     * Milliseconds: 7,200,000 / 1,000 / 60 / 60 = 2 hours.
     */
    public static long sessionTimeoutMillis = 7200000L;
    public static String sspTag = "ssp";
    public static String keyString = "ikceoynsp";
    public static String reservedValue = null;
    /**
     * Values below are set from the debug config file (util/DebugConfig); null or false means
     * not set.
     */
    public static String webUrl = null;
    public static String userAgent = null;
    public static String tac = null;
    public static String msisdn = null;
    public static boolean noCache = false;
    public static String previewDate = null;
    public static String mcc = null;
    public static String vfUpdates = null;
    public static String marketPackage = null;
    public static boolean disableParallelRequests = false;
    public static boolean smapiLogs = false;
    public static boolean smapiTestServer = false;
    public static boolean dumpDb = false;
    public static String polluxEnv = null;
}
