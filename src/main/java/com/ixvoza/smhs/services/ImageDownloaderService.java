/*
 * Started service that wraps each start intent in an ImageDownloadTask and queues it on a TaskPool
 * built in onCreate, which the service lifecycle runs before any onStartCommand. Every task gets a
 * new ImageDownloadCallback for logging, and the pool is asked to start tasks each time it accepts
 * one.
 */
package com.ixvoza.smhs.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.log.FileLogger;
import com.task.pool.TaskPool;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.task.ImageDownloadTask;
import com.ixvoza.smhs.task.callback.ImageDownloadListTask;

/**
 * Queues image downloads. AppConfig.disableParallelRequests limits the pool to 1 worker instead of 3.
 */
public class ImageDownloaderService extends Service {
	private AppSettings authHelper;
	private TaskPool downloadQueue;

	public TaskPool getDownloadQueue() {
		return downloadQueue;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		downloadQueue = new TaskPool(false, AppConfig.disableParallelRequests ? 1 : 3, new ImageDownloadListTask(this));
		authHelper = new AppSettings((DiscoverApplication) this.getApplication());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			ImageDownloadCallback getPushNoticeListTask = new ImageDownloadCallback(this);
			ImageDownloadTask task = new ImageDownloadTask(getApplicationContext(), intent, getPushNoticeListTask);
			// startTasks is only called when add accepts the task; a rejected task is not kept
			// anywhere else.
			if (downloadQueue.add(task)) {
				FileLogger.info("Adding image to download", task.getUri());
				downloadQueue.startTasks(false);
			}
		}
		// Not sticky: after the process is killed, the system does not restart the service to
		// redeliver these intents.
		return Service.START_NOT_STICKY;
	}

}
