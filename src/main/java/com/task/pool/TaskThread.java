package com.task.pool;

/**
 * Background task thread. Runs a single {@link Task} and reports to the
 * listener when it is done.
 */
public class TaskThread extends Thread {

	/**
	 * {@link TaskListener} Listener notified when the task finishes.
	 */
	TaskListener listener = null;
	Task task = null;

	public TaskThread(Task task, TaskListener listener) {

		super(task);
		this.listener = listener;

		this.task = task;

	}

	/**
	 * Runs the task on this thread. The listener is always called afterwards, including when the
	 * task recorded an error or threw.
	 */
	public void run() {

		try {
			super.run();
		} finally {
			listener.onTaskFinished(this.getName(), task);
		}

	}

}
