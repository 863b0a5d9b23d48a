package com.ixvoza.smhs.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * DBMS utility
 * 
 * Reads and parses the dummy database
 * 
 */
public class DummyDatabaseLoader {
	private String dbPath;
	private String[] queries;

	/**
	 * Constructs a new DatabaseLoader
	 * @param pDDBPath The path of the DB to load
	 */
	public DummyDatabaseLoader(String pDDBPath) {
		dbPath = pDDBPath;
	}

	/**
	 * Loads the file used for parsing
	 */
	public boolean loadFile() throws Exception {
		boolean fileFound = false;
		BufferedReader reader = null;
		String wholeFile = "";

		try {
			reader = new BufferedReader(new FileReader(dbPath));
			// Lines are joined with no separator, so a statement broken across lines loses its
			// line breaks; the file is split only at semicolons.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				wholeFile += line;
			}
			fileFound = true;
		} catch (FileNotFoundException fnfe) {
			// No file to read
		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {}
			}
		}
		if (fileFound) {
			// A semicolon inside a quoted value also splits a statement. queries stays null when
			// no file was found.
			queries = wholeFile.split(";");
		}
		return fileFound;
	}

	/**
	 * Parse the queries in the file and execute them
	 * @throws Exception
	 */
	public void executeQueries(SQLiteDatabase pDB) throws Exception {
		if (queries != null) {
			for (String query : queries) {
				// Only INSERT statements run, and they must begin exactly at the piece start;
				// those touching android_metadata or names containing "sqlite" are skipped.
				if (query.startsWith("INSERT INTO ") && !query.contains("android_metadata") && !query.contains("sqlite")) {
					pDB.execSQL(query);
				}
			}
		}
	}
}
