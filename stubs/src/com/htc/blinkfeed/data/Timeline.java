package com.htc.blinkfeed.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the HTC BlinkFeed plug-in SDK (not available here): the stories a plug-in returns to
 * the feed host, in the order they were added.
 */
public class Timeline {

    private final List<Story> stories = new ArrayList<Story>();

    public void addStory(Story story) {
        stories.add(story);
    }

    /** Read by the feed host stand-in. */
    public List<Story> getStories() {
        return Collections.unmodifiableList(stories);
    }
}
