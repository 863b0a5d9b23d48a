/*
 * Builds a GET-style request whose URL is the given home URL, sent with an Accept header and the
 * environment header, and an optional etag token passed to the base request.
 */
package com.ixvoza.smhs.e.request;

import android.text.TextUtils;

import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.event.ViewType;

public class PolluxHomeRequest extends BaseRequest {
    private String homeUrl;

    public PolluxHomeRequest(AppSettings appSettings, String homeUrl, ViewType viewType, String etagWebToken) {
        super(appSettings, etagWebToken, false, viewType);

        // Null and empty URLs are both rejected.
        if (TextUtils.isEmpty(homeUrl)) {
            throw new IllegalArgumentException("Pollux Home url is null or empty");
        }

        this.homeUrl = homeUrl;
        this.setCustomUrl(addSessionParams());
        setHeader("Accept", "application/vnd.vodafone.a42+json");
        setHeader("x-request-env", AppConfig.polluxEnv);
    }

    /**
     * Returns the URL unchanged, so homeUrl must be assigned before the call in the constructor.
     */
    public String addSessionParams() {
        return homeUrl;
    }
}
