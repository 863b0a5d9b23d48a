/*
 * Builds tracked events of three kinds (client actions, HTTP requests and internal errors), each
 * carrying a flat string map of named fields. Each static factory takes an instance from a
 * single-slot pool or creates one, resets it in init with a new transaction id, timestamp and type
 * fields, and then adds its own fields. Request events can then receive headers and response
 * details through chained setters. Callers may attach a duplication key and period or a use case,
 * and recycle returns the instance to the pool so the next factory call reuses and clears it.
 */
package com.ixvoza.lib.sec;

import com.ixvoza.lib.sec.cache.LifecycleCache;
import com.ixvoza.lib.sec.interfaces.SystemTime;
import com.ixvoza.lib.sec.utils.CloseUtils;
import com.ixvoza.lib.sec.utils.EventUtils;
import com.ixvoza.lib.sec.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Event {

    public enum Type {
        CLIENT("client"),
        REQUEST("request"),
        INTERNAL("internal");

        private final String mName;

        private Type(String name) {
            this.mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Formats the timestamp with milliseconds and a numeric zone offset such as +0000; the field
     * belongs to each instance because SimpleDateFormat keeps internal state while formatting.
     */
    private final DateFormat ISO8601_DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK);
    private Map<String, String> mPayload = new HashMap<String, String>();
    private String mSummary;
    private Type mType;
    private String mTraceTransactionId;
    private long mTimestamp;
    private long mRepeatPeriod;
    private String mDuplicationKey;
    private String mUseCaseName;
    private boolean mStartNew;
    /**
     * The pool holds at most one spare event: recycle overwrites it and getPoolledEvent empties
     * it, so an event must not be used after recycle, because a later factory call will clear and
     * refill it.
     */
    private static Event mEventPool = null;

    private Event() {
        LogUtils.i("Create a new blank event");
    }

    public static Event clientEvent(String action, String context, String tags) {

        Event event = getPoolledEvent();

        event.init(Type.CLIENT);
        if (action == null) {
            throw new InvalidParameterException("action must not be NULL");
        }

        // Set payload and summary
        EventUtils.add(event.getPayload(), "event-action", action);
        EventUtils.add(event.getPayload(), "event-context", context);
        EventUtils.add(event.getPayload(), "event-tags", tags);

        // The summary is read only by toString, so null arguments appear as "null" in it.
        event.mSummary = "Action[" + action + "] Context[" + context + "] Tags[" + tags + "]";

        return event;
    }

    public static Event requestEvent(String description, String traceDestination,
            String protocol, String url, String method,
            String body) throws MalformedURLException {

        Event event = getPoolledEvent();

        event.init(Type.REQUEST);
        if (traceDestination == null) {
            throw new InvalidParameterException("traceDestination must not be NULL");
        }

        if (protocol == null) {
            throw new InvalidParameterException("protocol must not be NULL");
        }

        if (url == null) {
            throw new InvalidParameterException("url must not be NULL");
        }

        if (method == null) {
            throw new InvalidParameterException("method must not be NULL");
        }

        // Track details
        EventUtils.add(event.getPayload(), "event-description", description);
        EventUtils.add(event.getPayload(), "x-vf-trace-destination", traceDestination);

        // Header details
        // None are set here - they are set using the addRequestHeader &
        // addResponseHeader methods

        // Request details
        EventUtils.add(event.getPayload(), "request-protocol", protocol);
        try {
            // java.net.URI splits the URL; a syntax error is rethrown as MalformedURLException, so
            // callers handle a single checked exception type.
            URI uri = new URI(url);
            EventUtils.add(event.getPayload(), "request-url", url);
            // For a URL with path /p, query a=1 and fragment f, those three parts are stored
            // separately, and the query also goes through EventUtils.decodeQuery under the key
            // ending in a dot.
            EventUtils.add(event.getPayload(), "request-url-path", uri.getPath());
            EventUtils.add(event.getPayload(), "request-url-qs", uri.getQuery());
            EventUtils.add(event.getPayload(), "request-url-qs.", EventUtils.decodeQuery(uri.getQuery()));
            EventUtils.add(event.getPayload(), "request-url-fragment", uri.getFragment());
        } catch (URISyntaxException use) {
            throw new MalformedURLException();
        }
        EventUtils.add(event.getPayload(), "request-method", method);

        if (body != null) {
            // Line breaks are removed before storing, so a body of a=1, CR, LF, b=2 becomes a=1b=2
            // in both the raw and decoded entries.
            String bodyData = body.replace("\n", "").replace("\r", "");
            EventUtils.add(event.getPayload(), "request-body", bodyData);
            EventUtils.add(event.getPayload(), "request-body.", EventUtils.decodeQuery(bodyData));
        }

        // Response details
        // None are set here - they are set using the setResponse method

        event.mSummary = "Description[" + description + "] URL[" + url + "]";

        return event;
    }

    public static Event internalEvent(String description, Throwable thrown) {

        Event event = getPoolledEvent();

        event.init(Type.INTERNAL);
        EventUtils.add(event.getPayload(), "event-description", description);
        event.mSummary = "Description[" + description + "]";

        if (thrown != null) {
            PrintWriter printer = null;
            try {
                // The stack trace is printed into memory; flush is needed before toString because
                // the PrintWriter holds text in a buffer before it reaches the byte stream.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                printer = new PrintWriter(stream);
                thrown.printStackTrace(printer);
                printer.flush();
                EventUtils.add(event.getPayload(), "stack-trace", stream.toString());
            } finally {
                CloseUtils.close(printer);
            }
        }

        return event;
    }

    public Event setResponse(int code, long roundTripTime) {
        // Response details and headers belong only to request events; any other type throws
        // IllegalStateException.
        if (mType != Type.REQUEST) {
            throw new IllegalStateException("Only call this method for Request events");
        }

        EventUtils.add(getPayload(), "response-code", String.valueOf(code));
        EventUtils.add(getPayload(), "round-trip-time", roundTripTime);
        return this;
    }

    public Event addRequestHeader(String name, String value) {
        if (mType != Type.REQUEST) {
            throw new IllegalStateException("Only call this method for Request events");
        }

        if (name == null) {
            throw new InvalidParameterException("key must not be NULL");
        }

        if (value == null) {
            throw new InvalidParameterException("value must not be NULL");
        }

        if (value != null) {
            // Headers are stored as payload fields prefixed with request-header., so adding the
            // same name twice keeps the last value; response headers below work the same way with
            // their own prefix.
            mPayload.put("request-header." + name, value);
        }
        return this;
    }

    public Event addResponseHeader(String name, String value) {
        if (mType != Type.REQUEST) {
            throw new IllegalStateException("Only call this method for Request events");
        }

        if (name == null) {
            throw new InvalidParameterException("key must not be NULL");
        }

        if (value == null) {
            throw new InvalidParameterException("value must not be NULL");
        }

        if (value != null) {
            mPayload.put("response-header." + name, value);
        }
        return this;
    }

    public Event addPayload(String name, String value) {
        // Puts any field directly, so it can overwrite a field set by a factory or by init, such
        // as event-type; a null value is kept as a map entry.
        mPayload.put(name, value);
        return this;
    }

    public Event setDuplicationPeriod(String key, long period) {
        mDuplicationKey = key;
        mRepeatPeriod = period;
        return this;
    }

    public Event setUseCase(String useCaseName, boolean startNew) {
        mUseCaseName = useCaseName;
        mStartNew = startNew;
        return this;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public Map<String, String> getPayload() {
        // Returns the live map, not a copy; init clears it when the event is reused from the pool.
        return mPayload;
    }

    public String getDuplicationKey() {
        return mDuplicationKey;
    }

    public long getRepeatPeriod() {
        return mRepeatPeriod;
    }

    public String getTransactionId() {
        return mTraceTransactionId;
    }

    /**
     * Asks the LifecycleCache for a use case id using the name and startNew flag from setUseCase
     * plus this event's transaction id, so setUseCase must be called first for those to count; the
     * returned id is added to the payload.
     */
    public void correlateUseCaseId(LifecycleCache lifecycleCache) {
        EventUtils.add(
                mPayload, "x-vf-trace-usecase-id",
                lifecycleCache.getUseCaseId(mUseCaseName, mStartNew, mTraceTransactionId));
    }

    public synchronized void recycle() {
        mEventPool = this;
    }

    @Override
    public String toString() {
        return "Type[" + mType + "] " + mSummary;
    }

    private static synchronized Event getPoolledEvent() {
        Event event = null;
        // Takes the spare event and empties the slot, so a recycled event is handed out once; with
        // no spare, a new event is created.
        if (mEventPool != null) {
            event = mEventPool;
            mEventPool = null;
        } else {
            event = new Event();
        }
        return event;
    }

    private void init(Type type) {
        if (type == null) {
            throw new InvalidParameterException("type must not be NULL");
        }

        // Reset all data to its default state
        this.mPayload.clear();
        this.mSummary = null;
        this.mDuplicationKey = null;
        this.mRepeatPeriod = 0;
        this.mUseCaseName = null;
        this.mStartNew = false;

        this.mType = type;
        // Each init gets a fresh correlation id and a fresh time from SystemTime, so a reused
        // event is stamped for its new use.
        this.mTraceTransactionId = EventUtils.generateCorrelationId();
        this.mTimestamp = SystemTime.currentTimeMillis();
        EventUtils.add(mPayload, "event-type", type.toString());
        EventUtils.add(mPayload, "x-vf-trace-transaction-id", mTraceTransactionId);
        EventUtils.add(mPayload, "x-vf-trace-timestamp",
                ISO8601_DATEFORMAT.format(new Date(mTimestamp)));
    }
}
