/*
 * Static helpers that read and write dashboard modules, profile conditions and status flags
 * through a ContentResolver, using the dboard, profile and varmap data exposed by
 * ContentTreeProvider. Each reader wraps the Cursor in a RowCursor and closes it in a finally
 * block. Except for getModulesWithUrl and the write methods, each reader swallows exceptions and
 * falls back to null, false, -1 or an empty list. ModuleFactory turns module rows into
 * DashboardWidget objects, and queryModules filters them with the "filter" conditions from
 * loadSettings and the first-start time kept by SettingsStore. Writes that must land together are
 * queued on a BulkWriter for globalDataUri and sent by one execute call.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privitor.provider.BulkWriter;
import com.app.log.FileLogger;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.ModuleFactory;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.dashboard.widgets.Top4AppsModule;
import com.ixvoza.smhs.dashboard.widgets.VideoWidget;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.provider.StatusUris;
import com.ixvoza.smhs.util.NetworkUtils;


/**
 * ContentDatabase centralizza i metodi statici che accedono in modo facilitato ai contenuti
 * visualizzati dalla applicazione registrati nel database dei contenuti rappresentato dalla
 * classe {@link ContentTreeProvider}.
 */

public class ContentDatabase {

	/**
	 * Indica se sono presenti dashboard in stato error_unauthorized
	 */
	public static boolean hasUnauthorizedDashboards(ContentResolver resolver) {
		// Starting at -1 means a failed query or an empty cursor gives false. The result is true
		// only when at least one row's status matches error_unauthorized; the pattern has no
		// wildcard.
		int out = -1;
		try {
			// The whole SELECT is passed as the selection string of rawQueryUri, not as a WHERE
			// clause.
			RowCursor rcursor = new RowCursor(resolver.query(ContentTreeProvider.rawQueryUri, null,
					"SELECT COUNT(*) AS dashboardCount FROM dboard WHERE status LIKE 'error_unauthorized'", null, null));
			try {
				if (rcursor.moveToFirst()) {
					out = rcursor.getInt("dashboardCount");
				}
			} finally {
				if (rcursor != null) {
					rcursor.close();
				}
			}
		} catch (Exception e) {
		}
		return out > 0;
	}

	/**
	 * Verifica se sono disponibili dati corrispondenti all'archiviazione di un contenuto
	 */
	public static boolean hasDashboards(ContentResolver resolver) {
		// Uses the same -1 fallback as above; the result is true when dboard holds at least one
		// row, whatever its status.
		int out = -1;
		try {
			RowCursor rcursor = new RowCursor(resolver.query(ContentTreeProvider.rawQueryUri, null,
					"SELECT COUNT(*) AS dashboardCount FROM dboard", null, null));
			try {
				if (rcursor.moveToFirst()) {
					out = rcursor.getInt("dashboardCount");
				}
			} finally {
				if (rcursor != null) {
					rcursor.close();
				}
			}
		} catch (Exception e) {
		}
		return out > 0;
	}

	/**
	 * Builds the widget for the first row whose ModuleID equals moduleId, using the Context-aware
	 * ModuleFactory.createModule. Returns null when no row matches or anything throws.
	 */
	public static DashboardWidget loadModule(Context context,
			String moduleId) {
		try {
			ContentResolver resolver = context.getContentResolver();
			RowCursor cursor = new RowCursor(resolver.query(
					ContentTreeProvider.dboardUri, null, "ModuleID = ?",
					new String[] { moduleId }, null));
			try {
				if (cursor.moveToFirst()) {
					return ModuleFactory.createModule(context, cursor);
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Variant without a Context: it builds the widget with ModuleFactory.createModuleFromRow and
	 * has the same null fallback.
	 */
	public static DashboardWidget loadModule(ContentResolver resolver,
			String moduleId) {
		try {
			RowCursor cursor = new RowCursor(resolver.query(
					ContentTreeProvider.dboardUri, null, "ModuleID = ?",
					new String[] { moduleId }, null));
			try {
				if (cursor.moveToFirst()) {
					return ModuleFactory.createModuleFromRow(cursor);
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads only the first row in the launcher category. It returns that widget only if the
	 * factory produced a Top4AppsModule; a launcher row of any other widget type gives null.
	 */
	public static Top4AppsModule loadLauncherModule(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			RowCursor result = new RowCursor(resolver.query(
					ContentTreeProvider.dboardUri, null, "category=?",
					new String[] { "launcher" }, null));
			try {
				if (result.moveToFirst()) {
					DashboardWidget module = null;
					module = ModuleFactory.createModule(context, result);
					if (module instanceof Top4AppsModule) {
						return (Top4AppsModule) module;
					}
				}
			} finally {
				if (result != null) result.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns only modules flagged isMyServices, filtered in the same way as getModules.
	 */
	public static ModuleList getMyServiceModules(Context context) {
		return queryModules(context, true);
	}

	public static ModuleList getModules(Context context) {
		return queryModules(context, false);
	}

	/**
	 * Loads the filter conditions and the first-start time once. It then selects, in
	 * InsertionOrder, the non-launcher dboard rows whose status is ok, partial_data or starts with
	 * error_, and keeps each widget whose checkConditions accepts them. On any exception it logs
	 * the error and returns an empty list, dropping any rows already read.
	 */
	private static ModuleList queryModules(Context context, boolean myServicesOnly) {
		Condition[] oConditions = ContentDatabase.loadSettings(
				context.getContentResolver(),
				"filter");
		// This is 0 when clientfirststarttime was never written; markTermsAccepted is where it
		// gets set.
		long initialDate = SettingsStore.getLong(context.getContentResolver(),
				"clientfirststarttime", 0L);
		try {
			// The optional clause ends in AND so it joins the shared clause below. With
			// myServicesOnly true, the selection begins isMyServices LIKE 'true' AND category NOT
			// LIKE ?.
			String recselection = myServicesOnly ? "isMyServices LIKE 'true' AND " : "";
			recselection += "category" + " NOT LIKE ? AND "
					+ "(" + "status" + " LIKE ? OR "
					+ "status" + " LIKE ? OR "
					+ "status" + " LIKE ?)";
			// These are bound in order to the four placeholders. error_% uses the LIKE wildcard,
			// so every error_ status, error_unauthorized included, is accepted.
			String[] recselectionArgs = new String[] {
					"launcher",
					"ok",
					"error_%",
					"partial_data" };
			Cursor crecsr = context.getContentResolver().query(
					ContentTreeProvider.dboardUri, null,
					recselection, recselectionArgs,
					"InsertionOrder");
			RowCursor cursor = new RowCursor(crecsr);

			ModuleList results = new ModuleList();
			try {
				while (cursor.moveToNext()) {
					DashboardWidget module = ModuleFactory.createModule(context, cursor);
					// The roaming state is read again for each row.
					if (module.checkConditions(oConditions,
							NetworkUtils.isInternationalRoaming(context), initialDate)) {
						results.add(module);
					}
				}
			} finally {
				if (cursor != null) cursor.close();
			}
			return results;
		} catch (Exception e) {
			FileLogger.logException(e);
			return new ModuleList();
		}
	}

	/**
	 * No catch block, so query errors reach the caller.
	 */
	public static ModuleList getModulesWithUrl(ContentResolver resolver) {
		// Selects every dboard row that has a url, in InsertionOrder, and builds each widget
		// without a Context.
		RowCursor result = new RowCursor(resolver.query(
				ContentTreeProvider.dboardUri, null,
				"url" + " IS NOT NULL", null,
				"InsertionOrder"));

		ModuleList results = new ModuleList();
		try {
			while (result.moveToNext()) {
				results.add(ModuleFactory.createModuleFromRow(result));
			}
		} finally {
			result.close();
		}
		return results;
	}

	/**
	 * The currentdashboardindex setting (0 if unset) indexes the filtered, ordered list from
	 * getModules. If the list rejects the index, the catch leaves the result null.
	 */
	public static DashboardWidget getCurrentModule(Context context) {
		int currIndex = SettingsStore.getInt(context.getContentResolver(),
				"currentdashboardindex", 0);
		ModuleList modules = getModules(context);
		DashboardWidget out = null;
		try {
			out = modules.get(currIndex);
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Clears one module's new badge by storing the text false in newdash. The call is not wrapped,
	 * so provider errors reach the caller.
	 */
	public static void markModuleSeen(ContentResolver resolver,
			String moduleId) {
		ContentValues values = new ContentValues();
		values.put("newdash", "false");
		resolver.update(ContentTreeProvider.dboardUri, values,
				"ModuleID = ?", new String[] { moduleId });
	}

	/**
	 * Rimozione logica delle segnalazioni di moduli o servizi "nuovi" (badge di notifica). Si toglie
	 * la segnalazione a tutti i moduli inseriti da più giorni di quanti indicati dalla variabile
	 * newmodulebadgedays (7 se assente).
	 */
	public static void clearNewBadges(ContentResolver resolver) {
		/*
		 * si utilizza il campo 'InsertionTime' che ha tipo Long
		 */
		long days = SettingsStore
				.getInt(resolver, "newmodulebadgedays", 7) * 86400000L;
		// days holds milliseconds: the default 7 gives 7 * 86400000 = 604800000. The long literal
		// makes the product a long, so large day counts do not overflow an int. Rows inserted
		// before now minus that span lose the badge.
		ContentValues values = new ContentValues();
		values.put("newdash", "false");
		resolver.update(ContentTreeProvider.dboardUri, values,
				"InsertionTime" + " < ?",
				new String[] { String.valueOf(System.currentTimeMillis() - days) });
	}

	/**
	 * Rewrites type, url and InsertionOrder on the row whose ModuleID is moduloId. No insert
	 * follows, so if no row matches, the table stays unchanged.
	 */
	public static void updateModule(ContentResolver resolver, String moduloId, String tipoModulo,
			String dataSource, int insertionOrder) {
		ContentValues updateItem = new ContentValues();
		updateItem.put("type", tipoModulo);
		updateItem.put("url", dataSource);
		updateItem.put("InsertionOrder", insertionOrder);
		resolver.update(ContentTreeProvider.dboardUri, updateItem,
				"ModuleID = ?", new String[] { moduloId });
	}

	/**
	 * Writes the widget's data into the extra column of its own row, found by getWidgetId.
	 */
	public static void updateModuleExtra(ContentResolver resolver, VideoWidget module) {
		ContentValues updateItem = new ContentValues();
		updateItem.put("extra", module.getData());
		resolver.update(ContentTreeProvider.dboardUri, updateItem,
				"ModuleID = ?", new String[] { module.getWidgetId() });
	}

	/**
	 * Creates one Condition per profile row whose usage equals filter. The array is sized from
	 * getCount before iterating, so counter stays within its length. It returns an empty array
	 * when nothing matches and null on any error; queryModules passes either one unchanged to
	 * checkConditions.
	 */
	public static Condition[] loadSettings(ContentResolver resolver,
			String filter) {
		try {
			RowCursor cursor = new RowCursor(resolver.query(
					ContentTreeProvider.profileUri,
					null, "usage = ?", new String[] { filter }, null));

			try {
				Condition[] result = new Condition[cursor.getCount()];
				int counter = 0;
				while (cursor.moveToNext()) {
					Condition cond = new Condition();
					cond.setName(cursor.getString("name"));
					cond.setUsage(cursor.getString("usage"));
					cond.setExpiry(cursor.getLong("expiry"));
					cond.setSequence(cursor.getInt("sequence"));
					cond.setValue(cursor.getString("value"));
					result[counter] = cond;
					counter++;
				}
				return result;
			} finally {
				if (cursor != null) {
				  cursor.close();
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Collects the names of profile entries whose expiry is before curTime, with the same sizing
	 * and null-on-error behaviour as loadSettings.
	 */
	public static String[] getExpiredNames(ContentResolver resolver,
			long curTime) {
		try {
			RowCursor cursor = new RowCursor(resolver.query(
					ContentTreeProvider.profileUri,
					null, "expiry < ?",
					new String[] { String.valueOf(curTime) }, null));

			try {
				String[] result = new String[cursor.getCount()];
				int counter = 0;
				while (cursor.moveToNext()) {
					result[counter] = cursor.getString("name");
					counter++;
				}
				return result;

			} finally {
				if (cursor != null) {
				  cursor.close();
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the highest sequence in profile, or -1 when the query throws or returns no row.
	 */
	public static int getMaxProfileSequence(ContentResolver resolver) {
		int out = -1;
		try {
			RowCursor rcursor = new RowCursor(resolver.query(
					ContentTreeProvider.rawQueryUri, null,
					"SELECT MAX(sequence) AS maxSequence FROM profile", null, null));
			try {
				if (rcursor.moveToFirst()) {
					out = rcursor.getInt("maxSequence");
				}
			} finally {
				if (rcursor != null) {
				  rcursor.close();
				}
			}
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Rows are ordered by sequence ascending, so when a name repeats, the value with the lowest
	 * sequence wins. Returns null when the name is absent or the read fails.
	 */
	public static String getSettingValue(ContentResolver resolver,
			String varName) {
		try {
			RowCursor cursor = new RowCursor(resolver.query(
					ContentTreeProvider.profileUri,
					new String[] { "value" }, "name = ?",
					new String[] { varName }, "sequence"));
			try {
				String result = null;
				if (cursor.moveToFirst()) {
					result = cursor.getString("value");
				}
				return result;
			} finally {
				if (cursor != null) cursor.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses is_vanilla from the first status row as text via RowCursor.getBoolean. Returns false
	 * when there is no row or the read fails.
	 */
	public static boolean isVanillaBuild(ContentResolver resolver) {
		boolean out = false;
		try {
			RowCursor cursor = new RowCursor(resolver.query(StatusUris.vanillaUri, null, null, null,
					null));
			try {
				if(cursor.moveToFirst()) {
					out = cursor.getBoolean("is_vanilla");
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * In caso di errore nella lettura si assume che la libreria sia disponibile.
	 */
	public static boolean isAuthlibAvailable(ContentResolver resolver) {
		boolean out = true;
		try {
			RowCursor cursor = new RowCursor(resolver.query(StatusUris.authlibUri, null, null, null,
					null));
			try {
				// A cursor with no rows gives false. A thrown error is different: it skips this
				// assignment and keeps the initial true.
				boolean available = false;
				if(cursor.moveToFirst()) {
					available = cursor.getBoolean("has_authlib_available");
				}
				out = available;
			} finally {
				if (cursor != null) cursor.close();
			}
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Svuota le tabelle profile, dboard e varmap in un'unica operazione.
	 */
	public static void clearTables(ContentResolver resolver) {
		// Queues the three deletes on one BulkWriter, which sends them together in execute.
		BulkWriter delItems = new BulkWriter(ContentTreeProvider.globalDataUri);
		delItems.addDelete(ContentTreeProvider.profileUri, null, null);
		delItems.addDelete(ContentTreeProvider.dboardUri, null, null);
		delItems.addDelete(ContentTreeProvider.varmapUri, null, null);
		delItems.execute(resolver);
	}

	/*
	 * Scrive nel database il record delle condizioni di servizio accettate. Anche la data
	 * di registrazione di questa impostazione viene posta in sequenza. Le informazioni sono
	 * bufferizzate per scrivere il database in una sola operazione.
	 */
	public static void markTermsAccepted(ContentResolver resolver, String termsId) {
		// Both settings are queued as replaces and written by the single execute. queryModules
		// later reads clientfirststarttime as its initial date.
		BulkWriter updateItems = new BulkWriter(ContentTreeProvider.globalDataUri);
		SettingsStore.batchPutBoolean(updateItems, "termsandconditionsaccepted",
				true);
		SettingsStore.batchPutLong(updateItems, "clientfirststarttime",
				System.currentTimeMillis());
		updateItems.execute(resolver);
	}
}
