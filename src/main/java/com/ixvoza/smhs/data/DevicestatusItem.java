/*
 * Dashboard module that shows battery, internal memory and SD card levels. It has two forms: an
 * in-app view from createBaseModuleView, and a RemoteViews from createSpecificRemoteView.
 * getModuleRemoteViews wraps the RemoteViews and adds the new ribbon and the title. Each level is
 * a percentage from PhoneManager, shown as text and as a drawable chosen by name from its tens
 * digit. A negative SD value means there is no card. getOldModuleRemoteViews does not show levels;
 * it returns the generic error layout with loading and no-data strings.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.PhoneManager;

public class DevicestatusItem extends ModuleItem
{
	public DevicestatusItem ()
	{}
	
	@Override
	public int getLayoutResID() {
		return R.layout.dashboard_devicestatus;
	}
	
	@Override
	public RemoteViews getOldModuleRemoteViews(Context con) {
		// Uses the generic error layout and strings instead of device levels.
		RemoteViews rvToUpdate = new RemoteViews(con.getPackageName(), R.layout.dashboard_generic_error);
		rvToUpdate.setTextViewText(R.id.dashboard_generic_error_main_title, con.getString(R.string.genericerrorstatus_layout_loading_title));
		rvToUpdate.setTextViewText(R.id.dashboard_generic_error_main_text, con.getString(R.string.genericerrorstatus_layout_nodata_text));
		return rvToUpdate;
	}
	
	@Override
	public View createBaseModuleView(Context con, View recyclerView, ViewGroup parent, int layoutid) {
		View view = initModuleView(con, recyclerView, parent, layoutid, getModuleName());			
		
		// Battery level
		int b_status = PhoneManager.getBatteryLevel(con);

		// Builds the drawable name from the tens digit: 73% gives battery_7 and 100% gives
		// battery_10; getIdentifier returns 0 if no drawable has that name.
		int bres = con.getResources().getIdentifier("battery_" + b_status / 10, "drawable", con.getPackageName());
		loadBaseImageResource(con,view, R.id.wakeup_battery_image,bres);
		((TextView)view.findViewById(R.id.wakeup_battery_indicator)).setText(b_status + "%");
	    
		// Internal memory level
		int inm_status = PhoneManager.getInternalMemoryLevel();
		
		// Same tens-digit lookup, with the internal_memory_ prefix.
		int inmres = con.getResources().getIdentifier("internal_memory_" + inm_status / 10, "drawable", con.getPackageName());
		loadBaseImageResource(con,view, R.id.wakeup_internal_mem_image,inmres);
		((TextView)view.findViewById(R.id.wakeup_internal_mem_indicator)).setText(inm_status + "%");
	    
		// SD Card level
		int sd_status = PhoneManager.getSDCardMemoryLevel();
		TextView txtview = ((TextView)view.findViewById(R.id.wakeup_sdcard_indicator));
		// A negative level means no card, so the in-app view shows sd_card_overlay_no and hides
		// the percentage text.
		if (sd_status < 0) {
			loadBaseImageResource(con,view, R.id.wakeup_sdcard_image, R.drawable.sd_card_overlay_no);
			txtview.setVisibility(View.GONE);
		} else {
			// Restores visibility, because a recycled view may have been hidden by the no-card
			// branch.
			int sdres = con.getResources().getIdentifier("sd_card_" + sd_status / 10, "drawable", con.getPackageName());
			loadBaseImageResource(con,view, R.id.wakeup_sdcard_image,sdres);
			txtview.setVisibility(View.VISIBLE);
			txtview.setText(sd_status + "%");
		}	    
	    
		return view;
	}

	@Override
	public RemoteViews getModuleRemoteViews(Context con) {
		// Fills the levels first, then adds the ribbon and title that createSpecificRemoteView
		// does not set.
		RemoteViews views = createSpecificRemoteView(con, getLayoutResID());
		
		// INVISIBLE rather than GONE keeps the ribbon's space in the layout.
		views.setViewVisibility(R.id.new_ribbon, isNewDash() ? View.VISIBLE : View.INVISIBLE);
		
		// Module title
		views.setTextViewText(R.id.dashboard_title, getModuleName());
		
		return views;
	}

	@Override
	public RemoteViews createSpecificRemoteView(Context con, int layoutid) {
		// get a handle to the layout and update the text
		RemoteViews views = new RemoteViews(con.getPackageName(), layoutid);
		
		// Battery level
		int b_status = PhoneManager.getBatteryLevel(con);

		// Same tens-digit naming as the in-app view, for example 45% gives battery_4.
		int bres = con.getResources().getIdentifier("battery_" + b_status / 10, "drawable", con.getPackageName());
	    views.setImageViewResource(R.id.wakeup_battery_image, bres);
		views.setTextViewText(R.id.wakeup_battery_indicator, b_status + "%");
	    
		// Internal memory level
		int inm_status = PhoneManager.getInternalMemoryLevel();
		
		int inmres = con.getResources().getIdentifier("internal_memory_" + inm_status / 10, "drawable", con.getPackageName());
	    views.setImageViewResource(R.id.wakeup_internal_mem_image, inmres);
	    views.setTextViewText(R.id.wakeup_internal_mem_indicator, inm_status + "%");
	    
		// SD Card level
		int sd_status = PhoneManager.getSDCardMemoryLevel();
		AdvLog.d("SDCard level: " + sd_status);
		// The remote layout uses sd_card_no (not the overlay drawable) and also swaps the label
		// text between the no-card and memory strings.
		if (sd_status < 0) {
			views.setImageViewResource(R.id.wakeup_sdcard_image, R.drawable.sd_card_no);
			views.setTextViewText(R.id.wakeup_sdcard_text, con.getResources().getString(R.string.sleep_no_sdcard));
			views.setViewVisibility(R.id.wakeup_sdcard_indicator, View.GONE);
		} else {
			int sdres = con.getResources().getIdentifier("sd_card_" + sd_status / 10, "drawable", con.getPackageName());
			views.setImageViewResource(R.id.wakeup_sdcard_image, sdres);
			views.setTextViewText(R.id.wakeup_sdcard_text, con.getResources().getString(R.string.sleep_sdcard_mem));
			// Set explicitly, since the RemoteViews may be applied over a view whose indicator was
			// hidden before.
			views.setViewVisibility(R.id.wakeup_sdcard_indicator, View.VISIBLE);
			views.setTextViewText(R.id.wakeup_sdcard_indicator, sd_status + "%");
		}

	    return views;
	}
}
