package com.ixvoza.smhs.task.callback;

import com.app.log.FileLogger;
import com.task.pool.Callback;
import com.ixvoza.smhs.services.ImageDownloaderService;

/**
 * Runs when the image download list finishes and clears the unique list of the service's download
 * queue, so the same images can be queued again.
 */
public class ImageDownloadListTask extends Callback {

    public ImageDownloadListTask(ImageDownloaderService service) {
        super(service);
    }

    @Override
    public void onDeliver(Object listener) {
        try {
            FileLogger.info("Image download list completed");
            ((ImageDownloaderService) listener).getDownloadQueue().clearUnique();

        } catch (Exception e) {
            FileLogger.logExceptionWithMessage(e, "Image download list failed");
        }
    }
}
