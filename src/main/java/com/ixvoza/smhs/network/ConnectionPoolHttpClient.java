/*
 * Gives every client instance one static, thread-safe connection pool, so HTTP connections are
 * reused across requests. The static block sets up the http and https schemes (ports 80 and 443)
 * and the pool limits: 100 connections in total and a per-route cap from MaxConnPerRoute. It also
 * sets a 10-second connect timeout, a 30-second socket timeout and stale-connection checking. The
 * client's own params repeat both timeouts. Each client uses the shared KeepAliveStrategy, which
 * decides how long an idle connection stays in the pool.
 */
package com.ixvoza.smhs.network;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Custom DefaultHttpClient that shares one thread-safe connection manager
 * to make use of HTTP persistent connections
 */
public class ConnectionPoolHttpClient extends DefaultHttpClient {

    /**
     * Shared by every instance; it repeats the pool's timeouts at the client level.
     */
    private static final HttpParams params;

    private static final ConnectionKeepAliveStrategy keepAliveStrategy = new KeepAliveStrategy();

    /**
     * Created once in the static block and never replaced, so all instances share one pool.
     */
    private static ClientConnectionManager connectionManager;

    static {

        // setup for http/https
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
        HttpParams threadSafeClientConnectionParams = new BasicHttpParams()
                .setParameter("http.socket.timeout", 30 * 1000)
                .setParameter("http.connection.timeout", 10 * 1000)
                .setParameter("http.connection.stalecheck", true)
                .setParameter("http.conn-manager.max-total", 100)
                .setParameter("http.conn-manager.max-per-route", new MaxConnPerRoute());

        connectionManager = new ThreadSafeClientConnManager(threadSafeClientConnectionParams, schemeRegistry);
        
        params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        
    }

    public ConnectionPoolHttpClient() {
        super(connectionManager, params);
        setKeepAliveStrategy(keepAliveStrategy);
    }

}
