package com.ixvoza.lib.sec.network;

import com.ixvoza.lib.sec.utils.LogUtils;

/**
 * An exception used to communicate what needs to occur when things go wrong
 * with the service and we have to wait to continue.
 *
 */
public final class SecProtocolException extends Exception {

	/**
	 * Fixed so serialised instances stay compatible while the fields do not change.
	 */
	private static final long serialVersionUID = -2513718499932818319L;

	/**
	 * The action to perform now,
	 *
	 */
	public static enum Action {
		/**
		 * Sleep until internet is available.
		 */
		WAIT_FOR_INTERNET,
		
		/**
		 * Sleep until mobile internet is available.
		 */
		WAIT_FOR_MOBILE_INTERNET,
		
		/**
		 * Wait for the amount of time specified in the duration.
		 */
		WAIT,
		
		/**
		 * Let the service restart the process at the client registration step.
		 */
		RESET,

		/**
		 * Let the service sleep until default sync time.
		 */
		SLEEP,

		/**
		 * Let the service clean apix token
		 */
		RESET_APIX_TOKEN
	}

	private Action mAction;
	private Long mDuration;
	private String mDescription = null;

	/**
	 * Constructs an exception indicating what action to perform next and the
	 * duration to do it.
	 *
	 * @param action   The action to perform.
	 * @param duration the duration of the action to perform.
	 * @param description The reason for the exception
	 */
	public SecProtocolException(final Action action, final Long duration, final String description) {
		// No message or cause is given to the superclass; the reason lives only in
		// getDescription(), and getMessage() returns null.
		super();
		// Every construction is logged, so each failed request is logged here as well as by
		// whoever throws.
		LogUtils.i(description);
		this.mAction = action;
		this.mDuration = duration;
		this.mDescription = description;
	}

	/**
	 * The action to perform.
	 *
	 * @return action to perform
	 */
	public Action getAction() {
		return this.mAction;
	}

	/**
	 * The duration to wait for, if the {@link Action} is set to {@link Action#WAIT}.
	 *
	 * @return duration to wait for.
	 */
	public Long getDuration() {
		// May be null even for WAIT, as server-error statuses pass no duration; callers need their
		// own default.
		return this.mDuration;
	}
	
	/**
	 * The description of the exception.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return this.mDescription;
	}
}
