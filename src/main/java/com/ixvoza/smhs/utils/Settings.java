/*
 * Holds application-wide values in static fields, with no instance state. Fields marked final are
 * fixed constants; the non-final ones prefixed nfr are overrides that can be reassigned at runtime
 * and are read directly by helpers such as PhoneManager, where a null or empty string means no
 * override and the device value is used instead.
 */
package com.ixvoza.smhs.utils;

import android.net.Uri;

public class Settings {

	// Application settings
	public static final String APPLICATION_NAME = "SMHS";

	public static final String DUMMY_USER_AGENT = "DUMMY USER AGENT";
	/**
	 * Returned by PhoneManager.getImsi when the subscriber id is null or reading it throws.
	 */
	public static final String IMSI_UNDEFINED = "imsi_undefined";
	/**
	 * Fallback of PhoneManager.getTACCode when there is no nfrTac override and copying the first 8
	 * characters of the device id throws, for instance when the id is null or shorter than 8.
	 */
	public static final String DEFAULT_TAC_CODE = "35316605";
	public static final boolean ENABLE_GZIP = false;
	public static final String CACHE_FILE_EXTENSION = "cache";

	// Timers settings
	public static final int DEFAULT_INTERVAL_GLOBAL = 720;
	public static final int DEFAULT_INTERVAL_CONFIGURATION = 1440;
	public static final int DEFAULT_INTERVAL_SELFUPDATE = 1440;

	public static final int REFRESH_RANDOM_FACTOR = 360; // Range: 0 - x mins
	public static final int RETRYAFTER_DEFAULT = 600;
	public static final int MAX_DATAREFRESH_ATTEMPTS = 3;

	public static final int MAX_CONNECTIONS_PER_ROUTE = 5;
	public static final int DLTHREAD_ALLOWED_JSONS = 5;
	public static final int DLTHREAD_ALLOWED_IMAGES = 3;

	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int SOCKET_TIMEOUT = 30000;
	public static final int DEFAULT_KEEP_ALIVE = 30000;

	/**
	 * 1209600000 is 14 × 86,400,000 and still fits in an int literal; the four-week value below,
	 * 2419200000, exceeds Integer.MAX_VALUE (2147483647) and so needs the L suffix.
	 */
	public static final long USER_LAST_INTERACTION_MIN_TIME = 1209600000; // Two
																			// weeks
	public static final long USER_LAST_INTERACTION_MAX_TIME = 2419200000L; // Four
																			// weeks
	public static final int EE_SEQUENCE = 7;

	// Network settings
	public static final String SUPERDEVICE_USER_AGENT = "superdevice";
	/**
	 * PhoneManager.getUserAgent reads none of these fixed strings: it returns nfrUserAgent when
	 * set and otherwise the WebView string, so one of them takes effect there only once assigned
	 * to nfrUserAgent.
	 */
	public static final String GALAXY_I9000_FROYO_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.2; en-gb; GT-I9000 Build/FROYO) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	public static final String VERTICAL_USER_AGENT = "Vodafone/1.0/GT-I8320/i8320BUIH8-2 Java/VF-Java/1.0 Profile/MIDP-2.1 JAVAFX-1.1 Configuration/CLDC-1.1 UNTRUSTED/1.0";
	public static final String HTCDESIRE_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.1-update1; en-gb; HTC Desire 1.24.161.3 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
	public static final String DESIRE_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.2; en-gb; HTC Desire Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	public static final String MAGIC_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 1.6; it-it; HTC Magic Build/DRC92) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";
	public static final String MIMMY_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.1-update1; sv-se; SonyEricssonU20i Build/2.0.A.0.504) AppleWebKit/530.17+ (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
	public static final String ZTE945_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.1-update1; en-gb; VF945 Build/VF945_V02c_DE) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
	public static final String BUZZ_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.1-update1; en-gb; HTC Wildfire Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
	public static final String RACHEL_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 1.6; en-gb; SonyEricssonX10i Build/R1AA044) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";
	public static final String MSISDN_POSTPAID = "351900000001";
	public static final String MSISDN_PREPAID = "351900000002";

	// Overridable preferences
	public static String nfrApiUrl = "http://smhs.example/smhs";
	public static String nfrWifiHttpsApiUrl = "https://smhs.example/smhs";
	public static String nfrBeVersion = "3.0";
	public static boolean nfrLogs = false;
	/**
	 * Null or empty makes getUserAgent build a temporary WebView to read the device string
	 * instead.
	 */
	public static String nfrUserAgent = null;
	public static String nfrTac = null;
	public static String nfrMsisdn = null;
	public static boolean nfrNoCache = false;
	
	public static boolean nfrRequestID = false;
	public static String nfrEnvironment = null;
	public static String nfrPreviewDate = null;
	public static boolean nfrDisableRandomization =false;
	/**
	 * A Boolean object, so null means not forced: isInternationalRoaming returns any non-null
	 * value as is, and otherwise compares the first three characters of the network operator with
	 * getMcc.
	 */
	public static Boolean nfrRoaming = null;
	/**
	 * Null or empty makes getMcc use the configuration mcc; since isInternationalRoaming compares
	 * against getMcc, setting this also changes the roaming result.
	 */
	public static String nfrMcc = null;
	public static String nfrVfupdates = null;
	public static String nfrMarketPackage = null;

	public static final String PRE_PROD = "http://smhs-pre.example/bepre1/smhs";
	public static final String PROD = "http://smhs.example/smhs";
	public static final String WIFIHTTPSPROD = "https://smhs.example/smhs";
	public static final String DEV_QA = "http://qa-server.example:9996/smhs";
	public static final String WIFIHTTPS_DEV_QA = "https://qa-server.example:9943/smhs";
	public static final String DEV_LORENZO = "http://192.168.100.104/~devuser/smhs";

	public static final String TAC_TEST_UK_1 = "35196104";
	public static final String TAC_TEST_UK_2 = "99999947";
	public static final String TAC_TEST_UK_3 = "35835502";
	public static final String TAC_TEST_UK_4 = "24233423";
	public static final String TAC_TEST_UK_5 = "35865601";
	

	// Debug filenames
	public static final String debugConfigFile = "smhs_debug_config";
	public static final String logFile = "smhs_debug_log";
	public static final String dbDumpFile = "smhs_debug_dbdump";

	// Other settings
	public static boolean nfrDisableParallelRequests = false;
	public static final int DEFAULT_BUFFER_SIZE = 32 * 1024;
	public static final String SNIPPET_SPACES = "";
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000 is computed in int and stays below 2,147,483,647, so
	 * widening to long is exact; a 30-day product (2,592,000,000) would overflow before widening.
	 */
	public static final long BYTES_CACHE_EXPIRE_TIME = 1000 * 60 * 60 * 24 * 7;
	public static final long IMAGES_NEXT_RETRY_TS = 1000 * 60 * 10;
	public static final String PACKAGENAME_APPSELECT = "com.ixvoza.shop";

	public static final String INTERNAL_RESOURCE = "file";
	public static final Uri INTERNAL_RESOURCE_URI_SCHEME = Uri.parse("file://");
	public static final String INTERNAL_RESOURCE_PREFIX = "moduleicon_";

	/**
	 * Not final, so it can be changed at runtime; the product, 7,200,000, is computed in int like
	 * the constants above.
	 */
	public static long nfrHtcBlinkfeedRefreshTime = 1000 * 60 * 60 * 2;

	public static String acceptlanguage = "en-gb";
	
	public static final String FALLBACK_OPCO ="UK";

}
