/*
 * Abstract base for one dashboard module: it holds the module's server-supplied settings, decides
 * from its conditions whether the module may be shown, and renders it either as widget RemoteViews
 * or as an in-app View. Subclasses supply the layout id and the module-specific content through
 * the three abstract methods, while this class adds the title, the "new" ribbon, the
 * call-to-action icon and the click handling around them. The showWelcome flag switches every
 * rendering path to the welcome layout built from welcomeItem. mActionHandler, created by
 * initActionHandler, drives the call-to-action icon and clicks; until it exists the event type
 * reads as -1, the icon stays hidden and in-app clicks only log.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.activities.DashboardWelcomeActivity;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.utils.ActionHandler;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.ImageCache;
import com.ixvoza.smhs.utils.IntentLauncher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ModuleItem {

    private int insertionOrder;
    private long insertionTime;
    /**
     * 1 selects the welcome text and any other value the opt-out text in both welcome renderers;
     * the in-app welcome click stores 0 for it in the database.
     */
    private int activationStatus;
    private int smsSentCounter;
    private String smsSentBody;
    private String status;
    /**
     * Alpha applied by initModuleView when the module has been marked not visible through
     * setVisibility(false).
     */
    public static final float ALPHA_HALF_VISIBLE = 0.5F;
    public static final float ALPHA_VISIBLE = 1F;
    /**
     * Condition names evaluated against device-side values instead of the customer attributes,
     * matching the two names special-cased in areConditionsSatisfied.
     */
    public static final String localAttributesNames[] = {"Roaming", "CustomerLifetime"};
    /**
     * Sent as the module id of the "plus" widget tile, so the click receiver can tell it apart
     * from real modules.
     */
    public static final String DASHBOARD_PLUS_ID = ModuleItem.class.getSimpleName() + ".DASHBOARD_PLUS_ID";

    private String moduleID;
    private String moduleType;
    private String activationType;
    private String moduleName;
    private boolean download;
    private boolean customerSpecific;
    private ModulesConditionsList conditions;
    private String category;
    private String layoutID;
    private String actionUrl;
    private String fetchUrl;
    private String snippet;
    private WelcomeItem welcomeItem;
    private boolean newDash;
    private int userOrder;
    private String etag;

    /**
     * Created by initActionHandler; null until then, which every use except showLaunchDescription
     * checks.
     */
    protected ActionHandler mActionHandler;
    /**
     * When true, every view factory builds the welcome layout instead of the module's own layout.
     */
    protected boolean showWelcome;
    private boolean mIsVisible = true;

    /**
     * Builds the in-app view for layout res, normally by way of initModuleView; may receive a
     * recycled view.
     */
    public abstract View createBaseModuleView(Context context, View modulesView, ViewGroup arg2, int res);

    /**
     * Builds the widget RemoteViews for layout res; getModuleRemoteViews then adds title, ribbon,
     * icon and click on top.
     */
    public abstract RemoteViews createSpecificRemoteView(Context context, int res);

    public abstract int getLayoutResID();

    /**
     * Check if the conditions for this module are satisfied. Local attributes:
     * 1) Roaming
     * 2) CustomerLifetime
     *
     * @param customerAttributes Customer Attributes
     * @return True if all conditions are verified and the module can be showed to user, false otherwise
     */
    public boolean areConditionsSatisfied(AttributeItem customerAttributes[]) {

        // Passing null for both local values makes any Roaming or CustomerLifetime condition be
        // skipped, so only customer attributes decide.
        return areConditionsSatisfied(customerAttributes, null, null);
    }

    /**
     * Check if the conditions for this module are satisfied
     *
     * @param customerAttributes Customer Attributes
     * @param isRoaming          Roaming Status
     * @param customerLifeTime   Customer LifeTime
     * @return True if all conditions are verified and the module can be showed to user, false otherwise
     */
    public boolean areConditionsSatisfied(AttributeItem customerAttributes[], Boolean isRoaming, Long customerLifeTime) {
        // Lifetime formats, case-sensitive with an optional plural "s": "less-than-3-months",
        // "more-than-1-week" and "2-to-5-weeks"; the captured numbers and unit feed
        // matchCustomerLifetime.
        Pattern pLT = Pattern.compile("^less-than-(\\d+)-(day|week|month)[s]?$");
        Pattern pMT = Pattern.compile("^more-than-(\\d+)-(day|week|month)[s]?$");
        Pattern pBW = Pattern.compile("^(\\d+)-to-(\\d+)-(day|week|month)[s]?$");

        // if there are no conditions, always true
        boolean isVerified = true;

        // Conditions are ANDed: the first failing one returns false, and a null or empty list
        // satisfies the module.
        if (getConditions() != null) {
            // check attributes
            for (ModuleConditionsItem condition : getConditions()) {
                // check roaming first
                if ("Roaming".equalsIgnoreCase(condition.getName())) {
                    // A null roaming state treats the condition as satisfied rather than failed.
                    if (isRoaming == null) {
                        // no roaming state given, skip this condition
                        continue;
                    }

                    // yes, this becomes a hard-condition regarding roaming
                    if (Boolean.parseBoolean(condition.get(0)) != isRoaming.booleanValue()) {
                        return false;
                    }
                }
                // check customer life time
                else if ("CustomerLifetime".equalsIgnoreCase(condition.getName())) {
                    if (customerLifeTime == null) {
                        continue;
                    }
                    // Values within one lifetime condition are ORed; the condition holds if any
                    // value matches.
                    isVerified = matchCustomerLifetime(customerLifeTime, condition, pLT, pMT, pBW);
                    if (!isVerified) {
                        // this condition is not verified, we can exit now!
                        return isVerified;
                    }
                } else {
                    // customerAttributes is iterated directly, so it must be non-null whenever a
                    // condition other than the two local ones is present.
                    isVerified = matchAttributes(customerAttributes, condition);
                    if (!isVerified) {
                        // this condition is not verified, we can exit now!
                        return isVerified;
                    }
                }
            }
        }

        // Every failing condition returns early, so reaching here means all evaluated conditions
        // held.
        return isVerified;
    }

    /**
     * Match the customer life time with the condition
     *
     * @return True if any of the lifetime values matches, false otherwise
     */
    private boolean matchCustomerLifetime(long customerLifeTime, ModuleConditionsItem condition, Pattern pLT, Pattern pMT,
                                          Pattern pBW) {
        try {
            // Values matching none of the three patterns are skipped, so a condition with only
            // unknown values fails.
            for (String cond : condition) {
                Matcher m = pLT.matcher(cond);
                if (m.matches()) {
                    // Example: a start 70 days ago gives 70 / 30 = 2 months, so
                    // "less-than-3-months" matches since 2 < 3.
                    int elapsed = calculateElapsedTime(customerLifeTime, m.group(2));
                    if (elapsed < Integer.parseInt(m.group(1))) {
                        return true;
                    }

                    continue;
                }

                m = pMT.matcher(cond);
                if (m.matches()) {
                    // Elapsed time is truncated, so 6 days is 0 weeks and "more-than-1-week" does
                    // not match yet.
                    int elapsed = calculateElapsedTime(customerLifeTime, m.group(2));
                    if (elapsed >= Integer.parseInt(m.group(1))) {
                        return true;
                    }

                    continue;
                }

                m = pBW.matcher(cond);
                if (m.matches()) {
                    int elapsed = calculateElapsedTime(customerLifeTime, m.group(3));
                    // The lower bound is inclusive and the upper exclusive: "2-to-5-weeks" matches
                    // 2, 3 and 4 elapsed weeks.
                    if (elapsed < Integer.parseInt(m.group(2)) && elapsed >= Integer.parseInt(m.group(1))) {
                        return true;
                    }

                    continue;
                }

            }
        } catch (Exception e) {
            // Any exception, such as a number too large for Integer.parseInt, fails the whole
            // condition instead of propagating.
            AdvLog.w("Malformed CustomerLifeTime values");
        }

        // none of the lifetime values matched
        return false;
    }

    /**
     * Match the customer attributes with the condition
     *
     * @param customerAttributes Customer Attributes
     * @param condition          Condition
     * @return True it the conditions are verified by the customer attributes, False otherwise
     */
    private boolean matchAttributes(AttributeItem customerAttributes[], ModuleConditionsItem condition) {
        // check if has this attribute
        for (AttributeItem attr : customerAttributes) {
            // Both the attribute name and its value are compared case-insensitively; a customer
            // without the attribute fails the condition.
            if (condition.getName().equalsIgnoreCase(attr.getName())) {
                // check if this attribute has a desired value
                for (String conVal : condition) {
                    if (conVal.equalsIgnoreCase(attr.getValue())) {
                        // this attribute is allowed, so continue evaluating
                        // other conditions
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Calculates the time elapsed since the given start time, in the given unit (day, week or month)
     */
    private int calculateElapsedTime(long customerLifeTime, String unit) throws NetworkMalformedDataException {
        if (unit.equals("day")) {
            return (int) ((System.currentTimeMillis() - customerLifeTime) / (1000 * 60 * 60 * 24));
        } else if (unit.equals("week")) {
            return (int) ((System.currentTimeMillis() - customerLifeTime) / (1000 * 60 * 60 * 24 * 7));
        } else if (unit.equals("month")) {
            // The month divisor is a long because 1000*60*60*24*30 = 2,592,000,000 exceeds the int
            // range; the day and week divisors still fit in an int.
            return (int) ((System.currentTimeMillis() - customerLifeTime) / (1000L * 60 * 60 * 24 * 30));
        } else {
            // Unreachable from the lifetime patterns, whose unit group only admits these three
            // words.
            throw new NetworkMalformedDataException();
        }
    }

    // Panels

    public RemoteViews getModuleRemoteViews(Context context) {
        RemoteViews mRemoteViews;
        if (showWelcome) {
            mRemoteViews = createModuleWelcomeRemoteViews(context);
            // welcome is special, we assume there is only 1 layout
            addWelcomeRemoteViewsClick(R.id.dashboard_container, mRemoteViews);
        } else {
            mRemoteViews = createSpecificRemoteView(context, getLayoutResID());
            // Hidden first, then shown only when a handler has chosen an event type other than -1.
            mRemoteViews.setViewVisibility(R.id.cta_icon, View.INVISIBLE);
            if ((mActionHandler != null) && (mActionHandler.getEventType() != -1)) {
                mRemoteViews.setViewVisibility(R.id.cta_icon, View.VISIBLE);

                // The drawable is looked up by name, e.g. event type 2 gives
                // "dashboards_ic_img_2".
                mRemoteViews.setImageViewResource(R.id.cta_icon, context.getResources().getIdentifier(
                        "dashboards_ic_img_" + mActionHandler.getEventType(), "drawable", context.getPackageName()));
            }
            addRemoteViewsClick(R.id.dashboard_container, mRemoteViews);
        }
        mRemoteViews.setViewVisibility(R.id.new_ribbon, isNewDash() ? View.VISIBLE : View.INVISIBLE);
        mRemoteViews.setTextViewText(R.id.dashboard_title, getModuleName());
        return mRemoteViews;
    }

    /**
     * Builds the fixed "plus" tile, whose click carries DASHBOARD_PLUS_ID in place of a module id;
     * its ribbon is always hidden.
     */
    public static RemoteViews createPlusRemoteViews(Context context) {
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.dashboard_plus);
        addRemoteViewsClick(R.id.dashboard_container, mRemoteViews, DASHBOARD_PLUS_ID);

        mRemoteViews.setViewVisibility(R.id.new_ribbon, View.INVISIBLE);

        return mRemoteViews;
    }

    /**
     * Welcome or module layout only, with no title, ribbon, icon or click wiring added.
     */
    public RemoteViews getOldModuleRemoteViews(Context context) {
        RemoteViews mRemoteViews;
        if (showWelcome) {
            mRemoteViews = createModuleWelcomeRemoteViews(context);
        } else {
            mRemoteViews = createSpecificRemoteView(context, getLayoutResID());
        }
        return mRemoteViews;
    }

    // Snippets

    public RemoteViews getSnippetRemoteViews(String packageName) {
        RemoteViews mRemoteViews;

        mRemoteViews = new RemoteViews(packageName, R.layout.snippets_item_widget);

        mRemoteViews.setTextViewText(R.id.snippet_text, "" + getSnippet());

        Bundle b = new Bundle();
        b.putString(SMHSDashboardProvider.ICS_EXTRA_SNIPPET_MODULE_ID, moduleID);
        b.putBoolean(SMHSDashboardProvider.ICS_EXTRA_SNIPPET_IS_FAVORITE, "default".equals(getCategory()));

        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(b);
        mRemoteViews.setOnClickFillInIntent(R.id.snippets_widget_click, fillInIntent);

        return mRemoteViews;
    }

    // Base Modules Panel

    public View getModuleView(final Context context, View modulesView, ViewGroup arg2) {

        if (showWelcome) {
            modulesView = createModuleWelcomeView(context, modulesView, arg2);
            modulesView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a terms link the welcome activity is opened with the same extras the
                    // widget welcome click carries; without one, activation status 0 is saved and
                    // a data refresh is signalled.
                    if (getWelcomeItem().getTandcLink() != null) {
                        Intent i = IntentLauncher.ActivityIL.getActivityAction(context, DashboardWelcomeActivity.class);
                        i.putExtra("link", getWelcomeItem().getTandcLink());
                        i.putExtra("moduleid", moduleID);
                        i.putExtra("ActivationType", activationType);
                        context.startActivity(i);
                    } else {
                        DBHelper dbh = new DBHelper(context.getContentResolver());
                        dbh.saveModuleActivationStatus(moduleID, 0);
                        IntentLauncher.dataRefreshFinished(context, true);
                    }
                }
            });
        } else {
            modulesView = createBaseModuleView(context, modulesView, arg2, getLayoutResID());

            ImageView icon = (ImageView) modulesView.findViewById(R.id.cta_icon);
            if (icon != null) {
                if ((mActionHandler != null) && (mActionHandler.getEventType() != -1)) {
                    // Visibility is changed only when it differs, because the recycled view may
                    // already be in the wanted state.
                    if (icon.getVisibility() != View.VISIBLE)
                        icon.setVisibility(View.VISIBLE);

                    icon.setImageResource(context.getResources().getIdentifier(
                            "dashboards_ic_img_" + mActionHandler.getEventType(), "drawable",
                            context.getPackageName()));
                } else {
                    if (icon.getVisibility() != View.INVISIBLE)
                        icon.setVisibility(View.INVISIBLE);

                }
            }

            modulesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "new" flag is cleared in memory and stored as viewed before the action
                    // runs, so the ribbon is gone on the next bind.
                    if (isNewDash()) {
                        DBHelper dbh = new DBHelper(context.getContentResolver());
                        setNewDash(false);
                        dbh.saveModuleAsViewed(getModuleID());
                    }
                    if (mActionHandler != null) {
                        // An action is chosen again on each click before it is performed, with the
                        // dialog enabled.
                        mActionHandler.chooseAction();
                        performAction(true);
                    } else {
                        AdvLog.d("ActionHandler null for module " + getModuleID());
                    }

                }
            });
        }
        modulesView.findViewById(R.id.new_ribbon).setVisibility(isNewDash() ? View.VISIBLE : View.INVISIBLE);
        return modulesView;
    }

    protected RemoteViews addRemoteViewsClick(int resID, RemoteViews mRemoteViews) {
        return addRemoteViewsClick(resID, mRemoteViews, moduleID);
    }

    /**
     * Action code 3 marks a module tap in the extras the widget provider reads; the fill-in intent
     * is merged into the collection's pending-intent template.
     */
    protected static RemoteViews addRemoteViewsClick(int resID, RemoteViews mRemoteViews, String moduleID) {
        Bundle b = new Bundle();
        b.putInt(SMHSDashboardProvider.ICS_EXTRA_ACTION, 3);
        b.putString(SMHSDashboardProvider.ICS_EXTRA_DASH_MODULE_ID, moduleID);

        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(b);
        mRemoteViews.setOnClickFillInIntent(resID, fillInIntent);
        return mRemoteViews;
    }

    /**
     * Action code 4 marks a welcome tap; the "moduleid", "link" and "ActivationType" extras match
     * those the in-app welcome click passes to DashboardWelcomeActivity, and welcomeItem must be
     * non-null.
     */
    protected RemoteViews addWelcomeRemoteViewsClick(int resID, RemoteViews mRemoteViews) {
        Bundle b = new Bundle();
        b.putInt(SMHSDashboardProvider.ICS_EXTRA_ACTION, 4);
        b.putString(SMHSDashboardProvider.ICS_EXTRA_DASH_MODULE_ID, moduleID);
        b.putString("moduleid", moduleID);
        b.putString("link", getWelcomeItem().getTandcLink());
        b.putString("ActivationType", activationType);

        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(b);
        mRemoteViews.setOnClickFillInIntent(resID, fillInIntent);
        return mRemoteViews;
    }

    /**
     * Must run before rendering for the call-to-action icon and clicks to work; chooseAction is
     * called at once so getEventType has a value.
     */
    public void initActionHandler(Context applicationContext) {
        mActionHandler = new ActionHandler(applicationContext, actionUrl, fetchUrl, moduleID, moduleName,
                layoutID);
        mActionHandler.chooseAction();
    }

    public View initModuleView(Context context, View modulesView, ViewGroup arg2, int layoutId, String moduleName) {
        // A fresh view wraps the module layout inside the shared container; a recycled view keeps
        // its existing nested layout.
        if (modulesView == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            modulesView = inflater.inflate(R.layout.dashboard_base_ics_container, arg2, false);

            LinearLayout dashContainer = (LinearLayout) modulesView
                    .findViewById(R.id.dashboard_base_ics_dash_container);

            View newView = inflater.inflate(layoutId, dashContainer, false);

            dashContainer.addView(newView);
        } else {
            // A missing spacer makes findViewById return null, and the resulting exception is
            // ignored, so layouts without spacers are accepted.
            try {
                modulesView.findViewById(R.id.dashboard_spacer_under).setVisibility(View.GONE);
            } catch (Exception e) {
            }

            try {
                modulesView.findViewById(R.id.dashboard_spacer_above).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        // Alpha is written only when it differs: 1 for visible modules, 0.5 for ones marked
        // invisible.
        if (mIsVisible && modulesView.getAlpha() != ALPHA_VISIBLE) {
            modulesView.setAlpha(ALPHA_VISIBLE);
        } else if (!mIsVisible && modulesView.getAlpha() != ALPHA_HALF_VISIBLE) {
            modulesView.setAlpha(ALPHA_HALF_VISIBLE);
        }

        try {
            ((TextView) modulesView.findViewById(R.id.dashboard_title)).setText(getModuleName());
        } catch (Exception e) { // the layout may have no title
        }
        return modulesView;
    }

    protected boolean showLaunchDescription(String launchDescriptionSituation) {
        // True only for event type 0 with a non-empty text; mActionHandler must already exist
        // here.
        return ((mActionHandler.getEventType() == 0)
                && (launchDescriptionSituation != null) && (!launchDescriptionSituation.equals("")));
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getActivationType() {
        return activationType;
    }

    public void setActivationType(String activationType) {
        this.activationType = activationType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isCustomerSpecific() {
        return customerSpecific;
    }

    public void setCustomerSpecific(boolean customerSpecific) {
        this.customerSpecific = customerSpecific;
    }

    public ModulesConditionsList getConditions() {
        return conditions;
    }

    public void setConditions(ModulesConditionsList conditions) {
        this.conditions = conditions;
    }

    /**
     * Expects a JSON object mapping each condition name to an array of string values, e.g.
     * {"Roaming":["false"],"CustomerLifetime":["less-than-3-months"]}.
     */
    public void setConditions(String conditions) throws NetworkMalformedDataException {
        if (conditions == null) {
            this.conditions = null;
        } else {
            try {
                this.conditions = new ModulesConditionsList();
                JSONObject conditionsJSONObject = new JSONObject(conditions);
                JSONArray jarray = conditionsJSONObject.names();
                // names() is null for an empty object, which leaves an empty list that satisfies
                // every check.
                if (jarray != null) {
                    for (int j = 0; j < jarray.length(); j++) {
                        ModuleConditionsItem condItem = new ModuleConditionsItem();
                        condItem.setName((String) jarray.get(j));
                        JSONArray condValues = conditionsJSONObject.getJSONArray(condItem.getName());

                        for (int y = 0; y < condValues.length(); y++) {
                            condItem.add(condValues.getString(y));
                        }
                        this.conditions.add(condItem);
                    }
                }
            } catch (Exception e) {
                // Any parse failure leaves conditions null, never half-filled, before reporting
                // the malformed data.
                this.conditions = null;
                throw new NetworkMalformedDataException();
            }
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLayoutID() {
        return layoutID;
    }

    public void setLayoutID(String layoutID) {
        this.layoutID = layoutID;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getFetchUrl() {
        return fetchUrl;
    }

    public void setFetchUrl(String fetchUrl) {
        this.fetchUrl = fetchUrl;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public WelcomeItem getWelcomeItem() {
        return welcomeItem;
    }

    public void setWelcomeItem(WelcomeItem welcomeItem) {
        this.welcomeItem = welcomeItem;
    }

    /**
     * "title" and "text" are required and throw when absent; "tandc.link" and "optout.text" are
     * optional and default to null.
     */
    public void setWelcomeItem(String welcomeString) throws NetworkMalformedDataException {
        if (welcomeString == null) {
            this.welcomeItem = null;
        } else {
            try {
                WelcomeItem w = new WelcomeItem();
                JSONObject welcomeJSONObject = new JSONObject(welcomeString);
                w.setTitle(welcomeJSONObject.getString("title"));
                w.setText(welcomeJSONObject.getString("text"));
                w.setTandcLink(welcomeJSONObject.optString("tandc.link", null));
                w.setOptoutText(welcomeJSONObject.optString("optout.text", null));
                this.welcomeItem = w;
            } catch (Exception e) {
                // The item is assigned only after all fields parse, so a failure keeps the
                // previous welcomeItem.
                throw new NetworkMalformedDataException();
            }
        }
    }

    public boolean isNewDash() {
        return newDash;
    }

    public void setNewDash(boolean newDash) {
        this.newDash = newDash;
    }

    public int getActivationStatus() {
        return this.activationStatus;
    }

    public void setActivationStatus(int status) {
        this.activationStatus = status;
    }

    public int getUserOrder() {
        return userOrder;
    }

    public void setUserOrder(int order) {
        this.userOrder = order;
    }

    public int getInsertionOrder() {
        return insertionOrder;
    }

    public void setInsertionOrder(int order) {
        this.insertionOrder = order;
    }

    public long getInsertionTime() {
        return insertionTime;
    }

    public void setInsertionTime(long insertionTime) {
        this.insertionTime = insertionTime;
    }

    public void setNewDash(int daysToBadge) {
        // Marks the module new while now is within daysToBadge days of insertion; e.g. 7 days with
        // insertion 3 days ago gives true, while 0 days gives false for any past insertion.
        this.newDash = (System.currentTimeMillis() < (getInsertionTime() + (1000L * 60 * 60 * 24 * daysToBadge)));
    }

    public int getSmsSentCounter() {
        return smsSentCounter;
    }

    public void setSmsSentCounter(int smsSentCounter) {
        this.smsSentCounter = smsSentCounter;
    }

    public String getSmsSentBody() {
        return smsSentBody;
    }

    public void setSmsSentBody(String smsSentBody) {
        this.smsSentBody = smsSentBody;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setShowWelcome(boolean showWelcome) {
        this.showWelcome = showWelcome;
    }

    public boolean getShowWelcome() {
        return showWelcome;
    }

    /**
     * Requires welcomeItem; status 1 shows the normal text and any other status the opt-out text.
     */
    public RemoteViews createModuleWelcomeRemoteViews(Context context) {
        RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.dashboard_welcome);

        rm.setTextViewText(R.id.dashboard_welcome_title, getWelcomeItem().getTitle());

        if (getActivationStatus() == 1) {
            rm.setTextViewText(R.id.dashboard_welcome_text, getWelcomeItem().getText());
        } else {
            rm.setTextViewText(R.id.dashboard_welcome_text, getWelcomeItem().getOptoutText());
        }

        return rm;
    }

    public View createModuleWelcomeView(Context context, View modulesView, ViewGroup arg2) {
        // The welcome layout is nested inside the shared container through initModuleView, so
        // spacing, alpha and title follow the same rules as module views.
        View newView = initModuleView(context, modulesView, arg2, R.layout.dashboard_welcome, moduleName);

        ((TextView) newView.findViewById(R.id.dashboard_welcome_title)).setText(getWelcomeItem().getTitle());

        if (getActivationStatus() == 1) {
            ((TextView) newView.findViewById(R.id.dashboard_welcome_text)).setText(getWelcomeItem().getText());
        } else {
            ((TextView) newView.findViewById(R.id.dashboard_welcome_text)).setText(getWelcomeItem().getOptoutText());
        }

        return newView;
    }

    public void loadBaseImageResource(Context context, View modulesView, int resourceId, int image) {

        // Layouts without the given view id are skipped silently; the loading itself is left to
        // ImageCache.
        ImageView imgView = (ImageView) modulesView.findViewById(resourceId);
        if (imgView != null) {
            ImageCache.setBitmapFromResId(context, imgView, image, 0, 0, -1);
        }
    }

    public void loadBaseImage(Context context, View modulesView, int resourceId, String image, int width, int height,
                              int placeHolder) {
        ImageView imgView = (ImageView) modulesView.findViewById(resourceId);
        if (imgView != null) {
            ImageCache.setBitmapFromName(context, imgView, image, width, height, placeHolder);
        }
    }

    public void loadBaseImageUri(Context context, View modulesView, int resourceId, Uri imageUri, int placeHolder) {
        ImageView imgView = (ImageView) modulesView.findViewById(resourceId);
        if (imgView != null) {
            ImageCache.setBitmapFromUri(context, imgView, imageUri, placeHolder);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Modules are equal when their ids are equal, with two null ids counting as equal.
        return (o != null) && (o instanceof ModuleItem) && (getModuleID() == null
                ? ((ModuleItem) o).getModuleID() == null
                : getModuleID().equals(((ModuleItem) o).getModuleID()));
    }

    public boolean isMatchingLoadMode(DBHelper.ModulesLoadMode p) {
        // Maps each load mode to the categories it includes; any other mode accepts every module.
        switch (p) {
            case SERVICES:
                return "services".equals(getCategory());
            case DEFAULT:
                return "default".equals(getCategory());
            case SNIPPETS:
                return (getSnippet() != null);
            // Accepts both the movable "default" and the "default-fixed" categories.
            case DEFAULT_BOTH:
                return ("default".equals(getCategory()) || "default-fixed".equals(getCategory()));
            case DEFAULT_FIXED:
                return "default-fixed".equals(getCategory());
            default:
                return true;
        }
    }

    public void performAction(boolean withDialog) {
        // Does nothing without a handler; the position and column are passed along with the
        // action.
        if (mActionHandler != null)
            mActionHandler.performAction(withDialog, getEventPos(), getEventCol(), isNewDash());
    }

    public void setVisibility(boolean visibility) {
        this.mIsVisible = visibility;
    }

    public int getEventPos() {
        // A negative user order means no user choice, e.g. userOrder -1 with insertionOrder 4
        // gives 4.
        return (getUserOrder() < 0 ? getInsertionOrder() : getUserOrder());
    }

    public String getEventCol() {
        // Every category other than "services", including null, counts as "favourites".
        return (("services".equals(getCategory())) ? "services" : "favourites");
    }

    public int getEventType() {
        // -1 is the same sentinel the icon checks treat as "no action".
        return (mActionHandler == null ? -1 : mActionHandler.getEventType());
    }

    public String getStatus() {
        // An unset status reads as "error_general" rather than null.
        return (status == null ? "error_general" : status);
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
