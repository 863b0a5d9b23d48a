/*
 * Base for mappers that take a NetworkResponse, check its HTTP outcome and later add parsed data
 * to a GlobalBulkPacker. Status gates these steps by enum order. A new response resets it to
 * READY, and processData requires READY or later. addDataToDbPacker requires
 * DATA_PROCESSING_COMPLETED or later, which this class never sets itself. Besides its checks,
 * processData stores the response's session cookie through DBPreferences.
 */
package com.ixvoza.smhs.database.mappers;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.exceptions.NetworkNotModifiedException;
import com.ixvoza.smhs.exceptions.NetworkRetryAfterException;
import com.ixvoza.smhs.network.NetworkResponse;

import org.apache.http.Header;

public abstract class BaseMapper {

    // -------- ATTRIBUTES --------
    private ContentResolver contentResolver;
    private NetworkResponse networkResponse;
    /**
     * Null until the constructor calls setNetworkResponse; the status gates call ordinal on it.
     */
    private Status status;

    /**
     * Order matters because the gates compare ordinals: ERROR fails both gates, and
     * DATABASE_UPDATED passes both.
     */
    public enum Status {
        ERROR, READY, DATA_PROCESSING_COMPLETED, DATABASE_UPDATED
    }

    // -------- GETTERS and SETTERS --------
    protected ContentResolver getContentResolver() {
        return contentResolver;
    }

    protected void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    // -------- CONSTRUCTOR and PUBLIC METHODS --------
    public BaseMapper(NetworkResponse networkResponse, ContentResolver contentResolver) {
        setNetworkResponse(networkResponse);
        this.contentResolver = contentResolver;
    }

    public Status getStatus() {
        return status;
    }

    protected void setStatus(Status status) {
        this.status = status;
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    public void setNetworkResponse(NetworkResponse networkResponse) {
        // A new response always restarts the cycle at READY, even after ERROR.
        setStatus(Status.READY);
        this.networkResponse = networkResponse;
    }

    /**
     * The session id is the cookie the response sets (its name=value part), which
     * WifiRequestHandler sends back as the Cookie header; null when no cookie is set.
     */
    private String getWifiSessionid() {
        Header[] setCookieHeaders = getNetworkResponse().getSetCookieHeaders();
        if (setCookieHeaders == null || setCookieHeaders.length == 0)
            return null;
        // Only the first Set-Cookie header is read; for example, "sid=42; Path=/" gives "sid=42".
        return setCookieHeaders[0].getValue().split(";")[0].trim();
    }

    public void processData() throws NetworkMalformedDataException, NetworkException, UnsupportedOperationException {
        // ERROR is the only value below READY.
        if (getStatus().ordinal() < Status.READY.ordinal()) 
            throw new UnsupportedOperationException("Bad status: " + getStatus().toString());
        // With a null response nothing is saved or checked, and the call returns normally.
        if (getNetworkResponse() != null) {
            // The session id is saved before the status code is checked, so it is kept even for
            // 304, 503 or other error responses.
            if (getWifiSessionid() != null)
                DBPreferences.saveVar(contentResolver, "wifi_sessionid", getWifiSessionid());
            // 304 and 503 get their own exceptions, the latter carrying the Retry-After value; any
            // other code except 200 raises NetworkException with that code.
            if (getNetworkResponse().getStatusCode() == 304) {
                throw new NetworkNotModifiedException();
            } else if (getNetworkResponse().getStatusCode() == 503) {
                throw new NetworkRetryAfterException(getNetworkResponse().getRetryAfter());
            } else if (getNetworkResponse().getStatusCode() != 200) {
              throw new NetworkException(getNetworkResponse().getStatusCode());
            }
        }
        return;
    }

    public void addDataToDbPacker(GlobalBulkPacker globalBulkPacker) throws UnsupportedOperationException {
        // Only the status is checked here; nothing is added to the packer.
        if (getStatus().ordinal() < Status.DATA_PROCESSING_COMPLETED.ordinal())
            throw new UnsupportedOperationException("Bad status: " + getStatus().toString());
        return;
    }
}
