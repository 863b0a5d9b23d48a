/*
 * Decides how long the pool keeps an idle connection. It reads the server's Keep-Alive header and
 * otherwise uses 30 seconds.
 */
package com.ixvoza.smhs.network;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {

        // Example: "Keep-Alive: timeout=5, max=100" gives elements "timeout" and "max", and 5
        // seconds becomes 5000 ms.
        HeaderElementIterator it = new BasicHeaderElementIterator(
                response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement he = it.nextElement();
            String param = he.getName();
            String value = he.getValue();
            // honour the server's "timeout" keep-alive parameter (seconds)
            if (value != null && param.equalsIgnoreCase("timeout")) {
                try {
                    // A timeout value that is not a number is ignored, and scanning goes on with
                    // the next element.
                    return Long.parseLong(value) * 1000;
                } catch (NumberFormatException ignore) {

                }
            }
        }

        // default keep-alive duration
        return 30 * 1000;
    }

}
