/*
 * Holds the column names for the tables that ContentTreeDBHelper creates, one nested class per
 * table, plus a few standalone name constants. Each nested class implements BaseColumns, so it
 * also carries _ID, which the helper uses as the integer primary key.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.provider.BaseColumns;

/**
 * Definition of content data fields.
 */
public class ContentTreeDataFields
{

    /**
     * SQLite compares column names case-insensitively, so in SQL this names the same column as
     * Dashboard.ETAG; the dashboard DDL uses Dashboard.ETAG.
     */
    public static final String ETAG = "ETag";

    /**
     * Columns of the images table; NEXT_RETRY_TS defaults to 0 there.
     */
    public static final class Images implements BaseColumns
    {
        public static final String IMAGE_URI = "ImageUri";
        public static final String NAME = "Name";
        public static final String NEXT_RETRY_TS = "NextRetryTS";
    }

    /**
     * Generic key-value rows; the helper keeps the appiconadded key across schema upgrades.
     */
    public static final class VariablesMap implements BaseColumns
    {
        public static final String VARKEY = "VarKey";
        public static final String VARVALUE = "VarValue";
    }

    /**
     * Columns of the dboard table; most carry a default in the DDL, so inserts may leave them out.
     */
    public static final class Dashboard implements BaseColumns
    {
        public static final String MODULE_ID = "ModuleID";
        public static final String MODULE_TYPE = "ModuleType";
        public static final String MODULE_NAME = "ModuleName";
        public static final String DOWNLOAD = "Download";
        public static final String CUSTOMER_SPECIFIC = "CustomerSpecific";
        public static final String CONDITIONS = "Conditions";
        public static final String ACTION_URL = "ActionUrl";
        public static final String FETCH_URL = "FetchUrl";
        public static final String SNIPPET = "Snippet";
        public static final String LAYOUT_ID = "LayoutId";
        public static final String LAYOUT_DATA = "LayoutData";
        public static final String WELCOME_DATA = "WelcomeData";
        public static final String NEWDASH_VIEWED = "NewDashViewed";
        public static final String ACTIVATION_TYPE = "ActivationType";
        public static final String ACTIVATION_STATUS = "ActivationStatus";
        public static final String USER_ORDER = "UserOrder";
        public static final String INSERTION_ORDER = "InsertionOrder";
        public static final String INSERTION_TIME = "InsertionTime";
        /**
         * The stored column names are SentCounter and SentBody, without the SMS prefix the
         * constant names have.
         */
        public static final String SMS_SENT_COUNTER = "SentCounter";
        public static final String SMS_SENT_BODY = "SentBody";
        public static final String USER_CATEGORY = "UserCategory";
        public static final String CATEGORY = "Category";
        /**
         * Unlike the rest of this class, these two values are lowercase.
         */
        public static final String STATUS = "status";
        public static final String ETAG = "etag";
    }

    /**
     * Columns of the events table; the position columns are declared INTEGER and the column
     * columns TEXT in the helper.
     */
    public static final class Events implements BaseColumns
    {
        public static final String EVENT_TYPE = "eventtype";
        public static final String ACTION = "action";
        public static final String INSERTION_TIME = "insertion_time";
        public static final String TARGET_URI = "targeturi";
        public static final String MODULE_ID = "moduleid";
        public static final String MODULE_NAME = "modulename";
        public static final String LAYOUT_ID = "layoutid";
        public static final String DURATION = "duration";
        public static final String SCREEN_NUMBER = "screennumber";
        public static final String VIEW = "view";
        public static final String BEARER = "bearer";
        public static final String RESULT = "result";
        public static final String PREVPOS = "prevpos";// previous row
        public static final String PREVCOL = "prevcol";// previous column
        public static final String CURRPOS = "currpos";// current row
        public static final String CURRCOL = "currcol";// current column
        public static final String ISNEW = "isnew";// new events
    }

    /**
     * Columns of the profile table, whose SEQUENCE and EXPIRY are declared INTEGER.
     */
    public static final class Profile implements BaseColumns
    {
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String USAGE = "usage";
        public static final String SEQUENCE = "sequence";
        public static final String EXPIRY = "expiry";
    }

    /**
     * Two name strings for entity tags; none of the CREATE statements in ContentTreeDBHelper
     * declares them as columns.
     */
    public static final class GlobalETags implements BaseColumns
    {
        public static final String PROMOTIONS_ETAG = "promotions_etag";
        public static final String MODULES_ETAG = "modules_etag";
    }

}
