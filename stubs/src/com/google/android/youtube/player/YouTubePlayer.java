package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer, which no registry serves. Only the
 * members this app calls: a provider initialises a player, the player cues and plays a video and
 * reports its states to a PlayerStateChangeListener. YouTubePlayerView implements both sides.
 */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    void play();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Only NOT_PLAYABLE is defined in this stub; the real enum has more reasons.
     */
    enum ErrorReason {
        /** The cued video id is empty, so there is nothing to load. */
        NOT_PLAYABLE
    }
}
