/*
 * Drives the home-screen dashboard widgets. A start command with the SMHS update action brings
 * parallel arrays of event names and arguments. Each event either updates in-memory state (module
 * list, current index, spinner mode, pending activation) or launches a screen, data refresh, SMAPI
 * event or poll answer, and updateWidgets then rebuilds and pushes every widget. State is loaded
 * from ContentDatabase and SettingsStore on the first command that finds a widget on screen, and
 * is reloaded when a "newData" event asks for it. Each move saves the current index under
 * "currentdashboardindex".
 */
package com.ixvoza.smhs.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.app.log.FileLogger;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.poll.PollManager;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.dashboard.widgets.Top4AppsModule;
import com.ixvoza.smhs.dashboard.widgets.VideoWidget;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.CsvExporter;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.oobox.ActivateEvent;
import com.ixvoza.smhs.event.dashboard.NavLeftEvent;
import com.ixvoza.smhs.event.dashboard.NavRightEvent;
import com.ixvoza.smhs.network.CookieHelper;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.util.ConnectionState;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

public class UIRefreshService extends Service {

	public static final String ACTION_EVENT = String.valueOf(UIRefreshService.class) + ".ACTION_EVENT";

	/**
	 * Null until reloadState first runs; the helpers below check for null before using it.
	 */
	private ModuleList dashboards;
	/**
	 * Launcher module loaded by reloadState; top-4 slot clicks go to it, and every widget builder
	 * receives it.
	 */
	private Top4AppsModule dashboardRepository;

	private boolean displayRefreshEnabled;
	private long lastRefreshTime;
	private int currentIndex;

	/**
	 * Loaded with a Long.MAX_VALUE default, so while no time is stored, autoRotate never passes
	 * its age check.
	 */
	private long lastAutoRotateTime;
	/**
	 * True only after an activate click: every click resets it first, and updateWidgets passes it
	 * to each widget.
	 */
	private boolean activatePending;
	private boolean needsInit;

	private PollManager pollManager;
	private SpinnerMode spinnerMode;

	@Override
	public void onCreate() {
		super.onCreate();
		spinnerMode = SpinnerMode.NONE;
		needsInit = true;
		// If construction fails, pollManager stays null. The click handlers check for that, and
		// reloadState's try block catches the resulting exception.
		try {
			pollManager = new PollManager(getApplicationContext());
		} catch (Exception e) {
			FileLogger.logExceptionWithMessage(e, "Error loading PolluxManager");
		}

	}

	private ModuleList getDashboards() {
		return dashboards;
	}

	private int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Called after a move has changed currentIndex, so LEFT looks one index up and RIGHT one down,
	 * which is the dashboard shown before the move. With 3 dashboards, a left move from 0 to 2
	 * yields index 0 again. A null or empty list throws inside the try and gives null.
	 */
	private DashboardWidget getAdjacentDashboard(SwipeDirection swipeDirection) {
		DashboardWidget dw = null;
		try {
			switch (swipeDirection) {
			case LEFT:
				int j = currentIndex + 1;
				if (j >= dashboards.size()) {
					j = 0;
				}
				dw = dashboards.get(j);
				break;
			case RIGHT:
				int k = currentIndex - 1;
				if (k < 0) {
					k = dashboards.size() - 1;
				}
				dw = dashboards.get(k);
				break;
			default:
				dw = null;
			}
		} catch (Exception e) {
			dw = null;
		}
		return dw;
	}

	/**
	 * Wraps below 0 to the last index, so 0 becomes 3 with four dashboards; the index is saved
	 * even when no list is loaded.
	 */
	private int decrementIndex() {
		if (dashboards != null) {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = dashboards.size() - 1;
			}
		}
		saveDashboardIndex();
		return currentIndex;
	}

	private int incrementIndex() {
		if (dashboards != null) {
			currentIndex++;
			if (currentIndex >= dashboards.size()) {
				currentIndex = 0;
			}
		}
		saveDashboardIndex();
		return currentIndex;
	}

	private void saveDashboardIndex() {
		SettingsStore.putInt(getContentResolver(), "currentdashboardindex", getCurrentIndex());
	}

	/**
	 * Relies on currentIndex being in range, which the wrapping moves and reloadState's reset to 0
	 * on a size change keep true.
	 */
	private DashboardWidget getCurrentDashboard() {
		return getDashboards() == null || getDashboards().isEmpty() ? null : getDashboards().get(getCurrentIndex());
	}

	/**
	 * Counts favorites through ModuleList.countFavorites rather than all entries, and gives 0 when
	 * no list is loaded.
	 */
	private int getDashboardCount() {
		return getDashboards() == null || getDashboards().isEmpty() ? 0 : getDashboards().countFavorites();
	}

	/**
	 * Reload the dashboards and settings from the database
	 */
	private void reloadState() {

		FileLogger.info("UI reload");

		dashboardRepository = ContentDatabase.loadLauncherModule(getApplicationContext());

		int dashboardCount = dashboards != null ? dashboards.size() : 0;
		dashboards = ContentDatabase.getModules(getApplicationContext());

		// The index is reset only when the module count changes, for example from 5 to 4; a
		// same-size list with different content keeps the old index. A fresh service starts from
		// 0, because the saved index is not read here.
		if (dashboardCount != dashboards.size()) {
			currentIndex = 0;
			SettingsStore.putInt(getContentResolver(), "currentdashboardindex", 0);
		}

		ContentResolver cr = getContentResolver();
		displayRefreshEnabled = SettingsStore.getBoolean(cr, "displayrefreshtime");
		// -1 stands for no refresh time, and updateWidgets also passes -1 when showing the time is
		// disabled.
		lastRefreshTime = SettingsStore.getLong(cr, "last_refresh_time", -1l);

		lastAutoRotateTime = SettingsStore.getLong(cr, "autorotation_last_time", Long.MAX_VALUE);

		try {
			pollManager.reloadPollVars();
		} catch (Exception e) {
			FileLogger.logExceptionWithMessage(e, "Error re-loading vars for PolluxManager");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent comes from the system restarting the service after its process was killed;
		// it is logged and ignored.
		if (intent == null) {

			FileLogger.warn("Bad intent");

			return START_STICKY_COMPATIBILITY;

		} else if (!DashboardWidgetBuilder.hasWidgets(getApplicationContext())) {
			// Without any widget on screen, the command is dropped before state is even loaded.
			FileLogger.info("No widget on screen");
			return START_NOT_STICKY;
		}

		FileLogger.info("Action: %s, Dashboard count: %d", intent.getAction(), dashboards == null ? -1 : dashboards.size());

		if (needsInit) {
			reloadState();
			needsInit = false;
		}

		boolean motionSensor;
		// Only this action carries widget events; any other action just triggers the lazy load and
		// returns.
		motionSensor = "com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE".equals(intent.getAction());

		if (motionSensor) {

			SwipeDirection swipeDirection = SwipeDirection.NONE;
			String[] eventActionList = intent.getStringArrayExtra("extraEventAction");
			String[] eventArg = intent.getStringArrayExtra("extraEventArg");

			ViewType viewType;
			try {
				viewType = ViewType.valueOf(intent.getStringExtra("viewtype"));
			} catch (Exception e) {
				viewType = ViewType.WIDGET_BIG;
			}

			// An intent without events acts as an auto-rotation tick.
			if (eventActionList == null) {
				swipeDirection = autoRotate();
			} else {
				// eventActionList and eventArg are parallel arrays, and each handled action reads
				// eventArg at the same index. When several events set a direction, the last one
				// wins.
				for (int i = 0; i < eventActionList.length; i++) {

					FileLogger.info("Arg %s - %s", eventActionList[i], eventArg == null ? "no values" : eventArg[i]);

					if ("click".equals(eventActionList[i])) {
						swipeDirection = handleClickAction(eventArg[i], viewType);
					} else if ("top4click".equals(eventActionList[i])) {
						handleTop4Click(Integer.valueOf(eventArg[i]), viewType);
					} else if ("spinnerGlobalEnabled".equals(eventActionList[i])) {
						// The argument must name a SpinnerMode constant exactly, such as "GLOBAL",
						// and the mode stays in effect for later commands.
						spinnerMode = SpinnerMode.valueOf(eventArg[i]);
					} else if ("newData".equals(eventActionList[i])) {

						// Rotation happens before any reload, so a reload that changes the module
						// count then resets the index to 0.
						swipeDirection = autoRotate();

						// Reload dashboard if this signal is present
						if (Boolean.parseBoolean(eventArg[i])) {
							reloadState();
						}
					}
				}
			}

			updateWidgets(intent, swipeDirection);
		}

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Clears activatePending first, so only the activate branch leaves it set. Only the arrow
	 * actions return a direction other than NONE.
	 */
	private SwipeDirection handleClickAction(String action, ViewType viewType) {
		SwipeDirection swipeDirection = SwipeDirection.NONE;
		CookieHelper cookieHelper;
		AppSettings authHelper;
		String token = NetworkUtils.getBearer(getApplicationContext());

		FileLogger.info("Received click intent: %s", action);

		activatePending = false;

		if ("iconappname".equals(action)) {

			Navigator.openHost(getApplicationContext(), viewType);
			// Dumps the contents of the database to a file on SD card
			if (AppConfig.dumpDb) {
				FileLogger.info("Dumping database");

				CsvExporter exporter = new CsvExporter(getContentResolver());
				try {
					exporter.exportToCsv(ContentTreeProvider.profileUri, Environment.getExternalStorageDirectory() + "/smhs_debug_dbdump_profile");
					exporter.exportToCsv(ContentTreeProvider.varmapUri, Environment.getExternalStorageDirectory() + "/smhs_debug_dbdump_variables");
					exporter.exportToCsv(ContentTreeProvider.dboardUri, Environment.getExternalStorageDirectory() + "/smhs_debug_dbdump_dashboards");
				} catch (Exception e) {
					FileLogger.logExceptionWithMessage(e, "Cannot dump database");
				}
			}

			if (pollManager != null) pollManager.recordUserAction();

		} else if ("leftarrow".equals(action)) {

			moveLeft(viewType);
			swipeDirection = SwipeDirection.LEFT;

			if (pollManager != null) pollManager.recordUserAction();

		} else if ("rightarrow".equals(action)) {

			moveRight(viewType);
			swipeDirection = SwipeDirection.RIGHT;

			if (pollManager != null) pollManager.recordUserAction();

		} else if ("dashboard".equals(action)) {

			DashboardWidget dw = getCurrentDashboard();
			if (dw != null) {
				dw.notifyHandler(viewType);
				markDashboardRead(dw);
			}
			if (pollManager != null) pollManager.recordUserAction();

		} else if ("playvideo".equals(action)) {

			DashboardWidget dw = getCurrentDashboard();

			if (dw != null) {
				// The cast assumes any dashboard with the "video1" layout is a VideoWidget.
				if ("video1".equals(dw.getLayoutName())) {
					((VideoWidget) getCurrentDashboard()).playVideo(getApplicationContext(), viewType);
					markDashboardRead(dw);
				}
			}

			if (pollManager != null) pollManager.recordUserAction();

		} else if ("refresh".equals(action)) {

			if (ContentDatabase.hasDashboards(getContentResolver())) {
				Navigator.startDataRefresh(getApplicationContext(), true, false, viewType);
			} else {
				Navigator.openHost(getApplicationContext(), viewType);
			}

			if (pollManager != null) pollManager.recordUserAction();

		} else if ("selfupdate".equals(action)) {

			Navigator.openSelfUpdate(getApplicationContext());

			if (pollManager != null) pollManager.recordUserAction();

		} else if ("activate".equals(action)) {

			// The activate event is sent before the login check, whichever way that check goes.
			SmapiManager.sendEvent(new ActivateEvent(token, viewType));

			cookieHelper = new CookieHelper();
			authHelper = new AppSettings((DiscoverApplication) getApplication());

			// If has already logged in, do a refresh otherwise start the Host
			if (authHelper.getWebUrl() != null && cookieHelper.hasCookie(authHelper.getWebUrl(), "vfgssotoken")) {
				// We really have logged in in the host (have the cookie)
				Navigator.startDataRefresh(getBaseContext(), true, false, viewType);
			} else {
				// Switch to the Host because we are not logged in.
				Navigator.openHost(getApplicationContext(), viewType);
			}

			activatePending = true;
		} else if ("survey_no".equals(action)) {
			// Survey answers go to the PollManager and, unlike the other clicks, are not recorded
			// as user actions.
			if (pollManager != null) pollManager.answerNo(viewType);
		} else if ("survey_yes".equals(action)) {
			if (pollManager != null) pollManager.answerYes(viewType);
		} else if ("survey_close".equals(action)) {
			if (pollManager != null) pollManager.cancelPoll(viewType);
		}

		return swipeDirection;
	}

	private void handleTop4Click(int arg1, ViewType viewType) {
		// dashboardRepository is set by reloadState, which has run by the time events are handled.
		dashboardRepository.setSlotType(arg1, viewType);
	}

	/**
	 * Update all widgets on screen
	 */
	private void updateWidgets(Intent intent, SwipeDirection swipeDirection) {

		try {
			// Rotation needs at least two modules, and the refresh time shown is -1 when the
			// setting disables it.
			boolean rotationAvailable = dashboards != null && dashboards.size() > 1;
			long _lastRefreshTime = displayRefreshEnabled ? lastRefreshTime : -1;

			// One try wraps the whole loop, so an exception while building one widget leaves the
			// remaining widgets unrefreshed.
			for (int appWidgetId : DashboardWidgetBuilder.getWidgetIds(getApplicationContext())) {

				DashboardWidgetBuilder dwb = new DashboardWidgetBuilder(getApplicationContext(), appWidgetId, dashboardRepository);
				if (dwb.hasInstances()) {
					dwb.refreshWidget(_lastRefreshTime, spinnerMode, activatePending, rotationAvailable, getCurrentDashboard(), getAdjacentDashboard(swipeDirection), swipeDirection, pollManager,
							getDashboardCount());
					dwb.pushUpdate();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Advances the index the same way autoRotate does. The NavRightEvent carries the dashboard
	 * shown before the move, and nothing happens when no dashboard is current.
	 */
	public void moveRight(ViewType viewType) {
		DashboardWidget dw = getCurrentDashboard();
		if (dw != null) {
			incrementIndex();

			SmapiManager.sendEvent(new NavRightEvent(NetworkUtils.getBearer(getApplicationContext()), viewType, dw));

			refreshCurrentDashboard();
		}
	}

	/**
	 * Mirror of moveRight, stepping the index back.
	 */
	public void moveLeft(ViewType viewType) {
		DashboardWidget dw = getCurrentDashboard();
		if (dw != null) {
			decrementIndex();

			SmapiManager.sendEvent(new NavLeftEvent(NetworkUtils.getBearer(getApplicationContext()), viewType, dw));

			refreshCurrentDashboard();
		}
	}

	/**
	 * Unavailable dashboards are left unchanged; available ones are deactivated in memory and
	 * marked seen in the database by widget id.
	 */
	private void markDashboardRead(DashboardWidget dw) {
		if (dw != null && dw.isAvailable()) {
			dw.setActive(false);
			ContentDatabase.markModuleSeen(getContentResolver(), dw.getWidgetId());
		}
	}

	/**
	 * After a move the current dashboard is checked and a refresh is
	 * triggered if needed.
	 */
	private void refreshCurrentDashboard() {

		DashboardWidget dw = getCurrentDashboard();

		// Only remote dashboards that are expired or have an error code other than "ok" are
		// refreshed, and only when a URL exists.
		if (dw != null && dw.isRemote() && (dw.isExpired() || !"ok".equals(dw.getErrorCode()))) {
			if (dw.getUrl() != null && isRefreshAllowed(getApplicationContext(), dw.getUrl())) {
				Navigator.startDataRefreshFor(getApplicationContext(), dw.getWidgetId());
			} else {
				FileLogger.info("Checking current dashboard: No url, no mobile connection or valid wifi cookie");
			}
		} else if (dw == null) {
			FileLogger.info("Current dashboard has probably an error");
		} else {

			FileLogger.info("Checking current dashboard: No refresh [%s] (both must be true) dynamic=%s expired=%s", dw.getWidgetId(), dw.isRemote(), dw.isExpired());
		}
	}

	/**
	 * True for any connection state other than CONNECTED; in the CONNECTED state, the cookie store
	 * must hold an SSPID cookie for the dashboard's URL.
	 */
	private boolean isRefreshAllowed(Context context, String url) {
		CookieHelper cookieHelper = new CookieHelper();
		return NetworkUtils.getConnectionState(context) != ConnectionState.CONNECTED || cookieHelper.hasCookie(url, "SSPID");
	}

	/**
	 * 1800000 ms is 30 min. With the last rotation 31 min ago, the index advances and the new time
	 * is saved both to settings and in memory; with it 29 min ago, the result is NONE. RIGHT
	 * matches the direction moveRight uses for the same increment.
	 */
	private SwipeDirection autoRotate() {

		long now = System.currentTimeMillis();
		SwipeDirection newDirection;

		// Rotate at most once every 30 minutes
		if (lastAutoRotateTime < now - 1800000L) {
			FileLogger.info("Auto Rotating");
			incrementIndex();
			SettingsStore.putLong(getContentResolver(), "autorotation_last_time", now);
			lastAutoRotateTime = now;
			newDirection = SwipeDirection.RIGHT;

		} else {
			newDirection = SwipeDirection.NONE;
		}

		return newDirection;
	}

}
