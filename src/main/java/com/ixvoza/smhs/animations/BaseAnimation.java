package com.ixvoza.smhs.animations;

import android.view.View;
import android.view.animation.Animation;

import com.ixvoza.smhs.R;

/**
 * Help class reading of the target position, animated view. This class is brand
 * base animation. Give the target position parameters are read out, and through
 * it owned view on which the animation will be used, based on the operating.
 */
public class BaseAnimation extends Animation {

	/**
	 * Animation duration constant
	 */
	public static final int ANIM_DURATION = 200;

	/**
	 * Target position constants
	 */
	public static final int SPACE_POSITION_ABOVE = 0, SPACE_POSITION_UNDER = 1;

	/**
	 * Stays null when no space position was given or the spacer id is not found; subclasses must
	 * check for null before use.
	 */
	private View mAnimatedView;

	/**
	 * Base animation constructor. Input parameter determines the view on which
	 * the animation will be used, and the position of the animation target.
	 * 
	 * @param parent
	 *            Parent view
	 * @param duration
	 *            Animation duration
	 * @param spacePosition
	 *            Animated view position (see BaseAnimation constant
	 *            SPACE_POSITION_***). If set to null, no view is animated.
	 */
	public BaseAnimation(View parent, int duration, Integer spacePosition) {
		super();
		setDuration(duration);
		// Any value other than SPACE_POSITION_ABOVE, including unknown numbers, selects the spacer
		// under the item.
		if (spacePosition != null) {
			mAnimatedView = parent
					.findViewById(spacePosition == SPACE_POSITION_ABOVE ? R.id.dashboard_spacer_above
							: R.id.dashboard_spacer_under);
		}
	}

	/**
	 * Method for gain owner view objects created by constructor.
	 * 
	 * @return View which determines the target position.
	 */
	protected View getAnimatedView() {
		return mAnimatedView;
	}

}
