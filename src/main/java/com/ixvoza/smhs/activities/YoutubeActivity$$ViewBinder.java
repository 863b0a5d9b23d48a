/*
 * Binds YoutubeActivity's title label, close image and call-to-action button by id, and attaches a
 * listener to each of the two clickable views; the descriptions name closeClick and ctaClick as
 * the handlers. unbind clears the three fields.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.ixvoza.smhs.R;

public class YoutubeActivity$$ViewBinder<T extends YoutubeActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_label, "field 'videoLabel'");
    target.videoLabel = finder.castView(view, R.id.video_label, "field 'videoLabel'");
    // The close control is an image, so castView assigns it to an ImageView field rather than a
    // Button.
    view = finder.findRequiredView(source, R.id.video_close, "field 'mBtClose' and method 'closeClick'");
    target.mBtClose = finder.castView(view, R.id.video_close, "field 'mBtClose'");
    view.setOnClickListener(new YoutubeCloseListener(this, target));
    view = finder.findRequiredView(source, R.id.video_cta, "field 'mBtCta' and method 'ctaClick'");
    target.mBtCta = finder.castView(view, R.id.video_cta, "field 'mBtCta'");
    view.setOnClickListener(new YoutubeCtaListener(this, target));
  }

  @Override public void unbind(T target) {
    target.videoLabel = null;
    target.mBtClose = null;
    target.mBtCta = null;
  }
}
