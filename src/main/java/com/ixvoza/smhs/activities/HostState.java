/*
 * Four display states of the host: web content, error, no connection, loading.
 */
package com.ixvoza.smhs.activities;

public enum  HostState {
    WEB,
    ERROR,
    NOCONNECTION,
    LOADING
}
