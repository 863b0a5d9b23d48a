/*
 * An error-code exception with only the implicit constructor, so its code is always -1 and its
 * message null.
 */
package com.ixvoza.smhs.exceptions;

public class ServiceException extends ErrorCodeException{

}
