/*
 * Parses the profile response into a Condition per profile entry plus terms and other-services
 * data, and writes them to the profile table and settings. checkResponse fills profileItems, terms
 * and otherServices and forwards selected entry values to the optional listener; saveAll then runs
 * one batch that replaces the whole profile table. updateItemSequence and updateItemByName write
 * only the first parsed entry, and updateHeaders stores just the cache headers; every write path
 * except updateHeaders checks the status first.
 */
package com.ixvoza.smhs.database.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.privitor.provider.BulkWriter;
import com.ixvoza.smhs.dashboard.Condition;
import com.ixvoza.smhs.dashboard.TermsAndConditions;
import com.ixvoza.smhs.poll.HomeDocument;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.exceptions.DetailedException;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.network.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMapper extends DataMapper {

   /**
    * Null until parsed, and again after a failed parse.
    */
   private Condition[] profileItems = null;
   private TermsAndConditions terms;
   private HomeDocument otherServices;
   /**
    * May be null; values are pushed to it only when it is set.
    */
   com.ixvoza.smhs.e.request.AppSettings listener;

   public TermsAndConditions getTerms() {
      return terms;
   }

   public HomeDocument getOtherServices() {
      return otherServices;
   }

   public ProfileMapper(NetworkResponse r, Context context, com.ixvoza.smhs.e.request.AppSettings listener) {
      super(r, context);
      this.listener = listener;
   }

   /**
    * Throws on an empty profile array, since there is no index 0.
    */
   private Condition getFirstProfileItem() {
      return profileItems[0];
   }

   @Override
   public void checkResponse() throws ErrorCodeException {
      super.checkResponse();
      try {
         JSONObject service = new JSONObject(getResponse().getBodyString());

         // Missing terms fall back to a default TermsAndConditions; missing otherServices leave it
         // null, and writeOtherServices then skips it.
         try {
            terms = new TermsAndConditions(getContentResolver(), service.getJSONObject("termsandconditions"));
         }
         catch (JSONException e) {
            terms = new TermsAndConditions();
         }

         try {
            JSONObject aService = service.getJSONObject("otherServices");
            otherServices = new HomeDocument(aService, getContentResolver());
         }
         catch (JSONException e) {
            otherServices = null;
         }

         // The profile array is required: without it the whole profile fails.
         JSONArray systemArray = service.getJSONArray("profile");

         profileItems = new Condition[systemArray.length()];
         for (int position = 0; position < systemArray.length(); position++) {
            JSONObject item = systemArray.getJSONObject(position);
            profileItems[position] = new Condition();
            profileItems[position].setName(item.getString("name"));
            profileItems[position].setUsage(item.getString("usage"));
            // The sequence is 1-based, e.g. the first entry gets 1.
            profileItems[position].setSequence(position + 1);

            String valueString = item.getString("value");
            profileItems[position].setValue(valueString);
            // Expiry has the form prefix:value, e.g. Expires: 3 hours gives now plus 10800000 ms;
            // Dismissed marks the item so saveAll leaves it out, and Sim: change never expires.
            String[] valuePart = item.getString("expiry").split(":");
            valuePart[0] = valuePart[0].trim();
            if (valuePart.length > 1) {
               valuePart[1] = valuePart[1].trim();
            }
            // Prefixes match case-insensitively; Expires or Sim without a part after a colon has
            // no second element and fails the whole profile.
            if (valuePart[0].equalsIgnoreCase("Expires")) {
               profileItems[position].setExpiry(parseExpiry(valuePart[1]));
            }
            else if (valuePart[0].equalsIgnoreCase("Dismissed")) {
               profileItems[position].setDismissed(true);
            }
            else if (valuePart[0].equalsIgnoreCase("Sim") && valuePart[1].equalsIgnoreCase("change")) {
               profileItems[position].setExpiry(Long.MAX_VALUE);
            }
            else {
               // Any other text is read as a bare duration, e.g. 2 means two days; text that does
               // not parse never expires.
               try {
                  profileItems[position].setExpiry(parseExpiry(valuePart[0]));
               }
               catch (Exception e) {
                  profileItems[position].setExpiry(Long.MAX_VALUE);
               }
            }

            // Names match case-sensitively; values of these six names reach the listener as each
            // entry is parsed, before the parse as a whole is known to succeed.
            if (listener != null) {
               if ("OpCo".equals(profileItems[position].getName())) {
                  listener.setOpCo(valueString);
               }
               else if ("ProfileType".equals(profileItems[position].getName())) {
                  listener.setProfileType(valueString);
               }
               else if ("ServicePlanType".equals(profileItems[position].getName())) {
                  listener.setServicePlanType(valueString);
               }
               else if ("WebUrl".equals(profileItems[position].getName())) {
                  listener.setWebUrl(valueString);
               }
               else if ("apiUrlHttp".equals(profileItems[position].getName())) {
                  listener.setApiUrlHttp(valueString);
               }
               else if ("apiUrlHttps".equals(profileItems[position].getName())) {
                  listener.setApiUrlHttps(valueString);
               }
            }
         }

         setStatus(MapperStatus.DATA_PROCESSING_COMPLETED);
      }
      catch (Exception e) {
         // The ERROR status makes every status-guarded write below throw.
         profileItems = null;
         setStatus(MapperStatus.ERROR);
         throw new DetailedException("Profile mapper failed");
      }
   }

   /**
    * Returns an absolute time in ms: the number times its unit, plus the current time. No unit or
    * an unknown one means days, e.g. 5 min gives now plus 300000 and 2 gives now plus 172800000;
    * unit words match exactly, and a non-number throws NumberFormatException.
    */
   private long parseExpiry(String value) {
      String[] valueParts = value.split(" ");
      valueParts[0] = valueParts[0].trim();
      long timeStamp = 1000
               * 60
               * 60
               * 24
               * Long.parseLong(valueParts[0]);
      if (valueParts.length > 1) {
         valueParts[1] = valueParts[1].trim();
         if (valueParts[1].equals("sec")) {
            timeStamp = 1000 * (Long.parseLong(valueParts[0]));
         }
         else if (valueParts[1].equals("min")) {
            timeStamp = 60 * 1000 * (Long.parseLong(valueParts[0]));
         }
         else if (valueParts[1].equals("hours")) {
            timeStamp = 60 * 60 * 1000 * (Long.parseLong(valueParts[0]));
         }
      }
      return timeStamp + System.currentTimeMillis();
   }

   /**
    * Queued with the other profile writes, so headers and data are applied by the same execute.
    */
   private void writeProfileHeaders(BulkWriter w) {
      SettingsStore.batchPutString(w, "profile_etag", getResponse().getEtag());
      SettingsStore.batchPutLong(w, "profile_expire_time", getResponse().getExpiryMillis());
   }

   private void writeProfileItems(BulkWriter w) {
      // The profile table is replaced whole in the same batch as the inserts; a dismissed item is
      // left out.
      w.addDelete(ContentTreeProvider.profileUri, null, null);
      for (Condition p : profileItems) {
         if (p.isDismissed()) {
            continue;
         }
         ContentValues cv = new ContentValues();
         cv.put("usage", p.getUsage());
         cv.put("expiry", p.getExpiry());
         cv.put("value", p.getValue());
         cv.put("name", p.getName());
         cv.put("sequence", p.getSequence());
         w.addInsert(ContentTreeProvider.profileUri, cv);
      }
   }

   private void writeTerms(BulkWriter w) {
      SettingsStore.batchPutString(w, "termsandconditionslabel", terms.getLabel());
      SettingsStore.batchPutString(w, "termsandconditionsurl", terms.getUrl());
      SettingsStore.batchPutBoolean(w, "termsandconditionsmandatory", terms.isMandatory());
      SettingsStore.batchPutBoolean(w, "termsandconditionsaccepted", terms.isAccepted());
   }

   private void writeOtherServices(BulkWriter w) {
      // With no otherServices, the stored home url is kept.
      if (otherServices != null) {
         SettingsStore.batchPutString(w, "pollux_home_url", otherServices.getUrl());
      }
   }

   /**
    * Writes through the resolver at once, with no batch and no status guard, and leaves the
    * profile rows untouched.
    */
   public void updateHeaders(ContentResolver cr) {
      SettingsStore.putString(cr, "profile_etag", getResponse().getEtag());
      SettingsStore.putLong(cr, "profile_expire_time", getResponse().getExpiryMillis());
      setStatus(MapperStatus.DATABASE_UPDATED);
   }

   /**
    * Batch order is headers, the delete and inserts of the profile table, terms, then other
    * services. A SQLiteException from execute sets ERROR and is rethrown.
    */
   public void saveAll(ContentResolver cr) {
      if (getStatus().ordinal() < MapperStatus.DATA_PROCESSING_COMPLETED.ordinal()) {
         throw new UnsupportedOperationException("Bad status: " + getStatus().toString());
      }
      try {
         BulkWriter w = new BulkWriter(ContentTreeProvider.globalDataUri);
         writeProfileHeaders(w);
         writeProfileItems(w);
         writeTerms(w);
         writeOtherServices(w);
         w.execute(cr);
         setStatus(MapperStatus.DATABASE_UPDATED);
      }
      catch (SQLiteException e) {
         setStatus(MapperStatus.ERROR);
         throw e;
      }
   }

   /**
    * Inserts a copy of the first parsed item under the given sequence, without deleting anything
    * first; any other items are ignored.
    */
   public void updateItemSequence(ContentResolver cr, int sequence) {
      if (getStatus().ordinal() < MapperStatus.DATA_PROCESSING_COMPLETED.ordinal()) {
         throw new UnsupportedOperationException("Bad status: " + getStatus().toString());
      }
      try {
         BulkWriter w = new BulkWriter(ContentTreeProvider.globalDataUri);
         final ContentValues cv = new ContentValues();
         cv.put("usage", getFirstProfileItem().getUsage());
         cv.put("expiry", getFirstProfileItem().getExpiry());
         cv.put("value", getFirstProfileItem().getValue());
         cv.put("name", getFirstProfileItem().getName());
         cv.put("sequence", sequence);
         w.addInsert(ContentTreeProvider.profileUri, cv);
         w.execute(cr);
         setStatus(MapperStatus.DATABASE_UPDATED);
      }
      catch (SQLiteException e) {
         setStatus(MapperStatus.ERROR);
         throw e;
      }
   }

   /**
    * Updates usage, expiry and value of stored rows whose name equals the first parsed item's
    * name; their sequence and the other items are left as they are.
    */
   public void updateItemByName(ContentResolver cr) {
      if (getStatus().ordinal() < MapperStatus.DATA_PROCESSING_COMPLETED.ordinal()) {
         throw new UnsupportedOperationException("Bad status: " + getStatus().toString());
      }
      try {
         BulkWriter w = new BulkWriter(ContentTreeProvider.globalDataUri);
         final ContentValues cv = new ContentValues();
         cv.put("usage", getFirstProfileItem().getUsage());
         cv.put("expiry", getFirstProfileItem().getExpiry());
         cv.put("value", getFirstProfileItem().getValue());
         w.addUpdate(ContentTreeProvider.profileUri, cv, "name = ?",
                  new String[] { getFirstProfileItem().getName() });
         w.execute(cr);
         setStatus(MapperStatus.DATABASE_UPDATED);
      }
      catch (SQLiteException e) {
         setStatus(MapperStatus.ERROR);
         throw e;
      }
   }
}
