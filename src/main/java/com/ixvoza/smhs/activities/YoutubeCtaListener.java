/*
 * Sends a debounced click on the video screen's call-to-action view to the activity's ctaClick,
 * and the ButterKnife base class drops clicks that come too quickly.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class YoutubeCtaListener extends DebouncingOnClickListener {
    final YoutubeActivity$$ViewBinder binder;
    final YoutubeActivity activity;

    YoutubeCtaListener(YoutubeActivity$$ViewBinder youtubeActivity$$ViewBinder, YoutubeActivity youtubeActivity) {
        this.binder = youtubeActivity$$ViewBinder;
        this.activity = youtubeActivity;
    }

    /**
     * Called by the base class only for clicks that pass its debounce check.
     */
    @Override
    public void doClick(View view) {
        this.activity.ctaClick();
    }
}
