/*
 * Helpers for building event property maps from query strings and single values, where an absent
 * value (null or -1) is skipped rather than stored.
 */
package com.ixvoza.lib.sec.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class EventUtils
{
	private EventUtils()
	{
		// Prevent instantiation
	}
	
	/**
	 * Pairs without exactly two parts are dropped silently, so "a=1&b&c=2=3&d=" yields only a→1. A
	 * pair with an empty decoded key, such as "=1", is logged and dropped. A later duplicate key
	 * overwrites the earlier one. Null or empty input returns an empty map.
	 */
	public static Map<String, String> decodeQuery(String query)
	{
		Map<String, String> queryMap = new HashMap<String, String>();

		if (query != null && query.length() != 0)
		{
			for (String pair : query.split("&"))
			{

				String[] kv = pair.split("=");

				if (kv.length == 2)
				{
					try
					{
						String key = URLDecoder.decode(kv[0], "UTF-8");
						String value = URLDecoder.decode(kv[1], "UTF-8");

						if (key != null && key.length() > 0 && value != null && value.length() > 0)
						{
							queryMap.put(key, value);
						}
						else
						{
							LogUtils.i("Suppressing invalid query pair [" + key + "][" + value + "] in query ["
									+ query + ']');
						}
					}
					catch (UnsupportedEncodingException | IllegalArgumentException e)
					{
						LogUtils.i("Invalid query format [" + query + ']');
					}
				}
			}
		}

		return queryMap;
	}
	
	public static String generateCorrelationId()
	{
		return UUID.randomUUID().toString();
	}

	public static void add(Map<String, String> eventProps, String key, String value)
	{
		if (value != null)
		{
			eventProps.put(key, value);
		}
	}

	/**
	 * -1 means no value, so nothing is stored for it.
	 */
	public static void add(Map<String, String> eventProps, String key, long value)
	{
		if (value != -1)
		{
			eventProps.put(key, String.valueOf(value));
		}
	}

	/**
	 * Each sub-key is joined to key with no separator, so key "p_" and sub-key "id" are stored as
	 * "p_id".
	 */
	public static void add(Map<String, String> eventProps, String key, Map<String, String> value)
	{
		if (value != null)
		{
			Set<String> subKeys = value.keySet();
			for (String subKey : subKeys)
			{
				eventProps.put(key + subKey, value.get(subKey));
			}
		}
	}
}
