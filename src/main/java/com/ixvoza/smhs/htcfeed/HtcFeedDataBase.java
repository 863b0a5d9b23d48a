package com.ixvoza.smhs.htcfeed;

import android.content.Context;

import com.htc.feedframework.HtcFeedData;
import com.htc.feedframework.image.FeedImageData;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.ActionHandler;

/**
 * Base class for the blinkfeed items
 * 
 */
public abstract class HtcFeedDataBase extends HtcFeedData {
    public HtcFeedDataBase(long id, Context context, ActionHandler actionHandler, String moduleId) {
        this(id, context, 0, actionHandler, moduleId);
    }
    
    /**
     * Base HTC feed data class. Will add generic information to all the blinkfeed items
     * @param id The id of the blinkFeed item
     * @param context
     * @param backgroundRes The background resource id
     */
    public HtcFeedDataBase(long id, Context context, int backgroundRes, ActionHandler actionHandler, String moduleId) {
        // The feed item id passed by the caller, random when built through HtcFeed.getId.
        super(id);
        
        if (actionHandler != null) {
            // Only items with an action handler are clickable through this intent.
            clickActionIntent = HtcClickReceiverActivity.wrapModule(context, moduleId, null);

            actionHandler.chooseAction();
           
            // The icon is looked up by name from the event type; an unknown name gives resource id
            // 0.
            String drawableName = "dashboards_ic_img_" + actionHandler.getEventType();
            int res1Id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            addImageData(FeedImageData.createPackageResourceImageData(200, context.getPackageName(), res1Id));
    
        }
        
        // 0 means no background image.
        if (backgroundRes != 0) {
            addImageData(FeedImageData.createPackageResourceImageData(100, context.getPackageName(), backgroundRes));
        }
        
        // Timestamp is the creation time, refreshed on every rebuild.
        setTimeStamp(System.currentTimeMillis());
        footerText = context.getString(R.string.blinkfeed_label);
    }
    
}
