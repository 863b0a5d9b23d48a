/*
 * Empties five content tables in one batch: a GlobalBulkPacker queues a delete with no selection
 * for each table, then process runs the batch.
 */
package com.ixvoza.smhs.database;

import android.content.Context;

import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;

public class DBUtils {
	public static void wipeDBandImages(Context pContext) {
		GlobalBulkPacker aWipeGBP = new GlobalBulkPacker(ContentTreeProvider.GLOBALDATA_URI);

		aWipeGBP.addDelete(ContentTreeProvider.DASHBOARD_URI, null, null);
		// VARMAP_URI equals DBVariables.PREFERENCES_URI, so every DBPreferences setting is removed
		// too.
		aWipeGBP.addDelete(ContentTreeProvider.VARMAP_URI, null, null);
		aWipeGBP.addDelete(ContentTreeProvider.IMAGE_URI, null, null);
		aWipeGBP.addDelete(ContentTreeProvider.EVENT_URI, null, null);
		aWipeGBP.addDelete(ContentTreeProvider.PROFILE_URI, null, null);

		aWipeGBP.process(pContext.getContentResolver());
	}
}
