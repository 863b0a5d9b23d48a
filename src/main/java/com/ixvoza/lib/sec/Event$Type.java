package com.ixvoza.lib.sec;

/**
 * The lower-case name is what toString returns and what goes into the event-type payload field.
 */
public enum Event$Type {
    CLIENT("client"),
    REQUEST("request"),
    INTERNAL("internal");

    private final String mName;

    private Event$Type(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
