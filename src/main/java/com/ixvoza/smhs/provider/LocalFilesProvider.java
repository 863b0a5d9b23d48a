package com.ixvoza.smhs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixvoza.smhs.util.CacheFileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the files of the app's cache folder, read-only, as
 * content://com.ixvoza.smhs.provider.localfiles/<name> (the URIs CacheFileUtils builds for the
 * widget's images).
 */
public class LocalFilesProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Nothing to set up; the cache file is resolved on each request.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the last segment is used, so no path can leave the cache folder.
		File cacheFile = CacheFileUtils.getCacheFile(getContext(), uri.getLastPathSegment());
		// Checked first so the error message names the cache path.
		if (!cacheFile.exists())
			throw new FileNotFoundException("File " + cacheFile.getPath() + " not on disk");
		// The requested mode is ignored: a write-mode open still gets a read-only descriptor.
		return ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Downloaded images are stored as PNG.
		return "image/png";
	}

	/**
	 * Only file access is served; query returns no cursor and the write methods change nothing.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
