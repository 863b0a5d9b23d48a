/*
 * Surfaces that events and image downloads are tagged with.
 */
package com.ixvoza.smhs.event;

public enum ViewType {
    WIDGET_SMALL, WIDGET_BIG, APP, HTCFEED, SSTREAM
}
