package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no registry serves.
 * The host activity of a YouTubePlayerView; the stand-in player needs nothing from it beyond
 * being an Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
