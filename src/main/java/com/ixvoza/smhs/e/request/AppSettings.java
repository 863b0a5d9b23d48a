/*
 * Gathers per-run request settings from the app's content provider, device services and the static
 * AppConfig values, filling every field through one call to load. AppConfig values, when set,
 * override the stored values for the web URL, both API URLs, the imsi and the updates version. The
 * URL getters pick an override or a stored value, fall back to AppConfig defaults, and prefix a
 * scheme when none is present. Request classes read these values to build headers, URLs and path
 * segments.
 */
package com.ixvoza.smhs.e.request;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.util.NetworkUtils;

import java.util.Locale;

/**
 * Modella las configuraciones variables en cuanto a valores de ejecución. La
 * siguiente lista muestra las propiedades:
 * <ul>
 * <li>boolean <b>initialized:</b> as returned by
 * {@link AppSettings#isInitialized()}</li>
 * <li>String <b>deviceIdentifier:</b> as returned by
 * {@link AppSettings#getDeviceIdentifier()}</li>
 * </ul>
 */
public class AppSettings {
	/**
	 * The two flags besides initialized are only written by load, never read here.
	 */
	private boolean loggingEnabled, accountFlag, initialized;

	/**
	 * All strings start null and stay null until load runs; a failed lookup leaves its field null
	 * rather than throwing.
	 */
	private String tag, opCo, profileType, servicePlanType, apiUrlHttp, apiUrlHttps, webUrl, appKey, locale, appVersion,
			vfUpdatesVersion, screenWidth, screenHeight, imsi, deviceIdentifier, urlPath, configurationEtag,
			profileCode, platform, osName, previewDate, previewDateOverride;

	public String getOpCo() {
		return this.opCo;
	}

	public void setOpCo(String opCo) {
		this.opCo = opCo;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}

	public void setServicePlanType(String servicePlanType) {
		this.servicePlanType = servicePlanType;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public void setApiUrlHttp(String apiUrlHttp) {
		this.apiUrlHttp = apiUrlHttp;
	}

	public void setApiUrlHttps(String apiUrlHttps) {
		this.apiUrlHttps = apiUrlHttps;
	}

	public String getTag() {
		return this.tag;
	}

	public String getAppKey() {
		return this.appKey;
	}

	public String getLocale() {
		return this.locale;
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public String getPlatform() {
		return this.platform;
	}

	public String getOsName() {
		return this.osName;
	}

	public String getPreviewDateOverride() {
		return this.previewDateOverride;
	}

	public String getScreenWidth() {
		return this.screenWidth;
	}

	public String getScreenHeight() {
		return this.screenHeight;
	}

	public String getDeviceIdentifier() {
		return this.deviceIdentifier;
	}

	public String getVfUpdatesVersion() {
		return this.vfUpdatesVersion;
	}

	public String getConfigurationEtag() {
		return this.configurationEtag;
	}

	public String getUrlPath() {
		return this.urlPath;
	}

	public String getProfileCode() {
		return this.profileCode;
	}

	public AppSettings(DiscoverApplication app) {
		this(app, null);
	}

	/**
	 * The tag is set after load, so load never sees it; the one-argument constructor leaves it
	 * null.
	 */
	public AppSettings(DiscoverApplication app, String tag) {
		load(app);
		this.tag = tag;
	}

	/**
	 * Screen width and height are loaded first, because getApiUrl and getApiSecureUrl compare the
	 * screen width value once loading is done.
	 */
	public void load(DiscoverApplication app) {
		ContentResolver cr = app.getContentResolver();
		loadScreenWidth(app);
		loadScreenHeight(app);

		loadOpCo(cr);
		loadProfileType(cr);
		loadServicePlanType(cr);
		loadWebUrl(cr);
		loadApiUrlHttp(cr);
		loadApiUrlHttps(cr);
		this.appKey = app.getUserAgent();
		loadLocale(app);
		// Initialized is set to true unconditionally, even when lookups before or after it yield
		// null.
		markInitialized();
		loadAppVersion(app);
		loadImsi(cr);
		initPlatform();
		initOsName();
		loadLoggingEnabled();
		loadPreviewDate();
		loadPreviewDateOverride();
		loadDeviceIdentifier(app);
		loadVfUpdatesVersion(app);
		loadAccountFlag(cr);
		loadConfigurationEtag(cr);
		loadUrlPath(cr);
	}

	public String getWebUrl() {
		String url = null;
		if (AppConfig.webUrl == null) {
			url = this.webUrl;
		} else {
			url = AppConfig.webUrl;
		}
		if (url != null) {
			// add HTTP if not found
			if (!url.toLowerCase(Locale.US).startsWith("http")) {
				url = "http://" + url;
			}
		}
		return url;
	}

	/**
	 * The override wins over the stored value; if both are null, the screen width value decides
	 * between the two AppConfig defaults.
	 */
	public String getApiUrl() {
		String url = null;
		if (AppConfig.altApiUrl == null) {
			url = this.apiUrlHttp;
		} else {
			url = AppConfig.altApiUrl;
		}
		if (url == null) {
			if ("268".equals(getScreenWidth())) {
				url = AppConfig.setupApiUrl;
			} else {
				url = AppConfig.apiUrl;
			}
		}
		// add HTTP if not found
		if (!url.toLowerCase(Locale.US).startsWith("http")) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * Follows the same order as getApiUrl but reads the second override and the https setting.
	 */
	public String getApiSecureUrl() {
		String url = null;
		if (AppConfig.altApiUrlTwo == null) {
			url = this.apiUrlHttps;
		} else {
			url = AppConfig.altApiUrlTwo;
		}
		if (url == null) {
			if ("268".equals(getScreenWidth())) {
				url = AppConfig.secureApiUrl;
			} else {
				url = getApiUrl().replaceFirst("http://", "https://");
			}
		}
		// forzamos HTTP si no está configurado como HTTPS o HTTP
		if (!url.toLowerCase(Locale.US).startsWith("http")) {
			url = "http://" + url;
		}
		return url;
	}

	public String loadOpCo(ContentResolver cr) {
		this.opCo = ContentDatabase.getSettingValue(cr, "OpCo");
		return this.opCo;
	}

	public String loadServicePlanType(ContentResolver cr) {
		this.servicePlanType = ContentDatabase.getSettingValue(cr, "ServicePlanType");
		return this.servicePlanType;
	}

	public String loadProfileType(ContentResolver cr) {
		this.profileType = ContentDatabase.getSettingValue(cr, "ProfileType");
		return this.profileType;
	}

	public String loadWebUrl(ContentResolver cr) {
		this.webUrl = ContentDatabase.getSettingValue(cr, "WebUrl");
		return this.webUrl;
	}

	public String loadApiUrlHttp(ContentResolver cr) {
		this.apiUrlHttp = ContentDatabase.getSettingValue(cr, "apiUrlHttp");
		return this.apiUrlHttp;
	}

	public String loadApiUrlHttps(ContentResolver cr) {
		this.apiUrlHttps = ContentDatabase.getSettingValue(cr, "apiUrlHttps");
		return this.apiUrlHttps;
	}

	private String loadConfigurationEtag(ContentResolver cr) {
		this.configurationEtag = SettingsStore.getString(cr, "configurationetag", null);
		return this.configurationEtag;
	}

	public String loadLocale(Context ctx) {
		Configuration configuration = ctx.getResources().getConfiguration();

		try {
			// Language "en" and country "GB" give "en-gb"; any exception leaves the locale null.
			this.locale = (configuration.locale.getLanguage() + "-" + configuration.locale.getCountry())
					.toLowerCase(Locale.US);
		} catch (Exception e) {
			this.locale = null;
		}

		return this.locale;
	}

	public boolean markInitialized() {
		this.initialized = true;
		return this.initialized;
	}

	public String loadAppVersion(Context ctx) {
		try {
			this.appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			this.appVersion = null;
		}

		return this.appVersion;
	}

	/**
	 * A msisdn set in AppConfig replaces the stored imsi value.
	 */
	public String loadImsi(ContentResolver resolver) {
		if (AppConfig.msisdn == null) {
			this.imsi = SettingsStore.getString(resolver, "imsi", null);
		} else {
			this.imsi = AppConfig.msisdn;
		}
		return this.imsi;
	}

	public boolean loadLoggingEnabled() {
		this.loggingEnabled = AppConfig.debugEnabled;
		return this.loggingEnabled;
	}

	public String initPlatform() {
		this.platform = "SSP";
		return this.platform;
	}

	public String initOsName() {
		this.osName = "Android";
		return this.osName;
	}

	public String loadPreviewDate() {
		this.previewDate = AppConfig.previewDate;
		return this.previewDate;
	}

	/**
	 * Reads the same AppConfig value as loadPreviewDate, so both fields always hold the same value
	 * after load.
	 */
	public String loadPreviewDateOverride() {
		this.previewDateOverride = AppConfig.previewDate;
		return this.previewDateOverride;
	}

	/**
	 * The screen width field is filled from the mobile country code, stored as text, or null if
	 * the lookup throws.
	 */
	public String loadScreenWidth(Context ctx) {
		try {
			this.screenWidth = String.valueOf(NetworkUtils.getMcc(ctx));
		} catch (Exception e) {
			this.screenWidth = null;
		}

		return this.screenWidth;
	}

	/**
	 * The screen height field is filled from the mobile network code, or null on any exception.
	 */
	public String loadScreenHeight(Context ctx) {
		try {
			this.screenHeight = String.valueOf(NetworkUtils.getMnc(ctx));
		} catch (Exception e) {
			this.screenHeight = null;
		}

		return this.screenHeight;
	}

	public String loadDeviceIdentifier(Context ctx) {
		this.deviceIdentifier = NetworkUtils.getDeviceIdentifier(ctx);
		return this.deviceIdentifier;
	}

	/**
	 * An AppConfig value of "vanilla", in any case, yields null; any other AppConfig value is used
	 * as is.
	 */
	public String loadVfUpdatesVersion(Context ctx) {
		try {
			if (AppConfig.vfUpdates != null) {
				this.vfUpdatesVersion = AppConfig.vfUpdates.equalsIgnoreCase("vanilla") ? null : AppConfig.vfUpdates;
			} else if (ContentDatabase.isVanillaBuild(ctx.getContentResolver())) {
				this.vfUpdatesVersion = null;
			} else {
				// Without an override or a vanilla build, the installed version of that package is
				// used; if the package is absent, the exception leaves the value null.
				this.vfUpdatesVersion = ctx.getPackageManager()
						.getPackageInfo("com.ixvoza.vodafone360updates", PackageManager.GET_META_DATA).versionName;
			}
		} catch (Exception e) {
			this.vfUpdatesVersion = null;
		}

		return this.vfUpdatesVersion;
	}

	public boolean loadAccountFlag(ContentResolver cr) {
		this.accountFlag = ContentDatabase.isAuthlibAvailable(cr);
		return this.accountFlag;
	}

	/**
	 * Both fields are reset first, so a reload never appends to an earlier path.
	 */
	public String loadUrlPath(ContentResolver cr) {
		this.urlPath = "";
		this.profileCode = "cs";
		Condition[] condiciones = ContentDatabase.loadSettings(cr, "url");
		if (condiciones != null) {
			for (Condition condicion : condiciones) {
				// Conditions ("Region", "es") then ("ProfileType", "pre") give "/es/pre" with
				// profile code "pre"; with no conditions the path stays "" and the code "cs".
				this.urlPath += "/" + condicion.getValue();
				if ("ProfileType".equalsIgnoreCase(condicion.getName()))
					this.profileCode = condicion.getValue();
			}
		}
		return this.urlPath;
	}
}
