/*
 * Persists the library's runtime state in one private SharedPreferences file. That state covers
 * sleep and retry back-off, the OAuth token and its expiry, the install id, known user identities,
 * per-event throttle times, and three rate-limit counters that share a seven-day window.
 * setHomedoc stores the submission URLs and their cache expiry, which isHomedocRefetchRequired and
 * getUrl later read. setRemoteClientSettings hands each payload value to a setter that clamps it,
 * converts days or minutes to milliseconds and stores it; the matching getter loads the stored
 * value, or a default, into a nullable field on first use. Limit breaches, bad payloads and
 * missing URLs surface as SecProtocolException with a SLEEP or WAIT action and a delay.
 */
package com.ixvoza.lib.sec.cache;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.blacklist.EventBlackList;
import com.ixvoza.lib.sec.interfaces.Response;
import com.ixvoza.lib.sec.interfaces.SystemTime;
import com.ixvoza.lib.sec.network.SecProtocolException;
import com.ixvoza.lib.sec.network.SecProtocolException.Action;
import com.ixvoza.lib.sec.utils.EventUtils;
import com.ixvoza.lib.sec.utils.JsonUtils;
import com.ixvoza.lib.sec.utils.LogUtils;
import com.ixvoza.lib.sec.utils.SharedPreferencesUtils;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LifecycleCache
{
	public static final String PREFS_FILE = "seclib_lifecycle";

	/**
	 * Margin subtracted from the server-given token lifetime in setOAuthToken: 15 * 60 * 1000 =
	 * 900,000 ms.
	 */
	private static final long FIFTEEN_MINUTES_MILLIS = 15 * 60 * 1000;
	
	/**
	 * Start time, in epoch milliseconds, of the current seven-day window that bounds the event,
	 * exception and reset counters; resetTimer restarts it.
	 */
	private static final String KEY_FAILURE_TIMER = "failure_timer";
	private static final String KEY_SLEEP_REASON = "reason";
	/**
	 * Absolute wake-up time in epoch milliseconds; -1, or no entry, means the library is awake.
	 */
	private static final String KEY_WAKEUP_TIME = "time";
	private static final String KEY_OAUTH_TOKEN = "client_credentials_token";
	private static final String KEY_OAUTH_TOKEN_TS = "client_credentials_timestamp";
	private static final String KEY_ROAMING = "roaming";
	private static final String KEY_REGION = "region";
	private static final String KEY_INSTALL = "install";
	private static final String KEY_COMPONENT = "component";
	private static final String KEY_USER = "user";
	private static final String KEY_STATE_USER = "state_user";
	private static final String KEY_EVENT_COUNTER = "event_counter";
	private static final String KEY_EXCEPTION_EVENT_COUNTER = "exception_event_counter";
	private static final String KEY_RESET_COUNTER = "exception_reset_counter";
	private static final String KEY_RETRY_DELAY = "retry_delay";
	/**
	 * Prefix joined with an event's duplication key, giving one stored "not before" time per key;
	 * this class never removes these entries.
	 */
	private static final String KEY_EVENT_THROTTLE = "event_throttle_";
	/**
	 * Prefix joined with a use case name, giving one stored transaction id per name.
	 */
	private static final String KEY_USE_CASE = "use_case_name_";
	private static final String KEY_SUBMIT_URL = "submit_url";
	private static final String KEY_SUBMIT_ANONYMOUS_URL = "submit_anonymous_url";
	private static final String KEY_OVERRIDE_TO_SEC = "override_apix_to_sec";
	private static final String KEY_SERVICE_START_DELAY = "service_start_delay";
	private static final String KEY_JSON_SERVICE_START_DELAY = "service_start_delay";


	/**
	 * These three are link relation names looked up in the homedoc's links object, not preference
	 * keys, although the settings one is also reused as the preference key under which the
	 * settings URL is stored.
	 */
	private static final String KEY_SUBMIT_EVENTS = "http://a42.ixvoza.com/rels/sec/submit-events";
	private static final String KEY_SUBMIT_EVENTS_ANNONYMOUSLY = "http://a42.ixvoza.com/rels/sec/submit-events-anonymously";
	private static final String KEY_RETRIEVE_CLIENT_SETTINGS = "http://a42.ixvoza.com/rels/sec/settings";
	
	/**
	 * 60,000 ms; MILLIS_PER_DAY below works out to 60,000 * 60 * 24 = 86,400,000 ms.
	 */
	public static final Long MILLIS_PER_MINUTE = 60 * 1000L;
	public static final Long MILLIS_PER_DAY = MILLIS_PER_MINUTE * 60 * 24L;
	
	/**
	 * Multiplier from seconds to milliseconds, applied to expires_in.
	 */
	private static final long MILLISECONDS = 1000;

	private final SharedPreferences mSharedPreferences;
	/**
	 * Cached client settings; null means not yet loaded, so the matching getter reads the
	 * preference or its default and fills the field. Setters keep field and preference in step,
	 * and a null argument clears both.
	 */
	private Long mMaximumNumberOfEvents;
	private Long mMaximumNumberOfExceptions;
	private Long mMaximumNumberOfResets;
	private Long mErrorRepeatPeriod;
	private Long mStartDelay;
	
	private Integer mMaxDBEvents;
	private Long mMaxEventAge;
	private Long mNoUserIdEventAge;
	
	/**
	 * Epoch-millisecond time after which the stored homedoc URLs count as stale; expireHomedoc
	 * sets it to 0.
	 */
	private static final String KEY_REMOTE_CACHE_EXPIRY_TS = "cache_expiry_ts";
	private static final String KEY_MAX_NUMBER_OF_EVENTS = "max_number_of_events";
	private static final String KEY_MAX_NUMBER_OF_EXCEPTIONS = "max_number_of_exceptions";
	private static final String KEY_MAX_NUMBER_OF_RESETS = "max_number_of_resets";
	private static final String KEY_ERROR_REPEAT_PERIOD = "error_repeat_period";
	private static final String KEY_MAX_EVENTS_IN_DB = "max_events_in_db";
	private static final String KEY_MAX_EVENT_AGE = "max_event_age";
	private static final String KEY_NO_USER_ID_EVENT_AGE = "no_user_id_event_age";
	private static final String KEY_BLACKLIST = "black_list";

	/**
	 * Built lazily from the stored JSON text in getBlackList and replaced by
	 * setBlackListWithJsonArray.
	 */
	private EventBlackList mBlackList;

	/**
	 * Names of the fields read from the client settings payload; the database limit uses a
	 * different name here than the preference key it is stored under.
	 */
	private static final String KEY_JSON_MAX_NUMBER_OF_EVENTS = "max_number_of_events";
	private static final String KEY_JSON_MAX_NUMBER_OF_EXCEPTIONS = "max_number_of_exceptions";
	private static final String KEY_JSON_MAX_NUMBER_OF_RESETS = "max_number_of_resets";
	private static final String KEY_JSON_DIRECT_SEC_INTEGRATION = "direct_sec_integration";
	private static final String KEY_JSON_ERROR_REPEAT_PERIOD = "error_repeat_period";
	private static final String KEY_JSON_MAX_DB_EVENTS = "max_events_in_database";
	private static final String KEY_JSON_MAX_EVENT_AGE = "max_event_age";
	private static final String KEY_JSON_NO_USER_ID_EVENT_AGE = "no_user_id_event_age";



	public LifecycleCache(final Context context)
	{
		// Fails fast, since the final preferences handle set below is needed by every method.
		if (context == null)
		{
			throw new InvalidParameterException("context must not be NULL");
		}

		// Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
		this.mSharedPreferences = context.getSharedPreferences(PREFS_FILE, 0);
	}
	
	/**
	 * Stores the absolute wake-up time rather than the delay, so isSleeping can compare it with
	 * the clock later. A null delay ends sleep by writing -1, and the reason is stored in both
	 * cases. Example: a delay of 60,000 at time 1,000,000 stores 1,060,000.
	 */
	public void setSleepState(final Long sleepDelayMillis, final String data)
	{
		final SharedPreferences.Editor editor = this.mSharedPreferences.edit();

		if (sleepDelayMillis == null)
		{
			editor.putLong(KEY_WAKEUP_TIME, -1);
		}
		else
		{
			editor.putLong(KEY_WAKEUP_TIME, sleepDelayMillis + SystemTime.currentTimeMillis());
		}
		
		editor.putString(KEY_SLEEP_REASON, data);

		SharedPreferencesUtils.apply(editor);
	}
	
	public String getSleepStateReason()
	{
		// Falls back to a fixed text when setSleepState was never called.
		return mSharedPreferences.getString(KEY_SLEEP_REASON, "Reason not given");
	}

	public boolean isSleeping()
	{
		boolean currentlySleeping = false;

		// Sleep state is read back from storage on each call rather than held in a field, so it
		// survives process restarts.
		final long wakeupTimeMillis = this.mSharedPreferences.getLong(KEY_WAKEUP_TIME, -1);

		if (wakeupTimeMillis != -1)
		{
			// Once the wake-up time has passed, the entry is reset to -1 and the reason replaced,
			// so later calls take the quick path; this call already returns false.
			if (wakeupTimeMillis < SystemTime.currentTimeMillis())
			{
				this.setSleepState(null, "Sleep time over");
			}
			else
			{
				LogUtils.i("LifecycleCache.isSleeping() Wake at [" + wakeupTimeMillis + "] or in [" + (wakeupTimeMillis - SystemTime.currentTimeMillis()) + "ms]");
				currentlySleeping = true;
			}
		}

		return currentlySleeping;
	}

	public void setRoamingEnabled(final boolean roaming)
	{
		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putBoolean(KEY_ROAMING, roaming));
	}

	public boolean isRoamingEnabled()
	{
		// Roaming counts as allowed until setRoamingEnabled(false) is stored.
		return this.mSharedPreferences.getBoolean(KEY_ROAMING, true);
	}

	public void setRegion(final String region)
	{
		SharedPreferencesUtils.apply(mSharedPreferences.edit().putString(KEY_REGION, region));
	}

	public String getRegion()
	{
		// "XX" is returned until a region is stored.
		return mSharedPreferences.getString(KEY_REGION, "XX");
	}

	public String getComponent()
	{
		return this.mSharedPreferences.getString(KEY_COMPONENT, null);
	}
	
	public void setComponent(final String component)
	{
		SharedPreferencesUtils.apply(mSharedPreferences.edit().putString(KEY_COMPONENT, component));
	}
	
	public long getOAuthTimestamp() {
		// Returns the expiry time computed in setOAuthToken, not the time the token was issued; 0
		// means no token is stored.
		return mSharedPreferences.getLong(KEY_OAUTH_TOKEN_TS, 0);
	}
	
	public String getOAuthToken()
	{
		return this.mSharedPreferences.getString(KEY_OAUTH_TOKEN, null);
	}
	
	public void resetOAuthToken() {
		// Android treats putString with null as removing the key, so getOAuthToken returns null
		// afterwards.
		SharedPreferencesUtils.apply(mSharedPreferences.edit().putString(KEY_OAUTH_TOKEN, null));
		SharedPreferencesUtils.apply(mSharedPreferences.edit().putLong(KEY_OAUTH_TOKEN_TS, 0));
	}

	public void setOAuthToken(final Response response) {
		if(null != response && null != response.getPayload()) {
			
			try {
				// Expiry example: expires_in 3600 gives now + 3,600,000 - 900,000 = now +
				// 2,700,000 ms, so the token is treated as expired 45 minutes after it is stored.
				JSONObject payload = new JSONObject(response.getPayload());
				
				// Calculate expires TS, minus 15 minutes safety zone
				long expires = System.currentTimeMillis() + (payload.getLong("expires_in") * MILLISECONDS) - FIFTEEN_MINUTES_MILLIS;
				
				LogUtils.i("Current TS: " + System.currentTimeMillis() + 
						"; auth token expires at " + expires + " (" + new Date(expires) + ")");

				String tokenType = null;
				
				try {
					// org.json throws JSONException when token_type is absent; the empty catch
					// swallows it, so the bare access token is stored without a prefix.
					tokenType = payload.getString("token_type");
					
					if(null == tokenType) {
						return;
					}
				} catch (JSONException e) { /* No token type, moving on */ }
				
				// A missing access_token throws to the outer catch, which leaves any earlier token
				// and expiry unchanged.
				String apixToken = payload.getString("access_token");
				
				if(null != apixToken) {
					if(null != tokenType) {
						// The stored value can be used directly as an authorization value: the
						// type and token joined by one space.
						apixToken = tokenType + " " + apixToken;
					}
					
					SharedPreferencesUtils.apply(mSharedPreferences.edit().putString(KEY_OAUTH_TOKEN, apixToken));
					SharedPreferencesUtils.apply(mSharedPreferences.edit().putLong(KEY_OAUTH_TOKEN_TS, expires));
				}

			} catch (JSONException e) {
				LogUtils.e("JSONException while setting OAuth-token", e);
			}
		}
	}

	public void setUserEnabled(final boolean enabled)
	{
		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putBoolean(KEY_STATE_USER, enabled));
	}
	
	public boolean isUserEnabled()
	{
		// Users count as enabled until setUserEnabled(false) is stored.
		return this.mSharedPreferences.getBoolean(KEY_STATE_USER, true);
	}
	
	public void incrementEvents(final long numberOfEventsToAdd) throws SecProtocolException {

		// Must run before the counter is read, so a count left over from a window that has ended
		// is cleared first and a new window starts.
		resetTimer();
		final long events = this.mSharedPreferences.getLong(KEY_EVENT_COUNTER, 0) + numberOfEventsToAdd;
		
		// Example with the default limit of 3000: a stored count of 2990 plus 20 gives 3010, which
		// throws. The count stays at 2990 because the write below is skipped. The exception
		// carries the time left in the window as its sleep delay.
		if (events > getMaximumNumberOfEventsForTimePeriod())
		{
			throw new SecProtocolException(Action.SLEEP, getTimeRemaining(), "Exceeded the maximum number of events permitted");

		}
		
		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_EVENT_COUNTER, events));
	}
	
	public void incrementExceptions() throws SecProtocolException
	{
		resetTimer();
		// Adds one exception per call, counted against the same seven-day window as events.
		final long exceptionEvents = this.mSharedPreferences.getLong(KEY_EXCEPTION_EVENT_COUNTER, 0) + 1;
		
		LogUtils.v("Incrementing exceptions: " + exceptionEvents
				+ " out of " + getMaximumNumberOfExceptionsForTimePeriod()
				+ " remaining.");
		
		if (exceptionEvents > getMaximumNumberOfExceptionsForTimePeriod())
		{
			// Unlike the event and reset limits, breaching the exception limit also puts the
			// library to sleep until the window ends, because now plus the remaining time is the
			// window end. isSleeping returns true until then.
			setSleepState(getTimeRemaining(), "Exceeded maximum number of exceptions");
			throw new SecProtocolException(Action.SLEEP, getTimeRemaining(), "Exceeded the maximum number of exceptions permitted");
		}

		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_EXCEPTION_EVENT_COUNTER, exceptionEvents));
	}
	
	public void incrementResets() throws SecProtocolException
	{
		resetTimer();
		
		// setHomedoc calls this first, so this limit also caps how often a homedoc can be stored
		// per window.
		final long resetEvents = this.mSharedPreferences.getLong(KEY_RESET_COUNTER, 0) + 1;
		
		if (resetEvents > getMaximumNumberOfResetsForTimePeriod())
		{
			throw new SecProtocolException(Action.SLEEP, getTimeRemaining(), "Exceeded the maximum number of resets permitted");
		}
		
		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_RESET_COUNTER, resetEvents));
	}
	
	public long getRetryDelay()
	{
		// Returns the current delay and stores double that value for the next call. The sequence
		// is one hour, then two, four, eight hours and so on, until resetRetryDelay removes the
		// entry.
		final long currentDelay = this.mSharedPreferences.getLong(KEY_RETRY_DELAY, AlarmManager.INTERVAL_HOUR);
		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_RETRY_DELAY, currentDelay * 2));
		
		return currentDelay;
	}
	
	public void resetRetryDelay()
	{
		// With the entry removed, the next getRetryDelay starts again from one hour.
		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().remove(KEY_RETRY_DELAY));
	}
	
	public boolean throttleEvent(final Event event)
	{
		boolean throttled = false;
		
		// Events without a duplication key are never throttled and leave no stored entry.
		final String eventTag = event.getDuplicationKey();
		
		if (eventTag != null)
		{
			final long throttleTimeMillis = this.mSharedPreferences.getLong(KEY_EVENT_THROTTLE + eventTag, 0);
			
			// The comparison is strict, so a call at exactly the stored time passes. Example with
			// a repeat period of 60,000: a call at t=0 stores 60,000. A call at 30,000 is
			// throttled and does not move the time. A call at 60,000 passes and stores 120,000.
			if (SystemTime.currentTimeMillis() < throttleTimeMillis)
			{
				throttled = true;
			}
			else
			{
				SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_EVENT_THROTTLE + eventTag, SystemTime.currentTimeMillis() + event.getRepeatPeriod()));
			}
		}
		
		return throttled;
	}
	
	/**
	 * Returns a stable transaction id per use case name: the first id given for a name is kept and
	 * reused until forceCreate replaces it. With a null name nothing is stored and null is
	 * returned, although tid must still be non-null.
	 */
	public String getUseCaseId(String useCaseName, boolean forceCreate, String tid)
	{
		if (tid == null)
		{
			throw new InvalidParameterException("traceTransactionId must not be NULL");
		}
		
		if (useCaseName == null)
		{
			tid = null;
		}
		else
		{
			if (!forceCreate)
			{
				// The given tid only serves as the default here, used when the name has no stored
				// id yet.
				tid = this.mSharedPreferences.getString(KEY_USE_CASE + useCaseName, tid);
			}
			
			// Writes even when the value is unchanged, which is how a forced id replaces the old
			// one.
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putString(KEY_USE_CASE + useCaseName, tid));
		}
		
		return tid;
	}
	
	/**
	 * Users are stored as one string of type:value pairs joined by commas. The result is true only
	 * when a known id type gets a new value; blank input, the first user and newly added types all
	 * give false.
	 */
	public boolean setUser(String userIdType, String value)
	{
		boolean userChange = false;
		
		if (userIdType == null || userIdType.trim().equals("") || value == null || value.trim().equals(""))
		{
			userChange = false;
		}
		else
		{
			// Removes both separator characters from the input so that the stored string can be
			// split back into pairs.
			userIdType = userIdType.replace(":", "").replace(",", "");
			value = value.replace(":", "").replace(",", "");
			
			String previousUsers = mSharedPreferences.getString(KEY_USER, null);
			
			// The first user is stored as a single pair and is not reported as a change.
			if (previousUsers == null)
			{
				
				SharedPreferencesUtils.apply(mSharedPreferences.edit().putString(KEY_USER, userIdType + ":" + value));
				userChange = false;
			}
			else
			{
				final Map<String, String> users = new HashMap<String, String>();
				
				final String[] usersArray = previousUsers.split(",");
				
				String[] user;
				
				for (final String stringUser : usersArray)
				{
					user = stringUser.split(":");
					
					users.put(user[0], user[1]);
				}
				
				// Example: with "email:a,phone:1" stored, setUser("email", "b") stores "email:b"
				// alone and returns true. setUser("email", "a") or setUser("id", "x") keep every
				// pair.
				if (users.containsKey(userIdType) && !users.get(userIdType).equals(value))
				{
					// A different value for a known id type replaces all stored users
					SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putString(KEY_USER, userIdType + ":" + value));
					userChange = true;
				}
				else
				{
					users.put(userIdType, value);
					
					final StringBuilder builder = new StringBuilder();
					
					// Pairs are rebuilt from a HashMap, so their order in the stored string can
					// differ from the order in which they were added.
					for (final String newUserType : users.keySet())
					{
						if (builder.length() != 0)
						{
							builder.append(",");
						}
						
						builder.append(newUserType);
						builder.append(":");
						builder.append(users.get(newUserType));
					}
					
					SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putString(KEY_USER, builder.toString()));
					userChange = false;
				}
			}
		}
		
		return userChange;
	}
	
	public void logoutUser()
	{
		SharedPreferencesUtils.apply(this.mSharedPreferences.edit().remove(KEY_USER));
	}
	
	public String getUser()
	{
		return this.mSharedPreferences.getString(KEY_USER, null);
	}
	
	private void resetTimer()
	{
		// The default of -1 places the window end before the current time, so the first counter
		// call starts a window.
		final long failureMillis = this.mSharedPreferences.getLong(KEY_FAILURE_TIMER, -1);
				
		// Example: a window started at time T ends at T + 604,800,000 ms (seven days). The first
		// counter call after that clears all three counters and starts a new window at the current
		// time.
		if (failureMillis + MILLIS_PER_DAY * 7 < SystemTime.currentTimeMillis()) /* If the counter window has expired */
		{
			final SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			editor.remove(KEY_EVENT_COUNTER);
			editor.remove(KEY_RESET_COUNTER);
			editor.remove(KEY_EXCEPTION_EVENT_COUNTER);
			editor.putLong(KEY_FAILURE_TIMER, SystemTime.currentTimeMillis());
			SharedPreferencesUtils.apply(editor); /* Then reset the counters and the timer that controls them */
		}
	}
	
	private long getTimeRemaining()
	{
		// Time left until the current seven-day window ends, floored at 0 by Math.max.
		final long failureMillis = this.mSharedPreferences.getLong(KEY_FAILURE_TIMER, 0);
		return Math.max(0, failureMillis + MILLIS_PER_DAY * 7 - SystemTime.currentTimeMillis());
	}
	
	public String getInstall()
	{
		// Generated once and then persisted, so later calls return the same id while the
		// preferences file exists.
		String install = mSharedPreferences.getString(KEY_INSTALL, null);
		
		if(null == install) {
			install = EventUtils.generateCorrelationId();
			SharedPreferencesUtils.apply(mSharedPreferences.edit().putString(KEY_INSTALL, install));
		}
		
		return install;
	}
	
	/**
	 * Returns true when the stored expiry has passed or when either submit URL is missing. With no
	 * expiry entry, only the URLs decide.
	 */
	public boolean isHomedocRefetchRequired() {
		boolean refetchRequired = true;
		
		if(mSharedPreferences.contains(KEY_REMOTE_CACHE_EXPIRY_TS)) {
			long expiry = mSharedPreferences.getLong(KEY_REMOTE_CACHE_EXPIRY_TS, 0);

			if(hasHomedocExpired()) {
				LogUtils.d("Maximum caching time of homedoc expired. Need new homedoc.");
				return refetchRequired;
			} else {
				LogUtils.d("Cache for homedoc still good. Expiry at " + expiry);
			}
		}
			
		// Both keys must exist. setHomedoc writes a null URL when a link is missing, which Android
		// stores as a removal, so a homedoc carrying only one of the two URLs still leads to a
		// refetch.
		if(mSharedPreferences.contains(KEY_SUBMIT_URL)
				&& mSharedPreferences.contains(KEY_SUBMIT_ANONYMOUS_URL)) {
			refetchRequired = false;
		}
		
		
		return refetchRequired;
	}
	
	private boolean hasHomedocExpired() {
		// An expiry of 0, as written by expireHomedoc, always counts as expired.
		return mSharedPreferences.getLong(KEY_REMOTE_CACHE_EXPIRY_TS, 0) <= System.currentTimeMillis();
	}
	
	private void expireHomedoc() {
		// Uses commit, which writes synchronously, unlike the apply helper used elsewhere.
		mSharedPreferences.edit().putLong(KEY_REMOTE_CACHE_EXPIRY_TS, 0).commit();
	}
	
	public void setHomedoc(final Response response) throws SecProtocolException {
		// Counted first, so once the reset limit is reached the response is neither parsed nor
		// stored.
		this.incrementResets();
		
		// Six AlarmManager hours in milliseconds. It is the cache lifetime when no usable max-age
		// is found, and the sleep delay of every failure thrown here.
		final long defaultMaxAgeMillis = AlarmManager.INTERVAL_HOUR * 6;
		long maxAgeMillis = defaultMaxAgeMillis;

		if (response == null || response.getPayload() == null)
		{
			throw new SecProtocolException(Action.SLEEP, defaultMaxAgeMillis, "Expected configuration content at [" + SystemTime.currentTimeMillis() + "]");
		}
		
		if (response.getAllHeaders() == null) {
			throw new SecProtocolException(Action.SLEEP, defaultMaxAgeMillis, "Expected configuration headers at [" + SystemTime.currentTimeMillis() + "]");
		}
		
		final Map<String, List<String>> headers = response.getAllHeaders();
		
		if (headers != null && headers.containsKey("Cache-Control")) {
			final List<String> cacheControl = headers.get("Cache-Control");

			// Only a Cache-Control entry holding exactly two values is read, and its second value
			// is parsed as seconds. Example: a second value of "3600" gives 3,600,000 ms, while a
			// non-numeric value is logged and the six-hour default stays.
			if (cacheControl != null && cacheControl.size() == 2) {
				final String maxAgeString = cacheControl.get(1);
				long maxAge;
				
				try {
					maxAge = Long.parseLong(maxAgeString);
					maxAgeMillis = maxAge * 1000;
				} catch (NumberFormatException ne) {
					LogUtils.w("Invalid max-age [" + maxAgeString + "]");
				}
			}
		}
		
		try {
			final JSONObject root = new JSONObject(response.getPayload());
			final JSONObject links = root.getJSONObject("links");
			
			// Each URL is looked up by link relation name through JsonUtils. A payload without a
			// "links" object throws JSONException above and ends in the SLEEP below.
			final String submitEventsBatchUrl = JsonUtils.getHref(links, KEY_SUBMIT_EVENTS);
			final String submitEventsAnonymousBatchUrl = JsonUtils.getHref(links, KEY_SUBMIT_EVENTS_ANNONYMOUSLY);
			final String retrieveClientSettingsUrl = JsonUtils.getHref(links, KEY_RETRIEVE_CLIENT_SETTINGS);
			
			// One of the two submit URLs is enough for the homedoc to be accepted.
			if (submitEventsBatchUrl == null && submitEventsAnonymousBatchUrl == null)
			{
				throw new SecProtocolException(Action.SLEEP, defaultMaxAgeMillis, "No remote configuraiton URLs provided at [" + SystemTime.currentTimeMillis() + "]");
			}
			
			final SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			{
				// Both URLs and the expiry go into one editor, so they are applied together.
				editor.putString(KEY_SUBMIT_URL, submitEventsBatchUrl);
				editor.putString(KEY_SUBMIT_ANONYMOUS_URL, submitEventsAnonymousBatchUrl);

				// A missing settings link keeps any previously stored settings URL.
				if (retrieveClientSettingsUrl != null)
				{
					editor.putString(KEY_RETRIEVE_CLIENT_SETTINGS, retrieveClientSettingsUrl);
				}
				
				// Stored as an absolute time: now plus the max-age in milliseconds.
				editor.putLong(KEY_REMOTE_CACHE_EXPIRY_TS, (maxAgeMillis + System.currentTimeMillis()));
			}
			SharedPreferencesUtils.apply(editor);
			
			LogUtils.i("New configuration URLs set as submitEvents[" + submitEventsBatchUrl + "] and submitEventsAnonymously[" + submitEventsAnonymousBatchUrl + "]");
			
		} catch(JSONException e) {
			LogUtils.e("JSONException while setting remote configuration", e);
			// Parse failures reach the caller as SLEEP for the default six hours rather than as a
			// JSONException.
			throw new SecProtocolException(Action.SLEEP,
					defaultMaxAgeMillis, "JSONException while setting remote configuraiton at [" + SystemTime.currentTimeMillis() + "]");
		}		
	}
	
	/**
	 * A null response leaves every setting unchanged. Otherwise each field is read on its own, and
	 * a missing or mistyped field resets only that setting to its default by passing null to its
	 * setter. The rest of the payload still applies.
	 */
	public void setRemoteClientSettings(final Response response, Configuration config) throws SecProtocolException {
		
		if(null != response) {

			try {
				// A payload that is not a JSON object throws here, skips all settings and leads to
				// the SLEEP below.
				JSONObject settings = new JSONObject(response.getPayload());
				
				try {
					setMaximumNumberOfEventsForTimePeriod(settings.getLong(KEY_JSON_MAX_NUMBER_OF_EVENTS));
				} catch (JSONException e) {
					setMaximumNumberOfEventsForTimePeriod(null);
				}
				
				try {
					setMaximumNumberOfExceptionsForTimePeriod(settings.getLong(KEY_JSON_MAX_NUMBER_OF_EXCEPTIONS));
				} catch (JSONException e) {
					setMaximumNumberOfExceptionsForTimePeriod(null);
				}
				
				try {
					setMaximumNumberOfResetsForTimePeriod(settings.getLong(KEY_JSON_MAX_NUMBER_OF_RESETS));
				} catch (JSONException e) {
					setMaximumNumberOfResetsForTimePeriod(null);
				}
				
				try {
					setServiceStartDelayInMinutes(settings.getLong(KEY_JSON_SERVICE_START_DELAY));
				} catch (JSONException e) {
					setServiceStartDelayInMinutes(null);
				}
				
				try {
					setErrorRepeatPeriodInDays(settings.getLong(KEY_JSON_ERROR_REPEAT_PERIOD));
				} catch (JSONException e) {
					setErrorRepeatPeriodInDays(null);
				}
				
				try {
					setMaximumEventsInDatabase(settings.getInt(KEY_JSON_MAX_DB_EVENTS));
				} catch (JSONException e) {
					setMaximumEventsInDatabase(null);
				}
				
				try {
					setMaximumEventAgeInDays(settings.getLong(KEY_JSON_MAX_EVENT_AGE));
				} catch (JSONException e) {
					setMaximumEventAgeInDays(null);
				}
				
				try {
					setNoUserIDEventAgeInDays(settings.getLong(KEY_JSON_NO_USER_ID_EVENT_AGE));
				} catch (JSONException e) {
					setNoUserIDEventAgeInDays(null);
				}
				
				// Receives the Configuration so the cached homedoc can be expired when the
				// override changes which backend applies.
				try {
					setOverrideApixToUseSec(settings.getBoolean(KEY_JSON_DIRECT_SEC_INTEGRATION), config);
				} catch (JSONException e) {
					setOverrideApixToUseSec(null, config);
				}
				
				try {
					// A missing blacklist clears both the cached list and the stored one.
					setBlackListWithJsonArray(settings.getJSONArray("blacklist"));
				} catch (JSONException e) {
					setBlackListWithJsonArray(null);
				}
				
			} catch(JSONException e) {
				LogUtils.e("JSONException while setting remote configuration", e);
				// 21,600,000 ms is the same six hours as defaultMaxAgeMillis in setHomedoc; any
				// other exception from the setters maps to the same SLEEP.
				throw new SecProtocolException(Action.SLEEP,
						21600000L, "JSONException while setting client settings at [" + SystemTime.currentTimeMillis() + "]");
			} catch (Exception e) {
				LogUtils.e("Exception while setting remote configuration", e);
				throw new SecProtocolException(Action.SLEEP,
						21600000L, "Exception while setting client settings at [" + SystemTime.currentTimeMillis() + "]");
			}
			
		}
		
	}
	
	public void reset() {
		final SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removing the submit URLs makes the next isHomedocRefetchRequired call return true; the
		// expiry and settings URL stay.
		editor
			.remove(KEY_SUBMIT_ANONYMOUS_URL)
			.remove(KEY_SUBMIT_URL);

		SharedPreferencesUtils.apply(editor);
	}	
	
	public void setOverrideApixToUseSec(Boolean override, Configuration config) {		
		// A missing flag counts as no override.
		if(null == override) {
			override = false;
		}

		// If we're in APIX mode and the overrides just set SEC then
		// let's wipe the cached homedoc to reflect the switch.
		if(override && shouldUseApix(config)) {
			expireHomedoc();
		}
		// If we're in SEC mode and the overrides just dropped SEC
		// then let's wipe the cached homedoc to reflect the switch
		// because the flags dictate that we should be switching to APIX
		else if(!override && !shouldUseApix(config) && config.isConfiguredForApix()) {
			expireHomedoc();
		}
		
		// Stored after the checks above, so shouldUseApix in those checks still sees the previous
		// flag and compares the old mode with the new one.
		SharedPreferencesUtils.apply(mSharedPreferences.edit().putBoolean(KEY_OVERRIDE_TO_SEC, override));
		
		LogUtils.i("[Overriding Environment to SEC: " + override + "]");
	}
	
	public boolean overrideApixToUseSec() {
		return mSharedPreferences.getBoolean(KEY_OVERRIDE_TO_SEC, false);
	}
	
	public boolean shouldUseApix(Configuration config) {
		// APIX applies only when the configuration asks for it and no override to SEC is stored.
		boolean useApix = (config.isConfiguredForApix() && !overrideApixToUseSec());
		
		LogUtils.d("Using APIX: " + useApix);
		return useApix;
	}
	
	public String getUrl(final String annonymousUserId) throws SecProtocolException {
		String url = null;
		
		String submitUrl = mSharedPreferences.getString(KEY_SUBMIT_URL, null);
		String submitAnnonymous = mSharedPreferences.getString(KEY_SUBMIT_ANONYMOUS_URL, null);
		
		// With neither URL stored there is nowhere to send events, so the caller sleeps for six
		// hours.
		if(submitUrl == null && submitAnnonymous == null) {
			throw new SecProtocolException(Action.SLEEP, 21600000L, "Sleeping due to missing configuration at [" + SystemTime.currentTimeMillis() + "]");
		}
		
		if (annonymousUserId != null)
		{
			// With a user id the submit URL is preferred, falling back to the anonymous URL.
			url = (submitUrl != null) ? submitUrl : submitAnnonymous;
		}
		else
		{
			// Without a user id only the anonymous URL may be used. If it is missing, the caller
			// gets WAIT with a delay of -1 instead of SLEEP.
			if (annonymousUserId == null && submitAnnonymous == null)
			{
				throw new SecProtocolException(Action.WAIT, -1L, "Annonymous upload disabled at [" + SystemTime.currentTimeMillis() + "]");
			}
			
			url = submitAnnonymous;
		}
		
		return url;
	}
	
	public String getRetrieveClientSettingsUrl() {
		return mSharedPreferences.getString(KEY_RETRIEVE_CLIENT_SETTINGS, null);
	}

	public boolean isEnrichmentRequired(final String annonymousUserId) {

		// True when there is no user id or no non-blank submit URL is stored.
		return annonymousUserId == null || !mSharedPreferences.contains(KEY_SUBMIT_URL)
				|| mSharedPreferences.getString(KEY_SUBMIT_URL, "").trim().equals("");

	}
	
	public void setMaximumNumberOfEventsForTimePeriod(final Long maximumNumerOfEvents) {
		LogUtils.i("[Client Setting] Maximum number of events: " + maximumNumerOfEvents);
		
		if(maximumNumerOfEvents == null) {
			SharedPreferencesUtils.apply(mSharedPreferences.edit().remove(KEY_MAX_NUMBER_OF_EVENTS));
			mMaximumNumberOfEvents = null;
		} else {
			// Apply limits
			this.mMaximumNumberOfEvents = Math.min(500*8, maximumNumerOfEvents);
			// Clamps to 500..4000, so a payload value of 100 is stored as 500 and 10000 as 4000.
			this.mMaximumNumberOfEvents = Math.max(500, mMaximumNumberOfEvents);

			SharedPreferencesUtils.apply(mSharedPreferences.edit().putLong(KEY_MAX_NUMBER_OF_EVENTS, mMaximumNumberOfEvents));
		}
	}

	public long getMaximumNumberOfEventsForTimePeriod()
	{
		if(this.mMaximumNumberOfEvents == null) {
			// Defaults to 3000 when nothing is stored.
			this.mMaximumNumberOfEvents = mSharedPreferences.getLong(KEY_MAX_NUMBER_OF_EVENTS, 500*6);
		}
		
		return mMaximumNumberOfEvents;
	}
	
	public void setMaximumNumberOfExceptionsForTimePeriod(final Long maximumNumberOfExceptions) {
		// Only used for the log line; a null argument is still handled below by removing the
		// stored value.
		long maximumExceptionCount = maximumNumberOfExceptions != null ?
				maximumNumberOfExceptions : 0L;
		
		LogUtils.i("[Client Setting] Maximum number of exceptions in error repeat period: " + maximumExceptionCount);
		
		if(maximumNumberOfExceptions == null) {
			SharedPreferencesUtils.apply(mSharedPreferences.edit().remove(KEY_MAX_NUMBER_OF_EXCEPTIONS));
			this.mMaximumNumberOfExceptions = null;
		} else {
			// Apply limits
			this.mMaximumNumberOfExceptions = Math.min(1000, maximumExceptionCount);
			// Clamps to 1..1000, so 0 becomes 1.
			this.mMaximumNumberOfExceptions = Math.max(1,  this.mMaximumNumberOfExceptions);

			SharedPreferencesUtils.apply(mSharedPreferences.edit().putLong(KEY_MAX_NUMBER_OF_EXCEPTIONS, this.mMaximumNumberOfExceptions));
		}
	}
	
	public long getMaximumNumberOfExceptionsForTimePeriod()
	{
		if(this.mMaximumNumberOfExceptions == null) {
			// Defaults to 500 when nothing is stored.
			this.mMaximumNumberOfExceptions = mSharedPreferences.getLong(KEY_MAX_NUMBER_OF_EXCEPTIONS, 500);
		}
		
		return this.mMaximumNumberOfExceptions;
	}
	
	public void setMaximumNumberOfResetsForTimePeriod(final Long maximumNumberOfResets) {
		
		LogUtils.i("[Client Setting] Maximum number of resets: " + maximumNumberOfResets);
		
		if(maximumNumberOfResets == null) {
			SharedPreferencesUtils.apply(mSharedPreferences.edit().remove(KEY_MAX_NUMBER_OF_RESETS));
			this.mMaximumNumberOfResets = null;
		} else {
			// Apply limits
			this.mMaximumNumberOfResets = Math.min(20, maximumNumberOfResets);
			// Clamps to 1..20.
			this.mMaximumNumberOfResets = Math.max(1,  this.mMaximumNumberOfResets);

			SharedPreferencesUtils.apply(mSharedPreferences.edit().putLong(KEY_MAX_NUMBER_OF_RESETS, this.mMaximumNumberOfResets));
		}
	}

	public long getMaximumNumberOfResetsForTimePeriod()
	{
		if(this.mMaximumNumberOfResets == null) {
			// Defaults to 10 when nothing is stored, which also bounds setHomedoc calls per
			// seven-day window.
			this.mMaximumNumberOfResets = mSharedPreferences.getLong(KEY_MAX_NUMBER_OF_RESETS, 10);
		}
		
		return this.mMaximumNumberOfResets;
	}
	
	public void setServiceStartDelayInMinutes(final Long startDelayInMinutes) {
		
		LogUtils.i("[Client Setting] Service delay minutes: " + startDelayInMinutes);
		
		if(startDelayInMinutes == null) {
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().remove(KEY_SERVICE_START_DELAY));
			this.mStartDelay = null;
		} else {
			// Need to translate minutes into millis here.
			this.mStartDelay = startDelayInMinutes * MILLIS_PER_MINUTE;
		
			// Apply limits
			this.mStartDelay = Math.min(MILLIS_PER_MINUTE * 10, this.mStartDelay);
			// Minutes are converted to milliseconds before being clamped to one to ten minutes.
			// Example: 30 minutes is 1,800,000 ms and is stored as 600,000.
			this.mStartDelay = Math.max(MILLIS_PER_MINUTE * 1, this.mStartDelay);
		
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_SERVICE_START_DELAY, this.mStartDelay));
		}
	}
	
	public long getServiceStartDelayInMilliseconds()
	{
		if(this.mStartDelay == null) {
			// Defaults to five minutes, 300,000 ms, when nothing is stored.
			this.mStartDelay = mSharedPreferences.getLong(KEY_SERVICE_START_DELAY, MILLIS_PER_MINUTE * 5);
		}
		
		return this.mStartDelay;
	}
	
	public void setErrorRepeatPeriodInDays(final Long errorRepeatPeriodInDays) {
		
		LogUtils.i("[Client Setting] Error repeat period days: " + errorRepeatPeriodInDays);

		if(errorRepeatPeriodInDays == null) {
			SharedPreferencesUtils.apply(mSharedPreferences.edit().remove(KEY_ERROR_REPEAT_PERIOD));
			this.mErrorRepeatPeriod = null;
		} else {
			// Need to translate days into millis here.
			this.mErrorRepeatPeriod = errorRepeatPeriodInDays * MILLIS_PER_DAY;
		
			// Apply limits
			this.mErrorRepeatPeriod = Math.min(MILLIS_PER_DAY * 10, this.mErrorRepeatPeriod);
			// Days are converted to milliseconds and clamped to one to ten days, so 0 days becomes
			// 86,400,000 ms.
			this.mErrorRepeatPeriod = Math.max(MILLIS_PER_DAY * 1, this.mErrorRepeatPeriod);
		
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_ERROR_REPEAT_PERIOD, this.mErrorRepeatPeriod));
		}
	}
	
	public long getErrorRepeatPeriodInMilliseconds()
	{
		if(this.mErrorRepeatPeriod == null) {
			// Defaults to five days when nothing is stored.
			this.mErrorRepeatPeriod = mSharedPreferences.getLong(KEY_ERROR_REPEAT_PERIOD, MILLIS_PER_DAY * 5);
		}
		
		return this.mErrorRepeatPeriod;
	}

	public void setMaximumEventsInDatabase(final Integer maximumEvents) {
		LogUtils.i("[Client Setting] Maximum number of events in DB (for period of 7 days): " + maximumEvents);

		if(maximumEvents == null) {
			SharedPreferencesUtils.apply(mSharedPreferences.edit().remove(KEY_MAX_EVENTS_IN_DB));
			this.mMaxDBEvents = null;
		} else {
			// Apply limits
			this.mMaxDBEvents = Math.min(2000, maximumEvents);
			// Clamps to 500..2000 events.
			this.mMaxDBEvents = Math.max(500, this.mMaxDBEvents);
		
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putInt(KEY_MAX_EVENTS_IN_DB, this.mMaxDBEvents));
		}
	}
	
	public int getMaximumEventsInDatabase() {
		if(this.mMaxDBEvents == null) {
			// Defaults to 1000 when nothing is stored.
			this.mMaxDBEvents = mSharedPreferences.getInt(KEY_MAX_EVENTS_IN_DB, 1000);
		}
		
		return this.mMaxDBEvents;
	}
	
	public void setMaximumEventAgeInDays(final Long maxAgeDays) {
		LogUtils.i("[Client Setting] Maximum event age days: " + maxAgeDays);

		if(maxAgeDays == null) {
			SharedPreferencesUtils.apply(mSharedPreferences.edit().remove(KEY_MAX_EVENT_AGE));
			this.mMaxEventAge = null;
		} else {
			// Need to translate days into millis here.
			this.mMaxEventAge = maxAgeDays * MILLIS_PER_DAY;
		
			// Apply limits
			this.mMaxEventAge = Math.min(MILLIS_PER_DAY * 30, this.mMaxEventAge);
			// Days are converted to milliseconds and clamped to one to thirty days, so 45 days
			// becomes 2,592,000,000 ms.
			this.mMaxEventAge = Math.max(MILLIS_PER_DAY * 1, this.mMaxEventAge);
		
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_MAX_EVENT_AGE, this.mMaxEventAge));
		}
	}
	
	public long getMaximumEventAgeInMilliseconds() {
		if(this.mMaxEventAge == null) {
			// Defaults to ten days when nothing is stored.
			this.mMaxEventAge = mSharedPreferences.getLong(KEY_MAX_EVENT_AGE, MILLIS_PER_DAY * 10);
		}
		
		return this.mMaxEventAge;
	}
	
	public void setNoUserIDEventAgeInDays(final Long maxAgeDays) {
		LogUtils.i("[Client Setting] No user ID event age days: " + maxAgeDays);

		if(maxAgeDays == null) {
			SharedPreferencesUtils.apply(mSharedPreferences.edit().remove(KEY_NO_USER_ID_EVENT_AGE));
			this.mNoUserIdEventAge = null;
		} else {
			// Need to translate days into millis here.
			this.mNoUserIdEventAge = maxAgeDays * MILLIS_PER_DAY;
		
			// Apply limits
			this.mNoUserIdEventAge = Math.min(MILLIS_PER_DAY * 30, this.mNoUserIdEventAge);
			// Same one-to-thirty-day clamp as the maximum event age.
			this.mNoUserIdEventAge = Math.max(MILLIS_PER_DAY * 1, this.mNoUserIdEventAge);
		
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putLong(KEY_NO_USER_ID_EVENT_AGE, this.mNoUserIdEventAge));
		}
	}
	
	public long getNoUserIDEventAgeInMilliseconds() {
		if(this.mNoUserIdEventAge == null) {
			// Defaults to five days when nothing is stored.
			this.mNoUserIdEventAge = mSharedPreferences.getLong(KEY_NO_USER_ID_EVENT_AGE, MILLIS_PER_DAY * 5);
		}
		
		return this.mNoUserIdEventAge;
	}
	
	private void setBlackListWithJsonArray(JSONArray jsonArray) {
		
		if(jsonArray == null) {
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().remove(KEY_BLACKLIST));
			this.mBlackList = null;
		} else {
			this.mBlackList = null;
			// The array is serialized once for the in-memory list and again for storage, so both
			// hold the same JSON text.
			this.mBlackList = new EventBlackList(jsonArray.toString());
			
			SharedPreferencesUtils.apply(this.mSharedPreferences.edit().putString(KEY_BLACKLIST, jsonArray.toString()));
		}
	}
	
	public EventBlackList getBlackList() {
		
		if(this.mBlackList == null) {
			// Built on first use from the stored JSON text, or from null when none is stored. It
			// is then reused until setRemoteClientSettings replaces or clears it.
			this.mBlackList = new EventBlackList(mSharedPreferences.getString(KEY_BLACKLIST, null));
		}
		
		return this.mBlackList;
	}

	
}
