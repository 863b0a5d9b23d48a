/*
 * Widget service that gives the dashboard widget host a new DashboardsRemoteViewsFactory bound to
 * the application context.
 */
package com.ixvoza.smhs.appwidget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class DashboardsWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new DashboardsRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
