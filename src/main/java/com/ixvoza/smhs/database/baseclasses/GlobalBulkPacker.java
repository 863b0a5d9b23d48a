package com.ixvoza.smhs.database.baseclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.Map;
import java.util.Vector;

public class GlobalBulkPacker
{
    /**
     * Queued operations in the order they were added; process writes rows in this same order.
     */
    private Vector<GlobalBulkContentValues> globalBulkContentValues = null;
    private Uri globalBulkUri;

    public GlobalBulkPacker(Uri globalBulkUri)
    {
        globalBulkContentValues = new Vector<GlobalBulkContentValues>();
        this.globalBulkUri = globalBulkUri;
    }

    public void addInsert(Uri uri, ContentValues contentValues)
    {
        globalBulkContentValues.add(new GlobalBulkContentValues(uri, contentValues));
    }

    /**
     * Replace shares the update key layout in process; only the type prefix taken from getType()
     * differs.
     */
    public void addReplace(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs)
    {
        globalBulkContentValues.add(new GlobalBulkContentValues(uri, contentValues, selection, selectionArgs, true));
    }

    public void addBulkInsert(Uri uri, ContentValues[] bulkContentValues)
    {
        globalBulkContentValues.add(new GlobalBulkContentValues(uri, bulkContentValues));
    }

    public void addUpdate(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs)
    {
        globalBulkContentValues.add(new GlobalBulkContentValues(uri, contentValues, selection, selectionArgs));
    }

    public void addDelete(Uri uri, String selection, String[] selectionArgs)
    {
        globalBulkContentValues.add(new GlobalBulkContentValues(uri, selection, selectionArgs));
    }

    /**
     * Clears the queue after bulkInsert returns, even when it returns a negative count and
     * SQLiteException is thrown. If bulkInsert itself throws, removeAll is not reached and the
     * queue stays intact.
     */
    public int process(ContentResolver contentResolver) throws SQLiteException
    {
        int packedCVindex = 0;
        int affectedRows;
        // The length must equal the number of rows written below. Otherwise the index overruns the
        // array, or trailing slots stay null.
        ContentValues[] packedCV = new ContentValues[calculatePackedCVLength()];

        // Each operation is flattened into keys of the form <type>\u001d<uri>\u001d<column>[\u001d...]
        for(GlobalBulkContentValues gbcv : globalBulkContentValues)
        {
            switch(gbcv.getType())
            {
                case GlobalBulkContentValues.TYPE_INSERT:
                    packedCV[packedCVindex] = new ContentValues();
                    for(Map.Entry<String, Object> entry : gbcv.getContentValues().valueSet())
                    {
                        // Null values need putNull, because putValue calls toString on the value.
                        if(entry.getValue() == null)
                        {
                            packedCV[packedCVindex].putNull("0" + "\u001d" 
                            		+ gbcv.getUri().toString() + "\u001d" + entry.getKey());
                        }
                        else
                        {
                            putValue(packedCV[packedCVindex], "0" + "\u001d" + 
                            	gbcv.getUri().toString() + "\u001d" + entry.getKey(), 
                            	entry.getValue());
                        }
                    }
                    packedCVindex++;
                    break;

                case GlobalBulkContentValues.TYPE_BULKINSERT:
                    for(int i = 0; i < gbcv.getBulkContentValues().length; i++)
                    { 
                    	packedCV[packedCVindex] = new ContentValues();
                    	for(Map.Entry<String, Object> entry : gbcv.getBulkContentValues()[i].valueSet())
                    	{
                    		if(entry.getValue() == null)
                    		{
                            	packedCV[packedCVindex].putNull("1" +
                            		"\u001d" + gbcv.getUri().toString() + 
                            		"\u001d" + entry.getKey() + "\u001d" + i);
                    		}
                    		else
                    		{
                            	putValue(packedCV[packedCVindex], "1" + 
                            		"\u001d" + gbcv.getUri().toString() + 
                            		"\u001d" + entry.getKey() + "\u001d" + 
                            		i, entry.getValue());
                    		}
                    	}
                    	packedCVindex++;
                    }
                    break;

                case GlobalBulkContentValues.TYPE_UPDATE:
                case GlobalBulkContentValues.TYPE_REPLACE:
                    packedCV[packedCVindex] = new  ContentValues();
                    for(Map.Entry<String, Object> entry : gbcv.getContentValues().valueSet())
                    {
                        if(entry.getValue() == null)
                        {
                            packedCV[packedCVindex].putNull(gbcv.getType() + "\u001d" + 
                            	gbcv.getUri().toString() + "\u001d" + entry.getKey() + "\u001d" + gbcv.getSelection() + "\u001d" + selectionArgsToString(gbcv));
                        }
                        else
                        {
                            putValue(packedCV[packedCVindex], gbcv.getType() + "\u001d" + 
                            	gbcv.getUri().toString() + "\u001d" + entry.getKey() + "\u001d" + gbcv.getSelection() + "\u001d" + selectionArgsToString(gbcv), entry.getValue());
                        }
                    }
                    packedCVindex++;
                    break;

                case GlobalBulkContentValues.TYPE_DELETE:
                    packedCV[packedCVindex] = new  ContentValues();
                    // A delete carries no column values, so a single null-valued key holds the
                    // URI, selection and arguments.
                    packedCV[packedCVindex].putNull("3" + "\u001d" + 
                    	gbcv.getUri().toString() + "\u001d" + gbcv.getSelection() + "\u001d" + selectionArgsToString(gbcv));
                    packedCVindex++;
                    break;
            }
        }

        {
            // A single call to the collecting URI carries every operation. The returned count is
            // whatever that provider reports.
            affectedRows = contentResolver.bulkInsert(globalBulkUri, packedCV);
            removeAll();
            if(affectedRows < 0)
            {
                throw new SQLiteException();
            }
            return affectedRows;
        }
    }

    public void removeAll()
    {
        globalBulkContentValues.clear();
    }

    /**
     * Counts one row per insert, update, delete or replace, and one row per element of a bulk
     * insert. Other type values add nothing.
     */
    private int calculatePackedCVLength()
    {
        int length = 0;
        for(GlobalBulkContentValues gbcv : globalBulkContentValues)
        {
            switch(gbcv.getType())
            {
                case GlobalBulkContentValues.TYPE_INSERT:
                case GlobalBulkContentValues.TYPE_UPDATE:
                case GlobalBulkContentValues.TYPE_DELETE:
                case GlobalBulkContentValues.TYPE_REPLACE:
                    length++;
                    break;

                case GlobalBulkContentValues.TYPE_BULKINSERT:
                    length += gbcv.getBulkContentValues().length;
                    break;
            }
        }
        return length;
    }

    private String selectionArgsToString(GlobalBulkContentValues currentGBCV)
    {
        String selectionArgs = "null";
        if(currentGBCV.getSelectionArgs() != null)
        {
            selectionArgs = "";
            for(String arg : currentGBCV.getSelectionArgs())
            {
                selectionArgs += arg + "\u001e";
            }
            if(selectionArgs.equals(""))
            {
                return selectionArgs;
            }
            else
            {
                return selectionArgs.substring(0, selectionArgs.length() - 1);
            }
        }
        else
        {
            return selectionArgs;
        }
    }

    /**
     * Byte arrays are stored as blobs; every other value is stored as its toString text, so
     * numbers and booleans arrive as strings. The caller handles null before calling.
     */
    private static void putValue(ContentValues cv, String key, Object value)
    {
        if(value instanceof byte[])
        {
            cv.put(key, (byte[]) value);
        }
        else
        {
            cv.put(key, value.toString());
        }
    }

    /**
     * True while any operation is queued. Both process and removeAll reset it to false.
     */
    public boolean hasOperations()
    {
        return globalBulkContentValues.size() > 0;
    }
}
