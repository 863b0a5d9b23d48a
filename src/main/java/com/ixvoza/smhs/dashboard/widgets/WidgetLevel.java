/*
 * The three gauge levels that ImageTitleGaugeModule parses from its "level" key, with LOW as the
 * default.
 */
package com.ixvoza.smhs.dashboard.widgets;

public enum WidgetLevel {
    LOW, MEDIUM, HIGH
}
