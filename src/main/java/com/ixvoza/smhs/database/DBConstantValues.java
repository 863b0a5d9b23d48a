/*
 * Groups fixed text and number codes into nested holder classes, one per kind of value: widget
 * sleep modes, status codes, terms-and-conditions states, refresh types, layout identifiers,
 * categories, activation states and module types. The members are compile-time constants, so they
 * are inlined where used. Text comparisons against them with equals are case-sensitive.
 */
package com.ixvoza.smhs.database;

/**
 * SQLite CONSTANTS TABLE
 * 
 */
public class DBConstantValues {

	public static final class WidgetSleep {
		/**
		 * The value is hyphenated, so stored text must read exactly "twice-daily"; an underscore
		 * form does not match.
		 */
		public static final String TWICE_DAILY = "twice-daily";
		public static final String DAILY = "daily";
		public static final String OFF = "off";
	}

	/**
	 * Five distinct lowercase status texts; any other spelling or letter case fails an equals
	 * comparison against all of them.
	 */
	public static final class Status {
		public static final String OK = "ok";
		public static final String ERROR_GENERAL = "error_general";
		public static final String ERROR_WIFI_SESSIONID = "error_wifi_sessionid";
		public static final String DOWNLOAD_PENDING = "download_pending";
		public static final String DOWNLOAD_POSTPONED = "download_postponed";
	}

	public static final class TermsAndConditionsStatus {
		public static final String REQUEST = "request";
		public static final String ACCEPTED = "accepted";
		public static final String REFUSED = "refused";
	}

	/**
	 * These are short forms: "man" for manual and "auto" for automatic, so the full words never
	 * equal these constants.
	 */
	public static final class refreshType {
		public static final String MANUAL = "man";
		public static final String AUTOMATIC = "auto";
	}

	/**
	 * Mixed case, unlike most groups here: "OpCo" does not equal "opco" under equals.
	 */
	public static final class ProfileMandatoryAttributes {
		public static final String OPCO = "OpCo";
		public static final String SERVICEPLANTYPE = "ServicePlanType";
		public static final String PROFILETYPE = "ProfileType";
	}

	public static final class ImageAlign {
		public static final String LEFT = "left";
		public static final String RIGHT = "right";
	}

	public static final class Usage {
		public static final String FILTER = "filter";
		public static final String URL = "url";
	}

	/**
	 * Java names and text differ in places: IMAGEHEADDESCR holds "imageheaddescription".
	 */
	public static class LayoutID {
		public static final String ERROR = "error";
		public static final String FLEXIBLE = "flexible";
		public static final String FULLIMAGE = "fullimage";
		public static final String FOURSLOTS = "fourslots";  
		public static final String VALUEWITHDESC = "valuewithdesc";
		public static final String	VALUEWITHDATE = "valuewithdate"; 
		public static final String	IMAGEHEADDESCR = "imageheaddescription"; 
		public static final String TWOPROGRAMMES = "twoprogrammes"; 
		public static final String PHONESTATUS	= "phonestatus";
		public static final String	DEVICESTATUS = "devicestatus";
		public static final String	THREEGAUGES = "threegauges";
		public static final String THREEMESSAGES = "threemessages";
		public static final String THREEGAUGES_PLUSVALUE = "threegaugesplusvalue";
	} 

	public static class Category {
		public static final String DEFAULT = "default";
		public static final String SERVICES = "services";
		public static final String TOP4SLOTS = "top4slots"; 
		public static final String DEFAULT_FIXED = "default-fixed";
	}

	/**
	 * The only integer group: activated is 0, not activated is 1 and opted out is 2, so a zero
	 * value means activated.
	 */
	public static class ActivationStatus {
		public static final int ACTIVATION_STATUS_ACTIVATED = 0;
		public static final int ACTIVATION_STATUS_NOT_ACTIVATED = 1;
		public static final int ACTIVATION_STATUS_OPTEDOUT = 2;
	}

	public static class ActivationType {
		public static final String NONE = "none";
		public static final String OPTOUT = "optout";
		public static final String SIMPLE = "simple";
	}

	public static class NewModulePos {
		public static final String TOP = "top";
		public static final String BOTTOM = "bottom";
	}

	/**
	 * The values are capitalized, so "static" in lower case does not equal STATIC.
	 */
	public static class ModuleType{
		public static final String STATIC = "Static";
		public static final String DYNAMIC = "Dynamic";
		public static final String LOCAL = "Local";
	}
}
