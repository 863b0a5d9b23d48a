/*
 * Tests DiscoverApplication.checkSubscriber, which compares the device's subscriber id with the
 * one stored under "imsi". The same id keeps the profile row and the uuid. A different id wipes
 * the profile table, stores a new uuid and records the new id. A null reading leaves everything as
 * it was stored. It also checks the first-start settings written when Robolectric created the
 * application.
 */
package com.ixvoza.smhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoverApplicationTest {

	@Test
	public void checkSubscriberKeepsDataForTheSameSimAndWipesItForAnother() {
		DiscoverApplication app = (DiscoverApplication) RuntimeEnvironment.getApplication();
		ContentResolver cr = app.getContentResolver();

		// first start (in onCreate): terms marked accepted, start time and uuid stored
		assertTrue(SettingsStore.getLong(cr, "clientfirststarttime", Long.MIN_VALUE) > 0);
		assertTrue(SettingsStore.getBoolean(cr, "termsandconditionsaccepted"));
		assertNotNull(SettingsStore.getString(cr, "uuid", null));

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("262020000000001");
		// The profile row is added only after this first check, so the later checks alone decide
		// whether it survives.
		app.checkSubscriber();
		addProfileRow(cr);
		// This uuid is the baseline that the later checks compare against.
		String uuid = SettingsStore.getString(cr, "uuid", null);

		// same SIM: the data stays
		app.checkSubscriber();
		assertEquals("de", ContentDatabase.getSettingValue(cr, "OpCo"));
		assertEquals(uuid, SettingsStore.getString(cr, "uuid", null));

		// another SIM: the tables are wiped and a new uuid is issued
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("262020000000002");
		app.checkSubscriber();
		// getSettingValue gives null once the row has been wiped.
		assertNull(ContentDatabase.getSettingValue(cr, "OpCo"));
		// A new SIM must not inherit the previous subscriber's uuid.
		assertNotEquals(uuid, SettingsStore.getString(cr, "uuid", null));
		// The new id replaces the stored one, so the next start compares against it.
		assertEquals("262020000000002", SettingsStore.getString(cr, "imsi", null));
	}

	@Test
	public void aStartThatReadsNoImsiKeepsTheStoredSubscriber() {
		DiscoverApplication app = (DiscoverApplication) RuntimeEnvironment.getApplication();
		ContentResolver cr = app.getContentResolver();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId("262020000000001");
		app.checkSubscriber();
		addProfileRow(cr);
		String uuid = SettingsStore.getString(cr, "uuid", null);

		// A null subscriber id, as when no SIM can be read.
		shadowOf(telephony).setSubscriberId(null);
		app.checkSubscriber();

		assertEquals("de", ContentDatabase.getSettingValue(cr, "OpCo"));
		assertEquals(uuid, SettingsStore.getString(cr, "uuid", null));
		// The stored id is not overwritten by the null reading.
		assertEquals("262020000000001", SettingsStore.getString(cr, "imsi", null));
	}

	/**
	 * Inserts the OpCo row through the provider's profile URI; the tests only read it back by name
	 * through ContentDatabase.
	 */
	private static void addProfileRow(ContentResolver cr) {
		ContentValues cv = new ContentValues();
		cv.put("name", "OpCo");
		cv.put("value", "de");
		cv.put("usage", "system");
		cv.put("expiry", Long.MAX_VALUE);
		cv.put("sequence", 1);
		cr.insert(ContentTreeProvider.profileUri, cv);
	}
}
