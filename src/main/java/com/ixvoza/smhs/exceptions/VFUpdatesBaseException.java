package com.ixvoza.smhs.exceptions;

/**
 * The Class VFUpdatesBaseException.
 */
public abstract class VFUpdatesBaseException extends Exception {

    /**
     * Abstract, so only a subclass can be thrown. Code catching this type handles both the
     * disabled and the not-installed cases.
     */
    private static final long serialVersionUID = 910596792178159165L;

    /**
     * Instantiates a new VF updates base exception.
     */
    public VFUpdatesBaseException() {
        // intentionally left blank
    }

    /**
     * Instantiates a new VF updates base exception.
     * 
     * @param detailMessage
     *            the detail message
     * @param throwable
     *            the throwable
     */
    public VFUpdatesBaseException(String detailMessage, Throwable throwable) {
        // Keeps the cause so the original stack trace shows in logs.
        super(detailMessage, throwable);
    }

    /**
     * Instantiates a new VF updates base exception.
     * 
     * @param detailMessage
     *            the detail message
     */
    public VFUpdatesBaseException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Instantiates a new VF updates base exception.
     * 
     * @param throwable
     *            the throwable
     */
    public VFUpdatesBaseException(Throwable throwable) {
        // With only a cause, Exception takes its message from the cause's toString.
        super(throwable);
    }

}
