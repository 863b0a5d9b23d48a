package com.ixvoza.smhs.dashboard;

/**
 * One profile attribute (name, value, usage, sequence, expiry) as stored in the profile table;
 * the new-generation twin of data/AttributeItem.
 */
public class Condition {

    private String name;
    private String value;
    private String usage;
    private int sequence;
    /**
     * Milliseconds, as AttributeItem parses it from the stored text; 0 when that column is NULL.
     */
    private long expiry;
    /**
     * AttributeCrumb stores its delete flag here.
     */
    private boolean dismissed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * The value as one segment of the services path ("/services/<value>/<value>...").
     */
    public String getPathSegment() {
        // Used unescaped, so the value must not itself hold a '/'.
        return value;
    }
}
