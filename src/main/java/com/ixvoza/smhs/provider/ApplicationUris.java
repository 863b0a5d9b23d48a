/*
 * Holds the content URIs for the catalogue provider's tables of installed and available
 * applications.
 */
package com.ixvoza.smhs.provider;

import android.net.Uri;

/**
 * This class contains the application URIs data
 */
public final class ApplicationUris {
	public static final Uri installedUri = Uri.parse("content://com.ixvoza.vodafone360updates.catalogue/applications/installed");
	/**
	 * PackageUtils queries this table by package_name or entryId.
	 */
	public static final Uri availableUri = Uri.parse("content://com.ixvoza.vodafone360updates.catalogue/applications/available");
}
