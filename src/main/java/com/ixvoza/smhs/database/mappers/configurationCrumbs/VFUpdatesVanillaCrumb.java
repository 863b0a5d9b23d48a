package com.ixvoza.smhs.database.mappers.configurationCrumbs;

/**
 * Download address of the vanilla VFUpdates package from the configuration; null when the
 * configuration offers none.
 */
public class VFUpdatesVanillaCrumb {

	private String downloadUrl;

	public VFUpdatesVanillaCrumb(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Null means the configuration offers no download; check before using it.
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
}
