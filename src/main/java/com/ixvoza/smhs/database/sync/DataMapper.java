/*
 * Base for mappers that check a network response, parse it and queue its data on a BulkWriter,
 * with a status that gates each step. Subclasses call super.checkResponse before parsing and
 * super.save before writing; the constructor and setResponse both start at READY.
 */
package com.ixvoza.smhs.database.sync;

import android.content.ContentResolver;
import android.content.Context;

import com.privitor.provider.BulkWriter;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.ServiceException;
import com.ixvoza.smhs.exceptions.ThrottledException;
import com.ixvoza.smhs.network.NetworkResponse;

import org.apache.http.HttpStatus;

public abstract class DataMapper {

   private Context context;
   private MapperStatus status;
   private NetworkResponse response;

   public void setStatus(MapperStatus s) {
      status = s;
   }

   public MapperStatus getStatus() {
      return status;
   }

   public NetworkResponse getResponse() {
      return response;
   }

   public Context getContext() {
      return context;
   }

   protected ContentResolver getContentResolver() {
      return context.getContentResolver();
   }

   public DataMapper(NetworkResponse r, Context context) {
      setResponse(r);
      this.context = context;
   }

   public void setResponse(NetworkResponse r) {
      setStatus(MapperStatus.READY);
      response = r;
   }

   public void checkResponse() throws ErrorCodeException {
      // Only ERROR is below READY, so a failed mapper needs setResponse before it can be checked
      // again.
      if (getStatus().ordinal() < MapperStatus.READY.ordinal()) {
         throw new UnsupportedOperationException("Bad status: " + getStatus().toString());
      }

      // A null response means a local mapper, and all HTTP checks are skipped.
      if (getResponse() != null) {
         //check if we have a not modified response for cache
         if (getResponse().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
            // A 304 becomes ServiceException, so a not-modified response never reaches parsing.
            throw new ServiceException();
         }

         //check if we have a throttled response
         if (getResponse().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
            throw new ThrottledException(getResponse().getRetryAfter());
         }

         //anything other than OK or unauthorized is an error
         if (getResponse().getStatusCode() != HttpStatus.SC_OK
                  && getResponse().getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
            // 200 and 401 both pass, so subclasses also parse an unauthorized body.
            throw new ErrorCodeException(getResponse().getStatusCode());
         }
      }
   }

   public void save(BulkWriter w) {
      // Passes for DATA_PROCESSING_COMPLETED or DATABASE_UPDATED, so data can be queued again
      // after one save.
      if (getStatus().ordinal() < MapperStatus.DATA_PROCESSING_COMPLETED.ordinal()) {
         throw new UnsupportedOperationException("Bad status: " + getStatus().toString());
      }
   }
}
