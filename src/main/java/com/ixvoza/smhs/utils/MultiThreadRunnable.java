package com.ixvoza.smhs.utils;

/**
 * Subclasses report failure by calling setException. The manager checks isSuccessful after run()
 * returns.
 */
public abstract class MultiThreadRunnable implements Runnable {
	
	/** If any exception occurred while executing runnable. */
	private Exception exception = null;
	
	/** Flag instructing the parent {@link MultiThreadManager} to clear its pending tasks if this runnable fails. */
	private boolean clearOnException = false;
	
	public Exception getException() {
		return exception;
	}
	
	public boolean isSuccessful() {
		// Success means only that no exception was recorded.
		return getException() == null;
	}
	
	protected void setException(Exception exception) {
		this.exception = exception;
	}

	public boolean isClearOnException() {
		return clearOnException;
	}

	/** The purpose of the flag is to inform the threadListener in {@link MultiThreadManager}, to clear the incoming tasks, if any error occurred. */
	public void setClearOnException(boolean clearOnException) {
		this.clearOnException = clearOnException;
	}

	/**
	 * The flag is set at construction but can be changed later with setClearOnException.
	 */
	public MultiThreadRunnable(boolean clearOnException) {
		this.clearOnException = clearOnException;
	}
}
