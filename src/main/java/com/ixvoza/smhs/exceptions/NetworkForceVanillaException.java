/*
 * NetworkException subclass whose implicit constructor leaves the response code at zero.
 */
package com.ixvoza.smhs.exceptions;

/**
 * The Class NetworkForceVanillaException.
 */
public class NetworkForceVanillaException extends NetworkException {

	private static final long serialVersionUID = 3826967131745862317L;

}
