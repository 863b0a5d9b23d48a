package com.ixvoza.lib.sec.service;

/**
 * This class allows multiple parameters to be passed to logging methods within Sec Lib.
 */
public final class Identifiers {

    // fields
    private final String mDevice;

    private final String mInstall;

    private final String mSim;

    private final String mRoaming;

    /**
     * Constructor.
     * 
     * @param device
     *            the device
     * @param install
     *            the install
     * @param sim
     *            the sim
     * @param roaming
     *            the roaming
     */
    public Identifiers(final String device, final String install, final String sim, final String roaming) {
        // Values are stored exactly as given, with no null or format checks, and the fields are
        // final. Every getter therefore returns the value passed here for the whole lifetime of
        // the object, and any null argument is handed on unchanged to whatever reads it.
        mDevice = device;
        mInstall = install;
        mSim = sim;
        mRoaming = roaming;
    }

    /**
     * Get the Device ID.
     * 
     * @return the device
     */
    public String getDevice() {
        return mDevice;
    }

    /**
     * Get the install ID.
     * 
     * @return the install
     */
    public String getInstall() {
        return mInstall;
    }

    /**
     * Get the SIM card code.
     * 
     * @return the sim
     */
    public String getSim() {
        return mSim;
    }

    /**
     * Get the Roaming code.
     * 
     * @return the roaming
     */
    public String getRoaming() {
        return mRoaming;
    }
}
