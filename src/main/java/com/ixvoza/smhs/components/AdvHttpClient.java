package com.ixvoza.smhs.components;

import com.ixvoza.smhs.network.ConnectionPoolHttpClient;

/**
 * Http client of the old network requests: the pooled client of {@link ConnectionPoolHttpClient},
 * so both generations share its connection manager, timeouts and keep-alive strategy.
 */
public class AdvHttpClient extends ConnectionPoolHttpClient {
}
