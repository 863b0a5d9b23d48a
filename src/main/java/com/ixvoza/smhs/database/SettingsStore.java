/*
 * Stores typed settings as text rows of VarKey and VarValue in the table at
 * SettingsContract.contentUri. Reads go through readSetting, which picks the Cursor getter from
 * the requested class and returns null on any miss or error; the public getters replace that null
 * with a default. Direct writes update first and insert only when no row matched. The batchPut
 * methods only queue a replace on the caller's BulkWriter, which writes nothing until its execute
 * runs.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.privitor.provider.BulkWriter;

public class SettingsStore {

	/**
	 * Synchronized on the class, so reads run one at a time. Returns null for a null cursor, a key
	 * with no row, an unsupported class (its NoSuchMethodException is caught below) or any failure
	 * in the query.
	 */
	private static synchronized Object readSetting(ContentResolver resolver, String key, Class<?> returnType) {
		Cursor cursor = null;
		Object out;
		try {
			cursor = resolver.query(SettingsContract.contentUri, new String[] { "VarValue" },
					"VarKey = ?", new String[] { key }, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			if (returnType.equals(String.class)) {
				out = cursor.getString(cursor.getColumnIndex("VarValue"));
			} else if (returnType.equals(boolean.class) || returnType.equals(Boolean.class)) {
				// Booleans are kept as text, so only true in any letter case reads as true.
				out = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("VarValue")));
			} else if (returnType.equals(int.class) || returnType.equals(Integer.class)) {
				out = cursor.getInt(cursor.getColumnIndex("VarValue"));
			} else if (returnType.equals(long.class) || returnType.equals(Long.class)) {
				out = cursor.getLong(cursor.getColumnIndex("VarValue"));
			} else if (returnType.equals(float.class) || returnType.equals(Float.class)) {
				out = cursor.getFloat(cursor.getColumnIndex("VarValue"));
			} else if (returnType.equals(double.class) || returnType.equals(Double.class)) {
				out = cursor.getDouble(cursor.getColumnIndex("VarValue"));
			} else if (returnType.equals(short.class) || returnType.equals(Short.class)) {
				out = cursor.getShort(cursor.getColumnIndex("VarValue"));
			} else {
				throw new NoSuchMethodException();
			}
		} catch (Exception e) {
			// Every exception, including the one for unsupported types, ends here as a null
			// result.
			out = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return out;
	}

	/**
	 * Gets a string from settings
	 */
	public static String getString(ContentResolver resolver, String key,
	 String defaultValue) {
		String result = (String)readSetting(resolver, key, String.class);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Estrae dal database delle impostazioni un valore booleano. Se il valore non è
	 * presente ritorna false
	 */
	public static boolean getBoolean(ContentResolver resolver, String key) {
		Boolean result = (Boolean)readSetting(resolver, key, boolean.class);
		if (result == null) {
			result = false;
		}
		return result;
	}

	public static int getInt(ContentResolver resolver, String key, int defaultValue) {
		// readSetting boxes getInt's result as an Integer for int.class. For example, a stored 7
		// returns 7, and an absent key returns defaultValue.
		Integer result = (Integer)readSetting(resolver, key, int.class);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	public static long getLong(ContentResolver resolver, String key, long defaultValue) {
		Long result = (Long)readSetting(resolver, key, long.class);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Rimuove un valore di cui si ha la chiave
	 */
	public static void remove(ContentResolver resolver, String key) {
		// Deletes every row with this key; a key that is not present deletes nothing.
		resolver.delete(SettingsContract.contentUri, "VarKey = ?", new String[] { key });
	}

	/**
	 * Metodo di appoggio usato per scrivere tutti i valori di tipo primitivo nel database
	 * delle impostazioni.
	 */
	public static void putString(ContentResolver resolver, String key, String value) {
		ContentValues varvalue = new ContentValues(2);
		varvalue.put("VarKey", key);
		varvalue.put("VarValue", value);
		// update returns the number of rows changed. A result of 0 means the key is new, so the
		// row is inserted; the update and the insert are two separate provider calls.
		if (resolver.update(SettingsContract.contentUri, varvalue, "VarKey = ?",
				new String[] { key }) < 1) {
			resolver.insert(SettingsContract.contentUri, varvalue);
		}
	}

	/**
	 * Salva un valore booleano in modo persistente, sostituendo l'eventuale valore
	 * precedentemente esistente.
	 */
	public static void putBoolean(ContentResolver resolver, String key, boolean value) {
		putString(resolver, key, Boolean.toString(value));
	}

	public static void putInt(ContentResolver resolver, String key, int value) {
		putString(resolver, key, String.valueOf(value));
	}

	public static void putLong(ContentResolver resolver, String key, long value) {
		putString(resolver, key, String.valueOf(value));
	}

	/*
	 * Scritture in bulk: i valori vengono accodati nel BulkWriter e scritti
	 * alla fine con un'unica operazione.
	 */

	public synchronized static void batchPutString(BulkWriter buffSettings, String key, String value) {
		// Synchronized on the class, like readSetting. addReplace queues the row with the key as
		// its selection, and nothing reaches the database until the caller executes the
		// BulkWriter, as markTermsAccepted does.
		ContentValues varvalue = new ContentValues(2);
		varvalue.put("VarKey", key);
		varvalue.put("VarValue", value);
		buffSettings.addReplace(SettingsContract.contentUri, varvalue, "VarKey = ?",
				new String[] { key });
	}

	public static void batchPutBoolean(BulkWriter buffSettings, String key, boolean value) {
		batchPutString(buffSettings, key, Boolean.toString(value));
	}

	public static void batchPutInt(BulkWriter buffSettings, String key, int value) {
		batchPutString(buffSettings, key, String.valueOf(value));
	}

	public static void batchPutLong(BulkWriter buffSettings, String key, long value) {
		batchPutString(buffSettings, key, String.valueOf(value));
	}

} // Fine della classe
