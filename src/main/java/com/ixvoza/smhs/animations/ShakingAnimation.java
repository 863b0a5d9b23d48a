/*
 * Drives a shake through a CycleInterpolator over the given duration. The base class receives a
 * null position, so no view is looked up and getAnimatedView returns null. Because of that, each
 * frame only moves toward the final step that sets the end flag.
 */
package com.ixvoza.smhs.animations;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.Transformation;

public class ShakingAnimation extends BaseAnimation {

    private boolean mWasEndedAlready = false;

    public ShakingAnimation(View parent, int threshold, int duration) {
        super(parent, duration, null);
        setDuration(duration);
        // CycleInterpolator(7) maps elapsed time to a sine that repeats seven times, so output
        // swings between -1 and 1.
        setInterpolator(new CycleInterpolator(7));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        View animatedView = getAnimatedView();

        if (interpolatedTime < 1.0f) {
            if (animatedView != null) {
                animatedView.requestLayout();
            }
        } else if (!mWasEndedAlready) {
            if (animatedView != null) {

                animatedView.setAlpha(180f);
                animatedView.requestLayout();
            }
            // The flag keeps the end step to a single run, even if the framework calls again with
            // time 1.0.
            mWasEndedAlready = true;
        }
    }
}
