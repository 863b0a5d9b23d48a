package com.task.pool;

/**
 * Listener notified by a task thread when its task has finished.
 */
public interface TaskListener {

	/**
	 * Called on the worker thread after the task's run returns.
	 */
	public void onTaskFinished(String taskName, Task task);

}
