/*
 * Builds and sends one HTTP GET or POST request to the app's backend and wraps the reply in a
 * NetworkResponse. Subclass constructors fill in headers, query parameters, path segments and
 * either an endpoint or a custom URL. execute then puts the URL together, attaches cookies, sends
 * the request through a pooled client and stores the cookies that come back. Failures are posted
 * as events, logged and rethrown. Each instance wraps one request object, so headers and
 * parameters build up over the life of the instance.
 */
package com.ixvoza.smhs.e.request;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.app.util.RandomStrings;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.network.BadStatusEvent;
import com.ixvoza.smhs.event.network.ConnectionErrorEvent;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.network.ConnectionPoolHttpClient;
import com.ixvoza.smhs.network.CookieHelper;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.util.ConnectionState;
import com.ixvoza.smhs.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public abstract class BaseRequest {

    /**
     * Passed into every failure event so that receivers can tell which view the request served.
     */
    private ViewType listener;

    private final List<String> pathSegments = new ArrayList<String>();

    /**
     * Keyed by parameter name, so adding the same key again replaces the earlier value; HashMap
     * gives the query string no fixed order.
     */
    private final HashMap<String, String> queryParams = new HashMap<String, String>();

    /**
     * Created as a field initializer, so it already exists when the constructors call
     * addDefaultHeaders, which reads a cookie from it.
     */
    private final CookieHelper cookies = new CookieHelper();

    private String etag;

    /**
     * Starts empty, so a request built without conditions adds nothing between the endpoint and
     * the path segments.
     */
    private String servicePath = "";
    
    /**
     * When set, execute uses this instead of the base URL, endpoint and service path; path
     * segments and query parameters are still appended.
     */
    private String customUrl;

    private AppSettings requestConfig;

    /**
     * The GET or POST kind is chosen once in the constructor, and setBody only accepts the POST
     * kind.
     */
    private HttpRequestBase httpRequest;
    
    /**
     * Appended directly after the base URL, so it is expected to begin with a slash, as
     * "/services" does.
     */
    private String endpoint;

    public void setCustomUrl(String customUrl) {
    	this.customUrl = customUrl;
	}
    
    public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
    
    public String getServicePath() {
		return servicePath;
	}
    
    /**
     * requestConfig and etag must be assigned before addDefaultHeaders, because it reads both.
     * This form adds no service path and no session parameters.
     */
    public BaseRequest(AppSettings configuration, String etag, boolean usePost, ViewType listener) {
        this.httpRequest = usePost ? new HttpPost() : new HttpGet();
        this.requestConfig = configuration;
        this.etag = etag;
        addDefaultHeaders();
        this.listener = listener;
    }

    /**
     * Does the same as the shorter constructor, then also builds the service path from the
     * conditions and adds the session query parameters.
     */
    public BaseRequest(AppSettings configuration, Condition[] conditions, String etag, boolean usePost, ViewType listener) {
        this.httpRequest = usePost ? new HttpPost() : new HttpGet();
        this.requestConfig = configuration;
        this.etag = etag;
        addDefaultHeaders();
        buildServicePath(conditions);
        addSessionParams();
        this.listener = listener;
    }

    public String getEtag() {
        return etag;
    }
    

    protected AppSettings getConfig() {
        return requestConfig;
    }

    @SneakyThrows(IOException.class)
    public NetworkResponse execute(Context context) throws ErrorCodeException {
    	String url = null;
        try {
            // Every new client shares one static connection manager, so making a client for each
            // call still reuses pooled connections.
            HttpClient httpClient = new ConnectionPoolHttpClient();
            
            // a custom url replaces the configured base url, endpoint and service path
            if (customUrl == null) {
            	url = getBaseUrl(context) + endpoint + getServicePath() + buildPath();
    		} else {
    			url = customUrl + buildPath();
    		}
            // The query string is appended after the path. It starts with "&" instead of "?" when
            // the URL already contains a query.
            url += buildQueryString(url);

            httpRequest.setURI(URI.create(url));

            // Cookies are attached only after the URL is final, because the cookie lookup is done
            // per URL.
            applyCookies(context.getContentResolver(), url);

            logRequest(url);

            NetworkResponse response = new NetworkResponse(httpClient.execute(httpRequest));

            // Status codes 304 and 401 are not errors for isError, so they return normally for the
            // caller to check.
            if (response.isError()) {
                throw new ErrorCodeException(response.getStatusCode());
            }

            // This is only reached on success, so cookies from failed responses are not stored.
            storeCookies(context.getContentResolver(), url, response.getSetCookieHeaders());

            return response;
        } catch (ErrorCodeException exception) {
            if (exception.hasErrorCode()) {
                SmapiManager.sendEvent(new BadStatusEvent(NetworkUtils.getBearer(context), listener, url, exception.getErrorCode()));
            } else {
                SmapiManager.sendEvent(new ConnectionErrorEvent(NetworkUtils.getBearer(context), listener, 1,
                        exception.getMessage() == null ? "General network error" : exception.getMessage(), url));
            }
            FileLogger.logExceptionWithMessage(exception, "NetworkResponse error %s", url);
            throw exception;
        } catch (ClientProtocolException clientProtocolException) {
            SmapiManager.sendEvent(new ConnectionErrorEvent(NetworkUtils.getBearer(context), listener, 2,
                    clientProtocolException.getMessage() == null ? "HTTP Protocol error" : clientProtocolException.getMessage(), url));
            FileLogger.logExceptionWithMessage(clientProtocolException, "NetworkResponse error %s", url);
            throw clientProtocolException;
        } catch (IOException ioexception) {
            SmapiManager.sendEvent(new ConnectionErrorEvent(NetworkUtils.getBearer(context), listener, 3,
                    ioexception.getMessage() == null ? "Error while reading or writing from the server" : ioexception.getMessage(), url));
            FileLogger.logExceptionWithMessage(ioexception, "NetworkResponse error %s", url);
            throw ioexception;
        }
    }

    /**
     * Runs before each send. It creates the device uuid cookie once, reusing the value saved in
     * settings, so the same id survives restarts.
     */
    private void applyCookies(ContentResolver contentResolver, String url) {

        // make sure the device uuid cookie is present, creating and storing one if needed
        if (!cookies.hasCookie(url, "x-ssp-uuid")) {

            String uuid = SettingsStore.getString(contentResolver, "uuid", null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = RandomStrings.randomUuid();
                SettingsStore.putString(contentResolver, "uuid", uuid);
            }

            cookies.setCookieWithExpiry(".portal.example",
                    "x-ssp-uuid", uuid, "Sat, 01-Jan-2050 00:00:01 GMT");

        }

        // When the cookie store is empty, getCookie returns null and setHeader leaves out the
        // Cookie header.
        setHeader("Cookie", cookies.getCookie(url));

    }

    /**
     * Saves the Set-Cookie headers into the shared store and keeps the settings copy of the uuid
     * in step with any value the server sent.
     */
    private void storeCookies(ContentResolver contentResolver, String url, Header[] headers) {
        cookies.setCookies(url, headers);

        // persist the uuid the server may have assigned
        String uuid = cookies.getCookieValue(url, "x-ssp-uuid");
        if (!TextUtils.isEmpty(uuid)) {
            SettingsStore.putString(contentResolver, "uuid", uuid);
        }
    }

    /**
     * Logs every header, Cookie included, both as an indented list and as a curl command line that
     * repeats the request.
     */
    private void logRequest(String url) {
        Header[] headers = httpRequest.getAllHeaders();
        String headersLog = "\n";
        String headersCurl = "curl -v -L";
        for (Header header : headers) {
            headersLog += "\t" + header.getName() + ": " + header.getValue() + "\n";
            headersCurl += " -H \"" + header.getName() + ": " + header.getValue() + "\"";
        }
        FileLogger.info("Network request: %s\t%s\n\t%s", headersLog, url, (headersCurl + " \"" + url + "\""));
    }

    protected void addStringParam(String key, String value) {
        if (value != null) {
            queryParams.put(key, value);
        }
    }

    protected void addIntParam(String key, int value) {
        queryParams.put(key, String.valueOf(value));
    }

    @SneakyThrows(UnsupportedEncodingException.class)
    private String buildQueryString(String url) {

        // the first parameter starts the query unless the url already has one
        boolean first = !url.contains("?");

        String queryString = "";

        for (Map.Entry<String, String> entry : queryParams.entrySet()) {

            if (first) {
                queryString += "?";
                first = false;
            } else {
                queryString += "&";
            }

            queryString += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");

        }

        return queryString;

    }

    /**
     * A null value is skipped, so optional headers just drop out. An existing header with the same
     * name is overwritten.
     */
    protected void setHeader(String key, String value) {
        if (value != null) {
            httpRequest.setHeader(key, value);
        }
    }

    // URLs
    protected String getBaseUrl(Context context) {
        // Picks the secure URL from the settings only when the connection state is CONNECTED, and
        // the other URL in every other state.
        return NetworkUtils.getConnectionState(context) == ConnectionState.CONNECTED 
        		? getConfig().getApiSecureUrl() 
        		: getConfig().getApiUrl();
    }

    /**
     * addStringParam skips null values, so any setting that is not present is left out of the
     * query.
     */
    private void addSessionParams() {
        addStringParam("tac", getConfig().getDeviceIdentifier());
        addStringParam("refresh", getConfig().getTag());
        addStringParam("vfupdates", getConfig().getVfUpdatesVersion());
    }

    private void addDefaultHeaders() {

        // Runs from the constructors, so each header reflects the settings at the time the request
        // was built, not when it was sent.
        setHeader("User-Agent", getConfig().getAppKey());

        setHeader("Accept", "application/vnd.ssp.widget+json; version=" + AppConfig.beVersion + "; charset=UTF-8");

        setHeader("Accept-Language", getConfig().getLocale());

        if (!AppConfig.noCache) {
            // A null etag adds no If-None-Match header, which means the request is not
            // conditional.
            setHeader("If-None-Match", getEtag());
        }

        if (getConfig().isInitialized()) {
            setHeader("Accept-Encoding", "gzip");
        }

        setHeader("x-application-name", getConfig().getPlatform());
        setHeader("x-platform", getConfig().getOsName());
        setHeader("x-start-version", getConfig().getAppVersion());
        // Fresh random digits for each request object.
        setHeader("x-vf-unique-id", RandomStrings.randomDigits(16));
        // Read from the cookie store at construction. Before the first execute has created the
        // uuid cookie, this can be null and the header is then left out.
        setHeader("vfstart-device-id", cookies.getCookieValue(".portal.example", "x-ssp-uuid"));
        setHeader("vfandroid-device-id", NetworkUtils.getDeviceId());
        setHeader("x-vfstart-previewdate", getConfig().getPreviewDateOverride());
        setHeader("x-sdp-msisdn", AppConfig.msisdn);

    }

    /**
     * Example: conditions whose segments are "a" and "b" give "/a/b"; a null array gives "".
     */
    private void buildServicePath(Condition[] conditions) {
        servicePath = "";

        if (conditions != null) {
            for (Condition condition : conditions) {
                servicePath += "/" + condition.getPathSegment();
            }
        }

    }

    protected void addPathSegment(String pathSegment) {
        pathSegments.add(pathSegment);
    }

    /**
     * Example: segments "x" and "y" give "/x/y"; with no segments the path is "".
     */
    private String buildPath() {

        String path = "";

        Iterator<String> pathSegmentsItr = pathSegments.iterator();

        while (pathSegmentsItr.hasNext()) {
            path += "/" + pathSegmentsItr.next();
        }

        return path;
    }

    /**
     * Only POST requests can carry a body; calling this on a GET request throws
     * UnsupportedOperationException.
     */
    @SneakyThrows(UnsupportedEncodingException.class)
    public void setBody(String body) {
        if (httpRequest instanceof HttpPost) {
            ((HttpPost) httpRequest).setEntity(new StringEntity(body));
        } else {
            throw new UnsupportedOperationException("Cannot set entity for Get requests");
        }
    }

}
