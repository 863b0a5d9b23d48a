/*
 * Builds a request for the next item at a given URL, sending the Accept and environment headers,
 * plus up to three integer parameters describing usage since the last statistics reset and last
 * app use.
 */
package com.ixvoza.smhs.e.request;

import android.text.TextUtils;

import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.event.ViewType;

public class PolluxMyNextItemRequest extends BaseRequest {
    private String url;

    public PolluxMyNextItemRequest(AppSettings appSettings, String url, int daysSinceStatisticsReset, int userActionsSinceStatisticsReset, int daysSinceLastUsed, ViewType viewType, String etagWebToken) {
        super(appSettings, etagWebToken, false, viewType);

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Pollux MyNextItem url is null or empty");
        }

        this.url = url;
        // The URL must be assigned before addSessionParams runs, since that method simply returns
        // it.
        this.setCustomUrl(addSessionParams());
        setHeader("Accept", "application/vnd.vodafone.a42+json");
        setHeader("x-request-env", AppConfig.polluxEnv);

        // Any negative count means the parameter is left out; 0 is still sent, so
        // daysSinceLastUsed of -1 adds nothing while 0 adds "days-since-app-last-used" with value
        // 0.
        if (daysSinceStatisticsReset >= 0)
            addIntParam("days-since-statistics-reset", daysSinceStatisticsReset);

        if (userActionsSinceStatisticsReset >= 0)
            addIntParam("user-actions-since-statistics-reset", userActionsSinceStatisticsReset);

        if (daysSinceLastUsed >= 0)
            addIntParam("days-since-app-last-used", daysSinceLastUsed);
    }

    public String addSessionParams() {
        return url;
    }
}
