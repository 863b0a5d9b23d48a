/*
 * Receives true when an image was stored, false otherwise.
 */
package com.ixvoza.smhs.task;

public interface ImageDownloadListener {
    void onImageDownloaded(ImageDownloadTask imageDownloadTask, Boolean result);
}
