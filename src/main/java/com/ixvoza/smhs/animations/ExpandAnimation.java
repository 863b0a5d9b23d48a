package com.ixvoza.smhs.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

/**
 * Expand space animation. Class can be used for expand animation for the
 * dashboard item. This class sets the specified view height to the height
 * of the parent view.
 */
public class ExpandAnimation extends BaseAnimation {

	private int mHeight;
	private ViewGroup.LayoutParams mViewLayoutParams;
	private boolean mWasEndedAlready = false;

	/**
	 * Constructor with two parameters. The first is the parent view that has
	 * the dashboard structure. The second parameter is the animation duration.
	 * 
	 * @param parent
	 *            Parent view
	 * @param duration
	 *            Animation duration
	 */
	public ExpandAnimation(View parent, int duration) {
		this(parent, duration, null);
		// Overrides the height taken in the delegated constructor; with no spacer view the value
		// is unused.
		mHeight = parent.getHeight();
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
	public ExpandAnimation(View parent, int duration, Integer spacePosition) {
		super(parent, duration, spacePosition);
		if (getAnimatedView() != null) {
			// The view is hidden while its height is zeroed so it starts collapsed, then shown
			// again to grow from 0.
			getAnimatedView().setVisibility(View.GONE);
			mViewLayoutParams = getAnimatedView().getLayoutParams();
			mHeight = parent.getHeight();
			mViewLayoutParams.height = 0;
			getAnimatedView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			if (getAnimatedView() != null) {
				// E.g. parent height 400 at time 0.5 gives 200; the last frame sets the full
				// height exactly, since truncation could fall short.
				mViewLayoutParams.height = (int) (mHeight * interpolatedTime);
				getAnimatedView().requestLayout();
			}
		} else if (!mWasEndedAlready) {
			if (getAnimatedView() != null) {
				mViewLayoutParams.height = mHeight;
				getAnimatedView().requestLayout();
			}
			mWasEndedAlready = true;
		}
	}
}
