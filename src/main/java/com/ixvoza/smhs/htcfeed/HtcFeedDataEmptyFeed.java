/*
 * Feed tile shown when a refresh produced no items: it shows the feed label as its text, opens the
 * app on click, and takes its image from a resource.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.Context;

import com.htc.feedframework.image.FeedImageData;
import com.ixvoza.smhs.R;

/**
 * Class that will hold information about a "message" blinkfeed (no information)
 * 
 */
public class HtcFeedDataEmptyFeed extends HtcFeedDataTextOnly {
    public HtcFeedDataEmptyFeed(long id, int background, Context context) {
        super(id, context.getString(R.string.blinkfeed_label), background, context, null, null);

        // The base constructor set no click intent because the action handler is null, so the tile
        // launches this app's own entry activity instead.
        clickActionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        addImageData(FeedImageData.createPackageResourceImageData(200, context.getPackageName(), R.drawable.vodafone_discover));
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "-id=" + getId();
    }
}
