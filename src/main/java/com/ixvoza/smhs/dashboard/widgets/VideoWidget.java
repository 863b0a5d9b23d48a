/*
 * Shows a video widget. The constructor reads the title, video id and provider from JSON.
 * createRemoteViews renders the title, a cached thumbnail from the data key "image_url" (or a
 * placeholder) and an upper-cased button label. playVideo reports a play event, marks the widget
 * as played in its stored data, then opens the video according to its provider and refreshes the
 * UI.
 */
package com.ixvoza.smhs.dashboard.widgets;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.dashboard.PlayEvent;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;
import com.app.log.FileLogger;

import java.util.Locale;

import org.json.JSONObject;

public class VideoWidget extends DashboardWidget {

	private String title;
	private String videoId;
	private String provider;

	public String getTitle() {
		return title;
	}
	public String getVideoId() {
		return videoId;
	}


	public VideoWidget(JSONObject json) {
        // The null fallback lets a missing title key fall through to serviceName.
        title = json.optString("title", null);
        if (title == null) {
            title = json.optString("serviceName");
        }
        videoId = json.optString("videoId");
        // Locale.US keeps the upper-casing independent of the device language; a missing provider
        // becomes an empty string, which plays nothing.
        provider = json.optString("videoProvider").toUpperCase(Locale.US);
    }

    @Override
	public int getLayoutId(DashboardWidgetBuilder builder) {
        return R.layout.widgets_dashboard_video;
    }

    @Override
	public int getClickViewId() {
        return R.id.widget_video_play;
    }

    @Override
	public String getActionName() {
        return "playvideo";
    }

    @Override
	public int getImageWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_video_image_width);
    }

    @Override
	public int getImageHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_video_image_height);
    }

    @Override
	public void loadImage(Context context) {
        // Only the load at the video thumbnail size matters here; the returned Uri is discarded.
        getImageUri(context, getDataValue("image_url"));
    }

    @Override
    public RemoteViews createRemoteViews(Context context, DashboardWidgetBuilder builder) {
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(builder));
        view.setTextViewText(R.id.widget_video_name, title);
        Uri imageUri = getImageUri(context, getDataValue("image_url"));
        // With no image url or no loaded image, the layout shows the placeholder drawable instead.
        if (imageUri == null) {
            view.setImageViewResource(R.id.widget_video_image, R.drawable.dashboard_fullimage_img_placeholder);
        } else {
            view.setImageViewUri(R.id.widget_video_image, imageUri);
        }
        String buttonLabel = getButtonLabel(context);
        // The label follows the handler status through getButtonLabel and is upper-cased in the
        // device locale.
        view.setTextViewText(R.id.widget_video_action_text, buttonLabel.toUpperCase(Locale.getDefault()));
        return view;
    }

    public void playVideo(Context context, ViewType viewType) {
        SmapiManager.sendEvent(new PlayEvent(NetworkUtils.getBearer(context), viewType, this));

        // The played flag is stored and persisted before the provider check, so it is recorded
        // even when no player opens.
        putData("played", true);
        ContentDatabase.updateModuleExtra(context.getContentResolver(), this);

        if ("youtube".equalsIgnoreCase(provider)) {
            Navigator.openYoutube(context, getWidgetId());
        } else if ("vimeo".equalsIgnoreCase(provider)) {
            Navigator.openUri(context, getVideoUrl());
        } else {
            FileLogger.warn("Play Video - bad provider: %s", provider);
            // Unknown providers return before the UI refresh.
            return;
        }

        Navigator.startUiRefresh(context, viewType);
    }

    public String getVideoUrl() {
        if ("youtube".equalsIgnoreCase(provider)) {
            return String.format(Locale.US, "http://www.youtube.com/watch?v=%s", getVideoId());
        } else if ("vimeo".equalsIgnoreCase(provider)) {
            return String.format(Locale.US, "http://player.vimeo.com/video/%s", getVideoId());
        }
        return null;
    }
	
}
