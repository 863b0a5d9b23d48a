/*
 * Drives the dashboard app widget. On update and delete it compares the widget count stored in
 * SettingsStore with the live count from DashboardWidgetBuilder, and it sends one add or delete
 * event through SmapiManager when the two differ. Every broadcast it receives also asks Navigator
 * for a UI refresh with the intent's extras, and updates start a data refresh as well. It keeps
 * four size values per widget id in SettingsStore; these are written by onAppWidgetOptionsChanged
 * and by a vendor resize broadcast whose sizes are snapped by roundToStep.
 */
package com.ixvoza.smhs;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.app.log.FileLogger;
import com.ixvoza.smhs.c.widget.AddWidgetEvent;
import com.ixvoza.smhs.c.widget.DeleteWidgetEvent;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;
import com.ixvoza.smhs.widget.WidgetSizeCalculator;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;

public class SMHSDashboardProvider extends AppWidgetProvider {
    /**
     * String.valueOf on a Class adds a "class " prefix, so each key reads like "class
     * com.ixvoza.smhs.SMHSDashboardProvider.ICS_REFRESH_WIDGET". Senders must use these constants
     * rather than rebuild the text.
     */
    public static final String ICS_REFRESH_WIDGET = String.valueOf(SMHSDashboardProvider.class) + ".ICS_REFRESH_WIDGET";
    public static final String EXTRA_SPINNER = String.valueOf(SMHSDashboardProvider.class) + ".EXTRA_SPINNER";
    public static final String EXTRA_NEWDATA = String.valueOf(SMHSDashboardProvider.class) + ".EXTRA_NEWDATA";
    public static final String ICS_EXTRA_ACTION = String.valueOf(SMHSDashboardProvider.class) + ".ICS_EXTRA_ACTION";
    public static final String ICS_EXTRA_DASH_MODULE_ID = String.valueOf(SMHSDashboardProvider.class) + ".ICS_EXTRA_DASH_MODULE_ID";
    public static final String ICS_EXTRA_DASH_MODULE_FOURSLOT_NUMBER = String.valueOf(SMHSDashboardProvider.class) + ".ICS_EXTRA_DASH_MODULE_FOURSLOT_NUMBER";
    public static final String ICS_EXTRA_SNIPPET_MODULE_ID = String.valueOf(SMHSDashboardProvider.class) + ".ICS_EXTRA_SNIPPET_MODULE_ID";
    public static final String ICS_EXTRA_SNIPPET_IS_FAVORITE = String.valueOf(SMHSDashboardProvider.class) + ".ICS_EXTRA_SNIPPET_IS_FAVORITE";
    public static final String ICS_EXTRA_SHOW_SERVICES = String.valueOf(SMHSDashboardProvider.class) + ".ICS_EXTRA_SHOW_SERVICES";

    public static RemoteViews getRemoteView(Context context) {
        // Builds a new RemoteViews on main_layout on every call; nothing is cached.
        RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.main_layout);
        return rvs;
    }

    public static float getWidgetRatio() {
        return 1.62F;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        FileLogger.info("Enabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Sends the delete event directly, without reading or writing widget_count.
        SmapiManager.sendEvent(new DeleteWidgetEvent(NetworkUtils.getBearer(context), ViewType.WIDGET_BIG));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // syncWidgetCount runs first so that its event reflects the difference before widget_count
        // is rewritten with the live count. The four size keys are removed for each deleted id, so
        // a later getInt on them returns the default 0.
        FileLogger.info("onDeleted");
        syncWidgetCount(context);
        SettingsStore.putInt(context.getContentResolver(), "widget_count", DashboardWidgetBuilder.getWidgetCount(context));
        for (int appWidgetId : appWidgetIds) {
            SettingsStore.remove(context.getContentResolver(), WidgetSizeCalculator.landscapeHeightKey(appWidgetId));
            SettingsStore.remove(context.getContentResolver(), WidgetSizeCalculator.portraitHeightKey(appWidgetId));
            SettingsStore.remove(context.getContentResolver(), WidgetSizeCalculator.landscapeWidthKey(appWidgetId));
            SettingsStore.remove(context.getContentResolver(), WidgetSizeCalculator.portraitWidthKey(appWidgetId));
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The passed ids are not used; the count sync and the data refresh apply to the widget
        // type as a whole.
        FileLogger.info("Update");
        syncWidgetCount(context);
        Navigator.startDataRefresh(context, false, false, ViewType.WIDGET_BIG);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The UI refresh is requested for every broadcast before super.onReceive dispatches it, so
        // standard update, delete and options broadcasts also refresh the view. A null intent
        // still gets a refresh, but without extras.
        if (intent == null) {
            Navigator.startUiRefresh(context, ViewType.WIDGET_BIG);
        } else {
            // A vendor launcher's resize broadcast. It is handled only from API 16, where
            // AppWidgetManager.getAppWidgetOptions exists.
            if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(intent.getAction())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    resizeWidget(context, intent);
                }
            }
            Navigator.startUiRefreshWithExtras(context, intent.getExtras(), ViewType.WIDGET_BIG);
        }
        super.onReceive(context, intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void resizeWidget(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Missing extras read as 0, and the early return below drops any resize with a
        // non-positive id or span.
        int appWidgetId = intent.getIntExtra("widgetId", 0);
        int spanX = intent.getIntExtra("widgetspanx", 0);
        int spanY = intent.getIntExtra("widgetspany", 0);

        if (appWidgetManager != null) {
            Bundle existing = appWidgetManager
                    .getAppWidgetOptions(appWidgetId);
            if (appWidgetId <= 0 || spanX <= 0 || spanY <= 0)
                return;

            Bundle options = new Bundle();
            // Platform convention: portrait size is min width by max height, and landscape size is
            // max width by min height, matching the four SettingsStore keys.
            int w0 = existing.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int h0 = existing.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int w1 = existing.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int h1 = existing.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int portraitWidth = SettingsStore.getInt(context.getContentResolver(), WidgetSizeCalculator.portraitWidthKey(appWidgetId), 0);
            int portraitHeight = SettingsStore.getInt(context.getContentResolver(), WidgetSizeCalculator.portraitHeightKey(appWidgetId), 0);
            int landscapeWidth = SettingsStore.getInt(context.getContentResolver(), WidgetSizeCalculator.landscapeWidthKey(appWidgetId), 0);
            int landscapeHeight = SettingsStore.getInt(context.getContentResolver(), WidgetSizeCalculator.landscapeHeightKey(appWidgetId), 0);

            // Only a value that differs from the stored one is snapped, so a value stored by an
            // earlier resize or options callback passes through unchanged.
            if (w0 != portraitWidth) {
                w0 = roundToStep(spanX, w0);
            }
            if (h0 != portraitHeight) {
                h0 = roundToStep(spanY, h0);
            }
            if (w1 != landscapeWidth) {
                w1 = roundToStep(spanX, w1);
            }
            if (h1 != landscapeHeight) {
                h1 = roundToStep(spanY, h1);
            }

            // These options reach only SettingsStore and the callback below; they are not pushed
            // back through AppWidgetManager.
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, h0);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w0);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, h1);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, w1);

            SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.portraitHeightKey(appWidgetId), h0);
            SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.portraitWidthKey(appWidgetId), w0);
            SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.landscapeHeightKey(appWidgetId), h1);
            SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.landscapeWidthKey(appWidgetId), w1);

            // The stored portrait width now equals the options' min width, so the callback's w1 <=
            // w0 test holds and it rewrites the same four values.
            onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        }
    }

    // grows the divisor from the span until a cell is at most 110 units, then scales back by the span
    private int roundToStep(int step, int value) {
        // Requires step > 0, which resizeWidget ensures. With step 4 and value 600: 600/4 = 150,
        // 600/5 = 120, 600/6 = 100, so the result is 100 * 4 = 400. With value 402 the first
        // quotient, 100, already fits, and the result is 400, the value rounded down to a multiple
        // of the span.
        int divisor = step;
        int num = value / step;
        while (num > 110) {
            divisor++;
            num = value / divisor;
        }
        return value / divisor * step;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
        // Stores the options as this widget's sizes only when none are stored yet (w0 == 0) or the
        // new min width is not larger than the stored one. For example, with 300 stored, a new 320
        // is ignored, while a new 280 replaces all four values.
        if (newOptions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int w0 = SettingsStore.getInt(context.getContentResolver(), WidgetSizeCalculator.portraitWidthKey(appWidgetId), 0);
            int w1 = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

            if (w0 == 0 || w1 <= w0) {
                SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.portraitWidthKey(appWidgetId), w1);
                int h0 = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.portraitHeightKey(appWidgetId), h0);

                int w2 = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.landscapeWidthKey(appWidgetId), w2);

                int h1 = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                SettingsStore.putInt(context.getContentResolver(), WidgetSizeCalculator.landscapeHeightKey(appWidgetId), h1);
            }
        }
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions);
    }

    private void syncWidgetCount(Context context) {
        // Sends at most one event per call however large the difference is, and stores the live
        // count only when it differs from the stored one.
        int dbWidgetCount = SettingsStore.getInt(context.getContentResolver(), "widget_count", 0);
        int widgetCount = DashboardWidgetBuilder.getWidgetCount(context);

        FileLogger.info("dbWidgetCount: %d, widgetCount: %d", dbWidgetCount, widgetCount);
        // With stored 0 and live 3, the stored count is treated as 1, so 1 < 3 still sends one add
        // event and stores 3. With stored 0 and live 1, this branch is skipped, and an add event
        // is still sent.
        if (dbWidgetCount < 1 && widgetCount > 1) {
            // preembedded the widget
            dbWidgetCount = 1;
            FileLogger.info("preembedded");
        }

        if (dbWidgetCount < DashboardWidgetBuilder.getWidgetCount(context)) {
            FileLogger.info("Adding WIDGET/ADD event");
            SettingsStore.putInt(context.getContentResolver(), "widget_count", widgetCount);
            SmapiManager.sendEvent(new AddWidgetEvent(NetworkUtils.getBearer(context), ViewType.WIDGET_BIG));
        } else if (dbWidgetCount > DashboardWidgetBuilder.getWidgetCount(context)) {
            FileLogger.info("Adding WIDGET/DEL event");
            SettingsStore.putInt(context.getContentResolver(), "widget_count", widgetCount);
            SmapiManager.sendEvent(new DeleteWidgetEvent(NetworkUtils.getBearer(context), ViewType.WIDGET_BIG));
        }
    }
}
