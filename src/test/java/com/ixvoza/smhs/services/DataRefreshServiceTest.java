/*
 * Runs DataRefreshService against a PortalServer that serves a per-test copy of stubs/portal, then
 * checks the stored dashboards, settings, broadcasts and the server's request log. Each test may
 * edit the copied portal files between refreshes, so the server's answers change (200, 304 or
 * 404). setUp must start the server and point the debug config at it before any refresh, and
 * tearDown undoes both. The helpers are the refresh trigger, a dashboard table snapshot, an
 * in-place text edit of a portal file and a lookup of the last status for a path.
 */
package com.ixvoza.smhs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.activities.HostRun;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.widget.WidgetHost;
import com.ixvoza.stubs.PortalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Runs DataRefreshService against the stand-in portal serving a copy of stubs/portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc262-mnc02")
@LazyApplication(LazyLoad.ON)
public class DataRefreshServiceTest {
	/**
	 * A fresh folder per test keeps each test's edits away from the other tests and from the
	 * stubs/portal files.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private PortalServer server;
	private File root;

	@Before
	public void setUp() throws Exception {
		// Files.walk yields each directory before its contents, so every target directory exists
		// before a file is copied into it; the walk root maps to the already created portal
		// folder, which createDirectories accepts.
		root = temp.newFolder("portal");
		Path from = Paths.get("stubs/portal");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = root.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		server = new PortalServer(root, 0).start();
		// Must come after start(), since the base URL is read from the running server.
		HostRun.writeDebugConfig(HostRun.pointAt(server.getBaseUrl(), true));
	}

	@After
	public void tearDown() {
		server.stop();
		// Resetting the config keeps later tests from using the URL of this stopped server.
		HostRun.resetConfig();
	}

	private void refresh(boolean manual) {
		DiscoverApplication app = HostRun.application();
		Intent intent = new Intent(app, DataRefreshService.class);
		intent.putExtra(DataRefreshService.EXTRA_VIEWTYPE, ViewType.WIDGET_BIG.toString());
		intent.putExtra(DataRefreshService.EXTRA_MANUAL, manual);
		intent.putExtra(DataRefreshService.EXTRA_HTC_OR_SAMSUNG_REFRESH, true);
		// create() runs the service's onCreate first; onHandleIntent is then called directly, so
		// the refresh finishes on the test thread before the caller's assertions run.
		DataRefreshService service = Robolectric.buildService(DataRefreshService.class, intent).create().get();
		service.onHandleIntent(intent);
	}

	/** ModuleID to "LayoutID status etag" of every dboard row. */
	private Map<String, String> dashboards() {
		// Keyed by ModuleID, so a later row with the same ModuleID replaces an earlier one;
		// comparing two snapshots checks layout, status and etag together.
		Map<String, String> rows = new HashMap<String, String>();
		// try-with-resources closes the cursor even when a column lookup throws.
		try (Cursor c = HostRun.application().getContentResolver().query(ContentTreeProvider.dboardUri, null, null, null, null)) {
			while (c.moveToNext()) {
				rows.put(c.getString(c.getColumnIndex("ModuleID")), c.getString(c.getColumnIndex("LayoutID")) + " "
						+ c.getString(c.getColumnIndex("status")) + " " + c.getString(c.getColumnIndex("etag")));
			}
		}
		return rows;
	}

	private void replaceInPortalFile(String path, String from, String to) throws Exception {
		Path file = new File(root, path).toPath();
		// Replaces every occurrence as plain text; if the text is absent, the file is rewritten
		// unchanged and the test's edit has no effect.
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	private int lastStatus(String path) {
		List<PortalServer.Request> requests = server.getRequests();
		// Scans from newest to oldest, so the status of the latest request wins; -1 means the path
		// was never requested.
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.equals(path)) {
				return requests.get(i).status;
			}
		}
		return -1;
	}

	@Test
	public void manualRefreshFillsDashboardsAndSettings() {
		refresh(true);

		Map<String, String> rows = dashboards();
		assertEquals(3, rows.size());
		assertTrue(rows.get("balance").startsWith("numerictitletext1 ok "));
		// The row reads "LayoutID status etag", so this checks the layout, an ok status and an
		// etag kept with its leading double quote.
		assertTrue(rows.get("offers").startsWith("imagetitletext1 ok \""));
		assertTrue(rows.get("launcher").startsWith("fourslots ok "));
		ContentResolver cr = HostRun.application().getContentResolver();
		assertNotNull(SettingsStore.getString(cr, "configurationetag", null));
		assertEquals(2, SettingsStore.getInt(cr, "retryattempts", -1));
		assertEquals("1", SettingsStore.getString(cr, "marketversion", null));
		assertTrue(SettingsStore.getBoolean(cr, "ooberefreshcompleted"));
		assertTrue(shadowOf(HostRun.application()).getBroadcastIntents().stream()
				.anyMatch(i -> "feed_refresh_terminated".equals(i.getAction())));
	}

	@Test
	public void refreshedPollShowsInTheWidgetWithItsIcon() {
		// This test loads data through host.refreshData() instead of the refresh helper.
		WidgetHost host = new WidgetHost(HostRun.application(), true);
		host.refreshData();
		host.addWidget();

		assertEquals(View.VISIBLE, host.find(R.id.widget_survey_layout).getVisibility());
		assertEquals(View.VISIBLE, host.find(R.id.survey_image).getVisibility());
	}

	@Test
	public void secondRefreshNotModifiedKeepsRows() {
		refresh(true);
		Map<String, String> first = dashboards();

		refresh(true);

		// Both the services list and the offers dashboard answer 304 on the second run, and the
		// rows must match the first snapshot exactly, etags included.
		assertEquals(304, lastStatus("/ssp/api/services"));
		assertEquals(304, lastStatus("/ssp/api/dashboards/offers"));
		assertEquals(first, dashboards());
	}

	@Test
	public void moduleDroppedFromListIsDeleted() throws Exception {
		refresh(true);
		File list = new File(root, "ssp/api/services.json");
		JSONObject services = new JSONObject(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
		// Removes the first service entry; the asserts below expect it to be the balance module.
		services.getJSONArray("services").remove(0);
		Files.write(list.toPath(), services.toString().getBytes(StandardCharsets.UTF_8));

		refresh(true);

		assertEquals(200, lastStatus("/ssp/api/services"));
		Map<String, String> rows = dashboards();
		assertFalse(rows.containsKey("balance"));
		assertEquals(2, rows.size());
	}

	@Test
	public void moduleIdWithAmpersandIsStored() throws Exception {
		// The match needs the exact key spacing used in services.json.
		replaceInPortalFile("ssp/api/services.json", "\"ModuleID\": \"balance\"", "\"ModuleID\": \"bills&balance\"");

		refresh(true);

		assertTrue(dashboards().get("bills&balance").startsWith("numerictitletext1 ok "));
	}

	@Test
	public void dismissedProfileAttributeIsNotStored() throws Exception {
		replaceInPortalFile("ssp/api/profile/262.json", "\"consumer\", \"expiry\": \"Expires: 1 hours\"",
				"\"consumer\", \"expiry\": \"Dismissed\"");

		refresh(true);

		ContentResolver cr = HostRun.application().getContentResolver();
		// The other profile values are still stored; only the dismissed attribute's setting stays
		// absent.
		assertEquals("de", ContentDatabase.getSettingValue(cr, "OpCo"));
		assertNull(ContentDatabase.getSettingValue(cr, "ProfileType"));
	}

	@Test
	public void emptiedListIsSavedAndKeepsRows() throws Exception {
		refresh(true);
		Map<String, String> first = dashboards();
		// An empty array is a valid answer: the server returns 200, retryattempts goes from 2 to
		// 3, and no dashboard row is removed.
		Files.write(new File(root, "ssp/api/services.json").toPath(), "{\"services\": []}".getBytes(StandardCharsets.UTF_8));

		refresh(true);

		assertEquals(200, lastStatus("/ssp/api/services"));
		assertEquals(3, SettingsStore.getInt(HostRun.application().getContentResolver(), "retryattempts", -1));
		assertEquals(first, dashboards());
	}

	@Test
	public void failedAutomaticRefreshesSetRetryAfterBackOff() throws Exception {
		// Answers expire at once, so each automatic refresh asks for the services list again.
		server.setExpirySeconds(0);
		refresh(true);
		// With the list file gone, the server answers 404 for it.
		assertTrue(new File(root, "ssp/api/services.json").delete());
		ContentResolver cr = HostRun.application().getContentResolver();

		// The first automatic refresh whose attempts all fail is tolerated.
		refresh(false);
		assertEquals(404, lastStatus("/ssp/api/services"));
		assertEquals(1, SettingsStore.getInt(cr, "consecutive_network_fail_num", 0));
		// Long.MIN_VALUE as the default shows that no retry time has been stored.
		assertEquals(Long.MIN_VALUE, SettingsStore.getLong(cr, "retryaftertime", Long.MIN_VALUE));

		// The second sets the back-off of 6 to 12 hours, during which nothing is asked.
		long before = System.currentTimeMillis();
		refresh(false);
		long retryAfter = SettingsStore.getLong(cr, "retryaftertime", Long.MIN_VALUE);
		// 21600000 ms is 6 h and 43200000 ms is 12 h, measured from before and after the call to
		// allow for its run time.
		assertTrue(retryAfter >= before + 21600000L && retryAfter <= System.currentTimeMillis() + 43200000L);
		int requests = server.getRequests().size();
		refresh(false);
		// An unchanged request count shows that the third refresh sent nothing during the
		// back-off.
		assertEquals(requests, server.getRequests().size());
	}
}
