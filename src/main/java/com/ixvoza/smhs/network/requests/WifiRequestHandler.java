/*
 * Decides whether a request goes over Wi-Fi with a stored session id, and supplies that id as a
 * Cookie header. checkPreconditions must run before getWifiHeaders, since only it loads sessionid;
 * before that, the header value is null.
 */
package com.ixvoza.smhs.network.requests;

import android.content.Context;

import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.exceptions.WifiSessionidNotSetException;
import com.ixvoza.smhs.utils.PhoneManager;

import java.util.HashMap;

public class WifiRequestHandler
{
    private String  sessionid;
    private Context context;

    public WifiRequestHandler(Context context)
    {
        super();
        this.context = context;
    }

    public boolean isWifiConnected()
    {
        return PhoneManager.getWifiState(context, true) == PhoneManager.WifiStatus.CONNECTED;
    }

    /**
     * Returns true only when Wi-Fi is connected and the "wifi_sessionid" preference is set. If
     * Wi-Fi is connected but no id is stored, it throws. If Wi-Fi is not connected, it returns
     * false without clearing sessionid, so an id loaded by an earlier call stays in the field.
     */
    public boolean checkPreconditions() throws WifiSessionidNotSetException
    {
        boolean requiresWifi = false;
        if (isWifiConnected())
        {
            sessionid = DBPreferences.loadVarAsString(context.getContentResolver(), "wifi_sessionid", null);
            if (sessionid == null)
                throw new WifiSessionidNotSetException();
            requiresWifi = true;
        }
        else
            requiresWifi = false;

        return requiresWifi;
    }

    public HashMap<String, String> getWifiHeaders()
    {
        // A new map is built on each call, so callers may change it without affecting later
        // requests.
        HashMap<String, String> authlibHeaders = new HashMap<String, String>();
        authlibHeaders.put("Cookie", sessionid);
        return authlibHeaders;
    }
}
