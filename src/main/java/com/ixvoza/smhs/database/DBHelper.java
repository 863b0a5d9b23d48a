/*
 * DBHelper wraps a ContentResolver and reads and writes app data through ContentTreeProvider and
 * Catalogue URIs: image name and retry records, dashboard modules, encrypted profile attributes,
 * queued events and provider status flags. Read methods open a CursorHelper, map rows into data
 * items (ModuleItem through ModulesFactory, RawModuleItem, AttributeItem, BaseEvent through
 * EventsFactory) and close the cursor in finally. Most of them return null or a default instead of
 * throwing. Module lists are filtered against profile attributes of usage "filter", whose values
 * are decrypted with a key that is loaded on first use and then cached. wipeDB and initDB gather
 * their deletes and inserts into one GlobalBulkPacker and process it against the global data URI.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.data.FourSlotsItem;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.ModulesFactory;
import com.ixvoza.smhs.data.ModulesList;
import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.EventsFactory;
import com.ixvoza.smhs.events.EventsList;
import com.ixvoza.smhs.events.app.AppRunEvent;
import com.ixvoza.smhs.events.icon.IconAaddEvent;
import com.ixvoza.smhs.events.oobox.OoboxActivateEvent;
import com.ixvoza.smhs.events.refr.RefrArefrEvent;
import com.ixvoza.smhs.events.refr.RefrBaseEvent;
import com.ixvoza.smhs.events.widget.WidgetBaseEvent;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.Crypto;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.PhoneManager;
import com.ixvoza.smhs.vfupdates.Catalogue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DBHelper {

	private ContentResolver contentResolver;
	/**
	 * Stays null until the first decrypt call and is then reused, so this instance does not see a
	 * later change to the stored "imsi" variable, including the deletes done by wipeDB.
	 */
	private String cryptKey;

	public DBHelper(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * When no "imsi" variable is stored, the literal "imsi_undefined" becomes the key; exceptions
	 * from Crypto reach the caller, where getProfileAttributes and getProfileValue turn them into
	 * null.
	 */
	private String decrypt(String encryptedString) throws Exception {
		if (cryptKey == null)
			cryptKey = DBPreferences.loadVarAsString(contentResolver, "imsi", "imsi_undefined");
		return Crypto.getDecryptedString(cryptKey, encryptedString);
	}

	// ---------- Images
	public String getImageName(String uri) {
		CursorHelper cursor = null;
		try {
			// Returns the Name of the first row for this ImageUri, or null both when there is no
			// row and when the query fails.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.IMAGE_URI, null, "ImageUri = ?", new String[] { uri }, null));
			if (cursor.moveToFirst())
				return cursor.getString("Name");
			else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns 0 both when no row exists and on failure, so callers cannot tell the two apart.
	 */
	public Long getImageNextRetryTS(String uri) {
		CursorHelper cursor = null;
		try {
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.IMAGE_URI, null, "ImageUri = ?", new String[] { uri }, null));
			if (cursor.moveToFirst())
				return cursor.getLong("NextRetryTS");
			else
				return 0l;
		} catch (Exception e) {
			return 0l;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void saveImage(String name, String uri) {
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("ImageUri", uri);
		// The row is deleted first, so the update normally matches nothing and the insert runs;
		// the stored record then holds only Name and ImageUri, and any earlier NextRetryTS is
		// dropped.
		deleteImage(uri);
		if (contentResolver.update(ContentTreeProvider.IMAGE_URI, values, "ImageUri = ?", new String[] { uri }) < 1)
			contentResolver.insert(ContentTreeProvider.IMAGE_URI, values);
	}

	public void saveImageNextRetryTS(String uri) {
		ContentValues values = new ContentValues();
		values.put("ImageUri", uri);
		// Retry time is now plus 600,000 ms; the update-or-insert keeps an existing Name when the
		// row already exists.
		values.put("NextRetryTS", System.currentTimeMillis() + (10 * 60 * 1000)); // 10min
		if (contentResolver.update(ContentTreeProvider.IMAGE_URI, values, "ImageUri = ?", new String[] { uri }) < 1)
			contentResolver.insert(ContentTreeProvider.IMAGE_URI, values);
	}

	public void deleteImage(String uri) {
		contentResolver.delete(ContentTreeProvider.IMAGE_URI, "ImageUri = ?", new String[] { uri });
	}

	// ---------- Modules
	public ModuleItem getModule(Context context, String moduleID) {
		CursorHelper cursor = null;
		// Read before the query and passed to the factory, which receives 0 when the variable is
		// unset.
		int newModuleBadgeDays = DBPreferences.loadVarAsInt(contentResolver, "newmodulebadgedays", 0);
		try {
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.DASHBOARD_URI, null, "ModuleID = ?", new String[] { moduleID }, null));
			if (cursor.moveToFirst())
				return ModulesFactory.createModuleItem(context, cursor, newModuleBadgeDays);
			else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public FourSlotsItem getModuleTop4AppsCategory(Context context) {
		CursorHelper cursor = null;
		try {
			// Only the first row whose UserCategory is "top4slots" is used; null is returned if
			// the factory builds anything other than a FourSlotsItem.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.DASHBOARD_URI, null, "UserCategory = ?",
					new String[] { "top4slots" }, null));
			if (cursor.moveToFirst()) {
				ModuleItem module = ModulesFactory.createModuleItem(context, cursor, 0);
				if (module instanceof FourSlotsItem)
					return (FourSlotsItem) module;
				else
					return null;
			} else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Each mode selects a where clause in queryModules; EVERYTHING has no case of its own and
	 * falls to the "1 = 1" default.
	 */
	public enum ModulesLoadMode {
		EVERYTHING, DEFAULT, DEFAULT_FIXED, DEFAULT_BOTH, SERVICES, SNIPPETS
	};

	/**
	 * Builds where, args and order, then queries the dashboard; the incoming cursor value is
	 * replaced. Example: DEFAULT with types "A", "B" and error statuses off gives "UserCategory =
	 * ? AND ModuleType IN (?, ?) AND status IN (?,?,?)" with args default, A, B, ok,
	 * error_wifi_sessionid, error_general.
	 */
	private CursorHelper queryModules(CursorHelper cursor, ModulesLoadMode modulesLoadMode, boolean areErrorStatusesEnabled, String... moduleTypes) {
		String sWhere = "";
		String sOrder = "UserOrder, InsertionOrder";

		List<String> sArgs = new ArrayList<String>();

		switch (modulesLoadMode) {
		case DEFAULT:
			sWhere = "UserCategory = ?";
			sArgs.add("default");
			break;

		case DEFAULT_FIXED:
			sWhere = "UserCategory = ?";
			sArgs.add("default-fixed");
			break;

		case DEFAULT_BOTH:
			sWhere = "UserCategory IN (?, ?)";
			sArgs.add("default");
			sArgs.add("default-fixed");
			break;

		case SERVICES:
			sWhere = "UserCategory = ?";
			sArgs.add("services");
			break;

		case SNIPPETS:
			sWhere = "Snippet <> ''";
			// Snippet rows come back in random order instead of user order.
			sOrder = "RANDOM()";
			break;

		default:
			sWhere = "1 = 1";
			break;
		}

		// add multiple module types
		if (moduleTypes.length > 0) {
			sWhere += " AND ModuleType IN (";
			for (String moduleType : moduleTypes) {
				sWhere += "?, ";
				sArgs.add(moduleType);
			}
			// Removes the trailing ", " left after the last placeholder.
			sWhere = sWhere.substring(0, sWhere.length() - 2);
			sWhere += ")";
		}

		String[] sArgsArr;
		if (areErrorStatusesEnabled) {
			// AND binds tighter than OR in SQL, so this clause also admits any row whose status is
			// one of these two error values, whatever its category or type.
			sWhere += " OR status IN (?,?)";
			sArgs.add("error_wifi_sessionid");
			sArgs.add("error_general");
		} else {
			// Rows with any status outside these three values are excluded.
			sWhere += " AND status IN (?,?,?)";
			sArgs.add("ok");
			sArgs.add("error_wifi_sessionid");
			sArgs.add("error_general");
		}
		sArgsArr = sArgs.toArray(new String[sArgs.size()]);

		cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.DASHBOARD_URI, null, sWhere, sArgsArr, sOrder));
		return cursor;
	}

	// ---------- Modules, everything
	public ModulesList getModules(Context context, ModulesLoadMode modulesLoadMode, boolean inRoamingNow) {
		// Error statuses are left off and no type filter is applied; each row becomes a ModuleItem
		// and is kept only if its conditions hold for the filter attributes, roaming flag and
		// first start time. Any exception is logged and yields null.
		CursorHelper cursor = null;
		ModulesList result = new ModulesList();
		ModuleItem module;

		AttributeItem[] profileAttributeItems = getProfileAttributes("filter");

		int newModuleBadgeDays = DBPreferences.loadVarAsInt(contentResolver, "newmodulebadgedays", 0);
		long clientFirstStartTime = DBPreferences.loadVarAsLong(contentResolver, "clientfirststarttime", 0);

		try {
			cursor = queryModules(cursor, modulesLoadMode, false);
			while (cursor.moveToNext()) {
				module = ModulesFactory.createModuleItem(context, cursor, newModuleBadgeDays);
				if (module.areConditionsSatisfied(profileAttributeItems, inRoamingNow, clientFirstStartTime))
					result.add(module);
			}
		} catch (Exception e) {
			AdvLog.stacktrace(e);
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Unlike getModules, error statuses are included and the given module types narrow the query;
	 * the result is an array, or null on failure.
	 */
	public RawModuleItem[] getRawModules(ModulesLoadMode modulesLoadMode, String... moduleTypes) {
		CursorHelper cursor = null;
		List<RawModuleItem> result = new ArrayList<RawModuleItem>();

		AttributeItem[] profileAttributeItems = getProfileAttributes("filter");

		try {
			cursor = queryModules(cursor, modulesLoadMode, true, moduleTypes);

			while (cursor.moveToNext()) {
				RawModuleItem module = new RawModuleItem(cursor);
				if (module.areConditionsSatisfied(profileAttributeItems))
					result.add(module);
			}

		} catch (Exception e) {
			AdvLog.stacktrace(e);
			result = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// If the query failed, result is null here and the method returns null.
		if (result == null)
			return null;
		RawModuleItem[] resultArray = new RawModuleItem[result.size()];
		resultArray = result.toArray(resultArray);
		return resultArray;

	}

	public RawModuleItem getRawModule(String moduleID) {
		CursorHelper cursor = null;
		AttributeItem[] profileAttributeItems = getProfileAttributes("filter");
		try {

			// Looks up by ModuleID alone, with no category or status filter, and returns null when
			// the row fails its filter conditions.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.DASHBOARD_URI, null, "ModuleID = ?", new String[] { moduleID }, null));
			if (cursor.moveToFirst()) {
				RawModuleItem rawModuleItem = new RawModuleItem(cursor);
				if (rawModuleItem.areConditionsSatisfied(profileAttributeItems))
					return rawModuleItem;
			}
			return null;

		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void saveModulesUserPositions(ModulesList modules) {
		// UserOrder is the list position from 0, so the third module gets 2; this is the first
		// sort key in queryModules. The category is saved too, so a move between groups persists.
		int index = 0;
		for (ModuleItem module : modules) {
			ContentValues values = new ContentValues();
			values.put("UserOrder", index++);
			values.put("UserCategory", module.getCategory());
			contentResolver.update(ContentTreeProvider.DASHBOARD_URI, values, "ModuleID = ?", new String[] { module.getModuleID() });
		}
	}

	public void saveModuleAsViewed(String moduleID) {
		ContentValues values = new ContentValues();
		// Stored as the string "true", not as a boolean value.
		values.put("NewDashViewed", "true");
		contentResolver.update(ContentTreeProvider.DASHBOARD_URI, values, "ModuleID = ?", new String[] { moduleID });
	}

	public void saveModuleActivationStatus(String moduleID, int activationStatus) {
		ContentValues values = new ContentValues();
		values.put("ActivationStatus", activationStatus);
		contentResolver.update(ContentTreeProvider.DASHBOARD_URI, values, "ModuleID = ?", new String[] { moduleID });
	}

	// ---------- Profile
	public AttributeItem[] getProfileAttributes(String usage) {
		// The array is sized from the row count and filled in cursor order; a decrypt failure on
		// any row discards the whole result and returns null.
		CursorHelper cursor = null;
		try {
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.PROFILE_URI, null, "usage = ?", new String[] { usage }, null));
			AttributeItem[] profile = new AttributeItem[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext()) {
				AttributeItem item = new AttributeItem();
				item.setName(cursor.getString("name"));
				item.setUsage(cursor.getString("usage"));
				item.setExpiry(cursor.getString("expiry"));
				item.setSequence(cursor.getInt("sequence"));
				String value = cursor.getString("value");
				value = decrypt(value);
				item.setValue(value);
				profile[index++] = item;
			}
			return profile;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public String[] getProfileExpiredAttributes(long currentTimeStamp) {
		CursorHelper cursor = null;
		try {
			// Returns the names of attributes whose expiry is below the given timestamp, or null
			// on failure.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.PROFILE_URI, null, "expiry < ?", new String[] { String.valueOf(currentTimeStamp) }, null));
			String[] attributes = new String[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext())
				attributes[index++] = cursor.getString("name");
			return attributes;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public int getProfileAttributesMaxSequence() {
		int max = -1;
		CursorHelper cursor = null;
		try {
			// RAWQUERY_URI takes raw SQL in the selection argument; -1 remains when the query
			// fails or gives no row.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.RAWQUERY_URI, null, "SELECT MAX(sequence) AS maxSequence FROM profile", null, null));
			if (cursor.moveToFirst())
				max = cursor.getInt("maxSequence");
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return max;
	}

	public String getProfileValue(String key) {
		CursorHelper cursor = null;
		try {
			String value = null;
			// Sorted by sequence, so the row with the lowest sequence wins when a name appears
			// more than once; null when absent or on failure.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.PROFILE_URI, new String[] { "value" }, "name = ?", new String[] { key }, "sequence"));
			if (cursor.moveToFirst()) {
				value = cursor.getString("value");
				value = decrypt(value);
			}
			return value;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	// ------------ <Catalogue>

	public boolean getVFUpdatesVanillaStatus() {
		CursorHelper cursor = null;
		boolean vanillaStatus = false;
		try {
			// False both when the provider returns no row and when the query fails.
			cursor = new CursorHelper(contentResolver.query(Catalogue.Vanilla.STATUS_VANILLA_URI, null, null, null, null));
			if (cursor.moveToFirst()) {
				vanillaStatus = cursor.getBoolean("is_vanilla");
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return vanillaStatus;
	}

	public boolean isAuthlibAvailable() {
		CursorHelper cursor = null;
		boolean ret = false;
		try {
			cursor = new CursorHelper(contentResolver.query(Catalogue.Vanilla.STATUS_AUTHLIB_URI, null, null, null, null));
			if (cursor.moveToFirst()) {
				ret = cursor.getBoolean("has_authlib_available");
			}
		} catch (Exception e) {
			// Falls back to true on failure, while a query that returns no row gives false.
			return true;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}

	/**
	 * Works in two steps: it queries the dashboard IDs that are missing from the config, then
	 * deletes exactly those IDs. With an empty config array nothing is queried or deleted.
	 * Example: config IDs m1 and m2 give "ModuleID NOT IN (?, ?)".
	 */
	public void removeModulesNotInConfig(RawModuleItem[] rawModulesInConfig) {
		CursorHelper cursor = null;
		try {

			String sWhere = "";
			List<String> sArgs = new ArrayList<String>();
			String[] sArgsArr;
			if (rawModulesInConfig.length > 0) {

				sWhere += "ModuleID NOT IN (";
				for (RawModuleItem aModule : rawModulesInConfig) {
					sWhere += "?, ";
					sArgs.add(aModule.getModuleID());
				}
				sWhere = sWhere.substring(0, sWhere.length() - 2);
				sWhere += ")";

				sArgsArr = sArgs.toArray(new String[sArgs.size()]);

				cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.DASHBOARD_URI, null, sWhere, sArgsArr, null));

				if (cursor.getCount() > 0) {
					String[] idsToDelete = new String[cursor.getCount()];
					int index = 0;
					sWhere = "ModuleID IN (";
					while (cursor.moveToNext()) {
						sWhere += "?, ";
						idsToDelete[index++] = cursor.getString("ModuleID");
					}
					sWhere = sWhere.substring(0, sWhere.length() - 2);
					sWhere += ")";
					// idsToDelete holds one ID per placeholder, in the same order as the cursor
					// rows.
					int delCount = contentResolver.delete(ContentTreeProvider.DASHBOARD_URI, sWhere, idsToDelete);
					AdvLog.d("Delete count: " + delCount);
				}

			}
		} catch (Exception e) {
			AdvLog.stacktrace(e);
		} finally {
			// no cursor is opened when the config holds no modules
			if (cursor != null)
				cursor.close();
		}
	}

	public void wipeDB() {
		// All profile, dashboard, image and event rows are removed in one batch, along with every
		// stored variable except "appiconadded".
		GlobalBulkPacker gbp = new GlobalBulkPacker(ContentTreeProvider.GLOBALDATA_URI);

		gbp.addDelete(ContentTreeProvider.PROFILE_URI, null, null);
		gbp.addDelete(ContentTreeProvider.DASHBOARD_URI, null, null);
		gbp.addDelete(ContentTreeProvider.IMAGE_URI, null, null);
		gbp.addDelete(ContentTreeProvider.EVENT_URI, null, null);
		gbp.addDelete(ContentTreeProvider.VARMAP_URI, "VarKey NOT IN (?)", new String[] { "appiconadded" });

		gbp.process(contentResolver);
	}

	public void initDB(String imsi, String mcc, String mnc) {
		GlobalBulkPacker gbp = new GlobalBulkPacker(ContentTreeProvider.GLOBALDATA_URI);

		// add phonestatus module
		ContentValues values = new ContentValues();
		// Seeds the local phonestatus module in the default-fixed category, so DEFAULT_FIXED and
		// DEFAULT_BOTH queries can select it.
		values.put("ModuleID", "phonestatus");
		values.put("LayoutId", "phonestatus");
		values.put("UserCategory", "default-fixed");
		values.put("Category", "default-fixed");
		values.put("ModuleType", "Local");

		gbp.addInsert(ContentTreeProvider.DASHBOARD_URI, values);

		// Records the first start time used by getModules and a fresh random UUID that
		// getEventsList reports.
		DBPreferences.addVarToGBPacker(gbp, "clientfirststarttime", System.currentTimeMillis());
		DBPreferences.addVarToGBPacker(gbp, "uuid", UUID.randomUUID().toString());
		DBPreferences.addVarToGBPacker(gbp, "widget_sleep", "twice-daily");
		// imsi, mcc and mnc are stored only for a real value; otherwise decrypt later falls back
		// to the same placeholder as its key.
		if (!"imsi_undefined".equals(imsi)) {
			DBPreferences.addVarToGBPacker(gbp, "imsi", imsi);
			DBPreferences.addVarToGBPacker(gbp, "mcc", mcc);
			DBPreferences.addVarToGBPacker(gbp, "mnc", mnc);
		}

		gbp.process(contentResolver);
	}

	// ---------- Events
	public void saveEvent(Context context, BaseEvent event) {
		// add ooBox "A" event at the very first
		if (!DBPreferences.loadVarAsBoolean(contentResolver, "activated") && !(event instanceof RefrArefrEvent) && !(event instanceof IconAaddEvent)
				&& !(event instanceof WidgetBaseEvent)) {
			// The flag is set before the activation event is inserted, so only the first
			// qualifying event adds that event. Refresh, icon-add and widget events never trigger
			// it.
			DBPreferences.saveVar(contentResolver, "activated", true);
			// The activation event is inserted ahead of the event that triggered it and carries
			// its bearer, plus whether its view is "app".
			contentResolver.insert(ContentTreeProvider.EVENT_URI, new OoboxActivateEvent(event.getBearer(), event.getView().equals("app")).getContentValues());
			// While in international roaming, an automatic refresh is started unless the
			// triggering event is itself a refresh or an app run.
			if (PhoneManager.isInternationalRoaming(context) && !((event instanceof RefrBaseEvent) || (event instanceof AppRunEvent)))
				IntentLauncher.RefreshServiceIL.automatic(context);
		}
		contentResolver.insert(ContentTreeProvider.EVENT_URI, event.getContentValues());
	}

	public EventsList getEventsList() {
		CursorHelper cursor = null;
		EventsList result;
		result = new EventsList();
		try {
			// Events are read in insertion_time order.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.EVENT_URI, null, null, null, "insertion_time"));
			BaseEvent event;
			int parse_succeed = 0;
			while (cursor.moveToNext()) {
				event = EventsFactory.createEvent(cursor);
				// IDs are positions in this list starting at 0, not database row IDs; a parse
				// failure on any row makes the whole method return null.
				event.setId(parse_succeed);
				result.add(event);
				parse_succeed++;
			}
			result.setCustomised(DBPreferences.loadVarAsBoolean(contentResolver, "customised"));
			result.setMcc(DBPreferences.loadVarAsString(contentResolver, "mcc", null));
			result.setMnc(DBPreferences.loadVarAsString(contentResolver, "mnc", null));
			
			// Joins the decrypted "url" attributes with leading slashes, so values "a" and "b"
			// give "/a/b"; it stays empty when there are none or the lookup fails.
			String profilePath = "";
			AttributeItem[] attrs = getProfileAttributes("url");
			if (attrs != null)
				for (AttributeItem item : attrs)
					profilePath += "/" + item.getValue();
			result.setProfilePath(profilePath);
			result.setUuid(DBPreferences.loadVarAsString(contentResolver, "uuid", null));
		} catch (Exception e) {
			result = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	public void deleteEvents() {
		contentResolver.delete(ContentTreeProvider.EVENT_URI, null, null);
	}

	public String getPostRefreshUpdatesErrorType() {
		String result = null;
		CursorHelper cursor = null;
		try {
			// Returns "error_wifi_sessionid" if any dashboard row without a LayoutId has that
			// status, otherwise null.
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.DASHBOARD_URI, new String[] { "status" }, "LayoutId IS NULL AND status = ?",
					new String[] { "error_wifi_sessionid" }, null));
			if (cursor.moveToFirst())
				result = "error_wifi_sessionid";
		} catch (Exception e) {
			result = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	public int getNewModulePositionInsertionOrder(String newModulePosition) {
		int maxMin = 0;
		int order = 0;
		CursorHelper cursor = null;
		try {
			String query = "SELECT ";
			// "bottom" gives MAX(InsertionOrder)+1 and anything else gives MIN-1; with orders 3 to
			// 7 that is 8 or 2.
			if ("bottom".equals(newModulePosition)) {
				query += "MAX";
				order = 1;
			} else {
				query += "MIN";
				order = -1;
			}
			query += "(InsertionOrder) AS maxMinInsertionOrder FROM dboard";
			cursor = new CursorHelper(contentResolver.query(ContentTreeProvider.RAWQUERY_URI, null, query, null, null));
			if (cursor.moveToFirst())
				maxMin = cursor.getInt("maxMinInsertionOrder");
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// On failure or with no row maxMin stays 0, giving 1 for bottom and -1 otherwise.
		return maxMin + order;
	}
}
