/*
 * Represents a dashboard module with four slots, each holding an icon URL, an HTML name, a fetch
 * URL and an action URL. It renders them as home-screen widget RemoteViews, as an in-app View, and
 * into the older top4apps widget layout. The indexed setters fill the slot data, then
 * initActionHandler builds one ActionHandler per slot from those URLs. In the in-app view, taps
 * reach performAction through FourslotClickListener. In the widgets, the click carries the slot
 * index in a fill-in intent or a broadcast.
 */
package com.ixvoza.smhs.data;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.activities.ApplicationOLD;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.services.OldUIRefreshService;
import com.ixvoza.smhs.utils.ActionHandler;
import com.ixvoza.smhs.utils.ImageCache;

public class FourSlotsItem extends ModuleItem {
	/**
	 * Slot data arrays: index i in all four belongs to slot i, and the indexed getters and setters
	 * throw for any index outside 0 to 3.
	 */
	private String[] iconurl = new String[4];
	private String[] name = new String[4];
	private String[] fetchUrl = new String[4];
	private String[] actionUrl = new String[4];

	/**
	 * Widget view ids per slot, in slot order; textIds, imageIds and clickIds must stay aligned
	 * with each other and with the data arrays.
	 */
	private int textIds[] = { R.id.dashboard_fourslot_1_txt,
			R.id.dashboard_fourslot_2_txt, R.id.dashboard_fourslot_3_txt,
			R.id.dashboard_fourslot_4_txt };
	private int imageIds[] = { R.id.dashboard_fourslot_1_img,
			R.id.dashboard_fourslot_2_img, R.id.dashboard_fourslot_3_img,
			R.id.dashboard_fourslot_4_img };
	private int clickIds[] = { R.id.dashboard_fourslot_1_click,
			R.id.dashboard_fourslot_2_click, R.id.dashboard_fourslot_3_click,
			R.id.dashboard_fourslot_4_click };
	
	// view ids of the old ui (pre-ICS) top4apps layout
	private int preicsTextIds[] = { R.id.main_layout_top4apps_1_txt,
			R.id.main_layout_top4apps_2_txt, R.id.main_layout_top4apps_3_txt,
			R.id.main_layout_top4apps_4_txt };
	private int preicsImageIds[] = { R.id.main_layout_top4apps_1_img,
			R.id.main_layout_top4apps_2_img, R.id.main_layout_top4apps_3_img,
			R.id.main_layout_top4apps_4_img };
	private int preicsClickIds[] = { R.id.main_layout_top4apps_1_click,
			R.id.main_layout_top4apps_2_click, R.id.main_layout_top4apps_3_click,
			R.id.main_layout_top4apps_4_click };
	
	/**
	 * Filled by initActionHandler; the entries stay null until then, so performAction must not run
	 * before it.
	 */
	private ActionHandler[] actionHandlers = new ActionHandler[4];

	public String getIcon(int index) {
		return iconurl[index];
	}

	public void setIcon(String icon, int index) {
		this.iconurl[index] = icon;
	}

	public String getName(int index) {
		return name[index];
	}

	public void setName(String name, int index) {
		this.name[index] = name;
	}

	public String getFetchUrl(int index) {
		return fetchUrl[index];
	}

	public void setFetchUrl(String fetchUrl, int index) {
		this.fetchUrl[index] = fetchUrl;
	}

	public String getActionUrl(int index) {
		return actionUrl[index];
	}

	public void setActionUrl(String actionUrl, int index) {
		this.actionUrl[index] = actionUrl;
	}
	
	@Override
	public int getLayoutResID() {
		return R.layout.dashboard_fourslot;
	}
	

	@Override
	public RemoteViews getModuleRemoteViews(Context context) {
		RemoteViews res;
		// showWelcome comes from ModuleItem; when it is set, the welcome layout replaces the slots
		// and the click goes on the whole container instead of on each slot.
		if (showWelcome) {
			res = createModuleWelcomeRemoteViews(context);
			addWelcomeRemoteViewsClick(R.id.dashboard_container, res);
		} else {
			res = createSpecificRemoteView(context, getLayoutResID());
		
			res.setViewVisibility(R.id.new_ribbon, isNewDash() ? View.VISIBLE
					: View.INVISIBLE);
			res.setTextViewText(R.id.dashboard_title, getModuleName());
			// This class's override ignores the -1 resource id and attaches one fill-in intent per
			// slot instead.
			res = addRemoteViewsClick(-1, res);
		}
		return res;
	}

	@Override
	public RemoteViews getOldModuleRemoteViews(Context context) {
		RemoteViews res = new RemoteViews(context.getPackageName(),
				R.layout.generic_dashboard_generic_error);
		return res;
	}

	@Override
	public RemoteViews createSpecificRemoteView(Context context, int layoutId) {
		RemoteViews res;
		res = new RemoteViews(context.getPackageName(), layoutId);

		for (int i = 0; i < 4; i++) {
			// downloadImage yields null for a missing or empty URL, or when the cache returns
			// none, so the slot falls back to the placeholder image.
			Uri image = downloadImage(context, iconurl[i]);
			if (image == null) {
				res.setImageViewResource(imageIds[i],
						R.drawable.dashboards_img_placeholder);
			} else {
				res.setImageViewUri(imageIds[i], image);
			}
			// A null name shows as empty text instead of being parsed.
			res.setTextViewText(textIds[i], name[i] != null ? Html
					.fromHtml(name[i]) : "");
		}

		return res;
	}
	
	@Override
	public View createBaseModuleView(Context appcontext, View convertedView, ViewGroup viewgroup, int layout_id) {
		View view = initModuleView(appcontext, convertedView, viewgroup, layout_id, getModuleName());
		
		for (int i = 0; i < 4; i++) {
			loadBaseImage(appcontext, view, imageIds[i], iconurl[i],
					appcontext.getResources().getDimensionPixelSize(R.dimen.main_layout_top4apps_image_width),
					appcontext.getResources().getDimensionPixelSize(R.dimen.main_layout_top4apps_image_height),
					R.drawable.dashboards_img_placeholder);
			((TextView) view.findViewById(textIds[i])).setText(name[i] != null ? Html
					.fromHtml(name[i]) : "");
			// Each slot gets its own listener holding its index, so a tap runs that slot's
			// ActionHandler.
			view.findViewById(clickIds[i]).setOnClickListener(
					new FourslotClickListener(appcontext, i));
		}
		
		return view;
	}

	@Deprecated
	private Uri downloadImage(Context appcontext, String imageUrl) {
		Uri image = null;
		// Both null and empty URLs skip the cache call; images are requested at the top4apps image
		// width and height.
		if (imageUrl != null && !imageUrl.equals("")) {
			image = ImageCache.getBitmapUri(appcontext.getApplicationContext(),
					imageUrl,
					appcontext.getResources().getDimensionPixelSize(R.dimen.main_layout_top4apps_image_width),
					appcontext.getResources().getDimensionPixelSize(R.dimen.main_layout_top4apps_image_height));
		}
		return image;
	}

	@Override
	protected RemoteViews addRemoteViewsClick(int resId, RemoteViews res) {
		for (int i = 0; i < 4; i++) {
			Bundle extras = new Bundle();
			// The extras carry the action code, this module's id and the slot index, so whatever
			// receives the merged click can tell which slot of which module was tapped. A fill-in
			// intent only takes effect when merged into a pending-intent template set on the
			// containing collection view.
			extras.putInt(SMHSDashboardProvider.ICS_EXTRA_ACTION, 3);
			extras.putString(SMHSDashboardProvider.ICS_EXTRA_DASH_MODULE_ID,
					getModuleID());
			extras.putInt(
					SMHSDashboardProvider.ICS_EXTRA_DASH_MODULE_FOURSLOT_NUMBER,
					i);

			Intent clickIntent = new Intent();
			clickIntent.putExtras(extras);
			res.setOnClickFillInIntent(clickIds[i], clickIntent);
		}
		return res;
	}
	
	// the old ui (only) has its own top4apps layout
	public void setOldUiTop4Apps(Context baseApp, RemoteViews views) {
		// Fetch images for the 4 slots
		for (int i = 0; i < 4; i++) {
			Uri image = downloadImage(baseApp, iconurl[i]);
			// Unlike the widget path, a missing image sets no placeholder, so the layout keeps
			// whatever image it already shows.
			if (image != null) {
				views.setImageViewUri(preicsImageIds[i], image);
			}
			views.setTextViewText(preicsTextIds[i], name[i] != null ? Html.fromHtml(name[i]) : "");

			Intent fourslotIntent = new Intent(baseApp,
					SMHSDashboardProvider.class);
			fourslotIntent.setAction(OldUIRefreshService.ACTION_PREICS_EVENT);
			fourslotIntent.putExtra("extraEventAction",
					new String[] { "top4click" });
			fourslotIntent.putExtra("extraEventArg",
					new String[] { String.valueOf(i) });
			// distinct data per slot so each slot keeps its own PendingIntent
			fourslotIntent.setData(Uri.parse(String.valueOf(fourslotIntent
					.getExtras().hashCode())));
			// All slots share request code 0; FLAG_UPDATE_CURRENT refreshes the extras of a
			// matching existing PendingIntent on each rebuild.
			PendingIntent fourslotPending = PendingIntent.getBroadcast(
					baseApp, 0, fourslotIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(preicsClickIds[i], fourslotPending);
		}
	}
	
	@Override
	public void initActionHandler(Context appContext) {
		for (int i = 0; i < 4; i++) {
			// Each handler is built from its own slot's action and fetch URLs, and chooseAction
			// runs right after construction, before any tap can reach performAction.
			actionHandlers[i] = new ActionHandler(appContext, actionUrl[i], fetchUrl[i]);
			actionHandlers[i].chooseAction();
		}
	}
	
	public void performAction(int slotNumber) {
		// slotNumber must be 0 to 3 and initActionHandler must already have run; the active
		// ApplicationOLD instance is handed to the slot's handler.
		actionHandlers[slotNumber].performAction(ApplicationOLD.active, -1, null, false);
	}
	
	
	class FourslotClickListener implements View.OnClickListener {

		private Context context;
		private int slotNumber;
		
		public FourslotClickListener(Context context, int slotNumber) {
			this.context = context;
			this.slotNumber = slotNumber;
		}
		
		@Override
		public void onClick(View arg0) {
			try {
				// On the first tap of a new module, the flag is cleared in memory and the module
				// is saved as viewed before the action runs.
				if (isNewDash()) {
					DBHelper db = new DBHelper(context.getContentResolver());
					setNewDash(false);
					db.saveModuleAsViewed(getModuleID());
				}
				
				performAction(slotNumber);
			} catch (ActivityNotFoundException e) {
				return;
			}

		}
		
	}
	

}
