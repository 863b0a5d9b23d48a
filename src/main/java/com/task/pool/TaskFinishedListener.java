/*
 * Runs on each finished task's thread and, holding the pool's tasks lock, decrements the active
 * count. It then empties the queue after a failed keep-alive task, starts more queued tasks, or
 * delivers the callback and wakes a blocked startTasks.
 */
package com.task.pool;

class TaskFinishedListener implements TaskListener {

	final TaskPool pool;

	TaskFinishedListener(TaskPool pool) {
		this.pool = pool;
	}

	@Override
	public void onTaskFinished(String name, Task task) {

		synchronized (pool.tasks) {
			pool.activeCount--;

			if (!task.isSuccessful() && task.isKeepAlive()) {
				pool.clear();

				// Only the last task to finish delivers; earlier ones leave the queue empty, so
				// the final finisher reaches a delivering branch.
				if (pool.callback != null && pool.activeCount < 1)
					pool.callback.deliver();
				pool.tasks.notify();
			} else if (pool.size() > 0)
				pool.startTasks(false);
			else if (pool.activeCount < 1) {
				if (pool.callback != null)
					pool.callback.deliver();
				pool.tasks.notify();
			}

		}
	}
}
