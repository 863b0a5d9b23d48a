package com.ixvoza.smhs.provider;

import android.net.Uri;

/**
 * This class contains the main catalogue URI data
 */
public final class CatalogueUris {
	/**
	 * Root authority of the catalogue content provider.
	 */
	public static final Uri catalogueUri = Uri.parse("content://com.ixvoza.vodafone360updates.catalogue");
}
