package com.privitor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class BulkParser {

	private final Vector<BatchOperation> operations;

	private final String separator;

	/**
	 * Constructor; parses the provided array of ContentValues objects.
	 * 
	 * @param values
	 *            ContentValues rows encoded by the BulkWriter
	 */
	public BulkParser(ContentValues[] values) {
		// Must match BulkWriter's separator.
		separator = ((char) 29) + "";
		operations = new Vector<BatchOperation>();
		parseOperations(values, separator);
	}

	/**
	 * Accepts ContentValues objects of caller and translates them into
	 * 'BatchOperation' objects; Basically the method get the ContentValue
	 * designed by the ContentResolver and translate to a operation object
	 * in a local Java Array
	 * 
	 * @param values
	 *            ContentValue objects for user data
	 * @param separator
	 *            String which identifies tokens inside the ContentValue object
	 */
	private void parseOperations(ContentValues[] values, String separator) {

		Vector<ContentValues> batchValues = new Vector<ContentValues>();

		// Parse all the ContentValues from the bulkInsert 'Hack' using the
		// separator between tokens
		for (int i = 0; i < values.length; i++) {

			String[] tokens = null;
			ContentValues contentValue = new ContentValues();
			for (Map.Entry<String, Object> field : values[i].valueSet()) {
				// The type and uri are taken from the last key read. Every key of a row carries
				// the same prefix, so any key will do.
				tokens = field.getKey().split(separator);

				if (field.getValue() == null)
					contentValue.putNull(tokens[2]);
				else if (field.getValue() instanceof byte[])
					contentValue.put(tokens[2], (byte[]) field.getValue());
				else
					contentValue.put(tokens[2], field.getValue().toString());
			}

			// Skip rows without any field
			if (tokens != null) {

				// Type 4 shares the update decoding below and differs only by this flag.
				boolean replace = (Integer.valueOf(tokens[0]).intValue() == 4);

				switch (Integer.valueOf(tokens[0])) {
				case 0:
					operations.add(new BatchOperation(Uri.parse(tokens[1]), contentValue));
					break;

				case 1:
					batchValues.add(contentValue);

					String[] nextRow = null;

					// Check if it is not end or N-1 ContentValue
					if ((i + 1) < values.length) {
						Iterator<Map.Entry<String, Object>> iterator = values[i + 1].valueSet().iterator();
						if (iterator.hasNext())
							nextRow = iterator.next().getKey().split(separator);
					}

					// Keeps collecting while the next row is a non-empty bulk-insert row whose
					// element index is not 0.
					if (nextRow != null && Integer.valueOf(nextRow[0]).intValue() == 1 && Integer.valueOf(nextRow[3]).intValue() != 0)
						continue;

					// Flushes the collected rows as one bulk insert, then resets the buffer for
					// the next one.
					operations.add(new BatchOperation(Uri.parse(tokens[1]), batchValues.toArray(new ContentValues[batchValues.size()])));
					batchValues.clear();
					break;

				case 2:
				case 4:
					String[] selectionArgs = null;
					if (!tokens[4].equalsIgnoreCase("null"))
						selectionArgs = tokens[4].split("\\u001E");
					operations.add(new BatchOperation(Uri.parse(tokens[1]), contentValue, tokens[3].equalsIgnoreCase("null") ? null : tokens[3], selectionArgs, replace));
					break;

				case 3:
					String[] selectionsArgs = null;
					if (!tokens[3].equalsIgnoreCase("null"))
						selectionsArgs = tokens[3].split("\\u001E");
					operations.add(new BatchOperation(Uri.parse(tokens[1]), tokens[2].equalsIgnoreCase("null") ? null : tokens[2], selectionsArgs));
					break;
				}

			}
		}
	}

	public BatchOperation[] getOperations() {
		return operations.toArray(new BatchOperation[operations.size()]);
	}

	/**
	 * Runs operations in order and sums the affected rows. The first failure throws, and earlier
	 * operations are not undone here.
	 */
	public int apply(ContentProvider provider) throws NoSuchMethodException {

		int count = 0;

		for (BatchOperation operation : getOperations()) {

			switch (operation.getType()) {

			case 0:
				if (provider.insert(operation.getUri(), operation.getValues()) == null)
					throw new SQLiteAbortException("insert failed");
				count++;
				break;

			case 1:
				int bulkInserted = provider.bulkInsert(operation.getUri(), operation.getValuesArray());
				if (bulkInserted < 0)
					throw new SQLiteAbortException("bulkInsert failed");
				else
					count += bulkInserted;
				break;

			case 2:
				int updated = provider.update(operation.getUri(), operation.getValues(), operation.getSelection(), operation.getSelectionArgs());
				if (updated < 0)
					throw new SQLiteAbortException("update failed");
				else
					count += updated;
				break;

			case 3: {
				int deleted = provider.delete(operation.getUri(), operation.getSelection(), operation.getSelectionArgs());
				if (deleted < 0)
					throw new SQLiteAbortException("delete failed");
				else
					count += deleted;

				break;
			}

			case 4: {
				int operationUpdated = provider.update(operation.getUri(), operation.getValues(), operation.getSelection(), operation.getSelectionArgs());
				// No row matched the selection, so the values are inserted instead. That adds 1 to
				// the count.
				if (operationUpdated == 0) {
					if (provider.insert(operation.getUri(), operation.getValues()) == null)
						throw new SQLiteAbortException("replace failed");
					count++;
				} else if (operationUpdated < 0)
					throw new SQLiteAbortException("replace failed");
				else
					count += operationUpdated;
				break;
			}

			default:
				// Only reachable for a type code outside 0 to 4.
				throw new NoSuchMethodException();

			}

		}

		return count;
	}
}
