/*
 * Collects device, app and stored-preference values into one snapshot that network requests read
 * through getters. Both constructors call reload, which runs every load step and shares one
 * DBHelper among the opco, authlib and service-plan lookups. refreshType and userAgent are
 * assigned after reload and no loader writes them, so a later reload keeps them but replaces
 * everything else. A field that fails to load is set to null (false for the booleans) instead of
 * stopping the reload, except where a loader has no catch.
 */
package com.ixvoza.smhs.network.requests;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;

import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.PhoneManager;
import com.ixvoza.smhs.utils.Settings;

public class NetworkRequestAdditionalData
{
    private String  refreshType;
    private String  userAgent;
    private String  locale;
    private boolean gzipEncoding;
    private String  appVersionName;
    private String  msisdn;
    private String  opco;
    private boolean debug;
    private String  environment;
    private String  appName;
    private String  previewDate;
    private String  mcc;
    private String  tac;
    private String  publishTS;
    private String  vfAppselectVersion;
    private String  vfUpdatesVersion;
    private boolean authlibAvailable;
    private String  configEtag;
    private String  servicePlanType;
    private String  uuid;

    /**
     * Delegates with a null refresh type, so getRefreshType returns null for objects built this
     * way.
     */
    public NetworkRequestAdditionalData(Context context, String userAgent)
    {
        this(context, null, userAgent);
    }

    public NetworkRequestAdditionalData(Context context, String refreshType, String userAgent)
    {
        reload(context);
        // Set after reload because reload never touches these two fields; calling reload again
        // later keeps the values given here.
        this.refreshType = refreshType;
        this.userAgent = userAgent;
    }

    public String getRefreshType()
    {
        return refreshType;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public String getLocale()
    {
        return locale;
    }

    public boolean isGzipEncoding()
    {
        return gzipEncoding;
    }

    public String getAppVersionName()
    {
        return appVersionName;
    }

    public String getMsisdn()
    {
        return msisdn;
    }

    public String getOpco()
    {
        return opco;
    }

    public String getAppName()
    {
        return appName;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public String getEnvironment()
    {
        return environment;
    }

    public String getPreviewDate()
    {
        return previewDate;
    }

    public String getMcc()
    {
        return mcc;
    }

    public String getTac()
    {
        return tac;
    }

    public String getPublishTS()
    {
        return publishTS;
    }

    public String getVfAppselectVersion()
    {
        return vfAppselectVersion;
    }

    public String getVfUpdatesVersion()
    {
        return vfUpdatesVersion;
    }

    public boolean isAuthlibAvailable()
    {
        return authlibAvailable;
    }

    public String getConfigEtag()
    {
        return configEtag;
    }

    public String getServicePlanType()
    {
        return servicePlanType;
    }

    public String getUuid()
    {
        return uuid;
    }

    /**
     * A value set here lasts only until the next reload, because loadServicePlanType overwrites
     * the field from the profile.
     */
    public void setServicePlanType(String servicePlanType)
    {
        this.servicePlanType = servicePlanType;
    }

    /**
     * Builds one DBHelper from the context's ContentResolver and hands it to the loaders that need
     * profile data, while loadVfUpdatesVersion creates its own. Each loader reads only outside
     * sources and writes one field, so reordering these calls does not change the results.
     */
    public void reload(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        DBHelper dbHelper = new DBHelper(contentResolver);
        loadLocale(context);
        loadGzipEncoding();
        loadAppVersionName(context);
        loadMsisdn();
        loadOpco(dbHelper);
        loadAppName();
        loadDebug();
        loadEnvironment();
        loadPreviewDate();
        loadMcc(context);
        loadTac(context);
        loadPublishTS(contentResolver);
        loadVfAppselectVersion(context);
        loadVfUpdatesVersion(context);
        loadAuthlibAvailable(dbHelper);
        loadConfigEtag(contentResolver);
        loadServicePlanType(dbHelper);
        loadUuid(contentResolver);
    }

    private void loadConfigEtag(ContentResolver contentResolver)
    {
        // Passes null as the fallback value for a missing preference key.
        this.configEtag = DBPreferences.loadVarAsString(contentResolver, "etag_configuration", null);
    }

    public void loadLocale(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        // A null configuration.locale would throw on toString; the catch leaves locale null in
        // that case and on any other failure.
        try
        {
            locale = configuration.locale.toString();
        }
        catch (Exception e)
        {
            locale = null;
        }
    }

    public void loadGzipEncoding()
    {
        // Fixed at false, so isGzipEncoding never reports gzip regardless of the device or
        // settings.
        this.gzipEncoding = false;
    }

    public void loadAppVersionName(Context context)
    {
        try
        {
            // Flags of 0 request only basic package info, which is enough to read versionName.
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = p.versionName;
        }
        catch (NameNotFoundException e)
        {
            appVersionName = null;
        }
    }

    public void loadMsisdn()
    {
        // Copies the static Settings values as they are at load time, here and in the debug,
        // environment and preview-date loaders; later changes to Settings are seen only after
        // another reload.
        this.msisdn = Settings.nfrMsisdn;
    }

    public void loadOpco(DBHelper dbHelper)
    {
        this.opco = dbHelper.getProfileValue("OpCo");
    }

    public void loadDebug()
    {
        this.debug = Settings.nfrLogs;
    }

    public void loadAppName()
    {
        this.appName = "SMHS";
    }

    public void loadEnvironment()
    {
        this.environment = Settings.nfrEnvironment;
    }

    public void loadPreviewDate()
    {
        this.previewDate = Settings.nfrPreviewDate;
    }

    public void loadMcc(Context context)
    {
        try
        {
            // Any exception from PhoneManager leaves mcc null instead of aborting the whole
            // reload.
            mcc = String.valueOf(PhoneManager.getMcc(context));
        }
        catch (Exception e)
        {
            mcc = null;
        }
    }

    public void loadTac(Context context)
    {
        // No catch here, so an exception from getTACCode propagates out of reload and the
        // constructor.
        this.tac = PhoneManager.getTACCode(context);
    }

    public void loadPublishTS(ContentResolver contentResolver)
    {
        this.publishTS = DBPreferences.loadVarAsString(contentResolver, "publishtimestamp", null);
    }

    public void loadVfAppselectVersion(Context context)
    {
        try
        {
            // Looks up another installed package; if it is absent, NameNotFoundException sets the
            // version to null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.ixvoza.shop", PackageManager.GET_META_DATA);
            this.vfAppselectVersion = packageInfo.versionName;
        }
        catch (NameNotFoundException e)
        {
            this.vfAppselectVersion = null;
        }
    }

    public void loadVfUpdatesVersion(Context context)
    {
        try
        {
            // Precedence runs from a Settings override, to the forcevanilla preference, to the
            // DBHelper vanilla status, and only then to the installed package's version. With the
            // override "Vanilla" the result is null because the comparison ignores case, while
            // "2.1" is used verbatim as the version.
            if (Settings.nfrVfupdates != null)
                vfUpdatesVersion = Settings.nfrVfupdates.equalsIgnoreCase("vanilla") ? null : Settings.nfrVfupdates;
            else
            {
                if (DBPreferences.loadVarAsBoolean(context.getContentResolver(), "forcevanilla"))
                {
                    vfUpdatesVersion = null;
                }
                else
                {
                    DBHelper dbHelper = new DBHelper(context.getContentResolver());
                    if (dbHelper.getVFUpdatesVanillaStatus())
                    {
                        vfUpdatesVersion = null;
                    }
                    else
                    {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.ixvoza.vodafone360updates", PackageManager.GET_META_DATA);
                        this.vfUpdatesVersion = packageInfo.versionName;
                    }
                }
            }
        }
        catch (NameNotFoundException e)
        {
            this.vfUpdatesVersion = null;
        }
    }

    public void loadAuthlibAvailable(DBHelper dbHelper)
    {
        this.authlibAvailable = dbHelper.isAuthlibAvailable();
    }

    public void loadServicePlanType(DBHelper dbHelper)
    {
        this.servicePlanType = dbHelper.getProfileValue("ServicePlanType");
    }

    public void loadUuid(ContentResolver contentResolver)
    {
        this.uuid = DBPreferences.loadVarAsString(contentResolver, "uuid", null);
    }
}
