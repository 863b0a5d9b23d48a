package com.ixvoza.lib.sec.persistence;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;

/**
 * Storage of the event logs, as used by the {@link com.ixvoza.lib.sec.service.LogsManager} and the
 * {@link com.ixvoza.lib.sec.service.Uploader}.
 */
public interface IDatabase {

    /**
     * Opens the database so that it is created or upgraded before first use.
     */
    void preSetup();

    /**
     * Stores the event.
     *
     * @param event the event
     */
    void logEvent(Event event);

    /**
     * Assigns the given user to every stored event that has no user yet.
     *
     * @param user the user, or null for unknown
     */
    void setUser(String user);

    /**
     * @return the users that have events stored
     */
    String[] getUsers();

    /**
     * @param user     the user, or null for events without a user
     * @param quantity the maximum number of events
     * @return the oldest events of the user, or null if there are none
     */
    PersistedEvent[] getLogs(String user, int quantity);

    /**
     * @param minAgeInMilliseconds the minimum age of the events
     * @param atMost               the maximum number of events
     * @return the oldest events older than the given age, or null if there are none
     */
    PersistedEvent[] getOldLogs(long minAgeInMilliseconds, int atMost);

    /**
     * Deletes the given events.
     *
     * @param events the events
     */
    void deletePersistedEvents(PersistedEvent[] events);

    /**
     * Deletes every stored event.
     */
    void deleteAllLogs();

    /**
     * Deletes events that are too old or too many.
     */
    void houseKeeping();
}
