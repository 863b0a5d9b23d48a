/*
 * Checks what PhoneManager reports from Robolectric's connectivity, telephony and Wi-Fi shadows.
 * setUp grants the phone-state and Wi-Fi permissions and keeps the two shadows, so each test sets
 * network states and reads the results. A connected Wi-Fi network makes the bearer "wifi" ahead of
 * any mobile type. Wi-Fi counts as connected only when it is the active network. Roaming is
 * decided from the SIM country set by the resource qualifiers.
 */
package com.ixvoza.smhs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixvoza.smhs.utils.PhoneManager.WifiStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * PhoneManager as util/NetworkUtils reads it: the bearer, the Wi-Fi state, MCC/MNC and roaming.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneManagerTest {

	private Application app;
	private ShadowConnectivityManager connectivity;
	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted before any PhoneManager call, so every read in these tests runs with these
		// permissions held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE);
		connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private static NetworkInfo network(int type, boolean connected) {
		// Builds a network whose detailed state and state are both CONNECTED or both DISCONNECTED.
		// The subtype is 0 and the network is marked available.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void bearerIsWifiWhileWifiIsConnectedOtherwiseTheMobileGeneration() {
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		// A connected Wi-Fi network gives "wifi" even though the mobile type is LTE.
		assertEquals("wifi", PhoneManager.determineBearer(app));

		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		// With Wi-Fi disconnected, the mobile type decides: LTE gives "4g", HSPA "3g", EDGE
		// "non_3g", and NR falls through to "unknown".
		assertEquals("4g", PhoneManager.determineBearer(app));
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
		assertEquals("3g", PhoneManager.determineBearer(app));
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals("non_3g", PhoneManager.determineBearer(app));
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
		assertEquals("unknown", PhoneManager.determineBearer(app));
	}

	@Test
	public void wifiIsConnectedOnlyWhenItIsTheActiveNetwork() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		// Wi-Fi enabled and Wi-Fi the active network gives CONNECTED. With mobile active instead,
		// Wi-Fi is only ENABLED.
		assertEquals(WifiStatus.CONNECTED, PhoneManager.getWifiState(app, false));

		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
		assertEquals(WifiStatus.ENABLED, PhoneManager.getWifiState(app, false));

		connectivity.setActiveNetworkInfo(null);
		assertEquals(WifiStatus.ENABLED, PhoneManager.getWifiState(app, false));
		// With no active network, the second argument changes the answer: false keeps ENABLED,
		// true gives DISABLED.
		assertEquals(WifiStatus.DISABLED, PhoneManager.getWifiState(app, true));
		assertFalse(PhoneManager.isConnected(app));

		wifi.setWifiEnabled(false);
		// Once Wi-Fi is switched off, the answer is DISABLED even with false.
		assertEquals(WifiStatus.DISABLED, PhoneManager.getWifiState(app, false));
	}

	@Test
	@Config(qualifiers = "mcc222-mnc10")
	public void roamingWhenTheOperatorIsOfAnotherCountryThanTheSim() {
		// The qualifiers mcc222-mnc10 make the SIM codes "222" and "10".
		assertEquals("222", PhoneManager.getMcc(app));
		assertEquals("10", PhoneManager.getMnc(app));

		// "22210" begins with the SIM's 222, so this is not roaming. "26201" begins with 262, so
		// it is roaming.
		telephony.setNetworkOperator("22210");
		assertFalse(PhoneManager.isInternationalRoaming(app));
		telephony.setNetworkOperator("26201");
		assertTrue(PhoneManager.isInternationalRoaming(app));
		// no operator (no network): not roaming
		telephony.setNetworkOperator("");
		assertFalse(PhoneManager.isInternationalRoaming(app));
	}
}
