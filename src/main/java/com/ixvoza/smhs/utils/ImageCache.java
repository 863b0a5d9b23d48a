package com.ixvoza.smhs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ixvoza.smhs.util.PackageUtils;
import com.ixvoza.smhs.utils.imagecache.Hash;
import com.ixvoza.smhs.utils.imagecache.ImageCacheLoader;
import com.ixvoza.smhs.utils.imagecache.ImageMemCache;

/**
 * Front of the image cache: bitmaps in memory ({@link ImageMemCache}), loaded in background by
 * {@link ImageCacheLoader}; downloaded images are found on disk (or their download started) by
 * {@link PackageUtils#loadCachedImage}.
 */
public class ImageCache {

	private static ImageMemCache memCache;

	/**
	 * Synchronized so callers on different threads share a single cache. It holds the application
	 * context, so no activity is kept alive by it.
	 */
	private static synchronized ImageMemCache getMemCache(Context context) {
		if (memCache == null)
			memCache = new ImageMemCache(context.getApplicationContext());
		return memCache;
	}

	/**
	 * Uri of the cached file of a downloaded image; null while it is not on disk yet, in which case
	 * its download is started.
	 */
	public static Uri getBitmapUri(Context context, String url, int width, int height) {
		return PackageUtils.loadCachedImage(context, url, width, height);
	}

	public static Bitmap getBitmapFromCache(Context context, Hash hash) {
		return getMemCache(context).get(hash);
	}

	public static void saveBitmapInCache(Context context, Hash hash, Bitmap bitmap) {
		getMemCache(context).put(hash, bitmap);
	}

	public static void setBitmapFromResId(Context context, ImageView imageView, int resId, int width, int height, int placeHolder) {
		// Width and height are part of the hash, so one image at two sizes makes two cache
		// entries.
		setBitmapFromHash(context, imageView, Hash.createHash(resId, width, height), placeHolder);
	}

	public static void setBitmapFromName(Context context, ImageView imageView, String name, int width, int height, int placeHolder) {
		setBitmapFromHash(context, imageView, Hash.createHash(name, width, height), placeHolder);
	}

	public static void setBitmapFromUri(Context context, ImageView imageView, Uri uri, int placeHolder) {
		setBitmapFromHash(context, imageView, Hash.createHash(uri), placeHolder);
	}

	/**
	 * Shows the bitmap at once when it is in memory; otherwise shows the place holder (-1 keeps
	 * what the view shows) and loads it in background. The view's tag holds the hash it waits for.
	 */
	private static void setBitmapFromHash(Context context, ImageView imageView, Hash hash, int placeHolder) {
		Bitmap bitmap = getBitmapFromCache(context, hash);
		if (bitmap != null) {
			// The tag is set on a hit too, so the view always records the hash it shows or awaits.
			imageView.setTag(hash);
			imageView.setImageBitmap(bitmap);
		} else if (!hash.equals(imageView.getTag())) {
			// -1 leaves the current image in place until the load finishes.
			if (placeHolder != -1)
				imageView.setImageResource(placeHolder);
			imageView.setTag(hash);
			ImageCacheLoader.loadFromHash(context, hash, imageView);
		}
	}
}
