package com.ixvoza.smhs.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.activities.ApplicationUpdateActivity;
import com.ixvoza.smhs.activities.ErrorActivity;
import com.ixvoza.smhs.activities.SMSActivity;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.dboard.DboardCallctcEvent;
import com.ixvoza.smhs.events.dboard.DboardCallsmsEvent;
import com.ixvoza.smhs.events.dboard.DboardCallurlEvent;
import com.ixvoza.smhs.events.dboard.DboardCallvideoEvent;
import com.ixvoza.smhs.events.dboard.DboardInstallEvent;
import com.ixvoza.smhs.events.dboard.DboardRunEvent;
import com.ixvoza.smhs.events.dboard.DboardUpdtEvent;
import com.ixvoza.smhs.events.top4.Top4InstallEvent;
import com.ixvoza.smhs.events.top4.Top4RunEvent;
import com.ixvoza.smhs.events.top4.Top4UpdtEvent;

import java.util.StringTokenizer;

/**
 * Delegate class that creates and launches the tile intent for the application.
 * It creates the intent and launch the intent for action. It also creates the
 * events and saves them to the database.
 *
 */
public class ActionHandler {
    /**
     * Called from the top 4 apps.
     */
    public static final int EVENT_CALLER_TOP4APPS = 0;
    /**
     * Called from the dashboard.
     */
    public static final int EVENT_CALLER_DASHBOARD = 1;

    /**
     * Event type run application.
     */
    public static final int EVENT_TYPE_RUN = 0;
    /**
     * Event type install application.
     */

    public static final int EVENT_TYPE_INSTALL = 1;
    /**
     * Event type update application.
     */
    public static final int EVENT_TYPE_UPDATE = 2;
    /**
     * Event type tel.
     */
    public static final int EVENT_TYPE_CALL = 3;
    /**
     * Event type url.
     */
    public static final int EVENT_TYPE_URL = 4;
    /**
     * Event type youtube.
     */
    public static final int EVENT_TYPE_VIDEO = 5;
    /**
     * Event type sms.
     */
    public static final int EVENT_TYPE_SMS = 6;

    /**
     * Extra that contains the event passed to the launched activity.
     */
    public static final String EXTRA_EVENT = "extra_event";

    /**
     * Packagename of the shop plaza.
     */
    public static final String PACKAGENAME_VFSTORE = "com.ixvoza.shop";
    /**
     * Packagename of the shop plaza development build.
     */
    public static final String PACKAGENAME_VFSTORE_DEV = "com.ixvoza.shopdev";
    /**
     * Packagename of the music app.
     */
    public static final String PACKAGENAME_VFMUSIC = "com.ixvoza.android.app.music";

    /**
     * Prefix for responsive action.
     */
    public static final String PREFIX_VFSTORE = "vfstore:";
    /**
     * Prefix for responsive action.
     */
    public static final String PREFIX_VFMUSIC = "vfmusic:";
    /**
     * Prefix for link action.
     */
    public static final String PREFIX_VFSMS = "vfsms:";
    /**
     * Prefix for link action.
     */
    public static final String PREFIX_HTTP = "http://";
    /**
     * Prefix for link action.
     */
    public static final String PREFIX_HTTPS = "https://";
    /**
     * Prefix for link action.
     */
    public static final String PREFIX_CALL = "tel:";
    /**
     * Prefix for link action.
     */
    public static final String PREFIX_SMS = "sms:";
    /**
     * Prefix for link action.
     */
    public static final String PREFIX_YOUTUBE = "http://www.youtube.com";
    /**
     * Prefix used to communicate with vodafone update.
     */
    public static final String PREFIX_VFUPDATES = "vfupdates://";
    /**
     * Package id of youtube.
     */
    private static final String YOUTUBE_PACKAGENAME = "com.google.android.youtube";
    /**
     * Scheme for redirection.
     */
    public static final String LAUNCH_SCHEME = "launch";
    /**
     * Extra for the pppid string in the appselect.
     */
    private static final String EXTRA_PPPID = "pppid";
    /**
     * Extra that persists the referer string in the appselect.
     */
    private static final String EXTRA_REFERER = "referer";

    /**
     * The application context used to create and launch the intents.
     */
    protected Context mAppContext;

    /**
     * Action pointing to a deeplink, tries to launch it, if fails, looks for a link.
     */
    private final String mActionUrl;

    /**
     * Action pointing to a link, used when the deeplink cannot be launched.
     */
    private final String mFetchUrl;

    /**
     * Action that should be taken by the system.
     */
    protected Action mAction;

    /**
     * The id of the module in the espnfr tool.
     */
    private String mModuleId;

    /**
     * The name of the module in the espnfr tool.
     */
    private String mModuleName;

    /**
     * The id of the layout of the module.
     */
    private String mLayoutId;

    /**
     * Defines the module caller.
     */
    private int mEventCaller;

    /**
     * The {@link ActionHandler} constructor.
     *
     * @param appContext The context of the application.
     *
     * @param actionUrl The action url.
     * @param fetchUrl The fetch url.
     * @param moduleName The name of the tile, which is the dashboard title.
     * @param moduleId The id of the tile, which is a field given by the NFR.
     * @param layoutId The layout id is a field given by the NFR.
     */
    public ActionHandler(Context appContext, String actionUrl, String fetchUrl, String moduleId,
                         String moduleName, String layoutId) {
        this.mAppContext = appContext;
        this.mActionUrl = actionUrl;
        this.mFetchUrl = fetchUrl;
        this.mModuleId = moduleId;
        this.mModuleName = moduleName;
        this.mLayoutId = layoutId;
        // Dashboard handlers report dashboard events, which carry the module, layout and tile
        // position.
        this.mEventCaller = EVENT_CALLER_DASHBOARD;
    }

    /**
     * The {@link ActionHandler} constructor, should be used with the top4 apps.
     *
     * @param appContext The context of the application.
     * @param actionUrl The action url.
     * @param fetchUrl The fetch url.
     */
    public ActionHandler(Context appContext, String actionUrl, String fetchUrl) {
        this.mAppContext = appContext;
        this.mActionUrl = actionUrl;
        this.mFetchUrl = fetchUrl;
        this.mModuleId = null;
        this.mModuleName = null;
        this.mLayoutId = null;
        // Top 4 handlers have no module data, so their events carry only the bearer, the app flag
        // and a url.
        this.mEventCaller = EVENT_CALLER_TOP4APPS;
    }

    /**
     * Performs the class action, which method and what to call is decided by the
     * {@link ActionHandler#chooseAction()} method.
     *
     * @param app Determines if the action is determined by an app.
     * @param currPos the position of the tile if dashboard.
     * @param currCol the position of the column of the tile if dashboard.
     * @param newdash the indicatior of a new dashboard.
     */
    public void performAction(boolean app, int currPos, String currCol,
                              boolean newdash) {
        AdvLog.i("Performing action on module [" + this.mModuleId + "]");
        chooseAction();
        // Launch error or corresponding activity according to action given.
        try {
            if (mAction != null) {
                createEventAndLaunchAction(mAction, app, currPos, currCol,
                        newdash);
            }
        } catch (ActivityNotFoundException e) {
            AdvLog.e("Activity not found", "f[" + mFetchUrl + "] a["
                    + mActionUrl + "]\n" + "Launching fetchUrl action...");
            // Falls back to the fetch url only when both urls were given. With just one url there
            // is nothing else to try, so the failure ends here with only the log line.
            if (mActionUrl == null || "".equals(mActionUrl) || mFetchUrl == null
                    || "".equals(mFetchUrl)) {
                return;
            }
            try {
                // The fallback is always reported as an install event, built from the fetch url,
                // whatever event type the first action had.
                createEventAndLaunchAction(onlyFetchUrl(), app, currPos, currCol, newdash);
            } catch (ActivityNotFoundException e1) {
                AdvLog.e("Activity not found for fetchUrl[" + mFetchUrl + "]\n" + "Aborting launch action...");
            }
        } catch (SecurityException e) {
            // A permission failure does not try the fetch url. It only logs, and no event is
            // saved.
            AdvLog.e("Permission denied to deeplink f[" + mFetchUrl + "] a["
                    + mActionUrl + "]");
        }
    }

    /**
     * Method that decides which method to call depending on the action nad fetch urls.
     */
    public void chooseAction() {
        // The fetch url takes part only when it is non-null and non-empty. With both urls empty,
        // mAction is left as it was.
        if (mFetchUrl != null && !"".equals(mFetchUrl)) {
            if (mActionUrl != null && !"".equals(mActionUrl)) {
                mAction = fetchAndActionUrl();
            } else {
                mAction = onlyFetchUrl();
            }
        } else if (mActionUrl != null && !"".equals(mActionUrl)) {
            mAction = onlyActionUrl();
        }
    }

    /**
     * Method to handle only a fetch url, the intent is created from the fetch url
     * and the action is reported as an install.
     *
     * @return the action that should be launched.
     */
    private Action onlyFetchUrl() {
        // The empty package name, unlike null, makes the install event be saved to the database on
        // launch.
        return new Action(createIntentFromLink(this.mFetchUrl), "", EVENT_TYPE_INSTALL);
    }

    /**
     * Method to handle only an action url, if the action url is a deeplink, the
     * scheme of it should be "launch" and the host should be "packageid". If
     * the application is installed it will call this one. As a property it has
     * the {@link Action} class, for the intent to be launched and the stats to
     * be sent when the action is called.
     *
     * @return the action that should be launched.
     */
    private Action onlyActionUrl() {
        Action action = null;
        final Uri actionUri = Uri.parse(this.mActionUrl);
        try {
            // A url with no scheme or no host makes these calls throw. The catch below logs it and
            // the method returns null, so nothing is launched.
            if (actionUri.getScheme().equals(LAUNCH_SCHEME)) {
                if (actionUri.getHost().equals("packageid")) {
                    final Boolean isAppEnabled = Utils.isPackageEnabled(this.mAppContext,
                            actionUri.getLastPathSegment());
                    // A null result is treated as "not installed". Here that only logs and returns
                    // no action, because there is no fetch url to fall back to.
                    if (isAppEnabled != null) {
                        if (isAppEnabled) {
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity. setFlags then throws, the catch swallows it, and
                            // no action is returned.
                            Intent appLaunch = this.mAppContext.getPackageManager()
                                    .getLaunchIntentForPackage(actionUri.getLastPathSegment());
                            // NEW_TASK is required to start an activity from a non-activity
                            // context such as the application context. setFlags replaces any flags
                            // already on the intent.
                            appLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            action = new Action(appLaunch, actionUri.getLastPathSegment(),
                                    chooseEventType(this.mActionUrl));
                        } else {
                            AdvLog.i("App is disabled: " + actionUri.getLastPathSegment());
                            // A disabled app opens the error screen instead. The event type is
                            // still derived from the action url.
                            Intent error = IntentLauncher.ActivityIL.getActivityAction(this.mAppContext,
                                    ErrorActivity.class);
                            error.putExtra("title",
                                    this.mAppContext.getString(R.string.error_disabled_title));
                            error.putExtra("text",
                                    this.mAppContext.getString(R.string.error_disabled_text));
                            action = new Action(error, actionUri.getLastPathSegment(),
                                    chooseEventType(this.mActionUrl));
                        }
                    } else {
                        AdvLog.i("App not installed: " + actionUri.getLastPathSegment());
                    }
                } else {
                    AdvLog.e("Wrong launch scheme: " + this.mActionUrl);
                }
            } else {
                // A non-"launch" action url is handled as a plain link with an empty package name.
                // Its event is therefore saved on launch.
                action = new Action(createIntentFromLink(this.mActionUrl), "",
                        chooseEventType(this.mActionUrl));
            }
        } catch (Exception e) {
            AdvLog.d("Not valid actionUrl [" + this.mActionUrl + "]");
        }
        return action;
    }

    /**
     * Method to handle action and fetch url, the action url should be of "launch" scheme and
     * "packageid" host. If the package is installed it creates the action from the action url
     * else it puts out the fetchUrl as an intent. As a property it has the {@link Action} class,
     * for the intent to be launched and the stats to be sent when the action is called.
     * If it ends with an exception it is logged and no action is returned.
     *
     * @return the action that should be launched.
     */
    private Action fetchAndActionUrl() {
        Action action = null;
        final Uri actionUri = Uri.parse(this.mActionUrl);
        try {
            if (actionUri.getScheme().equals(LAUNCH_SCHEME)) {
                if (actionUri.getHost().equals("packageid")) {
                    final Boolean isAppEnabled = Utils.isPackageEnabled(this.mAppContext,
                            actionUri.getLastPathSegment());
                    // Here a null result, meaning not installed, leads to the fetch url, reported
                    // as an install of that package.
                    if (isAppEnabled != null) {
                        if (isAppEnabled) {
                            // Check if it's an update.
                            if (mFetchUrl.startsWith(PREFIX_VFUPDATES)
                                    && Utils.checkUpdateByPackage(this.mAppContext,
                                    actionUri.getLastPathSegment())) {
                                Intent updateActivity =
                                        new Intent(this.mAppContext, ApplicationUpdateActivity.class);
                                updateActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                // ApplicationUpdateActivity receives the VFUpdates intent as the
                                // "intentaction" extra. The null package name makes
                                // createEventAndLaunchAction attach the event instead of saving
                                // it.
                                updateActivity.putExtra("intentaction",
                                        createVFUpdatesIntent(this.mFetchUrl));
                                action = new Action(updateActivity, null, EVENT_TYPE_UPDATE);
                            } else {
                                Intent appLaunch = this.mAppContext.getPackageManager()
                                        .getLaunchIntentForPackage(actionUri.getLastPathSegment());
                                appLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                action = new Action(appLaunch,
                                        actionUri.getLastPathSegment(), EVENT_TYPE_RUN);
                            }
                        } else {
                            AdvLog.i("App is disabled: " + actionUri.getLastPathSegment());
                            Intent error = IntentLauncher.ActivityIL.getActivityAction(this.mAppContext,
                                    ErrorActivity.class);
                            error.putExtra("title",
                                    this.mAppContext.getString(R.string.error_disabled_title));
                            error.putExtra("text",
                                    this.mAppContext.getString(R.string.error_disabled_text));
                            action = new Action(error, actionUri.getLastPathSegment(),
                                    chooseEventType(this.mActionUrl));
                        }
                    } else {
                        action = new Action(createIntentFromLink(this.mFetchUrl),
                                actionUri.getLastPathSegment(), EVENT_TYPE_INSTALL);
                    }
                } else {
                    AdvLog.e("Wrong launch scheme: " + this.mActionUrl);
                }
            } else {
                // Check if it's an update.
                if (mFetchUrl.startsWith(PREFIX_VFUPDATES)
                        && Utils.checkUpdateByappId(this.mAppContext, Uri.parse(mFetchUrl)
                        .getLastPathSegment())) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.ixvoza.vodafone360updates",
                            "com.ixvoza.vodafone360updates.activity.ApplicationDetails");
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The last path segment must be a decimal integer. Otherwise parseInt throws,
                    // the catch below logs it, and no action is returned.
                    intent.putExtra("entryId", Integer.parseInt(Uri.parse(mFetchUrl).getLastPathSegment()));
                    Intent updateActivity =
                            new Intent(this.mAppContext,
                                    ApplicationUpdateActivity.class);
                    updateActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    updateActivity.putExtra("intentaction", intent);
                    action = new Action(updateActivity, null, EVENT_TYPE_UPDATE);
                } else {
                    // When no update applies, the action url is opened as a link, and the fetch
                    // url is ignored.
                    action = new Action(createIntentFromLink(this.mActionUrl), "",
                            chooseEventType(this.mActionUrl));
                }
            }
        } catch (Exception e) {
            AdvLog.e("Exception with fetchUrl and/or actionUrl [" + this.mFetchUrl + " "
                    + this.mActionUrl + "]");
        }
        return action;
    }

    /**
     * This method takes the intent of this class action or fetch url, if they are to call an
     * application, and then creates the corresponding event type.
     *
     * @return the event of the action.
     */
    public BaseEvent createHtcEvent() {
        // Needs chooseAction, performAction or getLaunchIntent to have run first; otherwise it
        // returns null. The position arguments are fixed: app true, position 0, column "", not a
        // new dashboard.
        return mAction == null ? null : createEvent(mAction.getmPackageName(), mAction.getmEventType(),
                true, 0, "", false);
    }

    /**
     * Choose the right event from the constructors and creates it, this is done
     * depending on the caller, which can be the top 4 apps or the dashboard.
     *
     * @param packageName The packageName of the tile.
     * @param eventType The type of the event, installation, run etc.
     * @param app Determines if the action is determined by an app.
     * @param currPos the position of the tile if dashboard.
     * @param currCol the position of the column of the tile if dashboard.
     * @param newdash the indicatior of a new dashboard.
     * @return the correct BaseEvent constructor depending on the caller.
     */
    private BaseEvent createEvent(String packageName, int eventType,
                                  boolean app, int currPos, String currCol, boolean newdash) {
        BaseEvent event = null;

        String bearer = PhoneManager.determineBearer(this.mAppContext);
        // Before ICS the tile position and column are not reported: -1 and null are used instead.
        if (!Utils.isICS()) {
            currPos = -1;
            currCol = null;
        }
        // The event class depends on the caller chosen by the constructor. Top 4 apps only tell
        // install, update and run apart, so call, url, video and sms types all become a run event
        // there.
        if (this.mEventCaller == EVENT_CALLER_TOP4APPS) {
            switch (eventType) {
                // The case labels are the EVENT_TYPE_* values: 1 install, 2 update, 3 call, 4 url,
                // 5 video, 6 sms. Changing those constants silently changes which event is built.
                case 1 :
                    event = new Top4InstallEvent(bearer, app, this.mFetchUrl);
                    break;
                case 2 :
                    event = new Top4UpdtEvent(bearer, app, this.mFetchUrl);
                    break;
                default :
                    // Run events carry the action url; install and update events carry the fetch
                    // url.
                    event = new Top4RunEvent(bearer, app, this.mActionUrl);
            }
        } else if (this.mEventCaller == EVENT_CALLER_DASHBOARD) {
            switch (eventType) {
                case 1 :
                    event = new DboardInstallEvent(bearer, app, this.mModuleId,
                            this.mLayoutId, this.mModuleName, this.mFetchUrl, currPos, currCol, newdash);
                    break;
                case 2 :
                    event = new DboardUpdtEvent(bearer, app, this.mModuleId,
                            this.mLayoutId, this.mModuleName, this.mFetchUrl, currPos, currCol, newdash);
                    break;
                case 3 :
                    event = new DboardCallctcEvent(bearer, app, this.mModuleId,
                            this.mLayoutId, this.mModuleName, this.mActionUrl, currPos, currCol, newdash);
                    break;
                case 4 :
                    event = new DboardCallurlEvent(bearer, app, this.mModuleId,
                            this.mLayoutId, this.mModuleName, this.mActionUrl, currPos, currCol, newdash);
                    break;
                case 5 :
                    event = new DboardCallvideoEvent(bearer, app,
                            this.mModuleId, this.mLayoutId, this.mModuleName,
                            this.mActionUrl, currPos, currCol, newdash);
                    break;
                case 6 :
                    event = new DboardCallsmsEvent(bearer, app, this.mModuleId,
                            this.mLayoutId, this.mModuleName, this.mActionUrl, currPos, currCol, newdash);
                    break;
                default :
                    event = new DboardRunEvent(bearer, app, this.mModuleId,
                            this.mLayoutId, this.mModuleName, this.mActionUrl, currPos, currCol, newdash);
            }
        }
        return event;
    }
    /**
     * This method should be called instead of performAction if we want to get
     * the launch intent for the tile.
     *
     * @return The {@link Intent} created, if impossible to create, it returns
     *         null.
     */
    public Intent getLaunchIntent() {
        // Builds the same action as performAction, but nothing is launched and no event is created
        // or saved.
        chooseAction();
        return (mAction != null ? mAction.getmIntent() : null);
    }

    /**
     * Method that takes care of creating the event stats taken from the action of
     * this class and launching it on the decided caller (dashboard or top4apps).
     *
     * @param action The action of this class that tells what intent should be called and to which
     *               package.
     * @param app Determines if the action is determined by an app.
     * @param currPos the position of the tile if dashboard.
     * @param currCol the position of the column of the tile if dashboard.
     * @param newdash the indicatior of a new dashboard.
     * @throws ActivityNotFoundException if activity is not found.
     */
    private void createEventAndLaunchAction(Action action, boolean app,
                                            int currPos, String currCol, boolean newdash) throws ActivityNotFoundException {
        final Intent intent = action.getmIntent();
        // A null package name marks an update action. Its event is not saved here; it travels to
        // the launched activity as EXTRA_EVENT. Actions built with "" as package name are
        // non-null, so they take the first branch and their event is saved.
        if (action.getmPackageName() != null) {
            launchEventAndAction(intent, createEvent(action.getmPackageName(),
                    action.getmEventType(), app, currPos, currCol, newdash));
        } else {
            // If the intent is null this throws a NullPointerException, which performAction does
            // not catch.
            intent.putExtra(ActionHandler.EXTRA_EVENT,
                    createEvent(null, action.getmEventType(), app, currPos, currCol, newdash));
            this.mAppContext.startActivity(intent);
        }
    }

    /**
     * If an event and an intent exists they are launched and the event is saved to the database.
     *
     * @param actionLaunch the Intent that should be launched.
     * @param event the event that should be sent.
     * @throws ActivityNotFoundException in case that the intent is invalid.
     */
    private void launchEventAndAction(Intent actionLaunch,
                                      BaseEvent event) throws ActivityNotFoundException {
        // The event is written to the database only after startActivity returns. If the launch
        // throws, nothing is saved and the exception reaches performAction.
        if (actionLaunch != null) {
            this.mAppContext.startActivity(actionLaunch);
            DBHelper dbHelper = new DBHelper(this.mAppContext.getContentResolver());
            dbHelper.saveEvent(this.mAppContext, event);
        }
    }

    /**
     * Method that takes care of creating the intent from the url, it
     * takes care of launching VFUpdates, calls, vodafone store, sms,
     * music and plain links.
     *
     * @param stringUrl the url that should be transformed.
     * @return Intent where there's where the correct intent depending
     * on the corresponding application is to be found.
     */
    private Intent createIntentFromLink(String stringUrl) {
        Intent intent = null;
        if (stringUrl == null) {
            return intent;
        }
        if (stringUrl.startsWith(ActionHandler.PREFIX_VFUPDATES)) {
            intent = createVFUpdatesIntent(stringUrl);
        } else if (stringUrl.startsWith(ActionHandler.PREFIX_CALL)) {
            // Only the part after "tel:" is encoded. For example, "tel:+34 600" becomes
            // "tel:%2B34%20600", so spaces and symbols survive parsing.
            intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(ActionHandler.PREFIX_CALL
                            + Uri.encode(stringUrl
                            .substring(ActionHandler.PREFIX_CALL.length()))));
		} else if (stringUrl.startsWith(ActionHandler.PREFIX_VFSTORE)) {
			// The prefix tests run in order. The first matching prefix decides, and anything
			// unmatched is opened as a plain ACTION_VIEW link.
			intent = createAppselectIntent(stringUrl);
        } else if (stringUrl.startsWith(ActionHandler.PREFIX_VFSMS)
                || stringUrl.startsWith(ActionHandler.PREFIX_SMS)) {
            intent = createSMSIntent(stringUrl);
        } else if (stringUrl.startsWith(ActionHandler.PREFIX_VFMUSIC)) {
            intent = createVFMusicIntent(stringUrl);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringUrl));
        }

        // YouTube links go to the YouTube app only when it is installed; otherwise any handler of
        // the link may open them. This test runs after the intent is built because such links have
        // already gone through the plain link branch above.
        if (stringUrl.startsWith(ActionHandler.PREFIX_YOUTUBE)
                && Utils.isPackageInstalled(this.mAppContext, YOUTUBE_PACKAGENAME)) {
            intent.setPackage(YOUTUBE_PACKAGENAME);
        }
        // The VFUpdates, store and music helpers return null when their target package is missing.
        // A null result is passed back without flags.
        if (intent != null) {
            // Replaces every flag set by the helpers with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Method that transforms an VFUpdates url into its corresponding app,
     * it displays an Error page if the properties needed to launch this
     * app are not valid.
     *
     * @param stringUrl the url that should be transformed.
     * @return Intent where there's where the VFUpdates application is or
     * the application details in it.
     */
    private Intent createVFUpdatesIntent(String stringUrl) {
        Intent intent = null;
        // A null result means VFUpdates is missing; a false result means it is present but
        // disabled.
        final Boolean isUpdatesEnabled = Utils.isPackageEnabled(this.mAppContext,
                "com.ixvoza.vodafone360updates");
            if (isUpdatesEnabled != null) {
                if (isUpdatesEnabled) {
                    try {
                        // A valid app id opens that entry's details screen, keyed by the numeric
                        // "entryId". An invalid id opens VFUpdates at its launch activity.
                        final boolean isAppIDValid = Utils.isAppIdValid(this.mAppContext,
                            Uri.parse(stringUrl).getLastPathSegment());
                    if (isAppIDValid) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.ixvoza.vodafone360updates",
                            "com.ixvoza.vodafone360updates.activity.ApplicationDetails");
                            intent.putExtra("entryId", Integer
                                    .parseInt(Uri.parse(stringUrl)
                                    .getLastPathSegment()));
                    } else {
                        intent = this.mAppContext.getPackageManager()
                                .getLaunchIntentForPackage("com.ixvoza.vodafone360updates");
                    }
                } catch (Exception e) {
                        // Any failure while building the intent, such as a non-numeric id, yields
                        // null rather than an exception.
                        AdvLog.stacktrace(e, "Creating VFUpdates intent");
                        intent = null;
                    }
                } else {
                    intent = IntentLauncher.ActivityIL.getActivityAction(this.mAppContext,
                        ErrorActivity.class);
                    intent.putExtra("title", this.mAppContext.getString(
                        R.string.error_updatesdisabled_title));
                    intent.putExtra("text", this.mAppContext.getString(
                        R.string.error_updatesdisabled_text));
                }
            } else {
                // Returns null, so the caller has no intent to launch.
                AdvLog.i("VFUpdates is missing or is disabled. fetchUrl was: [" + stringUrl + "]");
            }
            return intent;
    }

    /**
     * Method that transforms an VFStore url into its corresponding app,
     * it displays an Error page if the properties needed to launch this
     * app are not valid.
     *
     * @param stringUrl the url that should be transformed.
     * @return Intent where there's where the VFStore application is or
     * the application details in it.
     */
    private Intent createAppselectIntent(String stringUrl) {
        Intent intent = null;
        final Boolean isAppselectEnabled = Utils.isPackageEnabled(this.mAppContext,
                PACKAGENAME_VFSTORE);
            if (isAppselectEnabled != null) {
                if (isAppselectEnabled) {
                    Uri uriParse = Uri.parse(stringUrl);
                    // Worked example: "vfstore:app?pppid=123" has the query "pppid=123". That
                    // splits on "=" into "pppid" and "123". The intent then opens "vfstore:app"
                    // and carries pppid "123" as an extra.
                    String pppidParameter = Uri.parse(stringUrl).getQuery();
                    if (pppidParameter != null && !pppidParameter.equals("")) {
                        StringTokenizer stringtokenizePppidParameter = new StringTokenizer(pppidParameter, "=");

                        //first token is pppid string
                        String temp = stringtokenizePppidParameter.nextToken();
                        // Only a query that starts with "pppid" is moved into the extra. Any other
                        // query is left inside the url.
                        if (temp.equals(EXTRA_PPPID) && stringtokenizePppidParameter.hasMoreTokens()) {
                            // we have the pppid and now need to remove the value of the pppid from the query string
                            String pppid = stringtokenizePppidParameter.nextToken();
                            StringTokenizer stringtokenizeUrl = new StringTokenizer(stringUrl, "?");
                            // Everything from the first "?" on is dropped from the opened url,
                            // including any other parameters.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringtokenizeUrl.nextToken()));
                            intent.putExtra(EXTRA_PPPID, pppid);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, uriParse);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, uriParse);
                    }
                    // Every store intent is tagged with this referer, with or without a pppid.
                    intent.putExtra(EXTRA_REFERER, "smhs");
                } else {
                    intent = IntentLauncher.ActivityIL.getActivityAction(this.mAppContext,
                    ErrorActivity.class);
                    intent.putExtra("title", this.mAppContext.getString(
                        R.string.error_appselectdisabled_title));
                    intent.putExtra("text", this.mAppContext.getString(
                        R.string.error_appselectdisabled_text));
                }
            } else if (Settings.nfrLogs) {
            	final Boolean isAppselectEnabledDev = Utils.isPackageEnabled(this.mAppContext,
            	        PACKAGENAME_VFSTORE_DEV);
            	if (isAppselectEnabledDev != null) {
            		if (isAppselectEnabledDev) {
                    Uri uriParse = Uri.parse(stringUrl);
                    String pppidParameter = Uri.parse(stringUrl).getQuery();
                    if (pppidParameter != null && !pppidParameter.equals("")) {
                        StringTokenizer stringtokenizePppidParameter = new StringTokenizer(pppidParameter, "=");

                        //first token is pppid string
                        String temp = stringtokenizePppidParameter.nextToken();
                        if (temp.equals(EXTRA_PPPID) && stringtokenizePppidParameter.hasMoreTokens()) {
                            // we have the pppid and now need to remove the value of the pppid from the query string
                            String pppid = stringtokenizePppidParameter.nextToken();
                            StringTokenizer stringtokenizeUrl = new StringTokenizer(stringUrl, "?");
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringtokenizeUrl.nextToken()));
                            intent.putExtra(EXTRA_PPPID, pppid);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, uriParse);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, uriParse);
                    }
                    intent.putExtra(EXTRA_REFERER, "smhs");
            		} else {
                        intent = IntentLauncher.ActivityIL.getActivityAction(this.mAppContext,
                                ErrorActivity.class);
                        intent.putExtra("title", this.mAppContext.getString(
                            R.string.error_appselectdisabled_title));
                        intent.putExtra("text", this.mAppContext.getString(
                            R.string.error_appselectdisabled_text));
            		}
            	}
            }
            return intent;
    }

    /**
     * Method that transforms an VFMusic url into its corresponding app,
     * it displays an Error page if the properties needed to launch this
     * app are not valid.
     *
     * @param stringUrl the url that should be transformed.
     * @return Intent where there's where the VFMusic application is or
     * the application details in it.
     */
    private Intent createVFMusicIntent(String stringUrl) {
        Intent intent = null;
        final Boolean isVFMusicEnabled = Utils.isPackageEnabled(this.mAppContext,
                PACKAGENAME_VFMUSIC);
        // A missing music app gives null; a disabled one gives the error screen.
        if (isVFMusicEnabled != null) {
            if (isVFMusicEnabled) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringUrl));
            } else {
                intent = IntentLauncher.ActivityIL.getActivityAction(this.mAppContext,
                        ErrorActivity.class);
                intent.putExtra("title", this.mAppContext.getString(
                        R.string.error_musicdisabled_title));
                intent.putExtra("text", this.mAppContext.getString(
                        R.string.error_musicdisabled_text));
            }
        }
        return intent;
    }

    /**
     * Method that transforms an sms url into an intent that goes to
     * the SMS Activity redirection page, passing the number and the
     * query parameters of the url as extras.
     *
     * @param stringUrl the url that should be transformed.
     * @return Intent where there's where the SMSActivity is found.
     */
    private Intent createSMSIntent(String stringUrl) {
        Intent smsIntent = new Intent(this.mAppContext, SMSActivity.class);
        smsIntent.putExtra("ModuleID", this.mModuleId);
        // Worked example: "sms:600123?body=hi" gives the part "600123?body=hi". Cutting at "/"
        // first, or else at "?", leaves the number "600123".
        String url = Uri.parse(stringUrl).getSchemeSpecificPart();
        int i;
        i = url.indexOf("/");
        if (i != -1) {
            url = url.substring(0, i);
        } else {
            i = url.indexOf("?");
            if (i != -1) {
                url = url.substring(0, i);
            }
        }
        smsIntent.putExtra("number", url);
        // Parameters are read from the raw url, and each value is url-decoded. For example,
        // "body=hello%20there" becomes the extra body = "hello there".
        final String[] questionMarksTokens = stringUrl.split("\\?");
        if (questionMarksTokens.length > 1) {
            final String[] ampersandTokens = questionMarksTokens[1].split("\\&");
               if (ampersandTokens.length > 0) {
                   for (String equalTokens : ampersandTokens) {
                       final String[] values = equalTokens.split("\\=");
                        // Pairs without "=" are skipped. Keys become extras as they stand, so a
                        // parameter named "number" or "ModuleID" replaces the value set above.
                        if (ampersandTokens.length > 0 && values.length > 1) {
                            smsIntent.putExtra(values[0], Uri.decode(values[1]));
                        }
                    }
            }
        }
        return smsIntent;
    }

    /**
     * Method that decides the correct event that should be lauched depending of an url given.
     * It can be call, video, url, sms or simple launch app.
     *
     * @param stringUri the url action.
     * @return the event type corresponding to the url action.
     */
    private int chooseEventType(String stringUri) {
        if (stringUri.startsWith(PREFIX_CALL)) {
            return EVENT_TYPE_CALL;
        } else if (this.mActionUrl.startsWith(PREFIX_YOUTUBE)) {
            return EVENT_TYPE_VIDEO;
        } else if (this.mActionUrl.startsWith(PREFIX_HTTP) ||
                this.mActionUrl.startsWith(PREFIX_HTTPS)) {
            return EVENT_TYPE_URL;
        } else if (this.mActionUrl.startsWith(PREFIX_VFSMS) ||
                this.mActionUrl.startsWith(PREFIX_SMS)) {
            return EVENT_TYPE_SMS;
        } else {
            // Anything else, including "launch:" deeplinks, counts as a run.
            return EVENT_TYPE_RUN;
        }
    }

    /**
     * Returns the event type of the defined action of a dashboard tile.
     *
     * @return event type of the action defined.
     */
    public int getEventType() {
        // -1 means no action has been chosen yet, or the urls produced none.
        return (mAction != null ? mAction.getmEventType() : -1);
    }

    /**
     * Getter for the action url of the module.
     *
     * @return the action url of the module.
     */
    public final String getActionUrl() {
        return this.mActionUrl;
    }

    /**
     * Getter for the fetch url of the module.
     *
     * @return the fetch url of the module.
     */
    public final String getFetchUrl() {
        return this.mFetchUrl;
    }

    /**
     * Action is a class used to store some properties of it. The intent to be called, the
     * package name that is called and the event type to know who calls what.
     *
     */
    protected static final class Action {
        /**
         * Intent that should be launched, depending if App installed or missing
         * the intent will be from "launch" scheme or will be a web/tel intent.
         */
        Intent mIntent;
        /**
         * The package name that is called.
         */
        String mPackageName;

        /**
         * The event type of this action.
         */
        int mEventType;

        /**
         * The {@link Action} constructor.
         * @param action the intent to be launched.
         * @param packageName the package name that is called.
         * @param eventType the event type that specifies how it was launched, via vfupdates, run
         *                  url etc.
         */
        public Action(Intent action, String packageName, int eventType) {
            // mIntent may be null. The fallback path and the helper methods can produce a null
            // intent.
            mIntent = action;
            mPackageName = packageName;
            mEventType = eventType;
        }

        /**
         * Getter for the intent.
         *
         * @return intent.
         */
        public Intent getmIntent() {
            return mIntent;
        }

        /**
         * Getter for the package name.
         *
         * @return package name.
         */
        public String getmPackageName() {
            return mPackageName;
        }

        /**
         * Getter for the event type.
         *
         * @return event type.
         */
        public int getmEventType() {
            return mEventType;
        }
    }
}
