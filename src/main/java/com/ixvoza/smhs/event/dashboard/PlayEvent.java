/*
 * Tracks playback on a video widget. Besides the target URI taken from the action URL, it records
 * the widget's video URL and sends it as "video-url".
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.VideoWidget;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public class PlayEvent extends ModuleTargetEvent {
    private String videoUrl;

    /**
     * This public setter lets the URL be replaced after construction, any time before parameters
     * are built.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public PlayEvent(String action, ViewType viewType, VideoWidget widget) {
        super(action, viewType, "PLAY", widget, false);

        setVideoUrl(widget.getVideoUrl());
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("video-url", getVideoUrl());

        return params;
    }
}
