/*
 * Base for serializable usage events that move between three forms: a database row read through
 * CursorHelper, ContentValues written back to the database, and a JSONObject for sending.
 * Subclasses choose a constructor; the column names used when reading match those used when
 * writing, so a stored event reads back with the same values. The id field is never read from or
 * written to ContentValues and appears only in the JSON form.
 */
package com.ixvoza.smhs.events;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseEvent implements Serializable
{
	private static final long serialVersionUID = 8788720656398634754L;

	public static final String COL_FAVOURITES = "favourites";
	public static final String COL_SERVICES = "services";

	private int id;
	private String bearer;
	private long insertionTime;
	/**
	 * The "OK" default survives only the second constructor; the cursor constructor overwrites it
	 * with the stored column value.
	 */
	private String result = "OK";
	private String action;
	private String view;
	private String eventType;

	/**
	 * Restores an event from the current cursor row; id is not read here and stays zero unless
	 * setId is called.
	 */
	protected BaseEvent(CursorHelper cursor)
	{
		this.bearer = cursor.getString("bearer");
		this.insertionTime = cursor.getLong("insertion_time");
		this.result = cursor.getString("result");
		this.action = cursor.getString("action");
		this.view = cursor.getString("view");
		this.eventType = cursor.getString("eventtype");
	}

	/**
	 * Builds a fresh event stamped with the current time; view becomes "app" when isApp is true
	 * and "widget" otherwise, and result keeps its "OK" default.
	 */
	protected BaseEvent(String bearer, boolean isApp, String eventType, String action)
	{
		this.bearer = bearer;
		this.insertionTime = System.currentTimeMillis();
		this.view = isApp?"app":"widget";
		this.eventType = eventType;
		this.action = action;
	}

	public String getBearer()
	{
		return bearer;
	}

	public void setBearer(String bearer)
	{
		this.bearer = bearer;
	}

	public long getInsertionTime()
	{
		return insertionTime;
	}

	public void setInsertionTime(long insertionTime)
	{
		this.insertionTime = insertionTime;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getView()
	{
		return view;
	}

	public void setView(String view)
	{
		this.view = view;
	}

	public String getEventType()
	{
		return eventType;
	}

	public void setEventType(String eventType)
	{
		this.eventType = eventType;
	}

	/**
	 * Uses the same six column keys the cursor constructor reads, which keeps write and read in
	 * step; id is left out.
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("bearer", this.getBearer());
		values.put("insertion_time", this.insertionTime);
		values.put("result", this.getResult());
		values.put("action", this.getAction());
		values.put("view", this.getView());
		values.put("eventtype", this.getEventType());

		return values;
	}

	/**
	 * Formats the stored millisecond time as a UTC timestamp, so an insertion time of 0 gives
	 * "19700101T000000" regardless of the device time zone.
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		// A new formatter is created on every call rather than shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject jobj = new JSONObject();
		jobj.put("bearer", this.getBearer());
		jobj.put("timestamp", sdf.format(new Date(this.getInsertionTime())));
		jobj.put("id", this.getId());
		jobj.put("result", this.getResult());
		jobj.put("action", this.getAction());
		jobj.put("view", this.getView());
		jobj.put("eventtype", this.getEventType());
		return jobj;
	}
}
