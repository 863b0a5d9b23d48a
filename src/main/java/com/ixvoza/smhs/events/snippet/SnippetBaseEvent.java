package com.ixvoza.smhs.events.snippet;

import android.content.ContentValues;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for "SNIPPET" events, which also carry moduleId, layoutId and moduleName. The column names
 * "moduleid", "layoutid" and "modulename" must stay the same in the cursor constructor,
 * getContentValues and getJsonObject, or saved rows will not load back.
 */
public abstract class SnippetBaseEvent extends BaseEvent {

    /** Event type. */
    public static final String EVENT_TYPE = "SNIPPET";

    private static final long serialVersionUID = -4298830311138849581L;

    private String moduleId;
    private String layoutId;
    private String moduleName;

    /**
     * Instantiates a new snippet base event from parameters.
     * 
     * @param bearer
     *            the bearer
     * @param app
     *            the app flag
     * @param action
     *            the action
     * @param moduleId
     *            the module id
     * @param layoutId
     *            the layout id
     * @param moduleName
     *            the module name
     */
    protected SnippetBaseEvent(String bearer, boolean app, String action, String moduleId, String layoutId,
            String moduleName) {
        // BaseEvent is set up first, then the snippet fields; any of the three may be null, since
        // none is checked.
        super(bearer, app, EVENT_TYPE, action);

        this.moduleId = moduleId;
        this.layoutId = layoutId;
        this.moduleName = moduleName;
    }

    /**
     * Instantiates a new snippet base event from cursor helper.
     * 
     * @param cursorHelper
     *            the cursor helper
     */
    protected SnippetBaseEvent(CursorHelper cursorHelper) {
        super(cursorHelper);
        // These keys must match the ones written in getContentValues, or a row saved by this class
        // reads back with empty snippet fields.
        moduleId = cursorHelper.getString("moduleid");
        layoutId = cursorHelper.getString("layoutid");
        moduleName = cursorHelper.getString("modulename");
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

    @Override
    public ContentValues getContentValues() {
        // Builds on the parent's values so the common columns are kept; the snippet columns are
        // added on top.
        ContentValues values = super.getContentValues();

        values.put("moduleid", getModuleId());
        values.put("layoutid", getLayoutId());
        values.put("modulename", getModuleName());

        return values;
    }

    @Override
    public JSONObject getJsonObject() throws JSONException {
        // The JSON keys match the database column names, so stored and sent forms use one naming.
        JSONObject jobj = super.getJsonObject();

        // JSONObject.put with a null value removes the key rather than storing null, so a missing
        // module id leaves the key out of the JSON.
        jobj.put("moduleid", getModuleId());
        jobj.put("layoutid", getLayoutId());
        jobj.put("modulename", getModuleName());

        return jobj;
    }

}
