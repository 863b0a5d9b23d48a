package com.ixvoza.smhs.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

/**
 * Shrink space animation. Class can be used for shrink animation for
 * the dashboard item. This class sets the specified view height to half value
 * of animated view.
 */
public class ShrinkAnimation extends BaseAnimation {
	
	private int 							mHeight;
	private ViewGroup.LayoutParams 			mViewLayoutParams;
	private boolean 						mWasEndedAlready = false;
	
	/**
	 * Constructor with two parameters. The first is the parent view that has
	 * the dashboard structure. The second parameter is the animation duration.
	 * 
	 * @param parent
     *            Parent view
	 * @param duration
     *            Animation duration
	 */
	public ShrinkAnimation(View parent, int duration) {
		// No space position is passed, so no view is ever animated by this constructor.
		super(parent, duration, null);
		if (getAnimatedView() != null) {
			mViewLayoutParams = getAnimatedView().getLayoutParams();
			mHeight = getAnimatedView().getHeight();
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Over the first half, height falls linearly to about half, e.g. 100 at time 0.5 gives 50.
		// After that it is pinned at mHeight / 2 and made INVISIBLE, which still reserves the
		// space.
		if (interpolatedTime <= 0.5f) {
			if (getAnimatedView() != null) {
				mViewLayoutParams.height = (int)((1.0f - interpolatedTime) * mHeight);
				getAnimatedView().requestLayout();
			}
		}
		else if (!mWasEndedAlready) {
			if (getAnimatedView() != null) {
				mViewLayoutParams.height = mHeight / 2;
				getAnimatedView().requestLayout();
				getAnimatedView().setVisibility(View.INVISIBLE);
			}
			mWasEndedAlready = true;
		}
	}
}
