package com.ixvoza.lib.sec.persistence.datatypes;

import java.util.Map;

/**
 * An event as read back from the logs table.
 */
public final class PersistedEvent {

    /** Row id in the logs table. */
    public long _id; //NOSONAR

    /** Time the event was logged, in unix milliseconds. */
    public long timestamp;

    /** The event payload. */
    public Map<String, String> payload;
}
