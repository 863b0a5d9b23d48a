package com.ixvoza.smhs.exceptions;

/**
 * The Class WifiSessionidNotSetException.
 */
public class WifiSessionidNotSetException extends Exception {

    /**
     * Checked exception outside the NetworkException tree, so network catch blocks do not catch
     * it.
     */
    private static final long serialVersionUID = -1741767575079616838L;

    /**
     * Instantiates a new wifi sessionid not set exception.
     */
    public WifiSessionidNotSetException() {
        // intentionally left blank
    }

    /**
     * Instantiates a new wifi sessionid not set exception.
     * 
     * @param detailMessage
     *            the detail message
     * @param throwable
     *            the throwable
     */
    public WifiSessionidNotSetException(String detailMessage, Throwable throwable) {
        // Keeps the cause so its stack trace is not lost.
        super(detailMessage, throwable);
    }

    /**
     * Instantiates a new wifi sessionid not set exception.
     * 
     * @param detailMessage
     *            the detail message
     */
    public WifiSessionidNotSetException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Instantiates a new wifi sessionid not set exception.
     * 
     * @param throwable
     *            the throwable
     */
    public WifiSessionidNotSetException(Throwable throwable) {
        // The message is taken from the cause's toString, or is null if the cause is null.
        super(throwable);
    }

}
