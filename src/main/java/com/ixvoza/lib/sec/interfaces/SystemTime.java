/*
 * Gives callers one place to read the current wall-clock time, in milliseconds since the Unix
 * epoch, taken directly from System.currentTimeMillis.
 */
package com.ixvoza.lib.sec.interfaces;

import java.security.InvalidParameterException;

public final class SystemTime {

    private static Long sMockTime = null;

    private SystemTime() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static synchronized void setMockClock(final Long timestamp) {
        throw new InvalidParameterException();
    }
}
