package com.privitor.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.Map;
import java.util.Vector;

public class BulkWriter {

	/**
	 * Group-separator character (code 29) joins the tokens of each encoded key. checkValues
	 * rejects keys and string values that contain it, because a stray one would shift the tokens
	 * that BulkParser reads by position.
	 */
	private String separator = ((char) 29) + "";

	private Vector<BatchOperation> operations = null;
	private Uri uri = null;

	public BulkWriter(Uri uri) {
		operations = new Vector<BatchOperation>();

		this.uri = uri;
	}

	public void addInsert(Uri uri, ContentValues values) {
		checkValues(values);

		// insert into uri
		operations.add(new BatchOperation(uri, values));
	}

	public void addReplace(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkValues(values);

		// insert or replace existing
		operations.add(new BatchOperation(uri, values, selection, selectionArgs, true));
	}

	public void addUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkValues(values);

		// update uri
		operations.add(new BatchOperation(uri, values, selection, selectionArgs));
	}

	public void addDelete(Uri uri, String selection, String[] selectionArgs) {
		// delete from uri
		operations.add(new BatchOperation(uri, selection, selectionArgs));
	}

	/**
	 * Encodes all queued operations into rows and sends them in a single
	 * 'bulkInsert(Uri uri, ContentValues[] values)' call.
	 * 
	 * @param resolver
	 *            ContentResolver that will call the
	 *            'bulkInsert(Uri uri, ContentValues[] values)' method
	 * @return 'bulkInsert(Uri uri, ContentValues[] values)' method return value
	 */
	public int execute(ContentResolver resolver) {

		// Each operation becomes one row, keyed "type SEP uri SEP column" plus further tokens.
		// Every value is sent as a string or as null.
		int index = 0;
		int type = 0;
		// Sized by countRows, so the loop below must write exactly one row per counted entry.
		ContentValues[] values = new ContentValues[countRows()];
		for (BatchOperation operation : operations) {

			switch (operation.getType()) {

			case 0:
				// INSERT

				type = 0;
				values[index] = new ContentValues();
				for (Map.Entry<String, Object> field : operation.getValues().valueSet()) {
					if (field.getValue() == null)
						values[index].putNull(type + separator + operation.getUri().toString() + separator + field.getKey());
					else
						values[index].put(type + separator + operation.getUri().toString() + separator + field.getKey(), field.getValue().toString());
				}
				index++;
				break;

			case 1:
				// BULK INSERT

				for (int i = 0; i < operation.getValuesArray().length; i++) {

					type = 1;
					values[index] = new ContentValues();
					// The element index i is appended as a fourth token. BulkParser reads index 0
					// on the next row to tell where one bulk insert ends and the next begins.
					for (Map.Entry<String, Object> field : operation.getValuesArray()[i].valueSet()) {
						if (field.getValue() == null)
							values[index].putNull(type + separator + operation.getUri().toString() + separator + field.getKey() + separator + i);
						else
							values[index].put(type + separator + operation.getUri().toString() + separator + field.getKey() + separator + i, field.getValue().toString());
					}
					index++;
				}
				break;

			case 2:
			case 4:
				// UPDATE / REPLACE

				values[index] = new ContentValues();
				// Every column repeats the selection and the joined args, because each key is
				// parsed on its own.
				for (Map.Entry<String, Object> field : operation.getValues().valueSet()) {
					if (field.getValue() == null)
						values[index].putNull(operation.getType() + separator + operation.getUri().toString() + separator + field.getKey() + separator + operation.getSelection() + separator
								+ joinSelectionArgs(operation));
					else
						values[index].put(operation.getType() + separator + operation.getUri().toString() + separator + field.getKey() + separator + operation.getSelection() + separator
								+ joinSelectionArgs(operation), field.getValue().toString());
				}
				index++;
				break;

			case 3:
				// DELETE

				values[index] = new ContentValues();
				// Delete has no columns, so its single key is stored with a null value. Here the
				// selection sits in token 2 and the args in token 3.
				values[index].putNull(3 + separator + operation.getUri().toString() + separator + operation.getSelection() + separator + joinSelectionArgs(operation));
				index++;
				break;
			}

		}

		// Send the encoded batch operations to the provider at 'uri' using a
		// single bulkInsert call

		int count = resolver.bulkInsert(uri, values);

		// Reset batch operations
		clear();

		// Any error occured
		if (count < 0) {
			// A negative count from the provider is reported as an exception. The queue has
			// already been cleared by this point.
			throw new SQLiteException();
		}

		// Return affected/inserted rows
		return count;
	}

	public void clear() {
		operations.clear();
	}

	private int countRows() {
		int rows = 0;
		for (BatchOperation operation : operations) {
			// one row per operation, one row per element for bulk inserts
			switch (operation.getType()) {
			case 0:
			case 2:
			case 3:
			case 4:
				rows++;
				break;
			case 1:
				rows += operation.getValuesArray().length;
				break;
			}
		}
		return rows;
	}

	private String joinSelectionArgs(BatchOperation operation) {
		// The literal "null" marks absent args. A real argument equal to "null" would decode
		// differently on the parser side.
		String selectionArg = "null";

		// Join selectionArgs elements using the record-separator character (code 30)
		// It will be splitted on the ContentProvider
		if (operation.getSelectionArgs() != null) {

			selectionArg = "";
			for (String s : operation.getSelectionArgs()) {
				selectionArg += s + "\u001e";
			}

			// Drops the trailing separator. For example, {"a","b"} becomes "a", code 30, "b". An
			// empty array yields "".
			if (!selectionArg.equals("")) {
				selectionArg = selectionArg.substring(0, selectionArg.length() - 1);
			}
		}

		return selectionArg;
	}

	public boolean hasOperations() {
		return (operations.size() > 0);
	}

	public void checkValues(ContentValues values) {
		for (Map.Entry<String, Object> field : values.valueSet()) {
			if (field.getKey().contains(separator))
				throw new IllegalArgumentException("'ContentValues' contains the GlobalBulk separator");
			if (field.getValue() instanceof String)
				if (((String) field.getValue()).contains(separator))
					throw new IllegalArgumentException("'ContentValues' contains the GlobalBulk separator");
		}
	}
}
