/*
 * Keeps the cached home resource that says where to fetch the next poll item: its URL, the
 * next-item href, an ETag and an expiry time, all mirrored in SettingsStore. A caller builds it
 * from fresh JSON or from the store. It then calls refresh, which runs a request only once the
 * expiry has passed, and save, which writes the URL and next-item href. The href is kept under the
 * same key that MyNextItem reads in its constructor, which is how the two classes hand over the
 * location. Cached fields are reused only while the home URL stays the same.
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
import com.ixvoza.smhs.e.request.PolluxHomeRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDocument {

    /**
     * Captures everything before the first brace and allows an optional trailing conditions
     * suffix: for "a/items{?conditions*}" group 1 is "a/items", while "a/items{x}" does not match
     * at all because that brace expression is not the allowed suffix.
     */
    public static final Pattern CONDITIONS_PATTERN = Pattern.compile("([^\\{]*)(?:\\{\\?conditions\\*\\})?");

    private String url;
    private String nextItemHref;
    private String etag;
    /**
     * Milliseconds since the epoch; -1 from the store, or 0 when nothing was loaded, means the
     * first refresh fetches, since the current time is never below either value.
     */
    private long expireTime;

    public String getUrl() {
        return url;
    }

    public String getEtag() {
        return etag;
    }

    public HomeDocument(JSONObject json, ContentResolver resolver) throws JSONException {
        // getString throws JSONException when the relation is absent, so construction fails rather
        // than leaving the URL unset.
        url = json.getString("http://a42.ixvoza.com/rels/sps");
        // Reuse the stored fields if the URL didn't change.
        String storedUrl = SettingsStore.getString(resolver, "pollux_home_url", null);
        // When the URL differs from the stored one, the href and etag stay null and expireTime
        // stays 0, so refresh fetches and sends a null etag.
        if (url != null && url.equals(storedUrl)) {
            nextItemHref = SettingsStore.getString(resolver, "pollux_my_next_item_href", null);
            etag = SettingsStore.getString(resolver, "pollux_home_etag", null);
            expireTime = SettingsStore.getLong(resolver, "pollux_home_expire_time", -1L);
        }
    }

    public HomeDocument(ContentResolver resolver) {
        url = SettingsStore.getString(resolver, "pollux_home_url", null);
        nextItemHref = SettingsStore.getString(resolver, "pollux_my_next_item_href", null);
        etag = SettingsStore.getString(resolver, "pollux_home_etag", null);
        expireTime = SettingsStore.getLong(resolver, "pollux_home_expire_time", -1L);
    }

    public void parse(String json) throws JSONException {
        // A missing links object or relation throws JSONException out of parse, and refresh passes
        // it on to its caller.
        JSONObject jsonobj = new JSONObject(json).getJSONObject("links").getJSONObject("http://a42.ixvoza.com/rels/sps/my-next-item");
        // If the template field is available, use it instead.
        String newHref = null;
        // Any failure reading or matching the template is swallowed, which leaves newHref null so
        // the href is used.
        try {
            String template = jsonobj.getString("template");
            Matcher matcher = CONDITIONS_PATTERN.matcher(template);
            if (matcher.matches()) {
                newHref = matcher.group(1);
            }
        } catch (Exception e) {}
        // The template only wins when it produced a non-empty prefix; otherwise the href of the
        // fetched document is used.
        if (TextUtils.isEmpty(newHref)) {
            newHref = jsonobj.getString("href");
        }
        nextItemHref = newHref;
    }

    public void save(ContentResolver resolver) {
        // Only the URL and href are written here; refresh stores the etag and expiry as soon as a
        // response arrives.
        SettingsStore.putString(resolver, "pollux_home_url", url);
        SettingsStore.putString(resolver, "pollux_my_next_item_href", nextItemHref);
    }

    public boolean refresh(Context context, AppSettings appsettings, ViewType viewtype) throws JSONException, ErrorCodeException {
        boolean hasChanged = false;
        long now = System.currentTimeMillis();
        // With expireTime 1,000,000 and now 999,000, no request is made and false is returned.
        if (now < expireTime) {
            FileLogger.info("Home doc resource is still valid", new Object[0]);
        } else {
            PolluxHomeRequest request = new PolluxHomeRequest(appsettings, getUrl(), viewtype, getEtag());
            NetworkResponse networkresponse = request.execute(context);
            etag = networkresponse.getEtag();
            // max-age is in seconds: a value of 300 puts the expiry 300,000 ms after the time the
            // response was received.
            expireTime = System.currentTimeMillis() + networkresponse.getMaxAge() * 1000L;
            ContentResolver resolver = context.getContentResolver();
            SettingsStore.putString(resolver, "pollux_home_etag", etag);
            SettingsStore.putLong(resolver, "pollux_home_expire_time", expireTime);
            // A not-modified answer keeps the current href; only a new body is parsed and reported
            // as a change.
            if (networkresponse.isNotModified()) {
                FileLogger.info("Home doc resource is not modified", new Object[0]);
            } else {
                FileLogger.info("Home doc resource is new", new Object[0]);
                parse(networkresponse.getBodyString());
                hasChanged = true;
            }
        }
        return hasChanged;
    }
}
