/*
 * Dashboard module that shows a fixed error title and text, both in-app and as RemoteViews. The
 * constructor used decides the action handler. The two-argument form sets
 * showUpdatesInstallationInstructions, and initActionHandler then builds the default
 * ErrorActionHandler. The four-argument form passes its popup title and text to the handler
 * instead.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.ErrorActionHandler;

public class ErrorItem extends ModuleItem
{
	/**
	 * All four values are string resource ids, resolved with getString or setText.
	 */
	private int moduleTitle;
	private int moduleText;
	private int popupTitle;
	private int popupText;
	
	private boolean showUpdatesInstallationInstructions;
	
	public ErrorItem (int moduleTitle, int moduleText, int popupTitle, int popupText) {
		this.moduleTitle = moduleTitle;
		this.moduleText = moduleText;
		this.popupTitle = popupTitle;
		this.popupText = popupText;
	}
	
	/**
	 * The popup ids stay 0 here, and are unused because the flag routes initActionHandler to the
	 * default handler.
	 */
	public ErrorItem (int moduleTitle, int moduleText) {
		this.moduleTitle = moduleTitle;
		this.moduleText = moduleText;
		showUpdatesInstallationInstructions = true;
	}
	
	@Override
	public int getLayoutResID() {
		return R.layout.dashboard_generic_error;
	}
	
	@Override
	public RemoteViews createSpecificRemoteView(Context context, int layoutid) {
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutid);
		// RemoteViews needs resolved strings, so the ids are looked up through the context here.
		views.setTextViewText(R.id.dashboard_generic_error_main_title, context.getString(moduleTitle));
		views.setTextViewText(R.id.dashboard_generic_error_main_text, context.getString(moduleText));
		return views;
	}

	@Override
	public View createBaseModuleView(Context context, View recyclerView, ViewGroup parent, int layoutid) {
		View view = initModuleView(context, recyclerView, parent, layoutid, getModuleName());
		((TextView)view.findViewById(R.id.dashboard_generic_error_main_title)).setText(moduleTitle);
		((TextView)view.findViewById(R.id.dashboard_generic_error_main_text)).setText(moduleText);
		return view;
	}

	@Override
	public void initActionHandler(Context applicationContext) {
		// True only for the two-argument constructor, which has no popup text to pass.
		if (showUpdatesInstallationInstructions) {
			mActionHandler = new ErrorActionHandler(applicationContext);
		} else {
			mActionHandler = new ErrorActionHandler(applicationContext,popupTitle,popupText);
		}
	}
}
