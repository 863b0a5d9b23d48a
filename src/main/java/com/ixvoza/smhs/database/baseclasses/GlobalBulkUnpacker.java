/*
 * Decodes an array of packed ContentValues into a list of GlobalBulkContentValues, then replays
 * that list against a ContentProvider. Each key carries an operation code, a target URI, a column
 * and selection data. The constructor does all decoding up front and merges consecutive code-1
 * rows into one bulk insert. process reads the result through get in the original order. It
 * returns the summed row count and throws on the first failed operation, so every operation before
 * it has already run on the provider.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class GlobalBulkUnpacker {

    /**
     * Decoded operations in the order they were built; only the constructor adds to it.
     */
    private Vector<GlobalBulkContentValues> unpackedGBCV = new Vector<GlobalBulkContentValues>();

    /**
     * Each packed row yields at most one operation, except code-1 rows, which gather in
     * bulkContentValues until their run ends.
     */
    public GlobalBulkUnpacker(ContentValues[] packedCV){
        Vector<ContentValues> bulkContentValues = new Vector<ContentValues>();
        for (int i = 0; i < packedCV.length; i++) {
            ContentValues values = new ContentValues();
            // Holds the split of the last key visited, so the operation code, URI and selection
            // come from that key while every key contributes its column.
            String keysplitCV[] = null;
            // Each key holds operation type, URI and column name (plus selection data), separated by U+001D
            for (Map.Entry<String, Object> entry : packedCV[i].valueSet()) {
                keysplitCV = entry.getKey().split("\\u001D");
                if(entry.getValue() == null) {
                    values.putNull(keysplitCV[2]);
                } else if(entry.getValue() instanceof byte[]) {
                    values.put(keysplitCV[2], (byte[]) entry.getValue());
                } else {
                    // Values that are neither null nor byte[] are stored as strings, so an Integer
                    // 5 becomes "5".
                    values.put(keysplitCV[2], entry.getValue().toString());
                }
            }
            // A row with no entries leaves keysplitCV null and is skipped entirely.
            if (keysplitCV != null) {
            boolean insertOnFailed;
            // Only code 4 asks for an insert when the update matches no rows; Integer.valueOf
            // throws NumberFormatException if field 0 is not a number.
            if (Integer.valueOf(keysplitCV[0])==4) {
                insertOnFailed = true;
            }else{
                insertOnFailed = false;
            }
            switch (Integer.valueOf(keysplitCV[0])) {
                case 0:
                    unpackedGBCV.add(new GlobalBulkContentValues(Uri.parse(keysplitCV[1]), values));
                    break;
                case 1:
                    bulkContentValues.add(values);
                    // Only the first key of the next row is read to decide whether the current run
                    // continues.
                    String nextKeysplitCV[] = null;
                    if (i + 1 < packedCV.length) {
                        Iterator<Map.Entry<String, Object>> iterator = packedCV[i + 1].valueSet().iterator();
                        if (iterator.hasNext()) {
                            Map.Entry<String, Object> entry = iterator.next();
                            nextKeysplitCV = entry.getKey().split("\\u001D");
                        }
                    }
                    // A run of consecutive type-1 entries is collected and flushed as one bulk
                    // insert when the array ends, the next entry is empty or not type 1, or the next
                    // entry's fourth field is 0; the last case lets one run end and another start
                    // for a new target.
                    if (i + 1 >= packedCV.length || nextKeysplitCV == null
                            || Integer.valueOf(nextKeysplitCV[0]) != 1
                            || (nextKeysplitCV.length >= 4)
                                    && Integer.valueOf(nextKeysplitCV[3]) == 0) {
                        // The run takes the URI of its last row: for codes 1, 1, 0 the rows at
                        // index 0 and 1 become one bulk insert, flushed at index 1 with row 1's
                        // URI.
                        unpackedGBCV.add(new GlobalBulkContentValues(Uri.parse(keysplitCV[1]), bulkContentValues.toArray(new ContentValues[bulkContentValues.size()])));
                        // Clearing lets the next run start empty; the array already handed over is
                        // a separate copy made by toArray.
                        bulkContentValues.clear();
                    }
                    break;
                case 2:
                // Codes 2 and 4 need at least five fields: field 3 is the selection and field 4
                // the argument list.
                case 4:
                    String[] selectionArgs = null;
                        // The literal string "null" marks an absent selection or argument list;
                        // arguments are joined with the record separator (code 30).
                        if (!keysplitCV[4].equalsIgnoreCase("null")) {
                            selectionArgs = keysplitCV[4].split("\\u001E");
                        }
                        unpackedGBCV.add(new GlobalBulkContentValues(Uri.parse(keysplitCV[1]), values, (keysplitCV[3].equalsIgnoreCase("null") ? null : keysplitCV[3]), selectionArgs,insertOnFailed));
                        break;
                case 3:
                    // For code 3 the fields shift: field 2 is the selection and field 3 the
                    // arguments, and the gathered values are not passed on.
                    selectionArgs = null;
                    if (!keysplitCV[3].equalsIgnoreCase("null")) {
                        selectionArgs = keysplitCV[3].split("\\u001E");
                    }
                    unpackedGBCV.add(new GlobalBulkContentValues(Uri.parse(keysplitCV[1]), (keysplitCV[2].equalsIgnoreCase("null") ? null : keysplitCV[2]), selectionArgs));
                    break;
                // Unknown codes are dropped without an error.
                default:
                    break;
            	}
            }
        }
    }

    /**
     * Returns a new array on each call, so callers cannot change the internal list through it.
     */
    public GlobalBulkContentValues[] get(){
        return unpackedGBCV.toArray(new GlobalBulkContentValues[unpackedGBCV.size()]);
    }
    
    /**
     * Runs each operation in list order and picks the provider call by getType: 0 insert, 1
     * bulkInsert, 2 update, 3 delete, 4 update and then insert if nothing matched.
     */
    public int process(ContentProvider contentProvider) throws NoSuchMethodException{
        int numRows = 0;
        int affectedRows;
        GlobalBulkContentValues[] gbcvList = get();
        for(GlobalBulkContentValues gbcv : gbcvList){
            switch(gbcv.getType()) {
            case 0:
                // A null URI from insert counts as failure; SQLiteAbortException is unchecked, so
                // it escapes even though the throws clause names only NoSuchMethodException.
                if (contentProvider.insert(gbcv.getUri(), gbcv.getContentValues()) == null) {
                    throw new SQLiteAbortException("insert failed");
                }
                // An insert adds one to the total, while the other calls add the count the
                // provider returns.
                numRows++;
                break;
            case 1:
                affectedRows = contentProvider.bulkInsert(gbcv.getUri(), gbcv
                        .getBulkContentValues());
                if(affectedRows < 0) {
                    throw new SQLiteAbortException("bulkInsert failed");
                }
                numRows += affectedRows;
                break;
            case 2:
                affectedRows = contentProvider.update(gbcv.getUri(),
                        gbcv.getContentValues(), gbcv.getSelection(),
                        gbcv.getSelectionArgs());
                if(affectedRows < 0) {
                    throw new SQLiteAbortException("update failed");
                }
                numRows += affectedRows;
                break;
            case 3:
                affectedRows = contentProvider.delete(gbcv.getUri(), gbcv
                        .getSelection(), gbcv.getSelectionArgs());
                if (affectedRows < 0) {
                    throw new SQLiteAbortException("delete failed");
                }
                numRows += affectedRows;
                break;
            case 4:
                affectedRows = contentProvider.update(gbcv.getUri(),
                        gbcv.getContentValues(), gbcv.getSelection(),
                        gbcv.getSelectionArgs());
                // Example: an update touching 0 rows falls back to an insert and adds 1, while one
                // touching 3 rows adds 3 with no insert.
                if (affectedRows == 0) {
                    if (contentProvider.insert(gbcv.getUri(), gbcv
                            .getContentValues()) == null) {
                        throw new SQLiteAbortException("replace failed");
                    }
                    numRows++;
                } else if (affectedRows < 0) {
                    throw new SQLiteAbortException("replace failed");
                } else {
                    numRows += affectedRows;
                }
                break;
            default:
                // A type outside 0 to 4 stops processing here, after the earlier operations have
                // run.
                throw new NoSuchMethodException();
            }
        }
        return numRows;
    }
}
