/*
 * Holds one queued content-provider operation: a URI plus the values, values array or selection
 * that its kind needs, tagged with an int type code. The codes are 0 insert, 1 bulk insert, 2
 * update, 3 delete and 4 replace, which BulkParser.apply runs as an update followed by an insert
 * when no row matched. Each constructor fixes the type and leaves the fields its kind does not use
 * as null. There are no setters, so only the getters read the fields.
 */
package com.privitor.provider;

import android.content.ContentValues;
import android.net.Uri;

public class BatchOperation {

    /**
     * Type code that the writer's and parser's switches branch on; it is set once in each
     * constructor.
     */
    private int type;
    private Uri uri;
    private ContentValues values;
    private ContentValues[] valuesArray;
    private String selection;
    private String[] selectionArgs;

    public BatchOperation(Uri uri, ContentValues values) {
        type = 0;
        valuesArray = null;
        selection = null;
        selectionArgs = null;

        this.uri = uri;
        this.values = values;
    }

    public BatchOperation(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        this(uri, values, selection, selectionArgs, false);
    }

    public BatchOperation(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean replace) {
        type = -1;
        valuesArray = null;

        // The flag chooses between 4, replace, and 2, plain update; the four-argument constructor
        // passes false.
        if (replace)
            type = 4;
        else
            type = 2;

        this.uri = uri;
        this.values = values;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * Delete carries no values, only the selection and its arguments, under type 3.
     */
    public BatchOperation(Uri uri, String selection, String[] selectionArgs) {
        values = null;
        valuesArray = null;

        type = 3;

        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * Bulk insert carries the whole array under type 1; the writer encodes it as one row per
     * element.
     */
    public BatchOperation(Uri uri, ContentValues[] valuesArray) {
        values = null;
        selection = null;
        selectionArgs = null;

        type = 1;

        this.uri = uri;
        this.valuesArray = valuesArray;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public ContentValues getValues() {
        return values;
    }

    public ContentValues[] getValuesArray() {
        return valuesArray;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
