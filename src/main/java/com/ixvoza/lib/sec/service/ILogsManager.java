package com.ixvoza.lib.sec.service;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.Event;

/**
 * Represents the API that must be exposed by a Logging Manager to be used by Sec Lib.
 */
public interface ILogsManager {
    /**
     * Initialises the LogsManager.
     *
     * @param configuration The configuration for the Sec Lib to use.
     */
    void setConfiguration(final Configuration configuration);

    /**
     * Sets the user information.
     *
     * @param userKey   The key/type that represents this user (Do not use Password for this field).
     * @param userValue Uniquely represents the user.
     */
    public void setUser(final String userKey, final String userValue);

    /**
     * Sets the region information.
     *
     * @param region the region
     */
    public void setRegion(final String region);

    /**
     * Sets the component information.
     *
     * @param component the component
     */
    public void setComponent(final String component);

    /**
     * Logs the user out of the system.
     */
    public void logoutUser();

    /**
     * Logs the event into the database.
     *
     * @param event the event
     */
    void logEvent(Event event);

    /**
     * Starts uploading the stored logs to the server immediately.
     */
    void flush();

    /**
     * Uploads all outstanding logs to the server, blocking until done.
     */
    void blockingLogUpload();

    /**
     * Sets the roaming enabled.
     *
     * @param roamingEnabled the new roaming enabled
     */
    public void setRoamingEnabled(final boolean roamingEnabled);

    /**
     * Sets the log enabled.
     *
     * @param enabled the new log enabled
     */
    public void setLogEnabled(final boolean enabled);
}
