package com.ixvoza.smhs;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostRun;
import com.ixvoza.smhs.components.WrapperBrowser.PageLoader;
import com.ixvoza.stubs.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;

/**
 * Starts the program in Robolectric (not part of the test run; see the README's start command).
 * It starts the stand-in portal server, points the app at it through the debug config file,
 * creates the real DiscoverApplication and does the host's part for the entry point chosen with
 * {@code -Dstart.mode}:
 * <ul>
 * <li>{@code launcher} (default): launches the launcher activity through its launcher intent, lets
 * its StartupTask finish, has the web view's page loaded and prints what the screen shows.</li>
 * <li>{@code widget}: refreshes the data, adds the home-screen widget through Robolectric's
 * AppWidgetManager, prints what it shows, clicks the right arrow and prints again.</li>
 * <li>{@code feed}: the launcher start and a data refresh (as the widget's activation does), then the BlinkFeed host's part: it finds the plug-in's
 * timeline provider, injects the context, asks for the timeline and prints its stories.</li>
 * <li>{@code stream}: the launcher start and a data refresh, then the story-stream host's part: a broadcast to the
 * stream receiver, the stream service's run, and the stories the host holds.</li>
 * </ul>
 * The device's MCC/MNC come from the qualifiers below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc262-mnc02")
@LazyApplication(LazyLoad.ON)
public class Start {

	@Test
	public void start() throws Exception {
		// The mode defaults to launcher. An unknown mode throws, and the finally block still stops
		// the server.
		String mode = System.getProperty("start.mode", "launcher");
		// The server's address is only known through getBaseUrl, which the debug config below is
		// built from.
		PortalServer server = new PortalServer(new File("stubs/portal"), 0).start();
		try {
			System.out.println("Stand-in portal server: " + server.getBaseUrl());
			// The config file must exist before application() creates the lazily loaded app, which
			// reads it at creation.
			HostRun.writeDebugConfig(HostRun.pointAt(server.getBaseUrl(), true));
			// This creates the application now, after the config was written.
			HostRun.application();
			switch (mode) {
				case "launcher":
					launcher();
					break;
				case "widget":
					com.ixvoza.smhs.widget.WidgetStart.run();
					break;
				case "feed":
					// Feed and stream need the launcher start and then a data refresh, so that
					// dashboards are stored first.
					launcher();
					activate();
					com.ixvoza.smhs.htcfeed.FeedStart.runFeed();
					break;
				case "stream":
					launcher();
					activate();
					com.ixvoza.smhs.htcfeed.FeedStart.runStream();
					break;
				default:
					throw new IllegalArgumentException("Unknown start.mode: " + mode + " (launcher|widget|feed|stream)");
			}
			System.out.println("Requests served:");
			for (PortalServer.Request request : server.getRequests()) {
				System.out.println("  " + request);
			}
		} finally {
			server.stop();
			// AppConfig's static values would outlive this run in the same JVM.
			HostRun.resetConfig();
		}
	}

	/**
	 * The feeds show stored dashboards only once the widget was activated: a manual data refresh
	 * against the stand-in portal stores them, as the widget's activation does.
	 */
	private void activate() {
		new com.ixvoza.smhs.widget.WidgetHost(RuntimeEnvironment.getApplication(), true).refreshData();
	}

	private void launcher() throws Exception {
		System.out.println("Launcher intent: " + HostRun.launcherIntent());
		HostActivity activity = HostRun.launch();
		String url = shadowOf(activity.getWebView()).getLastLoadedUrl();
		// A page is loaded only if the host asked for one. The URL stays null when startup ended
		// in an error.
		if (url != null) {
			// Robolectric's WebView only records the URL, so PageLoader fetches the page.
			PageLoader.load(activity.getWebView());
		}
		TextView error = (TextView) activity.findViewById(R.id.error_info);
		System.out.println("=== Launcher screen (" + activity.getClass().getSimpleName() + ")");
		System.out.println("Host state:       " + HostRun.state(activity));
		System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle()
				+ (activity.getSupportActionBar().isShowing() ? "" : " (hidden)"));
		System.out.println("Web view URL:     " + url);
		if (error.getVisibility() == View.VISIBLE) {
			System.out.println("Message shown:    " + error.getText());
		}
		if (PageLoader.lastBody != null) {
			// (?s) lets .* match across lines. A body without a title tag is printed whole, as
			// replaceAll leaves it unchanged.
			System.out.println("Page title:       " + PageLoader.lastBody.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
		}
	}
}
