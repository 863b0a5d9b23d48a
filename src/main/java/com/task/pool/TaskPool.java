/*
 * Queues Task objects and runs each on its own TaskThread, with at most maxThreads running at
 * once. startTasks launches threads up to that limit and can block until the queue is empty and no
 * task is active. TaskFinishedListener shares the tasks lock, starts further tasks as each one
 * finishes, and delivers the callback at the end.
 */
package com.task.pool;

import java.util.ArrayList;
import java.util.List;

public class TaskPool {

	/**
	 * Doubles as the pool's lock and wait monitor. activeCount is only changed while it is held,
	 * and add() takes the lock as well.
	 */
	final List<Task> tasks = new ArrayList<Task>();

	/**
	 * Non-null only when the queue is not blocking. It keeps every added task until clearUnique,
	 * so a task already dequeued for running is still rejected by add.
	 */
	private List<Task> uniqueTasks = null;

	int activeCount = 0;
	Callback callback = null;
	private TaskListener listener = new TaskFinishedListener(this);

	private int maxThreads;

	public TaskPool(boolean isBlockingQueue, int maxThreadsAllowed, Callback callback) {
		this(isBlockingQueue, maxThreadsAllowed);
		setCallback(callback);
	}

	/**
	 * A maxThreadsAllowed below 1 throws, because no task could ever start.
	 */
	public TaskPool(boolean isBlockingQueue, int maxThreadsAllowed) {

		if (!isBlockingQueue)
			uniqueTasks = new ArrayList<Task>();

		// Check boundaries
		if (maxThreadsAllowed < 1)
			throw new IllegalArgumentException("Bad argument: maxThreadsAllowed");

		// Set # of max threads
		this.maxThreads = maxThreadsAllowed;

	}

	public boolean add(Task task) {
		boolean isAdded = false;
		synchronized (tasks) {
			if (isUnique() && uniqueTasks.contains(task)) {
				isAdded = false;
			} else {
				tasks.add(task);

				if (isUnique()) {
					uniqueTasks.add(task);
				}

				isAdded = true;
			}
		}

		return isAdded;
	}

	public int size() {
		synchronized (tasks) {
			return tasks.size();
		}
	}

	public void clear() {
		synchronized (tasks) {
			tasks.clear();
		}
	}

	public void clearUnique() {
		synchronized (tasks) {
			if (uniqueTasks != null) {
				uniqueTasks.clear();
			}
		}
	}

	public void startTasks(boolean block) {

		synchronized (tasks) {
			while (tasks.size() > 0 && activeCount < maxThreads) {

				activeCount++;
				TaskThread t = new TaskThread(tasks.remove(0), listener);
				t.start();
			}
			if (block) {
				// The listener's notify wakes this wait when the last active task ends. An
				// interrupt stops the wait early while tasks may still be running.
				while (tasks.size() > 0 || activeCount > 0) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
	}

	public boolean isUnique() {
		return uniqueTasks != null;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

}
