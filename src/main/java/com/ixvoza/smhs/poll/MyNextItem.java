/*
 * Fetches and caches the item the user should see next, which may be a poll, a survey or nothing.
 * The constructor loads the href, ETag and expiry from SettingsStore. Once the expiry has passed,
 * refresh sends a request with usage counters and the previous ETag, and parses a changed body
 * into a Poll and a PollSurvey. save then writes both and resets the per-item display state. The
 * href key is shared with HomeDocument, whose save supplies the first location; parse can later
 * overwrite it from the response's own my-next-item link.
 */
package com.ixvoza.smhs.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.e.request.PolluxMyNextItemRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNextItem {

    /**
     * Same prefix extraction as in HomeDocument: group 1 is the text before any brace, and a
     * template with any other brace expression fails to match.
     */
    public static final Pattern CONDITIONS_PATTERN = Pattern.compile("([^\\{]*)(?:\\{\\?conditions\\*\\})?");

    /**
     * Both stay null until parse runs, and save skips each one that is still null.
     */
    private Poll poll;
    private PollSurvey survey;
    private ContentResolver resolver;
    private String nextItemHref;
    private String etag;
    private long expireTime;

    public ContentResolver getResolver() {
        return resolver;
    }
    public String getHref() {
        return nextItemHref;
    }
    public String getEtag() {
        return etag;
    }

    public MyNextItem(ContentResolver resolver) {
        this.resolver = resolver;
        nextItemHref = SettingsStore.getString(resolver, "pollux_my_next_item_href", null);
        etag = SettingsStore.getString(resolver, "pollux_my_next_item_etag", null);
        expireTime = SettingsStore.getLong(resolver, "pollux_my_next_item_expire_time", -1L);
    }

    public void parse(String json) throws JSONException {
        JSONObject rootJson = new JSONObject(json);
        // The links object itself is required; if it is absent, JSONException leaves parse, and
        // refresh catches it.
        JSONObject linksJson = rootJson.getJSONObject("links");
        JSONObject myNextItemJson;
        // The whole link lookup sits in one try, so a missing my-next-item entry keeps the earlier
        // href and parsing still goes on to the poll or survey check.
        try {
            myNextItemJson = linksJson.getJSONObject("http://a42.ixvoza.com/rels/sps/my-next-item");
            // If the template field is available, use it instead.
            boolean fromTemplate = false;
            try {
                String template = myNextItemJson.getString("template");
                Matcher matcher = CONDITIONS_PATTERN.matcher(template);
                if (matcher.matches()) {
                    nextItemHref = matcher.group(1);
                    // An empty prefix, as from a template of only "{?conditions*}", counts as no
                    // template and falls through to href.
                    fromTemplate = !TextUtils.isEmpty(nextItemHref);
                }
            } catch (Exception e) {}
            // Without a template that gives a non-empty prefix, the plain href replaces any
            // previously stored value.
            if (!fromTemplate) {
                nextItemHref = myNextItemJson.getString("href");
            }
        } catch(JSONException e) {}
        // There is no HREF for my-next-item.  That's OK.
        if (Poll.isPoll(rootJson)) {
            // A poll takes priority over a survey, and the other kind is an empty instance, so
            // after a successful parse both fields are set.
            FileLogger.info("Pollux", new Object[] {"My next item resource is a POLL"});
            poll = new Poll(rootJson);
            survey = new PollSurvey();
        } else if (PollSurvey.isAvailable(rootJson)) {
            FileLogger.info("Pollux", new Object[] {"My next item resource is a SURVEY"});
            poll = new Poll();
            survey = new PollSurvey(rootJson);
        } else {
            FileLogger.info("Pollux", new Object[] {"My next item resource is EMPTY"});
            poll = new Poll();
            survey = new PollSurvey();
        }
    }

    public void save() {
        // A null href is not written, so the location already in the store is kept.
        if (nextItemHref != null) {
            SettingsStore.putString(resolver, "pollux_my_next_item_href", nextItemHref);
        }
        if (poll != null) {
            poll.save(getResolver());
        }
        if (survey != null) {
            survey.saveSurvey(getResolver());
        }
        // Each saved item starts out not displayed, with the repeat counter at 1 and no recorded
        // vote.
        SettingsStore.putBoolean(resolver, "pollux_item_displayed", false);
        SettingsStore.putInt(resolver, "pollux_numberrepeatsurvey", 1);
        SettingsStore.putString(resolver, "pollux_user_vote", null);
    }

    public boolean refresh(Context context, AppSettings appsettings, ViewType viewType) throws ErrorCodeException {
        boolean hasChanged = false;
        long now = System.currentTimeMillis();
        // The stored default of -1 makes the first refresh fetch.
        if (now < expireTime) {
            FileLogger.info("My next item resource is still valid", new Object[0]);
        } else {
            String previousEtag = getEtag();
            // These three counters are read from the store on every fetch and sent with the
            // request.
            final int timeLastPoll = getDaysSinceLastPoll(context);
            final int currentUserActions = getCurrentUserActions(context);
            final int timeLastAction = getDaysSinceLastAction(context);
            PolluxMyNextItemRequest request = new PolluxMyNextItemRequest(appsettings, getHref(), timeLastPoll, currentUserActions, timeLastAction, viewType, previousEtag);
            NetworkResponse networkresponse = request.execute(context);
            etag = networkresponse.getEtag();
            expireTime = System.currentTimeMillis() + networkresponse.getMaxAge() * 1000L;
            ContentResolver resolver = context.getContentResolver();
            SettingsStore.putString(resolver, "pollux_my_next_item_etag", etag);
            SettingsStore.putLong(resolver, "pollux_my_next_item_expire_time", expireTime);
            // Besides an explicit not-modified response, an unchanged ETag counts as not modified,
            // so a full response with the same ETag as before is not parsed again.
            if (networkresponse.isNotModified() || (previousEtag != null && previousEtag.equals(etag))) {
                FileLogger.info("My next item resource is not modified", new Object[0]);
            } else {
                try {
                    parse(networkresponse.getBodyString());
                } catch (JSONException e) {
                    // Forget the cache state so the resource is fetched again next time.
                    etag = null;
                    expireTime = -1L;
                    SettingsStore.remove(resolver, "pollux_my_next_item_etag");
                    SettingsStore.remove(resolver, "pollux_my_next_item_expire_time");
                }
                hasChanged = true;
            }
        }
        return hasChanged;
    }

    public int getDaysSinceLastPoll(Context context) {
        long lasttime = SettingsStore.getLong(context.getContentResolver(), "pollux_timeLastPoll", -1L);
        // Counts whole days, rounded down: a poll stored 36 hours ago gives 1, and -1 means no
        // time has been stored.
        return lasttime < 0 ? -1 : (int) ((System.currentTimeMillis() - lasttime) / (1000 * 60 * 60 * 24));
    }

    public int getCurrentUserActions(Context context) {
        // Defaults to 0 when nothing has been stored.
        return SettingsStore.getInt(context.getContentResolver(), "pollux_currentuseractions", 0);
    }

    public int getDaysSinceLastAction(Context context) {
        long lasttime = SettingsStore.getLong(context.getContentResolver(), "pollux_timelastaction", -1L);
        // Uses the same whole-day rounding as the last-poll count, with -1 when no action time is
        // stored.
        return lasttime < 0 ? -1 : (int) ((System.currentTimeMillis() - lasttime) / (1000 * 60 * 60 * 24));
    }
}
