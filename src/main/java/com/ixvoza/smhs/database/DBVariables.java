package com.ixvoza.smhs.database;

import android.net.Uri;

import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;

/**
 * SQLite VARIABLES TABLE
 * 
 */
public class DBVariables {

	/*! Mobile Country Code, Mobile Network Code and IMSI */
	public static final String MCC = "mcc", MNC = "mnc", IMSI = "imsi";

	/**
	 * Key names in the preference table; the stored strings, not the constant names, are what
	 * persist, so changing a value orphans data already saved under the old key.
	 */
	public static final String PUBLISH_TS = "publishtimestamp";

	/*! True if the initial dashboards are loaded */
	public static final String OOBENETREQUEST_COMPLETED = "oobenetrequest_completed";

	/*! Version of the market */
	public static final String MARKETVERSION ="marketversion";

	/*! (Version update) Show the version update date */
	public static final String UPDATE_REMINDERTIME = "remindertime";

	/*! (Version update) Force vanilla update */
	public static final String FORCEVANILLA = "forcevanilla";

	/*! (Version update) Disable up via vodafone updates */
	public static final String DISABLEUPGRADETHROUGHVFUPDATES= "disableupgradethroughvfupdates";

	/*! (Version update) Update vanilla url */
	public static final String UPDATES_VANILLA_URL = "updatesvanillaurl";

	/*! Generated user ID */
	public static final String UUID ="uuid";

	/*! First time the application was started in this device */
	public static final String CLIENTFIRSTSTARTTIME= "clientfirststarttime";

	/*! (Configuration updates) Global interval time for data updates */
	public static final String GLOBAL_INTERVAL ="globalinterval";

	/*! (Configuration updates) Configuration interval time for module configuration updates */
	public static final String CONFIG_INTERVAL = "configinterval";

	/*! (Configuration updates) Used to store the next refresh time for a periodic data refresh*/
	public static final String CONFIG_NEXTREFRESHTIME ="confignextrefreshtime";

	/*! (Data updates) Date of the last time the global updater updated the data*/
	public static final String DATA_NEXTREFRESHTIME ="datanextrefreshtime";

	public static final String DISPLAY_REFRESH_TIME= "displayrefreshtime";
	public static final String CURRENT_DASH_INDEX= "currentindex";

	public static final String DYN_FAILED_OVER_WIFI= "dyn_failed_over_wifi";

	public static final String LAST_REFRESH_TIME = "last_refresh_time";

	/*! Variables to track etags*/
	public static final String ETAG_STATIC_DASHBOARDS_DEFAULT ="etag_static_dashboards_default";
	public static final String ETAG_CONFIGURATION= "etag_configuration";
	public static final String ETAG_STATIC_DASHBOARDS_SERVICES= "etag_static_dashboards_services";

	/*Retry after time */
	public static final String RETRYAFTERTIME  = "retryaftertime";

	/*! Number of times the user has visited the services */
	public static final String VISIT_NUMBER_SERVICES  = "visitservices";

	/*! Number of times the user has visited the widget */
	public static final String VISIT_NUMBER_WIDGET = "visitwidget";

	/*! Number of times the user has visited my widget */
	public static final String VISIT_NUMBER_MYWIDGET  = "visitmywidget";

	/*! WIDGET SLEEP */
	public static final String WIDGET_SLEEP = "widget_sleep";

	/*wake up last check time*/
	public static final String WAKEUP_LAST_CHECKTIME="wakeup_last_checktime";

	/*Termsandconditions status */
	public static final String TERMSANDCONDITIONS_STATUS ="termsandconditionsstatus";

	/*! Terms and Conditions URL */
	public static final String TERMSANDCONDITIONS_URL  = "termsandconditionsurl";

	/*Wifi sessionid */ 
	public static final String WIFI_SESSIONID ="wifi_sessionid";

	/*new module position*/
	public static final String NEWMODULEPOSITION="newmoduleposition";

	/*new module badge days*/
	public static final String NEWMODULEBADGEDAYS="newmodulebadgedays";

	/*	 blinkfeed last refresh*/
	public static final String BLINKFEED_LAST_RELOAD="blinkfeed_last_reload";

	/*new module popup show time*/
	public static final String NEXTPOPUPSHOWTIME ="newpopupshowtime";

	/**
	 * These keys, like the rest, hold text, with flags stored as "true" or "false" through
	 * DBPreferences.
	 */
	public static final String ACTIVATED="activated";

	public static final String CUSTOMISED="customised";

	public static final String DASH_MOVED_FROM_SERV_TO_DEF="dash_moved_from_serv_to_def";

	public static final String SHOW_WAKEUP="show_wakeup";

	public static final String APPICON_ADDED="appiconadded";

	/**
	 * Column names of the key/value table. Lookups and upserts in DBPreferences match on the key
	 * column, so keys must be unique per row.
	 */
	public static final String VARIABLE_COLUMN_NAME = "VarKey";
	public static final String VALUE_COLUMN_NAME = "VarValue";

	/**
	 * Preferences share the provider's varmap table, so wiping that table in DBUtils resets every
	 * value listed here.
	 */
	public static final Uri PREFERENCES_URI = ContentTreeProvider.VARMAP_URI;
}
