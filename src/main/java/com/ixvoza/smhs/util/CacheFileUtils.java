package com.ixvoza.smhs.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Provides utilities for files in the app's own cache directory.
 */
public class CacheFileUtils {
	/**
	 * Accepts only names ending in ".cache".
	 */
	public final static FilenameFilter cacheFilter = new CacheFileFilter();

	/**
	 * 
	 * @param ctx
	 * @param fileName			Just the cache file name
	 * @return
	 */
	public static final File getCacheFile(Context ctx, String fileName) {
		return new File(ctx.getCacheDir() + File.separator + fileName);
	}

	/**
	 * Get an URI for a file in this app cache folder.
	 * 
	 * @param ctx			Context
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 */
	final static Uri getLocalFileUri(Context ctx, String fileName) throws FileNotFoundException {
		// An empty name returns null rather than throwing.
		if (TextUtils.isEmpty(fileName) == true)
			return null;

		File cacheFile = getCacheFile(ctx, fileName);
		if (cacheFile.exists() == false)
			throw new FileNotFoundException("File " + cacheFile.getPath() + " not on disk");

		// Touching the file marks it recently used.
		cacheFile.setLastModified(System.currentTimeMillis()); // refresh last-modified
		// The name is URI-encoded so that characters such as '/' or spaces stay in one path
		// segment.
		return Uri.parse("content://com.ixvoza.smhs.provider.localfiles/" + Uri.encode(fileName));
	}

	/**
	 * Save a byte array into the app's private cache directory.
	 * 
	 * @param ctx
	 * @param bytes
	 * @param fileName
	 * @return True if operation termino OK, otherwise not ever returns but
	 *         throws exception
	 * @throws OutOfMemoryError if cannot allocate buffer to copy bytes
	 * @throws IOException if something wrong happens writing bytes to disk
	 */
	public final static boolean saveBytes(Context ctx, byte[] bytes, String fileName) throws IOException {
		// Empty arrays are rejected too, not only null.
		if (bytes == null || bytes.length <= 0)
			throw new IllegalArgumentException("Image data array cannot be null");

		File cacheFile = getCacheFile(ctx, fileName);
		// An existing file is deleted and recreated, so old content is always replaced.
		if (!cacheFile.createNewFile()) {
			if (!cacheFile.exists())
				throw new IOException("Cannot create file " + cacheFile.getPath()); // directory does not exists?
			cacheFile.delete();
			if (!cacheFile.createNewFile())
				throw new IOException("Cannot create file " + cacheFile.getPath());
		}

		BufferedOutputStream out = null;
		try {
			// Uses a 32 KB write buffer.
			out = new BufferedOutputStream(new FileOutputStream(cacheFile), 32768);
			out.write(bytes);
			out.flush();
		} finally {
			try {
				out.close();
			} catch (Throwable e) {
			}
		}
		return true;
	}
}
