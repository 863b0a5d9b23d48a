/*
 * Turns one dashboard description into a DashboardWidget and queues it as a row of the dashboard
 * table. A mapper without a network response is local: it reads a services entry handed over by
 * ConfigurationMapper, while a mapper with a response parses a fetched dashboard body and takes
 * its etag and expiry. checkResponse fills the widget, validates its layout through ModuleFactory,
 * sets a status code and may look up a video thumbnail over HTTP; save then writes the widget.
 * recordFailure or setStatusCode let a caller mark a failed dashboard as processed so it can still
 * be saved.
 */
package com.ixvoza.smhs.database.sync;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.privitor.provider.BulkWriter;
import com.app.log.FileLogger;
import com.ixvoza.smhs.dashboard.ModuleFactory;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.dashboard.widgets.ErrorModule;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.exceptions.DetailedException;
import com.ixvoza.smhs.exceptions.ErrorCodeException;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardMapper extends DataMapper {

   /**
    * The widget being filled; getModule hands out this same instance, so callers see later changes
    * to it.
    */
   protected DashboardWidget module;
   /**
    * Only set by the JSON constructor, where it is the services entry a local parse reads.
    */
   private JSONObject rawData;
   /**
    * Whether the configuration response was a 401; it only picks the status code of a local remote
    * entry.
    */
   private boolean unauthorized;

   public DashboardWidget getModule() {
      return module;
   }

   /**
    * Wraps an existing widget; with no response the mapper counts as local.
    */
   public DashboardMapper(DashboardWidget module, Context context) {
      super(null, context);
      this.module = module;
   }

   public DashboardMapper(JSONObject raw, Context context, boolean unauthorized) {
      super(null, context);
      this.module = new DashboardWidget();
      this.rawData = raw;
      this.unauthorized = unauthorized;
   }

   /**
    * A response can be attached later through setResponse, which makes the mapper a fetched one
    * and resets its status to READY.
    */
   public boolean isLocal() {
      return getResponse() == null;
   }

   @Override
   public void checkResponse() throws ErrorCodeException {
      super.checkResponse();

      try {
         JSONObject jsMod;

         // A local entry carries no cache headers, so etag is cleared and expiry is 0.
         if (isLocal()) {
            jsMod = rawData;
            module.setEtag(null);
            module.setExpiry(0L);
         }
         else {
            jsMod = new JSONObject(getResponse().getBodyString());
            module.setEtag(getResponse().getEtag());
            module.setExpiry(getResponse().getExpiryMillis());
         }
         JSONObject meta = jsMod.getJSONObject("metadata");
         module.setError(meta.optBoolean("isError"));
         // Only local entries set type and url; a fetched body does not change them.
         if (isLocal()) {
            module.setType(meta.optString("type", "LOCAL"));
            module.setUrl(meta.optString("url", null));
         }
         module.setMyServices(meta.optBoolean("isMyServices"));
         module.setCategory(meta.optString("category", "normal"));
         // Missing translations clear all three texts instead of failing the dashboard.
         try {
            JSONObject locals = meta.getJSONObject("translations");
            module.setFetchText(locals.optString("fetch.app", null));
            module.setLaunchText(locals.optString("launch.app", null));
            module.setGotoText(locals.optString("goto.app", null));
         }
         catch (JSONException e) {
            module.setFetchText(null);
            module.setLaunchText(null);
            module.setGotoText(null);
         }

         JSONObject js = jsMod.getJSONObject("dashboard");
         module.setWidgetId(js.getString("ModuleID"));

         // Layout fields are read for a fetched body or for a local entry that is not remote; a
         // local remote entry needs only its ModuleID, so LayoutID and LayoutData may be absent
         // from it.
         if ((isLocal() && !module.isRemote()) || !isLocal()) {
            module.setLayoutName(js.getString("LayoutID"));
            module.setFetchUrl(js.optString("FetchUrl", null));
            module.setActionUrl(js.optString("ActionUrl", null));
            module.setLayoutData(js.getJSONObject("LayoutData").toString());
            try {
               module.setConditions(js.getJSONObject("Conditions").toString());
            }
            catch (JSONException e) {
               module.setConditions(null);
            }
         }

         // The creation time is reset on every parse, fetched or local.
         module.setCreatedTime(System.currentTimeMillis());

         // A remote dashboard needs a url to fetch from.
         if (isLocal() && module.isRemote() && TextUtils.isEmpty(module.getUrl())) {
            throw new DetailedException("Dynamic Dashboard without url");
         }
      }
      catch (Exception e) {
         // Any parse failure, including a missing metadata, dashboard or ModuleID, sets ERROR and
         // rethrows with error_general as the detail argument.
         setStatus(MapperStatus.ERROR);
         throw new DetailedException("Dashboard mapper failed [" + e.getMessage() + "]", "error_general");
      }
      try {
         // Layout validation covers a local non-remote entry and a fetched remote one; a local
         // remote entry has no layout yet, and a fetched non-remote body is not checked.
         if ((isLocal() && !module.isRemote()) || (!isLocal() && module.isRemote())) {
            Object testModule = ModuleFactory.createModuleFromJson(module.getLayoutData(), module.getLayoutName());
            if (testModule instanceof ErrorModule) {
               throw new DetailedException();
            }
         }

         // A local remote entry has no content yet, so it is marked partial_data, or
         // error_unauthorized when the configuration came back 401; everything else that reaches
         // this point is ok.
         if (isLocal() && module.isRemote()) {
            if (unauthorized) {
               module.setErrorCode("error_unauthorized");
            }
            else {
               module.setErrorCode("partial_data");
            }
         }
         else {
            module.setErrorCode("ok");
         }

         // Runs inside this try, so a failed thumbnail lookup, network errors included, turns the
         // dashboard into error_layout.
         maybeLoadVideoThumbnail();
      }
      catch (Exception e) {
         // Unlike the parse failure above, this path does not set ERROR, so the status stays READY
         // until a caller such as recordFailure moves it on.
         module.setErrorCode("error_layout");
         throw new DetailedException("Dashboard mapper failed: bad layout [" + e.getMessage() + "]",
                  "error_layout");
      }
      setStatus(MapperStatus.DATA_PROCESSING_COMPLETED);
   }

   /**
    * Stored as the widget priority.
    */
   public void setInsertionOrder(int order) {
      module.setPriority(order);
   }

   /**
    * Needs a response, so it only works on a fetched mapper; it queues a replace keyed on the
    * ModuleID with just the new etag and expiry.
    */
   public void writeEtag(BulkWriter w) {
      ContentValues cv = new ContentValues();
      cv.put("etag", getResponse().getEtag());
      cv.put("expireTime", getResponse().getExpiryMillis());
      w.addReplace(ContentTreeProvider.dboardUri, cv, "ModuleID = ?",
               new String[] { module.getWidgetId() });
      setStatus(MapperStatus.DATABASE_UPDATED);
   }

   @Override
   public void save(BulkWriter w) {
      // An error dashboard is written only when no usable row exists yet, so a failed fetch does
      // not overwrite stored content; the status still becomes DATABASE_UPDATED when nothing is
      // queued.
      if (!module.isError() || isNewModule()) {
         super.save(w);

         ContentValues cv = new ContentValues();
         // Boolean flags are stored as the strings true or false.
         cv.put("isError", Boolean.toString(module.isError()));
         // As in checkResponse, type and url come only from a local entry, so a fetched save
         // leaves them out of the row values.
         if (isLocal()) {
            cv.put("type", module.getType());
            cv.put("url", module.getUrl());
         }
         cv.put("isMyServices", Boolean.toString(module.isMyServices()));
         cv.put("category", module.getCategory());
         cv.put("translationsFetchApp", module.getFetchText());
         cv.put("translationsLaunchApp", module.getLaunchText());
         cv.put("translationsGotoApp", module.getGotoText());
         cv.put("ModuleID", module.getWidgetId());
         cv.put("LayoutID", module.getLayoutName());
         cv.put("FetchUrl", module.getFetchUrl());
         cv.put("ActionUrl", module.getActionUrl());
         cv.put("LayoutData", module.getLayoutData());
         cv.put("extra", module.getData());
         cv.put("Conditions", module.getConditions());
         cv.put("InsertionOrder", module.getPriority());
         cv.put("InsertionTime", module.getCreatedTime());
         cv.put("status", module.getErrorCode());
         cv.put("etag", module.getEtag());
         cv.put("expireTime", module.getExpiry());
         w.addReplace(ContentTreeProvider.dboardUri, cv, "ModuleID = ?",
                  new String[] { module.getWidgetId() });
      }
      setStatus(MapperStatus.DATABASE_UPDATED);
   }

   /**
    * A DetailedException supplies its detail as the status code, e.g. error_layout from
    * checkResponse; any other exception gives error_general. Marking the mapper processed lets
    * save run for it.
    */
   public void recordFailure(Exception e) {
      if (e instanceof DetailedException) {
         module.setErrorCode(((DetailedException) e).getDetail());
      }
      else {
         module.setErrorCode("error_general");
      }
      setStatus(MapperStatus.DATA_PROCESSING_COMPLETED);
   }

   /**
    * Same status move as recordFailure, with a code chosen by the caller.
    */
   public void setStatusCode(String status) {
      module.setErrorCode(status);
      setStatus(MapperStatus.DATA_PROCESSING_COMPLETED);
   }

   /**
    * True when no row exists or the stored row has no layout name, as with a row first written
    * from a configuration entry whose layout fields were not parsed.
    */
   private boolean isNewModule() {
      DashboardWidget old = ContentDatabase.loadModule(getContentResolver(), module.getWidgetId());
      return old == null || old.getLayoutName() == null;
   }

   private void maybeLoadVideoThumbnail() {
      // Only the video1 layout gets a thumbnail, stored in the widget data under image_url.
      if ("video1".equals(module.getLayoutName())) {
         loadVideoThumbnail();
      }
   }

   private void loadVideoThumbnail() {
      JSONObject vJs;
      try {
         vJs = new JSONObject(module.getLayoutData());
         String vId = vJs.optString("videoId");
         String vPr = vJs.optString("videoProvider");
         // YouTube thumbnails are built from the video id by formatting alone, with no request.
         if ("youtube".equalsIgnoreCase(vPr)) {
            String url = String.format(Locale.US, "http://img.youtube.com/vi/%s/0.jpg", vId);
            module.putData("image_url", url);
         }
         else if ("vimeo".equalsIgnoreCase(vPr)) {
            // Vimeo needs a request: first the video info endpoint, whose JSON array gives
            // thumbnail_large from its first object; on any non-200 status the oEmbed endpoint is
            // tried and its thumbnail_url used.
            FileLogger.info("Checking Vimeo video details");
            DefaultHttpClient httpclient = new DefaultHttpClient();
            String url = String.format(Locale.US, "http://vimeo.com/api/v2/video/%s.json", vId);
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
               HttpEntity entity = httpResponse.getEntity();
               String vResp = EntityUtils.toString(entity);
               entity.consumeContent();
               JSONArray videos = new JSONArray(vResp);
               String thumbnail = videos.getJSONObject(0).getString("thumbnail_large");
               module.putData("image_url", thumbnail);
            }
            else {
               FileLogger.warn(
                        "Vimeo - error [http: %d] or video isn't public, trying with the embeddable api",
                        httpResponse.getStatusLine().getStatusCode());
               String vimeoEmbedUrl = String.format(Locale.US,
                        "http://vimeo.com/api/oembed.json?url=http://vimeo.com/%s", vId);
               httpResponse = httpclient.execute(new HttpGet(vimeoEmbedUrl));
               if (httpResponse.getStatusLine().getStatusCode() == 200) {
                  HttpEntity entity = httpResponse.getEntity();
                  String thumbUrlResp = EntityUtils.toString(entity);
                  entity.consumeContent();
                  JSONObject oEmbedObj = new JSONObject(thumbUrlResp);
                  String thumbnailUrl = oEmbedObj.getString("thumbnail_url");
                  module.putData("image_url", thumbnailUrl);
               }
               else {
                  // When both requests fail this is only logged and no image_url is set, so the
                  // dashboard can still end up ok.
                  FileLogger
                           .error("Vimeo dashboard - Failed to get info %s, Http code: %d, Video id: %s",
                                    module.getWidgetId(), httpResponse.getStatusLine().getStatusCode(), vId);
               }
            }
         }
      }
      catch (Throwable t) {
         // Every throwable, checked ones included, leaves through rethrow as it is, so the
         // caller's catch sees the original exception.
         throw DashboardMapper.<RuntimeException>rethrow(t);
      }
   }

   // passes any failure on to the caller unchanged, checked or not
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so no checked exception has to be
      // declared; the cast is erased at runtime, so the original throwable is thrown unchanged,
      // and the return type only lets the caller write throw.
      throw (T) thrown;
   }
}
