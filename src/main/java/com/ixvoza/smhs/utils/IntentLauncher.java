package com.ixvoza.smhs.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.activities.ApplicationICS;
import com.ixvoza.smhs.activities.ApplicationOLD;
import com.ixvoza.smhs.activities.ErrorActivity;
import com.ixvoza.smhs.activities.TACActivity;
import com.ixvoza.smhs.services.DataRefreshService;
import com.ixvoza.smhs.services.ImageDownloaderService;
import com.ixvoza.smhs.services.OldUIRefreshService;

public class IntentLauncher {



	/** Starts {@link ImageDownloaderService} with the requested image attached. */
	public static void getImage(Context context, String uri, int width, int height, boolean askNewImage) {
		// Starting service that will create the image in background
		Intent imgLoaderService = new Intent(context.getApplicationContext(), ImageDownloaderService.class);
		// These extra keys are the contract with ImageDownloaderService and must match the names
		// it reads.
		imgLoaderService.putExtra("imagerunnable_uri", uri);
		imgLoaderService.putExtra("imagerunnable_width", width);
		imgLoaderService.putExtra("imagerunnable_height", height);
		imgLoaderService.putExtra("imagerunnable_asknew", askNewImage);
		context.startService(imgLoaderService);
	}


	/** Notifies the internal UIs about upcoming data refresh. */
	public static void dataRefreshStarted(Context context) {
		// On ICS the widget and the application are notified by broadcasts. Older versions route
		// everything through OldUIRefreshService.
		if (Utils.isICS()) {
			// widget
			if (Utils.isWidgetOnscreen(context)) {
				// The widget broadcast is sent only while the widget is on screen. The application
				// broadcast below is sent regardless.
				Intent action = new Intent(context, SMHSDashboardProvider.class);
				action.setAction(SMHSDashboardProvider.ICS_REFRESH_WIDGET);
				action.putExtra(SMHSDashboardProvider.EXTRA_SPINNER, true);
				action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.sendBroadcast(action);
			}

			// application
			Intent intent = new Intent(ApplicationICS.ACTION_ICS_REFRESH_APPLICATION);
			intent.putExtra(ApplicationICS.EXTRA_SPINNER, true);
			// Sticky, so an ApplicationICS that registers later still receives the latest spinner
			// state. The matching sticky broadcast in dataRefreshFinished replaces it.
			context.sendStickyBroadcast(intent);
		} else {
			// refresh old ui
			ComponentName cn = new ComponentName(context, OldUIRefreshService.class);
			Intent intent = new Intent("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
			intent.setComponent(cn);
			// extraEventAction and extraEventArg are parallel arrays: the argument at index i
			// belongs to the action at index i.
			intent.putExtra("extraEventAction", new String[] {"spinnerEnabled"} );
			intent.putExtra("extraEventArg", new String[] {"true"} );
			context.startService(intent);
		}
	}

	/** Notifies the internal UIs about finished data refresh. */
	public static void dataRefreshFinished(Context context, boolean newData) {
		if (Utils.isICS()) {
			// widget
			if (Utils.isWidgetOnscreen(context)) {
				Intent action = new Intent(context, SMHSDashboardProvider.class);
				action.setAction(SMHSDashboardProvider.ICS_REFRESH_WIDGET);
				action.putExtra(SMHSDashboardProvider.EXTRA_SPINNER, false);
				action.putExtra(SMHSDashboardProvider.EXTRA_NEWDATA, newData);
				action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.sendBroadcast(action);
			}


			// application
			Intent intent = new Intent(ApplicationICS.ACTION_ICS_REFRESH_APPLICATION);
			intent.putExtra(ApplicationICS.EXTRA_SPINNER, false);
			intent.putExtra(ApplicationICS.EXTRA_NEWDATA, newData);
			context.sendStickyBroadcast(intent);

			// notifies modules to reload their content (ICS)
			Intent reload = new Intent("feed_refresh_terminated");
			// Restricting the broadcast to this package keeps other apps from receiving it.
			reload.setPackage(context.getPackageName());
			context.sendBroadcast(reload);
		} else {
			// refresh old ui
			ComponentName cn = new ComponentName(context, OldUIRefreshService.class);
			Intent intent = new Intent("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
			intent.setComponent(cn);
			// Two action/argument pairs, so both arrays must keep the same length and order. For
			// example, newData=true gives {"spinnerEnabled","newData"} with {"false","true"}.
			intent.putExtra("extraEventAction", new String[] {"spinnerEnabled", "newData"} );
			intent.putExtra("extraEventArg", new String[] {"false", String.valueOf(newData)} );
			context.startService(intent);
		}
	}


	/** Methods launching activities. */
	public static class ActivityIL {
		/**
		 * Builds an Activity action with FLAG_ACTIVITY_NEW_TASK set and the
		 * "opened from the application" extra attached.
		 **/
		public static Intent getActivityAction(Context context, Class<?> ActivityClass) {
			Intent intent = new Intent(context, ActivityClass);
			// Records whether ApplicationOLD is active at the moment the intent is built, not when
			// the activity starts.
			intent.putExtra("extra_from_app", ApplicationOLD.active);
			// setFlags replaces any existing flags. NEW_TASK is required because the context may
			// not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		}

		public static void error(Context context, int errorTitle, int errorText) {
			// Resolves both string resource ids before delegating, so invalid ids fail here.
			error(context, context.getString(errorTitle), context.getString(errorText));
		}

		public static void error(Context context, String errorTitle, String errorText) {
			Intent erroAction = getActivityAction(context, ErrorActivity.class);
			erroAction.putExtra("title", errorTitle);
			erroAction.putExtra("text", errorText);
			context.startActivity(erroAction);
		}


		public static void termsAndConditions(Context context) {
			Intent intent = getActivityAction(context, TACActivity.class);
			context.startActivity(intent);
		}

		public static void vf360update(Context context, int entryId) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			/*
			 * Starting vodafone360updates
			 * 1. package name: com.ixvoza.vodafone360updates
			 * 2. fully qualified activity class name: com.ixvoza.vodafone360updates.activity.ApplicationDetails
			 * 3. needed parameters in intent extras:
			 * 		- entryId (int), that is given by the intent caller
			 * 4. intent flags:
			 * 		- new task, multiple task
			 */
			intent.setClassName("com.ixvoza.vodafone360updates", "com.ixvoza.vodafone360updates.activity.ApplicationDetails");
			// MULTIPLE_TASK together with NEW_TASK starts a fresh task on every call instead of
			// reusing an existing one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.putExtra("entryId", entryId);
			context.startActivity(intent);
		}

		public static void marketSelfUpdate(Context context) {
			// starting market with proper intent
			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			StringBuilder marketBuilder = new StringBuilder();
			marketBuilder.append("market://details?id=");
			marketBuilder.append(Settings.nfrMarketPackage == null ? context.getPackageName() : Settings.nfrMarketPackage);
			goToMarket.setData(Uri.parse(marketBuilder.toString()));
			goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(goToMarket);
		}
	}

	/** Marks state changes: wifi, bluetooth, flight mode, ringer mode. <b>OLD-UI</b> uses the {@link OldUIRefreshService}.  */
	public static class OldUIRefreshServiceIL {
		private static Intent getUpdateServiceAction(Context context, String action) {
			ComponentName cn = new ComponentName(context, OldUIRefreshService.class);
			Intent intent = new Intent("com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE");
			intent.setComponent(cn);
			// Always a single-element array. refreshOldUI passes null, which yields {null}.
			intent.putExtra("extraEventAction", new String[] {action} );
			return intent;
		}

		public static void wifiChanged(Context context) {
			Intent intent = getUpdateServiceAction(context, "wifiChanged");
			context.startService(intent);
		}

		public static void bluetoothChanged(Context context) {
			Intent intent = getUpdateServiceAction(context, "bluetoothChanged");
			context.startService(intent);
		}

		public static void flightmodeChanged(Context context) {
			Intent intent = getUpdateServiceAction(context, "flightmodeChanged");
			context.startService(intent);
		}

		public static void ringermodeChanged(Context context) {
			Intent intent = getUpdateServiceAction(context, "ringermodeChanged");
			context.startService(intent);
		}

		/** Asks the {@link OldUIRefreshService} to refresh the old UI, without a specific event. */
		public static void refreshOldUI(Context context) {
			// Passing a null action asks for a general refresh with no specific event.
			Intent intent = getUpdateServiceAction(context, null);
			context.startService(intent);
		}
	}


	/** Methods handling UI related ICS stuff. <b>ICS</b> only. */
	public static class ICSIntentsIL {
		public static void refreshWidget(Context context) {
			Intent action = new Intent(context, SMHSDashboardProvider.class);
			action.setAction(SMHSDashboardProvider.ICS_REFRESH_WIDGET);
			action.putExtra(SMHSDashboardProvider.EXTRA_NEWDATA, true);
			action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.sendBroadcast(action);
		}

		/** Notifies the {@link ApplicationICS}. */
		public static void refreshApplication(Context context) {
			Intent intent = new Intent(ApplicationICS.ACTION_ICS_REFRESH_APPLICATION);
			intent.putExtra(ApplicationICS.EXTRA_SPINNER, false);
			intent.putExtra(ApplicationICS.EXTRA_NEWDATA, true);
			// Unlike dataRefreshFinished, this is a plain broadcast, so it does not replace the
			// sticky spinner state.
			context.sendBroadcast(intent);
		}

	}


	/** Methods handling data refresh. All versions use the {@link DataRefreshService}. */
	public static class RefreshServiceIL {
		public static void automatic(Context context) {
			Intent intent = new Intent(context, DataRefreshService.class);
			context.startService(intent);
		}

		/** Starts a manual refresh; marked as coming from the app in ICS, or when ApplicationOLD is active. */
		public static void manual(Context context) {
			Intent intent = new Intent(context, DataRefreshService.class);

			if (Utils.isICS()) {
				// in ICS the refresh is always marked as coming from the app
				intent.putExtra(DataRefreshService.EXTRA_APPREFERER, true);
			} else if (ApplicationOLD.active) {
				// app referer
				intent.putExtra(DataRefreshService.EXTRA_APPREFERER, true);
			}

			// EXTRA_MANUAL is always true here, while EXTRA_APPREFERER is set only in the two
			// cases above.
			intent.putExtra(DataRefreshService.EXTRA_MANUAL, true);
			context.startService(intent);
		}

		public static void individualDashboard(Context context, String dashboardId) {
			Intent intent = new Intent(context, DataRefreshService.class);
			intent.putExtra(DataRefreshService.EXTRA_APPREFERER, true);
			// An individual dashboard refresh is marked as coming from the app but not as manual.
			intent.putExtra(DataRefreshService.EXTRA_MANUAL, false);
			intent.putExtra(DataRefreshService.EXTRA_INDIVIDUAL_MODULEID, dashboardId);
			context.startService(intent);
		}

	}
}
