/*
 * Widget with four app slots, each holding an icon, a name, a fetch URL and an action URL read
 * from the "slots" JSON array. It has no layout or view of its own. Instead, bindSlots fills
 * icons, names and click broadcasts into views that the caller supplies. initHandler builds one
 * ActionHandler per slot, and setSlotType later triggers that slot's action, so initHandler must
 * run first.
 */
package com.ixvoza.smhs.dashboard.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.smhs.util.PackageUtils;
import com.ixvoza.smhs.widget.DashboardWidgetBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Top4AppsModule extends DashboardWidget {
    /**
     * Index 0 to 3 is the slot number, shared by all these parallel arrays.
     */
    private String[] iconUrls = new String[4];
    private String[] slotNames = new String[4];
    private String[] fetchUrls = new String[4];
    private String[] actionUrls = new String[4];
    /**
     * View ids for slots 1 to 4, kept in the same order as the data arrays.
     */
    private int[] imageViewIds = {
            R.id.widget_top4app_img1, R.id.widget_top4app_img2, R.id.widget_top4app_img3,
            R.id.widget_top4app_img4
    };
    private int[] textViewIds = {
            R.id.widget_top4app_txt1, R.id.widget_top4app_txt2, R.id.widget_top4app_txt3,
            R.id.widget_top4app_txt4
    };
    private int[] layoutIds = {
            R.id.widget_top4app_layout1, R.id.widget_top4app_layout2, R.id.widget_top4app_layout3,
            R.id.widget_top4app_layout4
    };
    /**
     * Empty until initHandler runs.
     */
    private ActionHandler[] slotViews = new ActionHandler[4];

    public Top4AppsModule(JSONObject object) throws JSONException {
        // Exactly the first four slots are read; fewer than four entries throw JSONException, and
        // any extra entries are ignored.
        JSONArray slots = object.getJSONArray("slots");
        for (int i = 0; i < 4; i++) {
            JSONObject task = slots.getJSONObject(i);
            // The icon URL is trimmed so surrounding whitespace does not break image loading.
            iconUrls[i] = task.optString("Icon").trim();
            slotNames[i] = task.optString("Name");
            fetchUrls[i] = task.optString("FetchUrl");
            actionUrls[i] = task.optString("ActionUrl");
        }
    }

    public String getSlotName(int index) {
        return slotNames[index];
    }

    @Override
    public int getLayoutId(DashboardWidgetBuilder builder) {
        // The -1 and the null view below mean there is no standalone layout; rendering goes
        // through bindSlots instead.
        return -1;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, DashboardWidgetBuilder builder) {
        return null;
    }

    public void bindSlots(Context context, RemoteViews views) {
        for (int i = 0; i < 4; i++) {
            // initialize slots with image and name and click event
            Uri uri = PackageUtils.loadCachedImage(context.getApplicationContext(), iconUrls[i],
                    context.getResources().getDimensionPixelSize(R.dimen.widget_top4apps_icon_width),
                    context.getResources().getDimensionPixelSize(R.dimen.widget_top4apps_icon_height));
            if (uri != null) {
                views.setImageViewUri(imageViewIds[i], uri);
            }
            // A single space replaces a null name so the text view is cleared rather than left
            // with old text.
            views.setTextViewText(textViewIds[i], getSlotName(i) == null ? " " : getSlotName(i));
            Intent startIntent = new Intent(context, SMHSDashboardProvider.class);
            startIntent.setAction(UIRefreshService.ACTION_EVENT);
            // The slot index is sent as the event argument, so the receiver can tell which of the
            // four slots was tapped.
            startIntent.putExtra("extraEventAction", new String[] {
                    "top4click"
            });
            startIntent.putExtra("viewtype", ViewType.WIDGET_BIG.toString());
            startIntent.putExtra("extraEventArg", new String[] {
                String.valueOf(i)
            });
            // All four PendingIntents use request code 0. Giving each intent a distinct data URI,
            // derived from its extras' hash, stops Android from treating them as the same intent
            // and reusing one slot's extras for all slots.
            startIntent.setData(Uri.parse(String.valueOf(startIntent.getExtras().hashCode())));
            views.setOnClickPendingIntent(layoutIds[i], PendingIntent.getBroadcast(context, 0,
                    startIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @Override
    public void initHandler(Context context) {
        for (int i = 0; i < 4; i++) {
            // Each handler receives its slot index, name and URLs, and resolves its target right
            // away.
            slotViews[i] = new ActionHandler(context, i, slotNames[i], actionUrls[i], fetchUrls[i]);
            slotViews[i].resolveActionTarget();
        }
    }

    public void setSlotType(int index, ViewType viewType) {
        // index must be 0 to 3 and initHandler must already have run, or slotViews[index] is null.
        slotViews[index].performAction(viewType);
    }

}
