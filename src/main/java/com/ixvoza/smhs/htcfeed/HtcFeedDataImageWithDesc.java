/*
 * Feed item with a background, an optional remote avatar image and a text description.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.Context;
import android.text.Html;

import com.htc.feedframework.image.FeedImageData;
import com.ixvoza.smhs.utils.ActionHandler;
import com.ixvoza.smhs.utils.Utils;

public class HtcFeedDataImageWithDesc extends HtcFeedDataBase {
    public HtcFeedDataImageWithDesc(long id, String avatarImageUri, String desc, int backgroundRes, Context context, ActionHandler actionHandler, String moduleId) {
        super(id, context, backgroundRes, actionHandler, moduleId);
            
        if (!Utils.isStringEmpty(avatarImageUri)) {
            // The view type depends on whether an avatar URI is present: 105 with one, 100
            // without.
            setViewType(105);
            addImageData(FeedImageData.createRemotePathImageData(300, avatarImageUri));
        } else {
            setViewType(100);
        }
        
        // Html.fromHtml strips markup, so the description is stored as plain text; a null
        // description leaves contentText null.
        contentText = (desc == null) ? null : Html.fromHtml(desc).toString();
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "-id=" + getId();
    }
}
