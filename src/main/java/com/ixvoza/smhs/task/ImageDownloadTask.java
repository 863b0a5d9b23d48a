/*
 * Downloads one image at a requested size with Picasso, re-encodes it as PNG and caches it under
 * the SHA-1 hex of its URI. It then starts a data update for its view type and reports true or
 * false to an optional listener. It can be built from plain values or from intent extras, and
 * equality uses only the URI, width and height.
 */
package com.ixvoza.smhs.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.app.log.FileLogger;
import com.task.pool.Task;
import com.google.common.hash.Hashing;
import com.squareup.picasso.Picasso;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.util.CacheFileUtils;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ImageDownloadTask extends Task {
    private Context context;
    private String uri;
    private int width;
    private int height;
    /**
     * Optional, and a null listener means no callback on either outcome.
     */
    private ImageDownloadListener listener = null;
    private ViewType viewType;

    public String getUri() {
        return uri;
    }

    public ImageDownloadTask(Context context, String uri, int width, int height, ViewType viewType) {
        super(false);
        this.context = context;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.viewType = viewType;
    }

    public void setListener(ImageDownloadListener listener) {
        this.listener = listener;
    }

    public ImageDownloadTask(Context context, Intent intent) {
        // Missing width or height extras become -1, and a missing view type falls back to
        // WIDGET_BIG. An unknown view type name makes ViewType.valueOf throw
        // IllegalArgumentException while constructing.
        this(context, intent.getStringExtra("imagerunnable_uri"), intent.getIntExtra("imagerunnable_width", -1),
                intent.getIntExtra("imagerunnable_height", -1),
                intent.getStringExtra("imagerunnable_viewtype") != null ?
                        ViewType.valueOf(intent.getStringExtra("imagerunnable_viewtype")) :
                        ViewType.WIDGET_BIG);
    }

    public ImageDownloadTask(Context context, Intent intent, ImageDownloadListener listener) {
        this(context, intent);
        setListener(listener);
    }

    @Override
    public boolean equals(Object obj) {
        // View type and listener take no part in equality, so tasks differing only in those
        // compare equal.
        return obj instanceof ImageDownloadTask
                && PackageUtils.equalsSafe(uri, ((ImageDownloadTask) obj).uri)
                && width == ((ImageDownloadTask) obj).width
                && height == ((ImageDownloadTask) obj).height;
    }

    @Override
    public void run() {
        try {
            // Picasso logging is switched on only when the file logger is enabled; get() below
            // loads synchronously, so run blocks until the download ends.
            Picasso picasso = Picasso.with(context);

            if (FileLogger.isEnabled()) {
                picasso.setLoggingEnabled(true);
            }

            // The requested size is passed to the server as query parameters
            Bitmap bitmap = picasso.load(uri + (uri.contains("?") ? "&" : "?")
                    + "width=" + width + "&height=" + height)
                    .get();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            // The cache key hashes only the URI using the platform default charset, so requests
            // for the same URI at different sizes share one file.
            CacheFileUtils.saveBytes(context, bytes.toByteArray(),
                    Hashing.sha1().hashString(uri, Charset.defaultCharset()).toString());
            // Started only after the bytes are saved, so the update can find the new cached image.
            Navigator.startNewDataUpdate(context, false, false, viewType);

            if (listener != null) {
                listener.onImageDownloaded(this, true);
            }

        } catch (Exception e) {
            // Any failure, including a null URI, is recorded on the task and reported as false,
            // and no data update is started.
            setError(e);

            if (listener != null) {
                listener.onImageDownloaded(this, false);
            }
        }
    }
}
