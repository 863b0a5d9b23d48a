package com.ixvoza.smhs.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

/**
 * Collapse space animation. Class can be used for collapse animation for the
 * dashboard item. This class sets the specified view height to 0 value.
 */
public class CollapseAnimation extends BaseAnimation {
	
	/**
	 * Height captured at construction; if the view has not been laid out yet this is 0 and the
	 * collapse has no visible effect.
	 */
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
	public CollapseAnimation(View parent, int duration) {
		this(parent, duration, null);
	}
	
	/**
	 * Constructor with three parameters. The first is the parent view that has
	 * the dashboard structure. The second parameter is the animation duration.
	 * The third parameter, see BaseAnimation constant.
	 * 
	 * @param parent
     *            Parent view
	 * @param duration
     *            Animation duration
	 * @param spacePosition
	 *            See BaseAnimation constant
	 */
	public CollapseAnimation(View parent, int duration, Integer spacePosition) {
		super(parent, duration, spacePosition);
		if (getAnimatedView() != null) {
			mViewLayoutParams = getAnimatedView().getLayoutParams();
			mHeight = getAnimatedView().getHeight();
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Height shrinks linearly, e.g. with mHeight 100 and time 0.25 the height is 75. The final
		// frame forces exactly 0 and GONE once, since the framework may deliver time 1.0 more than
		// once.
		if (interpolatedTime < 1.0f) {
			if (getAnimatedView() != null) {
				mViewLayoutParams.height = (int)((1.0f - interpolatedTime) * mHeight);
				getAnimatedView().requestLayout();
			}
		}
		else if (!mWasEndedAlready) {
			if (getAnimatedView() != null) {
				mViewLayoutParams.height = 0;
				getAnimatedView().requestLayout();
				getAnimatedView().setVisibility(View.GONE);
			}
			// Set even without a view so the end branch runs at most once.
			mWasEndedAlready = true;
		}
	}
}
