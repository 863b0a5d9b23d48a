/*
 * Checks the active network against the caller's rules and throws a SecProtocolException whose
 * action tells the caller which kind of connection to wait for. Returning normally means the
 * current connection is acceptable.
 */
package com.ixvoza.lib.sec.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixvoza.lib.sec.interfaces.ActiveNetworkInfo;
import com.ixvoza.lib.sec.interfaces.NetworkRoaming;
import com.ixvoza.lib.sec.interfaces.SystemTime;
import com.ixvoza.lib.sec.network.SecProtocolException;
import com.ixvoza.lib.sec.network.SecProtocolException.Action;

import java.security.InvalidParameterException;

public final class ConnectivityHelper
{
	private ConnectivityHelper()
	{

	}

	/**
	 * A true checkMobileConnectionType demands a mobile connection. A false
	 * checkRoamingMobileConnection rejects a mobile connection while roaming. A null context
	 * throws the unchecked InvalidParameterException.
	 */
	public static void checkConnection(Context context, boolean checkMobileConnectionType,
			boolean checkRoamingMobileConnection) throws SecProtocolException
	{
		if (context == null)
		{
			throw new InvalidParameterException("context must not be NULL");
		}

		ActiveNetworkInfo activeConnection = ActiveNetworkInfo.get(context);

		// With no active or no connected network, the action depends only on whether a mobile
		// connection was demanded.
		if (activeConnection == null || !activeConnection.isConnected())
		{
			if (checkMobileConnectionType)
			{
				throw new SecProtocolException(Action.WAIT_FOR_MOBILE_INTERNET, null,
						"No connection, so wait for mobile internet at [" + SystemTime.currentTimeMillis() + "]");
			}
			else
			{
				throw new SecProtocolException(Action.WAIT_FOR_INTERNET, null, "No connection, so wait for internet at ["
						+ SystemTime.currentTimeMillis() + "]");
			}
		}
		else
		{
			switch (activeConnection.getType())
			{
			case ConnectivityManager.TYPE_MOBILE:
				// Roaming is checked only for mobile connections, and only when roaming isn't
				// allowed. The action is then WAIT_FOR_INTERNET.
				if (!checkRoamingMobileConnection)
				{
					if (NetworkRoaming.isRoaming(context))
					{
						throw new SecProtocolException(Action.WAIT_FOR_INTERNET, null,
								"Uploading of data is currently disabled when roaming at ["
										+ SystemTime.currentTimeMillis() + "]");
					}
				}
				break;

			// Any non-mobile type, such as Wi-Fi, passes unless a mobile connection was demanded.
			default:
				if (checkMobileConnectionType)
				{
					throw new SecProtocolException(Action.WAIT_FOR_MOBILE_INTERNET, null,
							"Active connection type [" + activeConnection.getType() + "]["
									+ activeConnection.getTypeName()
									+ "] doesn't support enrichment, so wait for mobile internet at ["
									+ SystemTime.currentTimeMillis() + "]");
				}
				break;
			}
		}
	}
}
