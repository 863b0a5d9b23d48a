/*
 * Listener given to each ImageDownloadTask by ImageDownloaderService; it logs the task's URI with
 * a success or failure message and holds the service that created it.
 */
package com.ixvoza.smhs.services;

import com.app.log.FileLogger;
import com.ixvoza.smhs.task.ImageDownloadListener;
import com.ixvoza.smhs.task.ImageDownloadTask;

class ImageDownloadCallback implements ImageDownloadListener {

	final ImageDownloaderService service;

	ImageDownloadCallback(ImageDownloaderService service) {
		this.service = service;
	}

	@Override
	public void onImageDownloaded(ImageDownloadTask task, Boolean isSuccess) {
		if (isSuccess) {
			FileLogger.info("Image downloaded [%s]", task.getUri());
		} else {
			FileLogger.info("Image download failed [%s]", task.getUri());
		}
	}

}
