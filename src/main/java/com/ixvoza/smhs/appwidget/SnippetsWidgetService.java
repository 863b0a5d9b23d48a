/*
 * Widget service that creates a SnippetsRemoteViewsFactory for each factory request, using the
 * application context.
 */
package com.ixvoza.smhs.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class SnippetsWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new SnippetsRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
