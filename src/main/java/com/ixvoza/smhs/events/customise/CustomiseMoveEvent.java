/*
 * Describes a module moved from one position to another, holding a module id, layout id and module
 * name plus a before and after pair of position and column. The argument constructor sets the
 * action to "MOVE", and the CursorHelper constructor rebuilds the same seven fields from a stored
 * row. getContentValues and getJsonObject each start from the parent's output and add seven
 * entries under identical lowercase keys, so row columns and JSON names match one to one.
 * CustomiseMovefixEvent reuses all of this and changes only the action.
 */
package com.ixvoza.smhs.events.customise;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomiseMoveEvent extends CustomiseBaseEvent {

    public static final String ACTION = "MOVE";

    private static final long serialVersionUID = 571920640541376879L;

    private String moduleId;
    private String layoutId;
    private String moduleName;
    private int prevPos;
    private String prevCol;
    private int currPos;
    private String currCol;
    
    /**
     * Previous values come before current ones; for example (..., 2, "a", 0, "b") records a move
     * from position 2 under "a" to position 0 under "b".
     */
    public CustomiseMoveEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName, int prevPos, String prevCol, int currPos, String currCol) {
        super(bear, isApp, ACTION);
        
        this.moduleId = moduleId;
        this.layoutId = layoutId;
        this.moduleName = moduleName;
        
        this.prevPos = prevPos;
        this.prevCol = prevCol;
        this.currPos = currPos;
        this.currCol = currCol;
    }
    
    /**
     * These column names must stay the same as the keys written in getContentValues; renaming only
     * one side means that value is not found when the row is reloaded.
     */
    public CustomiseMoveEvent(CursorHelper content) {
        super(content);
        this.moduleId = content.getString("moduleid");
        this.layoutId = content.getString("layoutid");
        this.moduleName = content.getString("modulename");
        this.prevPos = content.getInt("prevpos");
        this.prevCol = content.getString("prevcol");
        this.currPos = content.getInt("currpos");
        this.currCol = content.getString("currcol");
    }
    
    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getPrevPos() {
        return prevPos;
    }

    public void setPrevPos(int prevPos) {
        this.prevPos = prevPos;
    }

    public String getPrevCol() {
        return prevCol;
    }

    public void setPrevCol(String prevCol) {
        this.prevCol = prevCol;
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

    @Override
    public ContentValues getContentValues() {
        // Starting from the parent's values keeps the base event columns; the puts that follow add
        // to them, and a put with a key the parent already used would replace its value.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("moduleid", getModuleId());
        contentValues.put("layoutid", getLayoutId());
        contentValues.put("modulename", getModuleName());
        contentValues.put("prevpos", getPrevPos());
        contentValues.put("prevcol", getPrevCol());
        contentValues.put("currpos", getCurrPos());
        contentValues.put("currcol", getCurrCol());
        
        return contentValues;
    }

    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = super.getJsonObject();
        
        jsonObject.put("moduleid", getModuleId());
        jsonObject.put("layoutid", getLayoutId());
        jsonObject.put("modulename", getModuleName());
        
        // With the example above, the JSON gains "prevpos":2, "prevcol":"a", "currpos":0 and
        // "currcol":"b", and the positions go in as numbers rather than strings.
        jsonObject.put("prevpos", getPrevPos());
        jsonObject.put("prevcol", getPrevCol());
        jsonObject.put("currpos", getCurrPos());
        jsonObject.put("currcol", getCurrCol());
        
        return jsonObject;
    }

}
