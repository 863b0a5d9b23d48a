package com.htc.feedframework.image;

/**
 * Stand-in for the old HTC feed framework SDK (not available here): an image of a feed item in a
 * numbered slot, taken either from a package's drawable resource or from a remote path.
 */
public class FeedImageData {

    private final int key;
    private final String packageName;
    private final int resId;
    private final String remotePath;

    private FeedImageData(int key, String packageName, int resId, String remotePath) {
        this.key = key;
        this.packageName = packageName;
        this.resId = resId;
        this.remotePath = remotePath;
    }

    public static FeedImageData createPackageResourceImageData(int key, String packageName, int resId) {
        return new FeedImageData(key, packageName, resId, null);
    }

    public static FeedImageData createRemotePathImageData(int key, String remotePath) {
        return new FeedImageData(key, null, 0, remotePath);
    }

    @Override
    public String toString() {
        return "FeedImageData[" + key + "=" + (remotePath != null ? remotePath : packageName + "/" + resId) + "]";
    }
}
