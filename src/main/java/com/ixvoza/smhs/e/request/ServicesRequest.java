/*
 * A GET request to the "/services" endpoint, made conditional on the stored configuration etag.
 */
package com.ixvoza.smhs.e.request;

import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.event.ViewType;

public class ServicesRequest extends BaseRequest {

    public ServicesRequest(AppSettings configuration, Condition[] conditions, ViewType listener) {
        super(configuration, conditions, configuration.getConfigurationEtag(), false, listener);
        setEndpoint("/services");
    }

}
