/*
 * A GET request for a single dashboard widget's content, sent to the widget's own URL, with a
 * refresh tag and a conditional etag.
 */
package com.ixvoza.smhs.e.request;

import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class ContentRequest extends BaseRequest {

	public ContentRequest(AppSettings configuration, Condition[] conditions, DashboardWidget widget, ViewType listener) {
		super(configuration, extractEtag(widget), false, listener);
		setCustomUrl(widget.getUrl());
		addStringParam("refresh", getConfig().getTag());
	}

	/**
	 * The cached etag is sent only when the widget last loaded as "ok" and has layout data.
	 * Otherwise it is null, so a full response is requested.
	 */
	private static String extractEtag(DashboardWidget widget) {
		return ("ok".equals(widget.getErrorCode()) && widget.getLayoutData() != null) ? widget.getEtag() : null;
	}

}
