/*
 * Limits the pool to 5 connections per route, for every route.
 */
package com.ixvoza.smhs.network;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnPerRoute implements ConnPerRoute {

    @Override
    public int getMaxForRoute(HttpRoute route) {
        return 5;
    }

}
