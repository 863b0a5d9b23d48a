package com.htc.feedframework;

import android.content.Intent;

import com.htc.feedframework.image.FeedImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old HTC feed framework SDK (not available here): one item of the feed, with its
 * view type, time stamp, texts, images and the intent the feed host starts when it is tapped.
 */
public class HtcFeedData {

    private final long id;
    private int viewType;
    private long timeStamp;
    private final List<FeedImageData> images = new ArrayList<FeedImageData>();

    protected Intent clickActionIntent;
    protected String footerText;
    protected String contentText;

    public HtcFeedData(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void addImageData(FeedImageData imageData) {
        images.add(imageData);
    }
}
