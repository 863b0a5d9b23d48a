package com.ixvoza.smhs.database;

import android.net.Uri;

import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;

public class SettingsContract {

	/**
	 * Uri di accesso al database delle impostazioni.
	 */
	public static final Uri contentUri = ContentTreeProvider.varmapUri;

}
