package com.ixvoza.smhs.events.top4;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for "TOP4" events, which add one targetUri. The key "targeturi" is used for the cursor, the
 * ContentValues and the JSON alike; changing it in one place breaks loading of stored rows or the
 * sent payload.
 */
public abstract class Top4BaseEvent extends BaseEvent {

    /** Event type. */
    public static final String EVENT_TYPE = "TOP4";

    private static final long serialVersionUID = 6110854998041678546L;

    private String targetUri;

    /**
     * Instantiates a new top4 base event.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     * @param action
     *            the action
     * @param targetUri
     *            the target uri
     */
    protected Top4BaseEvent(String bearer, boolean app, String action, String targetUri) {
        super(bearer, app, EVENT_TYPE, action);
        // Not checked, so targetUri may be null.
        this.targetUri = targetUri;
    }

    /**
     * Instantiates a new top4 base event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    protected Top4BaseEvent(CursorHelper cursorHelper) {
        super(cursorHelper);
        // Must match the column written in getContentValues.
        targetUri = cursorHelper.getString("targeturi");
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // Added after the parent's columns, so common fields stay intact.
        values.put("targeturi", getTargetUri());

        return values;
    }

    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jobj = super.getJsonObject();

        // A null targetUri leaves the key out, because JSONObject.put removes the key when given
        // null.
        jobj.put("targeturi", getTargetUri());

        return jobj;
    }

}
