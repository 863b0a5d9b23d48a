/*
 * Plays the video of a stored VideoWidget module in an embedded YouTube player, shown with the
 * module's title and a call-to-action button. Each intent supplies a module id and a view type;
 * the module is loaded, its texts are set, and the player is initialized. On success the video is
 * cued, then played once it has loaded. The activity closes when the video ends, on close or back,
 * or after the call to action notifies the module's handler.
 */
package com.ixvoza.smhs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.log.FileLogger;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.dashboard.widgets.VideoWidget;

public class YoutubeActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {

    @Bind(R.id.video_label) TextView videoLabel;
    @Bind(R.id.video_close) ImageView mBtClose;
    @Bind(R.id.video_cta) Button mBtCta;

    private static final String VIDEO_KEY = "YOUR_YOUTUBE_API_KEY";

    private ViewType viewType;

    private YouTubePlayer player;

    private VideoWidget videoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        ButterKnife.bind(this);
        // The first launch goes through the same path as later intents.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            try {
                // Reads the extra named viewType; a missing or unknown value falls back to
                // WIDGET_BIG.
                viewType = ViewType.valueOf(intent.getStringExtra("viewType"));
            }catch(Exception e){
                viewType  = ViewType.WIDGET_BIG;
            }

            // The cast throws if the module is not a VideoWidget. This failure, and any other
            // failure in this block, is logged and closes the activity.
            videoData = (VideoWidget)
                    ContentDatabase.loadModule(getBaseContext(),
                            intent.getStringExtra("moduleId"));

            super.onNewIntent(intent);

            videoLabel.setText(videoData.getTitle());
            mBtCta.setText(videoData.getButtonLabel(getBaseContext()));
            getYoutubeProvider().initialize(VIDEO_KEY, this);

        } catch (Exception e) {
            FileLogger.logExceptionWithMessage(e, "Youtube pop up new intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        closeClick();
    }

    @OnClick(R.id.video_close)
    public void closeClick() {
        this.finish();
    }

    @OnClick(R.id.video_cta)
    public void ctaClick() {
        videoData.notifyHandler(viewType);
        finish();
    }

    protected YouTubePlayer.Provider getYoutubeProvider() {
        // The layout view with this id must implement YouTubePlayer.Provider, or the cast throws.
        return (YouTubePlayer.Provider) ButterKnife.findById(this, R.id.video_youtube);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player keeps its earlier state, so the video is cued only for a new player.
        // The state listener and the player field are set together in the same branch, and only
        // player callbacks reach onLoaded.
        if(!wasRestored) {
            youTubePlayer.cueVideo(videoData.getVideoId());
            youTubePlayer.setPlayerStateChangeListener(this);

            player = youTubePlayer;
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Request code 1 ties the error dialog to onActivityResult, which retries
            // initialization.
            result.getErrorDialog(this, 1).show();
        } else {
            FileLogger.error("Error loading player: %s", result.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried for code 1 whatever the result code is.
        if (requestCode == 1) {
            getYoutubeProvider().initialize(VIDEO_KEY, this);
        }
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String s) {
        // Playback starts only after the cued video has loaded.
        player.play();
    }

    @Override
    public void onAdStarted() {
        FileLogger.info("Youtube advertisement");
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
        this.finish();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
    }

}
