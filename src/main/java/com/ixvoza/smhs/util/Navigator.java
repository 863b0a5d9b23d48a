package com.ixvoza.smhs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.activities.FeedbackActivity;
import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.SelfUpdateActivity;
import com.ixvoza.smhs.activities.SurveyActivity;
import com.ixvoza.smhs.activities.TermCondActivity;
import com.ixvoza.smhs.activities.YoutubeActivity;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.services.DataRefreshService;
import com.ixvoza.smhs.services.ImageDownloaderService;
import com.ixvoza.smhs.services.SpinnerMode;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

import java.util.Locale;

/**
 * Simplifies the job of invoking interface elements over the app. Just call
 * static methods.
 */
public class Navigator {
	/**
	 * Hands the download to ImageDownloaderService; the size extras travel with the URL.
	 */
	public static void startImageDownload(Context ctx, String imgUrl, int imageWidth, int imageHeight) {
		Intent loadImageIntent = new Intent(ctx, ImageDownloaderService.class);
		loadImageIntent.putExtra("imagerunnable_uri", imgUrl);
		loadImageIntent.putExtra("imagerunnable_width", imageWidth);
		loadImageIntent.putExtra("imagerunnable_height", imageHeight);
		ctx.startService(loadImageIntent);
	}

	/**
	 * Creates an intent specific for starting it in the context of a completely
	 * new task. Such intent will not continue the same activity stack as the
	 * current app, but start another independent one.
	 * 
	 * @param ctx
	 * @param activityClass
	 * @return
	 */
	public static Intent createNewTaskIntent(Context ctx, Class<?> activityClass) {
		Intent intent = new Intent(ctx, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Shows a simple toast on the main UI thread. It can be called from any
	 * thread; any error while posting the toast is ignored.
	 * 
	 * @param ctx
	 * @param stringRes
	 */
	public static void showToast(Context ctx, int stringRes) {
		try {
			new Handler(Looper.getMainLooper()).post(new ToastRunnable(ctx, stringRes));
		} catch (Throwable t) {
		}
	}

	// ..............
	// APP MAIN ACTIVITY NAVIGATION
	// ..............

	public static void openTerms(Context ctx) {
		Intent intent = createNewTaskIntent(ctx, TermCondActivity.class);
		ctx.startActivity(intent);
	}

	public static void openYoutube(Context ctx, String storagePath) {
		Intent intent = createNewTaskIntent(ctx, YoutubeActivity.class);
		intent.putExtra("moduleId", storagePath);
		ctx.startActivity(intent);
	}

	/**
	 * SINGLE_TOP reuses the terms screen if it is already on top, and the result returns to the
	 * calling activity.
	 */
	public static void openTermsForResult(Activity activity, int requestCode, ViewType app) {
		Intent intent = new Intent(activity, TermCondActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("app", app.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openHost(Context ctx, ViewType viewtype) {
		Intent intent = createNewTaskIntent(ctx, HostActivity.class);
		intent.putExtra("viewtype", viewtype.toString());
		ctx.startActivity(intent);
	}

	// ..............
	// FEEDBACK ACTIVITY
	// ..............

	/**
	 * Open the Feedback activity in a new task.
	 * 
	 * @param ctx
	 * @param viewType
	 * @param pollId
	 */
	public static void openFeedback(Context ctx, ViewType viewType, String pollId) {
		Intent intent = createNewTaskIntent(ctx, FeedbackActivity.class);
		intent.putExtra("viewtype", viewType.toString());
		intent.putExtra("extra_pollId", pollId);
		ctx.startActivity(intent);
	}

	// ..............
	// APP SETTINGS & UPDATING
	// ..............

	public static void openSelfUpdate(Context ctx) {
		Intent intent = createNewTaskIntent(ctx, SelfUpdateActivity.class);
		ctx.startActivity(intent);
	}

	public static void openSurvey(Context ctx, ViewType viewType) {
		Intent intent = createNewTaskIntent(ctx, SurveyActivity.class);
		intent.putExtra("viewtype", viewType.toString());
		ctx.startActivity(intent);
	}

	// ..............
	// WIDGET MANAGEMENT & STUFF
	// ..............

	public static void startUiRefresh(Context ctx, ViewType viewType) {
		startUiRefreshWithExtras(ctx, null, viewType);
	}

	/**
	 * Does nothing when no widgets exist. The caller's extras are added last, so they can
	 * overwrite "viewtype".
	 */
	public static void startUiRefreshWithExtras(Context ctx, Bundle extras, ViewType viewType) {
		if (DashboardWidgetBuilder.hasWidgets(ctx) == true) {
			Intent intent = new Intent(ctx, UIRefreshService.class);
			intent.setAction("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
			intent.putExtra("viewtype", viewType.toString());
			if (extras != null)
				intent.putExtras(extras);
			ctx.startService(intent);
		}
	}

	/**
	 * Start a refresh of all data. The service is only started when there are
	 * widgets or when an HTC/Samsung refresh is requested.
	 * 
	 * @param ctx						Context
	 * @param forceAll					True to force all triggers been validated
	 * @param htcOrSamsungRefresh		Use true when HTC/Samsung sense widget/stuff
	 *            is calling the service, false otherwise
	 */
	public static void startDataRefresh(final Context ctx, boolean forceAll,
			final boolean htcOrSamsungRefresh, final ViewType viewType) {
		// An HTC/Samsung request starts the refresh even when no widgets exist.
		if (htcOrSamsungRefresh == true || DashboardWidgetBuilder.hasWidgets(ctx) == true) {
			Intent intent = new Intent(ctx, DataRefreshService.class);
			intent.putExtra(DataRefreshService.EXTRA_VIEWTYPE, viewType.toString());
			intent.putExtra(DataRefreshService.EXTRA_MANUAL, forceAll);
			intent.putExtra(DataRefreshService.EXTRA_HTC_OR_SAMSUNG_REFRESH, htcOrSamsungRefresh);
			ctx.startService(intent);
		}
	}

	/**
	 * Start a refresh of one data-module exclusively.
	 * 
	 * @param ctx							Context
	 * @param individualModuleStorageId		The storageId of the module we need to refresh
	 */
	public static void startDataRefreshFor(Context ctx, String individualModuleStorageId) {
		// Sends no view type, unlike startDataRefresh.
		if (DashboardWidgetBuilder.hasWidgets(ctx) == true) {
			Intent intent = new Intent(ctx, DataRefreshService.class);
			intent.putExtra(DataRefreshService.EXTRA_MANUAL, false);
			intent.putExtra(DataRefreshService.EXTRA_INDIVIDUAL_MODULEID, individualModuleStorageId);
			ctx.startService(intent);
		}
	}

	/**
	 * Send a message to ALL active widgets that a single spinner for the whole
	 * show should be shown immediately.
	 * 
	 * @param ctx
	 * @param onlyOnDashboard
	 * @param viewType
	 */
	public static void startGlobalSpinnerUpdate(final Context ctx, boolean onlyOnDashboard, ViewType viewType) {
		if (DashboardWidgetBuilder.hasWidgets(ctx) == true) {
			Intent intent = new Intent(ctx, UIRefreshService.class);
			intent.setAction("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
			intent.putExtra("viewtype", viewType.toString());
			// The action and argument arrays are matched by index.
			intent.putExtra("extraEventAction", new String[] { "spinnerGlobalEnabled" });
			intent.putExtra("extraEventArg", new String[] { onlyOnDashboard == true ? SpinnerMode.DASHBOARD.name()
					: SpinnerMode.GLOBAL.name() });
			ctx.startService(intent);
		}
	}

	/**
	 * Notifies Widget that New Data is Available
	 * 
	 * @param ctx		Context
	 * @param val		Value sent with the newData event
	 * @param onlyOnDashboard	True to also broadcast that the feed refresh terminated
	 * @param viewType
	 */
	public static void startNewDataUpdate(final Context ctx, boolean val, boolean onlyOnDashboard,
			ViewType viewType) {
		if (DashboardWidgetBuilder.hasWidgets(ctx) == true) {
			Intent i = new Intent(ctx, UIRefreshService.class);
			i.setAction("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
			i.putExtra("viewtype", viewType.toString());
			// Index 0 hides the spinner (NONE); index 1 carries the newData value.
			i.putExtra("extraEventAction", new String[] { "spinnerGlobalEnabled", "newData" });
			i.putExtra("extraEventArg", new String[] { SpinnerMode.NONE.name(), String.valueOf(val) });
			ctx.startService(i);
		}

		// Sent whether or not any widgets exist.
		if (onlyOnDashboard)
			ctx.sendBroadcast(new Intent("feed_refresh_terminated"));
	}

	/**
	 * Targets an activity in the separate updates package; startActivity throws if that package is
	 * not installed.
	 */
	public static void openVfUpdatesDetails(Context ctx, int entryId) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.ixvoza.vodafone360updates",
				"com.ixvoza.vodafone360updates.activity.ApplicationDetails");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.putExtra("entryId", entryId);
		ctx.startActivity(intent);
	}

	/**
	 * Open App Market at this app -or any other asked package- details page.
	 */
	public static void openAppMarket(Context ctx) {
		// Opens AppConfig.marketPackage when set, otherwise this app's own package.
		openUri(ctx, String.format(Locale.US, "market://details?id=%s", AppConfig.marketPackage == null ? ctx.getPackageName()
				: AppConfig.marketPackage));
	}

	/**
	 * 
	 * @param ctx
	 * @param url
	 */
	public static void openUri(Context ctx, String url) {
		// A null URL does nothing. Both flags allow launching from a non-activity context.
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			ctx.startActivity(intent);
		}
	}
}
