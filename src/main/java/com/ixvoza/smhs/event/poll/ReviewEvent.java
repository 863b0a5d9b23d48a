/*
 * Poll event with view "NREVIEW" that sends the user's review text as "review-text" alongside the
 * poll id.
 */
package com.ixvoza.smhs.event.poll;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public class ReviewEvent extends PollEvent {
    private String reviewText;

    public String getReviewText() {
        return reviewText;
    }

    public ReviewEvent(String action, ViewType viewType, String pollId, String reviewText) {
        super(action, viewType, "NREVIEW", pollId);

        // The text is stored unchanged, and a null value reaches the parameter map as null.
        this.reviewText = reviewText;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("review-text", getReviewText());

        return params;
    }
}
