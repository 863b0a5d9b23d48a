/*
 * Robolectric test of the JavaScript bridge the host activity puts on its web view, checking the
 * link kind getActionInfo returns for a call and for an app that is not installed.
 */
package com.ixvoza.smhs.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {

	@Test
	public void getActionInfoTellsTheKindOfLink() throws Exception {
		// The active network info is cleared before HostActivity launches.
		shadowOf((ConnectivityManager) HostRun.application().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		HostActivity activity = HostRun.launch();
		// The bridge is the object registered on the launched activity's web view under the name
		// "VFStartAPI".
		JsInterface bridge = (JsInterface) shadowOf(activity.getWebView()).getJavascriptInterface("VFStartAPI");

		// 3: a call
		assertEquals(3, bridge.getActionInfo("", "tel:+491721234567"));
		// 1: the app is not installed, so the fetch (install) URL is the target
		assertEquals(1, bridge.getActionInfo("market://details?id=com.example.missing", "launch://packageid/com.example.missing"));
	}
}
