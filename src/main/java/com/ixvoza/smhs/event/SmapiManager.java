/*
 * Forwards tracking events to SecLib through shared static state: init builds the profile and
 * initialises SecLib, and later calls only reload that profile. Both init and setProfile then
 * register the cookie-based user id and a region string. sendEvent must come after one of them. It
 * turns an event into a SecLib Event with payload and headers, writes it to the file log, then
 * hands it to SecLib.logEvent.
 */
package com.ixvoza.smhs.event;

import com.app.log.FileLogger;
import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.network.CookieHelper;
import com.ixvoza.smhs.e.request.AppSettings;

import java.net.MalformedURLException;
import java.util.Locale;
import java.util.Map;

public class SmapiManager {
    /**
     * Null until init or setProfile runs; sendEvent refuses to work while it is null, and
     * setupUser, addHeaders and logEvent all dereference it.
     */
    private static AppSettings profile;
    private static String userUuid;

    public static void init(DiscoverApplication context) {
        // SecLib.init runs only on a call that finds no profile yet, picking the reference
        // environment when AppConfig.smapiTestServer is set and production otherwise.
        if (profile == null) {
            profile = new AppSettings(context);
            SecLib.init(context, AppConfig.smapiTestServer ? Configuration.Env.REFERENCE : Configuration.Env.PROD,
                    null, null, AppConfig.smapiLogs, true);
        } else {
            profile.load(context);
        }

        // Must follow the profile assignment because setupUser reads the profile to build the
        // region string.
        setupUser();
    }

    public static void sendEvent(TrackingEvent event) {
        if (profile == null) {
            // Unchecked, so callers need no try block, and it stops the profile dereferences below
            // from failing with a less clear error.
            throw new RuntimeException("SmapiManager not initialized");
        }
        try {
            // The event name joins type and action with a hyphen, so type "x" and action "y" give
            // "x-y"; the other five arguments are empty strings.
            Event eventToLog = Event.requestEvent(event.getEventType() + "-" + event.getAction(),
                    "",
                    "",
                    "",
                    "",
                    "");
            Map<String, String> parametersToAdd = event.toParameters(profile);

            // Payload must be filled before logEvent, which reads it back through getPayload.
            addPayloadEntries(eventToLog, parametersToAdd);
            addHeaders(eventToLog);
            logEvent(eventToLog);

            SecLib.logEvent(eventToLog);
        } catch (MalformedURLException e) {
            FileLogger.info("Shouldn't happen, otherwise blame SecLib team");
        }
    }

    public static void setProfile(AppSettings profile) {
        SmapiManager.profile = profile;
        setupUser();
    }

    private static void setupUser() {
        CookieHelper cookieHelper = new CookieHelper();
        // The user id comes from the cookie store; addHeaders checks it for null before adding the
        // uuid header.
        userUuid = cookieHelper.getCookieValue(".portal.example", "x-ssp-uuid");

        SecLib.setUser("smhs-user-uuid", userUuid);

        SecLib.setRegion(String.format(Locale.US, "country-code:%s,mcc:%s,mnc:%s",
                profile.getOpCo(),
                profile.getScreenWidth(),
                profile.getScreenHeight()));
    }

    private static void addHeaders(Event eventToLog) {
        // Always added: "vanilla" when no updates version is set, otherwise the version is
        // prefixed, so version 3 gives "vfupdates-3".
        eventToLog.addRequestHeader("x-smhs-branding",
                profile.getVfUpdatesVersion() == null ? "vanilla" :
                        String.format(Locale.US, "vfupdates-%s", profile.getVfUpdatesVersion()));

        // Each remaining header is added only when its value is non-null, so absent profile fields
        // send no header at all.
        if (profile.getOpCo() != null) {
            eventToLog.addRequestHeader("x-smhs-country-code", profile.getOpCo());
        }

        if (profile.getScreenWidth() != null) {
            eventToLog.addRequestHeader("x-smhs-mcc", profile.getScreenWidth());
        }

        if (profile.getScreenHeight() != null) {
            eventToLog.addRequestHeader("x-smhs-mnc", profile.getScreenHeight());
        }

        if (userUuid != null) {
            eventToLog.addRequestHeader("x-smhs-uuid", userUuid);
        }
    }

    private static void addPayloadEntries(Event eventToLog, Map<String, String> parametersToAdd) {
        for (Map.Entry<String, String> parameter : parametersToAdd.entrySet()) {
            eventToLog.addPayload(parameter.getKey(), parameter.getValue());
        }
    }

    private static void logEvent(Event eventToLog) {
        // Builds one newline-prefixed "key: value" line per payload entry; an empty payload logs
        // an empty string.
        String parameters = "";
        for (Map.Entry parameter : eventToLog.getPayload().entrySet()) {
            parameters += String.format("\n%s: %s", parameter.getKey(), parameter.getValue());
        }

        // Re-logs the user and region values, recomputed from the current profile rather than read
        // back from SecLib.
        FileLogger.info("SecLib.setUser type: %s, value: %s",
                "smhs-user-uuid", userUuid);
        FileLogger.info("SecLib.setRegion %s",
                String.format(Locale.US, "country-code:%s,mcc:%s,mnc:%s",
                        profile.getOpCo(),
                        profile.getScreenWidth(),
                        profile.getScreenHeight()));
        FileLogger.info("SecLib.logEvent %s", parameters);
    }

    /**
     * Encodes booleans as single letters, as used for the success parameter.
     */
    public static String toFlag(boolean flag) {
        return flag ? "T" : "F";
    }

    /**
     * Decimal text of the value, for example 250 gives "250".
     */
    public static String toText(long value) {
        return String.valueOf(value);
    }
}
