/*
 * Holds one dashboard widget's settings, its JSON data map and an optional ActionHandler, and
 * decides whether the widget should be shown. Plain setters fill the fields, and checkConditions
 * parses the conditions JSON through getConditionList. It then tests each named condition against
 * the roaming state, the customer lifetime or the app attribute conditions. Once initHandler has
 * run, the handler's action type becomes the widget status, which drives isAvailable and the label
 * chosen in getButtonLabel. The rendering and image methods here return empty defaults (-1 or
 * null) that subclasses such as VideoWidget override.
 */
package com.ixvoza.smhs.dashboard.widgets;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.ConditionValues;
import com.ixvoza.smhs.dashboard.DashboardItemList;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.DetailedException;
import com.ixvoza.smhs.util.PackageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardWidget {

    /**
     * Condition names that checkConditions handles itself instead of matching them against app
     * attributes; the comparison there ignores case.
     */
    public static final String[] conditionTypes = {
        "Roaming",
        "CustomerLifetime"
    };

    /**
     * Customer lifetime values look like "less-than-7-days", "more-than-2-weeks" or
     * "1-to-3-months", with the trailing s optional; the captured numbers and period feed
     * isWithinLifetime.
     */
    private static final Pattern lessThanPattern = Pattern.compile("^less-than-(\\d+)-(day|week|month)[s]?$");
    private static final Pattern moreThanPattern = Pattern.compile("^more-than-(\\d+)-(day|week|month)[s]?$");
    private static final Pattern rangePattern =
            Pattern.compile("^(\\d+)-to-(\\d+)-(day|week|month)[s]?$");

    private String widgetId;
    private String actionUrl;
    private String etag;
    /**
     * Expiry time in epoch milliseconds, compared against the clock by isExpired; left at 0, the
     * widget counts as expired.
     */
    private long expiry;
    private String url;
    private String category;
    private String gotoText;
    private String launchText;
    private String fetchText;
    private String fetchUrl;
    private String layoutData;
    private boolean myServices;
    private String type;
    private String layoutName;
    /**
     * Raw JSON object that maps each condition name to an array of accepted string values;
     * getConditionList parses it on demand.
     */
    private String conditions;
    private long createdTime;
    private int priority;
    private boolean error;
    /**
     * Widget data map; it stays null until setDataJson parses valid JSON or putData creates it.
     */
    private JSONObject data;
    private boolean active;
    private String errorCode;
    
    public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setMyServices(boolean myServices) {
		this.myServices = myServices;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setGotoText(String gotoText) {
		this.gotoText = gotoText;
	}

	public void setLaunchText(String launchText) {
		this.launchText = launchText;
	}

	public void setFetchText(String fetchText) {
		this.fetchText = fetchText;
	}

	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public void setFetchUrl(String fetchUrl) {
		this.fetchUrl = fetchUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setLayoutData(String layoutData) {
		this.layoutData = layoutData;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public boolean isError() {
		return error;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isMyServices() {
		return myServices;
	}

	public String getCategory() {
		return category;
	}

	public String getGotoText() {
		return gotoText;
	}

	public String getLaunchText() {
		return launchText;
	}

	public String getFetchText() {
		return fetchText;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public String getFetchUrl() {
		return fetchUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getLayoutData() {
		return layoutData;
	}

	public String getConditions() {
		return conditions;
	}

	public int getPriority() {
		return priority;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public String getEtag() {
		return etag;
	}

	public long getExpiry() {
		return expiry;
	}

	/**
     * Default width of an image to load for this widget.
     * @param context context.
     */
    public int getImageWidth(Context context) {
        // -1 means no size preference and is passed straight to the image loader by getImageUri.
        return -1;
    }

    /**
     * Default height of an image to load for this widget.
     * @param context context.
     */
    public int getImageHeight(Context context) {
        return -1;
    }

    /**
     * Gets a {@link RemoteViews} to render this widget.
     * @param context context.
     * @param builder builder.
     */
    public RemoteViews createRemoteViews(Context context, DashboardWidgetBuilder builder) {
        // Base widgets render nothing; subclasses supply their own views.
        return null;
    }

    /**
     * Gets widget layout resource id.
     * @param builder builder.
     */
    public int getLayoutId(DashboardWidgetBuilder builder) {
        return -1;
    }

    public int getClickViewId() {
        return -1;
    }

    public String getActionName() {
        return null;
    }

    /**
     * Loads a widget image into the cache.
     * @param context context.
     */
    public void loadImage(Context context) {}

    public Uri getImageUri(Context context, String url) {
        // Uses the widget's own size hints, so a subclass that overrides getImageWidth and
        // getImageHeight changes the size requested here.
        return resolveImageUri(context, url, getImageWidth(context), getImageHeight(context));
    }

    public Uri resolveImageUri(Context context, String url, int width, int height) {
        // An empty or null url returns null without calling the loader; the loader gets the
        // application context, not the caller's.
        return TextUtils.isEmpty(url) ? null : PackageUtils.loadCachedImage(context.getApplicationContext(), url, width, height);
    }

    protected String getLineBreak() {
        return "<br/>";
    }

    // With a handler, an active widget is only available while its status is not 0.
    public boolean isAvailable() {
        // The ternary binds last, so this reads (handler != null && active) ? status != 0 :
        // active; an inactive widget is never available.
        return handler != null && active ? getStatus() != 0 : active;
    }

    public void setActive(boolean active) {
        // The flag is mirrored into the handler so that its result display follows activation;
        // before initHandler, only the field is set.
        this.active = active;
        if (handler != null) {
            handler.setShowResult(active);
        }
    }

    public boolean isRemote() {
        // Remote widgets are recognised only by the "REMOTE_" prefix on the type.
        return type != null && type.startsWith("REMOTE_");
    }

    public String getData() {
        // Serializes the current data map on each call.
        return data == null ? null : data.toString();
    }

    /**
     * Gets string value from widget data.
     * @param key key.
     */
    public String getDataValue(String key) {
        // Any failure, including null data or a missing key, yields null instead of an exception.
        try {
            return data.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public void setDataJson(String json) {
        try {
            // Unparseable input clears the existing data instead of keeping the old map.
            this.data = new JSONObject(json);
        } catch (Exception e) {
            this.data = null;
        }
    }

    public void putData(String key, Object value) {
        // Created lazily, so values can be added before any JSON has been set.
        if (data == null) {
            data = new JSONObject();
        }
        try {
            data.put(key, value);
        } catch (Exception ignored) {}
    }

    public boolean checkConditions(Condition[] appAttrCondition) throws DetailedException {
        // Passing null for roaming and lifetime skips those two conditions, so only app attribute
        // conditions can fail.
        return checkConditions(appAttrCondition, null, null);
    }

    public boolean checkConditions(Condition[] appAttrCondition, Boolean isRoaming, Long customerLifetime) throws DetailedException {
        // A widget with no conditions string passes.
        boolean result = true;
        if (getConditions() != null) {
            for (ConditionValues condValues : getConditionList()) {
                if ("Roaming".equalsIgnoreCase(condValues.getName())) {
                    // Roaming passes when its first value, parsed as a boolean (anything other
                    // than "true", ignoring case, reads as false), equals the current state; a
                    // null state skips the check.
                    if (isRoaming != null && !(Boolean.parseBoolean(condValues.get(0)) == isRoaming)) {
                        return false;
                    }
                } else if ("CustomerLifetime".equalsIgnoreCase(condValues.getName())) {
                    // An unknown lifetime skips this condition; otherwise a failed match ends the
                    // loop with false.
                    if (customerLifetime != null) {
                        result = isWithinLifetime(customerLifetime, condValues);
                        if (!result) {
                            break;
                        }
                    }
                } else if (!matchesCondition(appAttrCondition, condValues)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isWithinLifetime(long customerLifetime, ConditionValues condValues) {
        try {
            // Each value is tried against the three patterns in turn, and the first that holds
            // makes the whole condition pass; values that match none are ignored.
            for (String value : condValues) {
                Matcher matcher = lessThanPattern.matcher(value);
                if (matcher.matches()) {
                    // Example: created 45 days ago with "less-than-2-months", 45 days is 1 whole
                    // month, and 1 < 2, so the condition passes.
                    int days = daysSince(customerLifetime, matcher.group(2));
                    if (days < Integer.parseInt(matcher.group(1))) {
                        return true;
                    }
                }
                matcher = moreThanPattern.matcher(value);
                if (matcher.matches()) {
                    int days = daysSince(customerLifetime, matcher.group(2));
                    // more-than is inclusive: exactly N whole periods already passes.
                    if (days >= Integer.parseInt(matcher.group(1))) {
                        return true;
                    }
                }
                matcher = rangePattern.matcher(value);
                if (matcher.matches()) {
                    int days = daysSince(customerLifetime, matcher.group(3));
                    // The range is half-open: "1-to-3-weeks" passes for 1 or 2 whole weeks
                    // elapsed, but not for 3.
                    if (days < Integer.parseInt(matcher.group(2)) && days >= Integer.parseInt(matcher.group(1))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A number too large for an int makes parseInt throw; the warning is logged and the
            // condition fails.
            FileLogger.warn("Malformed CustomerLifeTime values");
        }
        return false;
    }

    // Counts whole periods elapsed since createdTime; a month is taken as 30 days.
    private int daysSince(long createdTime, String period) throws DetailedException{
        int days;
        if ("day".equals(period)) {
            // Integer division truncates, so 47 hours count as 1 day; a createdTime in the future
            // gives zero or negative counts.
            days = (int) ((System.currentTimeMillis() - createdTime) / 86400000L);
        } else if ("week".equals(period)) {
            days = (int) ((System.currentTimeMillis() - createdTime) / 604800000L);
        } else if ("month".equals(period)) {
            days = (int) ((System.currentTimeMillis() - createdTime) / 2592000000L);
        } else {
            // The patterns only capture day, week or month, so lifetime checks never reach this
            // branch.
            throw new DetailedException();
        }

        return days;
    }

    private boolean matchesCondition(Condition[] appAttrCondition, ConditionValues condValues) {
        // Names and values compare ignoring case, and any value equal to any same-named attribute
        // is enough; for example, condition Plan [gold, silver] with attribute plan=SILVER
        // matches.
        for (Condition condition : appAttrCondition) {
            if (condValues.getName().equalsIgnoreCase(condition.getName())) {
                for (String value : condValues) {
                    if (value.equalsIgnoreCase(condition.getValue())) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Set only by initHandler; while it is null, the status is -1 and the handler-dependent calls
     * do nothing.
     */
    protected ActionHandler handler;

    public void initHandler(Context context) {
        // The handler is bound to this widget and resolves its action target straight after
        // creation.
        handler = new ActionHandler(context, this);
        handler.resolveActionTarget();
    }

    public void notifyHandler(ViewType viewType) {
        if (handler != null) {
            handler.performAction(viewType);
        }
    }

    public int getStatus() {
        // -1 stands for no handler; getButtonLabel treats it like any status other than 0, 1 or 2
        // and shows the go-to text.
        return handler == null ? -1 : handler.getActionType();
    }

    public String getErrorCode() {
        // A missing code falls back to the generic key "error_general".
        return errorCode == null ? "error_general" : errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public DashboardItemList getConditionList() throws DetailedException {
        // The list stays null when no conditions string is set; checkConditions only calls this
        // method when conditions is set.
        DashboardItemList itemList = null;
        if (conditions != null) {
            try {
                itemList = new DashboardItemList();
                // Expected shape: an object whose keys are condition names and whose values are
                // string arrays, e.g. {"Roaming":["true"],"Plan":["gold","silver"]} gives two
                // entries.
                JSONObject jsonObject = new JSONObject(conditions);
                JSONArray names = jsonObject.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        ConditionValues condValues = new ConditionValues();
                        condValues.setName((String) names.get(i));
                        JSONArray jsonValueArray = jsonObject.getJSONArray(condValues.getName());
                        for (int j = 0; j < jsonValueArray.length(); j++) {
                            condValues.add(jsonValueArray.getString(j));
                        }
                        itemList.add(condValues);
                    }
                }

            } catch (Exception e) {
                // Any parse problem, such as a value that is not an array, is reported as a
                // DetailedException, which propagates out of checkConditions.
                throw new DetailedException();
            }
        }
        return itemList;
    }

    @Override
	public boolean equals(Object o) {
        // Identity is the widget id alone; hashCode uses the same id.
        return o != null && (o instanceof DashboardWidget) && TextUtils.equals(getWidgetId(), ((DashboardWidget) o).getWidgetId());
    }

    @Override
    public int hashCode() {
        String id = getWidgetId();
        // A null id hashes to 0, consistent with TextUtils.equals treating two null ids as equal.
        return id == null ? 0 : id.hashCode();
    }

    public boolean isExpired() {
        // Only a time strictly after expiry counts as expired; an expiry of 0 always lies in the
        // past.
        return System.currentTimeMillis() > expiry;
    }

    public String getButtonLabel(Context context) {
        String fetchText = getFetchText();
        String launchText = getLaunchText();
        String gotoText = getGotoText();
        // Status 0 shows the launch text, 1 and 2 the fetch text, anything else the go-to text,
        // each with a string resource as fallback.
        switch (getStatus()) {
            case 0:
                return TextUtils.isEmpty(launchText) ? context.getString(R.string.text_launch) : launchText;
            case 1:
            case 2:
                return TextUtils.isEmpty(fetchText) ? context.getString(R.string.text_fetch) : fetchText;
            default:
                return TextUtils.isEmpty(gotoText) ? context.getString(R.string.text_goto) : gotoText;
        }
    }
}
