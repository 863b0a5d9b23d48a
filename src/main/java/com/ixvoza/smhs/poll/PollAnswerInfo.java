/*
 * Read-only view of a poll answer: poll id, href, answer value and JSON form.
 */
package com.ixvoza.smhs.poll;

public interface PollAnswerInfo {
    public String getPollId();
    public String getHref();
    public String toJsonString();
    public String getAnswer();
}
