/*
 * Hosts SMHSDashboardProvider inside the app by creating an AppWidgetHostView itself and
 * broadcasting the enable, update and disable intents straight to the provider. onCreate builds
 * one hosted widget from a ProviderInfo filled in by hand. onResume registers UpdateReceiver and
 * sets up a repeating update alarm for each widget in the list; it sends enable when no
 * home-screen instance exists, then an update. onPause undoes the enable and alarms only when no
 * home-screen instance exists, and always unregisters the receiver. UpdateReceiver applies
 * RemoteViews from ACTION_UPDATE broadcasts to matching hosted views. mWidgetList is only touched
 * while holding the activity's lock.
 */
package com.ixvoza.smhs.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;

import java.util.LinkedList;
import java.util.List;

public class ApplicationOLD
extends BaseApplicationActivity {
	public static final String ACTION_UPDATE = String.valueOf(ApplicationOLD.class) + ".UPDATE";
	public static final String EXTRA_REMOTE_VIEWS = String.valueOf(ApplicationOLD.class) + ".REMOTE_VIEWS";
	public static final String EXTRA_PROVIDER = String.valueOf(ApplicationOLD.class) + ".PROVIDER";
	/**
	 * Lower bound for the alarm period.
	 */
	private static final long MIN_UPDATE_PERIOD = 1800000; // 30 min

	/**
	 * Container for widget info
	 */
	static class AppWidgetInfo {
		/**
		 * UID of the hosting process, sent as widget id in update broadcasts
		 */
		int uid;

		/**
		 * Info for this widget (can be retrieved from AppWidgetManager.getAppWidgetInfo())
		 */
		AppWidgetProviderInfo info;

		/**
		 * Instance (or clone actually) of the provider of this widget
		 */
		AppWidgetProvider instance;

		/**
		 * View containing the widget layout
		 */
		AppWidgetHostView view;

		/**
		 * Broadcast intent
		 */
		PendingIntent broadcast;
	}

	/**
	 * Widgets are only shown and listed when the layout holds host_container as a ViewGroup.
	 */
	private ViewGroup mContainer = null;
	private AlarmManager mAlarmManager;
	private AppWidgetHost mAppWidgetHost;
	private AppWidgetManager mAppWidgetManager;
	private List<AppWidgetInfo> mWidgetList;
	private UpdateReceiver mUpdateReceiver;

	/**
	 * Ignores broadcasts missing either extra or carrying the wrong type; instanceof also rejects
	 * null. Every hosted view of the named provider gets the same RemoteViews.
	 */
	class UpdateReceiver
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String update = ACTION_UPDATE;
			final String act = intent.getAction();
			if (update.equals(act)) {
				RemoteViews v = null;
				ComponentName provider = null;

				Object e = intent.getParcelableExtra(EXTRA_REMOTE_VIEWS);
				if (e instanceof RemoteViews) {
					v = (RemoteViews) e;
				}
				e = intent.getParcelableExtra(EXTRA_PROVIDER);
				if (e instanceof ComponentName) {
					provider = (ComponentName) e;
				}
				if (v != null && provider != null) {
					synchronized (ApplicationOLD.this) {
						for (AppWidgetInfo i : mWidgetList) {
							if (provider.equals(i.info.provider)) {
								i.view.updateAppWidget(v);
							}
						}
					}
				}
			}
		}

		public IntentFilter getIntentFilter() {
			return new IntentFilter(ACTION_UPDATE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO: One could save state of resumed (active) widgets and restore
		// them here (recreate the widget list)
		mWidgetList = new LinkedList<AppWidgetInfo>();
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		setContentView(R.layout.host_layout);
		
		if (mContainer == null) {
			final View v = findViewById(R.id.host_container);
			if (v instanceof ViewGroup) {
				mContainer = (ViewGroup) v;
			}
		}
		
		mUpdateReceiver = new UpdateReceiver();
		this.createAndAddWidgetView(SMHSDashboardProvider.class, R.layout.main_layout);
	}
	
	/**
	 * The host is created once, with host id 4096. The ProviderInfo is built by hand: 294x146
	 * minimum size, 30-minute update period, own process uid as widget id. The provider instance
	 * comes from a no-arg newInstance; a failure is only logged, leaving instance null.
	 */
	public synchronized void createAndAddWidgetView(Class< ? > provider, int layoutId) {
		if (mAppWidgetHost == null) {
			mAppWidgetHost = new AppWidgetHost(this, 4096);
		}

		// Set componend name
		final ComponentName componentName = new ComponentName(this, provider);
		// Create widget info
		final AppWidgetInfo awi = new AppWidgetInfo();
		awi.info = new AppWidgetProviderInfo();
		awi.info.provider = componentName;
		awi.info.initialLayout = layoutId;

		// Set values to determine the widget size when added to the light panel
		awi.info.minWidth = 294;
		awi.info.minHeight = 146;

		// Set minimum update frequency
		awi.info.updatePeriodMillis = 1800000;
		awi.uid = android.os.Process.myUid();

		try {
			awi.instance = (AppWidgetProvider) provider.newInstance();
		} catch (IllegalAccessException e) {
			AdvLog.stacktrace(e);
		} catch (InstantiationException e) {
			AdvLog.stacktrace(e);
		}

		// The id comes from this activity's own host, and the view is sized to the container's
		// width.
		final int id = mAppWidgetHost.allocateAppWidgetId();
		awi.view = mAppWidgetHost.createView(this, id, awi.info);
		// AppWidgetHostView by default has no appWidgetId set
		awi.view.setAppWidget(id, awi.info);
		awi.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Without a container the widget is never listed, so onResume and onPause never enable,
		// update or schedule it.
		if (mContainer != null) {
			mContainer.addView(awi.view);
			mWidgetList.add(awi);
		}
	}

	/* BEGIN widget lifecycle, resume and pause. DO NOT FORGET THAT! */
	public void sendEnable(AppWidgetInfo awi) {
		// The explicit component sends these broadcasts to the one provider only.
		final Intent enable = new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		enable.setComponent(awi.info.provider);
		sendBroadcast(enable);
	}

	public void sendDisable(AppWidgetInfo awi) {
		final Intent disable = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		disable.setComponent(awi.info.provider);
		sendBroadcast(disable);
	}

	public void sendUpdate(AppWidgetInfo awi) {
		final Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.setComponent(awi.info.provider);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {awi.uid});
		sendBroadcast(update);
	}

	/**
	 * Each call renews the PendingIntent, request code 1 with FLAG_UPDATE_CURRENT; the alarm is
	 * only set when none was held. Periods are raised to 30 min, so 600000 becomes 1800000, first
	 * firing one period from now.
	 */
	public void registerUpdateBroadcast(AppWidgetInfo awi) {
		if (awi.info.updatePeriodMillis > 0) {
			final boolean update = awi.broadcast != null;
			final Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {awi.uid});
			i.setComponent(awi.info.provider);
			final long token = Binder.clearCallingIdentity();
			try {
				awi.broadcast = PendingIntent.getBroadcast(getApplicationContext(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
			} finally {
				Binder.restoreCallingIdentity(token);
			}
			if (!update) { // Alarm not registered yet
				long period = awi.info.updatePeriodMillis;
				if (period < MIN_UPDATE_PERIOD) {
					period = MIN_UPDATE_PERIOD; // 30 min
				}
				if (mAlarmManager == null) {
					mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				}
				mAlarmManager.setInexactRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + period,
						period,
						awi.broadcast);
			}
		}
	}

	/**
	 * Clearing broadcast lets the next registerUpdateBroadcast set the alarm again.
	 */
	public void unregisterUpdateBroadcast(AppWidgetInfo awi) {
		if (awi.info.updatePeriodMillis > 0 && awi.broadcast != null) {
			if (mAlarmManager == null) {
				mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			}
			mAlarmManager.cancel(awi.broadcast);
			awi.broadcast = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		synchronized (this) {
			if (mUpdateReceiver != null) {
				// From API 33 the receiver is registered as not exported; earlier versions use the
				// plain form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(mUpdateReceiver, mUpdateReceiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(mUpdateReceiver, mUpdateReceiver.getIntentFilter());
				}
			}
			// sends enable if this is first widget
			boolean isWidgetOnScreen = mAppWidgetManager.getAppWidgetIds(new ComponentName(this, SMHSDashboardProvider.class)).length > 0;
			for (final AppWidgetInfo i : mWidgetList) {
				registerUpdateBroadcast(i);
				// Enable is sent only when the provider has no instance through AppWidgetManager;
				// an update goes to each hosted widget on every resume.
				if (!isWidgetOnScreen) {
					sendEnable(i);
				}
				sendUpdate(i);
			}
			
			//show/hide tandc button
			String termsAndConditionsUrl = DBPreferences.loadVarAsString(getContentResolver(), "termsandconditionsurl", null);
			// The terms button is shown only when a terms URL is stored.
			if (termsAndConditionsUrl == null) {
				findViewById(R.id.host_activity_btn_tandc).setVisibility(View.GONE);
			} else {
				findViewById(R.id.host_activity_btn_tandc).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (this) {
			// Sends disable if this is last widget
			if (mAppWidgetManager.getAppWidgetIds(
					new ComponentName(this, SMHSDashboardProvider.class)).length == 0) {
				// When a home-screen instance still exists, disable is not sent and the alarms
				// keep running.
				for (final AppWidgetInfo i : mWidgetList) {
					sendDisable(i);
					unregisterUpdateBroadcast(i);
				}
			}
			// The receiver registered in onResume is unregistered on every pause.
			if (mUpdateReceiver != null) {
				unregisterReceiver(mUpdateReceiver);
			}
		}
	}

	/**
	 * Each of these takes a View so it can serve as a click handler.
	 */
	public void onTandCClick(View view) {
		IntentLauncher.ActivityIL.termsAndConditions(getApplicationContext());
	}

	/* END widget lifecycle, resume and pause */
	public void onAddWidget(View v) {
		Intent i = IntentLauncher.ActivityIL.getActivityAction(getApplicationContext(), AddWidgetActivity.class);
		startActivity(i);
	}

	public void onViewLicense(View v) {
		Intent i = IntentLauncher.ActivityIL.getActivityAction(getApplicationContext(), LicenseActivity.class);
		startActivity(i);
	}
}
