package com.htc.blinkfeed.provider;

import android.accounts.Account;

import com.htc.blinkfeed.data.Timeline;

/**
 * Stand-in for the HTC BlinkFeed plug-in SDK (not available here): what the feed host calls, off its
 * main thread, to get a plug-in's stories; a null timeline keeps what the host already shows.
 */
public interface TimelineProvider<T> {
    Timeline getTimeline(Account account, String locale, T id);
}
