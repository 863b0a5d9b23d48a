package com.ixvoza.smhs.vfupdates;

import android.net.Uri;

/**
 * Wrapper class that contains all information that defines the "contract"
 * for the catalogue data.
 */
public final class Catalogue {
    /**
     * The authority is built from Constants.PACKAGE_NAME, not this class's package, so it reads
     * "com.ixvoza.vodafone360updates.catalogue"; changing PACKAGE_NAME moves every URI here.
     */
    public static final String AUTHORITY = Constants.PACKAGE_NAME + ".catalogue";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Private constructor keeps this a pure holder of static contract values.
     */
    private Catalogue() {}  // not instantiable


    /**
     * Class that defines the data model for applications.
     */
    public static final class Applications {
        // constants for the LAUNCH column
        public static final int LAUNCH_DENY = 0;
        /**
         * Values of the LAUNCH column; any other stored integer matches neither constant.
         */
        public static final int LAUNCH_ALLOW = 1;

        // constants for the STATUS column
        public static final int STATUS_INSTALLED = 0;
        /**
         * STATUS values are stored integers, so renumbering them misreads rows already written.
         */
        public static final int STATUS_UPDATE = 1;
        /**
         * Value 2 marks entries offered by the server but absent on the device.
         */
        public static final int STATUS_NOT_INSTALLED = 2;

        /** Content Provider URI for the installed applications */
        public static final Uri INSTALLED_CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/applications/installed");
        /** Content Provider URI for the available applications */
        public static final Uri AVAILABLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/applications/available");

        /** The application entry ID. */
        public static final String ID = "entryId";
        /** Display name for the application. */
        public static final String DISPLAY_NAME = "display_name";
        /** Description for the application. */
        public static final String DESCRIPTION = "description";
        /** Package name for the application. */
        public static final String PACKAGE_NAME = "package_name";
        /** Raw image data for the application icon. */
        public static final String ICON_IMAGE = "icon_image";
        /** Raw image data for the application sample. */
        public static final String SAMPLE_IMAGE = "sample_image";
        /** Actual filesize of the application apk. */
        public static final String FILE_SIZE = "file_size";
        /** Version supplied by the server. */
        public static final String SERVER_VERSION = "version";
        /** Version of the installed application. */
        public static final String INSTALLED_VERSION = "local_version";
        /** Date of the installation. */
        public static final String INSTALLATION_DATE = "local_date";
        /** Indicates whether this application can be launched (LAUNCH_ALLOW or LAUNCH_DENY). */
        public static final String LAUNCH = "allow_launch";
        /** Expected installation footprint in filesystem. */
        public static final String INSTALL_SIZE = "install_size";
        /** Date of the release of the update. */
        public static final String RELEASE_DATE = "release_date";
        /** The update description. */
        public static final String UPDATE_DESCRIPTION = "update_description";
        /** The status of the application (check the STATUS_* constants). */
        public static final String STATUS = "status";


        /**
         * Private constructor keeps the nested contract class from being instantiated.
         */
        private Applications() {}
    }

    /**
     * These URIs use a separate ".status" authority, so they are served apart from the catalogue
     * authority above.
     */
    public static final class Vanilla {
        public static final Uri STATUS_URI = Uri.parse("content://" + Constants.PACKAGE_NAME + ".status/status");
        /**
         * Each sub-URI appends one path segment to STATUS_URI, giving ".../status/vanilla" and so
         * on.
         */
        public static final Uri STATUS_VANILLA_URI = Uri.withAppendedPath(STATUS_URI, "vanilla");
        public static final Uri STATUS_SYSTEM_URI = Uri.withAppendedPath(STATUS_URI, "system");
        public static final Uri STATUS_AUTHLIB_URI = Uri.withAppendedPath(STATUS_URI, "authlib");
    }
}
