/*
 * Accepts any name ending in ".cache", case-sensitive, ignoring the directory.
 */
package com.ixvoza.smhs.util;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".cache");
	}
}
