/*
 * Widget shown in place of a module that could not be built or reported failure. It reuses the
 * flexible layout and shows an error icon, a fixed title, and a message chosen by error code.
 */
package com.ixvoza.smhs.dashboard.widgets;

import android.content.Context;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

import org.json.JSONObject;

public class ErrorModule extends FlexibleModule {
    /**
     * Defaults used when there is no data. Later setters, such as fillModuleFields, can replace
     * them.
     */
    public ErrorModule() {
        setErrorCode("error_general");
        setType("LOCAL");
        setMyServices(false);
        setCategory("normal");
        setCreatedTime(System.currentTimeMillis());
    }

    /**
     * The parsed title, description and image are kept, but createRemoteViews never shows them.
     */
    public ErrorModule(JSONObject object) {
        super(object);
    }

    @Override
    public RemoteViews createRemoteViews(final Context context,
            final DashboardWidgetBuilder builder) {
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(builder));
        view.setImageViewResource(R.id.widget_flexible_icon, R.drawable.dashboard_error);
        int textId;
        // Only the exact code "error_unauthorized" selects the wifi message; every other code,
        // including null, gets the generic text.
        if ("error_unauthorized".equals(getErrorCode())) {
            textId = R.string.wifierrorstatus_layout_nodata_text;
        } else {
            textId = R.string.genericerrorstatus_layout_nodata_text;
        }
        view.setTextViewText(R.id.widget_flexible_name,
                context.getString(R.string.genericerrorstatus_layout_nodata_title));
        view.setTextViewText(R.id.widget_flexible_text, context.getText(textId));
        return view;
    }
}
