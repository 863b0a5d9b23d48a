/*
 * Turns a database row into the matching BaseEvent subclass in two steps: createEvent picks a
 * category by the eventtype column, then a per-category method picks the concrete class by the
 * action column. Both columns are read with getString and compared case-sensitively with constants
 * placed first in equals, so a null column simply fails every test. Any unmatched type or action
 * yields null, so callers must check the result. The same action string maps to different classes
 * depending on the category.
 */
package com.ixvoza.smhs.events;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.app.AppRunEvent;
import com.ixvoza.smhs.events.customise.CustomiseAddEvent;
import com.ixvoza.smhs.events.customise.CustomiseMoveEvent;
import com.ixvoza.smhs.events.customise.CustomiseMovefixEvent;
import com.ixvoza.smhs.events.dboard.DboardActivateEvent;
import com.ixvoza.smhs.events.dboard.DboardCallctcEvent;
import com.ixvoza.smhs.events.dboard.DboardCallsmsEvent;
import com.ixvoza.smhs.events.dboard.DboardCallurlEvent;
import com.ixvoza.smhs.events.dboard.DboardCallvideoEvent;
import com.ixvoza.smhs.events.dboard.DboardInstallEvent;
import com.ixvoza.smhs.events.dboard.DboardNavlEvent;
import com.ixvoza.smhs.events.dboard.DboardNavrEvent;
import com.ixvoza.smhs.events.dboard.DboardNewEvent;
import com.ixvoza.smhs.events.dboard.DboardOptoutEvent;
import com.ixvoza.smhs.events.dboard.DboardRunEvent;
import com.ixvoza.smhs.events.dboard.DboardUpdtEvent;
import com.ixvoza.smhs.events.icon.IconAaddEvent;
import com.ixvoza.smhs.events.icon.IconMaddEvent;
import com.ixvoza.smhs.events.oobox.OoboxActivateEvent;
import com.ixvoza.smhs.events.oobox.OoboxTaccptEvent;
import com.ixvoza.smhs.events.oobox.OoboxTmoreEvent;
import com.ixvoza.smhs.events.oobox.OoboxTnextEvent;
import com.ixvoza.smhs.events.pstat.PstatBtoothEvent;
import com.ixvoza.smhs.events.pstat.PstatFlmodeEvent;
import com.ixvoza.smhs.events.pstat.PstatWifiEvent;
import com.ixvoza.smhs.events.refr.RefrArefrEvent;
import com.ixvoza.smhs.events.refr.RefrMrefrEvent;
import com.ixvoza.smhs.events.settings.SettingsRstooltipEvent;
import com.ixvoza.smhs.events.snippet.SnippetTapSnippetEvent;
import com.ixvoza.smhs.events.ssaver.SsaverWakeupEvent;
import com.ixvoza.smhs.events.top4.Top4InstallEvent;
import com.ixvoza.smhs.events.top4.Top4RunEvent;
import com.ixvoza.smhs.events.top4.Top4UpdtEvent;
import com.ixvoza.smhs.events.widget.WidgetAddEvent;
import com.ixvoza.smhs.events.widget.WidgetDelEvent;

public class EventsFactory
{

	/**
	 * Tests the twelve category names in turn and returns the first match's result; for example
	 * eventtype "TOP4" with action "RUN" goes to createTop4Event and yields a Top4RunEvent, while
	 * an unknown eventtype such as "FOO" returns null.
	 */
	public static BaseEvent createEvent(CursorHelper cursor)
	{
		String eventType = cursor.getString("eventtype");

		return ("APP".equals(eventType) ? createAppEvent(cursor)
							: ("CUSTOMISE".equals(eventType) ?  createCustomiseEvent(cursor)
									: ("DBOARD".equals(eventType) ?  createDboardEvent(cursor)
											: ("ICON".equals(eventType) ?  createIconEvent(cursor)
													: ("OOBOX".equals(eventType) ?  createOoboxEvent(cursor)
															: ("PSTAT".equals(eventType) ?  createPstatEvent(cursor)
																	: ("REFR".equals(eventType) ?  createRefrEvent(cursor)
																			: ("SETTINGS".equals(eventType) ?  createSettingsEvent(cursor)
																					: ("SNIPPET".equals(eventType) ?  createSnippetEvent(cursor)
																							: ("SSAVER".equals(eventType) ?  createSsaverEvent(cursor)
																									: ("TOP4".equals(eventType) ?  createTop4Event(cursor)
																											: ("WIDGET".equals(eventType) ?  createWidgetEvent(cursor)
																													: null ))))))))))));
	}

	/**
	 * Only "RUN" is recognised here; every other action under APP returns null.
	 */
	private static BaseEvent createAppEvent(CursorHelper cursor)
	{

		String action = cursor.getString("action");

		return ("RUN".equals(action) ? new AppRunEvent(cursor)
																		: null);
	}

	/**
	 * Recognises "ADD", "MOVE" and "MOVEFIX"; each is an exact match, so "MOVEFIX" is not caught
	 * by the "MOVE" test.
	 */
	private static BaseEvent createCustomiseEvent(CursorHelper cursor)
	{
		String action = cursor.getString("action");

		return ("ADD".equals(action) ? new CustomiseAddEvent(cursor)
							: ("MOVE".equals(action) ? new CustomiseMoveEvent(cursor)
									: ("MOVEFIX".equals(action) ? new CustomiseMovefixEvent(cursor)
																		   : null)));
	}

	/**
	 * Handles the largest set, twelve DBOARD actions; "RUN", "INSTALL" and "UPDT" here produce
	 * Dboard classes even though TOP4 uses the same action strings for its own classes.
	 */
	private static BaseEvent createDboardEvent(CursorHelper cursor)
	{
		String action = cursor.getString("action");

		return ("ACTIVATE".equals(action) ? new DboardActivateEvent(cursor)
							: ("CALLCTC".equals(action) ? new DboardCallctcEvent(cursor)
									: ("CALLSMS".equals(action) ? new DboardCallsmsEvent(cursor)
											: ("CALLURL".equals(action) ? new DboardCallurlEvent(cursor)
													: ("CALLVIDEO".equals(action) ? new DboardCallvideoEvent(cursor)
															: ("INSTALL".equals(action) ? new DboardInstallEvent(cursor)
																	: ("NAVL".equals(action) ? new DboardNavlEvent(cursor)
																			: ("NAVR".equals(action) ? new DboardNavrEvent(cursor)
																					: ("NEW".equals(action) ? new DboardNewEvent(cursor)
																							: ("OPTOUT".equals(action) ? new DboardOptoutEvent(cursor)
																									: ("RUN".equals(action) ? new DboardRunEvent(cursor)
																											: ("UPDT".equals(action) ? new DboardUpdtEvent(cursor)
																																					: null))))))))))));
	}

	/**
	 * Distinguishes "AADD" and "MADD"; anything else returns null.
	 */
	private static BaseEvent createIconEvent(CursorHelper cursor)
	{

		String action = cursor.getString("action");

		return ("AADD".equals(action) ? new IconAaddEvent(cursor)
						: ("MADD".equals(action) ? new IconMaddEvent(cursor) : null));
	}

	/**
	 * "ACTIVATE" here yields OoboxActivateEvent, whereas the same action under DBOARD yields
	 * DboardActivateEvent.
	 */
	private static BaseEvent createOoboxEvent(CursorHelper cursor)
	{
		String action = cursor.getString("action");

		return ("ACTIVATE".equals(action) ? new OoboxActivateEvent(cursor)
							: ("TACCPT".equals(action) ? new OoboxTaccptEvent(cursor)
									: ("TMORE".equals(action) ? new OoboxTmoreEvent(cursor)
											: ("TNEXT".equals(action) ? new OoboxTnextEvent(cursor)
																				 : null))));
	}

	/**
	 * Maps the three actions "BTOOTH", "FLMODE" and "WIFI"; other values return null.
	 */
	private static BaseEvent createPstatEvent(CursorHelper cursor)
	{
		String action = cursor.getString("action");

		return ("BTOOTH".equals(action) ? new PstatBtoothEvent(cursor)
							: ("FLMODE".equals(action) ? new PstatFlmodeEvent(cursor)
									: ("WIFI".equals(action) ? new PstatWifiEvent(cursor)
																		: null)));
	}

	/**
	 * Distinguishes "AREFR" from "MREFR"; unmatched actions return null.
	 */
	private static BaseEvent createRefrEvent(CursorHelper cursor)
	{

		String action = cursor.getString("action");

		return ("AREFR".equals(action) ? new RefrArefrEvent(cursor)
						: ("MREFR".equals(action) ? new RefrMrefrEvent(cursor) : null));
	}

	/**
	 * Only "RSTOOLTIP" is recognised for SETTINGS.
	 */
	private static BaseEvent createSettingsEvent(CursorHelper cursor)
	{
		String action = cursor.getString("action");

		return ("RSTOOLTIP".equals(action) ? new SettingsRstooltipEvent(cursor)
																												 : null);
	}

	/**
	 * The comparison is case-sensitive, so the action must be exactly "TAPSNIPPET".
	 */
	private static BaseEvent createSnippetEvent(CursorHelper cursor)
	{

		String action = cursor.getString("action");

		return ("TAPSNIPPET".equals(action) ? new SnippetTapSnippetEvent(cursor) : null);
	}

	/**
	 * Only "WAKEUP" produces an event for SSAVER.
	 */
	private static BaseEvent createSsaverEvent(CursorHelper cursor)
	{

		String action = cursor.getString("action");

		return ("WAKEUP".equals(action) ? new SsaverWakeupEvent(cursor) : null);
	}

	/**
	 * Shares its three action strings with createDboardEvent but returns the Top4 classes.
	 */
	private static BaseEvent createTop4Event(CursorHelper cursor)
	{

		String action = cursor.getString("action");
		return ("INSTALL".equals(action) ? new Top4InstallEvent(cursor)
							: ("RUN".equals(action) ? new Top4RunEvent(cursor)
									: ("UPDT".equals(action) ? new Top4UpdtEvent(cursor)
																		: null)));
	}

	/**
	 * "ADD" here yields WidgetAddEvent, distinct from CustomiseAddEvent for the same action under
	 * CUSTOMISE.
	 */
	private static BaseEvent createWidgetEvent(CursorHelper cursor)
	{
		String action = cursor.getString("action");

		return ("ADD".equals(action) ? new WidgetAddEvent(cursor)
						: ("DEL".equals(action) ? new WidgetDelEvent(cursor) : null));
	}

}
