/*
 * Parses a JSON array of blacklist rules into EventBlackListItem objects and reports whether an
 * event matches any of them. Each array object may carry "event-action", "event-context" and
 * "event-tags" strings. The list is built once in the constructor and afterwards only read.
 */
package com.ixvoza.lib.sec.blacklist;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.utils.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBlackList {

	/**
	 * Stays null when the constructor gets null or text that is not a JSON array; then no event is
	 * blacklisted.
	 */
	private LinkedList<EventBlackListItem> mBlackListedItems;

	public EventBlackList( final String blacklistString) {

		if (blacklistString != null) {

			try {

				final JSONArray blacklistBufferArr = new JSONArray( blacklistString);

				mBlackListedItems = new LinkedList<EventBlackListItem>();

				LogUtils.i( "[Client Setting] Blacklist:");

				int i = 0;
				while (i < blacklistBufferArr.length()) {

					final JSONObject jsonBlacklistedObject = blacklistBufferArr.getJSONObject( i);

					if (jsonBlacklistedObject != null) {

						String action = null;

						// Each key is read on its own, so an absent key leaves only that field
						// null instead of dropping the whole entry.
						try {
							action = jsonBlacklistedObject.getString( "event-action");
						} catch (final JSONException e) {}

						String context = null;

						try {
							context = jsonBlacklistedObject.getString( "event-context");
						} catch (final JSONException e) {}

						String tags = null;

						try {
							tags = jsonBlacklistedObject.getString( "event-tags");
						} catch (final JSONException e) {}

						final EventBlackListItem blacklistedObject = new EventBlackListItem( action, context, tags);

						mBlackListedItems.add( blacklistedObject);

						LogUtils.i( "    +---" + blacklistedObject.toString());

					}

					i++;
				}

			} catch (final JSONException ex) {

				// A failure part way through keeps the entries already added, so a partial
				// blacklist stays in use.
				LogUtils.e( "Failed creating blacklist.", ex);

			} catch (final Exception ex) {

				LogUtils.e( "Failed creating blacklist.", ex);
			}
		}

	}

	public boolean isEventBlacklisted( final Event event) {

		if (mBlackListedItems == null || mBlackListedItems.size() == 0 || event == null) {
			return false;
		}

		// check if any of the blacklist entries matches with the event
		final Iterator<EventBlackListItem> iterator = mBlackListedItems.iterator();
		while (iterator.hasNext()) {
			final EventBlackListItem entry = iterator.next();
			// Entries are OR-ed: the first entry that matches ends the search with true.
			if (entry != null && entry.isBlacklisted( event)) {
				return true;
			}
		}

		return false;
	}

	public List<EventBlackListItem> getBlacklistedItems() {
		// Returns the live list, or null if parsing never created it.
		return mBlackListedItems;
	}

}
