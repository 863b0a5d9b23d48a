/*
 * Widget with an icon, a title and a three-level gauge, read from layout JSON. The level picks
 * both the gauge drawable and which of three text views shows the HTML text; the other two views
 * are hidden. Image handling follows the same pattern as the other image widgets: loadImage
 * resolves the URL early, and createRemoteViews resolves it again and sets it only when found.
 */
package com.ixvoza.smhs.dashboard.widgets;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

import java.util.Locale;

import org.json.JSONObject;

public class ImageTitleGaugeModule extends DashboardWidget {
    private String title;
    private String text;
    /**
     * Set only by the JSON constructor; the protected constructor leaves it null.
     */
    private WidgetLevel level;
    private String imageUrl;

    /**
     * Leaves all fields null for subclasses to fill.
     */
    protected ImageTitleGaugeModule() {
    }

    public ImageTitleGaugeModule(JSONObject object) {
        // Falls back from "title" to "serviceName", and to an empty string when both are absent.
        title = object.optString("title", null);
        if (title == null) {
            title = object.optString("serviceName");
        }
        text = object.optString("text");
        // Upper-cases the level with Locale.US so parsing does not depend on the device locale.
        // For example, "medium" becomes MEDIUM and a missing level becomes LOW. A value outside
        // LOW, MEDIUM and HIGH makes valueOf throw IllegalArgumentException, which ModuleFactory
        // turns into an ErrorModule.
        level = WidgetLevel.valueOf(object.optString("level", "LOW").toUpperCase(Locale.US));
        imageUrl = object.optString("imageUrl", null);
    }

    @Override
    public int getLayoutId(DashboardWidgetBuilder builder) {
        return R.layout.widgets_dashboard_imagetitlegauge;
    }

    @Override
    public int getImageWidth(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.widget_imagetitlegauge_icon_width);
    }

    @Override
    public int getImageHeight(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.widget_imagetitlegauge_icon_height);
    }

    @Override
    public void loadImage(Context context) {
        getImageUri(context, imageUrl);
    }

    @Override
    public RemoteViews createRemoteViews(final Context context,
            final DashboardWidgetBuilder builder) {
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(builder));
        Uri imageUri = getImageUri(context, imageUrl);
        if (imageUri != null) {
            view.setImageViewUri(R.id.widget_imagetitlegauge_icon, imageUri);
        }
        view.setTextViewText(R.id.widget_imagetitlegauge_name, title);

        // Each branch sets the matching gauge drawable, fills only its own text view, and sets
        // visibility on all three. A recycled view therefore never shows text left over from a
        // different level.
        switch (level) {
            case HIGH:
                view.setImageViewResource(R.id.widget_imagetitlegauge_gauge, R.drawable.gauge_high);
                view.setTextViewText(R.id.widget_imagetitlegauge_text_high,
                        Html.fromHtml(text));
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_low, View.GONE);
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_mid, View.GONE);
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_high, View.VISIBLE);
                break;

            case MEDIUM:
                view.setImageViewResource(R.id.widget_imagetitlegauge_gauge,
                        R.drawable.gauge_medium);
                view.setTextViewText(R.id.widget_imagetitlegauge_text_mid,
                        Html.fromHtml(text));
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_low, View.GONE);
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_mid, View.VISIBLE);
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_high, View.GONE);
                break;

            // Covers LOW.
            default:
                view.setImageViewResource(R.id.widget_imagetitlegauge_gauge, R.drawable.gauge_low);
                view.setTextViewText(R.id.widget_imagetitlegauge_text_low,
                        Html.fromHtml(text));
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_low, View.VISIBLE);
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_mid, View.GONE);
                view.setViewVisibility(R.id.widget_imagetitlegauge_text_high, View.GONE);
                break;
        }

        return view;
    }

}
