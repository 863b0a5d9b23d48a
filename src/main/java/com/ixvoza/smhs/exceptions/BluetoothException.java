/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package com.ixvoza.smhs.exceptions;

/**
 * The Class BluetoothException.
 */
public class BluetoothException extends Exception {

	private static final long serialVersionUID = 8655015858740626821L;

}
