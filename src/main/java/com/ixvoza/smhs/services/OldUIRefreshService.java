package com.ixvoza.smhs.services;

import android.accounts.NetworkErrorException;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.activities.ApplicationOLD;
import com.ixvoza.smhs.activities.SelfUpdateActivity;
import com.ixvoza.smhs.data.FourSlotsItem;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.ModulesList;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.events.dboard.DboardNavlEvent;
import com.ixvoza.smhs.events.dboard.DboardNavrEvent;
import com.ixvoza.smhs.events.dboard.DboardNewEvent;
import com.ixvoza.smhs.events.pstat.PstatBtoothEvent;
import com.ixvoza.smhs.events.pstat.PstatFlmodeEvent;
import com.ixvoza.smhs.events.pstat.PstatWifiEvent;
import com.ixvoza.smhs.exceptions.BluetoothException;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.PhoneManager;
import com.ixvoza.smhs.utils.SelfUpdateUtility;
import com.ixvoza.smhs.utils.Utils;

/**
 * The Service which will update the old UI and the Homescreen Widget.
 * 
 */
public class OldUIRefreshService extends Service {
	/** The service action. */
	public final static String SMHS_ACTION_UPDATE_SERVICE = "com.ixvoza.smhs.SMHS_ACTION_UPDATE_SERVICE";
	/** The Constant ACTION_PREICS_EVENT. */
	public final static String	ACTION_PREICS_EVENT = String.valueOf(OldUIRefreshService.class) + ".ACTION_PREICS_EVENT";
	/** The action data extra. */
	public final static String EXTRA_EVENT_ARGS_ARRAY = "extraEventAction";
	public final static String EXTRA_EVENT_VALUES_ARRAY = "extraEventArg";

	/** The db helper object. */
	private DBHelper dbHelper;
	/** The top 4 apps module. */
	private FourSlotsItem top4appsModule;
	/** The modules list. */
	private ModulesList modulesCollectionList;
	/** The current module. */
	private ModuleItem mCurrentModule;
	/** The current module index. */
	private int mCurrentModuleIndex;
	/** True if the refresh time is enabled in settings. */
	private boolean mDisplayRefreshTime;
	/** The update time stamp. */
	private long mUpdateTS;
	/** True if the service is currently loading data. */
	private boolean mIsLoading;
	
	/*
	 * 
	 * Overridden service methods below.
	 */
	
	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DBHelper(getContentResolver());
		reloadData();
		// The loading flag starts false, so the first redraw shows the normal header rather than
		// the loading one until a SPINNER_ENABLED argument arrives.
		mIsLoading = false;
	}
	
	/**
	 * Reloads all data that relies on the database.
	 */
	private void reloadData() {
		//Load the top 4 apps module
		top4appsModule = dbHelper.getModuleTop4AppsCategory(getApplicationContext());
		//Build the modules set
        modulesCollectionList = dbHelper.getModules(getApplicationContext(), DBHelper.ModulesLoadMode.DEFAULT_BOTH, PhoneManager.isInternationalRoaming(getApplicationContext()));
        mCurrentModuleIndex = DBPreferences.loadVarAsInt(getContentResolver(), "currentindex", 0);
        if (!modulesCollectionList.isEmpty()) {
        	// A saved index can be stale if the module list shrank, for example after roaming
        	// changes which modules load. Resetting it to 0 and saving it keeps get() within
        	// bounds.
        	if (mCurrentModuleIndex >= modulesCollectionList.size()) {
        		AdvLog.w("Current module index is out of modules collection (" + mCurrentModuleIndex + ", " + modulesCollectionList.size() + "), setting to 0");
        		mCurrentModuleIndex = 0;
				DBPreferences.saveVar(getContentResolver(), "currentindex", mCurrentModuleIndex);
			}
        	// mCurrentModule is only set when the list is non-empty. With an empty list it is
        	// null, and the click handlers check for that before using it.
        	mCurrentModule = modulesCollectionList.get(mCurrentModuleIndex);
        } else {
        	mCurrentModule = null;
        }
        mDisplayRefreshTime = DBPreferences.loadVarAsBoolean(getContentResolver(), "displayrefreshtime");
		// -1 marks that no refresh time has been stored yet; Utils.formatUpdateString receives it
		// unchanged.
		mUpdateTS = DBPreferences.loadVarAsLong(getContentResolver(), "last_refresh_time", -1L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = 0;
		if (intent == null) {
			AdvLog.w("Intent = NULL");			
		} else {
			if (SMHS_ACTION_UPDATE_SERVICE.equals(intent.getAction())) {
				String[] args = intent.getStringArrayExtra(EXTRA_EVENT_ARGS_ARRAY);
				String[] values = intent.getStringArrayExtra(EXTRA_EVENT_VALUES_ARRAY);
				if (args != null) {
					for (int i=0; i < args.length; i++) {
						// Unlike the other checks, this one is not part of the else-if chain, so a
						// CLICK argument also goes through the TOP4CLICK test. values must be at
						// least as long as args, or values[i] throws.
						if (ArgsTypes.CLICK.equals(args[i])) {
							manageClicks(values[i]);
						}			
						if (ArgsTypes.TOP4CLICK.equals(args[i])) {
							// Integer.valueOf throws NumberFormatException when the value is not a
							// decimal integer, and nothing here catches it.
							manageTop4Clicks(Integer.valueOf(values[i]));
						} else if (ArgsTypes.WIFI_CHANGED.equals(args[i]) || ArgsTypes.FLIGHTMODE_CHANGED.equals(args[i]) || ArgsTypes.RINGERMODE_CHANGED.equals(args[i]) || ArgsTypes.BLUETOOTH_CHANGED.equals(args[i])) {
							//State changes need no handling here
						} else if (ArgsTypes.SPINNER_ENABLED.equals(args[i])) {
							mIsLoading = Boolean.parseBoolean(values[i]);
						} else if (ArgsTypes.NEW_DATA.equals(args[i]) && Boolean.parseBoolean(values[i])) {
							reloadData();
						}
					}
				}			 
		   		// The widget is redrawn after every update action, even when args is null, so a
		   		// bare update intent simply repaints the current state.
		   		refreshRemoteViews();
			}
			// The return value of super.onStartCommand decides the restart policy. A null intent
			// skips it and returns 0.
			result = super.onStartCommand(intent, flags, startId);
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*
	 * 
	 * End of overridden service methods.
	 */
	
	private void manageClicks(String clickType) {
		String bearer = PhoneManager.determineBearer(getApplicationContext());
		AdvLog.i("Received click intent: " + clickType);
		if (ClickTypes.DISCOVER.equals(clickType)) {
			// User click on discover button. Nothing to do.
		} else if (ClickTypes.LEFTARROW.equals(clickType)) {
			// User click on navigate left arrow. Navigate to previous dashboard.
			moveLeft();
		} else if (ClickTypes.RIGHTARROW.equals(clickType)) {
			// User click on navigate right arrow. Navigate to next dashboard.
			moveRight();
		} else if (ClickTypes.REFRESH.equals(clickType)) {
			IntentLauncher.RefreshServiceIL.manual(getApplicationContext());
		} else if (ClickTypes.WIFI.equals(clickType)) {
			// User click on wifi button.
			try {
				PhoneManager.toggleWiFi(getApplicationContext());
				//Save event
				dbHelper.saveEvent(getApplicationContext(), new PstatWifiEvent(bearer, ApplicationOLD.active, mCurrentModule != null && mCurrentModule.isNewDash()));
			} catch (NetworkErrorException e) {
				AdvLog.stacktrace(e, "Toggling wifi");
			}
		} else if (ClickTypes.BLUETOOTH.equals(clickType)) {
			// User click on bluetooth button.
			try {
				PhoneManager.toggleBlueTooth();
				//Save event
				dbHelper.saveEvent(getApplicationContext(), new PstatBtoothEvent(bearer, ApplicationOLD.active, mCurrentModule != null && mCurrentModule.isNewDash()));
			} catch (BluetoothException e) {
				AdvLog.stacktrace(e, "Toggling bluetooth");
			}
		} else if ( ClickTypes.RINGERMODE.equals(clickType)) {
			// User click on sound mode button.
			PhoneManager.cycleRingerMode(getApplicationContext());
			//Save event
			dbHelper.saveEvent(getApplicationContext(), new PstatFlmodeEvent(bearer, ApplicationOLD.active, mCurrentModule != null && mCurrentModule.isNewDash()));
		} else if (ClickTypes.DASHBOARD.equals(clickType) && mCurrentModule != null) {
			// User click on main dashboard.
			mCurrentModule.performAction(ApplicationOLD.active);
			//If it is the new dash, reset it
			if (mCurrentModule.isNewDash()) {
				// Only the first dashboard click clears the new flag and marks the module as
				// viewed; later clicks just perform the action.
				mCurrentModule.setNewDash(false);
				dbHelper.saveModuleAsViewed(mCurrentModule.getModuleID());
			}
		} else if (ClickTypes.SELFUPDATE.equals(clickType)) {
			//User click on selfupdate_button
			//Start selfupdate activity
			startActivity(IntentLauncher.ActivityIL.getActivityAction(getApplicationContext(), SelfUpdateActivity.class));			
		}
		
	}
	
	private void manageTop4Clicks(int top4number){
		top4appsModule.performAction(top4number);
	}
	/*
	 *  = = = Remote Views Builders = = =
	 */

	/**
	 * Re-constructs the views according to new states, then attach the
	 * respective intents.
	 */
	public void refreshRemoteViews() {
		RemoteViews mainContainer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.main_layout);
		//Header section
		if (mDisplayRefreshTime) {
			String updatetime = Utils.formatUpdateString(getApplicationContext(), mUpdateTS);
			// The loading and normal headers have separate text views, and only the one in use is
			// changed here; the other keeps the visibility set in the layout.
			if (mIsLoading) {
				mainContainer.setViewVisibility(R.id.main_layout_header_update_text_loading, View.VISIBLE);
				mainContainer.setTextViewText(R.id.main_layout_header_update_text_loading, getApplicationContext().getString(R.string.main_layout_header_update_time, updatetime));
			} else {
				mainContainer.setViewVisibility(R.id.main_layout_header_update_text,View.VISIBLE);
				mainContainer.setTextViewText(R.id.main_layout_header_update_text, getApplicationContext().getString(R.string.main_layout_header_update_time, updatetime));
			}
		} else {
			if (mIsLoading) {
				mainContainer.setViewVisibility(R.id.main_layout_header_update_text_loading,View.GONE);
			}
			else {
				mainContainer.setViewVisibility(R.id.main_layout_header_update_text,View.GONE);
			}
		}
		if (mIsLoading) {
			mainContainer.setViewVisibility(R.id.main_layout_header_linear_loading,View.VISIBLE);
			mainContainer.setViewVisibility(R.id.main_layout_header_linear,View.GONE);
		} else {
			mainContainer.setViewVisibility(R.id.main_layout_header_linear_loading,View.GONE);
			mainContainer.setViewVisibility(R.id.main_layout_header_linear,View.VISIBLE);
		}
		//Top 4 apps section
		if(top4appsModule != null){
			top4appsModule.setOldUiTop4Apps(getApplicationContext(), mainContainer);
		}
		//Initialise dashboards views
		if (!modulesCollectionList.isEmpty()) {
			mainContainer.removeAllViews(R.id.dashboards_container);
			mainContainer.addView(R.id.dashboards_container, mCurrentModule.getOldModuleRemoteViews(getApplicationContext()));
			mainContainer.setTextViewText(R.id.dashboards_title,mCurrentModule.getModuleName());
			// Paging is 1-based for display; for example, index 2 of 5 modules shows as page 3 of
			// 5.
			mainContainer.setTextViewText(R.id.dashboards_paging,getApplicationContext().getString(R.string.main_layout_dashboards_paging, mCurrentModuleIndex + 1, modulesCollectionList.size()));
			mainContainer.setViewVisibility(R.id.cta_icon, View.INVISIBLE);
			// An event type of -1 means there is no call-to-action icon. Any other value is turned
			// into a drawable name, for example 7 becomes "dashboards_ic_img_7"; if no such
			// drawable exists, getIdentifier returns 0.
			if (mCurrentModule.getEventType() != -1){
				mainContainer.setViewVisibility(R.id.cta_icon, View.VISIBLE);
				mainContainer.setImageViewResource(R.id.cta_icon, getApplicationContext().getResources().getIdentifier("dashboards_ic_img_"+ mCurrentModule.getEventType(), "drawable", getApplicationContext().getPackageName()));
			}
			mainContainer.setViewVisibility(R.id.new_ribbon, mCurrentModule.isNewDash() ? View.VISIBLE : View.INVISIBLE);
		}
    	//rebuild the back/next actions arrows/buttons according the modules status
		int newDashesCount = modulesCollectionList.getNewDashCount();
		// While any dashboard is new, the left arrow becomes a double arrow and the count is
		// shown, matching moveLeft, which jumps to the previous new dash.
		if (newDashesCount > 0) {
    		mainContainer.setImageViewResource(R.id.dashboards_arrow_left, R.drawable.left_double_arrow);
    		mainContainer.setTextViewText(R.id.dashboards_newdashboards_counter_value, newDashesCount + "");
   			mainContainer.setViewVisibility(R.id.dashboards_newdashboards_counter, View.VISIBLE);
		} else {    		
    		mainContainer.setImageViewResource(R.id.dashboards_arrow_left, R.drawable.left_arrow);
    		mainContainer.setViewVisibility(R.id.dashboards_newdashboards_counter, View.INVISIBLE);
    	}
    	//Set all the respective click actions
		attachIntent2RemoteView(mainContainer,R.id.dashboard_phone_bluetooth_frame, ClickTypes.BLUETOOTH);

		attachIntent2RemoteView(mainContainer,R.id.main_layout_header_discover_icon, ClickTypes.DISCOVER);
		attachIntent2RemoteView(mainContainer,R.id.main_layout_header_refresh_button, ClickTypes.REFRESH);
		attachIntent2RemoteView(mainContainer,R.id.dashboards_arrow_left, ClickTypes.LEFTARROW);
		attachIntent2RemoteView(mainContainer,R.id.dashboards_arrow_right, ClickTypes.RIGHTARROW);
		//Apply intent to Dashboard view, only if it is not Device Status
		if (mCurrentModule!=null && (!"phonestatus".equals(mCurrentModule.getLayoutID())) && (!"devicestatus".equals(mCurrentModule.getModuleID()))) {
			if (mCurrentModule.getShowWelcome()) {
				attachWelcomeIntent(mainContainer, R.id.dashboards_main_container, ClickTypes.WELCOME);
			}else{
				attachIntent2RemoteView(mainContainer,R.id.dashboards_main_container, ClickTypes.DASHBOARD);
			}
		}
		// that's the selfupdate module part
		 if(SelfUpdateUtility.checkSelfUpdate(getApplicationContext())){
			 mainContainer.setViewVisibility(R.id.selfupdate_clickable_layer, View.VISIBLE);
			 attachIntent2RemoteView(mainContainer,R.id.selfupdate_clickable_layer, ClickTypes.SELFUPDATE);
		 }else{
			mainContainer.setViewVisibility(R.id.selfupdate_clickable_layer,View.GONE);
		 }
		//Final update
		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(new ComponentName(getApplicationContext(), SMHSDashboardProvider.class), mainContainer);  
		//Update old UI
		Intent intent = new Intent(ApplicationOLD.ACTION_UPDATE);
		// Limiting the broadcast to this package keeps the RemoteViews extra inside the app.
		intent.setPackage(getApplicationContext().getPackageName());
		intent.putExtra(ApplicationOLD.EXTRA_REMOTE_VIEWS, mainContainer);
		intent.putExtra(ApplicationOLD.EXTRA_PROVIDER, new ComponentName(getApplicationContext(), SMHSDashboardProvider.class));
		getApplicationContext().sendBroadcast(intent);
	}

	
	/*
	 *  Click types
	 */

	/**
	 * Move to the next dashboard.
	 */
	public void moveRight() {
		//Only if there is a dash loaded
		if (mCurrentModule != null) {
			// The new flag is cleared and persisted before moving, so the module being left is
			// recorded as viewed and no longer counts towards getNewDashCount().
			if (mCurrentModule.isNewDash()) {
					//Reset dash flag
					mCurrentModule.setNewDash(false);
					dbHelper.saveModuleAsViewed(mCurrentModule.getModuleID());
			}
			//Navigate to the next dash
			if (modulesCollectionList != null && ++mCurrentModuleIndex >= modulesCollectionList.size()) {
				mCurrentModuleIndex = 0;
			}
			mCurrentModule = modulesCollectionList.get(mCurrentModuleIndex);
			DBPreferences.saveVar(getContentResolver(), "currentindex", mCurrentModuleIndex);
			//Save navigation event
			dbHelper.saveEvent(getApplicationContext(), new DboardNavrEvent(
							PhoneManager.determineBearer(getApplicationContext()),
							ApplicationOLD.active, 
							mCurrentModule.getModuleID(), 
							mCurrentModule.getLayoutID(), 
							mCurrentModule.getModuleName(), 
							mCurrentModule.isNewDash()));
		}
	}

	/**
	 * Move to the previous dashboard. 
	 */
	public void moveLeft() {
		//Only if there is a dash loaded
		if (mCurrentModule != null) {
			if (mCurrentModule.isNewDash()) {
				//Reset dash flag
				mCurrentModule.setNewDash(false);
				dbHelper.saveModuleAsViewed(mCurrentModule.getModuleID());
			}
			//Navigate to previous dash
			if (modulesCollectionList != null && --mCurrentModuleIndex < 0) {
				mCurrentModuleIndex = modulesCollectionList.size() - 1;
			}
			mCurrentModule = modulesCollectionList.get(mCurrentModuleIndex);
			//If there is some new dash (in order for the new module to be shown to remote views)
			if (modulesCollectionList.getNewDashCount() > 0) {
				//Until there is a new dash available
				while (!mCurrentModule.isNewDash()) {
					if (modulesCollectionList != null && --mCurrentModuleIndex < 0) {
						mCurrentModuleIndex = modulesCollectionList.size() - 1;
					}	
					mCurrentModule = modulesCollectionList.get(mCurrentModuleIndex);
				}
			}
			DBPreferences.saveVar(getContentResolver(), "currentindex", mCurrentModuleIndex);
			//Save event
			if (mCurrentModule.isNewDash()) {
				dbHelper.saveEvent(getApplicationContext(), new DboardNewEvent(
								PhoneManager.determineBearer(getApplicationContext()),
								ApplicationOLD.active, 
								mCurrentModule.getModuleID(), 
								mCurrentModule.getLayoutID(), 
								mCurrentModule.getModuleName(), 
								mCurrentModule.isNewDash()));
			} else {
				dbHelper.saveEvent(getApplicationContext(), new DboardNavlEvent(
								PhoneManager.determineBearer(getApplicationContext()),
								ApplicationOLD.active, 
								mCurrentModule.getModuleID(), 
								mCurrentModule.getLayoutID(), 
								mCurrentModule.getModuleName(), 
								mCurrentModule.isNewDash()));				
			}
		}
	}
	
	/*
	 *  Intents attachements
	 */

	/**
	 * Register on click PendingIntent.
	 * 
	 * @param view2manage
	 *            the RemoteViews to manage
	 * @param viewid
	 *            the view id
	 * @param clickType
	 *            the click type
	 */
	private void attachIntent2RemoteView(RemoteViews view2manage, int viewid, String clickType) {
		Intent action = new Intent(getApplicationContext(), SMHSDashboardProvider.class);
		action.setAction(ACTION_PREICS_EVENT);
		// The click type is set as the data URI so that each view's intent differs under
		// Intent.filterEquals. Otherwise every PendingIntent with request code 0 would be the same
		// one, and FLAG_UPDATE_CURRENT would overwrite the extras so that all buttons sent the
		// last click type.
		action.setData(Uri.parse(clickType));
		// The literal "click" must equal ArgsTypes.CLICK, which is the value onStartCommand
		// checks.
		action.putExtra(EXTRA_EVENT_ARGS_ARRAY, new String[]{"click"});
		action.putExtra(EXTRA_EVENT_VALUES_ARRAY, new String[]{clickType});
		view2manage.setOnClickPendingIntent(viewid, PendingIntent.getBroadcast(getApplicationContext(), 0, action, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	private void attachWelcomeIntent(RemoteViews view2manage, int viewid, String clickType) {
		AdvLog.i("Attaching welcome intent for module " + mCurrentModule.getModuleName());
		Intent welcomeAction = new Intent(getApplicationContext(), SMHSDashboardProvider.class);
		welcomeAction.setAction(ACTION_PREICS_EVENT);
		// The welcome data URI is "welcome", so this intent stays distinct from the DASHBOARD
		// intent, which can be attached to the same view id.
		welcomeAction.setData(Uri.parse(clickType));
		// getWelcomeItem() is dereferenced here; this is only reached when getShowWelcome() is
		// true.
		welcomeAction.putExtra("link", mCurrentModule.getWelcomeItem().getTandcLink());
		welcomeAction.putExtra("moduleid", mCurrentModule.getModuleID());
		welcomeAction.putExtra("ActivationType", mCurrentModule.getActivationType());
		view2manage.setOnClickPendingIntent(viewid, PendingIntent.getBroadcast(getApplicationContext(), 0, welcomeAction, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/*
	 * = = Enums = =
	 */
	
	public class ClickTypes {
		public static final String DISCOVER = "discover";
		public static final String DASHBOARD = "dashboard";
		public static final String RIGHTARROW = "rightarrow";
		public static final String LEFTARROW = "leftarrow";
		public static final String REFRESH = "refresh";
		public static final String BLUETOOTH = "bluetooth";
		public static final String WIFI = "wifi";
		public static final String RINGERMODE = "ringermode";
		public static final String WELCOME = "welcome";
		public static final String SELFUPDATE = "selfupdate";
	}
	
	public class ArgsTypes {
		public static final String CLICK = "click";
		public static final String NEW_DATA = "newData";
		public static final String TOP4CLICK = "top4click";
		public static final String WIFI_CHANGED = "wifiChanged";
		public static final String FLIGHTMODE_CHANGED = "flightmodeChanged";
		public static final String RINGERMODE_CHANGED = "ringermodeChanged";
		public static final String BLUETOOTH_CHANGED = "bluetoothChanged";
		public static final String SPINNER_ENABLED = "spinnerEnabled";
	}

}
