/*
 * Adds a target URI and a current position and column to a dashboard event, and is shared by the
 * CALLCTC, CALLSMS, CALLURL, CALLVIDEO, INSTALL, RUN and UPDT events. Both constructors let
 * DboardBaseEvent set the module fields first and then set these three. getContentValues and
 * getJsonObject likewise append "targeturi", "currpos" and "currcol" after the parent's entries,
 * using the same keys in the row and in JSON.
 */
package com.ixvoza.smhs.events.dboard;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Class that wraps advanced interaction
 */
public abstract class DboardAdvBaseEvent extends DboardBaseEvent {

    private static final long serialVersionUID = 2430027015932475880L;

    private String targetUri;
    private int currPos;
    private String currCol;
    
    /**
     * newdash comes last, after the target fields, and each subclass constructor forwards its
     * arguments in exactly this order.
     */
    protected DboardAdvBaseEvent(String bear, boolean isApp, String action, String moduleId, String layoutId,
            String moduleName, String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, action, moduleId, layoutId, moduleName, newdash);
        
        this.targetUri = targetUri;

        this.currPos = currPos;
        this.currCol = currCol;
    }
    
    protected DboardAdvBaseEvent(CursorHelper content) {
        super(content);
        
        // Reads the keys that getContentValues writes, so a reloaded row gives back the same URI,
        // position and column.
        this.targetUri = content.getString("targeturi");
        this.currPos = content.getInt("currpos");
        this.currCol = content.getString("currcol");
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public int getCurrPos() {
        return currPos;
    }

    public void setCurrPos(int currPos) {
        this.currPos = currPos;
    }

    public String getCurrCol() {
        return currCol;
    }

    public void setCurrCol(String currCol) {
        this.currCol = currCol;
    }

    /*
     * Also stores the advanced interaction fields
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // "targeturi" is the same column name that AppRunEvent uses for its deep link.
        contentValues.put("targeturi", getTargetUri());
        contentValues.put("currpos", getCurrPos());
        contentValues.put("currcol", getCurrCol());
        
        return contentValues;
    }

    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = super.getJsonObject();

        jsonObject.put("targeturi", getTargetUri());
        jsonObject.put("currpos", getCurrPos());
        jsonObject.put("currcol", getCurrCol());

        return jsonObject;
    }

}
