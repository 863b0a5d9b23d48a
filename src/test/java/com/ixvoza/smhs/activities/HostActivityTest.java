/*
 * Launches the app through HostRun with its launcher intent and checks HostActivity's state once
 * StartupTask is done. With no network it shows NOCONNECTION and the network message. A synced
 * profile loads its web URL, with the x-application-name header, and a page that failed does not
 * stop the next good page from reaching WEB. A profile without a web URL, or a server that is
 * down, gives ERROR. Each server test writes the debug config so the api URLs point at a
 * PortalServer on a free port.
 */
package com.ixvoza.smhs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.components.WrapperBrowser.PageLoader;
import com.ixvoza.stubs.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc262-mnc02")
@LazyApplication(LazyLoad.ON)
public class HostActivityTest {
	private PortalServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// Runs even when no server was started, since an earlier test's debug config may still be
		// in AppConfig.
		HostRun.resetConfig();
	}

	private String startServer(String root) throws Exception {
		server = new PortalServer(new File(root), 0).start();
		// No weburl line, so any web URL must come from the profile fetched during sync.
		HostRun.writeDebugConfig(HostRun.pointAt(server.getBaseUrl(), false));
		return server.getBaseUrl();
	}

	@Test
	public void launcherIntentWithoutConnectionShowsNoConnection() throws Exception {
		// getApplication creates the app here, and the network is removed before launch runs
		// StartupTask.
		ConnectivityManager cm = (ConnectivityManager) HostRun.application().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		HostActivity activity = HostRun.launch();

		assertEquals(HostActivity.class, activity.getClass());
		assertEquals(HostState.NOCONNECTION, HostRun.state(activity));
		TextView error = (TextView) activity.findViewById(R.id.error_info);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.error_network_connection_text), error.getText().toString());
	}

	@Test
	public void profileWebUrlIsLoadedAfterSync() throws Exception {
		String base = startServer("stubs/portal");

		HostActivity activity = HostRun.launch();

		// This URL comes from the profile that stubs/portal serves, not from the debug config.
		assertEquals(base + "/web/index.html", shadowOf(activity.getWebView()).getLastLoadedUrl());
		assertEquals("SSP", shadowOf(activity.getWebView()).getLastAdditionalHttpHeaders().get("x-application-name"));
		// PageLoader.load fetches the last loaded URL and returns its HTTP status, here 200.
		assertEquals(200, PageLoader.load(activity.getWebView()));
		assertEquals(HostState.WEB, HostRun.state(activity));
	}

	@Test
	public void aFailedPageDoesNotKeepTheNextCleanPageOnError() throws Exception {
		String base = startServer("stubs/portal");
		HostActivity activity = HostRun.launch();
		WebViewClient client = shadowOf(activity.getWebView()).getWebViewClient();

		// The navigation a WebView would report goes to the client directly; the missing page then
		// loads with 404.
		client.shouldOverrideUrlLoading(activity.getWebView(), base + "/web/missing.html");
		assertEquals(404, PageLoader.load(activity.getWebView()));
		assertEquals(HostState.ERROR, HostRun.state(activity));

		// Moving on to a page that exists must put the state back to WEB.
		client.shouldOverrideUrlLoading(activity.getWebView(), base + "/web/index.html");
		assertEquals(200, PageLoader.load(activity.getWebView()));
		assertEquals(HostState.WEB, HostRun.state(activity));
	}

	@Test
	public void profileWithoutWebUrlShowsError() throws Exception {
		// This root serves a profile without a web URL.
		startServer("src/test/resources/start/portal-no-weburl");

		HostActivity activity = HostRun.launch();

		assertEquals(HostState.ERROR, HostRun.state(activity));
		// No URL is loaded at all, so ERROR comes from the missing web URL.
		assertNull(shadowOf(activity.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void serverDownShowsError() throws Exception {
		startServer("stubs/portal");
		// Stopped before launch, so the configured api URL cannot be reached; setting it to null
		// keeps tearDown from stopping it twice.
		server.stop();
		server = null;

		HostActivity activity = HostRun.launch();

		assertEquals(HostState.ERROR, HostRun.state(activity));
		// An unreachable server shows the no-data text, not the network message.
		assertEquals(activity.getString(R.string.genericerrorstatus_layout_nodata_text),
				((TextView) activity.findViewById(R.id.error_info)).getText().toString());
	}
}
