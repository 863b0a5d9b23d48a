package com.ixvoza.smhs.util;

/**
 * Represents the state of a service.
 */
public enum ConnectionState {
	/**
	 * The service is fully disabled and not operational.
	 */
	DISABLED,
	/**
	 * The service is disabled or enabled, but it is being
	 * disabled/enabled/reconnected.
	 */
	CHANGING,
	/**
	 * The service is enabled but disconnected and not operational.
	 */
	ENABLED,
	/**
	 * The service is fully connected and operational.
	 */
	CONNECTED
}
