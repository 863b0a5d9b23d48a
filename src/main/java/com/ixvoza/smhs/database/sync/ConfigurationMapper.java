/*
 * Parses the app configuration response into settings values and one DashboardMapper per entry of
 * its services array, then writes them through a shared BulkWriter. checkResponse must run first:
 * it fills the fields and moves the status to DATA_PROCESSING_COMPLETED, which the status guard in
 * save requires, while a parse failure leaves ERROR and null fields. save queues the settings and
 * each dashboard, and removes stored dashboards the configuration no longer lists; getModules
 * builds the same merged view in memory without writing.
 */
package com.ixvoza.smhs.database.sync;

import android.content.Context;

import com.privitor.provider.BulkWriter;
import com.app.log.FileLogger;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.dashboard.PopupPolicy;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.exceptions.DetailedException;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.network.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationMapper extends DataMapper {

   /**
    * One mapper per services entry, in array order; null before parsing and after a failed parse.
    */
   private DashboardMapper[] dashboards;
   private boolean displayRefreshTime;
   private int badgeDays;
   private int retryAttempts;
   private PopupPolicy popupPolicy;
   private boolean autorotation;

   public ConfigurationMapper(NetworkResponse r, Context context) {
      super(r, context);
   }

   @Override
   public void checkResponse() throws ErrorCodeException {
      // HTTP status errors from the base check are thrown before the try, so they keep the status
      // at READY and are not wrapped in DetailedException; a 401 passes and is handed on to each
      // dashboard below.
      super.checkResponse();
      try {
         JSONObject body = new JSONObject(getResponse().getBodyString());

         // handling update popup policy
         try {
            // A missing or non-object updatePopupPolicy falls back to a default PopupPolicy
            // instead of failing the configuration.
            popupPolicy = new PopupPolicy(body.getJSONObject("updatePopupPolicy"));
         }
         catch (JSONException e) {
            popupPolicy = new PopupPolicy();
         }
         // Defaults apply when a key is absent or has the wrong type: 3 retries and 7 badge days,
         // and false for both booleans.
         retryAttempts = body.optInt("retryAttempts", 3);
         badgeDays = body.optInt("badgeDays", 7);
         displayRefreshTime = body.optBoolean("displayRefreshTime");
         autorotation = body.optBoolean("autorotation");

         // A missing "services" key fails the whole configuration; an empty array gives no
         // dashboards, and the stored ones are kept.
         final JSONArray dboardObj = body.getJSONArray("services");
         dashboards = new DashboardMapper[dboardObj.length()];
         if (dboardObj.length() > 0) {
            for (int i = 0; i < dboardObj.length(); i++) {
               try {
                  JSONObject dboard = dboardObj.getJSONObject(i);
                  // The entry gets no response of its own, so the DashboardMapper counts as local
                  // and reads this JSON object directly; the configuration's unauthorized flag
                  // picks the status code it gives remote entries.
                  dashboards[i] = new DashboardMapper(dboard, getContext(), getResponse().isUnauthorized());
                  // The position in the services array becomes the dashboard priority, e.g. the
                  // third entry gets 2; it is set before checkResponse so a failing entry still
                  // keeps its order.
                  dashboards[i].setInsertionOrder(i);
                  dashboards[i].checkResponse();
               }
               catch (Exception e) {
                  // One bad entry does not fail the configuration: recordFailure stores an error
                  // code on that dashboard and marks it processed, so save still handles it.
                  dashboards[i].recordFailure(e);
                  FileLogger.error("Bad static dashboard: number %d", i);
               }
            }
         }

         setStatus(MapperStatus.DATA_PROCESSING_COMPLETED);
      }
      catch (Exception e) {
         // Reset so a failed parse leaves no partial values; the ERROR status makes a later save
         // throw through the base status check.
         dashboards = null;
         retryAttempts = 3;
         displayRefreshTime = false;
         popupPolicy = null;
         setStatus(MapperStatus.ERROR);
         throw new DetailedException("Configuration mapper failed [" + e.getMessage() + "]");
      }
   }

   public void writeHeaders(BulkWriter w) {
      // The cache headers of the configuration response go on the same batch as the rest of save.
      SettingsStore.batchPutString(w, "configurationetag", getResponse().getEtag());
      SettingsStore.batchPutLong(w, "configurationexpiretime", getResponse().getExpiryMillis());
      setStatus(MapperStatus.DATABASE_UPDATED);
   }

   @Override
   public void save(BulkWriter w) {
      // Throws UnsupportedOperationException unless checkResponse completed, which also keeps the
      // null fields of a failed parse from being read below.
      super.save(w);

      writeHeaders(w);

      SettingsStore.batchPutInt(w, "retryattempts", retryAttempts);
      SettingsStore.batchPutInt(w, "newmodulebadgedays", badgeDays);
      SettingsStore.batchPutBoolean(w, "displayrefreshtime", displayRefreshTime);
      if (autorotation) {
         // keep an already running rotation timer, start it otherwise
         long autotime = SettingsStore.getLong(getContentResolver(), "autorotation_last_time", Long.MAX_VALUE);
         if (!(autotime < Long.MAX_VALUE)) {
            SettingsStore.batchPutLong(w, "autorotation_last_time", System.currentTimeMillis());
         }
      }
      else {
         // Long.MAX_VALUE marks the timer as stopped.
         SettingsStore.batchPutLong(w, "autorotation_last_time", Long.MAX_VALUE);
      }
      // A disabled reminder is stored as -1.
      SettingsStore.batchPutInt(w, "remindertime",
               (popupPolicy.isReminderDisabled()) ? -1 : popupPolicy.getReminderTime());
      SettingsStore.batchPutString(w, "marketversion", popupPolicy.getMarketVersion());
      writeDashboards(w);
      setStatus(MapperStatus.DATABASE_UPDATED);
   }

   /**
    * Remote dashboards that already exist only get type, url and priority updated, so
    * their fetched content survives.
    */
   private void writeDashboards(BulkWriter w) {
      // Existing remote rows are changed through ContentDatabase.updateModule instead of being
      // queued on w; every other dashboard queues its own save on the batch.
      for (DashboardMapper dMapper : dashboards) {
         DashboardWidget dMod = dMapper.getModule();
         if (dMod.isRemote() && ContentDatabase.loadModule(getContentResolver(), dMod.getWidgetId()) != null) {
            ContentDatabase.updateModule(getContentResolver(), dMod.getWidgetId(), dMod.getType(),
                     dMod.getUrl(), dMod.getPriority());
         }
         else {
            dMapper.save(w);
         }
      }
      String whereClause = "";
      List<String> args = new ArrayList<String>();
      try {
         if (dashboards.length > 0) {
            // One placeholder per listed dashboard, e.g. two ids give ModuleID NOT IN (?, ?) once
            // the trailing comma and space are cut, so the delete removes each stored dashboard
            // the configuration dropped.
            whereClause += "ModuleID NOT IN (";
            for (DashboardMapper dMapper : dashboards) {
               whereClause += "?, ";
               args.add(dMapper.getModule().getWidgetId());
            }
            whereClause = whereClause.substring(0, whereClause.length() - 2) + ")";
            String[] uiItemArgs = args.toArray(new String[args.size()]);
            w.addDelete(ContentTreeProvider.dboardUri, whereClause, uiItemArgs);
         }
      }
      catch (Exception e) {
         // A failure while building the delete is only logged; the writes queued above stay in the
         // batch.
         FileLogger.logException(e);
      }
   }

   /**
    * Mirrors writeDashboards in memory: a remote dashboard already stored comes back as the stored
    * copy with only type, url and priority taken from the configuration, in services order. Needs
    * a completed checkResponse, since dashboards is null otherwise.
    */
   public ModuleList getModules() {
      ModuleList list = new ModuleList();
      for (DashboardMapper dMapper : dashboards) {
         DashboardWidget dashboardWidget = dMapper.getModule();
         if (dashboardWidget.isRemote()) {
            DashboardWidget  exModule = ContentDatabase.loadModule(getContentResolver(), dashboardWidget.getWidgetId());
            if(exModule == null) {
               list.add(dashboardWidget);
            }
            else {
               exModule.setType(dashboardWidget.getType());
               exModule.setUrl(dashboardWidget.getUrl());
               exModule.setPriority(dashboardWidget.getPriority());
               list.add(exModule);
            }
         }
         else {
            list.add(dashboardWidget);
         }
      }
      return list;
   }

   public String[] getItemNames(Condition[] items) {
      String[] ret = null;
      if (getStatus().ordinal() >= MapperStatus.DATA_PROCESSING_COMPLETED.ordinal()) {
         List<String> list = new ArrayList<String>();
         ret = list.toArray(new String[list.size()]);
      }
      return ret;
   }
}
