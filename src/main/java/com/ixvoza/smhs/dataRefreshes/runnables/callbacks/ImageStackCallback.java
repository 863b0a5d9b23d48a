/*
 * Runs when an image download batch ends. It casts the callback object to the downloader service,
 * clears its download queue through clearUnique, and then reports the data refresh as finished
 * with a false flag.
 */
package com.ixvoza.smhs.dataRefreshes.runnables.callbacks;

import com.ixvoza.smhs.services.ImageDownloaderService;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.MultiThreadManagerCallback;

public class ImageStackCallback extends MultiThreadManagerCallback {
	public ImageStackCallback(final ImageDownloaderService pAdvancedService) {
		super(pAdvancedService);
	}
	@Override
	public void completed(final Object pCallbackObj) {
        try {
            AdvLog.d("ImageStackCallback", "Image download list completed");
            ImageDownloaderService aCallbackObj = (ImageDownloaderService) pCallbackObj;
            aCallbackObj.getDownloadQueue().clearUnique();
        } catch (Exception e) {
            AdvLog.stacktrace(e, "ImageStackCallback", "Image download list completed");
        }

		// This sits outside the try, so the finish notice is still sent when clearing the queue
		// threw. A wrongly typed argument throws its cast error here uncaught.
		IntentLauncher.dataRefreshFinished((ImageDownloaderService) pCallbackObj, false);
	}
}
