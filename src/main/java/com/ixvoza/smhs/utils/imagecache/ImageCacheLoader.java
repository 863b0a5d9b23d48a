/*
 * Loads bitmaps for ImageViews on a shared pool of background threads and hands them back on the
 * thread that asked for them. Concurrent requests for the same Hash are merged through
 * mRunningMap: the first task does the load, and later tasks only add their view to its set. A
 * loaded bitmap is saved with ImageCache. A callback posted to the caller's Handler then applies
 * it to each waiting view whose tag still equals the hash.
 */
package com.ixvoza.smhs.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.ImageCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageCacheLoader {

    /**
     * Carries one request; the Handler was created on the requesting thread, so the final view
     * update runs there.
     */
    protected static class ImageLoadingRunnable implements Runnable {

        Handler mHandler;
        Context mContext;
        ImageView mImageView;
        Hash mHash;

        public ImageLoadingRunnable(Context context, Handler handler, Hash hash, ImageView imageView) {
            super();
            mHandler = handler;
            mContext = context;
            mHash = hash;
            mImageView = imageView;
        }

        @Override
        public void run() {
            // mRunningMap is shared by pool threads and the handler callback, and both sides hold
            // its lock while touching it.
            synchronized (mRunningMap) {
                HashSet<ImageView> set = mRunningMap.get(mHash);
                if (set == null) {
                    set = new HashSet<ImageView>();
                    mRunningMap.put(mHash, set);
                } else {
                    // This is reached only when a set already exists, so the key is present; the
                    // task adds its view to the running load's set and returns.
                    if (mRunningMap.containsKey(mHash)) {
                        // image is already being loaded by another task
                        set.add(mImageView);
                        return;
                    }
                }
                set.add(mImageView);
            }
            Bitmap bitmap = null;
            // An invalid hash skips loading, leaving bitmap null so the callback clears the
            // matching views' tags.
            if (mHash != null && mHash.isValid()) {
                bitmap = ImageCache.getBitmapFromCache(mContext, mHash);
                if (bitmap == null) {
                    // not in cache, slow load
                    if (mHash instanceof UriHash) {
                        bitmap = ImageSlowLoader.loadBitmapFromUri(mContext, ((UriHash) mHash).getUri());
                    } else if (mHash instanceof ResourceHash) {
                        bitmap = ImageSlowLoader.loadBitmapFromResId(mContext, ((ResourceHash) mHash).getResourceId(),
                                ((ResourceHash) mHash).getWidth(), ((ResourceHash) mHash).getHeight());
                    } else if (mHash instanceof StringHash) {
                        // Named images first need a URI from ImageCache for the requested size;
                        // without one, nothing is loaded this time.
                        Uri uri = ImageCache.getBitmapUri(mContext, ((StringHash) mHash).getName(), ((StringHash) mHash).getWidth(), ((StringHash) mHash).getHeight());
                        if (uri == null) {
                            AdvLog.d("Image not ready yet");
                        } else {
                            bitmap = ImageSlowLoader.loadBitmapFromUri(mContext, uri);
                        }
                    } else {
                        AdvLog.w("Unrecognized Hash " + mHash);
                    }
                }
            }

            if (bitmap != null) {
                ImageCache.saveBitmapInCache(mContext, mHash, bitmap);
            }
            final Bitmap imageBitmap = bitmap;
            // Posting at the front of the queue applies the result ahead of other pending messages
            // on the requesting thread.
            mHandler.postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {
                    synchronized (mRunningMap) {
                        // Removing the entry lets a later request for the same hash start a fresh
                        // load.
                        HashSet<ImageView> set = mRunningMap.remove(mHash);
                        for (ImageView imageView : set) {
                            try {
                                // A view whose tag no longer equals this hash was reused for
                                // another image and is left alone. For a view that still matches,
                                // a failed load clears the tag instead of setting a bitmap.
                                if (mHash.equals(imageView.getTag())) {
                                    if (imageBitmap == null) {
                                        imageView.setTag(null);
                                    } else {
                                        imageView.setImageBitmap(imageBitmap);
                                    }
                                }

                            } catch (Throwable notSupported) {

                            }
                        }
                    }
                }

            });

        }

    }

    static HashMap<Hash, HashSet<ImageView>> mRunningMap = new HashMap<Hash, HashSet<ImageView>>();

    /**
     * With an unbounded queue the pool never grows past its 4 core threads; extra requests wait in
     * the queue.
     */
    public static ThreadPoolExecutor mPool = new ThreadPoolExecutor(4, Integer.MAX_VALUE, 30000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static void loadFromHash(Context context, Hash hash, ImageView imageView) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has a Looper, such as the main thread.
        Handler handler = new Handler();
        mPool.execute(new ImageLoadingRunnable(context, handler, hash, imageView));

    }

}
