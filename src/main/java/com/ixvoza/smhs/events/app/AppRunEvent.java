/*
 * Records a run action of type "APP" that may carry a deep link URI, built either from arguments
 * or from a stored row through CursorHelper. The URI is stored under the "targeturi" column in
 * ContentValues but exported under the "deeplinkuri" key in JSON, so the storage name and the
 * export name differ.
 */
package com.ixvoza.smhs.events.app;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App Run Event, optionally carrying the deep link URI the app was opened
 * with (see setDeeplinkuri()).
 */
public class AppRunEvent extends AppBaseEvent {

    public static final String ACTION = "RUN";
    private static final long serialVersionUID = 946231608926118408L;
    private String deeplinkuri;

    public AppRunEvent(String bear, boolean isApp) {
        super(bear, isApp, ACTION);
    }

    public AppRunEvent(String bear, boolean isApp, String deeplinkuri) {
        this(bear, isApp);
        this.deeplinkuri = deeplinkuri;
    }

    public AppRunEvent(CursorHelper content) {
        super(content);
        // Reads the same "targeturi" column that getContentValues writes, so a stored event
        // reloads with the URI it was saved with.
        this.deeplinkuri = content.getString("targeturi");
    }

    public String getDeeplinkuri() {
        return deeplinkuri;
    }

    public void setDeeplinkuri(String deeplinkuri) {
        this.deeplinkuri = deeplinkuri;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("targeturi", getDeeplinkuri());
        return contentValues;
    }

    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = super.getJsonObject();
        // Android's JSONObject removes the key when put is given null, so an event built without a
        // deep link exports no "deeplinkuri" entry at all.
        jsonObject.put("deeplinkuri", getDeeplinkuri());

        return jsonObject;
    }

}
