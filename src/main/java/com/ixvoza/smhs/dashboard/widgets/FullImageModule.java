/*
 * Widget that shows one image filling the full-image dashboard layout, with no text. The image URL
 * is read from the layout JSON, resolved ahead of time by loadImage, and set on the view when
 * rendering.
 */
package com.ixvoza.smhs.dashboard.widgets;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

import org.json.JSONObject;

public class FullImageModule extends DashboardWidget {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public FullImageModule(JSONObject jsonObject) {
        // A missing "imageUrl" gives an empty string, not null.
        imageUrl = jsonObject.optString("imageUrl");
    }

    @Override
    public int getLayoutId(DashboardWidgetBuilder builder) {
        return R.layout.widgets_dashboard_fullimage;
    }

    @Override
    public int getImageWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_fullimage_image_width);
    }

    @Override
    public int getImageHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_fullimage_image_height);
    }

    @Override
    public void loadImage(Context context) {
        // Uses the same URL as createRemoteViews so the image is resolved before rendering; the
        // returned value is not kept.
        getImageUri(context, imageUrl);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, DashboardWidgetBuilder builder) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(builder));
        Uri imageUri = getImageUri(context, imageUrl);
        // If no URI resolves, the image view keeps the layout's own content.
        if (imageUri != null) {
            views.setImageViewUri(R.id.widget_fullimage_image, imageUri);
        }
        return views;
    }
}
