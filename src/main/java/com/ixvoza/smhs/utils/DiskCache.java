package com.ixvoza.smhs.utils;

import android.content.Context;

import com.ixvoza.smhs.util.CacheFileUtils;

import java.io.IOException;

/**
 * Files of the old image cache, kept in the app's cache folder by {@link CacheFileUtils}.
 */
public class DiskCache {

	public static boolean write(Context context, byte[] data, String name) throws IOException {
		// Written to the cache folder that LocalFilesProvider serves by name.
		return CacheFileUtils.saveBytes(context, data, name);
	}
}
