package com.ixvoza.smhs.vfupdates;

/** Utility class that defines literal string constants used all over the application */
public final class Constants {
    /**
     * This value prefixes every action, activity and authority string built from it, so it must
     * stay in step with the package the application declares.
     */
    public static final String PACKAGE_NAME = "com.ixvoza.vodafone360updates";

    /** Name of the broadcast intent sent when the catalogue updates itself */
    public static final String BROADCAST_CATALOGUE_UPDATED = PACKAGE_NAME + ".intent.action.CATALOGUE_UPDATED";

    /** Activity names used to launch other activities within the application */
    public static final String ACTIVITY_ALL_SERVICES = PACKAGE_NAME + ".activity.AllServices";
    /**
     * Full class names, usable with an explicit component when starting these activities.
     */
    public static final String ACTIVITY_APPLICATION_DETAILS = PACKAGE_NAME + ".activity.ApplicationDetails";

    /**
     * Private constructor keeps this constant holder from being instantiated.
     */
    private Constants() {}  // not instantiable
}
