package com.ixvoza.smhs.widget;

import android.app.Application;

import com.ixvoza.smhs.R;

import org.robolectric.RuntimeEnvironment;

/**
 * The widget part of the start runner: a data refresh runs against the portal the app is pointed
 * at, the home screen adds the widget through Robolectric's AppWidgetManager (the refresh the
 * widget starts runs too), then what the widget shows is printed, its right arrow clicked and
 * printed again.
 * Runs inside the Robolectric environment of the start runner, after the app was created and
 * pointed at the stand-in portal.
 */
public final class WidgetStart {

    private WidgetStart() {
    }

    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        WidgetHost host = new WidgetHost(app, true);
        // The data refresh runs first, so the rows are stored when the widget is created and draws
        // them.
        host.refreshData();
        int widgetId = host.addWidget();
        print("Widget " + widgetId + " added", host);
        // The click needs the widget id set by addWidget, so it comes after it.
        host.click(R.id.dashboards_arrow_right);
        print("Widget after a click on the right arrow", host);
    }

    private static void print(String title, WidgetHost host) {
        System.out.println("=== " + title);
        for (String line : host.shownLayers()) {
            System.out.println("  " + line);
        }
    }
}
