/*
 * Parent of every dashboard event: it fixes the event type to "DBOARD" and carries a module id,
 * layout id, module name and the newdash flag. Subclasses choose only the action, and
 * DboardAdvBaseEvent adds target fields on top. The flag takes a different form in each output:
 * ContentValues stores the text from Boolean.toString, while JSON carries a single letter.
 */
package com.ixvoza.smhs.events.dboard;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Class that all dashboard events inherit
 */
public abstract class DboardBaseEvent extends BaseEvent {

    public static final String EVENT_TYPE = "DBOARD";
    private static final long serialVersionUID = 7962713286121434692L;

    private String moduleId;
    private String layoutId;
    private String moduleName;

    private boolean newdash;

    protected DboardBaseEvent(String bear, boolean isApp, String action, String moduleId, String layoutId,
            String moduleName, boolean newdash) {
        super(bear, isApp, EVENT_TYPE, action);

        this.moduleId = moduleId;
        this.layoutId = layoutId;
        this.moduleName = moduleName;
        this.newdash = newdash;
    }

    protected DboardBaseEvent(CursorHelper content) {
        super(content);

        this.moduleId = content.getString("moduleid");
        this.layoutId = content.getString("layoutid");
        this.moduleName = content.getString("modulename");

        // The flag is read back with CursorHelper.getBoolean from the "isnew" column that
        // getContentValues fills.
        this.newdash = content.getBoolean("isnew");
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

    public boolean isNewdash() {
        return newdash;
    }

    public void setNewdash(boolean newdash) {
        this.newdash = newdash;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("moduleid", getModuleId());
        contentValues.put("layoutid", getLayoutId());
        contentValues.put("modulename", getModuleName());
        // Stored as a string, so the row holds "true" or "false" rather than a numeric or boolean
        // value.
        contentValues.put("isnew", Boolean.toString(isNewdash()));

        return contentValues;
    }

    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = super.getJsonObject();

        jsonObject.put("moduleid", getModuleId());
        jsonObject.put("layoutid", getLayoutId());
        jsonObject.put("modulename", getModuleName());
        // JSON carries the flag as "T" for true and "F" for false, not as a JSON boolean, so
        // consumers of the export must compare strings.
        jsonObject.put("isnew", (isNewdash() ? "T" : "F"));

        return jsonObject;
    }

}
