/*
 * Runs process startup: it turns on WebView cookies, sets up file logging from the debug config,
 * logs device and network facts, and caches the user agent. It then compares the current IMSI with
 * the one kept in SettingsStore to pick one of three cases: a first start, a new subscriber whose
 * cookies and content tables are wiped, or a returning one. Each case makes sure an x-ssp-uuid
 * cookie and a matching stored uuid exist. Finally it starts SmapiManager and, while a stored flag
 * is unset, broadcasts a shortcut removal.
 */
package com.ixvoza.smhs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.app.log.FileLogger;
import com.app.util.RandomStrings;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.network.CookieHelper;
import com.ixvoza.smhs.util.DebugConfig;
import com.ixvoza.smhs.util.NetworkUtils;
import com.ixvoza.smhs.util.PackageUtils;

import java.util.Locale;

public class DiscoverApplication extends Application {

    private String userAgent;

    /**
     * Null until onCreate has run, since the field is only assigned there.
     */
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cookie support is switched on first so the uuid cookie writes later in checkSubscriber
        // go into an accepting store.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);

        FileLogger.init(getString(R.string.app_name));

        DebugConfig debugConfig = new DebugConfig(this);
        // A status of -1 is only logged, and startup goes on with whatever AppConfig holds. The
        // DebugConfig is built before the debugEnabled check below, so anything its constructor
        // writes there is already seen.
        if (debugConfig.getStatus() == -1) {
            FileLogger.error("Error while loading the debug config file: %s", debugConfig.getMessage());
        }
        if (!AppConfig.debugEnabled) {
            FileLogger.release();
        }
        FileLogger.info(debugConfig.getDebugLog());

        FileLogger.info("START>>>>>>>>>>>>>>>>>>>>>>>>>");

        String subscriberIdNumber = NetworkUtils.getImsi(this);

        // Any exception from these diagnostic lookups is caught and logged, so a failing lookup
        // cannot stop onCreate.
        try {
            Locale currentLocale = Locale.getDefault();
            FileLogger.info("###");
            FileLogger.info("### SMHS");
            FileLogger.info("### Version: %s [%d]", PackageUtils.getVersionName(this), PackageUtils.getVersionCode(this));
            FileLogger.info("### Useragent: %s", NetworkUtils.getUserAgentString(this));
            FileLogger.info("### TAC: %s", NetworkUtils.getTac(this));
            FileLogger.info("### IMSI: %s", subscriberIdNumber);
            FileLogger.info("### OpCo: %s", ContentDatabase.getSettingValue(getContentResolver(), "OpCo"));
            FileLogger.info("### Device: %s-%s", currentLocale.getLanguage(), currentLocale.getCountry());
            FileLogger.info("### BE Version: %s", AppConfig.beVersion);
            FileLogger.info("### WIFI: %s", NetworkUtils.getConnectionState(this).name());
            FileLogger.info("### Bearer: %s", NetworkUtils.getBearer(this));
            FileLogger.info("### International roaming: %s", String.valueOf(NetworkUtils.isInternationalRoaming(this)));
            FileLogger.info("###");
        } catch (Exception e) {
            FileLogger.logExceptionWithMessage(e, "Error while printing startup info");
        }

        this.userAgent = NetworkUtils.getUserAgentString(this);
        checkSubscriber();

        SmapiManager.init(this);

        try {
            // The flag is written only after removeShortcut returns, so a Throwable leaves it
            // false and the broadcast is tried again on the next start.
            if (!SettingsStore.getBoolean(getContentResolver(), "appiconadded")) {
                removeShortcut(this);
                SettingsStore.putBoolean(getContentResolver(), "appiconadded", true);
            }
        } catch (Throwable t) {
            FileLogger.error("Error init notification %s", t.getMessage());
        }

    }

    /**
     * The Long.MIN_VALUE default marks a missing first-start time. A stored IMSI and a current
     * IMSI that are both non-null and differ mean a new subscriber. Anything else, including an
     * unreadable IMSI, keeps existing data and only ensures the uuid.
     */
    public void checkSubscriber() {
        String subscriberId = NetworkUtils.getImsi(this);
        String storedSubscriberId = SettingsStore.getString(getContentResolver(), "imsi", null);

        long poll = SettingsStore.getLong(getContentResolver(), "clientfirststarttime", Long.MIN_VALUE);
        if (poll == Long.MIN_VALUE) {
            ContentDatabase.markTermsAccepted(getContentResolver(), subscriberId);
            resetUuidCookie();
            recordPollTimes();
        } else if (subscriberId != null && storedSubscriberId != null && !subscriberId.equals(storedSubscriberId)) {
            // a different subscriber: start over with fresh cookies and data
            FileLogger.info("Clearing cookies");
            CookieHelper cookies = new CookieHelper();
            cookies.clearAllCookies();

            FileLogger.info("Wiping DB");
            // Tables are cleared before markTermsAccepted, so the new terms record is not wiped
            // along with the old subscriber's data.
            ContentDatabase.clearTables(getContentResolver());
            ContentDatabase.markTermsAccepted(getContentResolver(), subscriberId);
            resetUuidCookie();
            recordPollTimes();
        } else {
            ensureUuidCookie();
        }
        // A null or empty IMSI is not stored, so the last known one stays for the next comparison.
        if (!TextUtils.isEmpty(subscriberId)) {
            SettingsStore.putString(getContentResolver(), "imsi", subscriberId);
        }
    }

    /**
     * Does nothing when a uuid is already stored. Otherwise it reuses a per-host x-ssp-uuid cookie
     * from the API URL, so the same id survives, and generates a random one only when that cookie
     * is empty.
     */
    private void ensureUuidCookie() {
        CookieHelper cookies = new CookieHelper();
        String uuid = SettingsStore.getString(getContentResolver(), "uuid", null);
        if (uuid == null) {
            AppSettings appSettings = new AppSettings(this);
            String existingCookie = cookies.getCookieValue(appSettings.getApiUrl(), "x-ssp-uuid");
            if (TextUtils.isEmpty(existingCookie)) {
                uuid = RandomStrings.randomUuid();
            } else {
                uuid = existingCookie;
            }

            // expire the per-host cookies before setting the domain-wide one
            if (!TextUtils.isEmpty(appSettings.getApiUrl())) {
                // A 1970 expiry makes each of these cookies expire at once, and empty URLs are
                // skipped.
                cookies.setCookieWithExpiry(appSettings.getApiUrl(), "x-ssp-uuid", "", "Thu, 01-Jan-1970 00:00:01 GMT");
            }
            if (!TextUtils.isEmpty(appSettings.getApiSecureUrl())) {
                cookies.setCookieWithExpiry(appSettings.getApiSecureUrl(), "x-ssp-uuid", "", "Thu, 01-Jan-1970 00:00:01 GMT");
            }
            if (!TextUtils.isEmpty(appSettings.getWebUrl())) {
                cookies.setCookieWithExpiry(appSettings.getWebUrl(), "x-ssp-uuid", "", "Thu, 01-Jan-1970 00:00:01 GMT");
            }


            // The leading-dot domain lets every subdomain of portal.example receive the cookie.
            // Storing the uuid afterwards makes later starts skip this whole block.
            cookies.setCookieWithExpiry(".portal.example", "x-ssp-uuid", uuid, "Sat, 01-Jan-2050 00:00:01 GMT");
            SettingsStore.putString(getContentResolver(), "uuid", uuid);
        }
    }

    /**
     * Always issues a new uuid and overwrites the stored one. Unlike ensureUuidCookie, it does not
     * expire the per-host cookies first.
     */
    private void resetUuidCookie() {
        CookieHelper cookies = new CookieHelper();
        String uuid = RandomStrings.randomUuid();

        cookies.setCookieWithExpiry(".portal.example", "x-ssp-uuid", uuid, "Sat, 01-Jan-2050 00:00:01 GMT");
        SettingsStore.putString(getContentResolver(), "uuid", uuid);
    }

    private static final String DEBUG_LOG_PATH = Environment.getExternalStorageDirectory() + "/smhs_debug_log";

    private void recordPollTimes() {
        long now = System.currentTimeMillis();
        SettingsStore.putLong(getContentResolver(), "pollux_timeLastPoll", now);
        SettingsStore.putLong(getContentResolver(), "pollux_timelastaction", now);
    }

    /**
     * Broadcasts the launcher uninstall-shortcut action with the app's launch intent and the name
     * Discover. A launcher that handles it removes a shortcut matching both.
     */
    public static void removeShortcut(Context context) {
        Intent shortcut = new Intent();
        Intent shortcutIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Discover");
        shortcut.putExtra("duplicate", false);
        shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        context.sendBroadcast(shortcut);
    }
}
