/*
 * Answers questions about this app and other packages by using the catalogue provider's
 * available-applications table, the package manager and a local image cache. Catalogue queries
 * wrap the provider cursor in RowCursor and close it in a finally block. Most of them turn any
 * failure into a false result, but getCurrentEntryId logs the failure and rethrows it.
 * Package-manager lookups swallow errors and return 0 or null instead.
 */
package com.ixvoza.smhs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.google.common.hash.Hashing;
import com.ixvoza.smhs.database.RowCursor;
import com.ixvoza.smhs.provider.ApplicationUris;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

public class PackageUtils {

	/**
	 * Returns the local file URI of a cached image, keyed by the URL's hash. On a cache miss it
	 * returns null and requests a download at the given size, so a later call can find the file.
	 */
	public static Uri loadCachedImage(Context context, String imageUrl, int width, int height) {
		Uri imageUri = null;
		if (context != null && !TextUtils.isEmpty(imageUrl)) {
			try {
				// The SHA-1 hex digest of the URL gives a fixed-length cache key, so the same URL
				// always maps to the same cached file.
				String imageIdentifier = Hashing.sha1().hashString(imageUrl, Charset.defaultCharset()).toString();
				imageUri = CacheFileUtils.getLocalFileUri(context, imageIdentifier);
			} catch (FileNotFoundException e) {
				// Expected if it's not cached yet. If it's not cached, start the
				// image downloader so it will be cached the next time we need
				// it. (This is asynchronous, so we won't get it this time)
			} catch (IOException g) {
				FileLogger.logException(g);
			}

			// The FileNotFoundException path and the IOException path both leave imageUri null, so
			// either one triggers a download request.
			if ((imageUri == null) && imageUrl != null) {
				Navigator.startImageDownload(context, imageUrl, width, height);
			}
		}
		return imageUri;
	}

	/**
	 * The result is true only when the first catalogue row for the package has status 1. No row,
	 * any other status or any exception during the query or the read all give false.
	 */
	public static boolean isPackageActive(Context context,
			String packageName) {
		boolean returnVal = false;
		RowCursor cursor = null;
		try {
			cursor = new RowCursor(context.getContentResolver().query(
										ApplicationUris.availableUri,
										new String[] { "status" },
										"package_name=?",
										new String[] { packageName },
										(String) null));
			if (cursor.moveToFirst() &&
					(cursor.getInt("status") == 1)) {
				returnVal = true;
			}
		} catch (Exception e) {
			returnVal = false;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable ignored) {
					// Failures while closing the cursor are ignored
				}
			}
		}
		 return returnVal;
	}

	/**
	 * The id is valid when at least one available-application row has that entryId; the int is
	 * passed as a string selection argument.
	 */
	public static boolean isAppIdValid(Context context,
			int appId) {
		boolean returnVal = false;
		RowCursor cursor = null;
		try {
			cursor = new RowCursor(context.getContentResolver().query(ApplicationUris.availableUri,
					new String[] { "entryId" },
					"entryId=?",
					new String[] { "" + appId },
					(String) null));
			if (cursor.moveToFirst()) {
				returnVal = true;
			}
		} catch (Exception e) {
			returnVal = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		FileLogger.warn("Testing AppID: %d [valid: %s]", Integer.valueOf(appId), Boolean.valueOf(returnVal));
		return returnVal;
	}

	/**
	 * Returns the package's enabled flag, or null when the package lookup fails (for example when
	 * it is not installed), so callers must tell null apart from false.
	 */
	public static Boolean isPackageEnabled(Context context, String packageName) {
        Boolean result = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getPackageInfo(packageName, 0).applicationInfo;
            result = info.enabled;
        } catch (Exception nnfe) {}
        return result;
    }

	/**
	 * Looks up the catalogue entryId of this app's own package and returns 0 when there is no row.
	 * Exceptions are logged and propagated, and the finally block still closes the cursor.
	 */
	public static int getCurrentEntryId(Context context) {
		int returnValue = 0;
		RowCursor cursor = null;

		try {
			cursor = new RowCursor(
					context.getContentResolver().query(
                            ApplicationUris.availableUri,
							new String[] { "entryId" },
							"package_name=?",
							new String[] { context.getPackageName() },
							null));
			if (cursor.moveToFirst()) {
				returnValue = (cursor.getInt("entryId"));
			}
		} catch (Exception e) {
			FileLogger.logException(e);
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnValue;
	}

	/**
	 * Returns this app's versionCode, or 0 if the package-manager lookup fails.
	 */
	public static int getVersionCode(Context context) {
        int result = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = info.versionCode;            
        } catch (Exception nnfe) {}
        return result;
    }
	
	/**
	 * Returns this app's versionName, or null if the lookup fails.
	 */
	public static String getVersionName(Context context) {
        String result = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = info.versionName;
        } catch (Exception nnfe) {}
        return result;
    }
	
    /**
     * Null-tolerant equality: two nulls are equal, null versus non-null is unequal, and otherwise
     * a.equals(b) decides.
     */
    public static boolean equalsSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

}
