/*
 * Pool task that refreshes one dashboard widget. When the widget's conditions pass for the
 * fallback items, it runs a content request and writes the result through a DashboardMapper into
 * the BulkWriter. A not-modified reply stores only the etag; any other reply is checked and saved.
 * Successful runs report their request time as a LoadedEvent, and any exception goes to
 * reportFailure instead.
 */
package com.ixvoza.smhs.task;

import android.content.Context;

import com.app.log.FileLogger;
import com.task.pool.Task;
import com.privitor.provider.BulkWriter;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.database.sync.DashboardMapper;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.dashboard.LoadedEvent;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.e.request.ContentRequest;
import com.ixvoza.smhs.util.NetworkUtils;

public class DashboardTask extends Task {
  private AppSettings profile;

  public void setProfile(AppSettings profile) {
    this.profile = profile;
  }
  private BulkWriter result;
  private Condition[] items;
  private Condition[] fallbackItems;
  private DashboardWidget result2;
  private Context context;
  private ViewType viewType;

  public BulkWriter getResult() {
    return result;
  }

  public Condition[] getItems() {
    return items;
  }

  public Condition[] getFallbackItems() {
    return fallbackItems;
  }

  public DashboardWidget getSettings() {
    return result2;
  }

  public AppSettings getProfile() {
    return profile;
  }

  public Context getContext() {
    return context;
  }

  public DashboardTask(BulkWriter result, AppSettings profile,
                       Context context, Condition[] items,
                       Condition[] fallbackItems,
                       DashboardWidget result2,
                       ViewType viewType) {
    super(false);
    this.result = result;
    this.items = items;
    this.fallbackItems = fallbackItems;
    this.result2 = result2;
    setProfile(profile);
    this.context = context;
    this.viewType = viewType;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality depends only on the widget settings; items, profile and view type are ignored.
    return obj instanceof DashboardTask && ((DashboardTask) obj).getSettings().equals(this.getSettings());
  }

  @Override
  public void run() {
    // Declared outside the try so the catch can tell whether the mapper was built before the
    // failure.
    DashboardMapper dashboardMapper = null;
    try {
      dashboardMapper = new DashboardMapper(getSettings(), getContext());

      // When the conditions fail, nothing is fetched, saved or reported.
      if (getSettings().checkConditions(getFallbackItems())) {
        // The measured time covers the request and setResponse only, not the writes that follow.
        long start = System.currentTimeMillis();
        NetworkResponse response = new ContentRequest(getProfile(),
            getItems(), getSettings(),
            viewType).execute(getContext());
        dashboardMapper.setResponse(response);
        long stop = System.currentTimeMillis();

        // A not-modified reply only writes the etag; checkResponse and the unauthorized status are
        // skipped.
        if (response.isNotModified()) {
          dashboardMapper.writeEtag(getResult());
        } else {
          dashboardMapper.checkResponse();

          // Unauthorized replies are still saved, carrying status "error_unauthorized".
          if (response.isUnauthorized()) {
            dashboardMapper.setStatusCode("error_unauthorized");
          }

          dashboardMapper.save(getResult());
        }

        // Runs only after the writes succeed; an exception from save skips it and goes to
        // reportFailure.
        reportDuration(stop - start);
      }
    } catch (Exception e) {
      reportFailure(dashboardMapper, e);
    }
  }

  private void reportFailure(DashboardMapper dashboardMapper, Exception exception) {
    setError(exception);

    // Null when the mapper constructor threw, in which case the failure is only logged.
    if (dashboardMapper != null) {
      dashboardMapper.recordFailure(exception);
      dashboardMapper.save(getResult());
    }

    FileLogger.error("Dashboard failed [%s]: %s", getSettings().getWidgetId(), exception.getMessage());
  }

  private void reportDuration(long duration) {
    // Duration is sent as milliseconds in text, so 250 ms becomes "250".
    SmapiManager.sendEvent(
        new LoadedEvent(NetworkUtils.getBearer(context), viewType, result2, String.valueOf(duration))
    );
  }
}
