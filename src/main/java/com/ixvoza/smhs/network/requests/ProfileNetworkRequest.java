/*
 * Sends a profile request whose URL path carries the device MCC and, optionally, one attribute
 * name. execute appends the extended fragments first, then sets the raw URL, then calls
 * executeRequest with a Wi-Fi flag that depends on whether an attribute was given.
 */
package com.ixvoza.smhs.network.requests;

import android.accounts.NetworkErrorException;

import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.WifiSessionidNotSetException;
import com.ixvoza.smhs.network.NetworkResponse;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ProfileNetworkRequest extends BaseNetworkRequest
{
    private static final String PROFILE_URL_FRAGMENT = "/profile";
    private String              mcc;
    private String              attribute;

    public ProfileNetworkRequest(NetworkRequestAdditionalData additionalData, WifiRequestHandler authlibRequestHandler)
    {
        super(additionalData, null, authlibRequestHandler, false);
        // The MCC is captured at construction, so a later reload of additionalData does not change
        // the MCC this request sends.
        this.mcc = additionalData.getMcc();
        this.attribute = null;
    }

    public ProfileNetworkRequest(NetworkRequestAdditionalData additionalData, String attribute, WifiRequestHandler authlibRequestHandler)
    {
        super(additionalData, null, authlibRequestHandler, false);
        this.mcc = additionalData.getMcc();
        this.attribute = attribute;
    }

    @Override
    public NetworkResponse execute() throws ClientProtocolException, NetworkException, IOException, NetworkErrorException, WifiSessionidNotSetException
    {
        // A full-profile request passes true; a request for a single attribute passes false. The
        // MCC fragment always comes before the attribute fragment.
        boolean requiresWifi = true;
        addUrlExtendedFragments(mcc);
        if (attribute != null)
        {
            requiresWifi = false;
            addUrlExtendedFragments(attribute);
        }
        setRawUrl(getBaseUrl() + PROFILE_URL_FRAGMENT + getBEVersionFragment());
        return executeRequest(requiresWifi);
    }
}
