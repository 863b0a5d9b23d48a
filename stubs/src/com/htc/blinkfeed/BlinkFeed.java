package com.htc.blinkfeed;

import com.htc.blinkfeed.data.Timeline;

/**
 * Stand-in for the HTC BlinkFeed plug-in SDK (not available here): the factory the plug-in uses to
 * create the timeline it hands back to the feed host.
 */
public final class BlinkFeed {

    private BlinkFeed() {
    }

    public static Timeline createTimeline() {
        return new Timeline();
    }
}
