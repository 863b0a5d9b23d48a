/*
 * Pairs two integer settings, configuration and global, with no units or ranges enforced by this
 * class.
 */
package com.ixvoza.smhs.database.mappers.configurationCrumbs;

public class PollingCrumb {

    private int configuration;
    private int global;

    /**
     * Both values start at zero when this constructor is used.
     */
    public PollingCrumb()
    {
    }

    public PollingCrumb(int configuration, int global)
    {
        this.configuration = configuration;
        this.global = global;
    }

    public int getConfiguration() {
        return configuration;
    }

    public void setConfiguration(int configuration) {
        this.configuration = configuration;
    }

    public int getGlobal() {
        return global;
    }

    public void setGlobal(int global) {
        this.global = global;
    }
}
