/*
 * Feed item that shows only text on a background resource; gauge values and the empty-feed tile
 * use it.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.Context;
import android.text.Html;

import com.ixvoza.smhs.utils.ActionHandler;

public class HtcFeedDataTextOnly extends HtcFeedDataBase {
    public HtcFeedDataTextOnly(long id, String text, int backgroundRes, Context context, ActionHandler actionHandler, String moduleId) {
        super(id, context, backgroundRes, actionHandler, moduleId);
        setViewType(100);
        
        // Markup is stripped, and a null text leaves contentText null.
        contentText = (text == null) ? null : Html.fromHtml(text).toString();
    }
    @Override
    public String toString() {
        return getClass().getSimpleName() + "-id=" + getId();
    }
}
