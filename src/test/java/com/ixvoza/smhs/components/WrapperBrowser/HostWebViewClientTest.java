package com.ixvoza.smhs.components.WrapperBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.WebViewClient;

import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class HostWebViewClientTest {

	@Test
	public void launchLinkStartsThePackageAndWebLinksStayInTheWebView() throws Exception {
		DiscoverApplication app = HostRun.application();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		installLauncherApp(app.getPackageManager(), "com.example.mail", "com.example.mail.MainActivity");
		HostActivity activity = HostRun.launch();
		WebViewClient client = shadowOf(activity.getWebView()).getWebViewClient();

		// A true return means the client handled the link itself; this link names the package
		// registered above.
		assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "launch://packageid/com.example.mail"));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.MainActivity"), started.getComponent());
		// Only the NEW_TASK bit is masked out and compared, so other flags on the intent do not
		// affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "http://start.portal.example/web/services.html"));
		// The web link is overridden too, yet the client loads it into the same web view, as its
		// last loaded URL shows.
		assertEquals("http://start.portal.example/web/services.html", shadowOf(activity.getWebView()).getLastLoadedUrl());
	}

	/**
	 * Registers a package that a launcher lookup can resolve: the package must be installed and
	 * enabled, and its activity must carry a MAIN action with the LAUNCHER category, or no
	 * launcher activity is found for it.
	 */
	static void installLauncherApp(PackageManager pm, String packageName, String activityName) {
		ShadowPackageManager spm = shadowOf(pm);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.enabled = true;
		spm.installPackage(info);
		ComponentName component = new ComponentName(packageName, activityName);
		spm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(component, filter);
	}
}
