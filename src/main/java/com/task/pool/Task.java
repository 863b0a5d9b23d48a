/*
 * Runnable base whose subclasses record a failure with setError. After the run, the pool's
 * listener reads isSuccessful and isKeepAlive, and a failed keep-alive task empties the pool's
 * queue.
 */
package com.task.pool;

/**
 * Abstract task that provides basics of asynchronous tasks.
 */
public abstract class Task implements Runnable {

	private boolean keepAlive = false;
	private Exception error = null;

	public Task(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public Exception getError() {
		return error;
	}

	public boolean isSuccessful() {
		return getError() == null;
	}

	protected void setError(Exception error) {
		this.error = error;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

}
