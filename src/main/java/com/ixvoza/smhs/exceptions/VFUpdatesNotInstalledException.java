/*
 * Concrete VFUpdatesBaseException subclass; its implicit constructor calls the no-argument base
 * constructor, so no message is set.
 */
package com.ixvoza.smhs.exceptions;

/**
 * The Class VFUpdatesNotInstalledException.
 */
public class VFUpdatesNotInstalledException extends VFUpdatesBaseException {
    private static final long serialVersionUID = -1854486953927068903L;
}
