/*
 * Stores named settings as text rows through a ContentResolver at DBVariables.PREFERENCES_URI,
 * with the key in VarKey and the value in VarValue. Every typed loader goes through one query
 * helper that reads the first matching row and converts it to the requested Java type; the loader
 * then substitutes a default when the helper yields null. The savers turn each value into text and
 * update that key's row or insert it. The packer variants hand the same row and key filter to a
 * GlobalBulkPacker instead of the resolver.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;

public class DBPreferences {
	/**
	 * Because this is synchronized static, loads hold the class lock and run one at a time. It
	 * returns null when the cursor is null, no row matches, the type is not one of the seven
	 * handled, or a read throws. If a key appears more than once, only the first row is read.
	 */
	private synchronized static Object loadVar(ContentResolver pContentResolver, String pVarName, Class<?> pReturnType) {
		Cursor aCursor = null;
		Object aReturn = null;
		try{
			aCursor = pContentResolver.query(DBVariables.PREFERENCES_URI, new String[]{DBVariables.VALUE_COLUMN_NAME}, DBVariables.VARIABLE_COLUMN_NAME + " = ?", new String[]{pVarName}, null);
			if (aCursor != null && aCursor.moveToFirst()) {
				// Both primitive and boxed class tokens are accepted; each branch yields the boxed
				// type the loader casts to, for example int.class yields an Integer.
				if (pReturnType.equals(String.class)) {
					aReturn = aCursor.getString(aCursor.getColumnIndex(DBVariables.VALUE_COLUMN_NAME));
				} else if (pReturnType.equals(boolean.class) || pReturnType.equals(Boolean.class)) {
					// parseBoolean turns "true" in any case into true and any other text, or NULL,
					// into false rather than null.
					String aVarValue = aCursor.getString(aCursor.getColumnIndex(DBVariables.VALUE_COLUMN_NAME));
					aReturn = Boolean.parseBoolean(aVarValue);
				} else if (pReturnType.equals(int.class) || pReturnType.equals(Integer.class)) {
					aReturn = aCursor.getInt(aCursor.getColumnIndex(DBVariables.VALUE_COLUMN_NAME));
				} else if (pReturnType.equals(long.class) || pReturnType.equals(Long.class)) {
					aReturn = aCursor.getLong(aCursor.getColumnIndex(DBVariables.VALUE_COLUMN_NAME));
				} else if (pReturnType.equals(float.class) || pReturnType.equals(Float.class)) {
					aReturn = new Float(aCursor.getFloat(aCursor.getColumnIndex(DBVariables.VALUE_COLUMN_NAME)));
				} else if (pReturnType.equals(double.class) || pReturnType.equals(Double.class)) {
					aReturn = new Double(aCursor.getDouble(aCursor.getColumnIndex(DBVariables.VALUE_COLUMN_NAME)));
				} else if (pReturnType.equals(short.class) || pReturnType.equals(Short.class)) {
					aReturn = new Short(aCursor.getShort(aCursor.getColumnIndex(DBVariables.VALUE_COLUMN_NAME)));
				} else {
					// The catch below turns this into a null result, the same as a missing key.
					throw new NoSuchMethodException();
				}
			}
		} catch (Exception e) {
			// unreadable or unsupported values are reported as missing (null)
		} finally {
			// Runs on every path, including the early exception, so an opened cursor is released.
			if (aCursor != null && !aCursor.isClosed()) {
				try {
					aCursor.close();
				} catch (Exception e) {}
				try {
					aCursor.deactivate();
				} catch (Exception e) {}
			}
		}
		return aReturn;
	}
	public static String loadVarAsString(ContentResolver pContentResolver, String pVarName, String pDefaultValue) {
		String aTmp = (String) loadVar(pContentResolver, pVarName, String.class);
		return aTmp != null ? aTmp : pDefaultValue;
	}
	public static boolean loadVarAsBoolean(ContentResolver pContentResolver, String pVarName) {
		Boolean aTmp = (Boolean) loadVar(pContentResolver, pVarName, boolean.class);
		// There is no default parameter: a missing key reads as false.
		return aTmp != null ? aTmp : false;
	}
	public static int loadVarAsInt(ContentResolver pContentResolver, String pVarName, int pDefaultValue) {
		Integer aTmp = (Integer) loadVar(pContentResolver, pVarName, int.class);
		// Example: with no row for the key, loadVar returns null and loadVarAsInt(r, key, 30)
		// returns 30.
		return aTmp != null ? aTmp : pDefaultValue;
	}
	public static long loadVarAsLong(ContentResolver pContentResolver, String pVarName, long pDefaultValue) {
		Long aTmp = (Long) loadVar(pContentResolver, pVarName, long.class);
		return aTmp != null ? aTmp : pDefaultValue;
	}
	public static float loadVarAsFloat(ContentResolver pContentResolver, String pVarName, float pDefaultValue) {
		Float aTmp = (Float) loadVar(pContentResolver, pVarName, float.class);
		return aTmp != null ? aTmp : pDefaultValue;
	}
	public static double loadVarAsDouble(ContentResolver pContentResolver, String pVarName, double pDefaultValue) {
		Double aTmp = (Double) loadVar(pContentResolver, pVarName, double.class);
		return aTmp != null ? aTmp : pDefaultValue;
	}
	public static short loadVarAsShort(ContentResolver pContentResolver, String pVarName, short pDefaultValue) {
		Short aTmp = (Short) loadVar(pContentResolver, pVarName, short.class);
		return aTmp != null ? aTmp : pDefaultValue;
	}

	public static void saveVar(ContentResolver pContentResolver, String pVarName, String pVarValue) {
		ContentValues aVarCV = new ContentValues(2);
		aVarCV.put(DBVariables.VARIABLE_COLUMN_NAME, pVarName);
		aVarCV.put(DBVariables.VALUE_COLUMN_NAME, pVarValue);
		// Updates first and inserts only when no row changed, so an existing key keeps its row and
		// a new key gets one. The typed overloads below convert with Boolean.toString or
		// String.valueOf, so true is stored as "true" and 1.5f as "1.5", which the matching loader
		// reads back.
		if (pContentResolver.update(DBVariables.PREFERENCES_URI, aVarCV, DBVariables.VARIABLE_COLUMN_NAME + " = ?", new String[]{pVarName}) < 1 ) {
			pContentResolver.insert(DBVariables.PREFERENCES_URI, aVarCV);
		}
	}
	public static void saveVar(ContentResolver pContentResolver, String pVarName, boolean pVarValue) {
		saveVar(pContentResolver, pVarName, Boolean.toString(pVarValue));
	}
	public static void saveVar(ContentResolver pContentResolver, String pVarName, int pVarValue) {
		saveVar(pContentResolver, pVarName, String.valueOf(pVarValue));
	}
	public static void saveVar(ContentResolver pContentResolver, String pVarName, long pVarValue) {
		saveVar(pContentResolver, pVarName, String.valueOf(pVarValue));
	}
	public synchronized static void saveVar(ContentResolver pContentResolver, String pVarName, float pVarValue) {
		saveVar(pContentResolver, pVarName, String.valueOf(pVarValue));
	}
	public static void saveVar(ContentResolver pContentResolver, String pVarName, double pVarValue) {
		saveVar(pContentResolver, pVarName, String.valueOf(pVarValue));
	}
	public static void saveVar(ContentResolver pContentResolver, String pVarName, short pVarValue) {
		saveVar(pContentResolver, pVarName, String.valueOf(pVarValue));
	}

	////////////////////////////////////////Savers for GBP////////////////////////////
	public synchronized static void addVarToGBPacker(GlobalBulkPacker pGBPacker, String pVarName, String pVarValue) {
		ContentValues aVarCV = new ContentValues(2);
		aVarCV.put(DBVariables.VARIABLE_COLUMN_NAME, pVarName);
		aVarCV.put(DBVariables.VALUE_COLUMN_NAME, pVarValue);
		// Gives the packer the same VarKey filter that saveVar uses for its update; the resolver
		// is not touched here.
		pGBPacker.addReplace(DBVariables.PREFERENCES_URI, aVarCV, DBVariables.VARIABLE_COLUMN_NAME + " = ?", new String[]{pVarName});
	}
	public static void addVarToGBPacker(GlobalBulkPacker pGBPacker, String pVarName, boolean pVarValue) {
		// These use the same text forms as saveVar, so rows queued here read back through the same
		// loaders.
		addVarToGBPacker(pGBPacker, pVarName, Boolean.toString(pVarValue));
	}
	public static void addVarToGBPacker(GlobalBulkPacker pGBPacker, String pVarName,  int pVarValue) {
		addVarToGBPacker(pGBPacker, pVarName, String.valueOf(pVarValue));
	}
	public static void addVarToGBPacker(GlobalBulkPacker pGBPacker, String pVarName,  long pVarValue) {
		addVarToGBPacker(pGBPacker, pVarName, String.valueOf(pVarValue));
	}
	public static void addVarToGBPacker(GlobalBulkPacker pGBPacker, String pVarName, float pVarValue) {
		addVarToGBPacker(pGBPacker, pVarName, String.valueOf(pVarValue));
	}
	public static void addVarToGBPacker(GlobalBulkPacker pGBPacker, String pVarName, double pVarValue) {
		addVarToGBPacker(pGBPacker, pVarName, String.valueOf(pVarValue));
	}
	public static void addVarToGBPacker(GlobalBulkPacker pGBPacker, String pVarName, short pVarValue) {
		addVarToGBPacker(pGBPacker, pVarName, String.valueOf(pVarValue));
	}
}
