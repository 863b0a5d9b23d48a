/*
 * Records a submitted poll answer. It copies the poll id and answer from any PollAnswerInfo, and
 * also the call-to-action link when the object is a PollAnswer.
 */
package com.ixvoza.smhs.event.poll;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.poll.PollAnswer;
import com.ixvoza.smhs.poll.PollAnswerInfo;

import java.util.Map;

public class SubmitEvent extends PollEvent {
    private String answer;
    private String ctaLink;

    public String getAnswer() {
        return answer;
    }

    public String getCtaLink() {
        return ctaLink;
    }

    public SubmitEvent(String action, ViewType viewType, PollAnswerInfo pollAnswer) {
        super(action, viewType, "SUBMIT", pollAnswer.getPollId());

        answer = pollAnswer.getAnswer();

        // Other PollAnswerInfo types leave ctaLink null, so "cta-link" is put with a null value.
        if (pollAnswer instanceof PollAnswer) {
            ctaLink = ((PollAnswer)pollAnswer).getCtaHref();
        }
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("answer", getAnswer());
        params.put("cta-link", getCtaLink());

        return params;
    }
}
