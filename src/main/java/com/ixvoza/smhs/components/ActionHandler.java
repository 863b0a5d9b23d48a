/*
 * Turns an action URL and a fetch URL into an Android launch plus a matching tracking event.
 * resolveActionTarget picks an ActionTarget from the two URLs and stores it in the shared
 * actionTarget field. performAction and buildIntent run that resolution themselves, but
 * getActionType and createFeedEvent only read the field, so they give -1 or null until it has run.
 * Launching either shows a toast for a disabled app or starts the intent, and then sends the event
 * chosen by the target's numeric type. The mode field, set by whichever constructor was used,
 * decides whether Top4Apps events or dashboard widget events are built.
 */
package com.ixvoza.smhs.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.dashboard.CallCtcEvent;
import com.ixvoza.smhs.event.dashboard.CallSmsEvent;
import com.ixvoza.smhs.event.dashboard.CallUrlEvent;
import com.ixvoza.smhs.event.dashboard.CallVideoEvent;
import com.ixvoza.smhs.event.dashboard.InstallEvent;
import com.ixvoza.smhs.event.dashboard.RunModuleEvent;
import com.ixvoza.smhs.event.dashboard.UpdateEvent;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;
import com.ixvoza.smhs.util.PackageUtils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionHandler {

    /**
     * Captures the still-encoded text after "body=" when it follows "?" or "&", up to the next
     * "&"; for example "sms:123?body=Hi%20there&x=1" captures "Hi%20there".
     */
    private static final Pattern SMS_BODY_PATTERN = Pattern.compile(".*(?:\\?|\\&)body=([^\\&]*).*");
    /**
     * Result of the last resolveActionTarget call; it stays null until then and is not cleared
     * when both URLs are empty.
     */
    protected ActionTarget actionTarget;
    protected Context context;
    private final String actionUrl;
    private final String fetchUrl;
    private int moduleId;
    private String moduleTitle;
    private String moduleName;
    private String moduleDescription;
    private String moduleCategory;
    /**
     * Copied into the rebuilt widget's my-services flag when a dashboard event is created; it has
     * no effect on the launch itself.
     */
    private boolean refreshOnLaunch;
    /**
     * Copied into the rebuilt widget's active flag, so setShowResult must be called before an
     * event is created to affect it.
     */
    private boolean showResult;

    // 0: top 4 apps entry, 1: dashboard module
    private int mode;

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    /**
     * Adapts a dashboard widget: its widget id becomes moduleName, its layout data the
     * description, its layout name the category, its my-services flag refreshOnLaunch and its
     * availability showResult. These values are only used to rebuild a widget for tracking.
     */
    public ActionHandler(final Context context, final DashboardWidget widget) {
        this(context, widget.getActionUrl(), widget.getFetchUrl(), widget.getWidgetId(),
                widget.getLayoutData(), widget.getLayoutName(), widget.isMyServices(),
                widget.isAvailable());
    }

    /**
     * Dashboard-module constructor (mode 1). If moduleName is null, createEvent yields no event,
     * so launches through this handler send nothing.
     */
    public ActionHandler(final Context context, final String actionUrl, final String fetchUrl,
            final String moduleName, final String moduleDescription, final String moduleCategory,
            final boolean refreshOnLaunch, boolean showResult) {

        super();
        this.context = context;
        this.actionUrl = actionUrl;
        this.fetchUrl = fetchUrl;
        this.moduleName = moduleName;
        this.moduleDescription = moduleDescription;
        this.moduleCategory = moduleCategory;
        this.refreshOnLaunch = refreshOnLaunch;
        this.showResult = showResult;
        mode = 1;
    }

    /**
     * Top4Apps constructor (mode 0): id and title become the event's position and label, and the
     * module fields stay unset.
     */
    public ActionHandler(final Context context, final int id, final String title,
            final String actionUrl, final String fetchUrl) {
        super();
        final DashboardWidget dummy = new DashboardWidget();
        this.context = context;
        this.moduleId = id;
        this.moduleTitle = title;
        this.actionUrl = actionUrl;
        this.fetchUrl = fetchUrl;
        mode = 0;
    }

    /**
     * Resolves the target and launches it, tagging the event with view from. If no activity
     * handles the intent and both URLs are non-empty, it tries once more with a plain fetch-URL
     * target. A SecurityException is only logged.
     */
    public void performAction(final ViewType from) {
        FileLogger.info("Performing action on module [%s]", moduleName);

        resolveActionTarget();

        try {
            // A null target means there is nothing to launch, for example an uninstalled package
            // with no fetch URL; the call then returns quietly.
            if (actionTarget != null) {
                createEventAndLaunch(actionTarget, from);
            }
        } catch (final ActivityNotFoundException e) {
            FileLogger.error("Activity not found", "f[%s] a[%s]\n" + "Launching fetchUrl action...",
                    fetchUrl, actionUrl);
            if ((actionUrl != null) && !"".equals(actionUrl)) {
                // if there is a backup fetchUrl, use it
                if ((fetchUrl != null) && !"".equals(fetchUrl)) {
                    try {
                        // The fallback target has type 1, so any event sent for it is an install
                        // event, in either mode.
                        createEventAndLaunch(createFetchUrlTarget(), from);

                    } catch (final ActivityNotFoundException e2) {
                        FileLogger.error(
                                "Activity not found for fetchUrl[%s]\n"
                                        + "Aborting launch action...", fetchUrl);
                    }
                }
            }
        } catch (final SecurityException e) {
            FileLogger.error("Permission denied to deeplink f[%s] a[%s]", fetchUrl, actionUrl);
        }
    }

    /**
     * Precedence: with both URLs, the action URL is used with the fetch URL as fallback; with only
     * a fetch URL, a fetch target of type 1 is used; with only an action URL, a plain action
     * target is used. With neither, actionTarget keeps its previous value.
     */
    public void resolveActionTarget() {
        if ((fetchUrl != null) && !"".equals(fetchUrl)) {
            if ((actionUrl != null) && !"".equals(actionUrl)) {
                actionTarget = createActionUrlTargetWithFetch();
            } else {
                actionTarget = createFetchUrlTarget();
            }
        } else if ((actionUrl != null) && !"".equals(actionUrl)) {
            actionTarget = createActionUrlTarget();
        }
    }

    /**
     * Fetch-URL target with type 1; no package is passed, so ActionTarget takes the package from
     * the intent.
     */
    private ActionTarget createFetchUrlTarget() {
        return new ActionTarget(buildIntentForUrl(fetchUrl), null, 1);
    }

    private ActionTarget createActionUrlTarget() {
        try {
            final Uri actionUri = Uri.parse(actionUrl);
            if (actionUri.getScheme().equals("launch")) {
                // launch URLs name the package as launch://packageid/<package>
                if (actionUri.getHost().equals("packageid")) {
                    // null: not installed, false: disabled
                    Boolean packageEnabled = PackageUtils.isPackageEnabled(context,
                            actionUri.getLastPathSegment());
                    if (packageEnabled == null) {
                        FileLogger.info("App not installed: %s", actionUri.getLastPathSegment());
                        return null;
                    } else if (!packageEnabled) {
                        FileLogger.info("App is disabled: %s", actionUri.getLastPathSegment());
                        return new ActionTarget(R.string.info_diasable_toast,
                                actionUri.getLastPathSegment(), getTargetType(actionUrl));
                    }
                    Intent actionUrlIntent = null;
                    try {
                        actionUrlIntent = context.getPackageManager().getLaunchIntentForPackage(
                                actionUri.getLastPathSegment());
                        // If the package has no launchable activity, getLaunchIntentForPackage
                        // returns null, so setFlags throws and the catch returns null.
                        actionUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // For a launch URL, getTargetType matches no known prefix and returns 0,
                        // so a run event is reported.
                        return new ActionTarget(actionUrlIntent, actionUri.getLastPathSegment(),
                                getTargetType(actionUrl));
                    } catch (final Exception e) {
                        return null;
                    }
                } else {
                    FileLogger.error("Wrong launch scheme: %s", actionUrl);
                    return null;
                }
            } else {
                return new ActionTarget(buildIntentForUrl(actionUrl), null,
                        getTargetType(actionUrl));
            }
        } catch (Exception e) {
            FileLogger.info("Not valid actionUrl [%s]", actionUrl);
            return null;
        }
    }

    /**
     * Works like createActionUrlTarget, except that an uninstalled package yields a view intent
     * for the fetch URL instead of null. That target has type 1 and is tagged with the missing
     * package's name.
     */
    private ActionTarget createActionUrlTargetWithFetch() {
        try {
            final Uri actionUri = Uri.parse(actionUrl);

            if (actionUri.getScheme().equals("launch")) {
                // launch URLs name the package as launch://packageid/<package>
                if (actionUri.getHost().equals("packageid")) {
                    // null: not installed, false: disabled
                    Boolean packageEnabled = PackageUtils.isPackageEnabled(context,
                            actionUri.getLastPathSegment());
                    if (packageEnabled == null) {
                        // not installed: fall back to the fetch URL
                        return new ActionTarget(buildIntentForUrl(fetchUrl),
                                actionUri.getLastPathSegment(), 1);
                    } else if (!packageEnabled) {
                        FileLogger.info("App is disabled: %s", actionUri.getLastPathSegment());
                        return new ActionTarget(R.string.info_diasable_toast,
                                actionUri.getLastPathSegment(), getTargetType(actionUrl));
                    }
                    Intent actionUrlIntent = null;
                    try {
                        actionUrlIntent = context.getPackageManager().getLaunchIntentForPackage(
                                actionUri.getLastPathSegment());
                        actionUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Type 0 is set directly here; it is the same value getTargetType returns
                        // for a launch URL.
                        return new ActionTarget(actionUrlIntent, actionUri.getLastPathSegment(), 0);
                    } catch (final Exception e) {
                        return null;
                    }
                } else {
                    FileLogger.error("Wrong launch scheme: %s", actionUrl);
                    return null;
                }
            } else {
                // Non-launch schemes ignore the fetch URL at this point; it is used only if
                // starting this intent fails in performAction.
                return new ActionTarget(buildIntentForUrl(actionUrl), null,
                        getTargetType(actionUrl));
            }
        } catch (Exception e) {
            FileLogger.error("Exception with fetchUrl[%s] and/or actionUrl[%s]", fetchUrl,
                    actionUrl);
            return null;
        }
    }

    /**
     * Builds an event for the feed view from the stored target, without resolving or launching
     * anything; it returns null until resolveActionTarget has set a target.
     */
    public TrackingEvent createFeedEvent() {
        return actionTarget == null ? null : createEvent(actionTarget.getActionType(),
                ViewType.HTCFEED);
    }

    /**
     * Maps a target type to an event class. In mode 0, type 1 is install, 2 is update and anything
     * else is run; install and update carry the fetch URL, and run carries the action URL. In mode
     * 1 with a module name, a temporary widget is rebuilt from the stored fields, and types 1 to 6
     * map to install, update, call, URL, video and SMS events, with any other value giving
     * run-module. In every other case the result is null.
     */
    private TrackingEvent createEvent(final int type, final ViewType view) {
        // The network bearer is read here, when the event is created, not when it is sent.
        final String networkType = NetworkUtils.getBearer(context);
        TrackingEvent event = null;
        if (mode == 0) {
            switch (type) {
                case 1:
                    event = new com.ixvoza.smhs.c.top4apps.InstallEvent(networkType, view,
                            moduleId, moduleTitle, fetchUrl);
                    break;
                case 2:
                    event = new com.ixvoza.smhs.c.top4apps.UpdateEvent(networkType, view,
                            moduleId, moduleTitle, fetchUrl);
                    break;
                default:
                    event = new com.ixvoza.smhs.c.top4apps.RunEvent(networkType, view, moduleId,
                            moduleTitle, actionUrl);
                    break;
            }
        } else if ((mode == 1) && (moduleName != null)) {
            DashboardWidget dw = new DashboardWidget();
            dw.setWidgetId(moduleName);
            dw.setLayoutData(moduleDescription);
            dw.setLayoutName(moduleCategory);
            dw.setActionUrl(actionUrl);
            dw.setFetchUrl(fetchUrl);
            dw.setMyServices(refreshOnLaunch);
            dw.setActive(showResult);
            switch (type) {
                case 1:
                    event = new InstallEvent(networkType, view, dw);
                    break;
                case 2:
                    event = new UpdateEvent(networkType, view, dw);
                    break;
                case 3:
                    event = new CallCtcEvent(networkType, view, dw);
                    break;
                case 4:
                    event = new CallUrlEvent(networkType, view, dw);
                    break;
                case 5:
                    event = new CallVideoEvent(networkType, view, dw);
                    break;
                case 6:
                    event = new CallSmsEvent(networkType, view, dw);
                    break;
                default:
                    event = new RunModuleEvent(networkType, view, dw);
                    break;
            }
        }
        return event;
    }

    /**
     * Resolves again and returns the intent without launching or tracking. The result is null when
     * no target resolves, and also for a disabled-app toast target, which holds no intent.
     */
    public Intent buildIntent() {
        resolveActionTarget();
        return actionTarget != null ? actionTarget.getIntent() : null;
    }

    private void createEventAndLaunch(final ActionTarget actionTarget, final ViewType from) {
        FileLogger.info("Create Event And Launch Action: %s", actionTarget);
        final TrackingEvent event = createEvent(actionTarget.getActionType(), from);
        // If starting the activity throws, sendEvent is never reached, so a failed launch goes
        // untracked; performAction's fallback then sends its own event.
        launchTarget(actionTarget, event);
    }

    /**
     * A toast target only shows its message; otherwise the intent is started if there is one. The
     * event, if any, is sent in both cases after the launch attempt.
     */
    private void launchTarget(final ActionTarget target, final TrackingEvent event) {
        if (target != null) {
            final Intent actionIntent = target.getIntent();
            if (target.hasResourceId()) {
                target.showResourceToast(context);
            } else if (actionIntent != null) {
                startIntent(actionIntent);
            }
            if (event != null) {
                SmapiManager.sendEvent(event);
            }
        }
    }

    /**
     * Intents whose component is in the updates package are checked first. If that app is enabled
     * and the entryId extra (-1 when absent) is a valid id, the intent starts as it is. If the app
     * is enabled but the id is unknown, the app's main screen opens and any failure is ignored. If
     * the app is missing or disabled, an error toast is shown. Every other intent starts directly.
     */
    private void startIntent(final Intent intent) {
        if ((intent != null) && (intent.getComponent() != null)
                && "com.ixvoza.vodafone360updates".equals(intent.getComponent().getPackageName())) {
            final Boolean packageEnabled = PackageUtils.isPackageEnabled(context,
                    "com.ixvoza.vodafone360updates");
            if ((packageEnabled != null) && packageEnabled) {
                if (PackageUtils.isAppIdValid(context, intent.getIntExtra("entryId", -1))) {
                    context.startActivity(intent);
                } else {
                    // unknown app id: just open VFUpdates
                    try {
                        context.startActivity(context.getPackageManager()
                                .getLaunchIntentForPackage("com.ixvoza.vodafone360updates"));
                    } catch (final Exception e) {
                    }
                }
            } else {
                FileLogger.info("VFUpdates is missing or disabled. App ID was: %s",
                        intent.getIntExtra("entryId", -1));
                Navigator.showToast(context, R.string.error_updatesdisabled_text);
            }
        } else {
            context.startActivity(intent);
        }
    }

    private Intent buildIntentForUrl(final String url) {
        Intent result = null;
        if (url != null) {
            if (url.startsWith("vfupdates://")) {
                result = buildVfUpdatesIntent(url);
            } else if (url.startsWith("tel:")) {
                // Only the part after "tel:" is encoded, so "tel:*100#" becomes "tel:*100%23";
                // without this, "#" would start a URI fragment and be lost.
                result = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + Uri.encode(url.substring(4))));
            } else if (url.startsWith("vfsms:") || url.startsWith("sms:")) {
                result = buildSmsIntent(url);
            } else {
                result = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (result != null) {
                result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return result;
    }

    private Intent buildVfUpdatesIntent(final String url) {
        Intent result = null;
        try {
            final int appId = Integer.parseInt(Uri.parse(url).getLastPathSegment());
            result = new Intent(Intent.ACTION_MAIN);
            result.setClassName("com.ixvoza.vodafone360updates",
                    "com.ixvoza.vodafone360updates.activity.ApplicationDetails");
            result.putExtra("entryId", appId);
        } catch (final Exception e) {
            FileLogger.logExceptionWithMessage(e, "Creating VFUpdates intent");
            result = null;
        }
        return result;
    }

    /**
     * Keeps the whole URL as the intent data. When a body= parameter matches, its decoded value is
     * added as the sms_body extra, so "sms:123?body=Hi%20there" gives "Hi there". A decoding
     * failure is only logged, and the intent keeps no body.
     */
    private Intent buildSmsIntent(final String url) {
        final Intent result = new Intent(Intent.ACTION_VIEW);
        result.setData(Uri.parse(url));
        FileLogger.info("SMS action Url: %s", url);
        final Matcher matcher = SMS_BODY_PATTERN.matcher(url);
        if (matcher.matches()) {
            try {
                result.putExtra("sms_body",
                        URLDecoder.decode(matcher.group(1), "utf-8"));
            } catch (final Exception e) {
                FileLogger.logExceptionWithMessage(e, "Error while parsing the body of the SMS");
            }
        }
        return result;
    }

    // 3: call, 5: video, 4: web page, 6: SMS, 0: other
    private int getTargetType(String url) {
        // Only the tel: test reads the argument; the later tests read the actionUrl field. Every
        // caller runs only when actionUrl is non-empty, so that field is never null here.
        if (url.startsWith("tel:")) {
            return 3;
        }
        if ((actionUrl.startsWith("http://www.youtube.com"))
                || (actionUrl.startsWith("https://www.youtube.com"))
                || (actionUrl.startsWith("http://vimeo.com"))
                || (actionUrl.startsWith("https://vimeo.com")))
            return 5;
        if ((actionUrl.startsWith("http://")) || (actionUrl.startsWith("https://")))
            return 4;
        if ((actionUrl.startsWith("vfsms:")) || (actionUrl.startsWith("sms:"))) {
            return 6;
        }
        return 0;
    }

    /**
     * -1 means no target has been resolved yet; JsInterface returns this value to page scripts.
     */
    public int getActionType() {
        return actionTarget != null ? actionTarget.getActionType() : -1;
    }

    public final String getActionUrl() {
        return actionUrl;
    }

    public final String getFetchUrl() {
        return fetchUrl;
    }
}
