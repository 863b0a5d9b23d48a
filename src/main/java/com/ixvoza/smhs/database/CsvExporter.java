/*
 * Dumps every row and column that a content Uri returns into a CSV file at path, overwriting the
 * file, with a header of column names. Integers and floats are written bare, and strings are
 * quoted with inner quotes doubled. Blobs and nulls are written as the words BLOB and NULL. The
 * whole text is built in memory and written with one call.
 */
package com.ixvoza.smhs.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class CsvExporter {

	private ContentResolver resolver;
	private final String separator = ",";

	public CsvExporter(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public void exportToCsv(Uri uri, String path) throws IOException {
		Cursor cursor = null;
		BufferedWriter out = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			RowCursor rcursor = new RowCursor(cursor);
			out = new BufferedWriter(new FileWriter(path, false));

			int columnCount = rcursor.getCursor().getColumnCount();
			String line = "";
			for (int i = 0; i < columnCount; i++) {
				line += separator + rcursor.getCursor().getColumnName(i);
			}
			// substring(1) drops the separator that each loop puts in front, so the header needs
			// at least one column.
			line = line.substring(1) + "\n";

			while (rcursor.moveToNext()) {
				String row = "";
				for (int i = 0; i < columnCount; i++) {
					row = row + separator;
					int type = rcursor.getCursor().getType(i);
					switch (type) {
					case Cursor.FIELD_TYPE_INTEGER:
						row += rcursor.getCursor().getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row += rcursor.getCursor().getDouble(i);
						break;
					case Cursor.FIELD_TYPE_STRING:
						String val = rcursor.getCursor().getString(i);
						// For example, He said "hi" becomes "He said ""hi""" in the file.
						val = val.replace("\"", "\"\"");
						row += "\"" + val + "\"";
						break;
					case Cursor.FIELD_TYPE_BLOB:
						row += "BLOB";
						break;
					case Cursor.FIELD_TYPE_NULL:
						row += "NULL";
						break;
					}
				}
				line += row.substring(1) + "\n";
			}
			out.write(line);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// out is still null here if opening the file failed; the catch absorbs that as well as
			// any error from closing.
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}
}
