package com.ixvoza.lib.sec;

/**
 * All configuration parameters are defined as part of this abstract class <br>
 * These values are the one used as defaults through the secondary client lib
 * 
 * 
 */
public abstract class Settings {

    /** SecLib Version **/
    public static final String SECLIB_VERSION = "SecLib-0.0.01.0015a";

	/** SOCKET TIMEOUT FOR HTTP sessions **/
	public static final int SOCKET_TIMEOUT = 60000;

	/** CONNECTION TIMEOUT FOR HTTP sessions **/
	public static final int CONNECTION_TIMEOUT = 30000;

	/** TIME FRAME 1 WEEK IN MILISECONDS **/
	public static final long TIME_FRAME = 604800000L;

	/** ONE HOUR IN MILLISECONDS **/
	public static final long HOUR = 3600000L;
	
	/** FORTY FIVE MINUTES IN MILLISECONDS **/
	public static final long QUARTER_HOUR = 2700000L;
	
	/** SERVICE START DELAY 5 MIN. IN MILLISECONDS **/
	public static final long SERVICE_START_DELAY_DEFAULT = 300000L;
	
	/** SERVICE START DELAY MAX. 10 MIN. IN MILLISECONDS **/
	public static final long SERVICE_START_DELAY_MAX = 600000L;
	
	/** SERVICE START DELAY MIN. 1 MIN. IN MILLISECONDS **/
	public static final long SERVICE_START_DELAY_MIN = 60000L;
	
	/** CONNECTION FAILURES SLEEP TIME 30 SEC. IN MILLISECONDS **/
	public static final long CONNECTION_FAILURES_SLEEP_TIME = 30000L;
	
	/** SERVER FAILURES SLEEP TIME 6h. IN MILLISECONDS **/
	public static final long SERVER_FAILURES_SLEEP_TIME = 21600000L;
	
	/** MIN RETRY DELAY TIME 1h. IN MILLISECONDS **/
	public static final long MIN_RETRY_DELAY = 3600000L;
	
	/** MAX NUMBER OF EVENTS IN THE DATABASE, DEFAULT VALUE **/
	public static final long MAX_NUMBER_OF_EVENTS_DEFAULT = 3000L;

	/** MAX NUMBER OF EVENTS IN THE DATABASE, MAX VALUE **/
	public static final long MAX_NUMBER_OF_EVENTS_MAX = 4000L;

	/** MAX NUMBER OF EVENTS IN THE DATABASE, MIN VALUE **/
	public static final long MAX_NUMBER_OF_EVENTS_MIN = 500L;
	
	/** MAX NUMBER OF EXCEPTIONS IN THE DATABASE, DEFAULT VALUE **/
	public static final long MAX_NUMBER_OF_EXCEPTIONS_DEFAULT = 500L;

	/** MAX NUMBER OF EXCEPTIONS IN THE DATABASE, MAX VALUE **/
	public static final long MAX_NUMBER_OF_EXCEPTIONS_MAX = 1000L;

	/** MAX NUMBER OF EXCEPTIONS IN THE DATABASE, MIN VALUE **/
	public static final long MAX_NUMBER_OF_EXCEPTIONS_MIN = 1L;

	/** MAX NUMBER OF RESETS IN THE DATABASE, DEFAULT VALUE **/
	public static final long MAX_NUMBER_OF_RESETS_DEFAULT = 10L;

	/** MAX NUMBER OF RESETS IN THE DATABASE, MAX VALUE **/
	public static final long MAX_NUMBER_OF_RESETS_MAX = 20L;

	/** MAX NUMBER OF RESETS IN THE DATABASE, MIN VALUE **/
	public static final long MAX_NUMBER_OF_RESETS_MIN = 1L;

	/** MAX EVENT AGE 10 DAYS, DEFAULT VALUE **/
	public static final long MAX_EVENT_AGE_DEFAULT = 864000000L;
	
	/** MAX EVENT AGE 30 DAYS, MAX VALUE **/
	public static final long MAX_EVENT_AGE_MAX = 2592000000L;
	
	/** MAX EVENT AGE 1 DAY, MIN VALUE **/
	public static final long MAX_EVENT_AGE_MIN = 86400000L;
	
	/** MAX AGE OF EVENTS WITHOUT USER ID DEFAULT **/
	public static final long NO_USER_ID_EVENT_AGE_DEFAULT = 432000000L;
	
	/** MAX AGE OF EVENTS WITHOUT USER ID MAX **/
	public static final long NO_USER_ID_EVENT_AGE_MAX = 2592000000L;
	
	/** MAX AGE OF EVENTS WITHOUT USER ID MIN **/
	public static final long NO_USER_ID_EVENT_AGE_MIN = 86400000L;

	/** MAX NUMBER OF EVENTS AT ANY ONE TIME IN THE DATABASE, DEFAULT VALUE **/
	public static final int MAX_EVENTS_IN_DATABASE_DEFAULT = 1000;

	/** MAX NUMBER OF EVENTS AT ANY ONE TIME IN THE DATABASE, MAX VALUE **/
	public static final int MAX_EVENTS_IN_DATABASE_MAX = 2000;

	/** MAX NUMBER OF EVENTS AT ANY ONE TIME IN THE DATABASE, MIN VALUE **/
	public static final int MAX_EVENTS_IN_DATABASE_MIN = 500;

	/** MAX NUMBER OF EVENTS PER HTTP REQUEST **/
	public static final int MAX_EVENTS_PER_HTTP_REQUEST = 10;
	
	/** ERROR REPEAT PERIOD **/
	public static final long ERROR_REPEAT_PERIOD_DEFAULT = 432000000L;
	
	/** ERROR REPEAT PERIOD **/
	public static final long ERROR_REPEAT_PERIOD_MAX = 864000000L;
	
	/** ERROR REPEAT PERIOD **/
	public static final long ERROR_REPEAT_PERIOD_MIN = 86400000L;
	
}
