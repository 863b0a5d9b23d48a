package com.ixvoza.smhs.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs queued MultiThreadRunnables on at most maxThreads threads at once, starting the next
 * pending task as each one finishes.
 */
public class MultiThreadManager {

	/** The maximum number of threads to run simultaneously. */
	private int maxThreads;

	// attributes

	private List<MultiThreadRunnable> tasks = new ArrayList<MultiThreadRunnable>();

	/**
	 * Non-null only when duplicates are rejected. It keeps every task ever added until
	 * clearDuplicatedTaskList, so a finished task is still refused.
	 */
	private List<MultiThreadRunnable> duplicatedTasks = null;

	private int totalThreads = 0;

	private MultiThreadManagerCallback multiThreadManagerCallback = null;


	// methods

	/** Will allow duplicated task containment, if parameter allowDuplicates is set to true. */
	public MultiThreadManager(boolean allowDuplicates, int maxThreads) {
		// argument strategy
		if (! allowDuplicates)
			duplicatedTasks = new ArrayList<MultiThreadRunnable>();

		// Zero or negative limits are rejected.
		if (maxThreads < 1)
			throw new IllegalArgumentException("Bad argument: maxThreadsAllowed");
		
		this.maxThreads = maxThreads;
	}

	/** Will allow duplicated task containment, if parameter allowDuplicates is set to true. */
	public MultiThreadManager(boolean allowDuplicates, int maxThreadsAllowed, MultiThreadManagerCallback callback) {

		this(allowDuplicates, maxThreadsAllowed);
		setCallback(callback);
	}

	public boolean addTask(MultiThreadRunnable runnable) {
		// Duplicate detection relies on the runnable's equals().
		synchronized (tasks) {
			if (isDuplicateAllowed() && duplicatedTasks.contains(runnable))
				return false;

			tasks.add(runnable);
			if (isDuplicateAllowed())
				duplicatedTasks.add(runnable);
			return true;
		}
	}

	/** Removes the first occurrence, of a specific task. */
	public boolean removeTask(MultiThreadRunnable runnable) {
		synchronized (tasks) {
			return tasks.remove(runnable);
		}
	}

	public int getTasksLeft() {
		synchronized (tasks) {
			return tasks.size();
		}
	}

	/** Removes all contained tasks. */
	public void clearTaskList() {
		synchronized (tasks) {
			tasks.clear();
		}
	}

	public void clearDuplicatedTaskList() {
		synchronized (tasks) {
			if (duplicatedTasks != null) {
				duplicatedTasks.clear();
			}
		}
	}

	/** Starts threads for pending tasks up to the limit; optionally waits until all tasks are done. */
	public void process(boolean waitForJoin) {
		synchronized (tasks) {
			// For example, maxThreads 3 with 5 queued tasks starts 3 threads now. The remaining 2
			// start from the listener as threads finish.
			while (tasks.size() > 0 && totalThreads < maxThreads) {
				totalThreads++;
				new AdvThread(tasks.remove(0),threadListener).start();
			}

			if (waitForJoin) {
				// Waits on the tasks monitor, which the listener notifies. An interrupt returns
				// immediately without waiting for the remaining tasks.
				while (tasks.size() > 0 || totalThreads > 0) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	public boolean isDuplicateAllowed() {
		return duplicatedTasks != null;
	}

	public int getMaxThreads() {
		return maxThreads;
	}
	
	public void setCallback(MultiThreadManagerCallback callback) {
		multiThreadManagerCallback = callback;
	}
	
	public void unsetCallback() {
		multiThreadManagerCallback = null;
	}
	
	// threads

	private interface ThreadListener {
		public void completed(String threadName, MultiThreadRunnable threadRunnable);
	}

	private ThreadListener threadListener = new ThreadListener() { 
		public void completed(String threadName, MultiThreadRunnable threadRunnable) {
			synchronized (tasks) {
				// Runs on the worker thread after its runnable has returned.
				totalThreads--;
				
				// if the task failed and asks to clear on exception, the pending tasks are dropped
				if (! threadRunnable.isSuccessful() && threadRunnable.isClearOnException()) {
					// Only pending tasks are dropped. Threads already running continue to
					// completion.
					clearTaskList();
					if (totalThreads < 1) {
						if (multiThreadManagerCallback != null)  // check if any callback registered
							multiThreadManagerCallback.completed();
						tasks.notify();
					}
					return;
				}

				if (getTasksLeft() > 0) {
					// Replaces the finished thread with the next pending task, still within
					// maxThreads.
					process(false);
					return;
				}

				// The callback and the wake-up fire only when the queue is empty and the last
				// thread has finished.
				if (totalThreads < 1) {
					if (multiThreadManagerCallback != null)  // check if any callback registered
						multiThreadManagerCallback.completed();
					tasks.notify();
				}
			}
		}
	};

	private class AdvThread extends Thread {

		ThreadListener listener;
		MultiThreadRunnable runnable;

		public AdvThread(MultiThreadRunnable target, ThreadListener threadListener) {
			super(target);
			this.listener = threadListener;
			this.runnable = target;
		}

		public AdvThread(String name, ThreadListener threadListener) {
			super(name);
			this.listener = threadListener;
		}

		public AdvThread(MultiThreadRunnable target, String name, ThreadListener threadListener) {
			super(target, name);
			this.listener = threadListener;
		}

		public ThreadListener getListener() {
			return listener;
		}

		public void setListener(ThreadListener threadListener) {
			this.listener = threadListener;
		}

		@Override
		public void run() {
			// The listener is called after the target's run() returns or throws, on the same thread.
			try {
				super.run();
			} finally {
				listener.completed(getName(), runnable);
			}
		}
	}
}
