package com.ixvoza.smhs.widget;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.services.DataRefreshService;
import com.ixvoza.smhs.services.UIRefreshService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the widget area: plays the home screen's part through Robolectric's
 * AppWidgetManager (adds the widget, clicks its views, reads what it shows) and the system's part
 * for the services the widget starts (one long-lived UIRefreshService, as on a device).
 */
public final class WidgetHost {

    /**
     * Wall-clock limit for runToEnd to wait for one DataRefreshService to stop itself. Past it,
     * runToEnd fails with an AssertionError.
     */
    private static final long REFRESH_TIMEOUT_MILLIS = 60000L;

    private final Application app;
    private final AppWidgetManager manager;
    private final boolean runDataRefresh;
    /**
     * Created on the first UIRefreshService start and kept across runServices calls, so every
     * start reaches the same instance.
     */
    private ServiceController<UIRefreshService> uiService;
    /**
     * Counts UIRefreshService starts over the host's life; the first start gets 1.
     */
    private int startId;
    private int widgetId;

    /**
     * @param runDataRefresh true to run the DataRefreshService starts (against the portal the app
     *            is pointed at), false to drop them and draw the stored rows only
     */
    public WidgetHost(Application app, boolean runDataRefresh) {
        this.app = app;
        this.manager = AppWidgetManager.getInstance(app);
        this.runDataRefresh = runDataRefresh;
    }

    /** Stores one dashboard row through ContentTreeProvider, as the refresh stores it. */
    public static void insertDashboard(Application app, String moduleId, String layoutId, String layoutData,
            String actionUrl, String conditions, int order) {
        ContentValues values = new ContentValues();
        values.put("ModuleID", moduleId);
        values.put("LayoutID", layoutId);
        values.put("LayoutData", layoutData);
        values.put("ActionUrl", actionUrl);
        values.put("Conditions", conditions);
        values.put("category", "default");
        values.put("status", "ok");
        values.put("InsertionOrder", order);
        app.getContentResolver().insert(ContentTreeProvider.dboardUri, values);
    }

    /**
     * Adds the widget as a launcher does: creates it (APPWIDGET_ENABLED, APPWIDGET_UPDATE), reports
     * its size through the options, then runs the services it started.
     */
    public int addWidget() {
        widgetId = shadowOf(manager).createWidget(SMHSDashboardProvider.class, R.layout.main_layout);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 560);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 260);
        // The sizes are reported before runServices, so the services started by creating the
        // widget and by the options change are run in the same pass.
        manager.updateAppWidgetOptions(widgetId, options);
        runServices();
        return widgetId;
    }

    /** Clicks a view of the widget (its PendingIntent reaches the provider) and runs what follows. */
    public void click(int viewId) {
        View view = find(viewId);
        if (view == null) {
            throw new AssertionError("The widget shows no view " + app.getResources().getResourceEntryName(viewId));
        }
        // The provider's answer to the click only queues work, so runServices must follow before
        // the widget is read.
        view.performClick();
        runServices();
    }

    /** The widget's root view as the host shows it. */
    public View root() {
        // widgetId stays 0 until addWidget has run.
        return shadowOf(manager).getViewFor(widgetId);
    }

    public View find(int viewId) {
        return root().findViewById(viewId);
    }

    /** The text of a TextView inside the given container of the widget. */
    public CharSequence text(int containerId, int textViewId) {
        View container = find(containerId);
        // A view with this id that is not a TextView makes the cast throw.
        TextView text = container == null ? null : (TextView) container.findViewById(textViewId);
        return text == null ? null : text.getText();
    }

    /**
     * The texts the widget shows per layer of main_layout, topmost first (the layers are stacked;
     * hidden views are left out): "layer name: text | text ...".
     */
    public List<String> shownLayers() {
        List<String> layers = new ArrayList<String>();
        ViewGroup root = (ViewGroup) root();
        // The last child is drawn on top in a stack of layers, so the loop runs backwards to list
        // the topmost layer first.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View layer = root.getChildAt(i);
            List<String> lines = new ArrayList<String>();
            collect(layer, lines);
            if (!lines.isEmpty()) {
                // Every layer that shows text needs a resource id, or getResourceEntryName throws.
                layers.add(app.getResources().getResourceEntryName(layer.getId()) + ": " + String.join(" | ", lines));
            }
        }
        return layers;
    }

    private static void collect(View view, List<String> lines) {
        // The outgoing card of a swipe slides out of sight (its animation keeps it there).
        if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.widget_dashboardanim_prevdash_container) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Texts are flattened to one line, e.g. "Hello\nWorld " becomes "Hello World".
                // Blank texts were skipped above.
                lines.add(text.toString().replace('\n', ' ').trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /**
     * Runs a manual data refresh for the widget, as its refresh action starts it (the Navigator
     * starts one only while a widget is on screen), then the services it started.
     */
    public void refreshData() {
        Intent refresh = new Intent(app, DataRefreshService.class);
        refresh.putExtra(DataRefreshService.EXTRA_VIEWTYPE, ViewType.WIDGET_BIG.toString());
        refresh.putExtra(DataRefreshService.EXTRA_MANUAL, true);
        // This always runs the refresh, whatever runDataRefresh says; that flag governs only the
        // starts found by runServices. Flags 0, startId 1, a fresh instance per call.
        runToEnd(Robolectric.buildService(DataRefreshService.class, refresh).create().startCommand(0, 1).get());
        runServices();
    }

    /**
     * Runs the main looper and the started services until none is left: UIRefreshService in one
     * long-lived instance, DataRefreshService to its end when asked for, others are left alone.
     */
    public void runServices() {
        while (true) {
            // Idling comes first, so work posted to the main thread can queue more starts before
            // the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Each start is taken off the queue. The loop ends only when idling queued nothing
            // new.
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            // An intent without a component gives "" and is dropped like any other service.
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (UIRefreshService.class.getName().equals(name)) {
                if (uiService == null) {
                    uiService = Robolectric.buildService(UIRefreshService.class).create();
                }
                // Called directly rather than through the controller, so the startId comes from
                // this host's own counter.
                uiService.get().onStartCommand(started, 0, ++startId);
            } else if (runDataRefresh && DataRefreshService.class.getName().equals(name)) {
                runToEnd(Robolectric.buildService(DataRefreshService.class, started).create().startCommand(0, 1).get());
            }
        }
    }

    // An IntentService works on its own thread and stops itself when done.
    private static void runToEnd(Service service) {
        long end = System.currentTimeMillis() + REFRESH_TIMEOUT_MILLIS;
        // Polls every 20 ms and idles the main looper between polls, so what the worker thread
        // posts to the main thread gets run.
        while (!shadowOf(service).isStoppedBySelf()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(service.getClass().getSimpleName() + " did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Keeps the interrupt flag and returns without an error, even if the service never
                // finished.
                return;
            }
        }
        // Runs what the service posted while it stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
