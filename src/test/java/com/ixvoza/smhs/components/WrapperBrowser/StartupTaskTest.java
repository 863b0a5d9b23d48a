/*
 * Robolectric tests of the startup profile fetch against a portal server. Each test starts the
 * portal from a stub directory, writes a debug config that points the app at it, and launches the
 * host one or more times; the recorded requests and the stored settings then show the first fetch,
 * a 304 revalidation with the stored ETag, and the refetch of one expired attribute. The portal is
 * stopped and the config reset after each test.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.ixvoza.smhs.activities.HostRun;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.stubs.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.util.List;

/**
 * The mcc262 qualifier matches the 262 in the profile paths the tests expect, and LazyLoad.ON
 * defers creating the application until it is first asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc262-mnc02")
@LazyApplication(LazyLoad.ON)
public class StartupTaskTest {
	private PortalServer server;

	@After
	public void tearDown() {
		server.stop();
		// HostRun's config is reset together with stopping the portal, since each test writes its
		// own.
		HostRun.resetConfig();
	}

	@Test
	public void profileIsStoredAndASecondOpenIsAnsweredNotModified() throws Exception {
		server = new PortalServer(new File("stubs/portal"), 0).start();
		// The profile expires at once, so the second open asks for it again.
		server.setExpirySeconds(0);
		HostRun.writeDebugConfig(HostRun.pointAt(server.getBaseUrl(), false));
		ContentResolver cr = HostRun.application().getContentResolver();

		HostRun.launch();

		List<PortalServer.Request> requests = server.getRequests();
		assertEquals("/ssp/api/profile/262", requests.get(0).path);
		assertEquals(200, requests.get(0).status);
		// the uuid cookie DiscoverApplication set on first start
		assertEquals(SettingsStore.getString(cr, "uuid", null), requests.get(0).header("vfstart-device-id"));
		// The ETag of the first 200 response is stored and must come back as If-None-Match on the
		// next fetch.
		String etag = SettingsStore.getString(cr, "profile_etag", null);
		assertNotNull(etag);
		assertEquals(server.getBaseUrl() + "/web/index.html", ContentDatabase.getSettingValue(cr, "WebUrl"));
		assertEquals("de", ContentDatabase.getSettingValue(cr, "OpCo"));
		assertEquals("Terms and conditions", SettingsStore.getString(cr, "termsandconditionslabel", null));
		assertEquals(server.getBaseUrl() + "/web/terms.html", SettingsStore.getString(cr, "termsandconditionsurl", null));
		assertTrue(SettingsStore.getBoolean(cr, "termsandconditionsmandatory"));
		assertEquals(server.getBaseUrl() + "/sps/home", SettingsStore.getString(cr, "pollux_home_url", null));

		HostRun.launch();

		PortalServer.Request second = server.getRequests().get(1);
		assertEquals("/ssp/api/profile/262", second.path);
		assertEquals(etag, second.header("If-None-Match"));
		assertEquals(304, second.status);
		// The 304 answer keeps the stored ETag and leaves the stored profile settings in place, as
		// the WebUrl check shows.
		assertEquals(etag, SettingsStore.getString(cr, "profile_etag", null));
		assertEquals(server.getBaseUrl() + "/web/index.html", ContentDatabase.getSettingValue(cr, "WebUrl"));
	}

	@Test
	public void expiredAttributeOfAFreshProfileIsFetchedAndStored() throws Exception {
		server = new PortalServer(new File("src/test/resources/start/portal-attribute"), 0).start();
		HostRun.writeDebugConfig(HostRun.pointAt(server.getBaseUrl(), false));
		ContentResolver cr = HostRun.application().getContentResolver();

		HostRun.launch();
		// the profile holds for an hour, its Balance expired at once
		HostRun.launch();

		PortalServer.Request second = server.getRequests().get(1);
		// Only the Balance attribute is fetched again, at the profile path followed by the
		// attribute name.
		assertEquals("/ssp/api/profile/262/Balance", second.path);
		assertEquals(200, second.status);
		assertEquals("12.50", ContentDatabase.getSettingValue(cr, "Balance"));
	}
}
