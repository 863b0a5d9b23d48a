/*
 * Builds dashboard widgets from stored rows. createModule reads the layout key and layout JSON
 * from a row and passes them to createModuleFromJson, which picks the widget subclass.
 * fillModuleFields then copies the row's plain columns onto that widget. The widget's image and
 * action handler are prepared last. createModuleFromRow skips the JSON step and returns a base
 * DashboardWidget that carries only the row's fields. Each failure path ends in an ErrorModule, so
 * the dashboard gets a renderable item instead of an exception.
 */
package com.ixvoza.smhs.dashboard;

import android.content.Context;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.ixvoza.smhs.dashboard.widgets.CaptionLinesModule;
import com.ixvoza.smhs.dashboard.widgets.CaptionValueModule;
import com.ixvoza.smhs.dashboard.widgets.ErrorModule;
import com.ixvoza.smhs.dashboard.widgets.FlexibleModule;
import com.ixvoza.smhs.dashboard.widgets.FullImageModule;
import com.ixvoza.smhs.dashboard.widgets.ImageTitleGaugeModule;
import com.ixvoza.smhs.dashboard.widgets.ImageTitleTextModule;
import com.ixvoza.smhs.dashboard.widgets.ImageTitleTextExpandedModule;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.dashboard.widgets.LabelValueWidget;
import com.ixvoza.smhs.dashboard.widgets.TextSubLabelWidget;
import com.ixvoza.smhs.dashboard.widgets.LabelValueFourWidget;
import com.ixvoza.smhs.dashboard.widgets.CaptionValuesWidget;
import com.ixvoza.smhs.dashboard.widgets.Top4AppsModule;
import com.ixvoza.smhs.dashboard.widgets.VideoWidget;
import com.ixvoza.smhs.database.GaugeImageKeys;
import com.ixvoza.smhs.database.RowCursor;

import org.json.JSONObject;

public class ModuleFactory {
    /**
     * Gives a base DashboardWidget with no layout-specific content and no image or handler set up,
     * so it suits reading a row's metadata rather than rendering it.
     */
    public static DashboardWidget createModuleFromRow(final RowCursor row) {
        DashboardWidget module = new DashboardWidget();
        fillModuleFields(module, row);
        return module;
    }

    public static DashboardWidget createModule(Context context, final RowCursor row) {
        DashboardWidget module = null;
        try {
            String layout = row.getString("LayoutID");
            // Layout parsing goes first because the row fields below are written onto whichever
            // subclass this returns.
            module = createModuleFromJson(row.getString("LayoutData"), layout);
            // This overwrites any defaults the chosen subclass set. For an ErrorModule made for
            // empty layout data, the row's type, category, status and insertion time replace
            // "LOCAL", "normal", "error_general" and the current time.
            fillModuleFields(module, row);
            // The image and handler steps need the fields and URLs set above, so they must follow
            // fillModuleFields.
            module.loadImage(context);
            module.initHandler(context);
        } catch (Exception e) {
            FileLogger.logExceptionWithMessage(e, "+++++++++++createModuleItem++++++++++++");
            // A failure anywhere above, including inside loadImage or initHandler, is logged and
            // replaced by a bare ErrorModule. That module keeps its own defaults and none of the
            // row's fields.
            module = new ErrorModule();
        }
        return module;
    }

    /**
     * Only copies columns and does no validation. Each value is stored as RowCursor returns it, so
     * the column names here must match the stored schema exactly.
     */
    protected static void fillModuleFields(DashboardWidget module, final RowCursor row) {
        module.setLayoutName(row.getString("LayoutID"));
        module.setLayoutData(row.getString("LayoutData"));
        module.setError(row.getBoolean("isError"));
        module.setType(row.getString("type"));
        module.setUrl(row.getString("url"));
        module.setMyServices(row.getBoolean("isMyServices"));
        module.setCategory(row.getString("category"));
        module.setFetchText(row.getString("translationsFetchApp"));
        module.setLaunchText(row.getString("translationsLaunchApp"));
        module.setGotoText(row.getString("translationsGotoApp"));
        module.setWidgetId(row.getString("ModuleID"));

        module.setFetchUrl(row.getString("FetchUrl"));
        module.setActionUrl(row.getString("ActionUrl"));
        module.setDataJson(row.getString("extra"));
        module.setConditions(row.getString("Conditions"));

        // InsertionOrder becomes the priority and InsertionTime the creation time. The "newdash"
        // flag decides whether the widget is marked active.
        module.setPriority(row.getInt("InsertionOrder"));
        module.setCreatedTime(row.getLong("InsertionTime"));
        module.setActive(row.getBoolean("newdash"));
        module.setEtag(row.getString("etag"));
        module.setExpiry(row.getLong("expireTime"));
        module.setErrorCode(row.getString("status"));
    }

    /**
     * Maps a layout key to the widget class that parses that layout's JSON. For example,
     * "gaugesvalues2" with {"captionValue":{...}} yields a CaptionValueModule.
     */
    public static DashboardWidget createModuleFromJson(final String data, final String layoutID) {
        DashboardWidget module = null;
        JSONObject object = null;
        try {
            // Null or empty data skips parsing and gives an ErrorModule with default fields.
            if (TextUtils.isEmpty(data)) {
                module = new ErrorModule();
            } else {
                object = new JSONObject(data);
                if (layoutID.equals("fourslots")) {
                    module = new Top4AppsModule(object);
                } else if (layoutID.equals("numerictitletext1")) {
                    module = new LabelValueWidget(object);
                } else if (layoutID.equals("gaugesvalues1")) {
                    module = new CaptionLinesModule(object);
                } else if (layoutID.equals("gaugesvalues2")) {
                    module = new CaptionValueModule(object);
                } else if (layoutID.equals("twovalues1")) {
                    module = new CaptionValuesWidget(object);
                } else if (layoutID.equals("imagetitletext1")) {
                    module = new ImageTitleTextModule(object);
                } else if (layoutID.equals("fullimage1")) {
                    module = new FullImageModule(object);
                } else if (layoutID.equals("imagetitletext2")) {
                    module = new ImageTitleTextExpandedModule(object);
                } else if (layoutID.equals("numerictitletext2")) {
                    module = new TextSubLabelWidget(object);
                } else if (layoutID.equals("numerictitletext4")) {
                    module = new LabelValueFourWidget(object);
                } else if (layoutID.equals("video1")) {
                    module = new VideoWidget(object);
                } else if (layoutID.equals(GaugeImageKeys.imageTitleGauge)) {
                    module = new ImageTitleGaugeModule(object);
                } else if (layoutID.equals("flexible")) {
                    module = new FlexibleModule(object);
                } else {
                    // An unknown layout key still parses the JSON but renders as the error layout.
                    module = new ErrorModule(object);
                }
            }
        } catch (Exception e) {
            // A widget constructor that throws after parsing succeeded, for example on a missing
            // required key, falls back to an ErrorModule built from the parsed object.
            module = new ErrorModule(object);
        }
        return module;
    }

}
