package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerView, which no registry serves (the
 * real one drives the YouTube app's player service). It plays no media: it shows the cued video
 * id, and reports the player's states on the main thread as the real player does: initialised,
 * loading and loaded after cueVideo, started and at once ended after play.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView screen;
    private Player player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        // This stub takes any context, unlike the real view, which throws when its context is not
        // a YouTubeBaseActivity.
        super(context, attrs);
        screen = new TextView(context);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                if (player == null) {
                    player = new Player();
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private String videoId;
        private PlayerStateChangeListener listener;

        @Override
        public void cueVideo(final String videoId) {
            this.videoId = videoId;
            screen.setText(videoId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    listener.onLoading();
                    if (TextUtils.isEmpty(videoId)) {
                        listener.onError(ErrorReason.NOT_PLAYABLE);
                    } else {
                        listener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void play() {
            if (TextUtils.isEmpty(videoId)) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoStarted();
                    }
                    // No media is played, so the video ends right after it starts.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onVideoEnded();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
