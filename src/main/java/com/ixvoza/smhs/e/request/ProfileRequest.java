/*
 * Builds a profile request whose first path segment is the settings' screen width value and whose
 * URL is the base URL plus "/profile"; one constructor takes an etag, the other an optional module
 * id.
 */
package com.ixvoza.smhs.e.request;

import android.content.Context;

import com.ixvoza.smhs.event.ViewType;

public class ProfileRequest extends BaseRequest{

	public ProfileRequest(Context context, AppSettings appSettings, ViewType viewType, String etag) {
		super(appSettings, etag, false, viewType);
		this.addPathSegment(appSettings.getScreenWidth());
		this.setCustomUrl(getBaseUrl(context) + "/profile");
	}

	public ProfileRequest(Context context, AppSettings appSettings, String moduleId, ViewType viewType) {
		super(appSettings, null, false, viewType);
		this.addPathSegment(appSettings.getScreenWidth());
		// A null module id adds no second segment.
		if (moduleId != null)
			this.addPathSegment(moduleId);
		this.setCustomUrl(getBaseUrl(context) + "/profile");
	}
}
