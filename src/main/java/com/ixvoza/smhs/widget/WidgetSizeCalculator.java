/*
 * Works out a home-screen widget's width and height for both portrait and landscape, caches them
 * per widget id in SettingsStore and returns the pair for the current orientation. The constructor
 * loads sizes at once. Stored values are reused when the stored portrait width is non-zero.
 * Otherwise the sizes come from app widget options on Jelly Bean and later, or else from the
 * provider info's minimum size, and are then saved. getWidth and getHeight pick portrait or
 * landscape values by the orientation flag read during loading.
 */
package com.ixvoza.smhs.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.SettingsStore;

import java.util.Locale;

/**
 * Calculates a widget's sizes using any of the strategies possible
 * (stored settings, AppWidgetOptions, WidgetProviderInfo)
 */
@SuppressLint("NewApi")
public class WidgetSizeCalculator {
	private int portraitWidth, portraitHeight;
	private int landscapeWidth, landscapeHeight;
	private final Context context;
	/**
	 * This flag is set from a boolean resource in loadSizes and does not change until loadSizes
	 * runs again.
	 */
	private boolean isPortrait = false;

	/**
	 * Creates a new WidgetSizeCalculator
	 */
	public WidgetSizeCalculator(Context context, int widgetId) {
		this.context = context;
		loadSizes(widgetId);
	}

	/**
	 * getAppWidgetOptions exists only from Jelly Bean, so older versions must fall back to
	 * provider info.
	 */
	public static boolean supportsWidgetOptions() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Tries to retrieve the best available calculation of width/height.
	 */
	public void loadSizes(int widgetId) {
		isPortrait = context.getResources().getBoolean(R.bool.portrait);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A stored portrait width of 0, the default, means nothing is cached for this id; the
		// other three values are read only when it is non-zero.
		portraitWidth = SettingsStore.getInt(context.getContentResolver(), portraitWidthKey(widgetId), 0);

		if (portraitWidth == 0) {
			FileLogger.info("DB was empty... really calculating and saving");
			Bundle widgetOptions = null;
			if (supportsWidgetOptions()) {
				widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
			}

			// Options reporting a minimum width of 0 are treated as unusable, so the code falls
			// through to provider info.
			if (widgetOptions != null && widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
				// By platform convention, portrait uses the minimum width with the maximum height,
				// and landscape uses the maximum width with the minimum height, which is why the
				// min and max keys cross here.
				portraitWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				portraitHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
				landscapeWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
				landscapeHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			} else {
				// Provider info gives one fixed minimum size, so both orientations get the same
				// values.
				AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
				portraitWidth = info.minWidth;
				portraitHeight = info.minHeight;
				landscapeWidth = info.minWidth;
				landscapeHeight = info.minHeight;
			}

			FileLogger.info("Calculating new portraitWidth %d, portraitHeight %d", portraitWidth, portraitHeight);
			// Saving all four values makes the next load for this id take the cached branch. If
			// the computed portrait width is still 0, the calculation repeats on the next load.
			SettingsStore.putInt(context.getContentResolver(), portraitWidthKey(widgetId), portraitWidth);
			SettingsStore.putInt(context.getContentResolver(), portraitHeightKey(widgetId), portraitHeight);
			SettingsStore.putInt(context.getContentResolver(), landscapeWidthKey(widgetId), landscapeWidth);
			SettingsStore.putInt(context.getContentResolver(), landscapeHeightKey(widgetId), landscapeHeight);
			FileLogger.info("Saved w=%d", portraitWidth);
			FileLogger.info("Saved h=%d", portraitHeight);

		} else {
			// Keys that are missing read back as 0.
			portraitHeight = SettingsStore.getInt(context.getContentResolver(), portraitHeightKey(widgetId), 0);
			landscapeWidth = SettingsStore.getInt(context.getContentResolver(), landscapeWidthKey(widgetId), 0);
			landscapeHeight = SettingsStore.getInt(context.getContentResolver(), landscapeHeightKey(widgetId), 0);
			FileLogger.info("Found w=%d", portraitWidth);
			FileLogger.info("Found h=%d", portraitHeight);
		}
	}

	/**
	 * Returns the currently valid widget width.
	 */
	public int getWidth() {
		return isPortrait ?
				portraitWidth : landscapeWidth;
	}

	/**
	 * Returns the currently valid widget height.
	 */
	public int getHeight() {
		return isPortrait ?
				portraitHeight : landscapeHeight;
	}
	

	/**
	 * Each key is a base name plus the widget id; for example, id 12 gives
	 * "widget_height_portrait-12". Locale.US keeps the digits ASCII whatever the device locale.
	 */
	public static String portraitHeightKey(int id) { return String.format(Locale.US, "%s-%d", "widget_height_portrait", id); }
	public static String portraitWidthKey(int id) { return String.format(Locale.US, "%s-%d", "widget_width_portrait", id); }
	public static String landscapeHeightKey(int id) { return String.format(Locale.US, "%s-%d", "widget_height_landscape", id); }
	public static String landscapeWidthKey(int id) { return String.format(Locale.US, "%s-%d", "widget_width_landscape", id); }
}
