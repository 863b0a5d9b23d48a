/*
 * Builds a request that submits one poll answer: the answer's own href becomes the URL and its
 * JSON form becomes the body, sent with a fixed content type and the environment header.
 */
package com.ixvoza.smhs.e.request;

import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.poll.PollAnswerInfo;
import com.ixvoza.smhs.event.ViewType;

public class AnswerRequest extends BaseRequest {
    private PollAnswerInfo answerItem;

    public AnswerRequest(AppSettings appSettings, PollAnswerInfo answerItem, ViewType viewType) {
        super(appSettings, null, true, viewType);

        // The null check runs only after the base constructor, because the call to super must come
        // first.
        if(answerItem == null) {
            throw new IllegalArgumentException("Answer item is null");
        }

        this.answerItem = answerItem;
        this.setCustomUrl(answerItem.getHref());
        this.setBody(answerItem.toJsonString());
        setHeader("Content-Type", "application/vnd.vodafone.a42+json");
        setHeader("x-request-env", AppConfig.polluxEnv);
    }
}
