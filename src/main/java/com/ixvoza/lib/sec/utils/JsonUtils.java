/*
 * Converts between string maps and org.json JSONObjects and reads an href from a nested object.
 * Parse and lookup failures are logged and become an empty map or null instead of being thrown.
 */
package com.ixvoza.lib.sec.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{
	private JsonUtils()
	{
		// Prevent instantiation
	}
	
	public static String mapToJsonString(Map<String, String> map)
	{
		JSONObject jObject = new JSONObject(map);
		return jObject.toString();
	}

	/**
	 * Values are read with getString, so numbers and booleans come back in string form. Any
	 * JSONException, including invalid input, yields an empty map.
	 */
	public static Map<String, String> jsonStringToMap(String str)
	{
		Map<String, String> result;
		try
		{
			JSONObject jObject = new JSONObject(str);
			Iterator<String> iterator = jObject.keys();
			result = new HashMap<String, String>();

			while (iterator.hasNext())
			{
				String key = (String) iterator.next();
				String value = jObject.getString(key);
				result.put(key, value);
			}
		}
		catch (JSONException e)
		{
			LogUtils.e("Failed to parse JSON string [" + str + ']', e);
			result = new HashMap<String, String>();
		}
		return result;
	}

	public static JSONObject mapToJsonObject(Map<String, String> map)
	{
		if (map == null)
		{
			throw new IllegalArgumentException("Key/value must not be NULL");
		}
		return new JSONObject(map);
	}

	/**
	 * Key must map to an object holding "href". A missing key, a non-object value, a missing href
	 * or a blank href all give null.
	 */
	public static String getHref(JSONObject jsonObject, String key)
	{
		String href;
		try
		{
			JSONObject value = jsonObject.getJSONObject(key);
			href = value.getString("href");

			if (href == null || href.trim().equals(""))
			{
				href = null;
			}
		}
		catch (JSONException e)
		{
			href = null;
			LogUtils.i("Unable to find the HREF of key [" + key + ']');
		}

		return href;
	}
}
