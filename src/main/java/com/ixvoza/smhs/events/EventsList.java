/*
 * Collects BaseEvent objects in an ArrayList along with device-level fields (profile path,
 * customised flag, mcc, mnc, uuid) and wraps them into one JSON payload whose events array keeps
 * the list's order.
 */
package com.ixvoza.smhs.events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsList extends ArrayList<BaseEvent>
{

	private static final long serialVersionUID = 4409943694442457935L;

	private String profilePath;
	private boolean customised;
	private String mcc;
	private String mnc;
	private String uuid;

	public EventsList()
	{
		super();
	}

	public String getProfilePath()
	{
		return profilePath;
	}

	public void setProfilePath(String profilePath)
	{
		this.profilePath = profilePath;
	}

	public boolean isCustomised()
	{
		return customised;
	}

	public void setCustomised(boolean customised)
	{
		this.customised = customised;
	}

	public String getMcc()
	{
		return mcc;
	}

	public void setMcc(String mcc)
	{
		this.mcc = mcc;
	}

	public String getMnc()
	{
		return mnc;
	}

	public void setMnc(String mnc)
	{
		this.mnc = mnc;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * Reads the clock once so "uniqueid" (raw milliseconds) and "phonetimestamp" (UTC text)
	 * describe the same instant; a JSONException from any event's own conversion aborts the whole
	 * payload.
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		long currentTs = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject jobj = new JSONObject();
		jobj.put("uniqueid", currentTs);
		JSONArray jarrEvents = new JSONArray();
		for (BaseEvent event : this)
			jarrEvents.put(event.getJsonObject());
		jobj.put("events", jarrEvents);

		jobj.put("phonetimestamp", sdf.format(new Date(currentTs)));
		jobj.put("profilepath", this.getProfilePath());
		// The flag is sent as the string "T" or "F" rather than a JSON boolean.
		jobj.put("customised", this.isCustomised() ? "T" : "F");
		jobj.put("mcc", this.getMcc());
		jobj.put("mnc", this.getMnc());
		jobj.put("uuid", this.getUuid());
		return jobj;
	}
}
