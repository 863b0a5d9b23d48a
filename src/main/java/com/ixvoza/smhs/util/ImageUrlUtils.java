package com.ixvoza.smhs.util;

import android.text.TextUtils;

import com.app.log.FileLogger;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;

public class ImageUrlUtils {

	/**
	 * Returns null for a null or empty url; otherwise appends width and height as query
	 * parameters.
	 */
	public static String buildImageUrl(String url, int width, int height, String categoryName) {
		String imageUrl = null;
		if (!TextUtils.isEmpty(url)) {
			StringBuffer imageUrlBuffer = new StringBuffer();
			imageUrlBuffer.append(url);
			// Uses '&' when the url already has a query string, e.g. "a?x=1" becomes
			// "a?x=1&width=...".
			imageUrlBuffer.append(url.contains("?") ? '&' : '?');
			imageUrlBuffer.append("width=");
			imageUrlBuffer.append(width);
			imageUrlBuffer.append("&height=");
			imageUrlBuffer.append(height);
			if ("blinkfeed".equals(categoryName)) {
				imageUrlBuffer.append("&blinkFeed=true");
			} else if ("mymagazine".equals(categoryName)) {
			}
			FileLogger.info("Image Url is %s", imageUrlBuffer.toString());
			imageUrl = imageUrlBuffer.toString();
		}
		return imageUrl;
	}

	/**
	 * Generates an ID for this Entry. Every time this is called, a new ID is generated.
	 */
	public static final long generateIdFromEntry(DashboardWidget entry) {
		// The widget id is passed along but plays no part in the result, so equal entries get
		// different ids.
		return generateRandomId(entry.getWidgetId());
	}

	/**
	 * Generates a random ID.<br/>
	 * DO NOT USE ANYTHING SPECIFIC TO THE ENTRY TO GENERATE THIS ID.
	 */
	public static final long generateRandomId(String entryWidgetId) {
		// DO NOT USE ANYTHING SPECIFIC TO THE ENTRY TO GENERATE THIS ID!
		return Math.round(Math.random() * ((Long.MAX_VALUE / 2) * 2));
	}

}
