/*
 * Starts ImageDownloaderService for an image served by a PortalServer built on stubs/portal, then
 * waits until the cache file exists. It checks the path and size query the server received. It
 * also checks that PackageUtils.loadCachedImage returns a localfiles content URI whose bytes equal
 * the cache file's.
 */
package com.ixvoza.smhs.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.common.hash.Hashing;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.activities.HostRun;
import com.ixvoza.smhs.util.CacheFileUtils;
import com.ixvoza.smhs.util.PackageUtils;
import com.ixvoza.stubs.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderServiceTest {
	private PortalServer server;

	/**
	 * Stops the server even when the test fails. The field stays null if the test ended before
	 * start returned.
	 */
	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void downloadedImageOpensThroughLocalFilesUri() throws Exception {
		server = new PortalServer(new File("stubs/portal"), 0).start();
		String url = server.getBaseUrl() + "/img/offer.png";
		DiscoverApplication app = HostRun.application();
		Intent intent = new Intent(app, ImageDownloaderService.class);
		intent.putExtra("imagerunnable_uri", url);
		intent.putExtra("imagerunnable_width", 48);
		intent.putExtra("imagerunnable_height", 48);

		// Flags 0 and start id 1. The download then runs without the test driving it, hence the
		// wait below.
		Robolectric.buildService(ImageDownloaderService.class, intent).create().startCommand(0, 1);

		// The cache file is named by the SHA-1 hex of the URL, using the default charset. The wait
		// below ends early only if the service names its file the same way.
		File cached = CacheFileUtils.getCacheFile(app, Hashing.sha1().hashString(url, Charset.defaultCharset()).toString());
		long end = System.currentTimeMillis() + 20000;
		// Polls every 50 ms for a non-empty file, for up to 20 seconds. On timeout the loop just
		// ends, and the assertions below fail.
		while (!(cached.exists() && cached.length() > 0) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("/img/offer.png", server.getRequests().get(0).path);
		// The requested 48 x 48 size reaches the server as the query "width=48&height=48".
		assertEquals("width=48&height=48", server.getRequests().get(0).query);
		Uri uri = PackageUtils.loadCachedImage(app, url, 48, 48);
		// The URI is the localfiles provider's authority followed by the cache file's name.
		assertEquals("content://com.ixvoza.smhs.provider.localfiles/" + cached.getName(), String.valueOf(uri));
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		// Not closed: Robolectric's ParcelFileDescriptor.close needs java.io opened to it.
		InputStream in = app.getContentResolver().openInputStream(uri);
		byte[] buffer = new byte[4096];
		int n;
		// Copies until read returns -1 at end of stream. A 4096-byte buffer never yields a 0-byte
		// read.
		while ((n = in.read(buffer)) > 0) {
			read.write(buffer, 0, n);
		}
		assertTrue(read.size() > 0);
		// The bytes read through the provider must equal the file on disk, byte for byte.
		assertArrayEquals(Files.readAllBytes(cached.toPath()), read.toByteArray());
	}
}
