/*
 * Checks that an added package makes PackageBroadcastReceiver start UIRefreshService with a
 * new-data event, while a changed package starts nothing. A dashboard widget is created first, and
 * the service starts it makes itself are drained. After that, the next started service can only
 * come from the receiver.
 */
package com.ixvoza.smhs.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.services.UIRefreshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PackageBroadcastReceiverTest {

	@Test
	public void packageAddedAsksTheWidgetForNewData() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(SMHSDashboardProvider.class, R.layout.main_layout);
		drainStartedServices(app);

		// Called directly: Robolectric registers manifest receivers by their actions only, so a
		// broadcast carrying the package: data that the system sends would not match.
		PackageBroadcastReceiver receiver = new PackageBroadcastReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));

		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UIRefreshService.class.getName(), update.getComponent().getClassName());
		// The event actions and event arguments are parallel arrays. The second action, "newData",
		// is paired with the second argument below.
		assertEquals("[spinnerGlobalEnabled, newData]", Arrays.toString(update.getStringArrayExtra("extraEventAction")));
		assertEquals("true", update.getStringArrayExtra("extraEventArg")[1]);

		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.mail")));
		// ACTION_PACKAGE_CHANGED leaves the started-services queue empty.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Idles the main looper so the widget's first update makes its starts, then pops every queued
	 * start. getNextStartedService removes what it returns, so the empty loop ends once the queue
	 * is empty.
	 */
	private static void drainStartedServices(Application app) {
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(app).getNextStartedService() != null) {
			// the widget's own first update
		}
	}
}
