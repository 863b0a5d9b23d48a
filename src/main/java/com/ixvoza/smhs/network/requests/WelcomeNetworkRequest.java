/*
 * Sends a module's welcome request: it sets the backend method from the inherited correctMethod,
 * then appends the module id and "welcome" as extended URL fragments, and always executes without
 * requiring Wi-Fi.
 */
package com.ixvoza.smhs.network.requests;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.network.NetworkResponse;

public class WelcomeNetworkRequest extends DashboardNetworkRequest
{
    private static final String WELCOME_URL_FRAGMENT = "welcome";

    public WelcomeNetworkRequest(NetworkRequestAdditionalData additionalData, AttributeItem[] attributes, RawModuleItem rawModuleItem, WifiRequestHandler authlibRequestHandler)
    {
        // The Wi-Fi handler is passed on only for customer-specific modules and replaced by null
        // otherwise; rawModuleItem is dereferenced here, so it must not be null.
        super(additionalData, attributes, rawModuleItem, rawModuleItem.isCustomerSpecific() ? authlibRequestHandler : null);
    }

    @Override
    public NetworkResponse execute() throws Exception
    {
        setUrlBEMethod(correctMethod);
        addUrlExtendedFragments(moduleId);
        addUrlExtendedFragments(WELCOME_URL_FRAGMENT);
        return executeRequest(false);
    }
}
