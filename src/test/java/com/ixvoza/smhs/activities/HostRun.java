package com.ixvoza.smhs.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.DiscoverApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Test side: starts the app as a device would (debug config file, the real DiscoverApplication,
 * the launcher intent) and waits for HostActivity's StartupTask. The test class must carry
 * {@code @LazyApplication(LazyLoad.ON)} so the config file is written before the Application is
 * created.
 */
public class HostRun {

	/** Writes {@code <external storage>/smhs_debug_config}, one "key:value" a line. */
	public static void writeDebugConfig(String... lines) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "smhs_debug_config");
		// The result of mkdirs is not checked. If the directory is still missing, FileWriter
		// throws.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			for (String line : lines) {
				// Every line ends in "\n", the last one included.
				writer.write(line + "\n");
			}
		}
	}

	/** The debug config lines pointing the api urls (and, if given, the web url) at a server. */
	public static String[] pointAt(String baseUrl, boolean withWebUrl) {
		// Both the api url and the secure api url point at the same base.
		String api = baseUrl + "/ssp/api";
		return withWebUrl
				? new String[] { "apiurl:" + api, "apisecureurl:" + api, "weburl:" + baseUrl + "/web/index.html" }
				: new String[] { "apiurl:" + api, "apisecureurl:" + api };
	}

	/** Clears what the debug config set, as the classes stay loaded between tests. */
	public static void resetConfig() {
		AppConfig.altApiUrl = null;
		AppConfig.altApiUrlTwo = null;
		AppConfig.webUrl = null;
	}

	/** Creates the real application (lazy in the test) and returns it. */
	public static DiscoverApplication application() {
		// With a lazy application, the first call creates it, so call this only after
		// writeDebugConfig.
		return (DiscoverApplication) RuntimeEnvironment.getApplication();
	}

	/** The launcher intent of the app's package, as the home screen sends it. */
	public static Intent launcherIntent() {
		DiscoverApplication app = application();
		// This is null if the package has no launcher activity, and launch would then fail.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the launcher intent's activity and waits until its StartupTask has finished. */
	@SuppressWarnings("unchecked")
	public static HostActivity launch() throws Exception {
		Intent intent = launcherIntent();
		// The class comes from the intent, so the launcher's own HostActivity subclass is built.
		// The cast is unchecked.
		Class<? extends HostActivity> activityClass = (Class<? extends HostActivity>) Class
				.forName(intent.getComponent().getClassName());
		HostActivity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		waitForStartup(activity);
		return activity;
	}

	/** Runs the main looper until the page load was asked for or the state left LOADING. */
	public static void waitForStartup(HostActivity activity) throws InterruptedException {
		// The wait is capped at 30 s. It returns quietly on timeout, and the caller's assertions
		// see whatever state was reached.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idling runs what StartupTask posted to the main thread. The sleep gives its
			// background work time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			// The state can still read LOADING once the page load was requested, so a loaded URL
			// also ends the wait.
			if (state(activity) != HostState.LOADING || shadowOf(activity.getWebView()).getLastLoadedUrl() != null) {
				return;
			}
			Thread.sleep(20);
		}
	}

	public static HostState state(HostActivity activity) {
		// The private field is read by the name "state". Renaming it breaks this only when the
		// code runs.
		return ReflectionHelpers.getField(activity, "state");
	}
}
