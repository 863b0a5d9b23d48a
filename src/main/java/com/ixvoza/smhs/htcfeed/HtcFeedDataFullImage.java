/*
 * Feed item made of one remote image, fetched from the URL built by getImageUrl.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.Context;

import com.htc.feedframework.image.FeedImageData;
import com.ixvoza.smhs.utils.ActionHandler;
import com.ixvoza.smhs.utils.Utils;

public class HtcFeedDataFullImage extends HtcFeedDataBase {
    public HtcFeedDataFullImage(long id, String imageUri, Context context, ActionHandler actionHandler, String moduleId) {
        super(id, context, actionHandler, moduleId);
        
        setViewType(101);
        
        // With an empty URI no remote image is added, and only the event icon from the base
        // constructor remains.
        if (!Utils.isStringEmpty(imageUri)) {
            addImageData(FeedImageData.createRemotePathImageData(100, imageUri));   
        }
    }
    @Override
    public String toString() {
        return getClass().getSimpleName() + "-id=" + getId();
    }
}
