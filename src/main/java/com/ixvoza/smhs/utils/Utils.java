/*
 * Static helpers that answer update and install questions for the app and drive its home-screen
 * widget. Update checks read stored preferences through DBPreferences and query the catalogue
 * provider's available-applications table. They read only the first matching row through
 * CursorHelper. Package checks go to PackageManager, and the widget helpers address every instance
 * of SMHSDashboardProvider. The remaining methods format an update timestamp for display and test
 * strings and objects.
 */
package com.ixvoza.smhs.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.vfupdates.Catalogue;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Various utilities
 * 
 */
public class Utils {

    /**
     * Returns true if a newer version of this application is available, either from the stored
     * market version or from the updates catalogue.
     */
    public static boolean checkSelfUpdate(Context context) {
        int marketVersion = DBPreferences.loadVarAsInt(context.getContentResolver(), "marketversion", -1);

        boolean result = false;

        // A stored market version of -1, which is also the default when the preference is absent,
        // or any other negative value means no market version is known. In that case the catalogue
        // is consulted instead, unless the disableupgradethroughvfupdates flag is set. Otherwise a
        // stored 12 against an installed version code of 10 returns true, and an equal or lower
        // value returns false.
        if (marketVersion < 0) {
            if (!DBPreferences.loadVarAsBoolean(context.getContentResolver(), "disableupgradethroughvfupdates")) {
                result = checkUpdateByPackage(context, context.getPackageName());
            }
        } else {
            if (marketVersion > getVersionCode(context)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 
     * @param context
     * @param packageName
     * @return <li>
     *         1. true if status=1 (update available), false otherwise <li>
     *         2. packageName is not exists, then result will false
     */
    public static boolean checkUpdateByPackage(Context context, String packageName) {

        boolean result = false;

        CursorHelper cursorHelper = null;

        try {

            // Only the status column of rows whose package_name matches is requested, and the
            // first row decides. A missing package or a status other than 1 leaves result false.
            cursorHelper = new CursorHelper(context.getContentResolver().query(Catalogue.Applications.AVAILABLE_CONTENT_URI, new String[] { "status" },
                    "package_name=?", new String[] { packageName }, null));

            if (cursorHelper.moveToFirst()) {
                int isStatusUpdate = cursorHelper.getInt("status");
                if (isStatusUpdate == 1) {
                    result = true;
                }
            }

        } catch (Exception e) {
            // Any failure in the query or read reports no update; the finally block still closes
            // the cursor before this return completes.
            return false;
        } finally {
            // Errors thrown while closing are swallowed so they cannot replace the result.
            try {
                if (cursorHelper != null)
                    cursorHelper.close();
            } catch (Throwable ignore) {
            }
        }

        return result;
    }

    /**
     * 
     * @param context
     * @param appId  is entryId
     * @return <li>
     *         1. true if status=1 (update available), false otherwise <li>
     *         2. appId is not exists, then result will false
     */
    public static boolean checkUpdateByappId(Context context, String appId) {

        boolean result = false;

        CursorHelper cursorHelper = null;

        try {

            // The id is concatenated into a string, so a null appId is sent as the text null and
            // matches only an entryId with that value.
            cursorHelper = new CursorHelper(context.getContentResolver().query(Catalogue.Applications.AVAILABLE_CONTENT_URI, new String[] { "status" },
                    "entryId=?", new String[] { "" + appId }, null));

            if (cursorHelper.moveToFirst()) {
                int isStatusUpdate = cursorHelper.getInt("status");
                if (isStatusUpdate == 1) {
                    result = true;
                }
            }

        } catch (Exception e) {
            return false;
        } finally {
            // Unlike checkUpdateByPackage, a failure while closing is not caught here.
            if (cursorHelper != null)
                cursorHelper.close();
        }

        return result;
    }

    /**
     * return true if appID exists <li>
     * return false if appId is not exists
     */
    public static boolean isAppIdValid(Context context, String appId) {

        boolean result = false;

        CursorHelper cursorHelper = null;

        try {

            // Only existence matters: any row with this entryId makes the id valid, and a query
            // failure counts as not valid.
            cursorHelper = new CursorHelper(context.getContentResolver().query(Catalogue.Applications.AVAILABLE_CONTENT_URI, new String[] { "entryId" },
                    "entryId=?", new String[] { "" + appId }, null));

            if (cursorHelper.moveToFirst()) {
                result = true;
            }

        } catch (Exception e) {
            return false;
        } finally {
            if (cursorHelper != null)
                cursorHelper.close();
        }

        return result;
    }

    /**
     * return true if packageName exists <li>
     * return false if packageName is not exists
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean result = false;
        try {

            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // this method turns that into false.
            pm.getPackageInfo(pkgName, 0);
            result = true;

        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Gives a three-state answer: TRUE or FALSE from the installed package's enabled flag, or null
     * when the package is not installed. Callers must check for null before unboxing.
     */
    public static Boolean isPackageEnabled(Context context, String pkgName) {
        Boolean result = null;
        try {

            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(pkgName, 0);
            result = info.applicationInfo.enabled;

        } catch (final PackageManager.NameNotFoundException e) {
            // Package not installed
            result = null;
        }
        return result;
    }

    /**
     * find appid from ContentProvider
     */
    public static int retrieveSMHSAppId(Context context) throws Exception {

        int result = 0;

        CursorHelper cursorHelper = null;

        try {
            // Looks up this app's own package in the catalogue and returns its entryId. A result
            // of 0 means no row was found, while query errors are logged and rethrown to the
            // caller.
            cursorHelper = new CursorHelper(context.getContentResolver().query(Catalogue.Applications.AVAILABLE_CONTENT_URI, new String[] { "entryId" },
                    "package_name=?", new String[] { context.getPackageName() }, null));

            if (cursorHelper.moveToFirst()) {
                result = cursorHelper.getInt("entryId");
            }

        } catch (Exception e) {
            AdvLog.stacktrace(e);
            throw e;
        } finally {
            if (cursorHelper != null)
                cursorHelper.close();
        }

        return result;
    }

    public static String isUpdatesAvailable(Context context) {

        return null;
    }

    /**
     * Returns the version code of this application, or 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            final PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {

        }
        return versionCode;
    }

    /**
     * Returns the version name of this application, or null if it cannot be read.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            final PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {

        }
        return versionName;
    }

    /**
     * Return true if we have a subscription profile loaded<br>
     * Return false we don't have subscription yet.
     * 
     * @param context
     * @return
     */
    public static boolean isProfileLoaded(Context context) {

        boolean result = false;
        CursorHelper cursorHelper = null;

        // Counts a profile as loaded when at least one row's expiry lies after the current time in
        // milliseconds; the cursor is closed on both branches before returning.
        cursorHelper = new CursorHelper(context.getContentResolver().query(ContentTreeProvider.PROFILE_URI, null,
                "expiry > ?",
                new String[] { String.valueOf(System.currentTimeMillis()) }, null));

        if (cursorHelper.moveToFirst()) {
            cursorHelper.close();
            result = true;
        } else {
            cursorHelper.close();
        }

        return result;
    }

    public static String getUpdatesDownloadUrl(Context context) {
        // Returns null when the updatesvanillaurl preference has not been stored.
        return DBPreferences.loadVarAsString(context.getContentResolver(), "updatesvanillaurl", null);
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
     * obj1.equals decides.
     */
    public static boolean compareObjects(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    public static boolean isICS() {
        // API level 14 is Ice Cream Sandwich, so this is true on that release and later.
        return (android.os.Build.VERSION.SDK_INT >= 14);
    }

    public static boolean isWidgetOnscreen(Context context) {
        AppWidgetManager aMan = AppWidgetManager.getInstance(context);
        // True when at least one dashboard widget instance is placed for this provider.
        return (aMan.getAppWidgetIds(new ComponentName(context, SMHSDashboardProvider.class)).length > 0);
    }

    public static void updateWidget(Context context, RemoteViews views) {
        AppWidgetManager aMan = AppWidgetManager.getInstance(context);
        // Pushes the same RemoteViews to every instance of the dashboard widget at once.
        aMan.updateAppWidget(new ComponentName(context, SMHSDashboardProvider.class), views);
    }

    public static String formatUpdateString(Context context, Long updateTS) {

        // Negative timestamps keep the placeholder --.
        String updatetime = "--";

        if (updateTS >= 0) {

            long nowts = System.currentTimeMillis();

            Date nowdate = new Date(nowts);
            Date lastupdatedate = new Date(updateTS);

            long elapsedtime = nowts - updateTS;

            // Compares only the day-of-month of now and of the update time; when they match, the
            // time is shown as HH:mm, for example 09:05.
            if (nowdate.getDate() == lastupdatedate.getDate()) {

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                updatetime = formatter.format(lastupdatedate);

            } else {
                // A different day within 86,400,000 ms (24 hours) is labelled with the yesterday
                // string. Anything older becomes the day and the short month name in the default
                // locale, for example 3 Mar for the third of March.
                if (elapsedtime < (1000 * 60 * 60 * 24)) {

                    updatetime = context.getString(R.string.main_layout_header_update_time_yesterday);

                } else {
                    updatetime = new StringBuilder().append(Integer.toString(lastupdatedate.getDate())).append(" ")
                            .append(new DateFormatSymbols().getShortMonths()[lastupdatedate.getMonth()]).toString();
                }
            }
        }

        return updatetime;
    }

    public static final boolean isStringEmpty(String string) {
        // Null, empty and whitespace-only strings count as empty. A string of spaces and tabs
        // gives true, while " a" gives false because the scan stops at the first non-whitespace
        // character.
        boolean result = true;

        if ((string != null) && string.length() > 0) {

            for (int i = 0; i < string.length(); i++) {
                if (!Character.isWhitespace(string.charAt(i))) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

}
