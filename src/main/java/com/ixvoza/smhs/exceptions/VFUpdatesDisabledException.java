/*
 * Concrete form of the abstract VFUpdatesBaseException, built only through the implicit
 * constructor, without message or cause.
 */
package com.ixvoza.smhs.exceptions;

/**
 * The Class VFUpdatesDisabledException.
 */
public class VFUpdatesDisabledException extends VFUpdatesBaseException {
    private static final long serialVersionUID = -6843703777835583264L;
}
