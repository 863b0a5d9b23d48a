/*
 * Generic widget made of an icon, a title and an HTML description, read from layout JSON and drawn
 * into the flexible dashboard layout. Subclasses call the JSON constructor first and then replace
 * the description through setDescription. loadImage and createRemoteViews both pass the same image
 * URL to getImageUri.
 */
package com.ixvoza.smhs.dashboard.widgets;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

import org.json.JSONObject;

public class FlexibleModule extends DashboardWidget {
    private String title;
    private String description;
    private String imageUrl;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Leaves title, description and image URL null so subclasses such as ErrorModule can fill in
     * their own values.
     */
    protected FlexibleModule() {
    }

    public FlexibleModule(JSONObject jsonObject) {
        // Uses "title" when present and otherwise "serviceName". optString without a default
        // yields an empty string when that key is also missing.
        title = jsonObject.optString("title", null);
        if (title == null) {
            title = jsonObject.optString("serviceName");
        }
        description = jsonObject.optString("description");
        // A null default here, unlike description, lets a missing image stay null rather than
        // become an empty string.
        imageUrl = jsonObject.optString("imageUrl", null);
    }

    @Override
    public int getLayoutId(DashboardWidgetBuilder builder) {
        return R.layout.widgets_dashboard_flexible;
    }

    @Override
    public int getImageWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_flexible_icon_width);
    }

    @Override
    public int getImageHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_flexible_icon_height);
    }

    @Override
    public void loadImage(Context context) {
        // Resolves the icon ahead of rendering and discards the result; createRemoteViews asks for
        // the same URL again.
        getImageUri(context, imageUrl);
    }

    @Override
    public RemoteViews createRemoteViews(final Context context,
            final DashboardWidgetBuilder builder) {
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(builder));
        Uri imageUri = getImageUri(context, imageUrl);
        // With no resolved image, the icon keeps whatever the layout defines.
        if (imageUri != null) {
            view.setImageViewUri(R.id.widget_flexible_icon, imageUri);
        }
        view.setTextViewText(R.id.widget_flexible_name, title);
        // The description is treated as HTML, so tags in the JSON text show up as formatting.
        view.setTextViewText(R.id.widget_flexible_text, Html.fromHtml(description));
        return view;
    }

}
