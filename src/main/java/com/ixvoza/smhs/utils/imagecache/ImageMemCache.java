/*
 * Memory LRU cache from Hash keys to bitmaps. Its byte budget is computed once at construction
 * from the device, and each entry is weighed by its pixel byte count.
 */
package com.ixvoza.smhs.utils.imagecache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixvoza.smhs.utils.AdvLog;

public class ImageMemCache extends LruCache<Hash, Bitmap> {

    public static final long MDPI_SIZE = 4 * 1024 * 1024;
    /**
     * 4 MB / 24 gives 174,762 bytes per megabyte of memory class, so a memory class of 48 gives
     * 8,388,576 bytes, about 8 MB.
     */
    public static final long MEMORY_CLASS_MULT = MDPI_SIZE / 24;

    @SuppressWarnings("deprecation")
    public static int getCacheSize(Context ctx) {
        long cacheSize = MDPI_SIZE;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            // Target size is 4 MB for mdpi display and adapted to display density elsewhere
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // Before Eclair the 4 MB target is scaled by display density, so a density of 1.5
            // gives 6 MB.
            cacheSize = (long) (metrics.density * (double) MDPI_SIZE);
        } else {
            // Target size is proportional to device memory class
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            long mcl = am.getMemoryClass();
            AdvLog.e("Memory class is " + mcl);
            cacheSize = MEMORY_CLASS_MULT * mcl;
        }
        AdvLog.e("Cache size is " + cacheSize);

        return (int) cacheSize;
    }

    public ImageMemCache(Context context) {
        super(getCacheSize(context));
        AdvLog.d("Images memory cache created");
    }

    @Override
    @SuppressLint("NewApi")
    protected int sizeOf(Hash key, Bitmap value) {
        int size;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Before getByteCount existed, the size is the row bytes times the height; both
            // branches add 8 bytes per entry.
            size = value.getRowBytes() * value.getHeight() + 8;
        } else {
            size = value.getByteCount() + 8;
        }
        AdvLog.d("Size of " + key.toString() + " is " + size + ", cache size is " + size());
        return size;
    }

}
