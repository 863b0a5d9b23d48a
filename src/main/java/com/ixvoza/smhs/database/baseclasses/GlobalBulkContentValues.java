/*
 * Describes one pending content operation against a Uri so that several can be collected and
 * carried out later as a batch. The constructor used fixes the operation type, and only the fields
 * that type needs are set; the rest stay null. Setters change the target and data but never the
 * type.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.ContentValues;
import android.net.Uri;

public class GlobalBulkContentValues
{
    /**
     * Type codes returned by getType; every constructor sets one of them, so the initial -1 is
     * never observed.
     */
    public static final int TYPE_INSERT = 0;
    public static final int TYPE_BULKINSERT = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_REPLACE = 4;

    private int type = -1;
    private Uri uri = null;
    private ContentValues contentValues = null;
    private ContentValues[] bulkContentValues = null;
    private String selection = null;
    private String[] selectionArgs = null;


    public GlobalBulkContentValues(Uri uri, ContentValues contentValues)
    {
        type = TYPE_INSERT;
        this.uri = uri;
        this.contentValues = contentValues;
    }

    public GlobalBulkContentValues(Uri uri, ContentValues[] bulkContentValues)
    {
        type = TYPE_BULKINSERT;
        this.uri = uri;
        this.bulkContentValues = bulkContentValues;
    }

    /**
     * Shorthand for an update without the insert fallback.
     */
    public GlobalBulkContentValues(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs)
    {
        this(uri, contentValues, selection, selectionArgs, false);
    }

    /**
     * insertOnFailed true gives TYPE_REPLACE and false gives TYPE_UPDATE; both keep the same
     * values, selection and arguments.
     */
    public GlobalBulkContentValues(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs, boolean insertOnFailed)
    {
        if(insertOnFailed)
        {
            type = TYPE_REPLACE;
        }
        else
        {
            type = TYPE_UPDATE;
        }
        this.uri = uri;
        this.contentValues = contentValues;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * Delete needs no values, so contentValues stays null; a null selection is stored unchanged.
     */
    public GlobalBulkContentValues(Uri uri, String selection, String[] selectionArgs)
    {
        type = TYPE_DELETE;
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public int getType()
    {
        return type;
    }

    public Uri getUri()
    {
        return uri;
    }

    public void setUri(Uri uri)
    {
        this.uri = uri;
    }

    public ContentValues getContentValues()
    {
        return contentValues;
    }

    public void setContentValues(ContentValues contentValues)
    {
        this.contentValues = contentValues;
    }

    public ContentValues[] getBulkContentValues()
    {
        return bulkContentValues;
    }

    public void setBulkContentValues(ContentValues[] bulkContentValues)
    {
        this.bulkContentValues = bulkContentValues;
    }

    public String getSelection()
    {
        return selection;
    }

    public void setSelection(String selection)
    {
        this.selection = selection;
    }

    /**
     * Values for the ? placeholders in the selection, bound in order.
     */
    public String[] getSelectionArgs()
    {
        return selectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs)
    {
        this.selectionArgs = selectionArgs;
    }

}
