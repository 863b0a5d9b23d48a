/*
 * Robolectric tests of the content provider's batched writes and of the database helper's failed
 * upgrade. Batches built with BulkWriter on the global-data URI must apply all of their operations
 * or none, and a database file whose upgrade step fails must come back rebuilt at the current
 * version.
 */
package com.ixvoza.smhs.database.baseclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixvoza.smhs.database.SettingsStore;
import com.privitor.provider.BulkWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTreeProviderTest {

	private static ContentValues values(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		return cv;
	}

	@Test
	public void globalDataBatchAppliesAllOperations() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		SettingsStore.putString(cr, "old", "1");
		BulkWriter writer = new BulkWriter(ContentTreeProvider.globalDataUri);
		// Two puts of the same key in one batch apply in order, so the later "2" wins.
		SettingsStore.batchPutString(writer, "a", "1");
		SettingsStore.batchPutString(writer, "a", "2");
		writer.addInsert(ContentTreeProvider.profileUri, values("name", "OpCo"));
		// Deleting the varmap row whose VarKey is "old" removes the setting stored under "old", so
		// these settings live in that table.
		writer.addDelete(ContentTreeProvider.varmapUri, "VarKey = ?", new String[] { "old" });

		writer.execute(cr);

		assertEquals("2", SettingsStore.getString(cr, "a", null));
		assertNull(SettingsStore.getString(cr, "old", null));
		assertEquals(1, cr.query(ContentTreeProvider.profileUri, null, "name = ?", new String[] { "OpCo" }, null).getCount());
	}

	@Test
	public void globalDataBatchWithFailingOperationAppliesNone() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		BulkWriter writer = new BulkWriter(ContentTreeProvider.globalDataUri);
		SettingsStore.batchPutString(writer, "a", "1");
		writer.addDelete(ContentTreeProvider.varmapUri, null, null);
		// The insert names a column the profile table lacks, so the batch throws after the varmap
		// rows have already been deleted in it.
		writer.addInsert(ContentTreeProvider.profileUri, values("nosuchcolumn", "x"));

		try {
			writer.execute(cr);
			fail("the failed insert must fail the batch");
		} catch (SQLiteException expected) {
		}

		assertNull(SettingsStore.getString(cr, "a", null));
		// A setting that the delete of every varmap row would have removed is still there, showing
		// the earlier operations were rolled back.
		assertEquals("true", SettingsStore.getString(cr, "termsandconditionsaccepted", null));
	}

	@Test
	public void failedUpgradeRebuildsTheDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		app.deleteDatabase("smhs.db");
		// a version 58 file without the varmap table fails the step to 59
		SQLiteDatabase old = app.openOrCreateDatabase("smhs.db", Context.MODE_PRIVATE, null);
		old.setVersion(58);
		old.close();

		// Opening the helper runs the upgrade, which must end at version 59 with an empty varmap
		// table instead of failing.
		SQLiteDatabase db = new DatabaseHelper2(app).getWritableDatabase();

		assertEquals(59, db.getVersion());
		assertEquals(0, db.query(DatabaseHelper2.VARMAPS_TABLE, null, null, null, null, null, null).getCount());
		db.close();
	}
}
