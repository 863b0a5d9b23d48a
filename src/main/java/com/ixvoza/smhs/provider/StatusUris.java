/*
 * Defines the status provider's base URI and three child URIs, each built by appending one path
 * segment to it.
 */
package com.ixvoza.smhs.provider;

import android.net.Uri;

/**
 * This class contains the status URI data.
 */
public final class StatusUris {
	public static final Uri statusUri = Uri.parse("content://com.ixvoza.vodafone360updates.status/status");
	/**
	 * Each child is the base URI's path plus one segment, so this one ends in /status/vanilla.
	 */
	public static final Uri vanillaUri = Uri.withAppendedPath(statusUri, "vanilla");
	public static final Uri systemUri = Uri.withAppendedPath(statusUri, "system");
	public static final Uri authlibUri = Uri.withAppendedPath(statusUri, "authlib");
}
