/*
 * Draws a dashboard module with three toggles, labelled Wi-Fi, Bluetooth and ringer mode, in three
 * forms: a live View with click listeners, a RemoteViews whose clicks carry fill-in intents, and
 * an older RemoteViews whose clicks broadcast to SMHSDashboardProvider. Each form reads the
 * current states from PhoneManager and picks the on, off or spinner drawables and the text colours
 * through parallel switch methods, one set for Views and one for RemoteViews. A click on the live
 * View calls the matching PhoneManager method and records an event through DBHelper. On a click
 * while the module is flagged new, it also clears that flag and saves the module as viewed. The
 * module's position, column, new-dash flag and module ID come from ModuleItem and are shared by
 * all three paths.
 */
package com.ixvoza.smhs.data;

import android.accounts.NetworkErrorException;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.events.pstat.PstatBtoothEvent;
import com.ixvoza.smhs.events.pstat.PstatFlmodeEvent;
import com.ixvoza.smhs.events.pstat.PstatWifiEvent;
import com.ixvoza.smhs.exceptions.BluetoothException;
import com.ixvoza.smhs.services.OldUIRefreshService;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.PhoneManager;

public class PhonestatusItem extends ModuleItem{

    /**
     * Button type codes used by the click listener's switch and by addRemoteViewsClick. They are
     * not the numbers written into the ICS action extra, which has its own numbering.
     */
    public static final int BUTTON_WIFI = 0;
    public static final int BUTTON_BLUETOOTH = 1;
    public static final int BUTTON_RINGERMODE = 2;

    /**
     * Inner, non-static listener, so it can read and clear the enclosing item's new-dash flag
     * after a click. A new instance is created for each frame every time a live view is drawn.
     */
    class PhonestatusClickListener implements View.OnClickListener {
        private Context context;
        private int buttonType;
        private int pos;
        private String col;
        private boolean newDash;

        private DBHelper helper;

        public PhonestatusClickListener(Context context, int buttonType, PhonestatusItem item) {
            this.context = context;
            this.buttonType = buttonType;
            this.helper = new DBHelper(context.getContentResolver());
            // Position, column and new-dash flag are copied once here. Events saved later carry
            // the values from when the view was drawn, not from when the click happens.
            this.pos = item.getEventPos();
            this.col = item.getEventCol();
            this.newDash = item.isNewDash();
        }

        @Override
        public void onClick(View v) {
            // The bearer is read before the toggle call, so the saved event records what
            // determineBearer returned prior to that call.
            String bearer = PhoneManager.determineBearer(context);

            switch(buttonType) {
                // Any unrecognised button type falls into the Wi-Fi branch.
                case BUTTON_WIFI:
                default:
                    // Toggle and save share one try block. If the toggle throws, no event is saved
                    // and the error is only logged, but the new-dash handling after the switch
                    // still runs.
                    try {
                        PhoneManager.toggleWiFi(context);
                        helper.saveEvent(context, new PstatWifiEvent(bearer, true, pos, col, newDash));
                    } catch (NetworkErrorException e) {
                        AdvLog.stacktrace(e);
                    }

                    break;
                case BUTTON_BLUETOOTH:
                    try {
                        PhoneManager.toggleBlueTooth();
                        helper.saveEvent(context, new PstatBtoothEvent(bearer, true, pos, col, newDash));
                    } catch (BluetoothException e) {
                        AdvLog.stacktrace(e);
                    }

                    break;
                // Unlike the other two branches, nothing is caught here, so an exception from
                // cycleRingerMode or saveEvent leaves onClick before the new-dash handling.
                case BUTTON_RINGERMODE:
                    PhoneManager.cycleRingerMode(context);
                    helper.saveEvent(context, new PstatFlmodeEvent(bearer, true, pos, col, newDash));

                    break;
            }

            // This reads the item's live flag rather than the copied newDash, so only a click made
            // while the flag is still set clears it and persists the viewed state. Other listeners
            // built in the same draw still pass their copied true value into the events they save.
            if(PhonestatusItem.this.isNewDash()) {
                PhonestatusItem.this.setNewDash(false);
                helper.saveModuleAsViewed(PhonestatusItem.this.getModuleID());
            }
        }
    }

    public PhonestatusItem() {
    }

    @Override
    public int getLayoutResID() {
        return R.layout.dashboard_phone;
    }

    /**
     * Attaches a fill-in intent carrying the click action for the given button
     * to the remoteview.
     */
    protected RemoteViews addRemoteViewsClick(int buttonId, RemoteViews dashboardRemoteView, int buttonType) 
    {
    	Intent fillInIntent = new Intent();
    	
    	Bundle extras = new Bundle();
    	// Action extra mapping: Bluetooth gives 1, ringer mode gives 0, and Wi-Fi or any other
    	// type gives 2. For example, BUTTON_BLUETOOTH (1) stays 1, but BUTTON_RINGERMODE (2)
    	// becomes 0, so the receiver must decode these numbers rather than the BUTTON_ constants.
    	switch (buttonType) {
			case BUTTON_BLUETOOTH:
				extras.putInt(SMHSDashboardProvider.ICS_EXTRA_ACTION, 1);
				break;
			case BUTTON_RINGERMODE:
				extras.putInt(SMHSDashboardProvider.ICS_EXTRA_ACTION, 0);
				break;
			case BUTTON_WIFI:
			default:
				extras.putInt(SMHSDashboardProvider.ICS_EXTRA_ACTION, 2);
				break;

		}
		// The module ID travels with the action, so the receiver can tell which dashboard module
		// the click came from.
		extras.putString(SMHSDashboardProvider.ICS_EXTRA_DASH_MODULE_ID, getModuleID());
		fillInIntent.putExtras(extras);
		
		// A fill-in intent has no target of its own. Android merges its extras into the pending
		// intent template set on the enclosing collection view, so the click only fires inside
		// such a collection.
		dashboardRemoteView.setOnClickFillInIntent(buttonId, fillInIntent);
		return dashboardRemoteView;
    }

    @Override
    public RemoteViews getOldModuleRemoteViews(Context context) {

        // Builds on the remote view returned by the base class, then attaches a broadcast click to
        // each of the three frames.
        RemoteViews dashboardRemoteView = super.getOldModuleRemoteViews(context);

        addOldRemoteViewsClick(context, dashboardRemoteView, R.id.dashboard_phone_wifi_frame, "wifi");
        addOldRemoteViewsClick(context, dashboardRemoteView, R.id.dashboard_phone_bluetooth_frame, "bluetooth");
        addOldRemoteViewsClick(context, dashboardRemoteView, R.id.dashboard_phone_ringermode_frame, "ringermode");

        return dashboardRemoteView;
    }

    protected RemoteViews addOldRemoteViewsClick(Context context, RemoteViews dashboardRemoteView, int buttonId, String action) {
        final Intent i = new Intent(context, SMHSDashboardProvider.class);
        // Every button broadcasts to SMHSDashboardProvider with the same action. Only the data and
        // the extras below tell the buttons apart.
        i.setAction(OldUIRefreshService.ACTION_PREICS_EVENT);

        // The data URI makes the three intents differ under Intent.filterEquals. Without it, all
        // three would share request code 0 and resolve to one PendingIntent, and
        // FLAG_UPDATE_CURRENT would overwrite its extras, so every button would send the last
        // action set.
        i.setData(Uri.parse(action));
        // Event action and argument are sent as one-element string arrays. For the Wi-Fi frame
        // these are {"click"} and {"wifi"}.
        i.putExtra("extraEventAction", new String[] { "click" });
        i.putExtra("extraEventArg", new String[] { action });

        PendingIntent pend = PendingIntent.getBroadcast(context, 0 /* no requestCode */, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // The same PendingIntent fires for the frame whatever state is drawn, so the clicked
        // button is identified by the action string alone.
        dashboardRemoteView.setOnClickPendingIntent(buttonId, pend);
        return dashboardRemoteView;
    }

    @Override
    public View createBaseModuleView(Context context, View baseView, ViewGroup parent, int layoutResourceID) {

        // Gets the module view from the base helper, then draws each of the three toggles in turn.
        // Each draw method also attaches that toggle's click listener.
        View view = this.initModuleView(context, baseView, parent, layoutResourceID, this.getModuleName());

        // Only the Wi-Fi draw is guarded. If reading its state throws, drawViewWifi never runs, so
        // the Wi-Fi frame keeps its layout defaults and gets no click listener, while Bluetooth
        // and ringer mode are still drawn.
        try {
            drawViewWifi(context, view, PhoneManager.getWifiState(context, false));
        } catch (final Exception e) {
            AdvLog.stacktrace(e);
        }

        drawViewBluetooth(context, view, PhoneManager.getBlueToothState());
        drawViewRingerMode(context, view, PhoneManager.getRingerMode(context));

        return view;
    }

    /**
     * The click listener is attached after the switch, so the frame is clickable in every state,
     * including CHANGING.
     */
    private void drawViewWifi(Context context, View view, PhoneManager.WifiStatus wifiState) {

        // CONNECTED and ENABLED draw identically as on. CHANGING shows the spinner in place of the
        // icon with off colours. DISABLED and any other value draw as off.
        switch (wifiState) {
        case CONNECTED:
        case ENABLED:
            // Spinner and icon visibility are set as a pair in each branch, so exactly one of them
            // is visible after drawing.
            view.findViewById(R.id.dashboard_phone_wifi_spinner).setVisibility(View.GONE);
            view.findViewById(R.id.dashboard_phone_wifi_img).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.dashboard_phone_wifi_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_on));
            loadBaseImageResource(context, view, R.id.dashboard_phone_wifi_frame, R.drawable.dashboard_phone_element_on);
            loadBaseImageResource(context, view, R.id.dashboard_phone_wifi_img, R.drawable.dashboard_phone_wifi_on);

            break;
        case CHANGING:
            view.findViewById(R.id.dashboard_phone_wifi_spinner).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dashboard_phone_wifi_img).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.dashboard_phone_wifi_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_off));
            loadBaseImageResource(context, view, R.id.dashboard_phone_wifi_frame, R.drawable.dashboard_phone_element_off);
            loadBaseImageResource(context, view, R.id.dashboard_phone_wifi_img, R.drawable.dashboard_phone_wifi_off);

            break;
        case DISABLED:
        default:
            view.findViewById(R.id.dashboard_phone_wifi_spinner).setVisibility(View.GONE);
            view.findViewById(R.id.dashboard_phone_wifi_img).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.dashboard_phone_wifi_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_off));
            loadBaseImageResource(context, view, R.id.dashboard_phone_wifi_frame, R.drawable.dashboard_phone_element_off);
            loadBaseImageResource(context, view, R.id.dashboard_phone_wifi_img, R.drawable.dashboard_phone_wifi_off);

            break;
        }

        ((ImageView) view.findViewById(R.id.dashboard_phone_wifi_frame)).setOnClickListener(new PhonestatusClickListener(context, BUTTON_WIFI, this));
    }

    /**
     * Same layout rules as drawViewWifi, applied to the Bluetooth views, with the listener
     * attached after the switch for every state.
     */
    private void drawViewBluetooth(Context context, View view, PhoneManager.BluetoothStatus blueToothState) {

        // Bluetooth has no CONNECTED state. ENABLED draws as on, CHANGING swaps the icon for the
        // spinner, and DISABLED or any other value draws as off.
        switch (blueToothState) {
        case ENABLED:
            view.findViewById(R.id.dashboard_phone_bluetooth_spinner).setVisibility(View.GONE);
            view.findViewById(R.id.dashboard_phone_bluetooth_img).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.dashboard_phone_bluetooth_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_on));
            loadBaseImageResource(context, view, R.id.dashboard_phone_bluetooth_frame, R.drawable.dashboard_phone_element_on);
            loadBaseImageResource(context, view, R.id.dashboard_phone_bluetooth_img, R.drawable.dashboard_phone_bluetooth_on);

            break;
        case CHANGING:
            view.findViewById(R.id.dashboard_phone_bluetooth_spinner).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dashboard_phone_bluetooth_img).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.dashboard_phone_bluetooth_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_off));
            loadBaseImageResource(context, view, R.id.dashboard_phone_bluetooth_frame, R.drawable.dashboard_phone_element_off);
            loadBaseImageResource(context, view, R.id.dashboard_phone_bluetooth_img, R.drawable.dashboard_phone_bluetooth_off);

            break;
        case DISABLED:
        default:
            view.findViewById(R.id.dashboard_phone_bluetooth_spinner).setVisibility(View.GONE);
            view.findViewById(R.id.dashboard_phone_bluetooth_img).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.dashboard_phone_bluetooth_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_off));
            loadBaseImageResource(context, view, R.id.dashboard_phone_bluetooth_frame, R.drawable.dashboard_phone_element_off);
            loadBaseImageResource(context, view, R.id.dashboard_phone_bluetooth_img, R.drawable.dashboard_phone_bluetooth_off);

            break;
        }

        ((ImageView) view.findViewById(R.id.dashboard_phone_bluetooth_frame)).setOnClickListener(new PhonestatusClickListener(context, BUTTON_BLUETOOTH, this));
    }

    /**
     * This toggle uses no spinner, and the label text changes with the mode, unlike the fixed
     * labels of the other two toggles.
     */
    private void drawViewRingerMode(Context context, View view, int ringerMode) {

        // The cases are the AudioManager ringer constants. Silent and vibrate both draw the off
        // frame, each with its own icon and label. Normal and any unknown value draw as on.
        switch (ringerMode) {
        case AudioManager.RINGER_MODE_SILENT:
            ((TextView) view.findViewById(R.id.dashboard_phone_ringer_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_off));
            ((TextView) view.findViewById(R.id.dashboard_phone_ringer_txt)).setText(context.getResources().getString(R.string.main_layout_dashboard_phone_ringermode_silent));
            loadBaseImageResource(context, view, R.id.dashboard_phone_ringermode_frame, R.drawable.dashboard_phone_element_off);
            loadBaseImageResource(context, view, R.id.dashboard_phone_ringermode_img, R.drawable.dashboard_phone_mute_off);

            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            ((TextView) view.findViewById(R.id.dashboard_phone_ringer_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_off));
            ((TextView) view.findViewById(R.id.dashboard_phone_ringer_txt)).setText(context.getResources().getString(R.string.main_layout_dashboard_phone_ringermode_vibrate));
            loadBaseImageResource(context, view, R.id.dashboard_phone_ringermode_frame, R.drawable.dashboard_phone_element_off);
            loadBaseImageResource(context, view, R.id.dashboard_phone_ringermode_img, R.drawable.dashboard_phone_vibrate_off);

            break;
        case AudioManager.RINGER_MODE_NORMAL:
        default:
            ((TextView) view.findViewById(R.id.dashboard_phone_ringer_txt)).setTextColor(context.getResources().getColor(R.color.dashboard_phone_element_txt_on));
            ((TextView) view.findViewById(R.id.dashboard_phone_ringer_txt)).setText(context.getResources().getString(R.string.main_layout_dashboard_phone_ringermode_normal));

            loadBaseImageResource(context, view, R.id.dashboard_phone_ringermode_frame, R.drawable.dashboard_phone_element_on);
            loadBaseImageResource(context, view, R.id.dashboard_phone_ringermode_img, R.drawable.dashboard_phone_ringer_on);

            break;
        }

        ((ImageView) view.findViewById(R.id.dashboard_phone_ringermode_frame)).setOnClickListener(new PhonestatusClickListener(context, BUTTON_RINGERMODE, this));
    }



    @Override
    public RemoteViews getModuleRemoteViews(Context context) {

        // All three states are drawn first. The new ribbon, the title and the fill-in intents for
        // clicks are then added to the same RemoteViews.
        RemoteViews dashboardRemoteView = this.createSpecificRemoteView(context, this.getLayoutResID());
		/* Show new ribbon on the dashboard or not */
        dashboardRemoteView.setViewVisibility(R.id.new_ribbon, this.isNewDash() ? View.VISIBLE : View.INVISIBLE);
        dashboardRemoteView.setTextViewText(R.id.dashboard_title, this.getModuleName());
        // Each frame gets its own fill-in intent. The order of these three calls does not matter,
        // since each targets a different view ID.
        addRemoteViewsClick(R.id.dashboard_phone_bluetooth_frame, dashboardRemoteView, BUTTON_BLUETOOTH);
        addRemoteViewsClick(R.id.dashboard_phone_wifi_frame, dashboardRemoteView, BUTTON_WIFI);
        addRemoteViewsClick(R.id.dashboard_phone_ringermode_frame, dashboardRemoteView, BUTTON_RINGERMODE);
        return dashboardRemoteView;
    }

    @Override
    public RemoteViews createSpecificRemoteView(Context context, int layoutResourceID) {

        // Built from the app's own package name, so the host process can inflate the given layout
        // from this package.
        RemoteViews dashboardRemoteView = new RemoteViews(context.getPackageName(), layoutResourceID);

        // As in createBaseModuleView, a failure reading the Wi-Fi state is logged and leaves the
        // Wi-Fi views as the layout defines them, without stopping the other two toggles.
        try {
            drawRemoteviewWifi(context, dashboardRemoteView, PhoneManager.getWifiState(context, false));
        } catch (final Exception e) {
            AdvLog.stacktrace(e);
        }

        drawRemoteviewBluetooth(context, dashboardRemoteView, PhoneManager.getBlueToothState());
        drawRemoteviewRingerMode(context, dashboardRemoteView, PhoneManager.getRingerMode(context));

        return dashboardRemoteView;
    }

    /**
     * RemoteViews mirror of drawViewWifi, with the same states, drawables and colours. It sets no
     * listener, because remote clicks are wired through the intents added elsewhere.
     */
    private void drawRemoteviewWifi(Context appcontext, RemoteViews dashboardRemoteView, PhoneManager.WifiStatus wifiState) {

        switch (wifiState) {
            case CONNECTED:
            case ENABLED:
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_wifi_spinner, View.GONE);
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_wifi_img, View.VISIBLE);

                dashboardRemoteView.setTextColor(R.id.dashboard_phone_wifi_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_on));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_wifi_frame, R.drawable.dashboard_phone_element_on);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_wifi_img, R.drawable.dashboard_phone_wifi_on);
                break;
            case CHANGING:
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_wifi_spinner, View.VISIBLE);
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_wifi_img, View.GONE);

                dashboardRemoteView.setTextColor(R.id.dashboard_phone_wifi_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_off));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_wifi_frame, R.drawable.dashboard_phone_element_off);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_wifi_img, R.drawable.dashboard_phone_wifi_off);
                break;
            case DISABLED:
            default:
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_wifi_spinner, View.GONE);
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_wifi_img, View.VISIBLE);

                dashboardRemoteView.setTextColor(R.id.dashboard_phone_wifi_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_off));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_wifi_frame, R.drawable.dashboard_phone_element_off);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_wifi_img, R.drawable.dashboard_phone_wifi_off);
                break;
        }
    }

    /**
     * RemoteViews mirror of drawViewBluetooth: ENABLED is on, CHANGING shows the spinner, and
     * DISABLED or any other value is off.
     */
    private void drawRemoteviewBluetooth(Context appcontext, RemoteViews dashboardRemoteView, PhoneManager.BluetoothStatus bluetoothStatus) {

        switch (bluetoothStatus) {
            case ENABLED:
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_bluetooth_spinner, View.GONE);
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_bluetooth_img, View.VISIBLE);

                dashboardRemoteView.setTextColor(R.id.dashboard_phone_bluetooth_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_on));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_bluetooth_frame, R.drawable.dashboard_phone_element_on);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_bluetooth_img, R.drawable.dashboard_phone_bluetooth_on);
                break;
            case CHANGING:
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_bluetooth_spinner, View.VISIBLE);
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_bluetooth_img, View.GONE);

                dashboardRemoteView.setTextColor(R.id.dashboard_phone_bluetooth_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_off));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_bluetooth_frame, R.drawable.dashboard_phone_element_off);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_bluetooth_img, R.drawable.dashboard_phone_bluetooth_off);
                break;
            case DISABLED:
            default:
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_bluetooth_spinner, View.GONE);
                dashboardRemoteView.setViewVisibility(R.id.dashboard_phone_bluetooth_img, View.VISIBLE);

                dashboardRemoteView.setTextColor(R.id.dashboard_phone_bluetooth_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_off));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_bluetooth_frame, R.drawable.dashboard_phone_element_off);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_bluetooth_img, R.drawable.dashboard_phone_bluetooth_off);
                break;
        }
    }

    /**
     * RemoteViews mirror of drawViewRingerMode. An unrecognised mode value falls into the normal
     * branch and is drawn as on.
     */
    private void drawRemoteviewRingerMode(Context appcontext, RemoteViews dashboardRemoteView, int ringerMode) {

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                dashboardRemoteView.setTextColor(R.id.dashboard_phone_ringer_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_off));
                dashboardRemoteView.setTextViewText(R.id.dashboard_phone_ringer_txt, appcontext.getResources().getString(R.string.main_layout_dashboard_phone_ringermode_silent));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_ringermode_frame, R.drawable.dashboard_phone_element_off);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_ringermode_img, R.drawable.dashboard_phone_mute_off);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                dashboardRemoteView.setTextColor(R.id.dashboard_phone_ringer_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_off));
                dashboardRemoteView.setTextViewText(R.id.dashboard_phone_ringer_txt, appcontext.getResources().getString(R.string.main_layout_dashboard_phone_ringermode_vibrate));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_ringermode_frame, R.drawable.dashboard_phone_element_off);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_ringermode_img, R.drawable.dashboard_phone_vibrate_off);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
            default:
                dashboardRemoteView.setTextColor(R.id.dashboard_phone_ringer_txt, appcontext.getResources().getColor(R.color.dashboard_phone_element_txt_on));
                dashboardRemoteView.setTextViewText(R.id.dashboard_phone_ringer_txt, appcontext.getResources().getString(R.string.main_layout_dashboard_phone_ringermode_normal));
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_ringermode_frame, R.drawable.dashboard_phone_element_on);
                dashboardRemoteView.setImageViewResource(R.id.dashboard_phone_ringermode_img, R.drawable.dashboard_phone_ringer_on);
                break;
        }
    }
}
