/*
 * Turns one database row of module data into a ModuleItem subtype for display. createModuleItem
 * reads the shared columns. Rows whose ModuleType is "Local" get an item chosen by ModuleID. All
 * other rows have their LayoutData JSON parsed by a builder chosen by LayoutId, which reads keys
 * prefixed with that layout name and, where the layout has images, requests each image from
 * ImageCache at a size taken from dimension resources. Any failure while building the normal item
 * replaces it with an ErrorItem built from the same row.
 */
package com.ixvoza.smhs.data;

import android.content.Context;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.utils.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method is static and reads columns by name from the CursorHelper it is
 * given.
 */
public class ModulesFactory {

	/**
	 * Generates and returns a ModuleItem according to the layout ID.
	 * In case there was a problem when parsing the layout data,
	 * an error item is returned instead.
	 * @param context The context.
	 * @param cursor A database cursor with module data.
	 * @param badgeDays Dashboards number of days to keep the newDash badge.
	 * @return A ModuleItem.
	 * @throws NetworkMalformedDataException
	 */
	public static ModuleItem createModuleItem(Context context, CursorHelper cursor, int badgeDays)
			throws NetworkMalformedDataException {
		// Stays unassigned until a branch succeeds; the catch below assigns it on every failure
		// inside the try, so it is always set before the return.
		ModuleItem moduleItem;
		
		try {
			String moduleType = cursor.getString("ModuleType");
			String layoutId = cursor.getString("LayoutId");
			String moduleId = cursor.getString("ModuleID");
			
			// Local modules take their item type only from ModuleID, so LayoutData is never read
			// for them.
			if ("Local".equals(moduleType)) {
				moduleItem = createLocalModuleItem(moduleId);
			} else { 
				String layoutdata = cursor.getString("LayoutData");
				// parseJsonLayoutData throws NetworkMalformedDataException for bad JSON or an
				// unknown layout; the catch below turns that into an ErrorItem.
				moduleItem = parseJsonLayoutData(context, layoutdata, layoutId);
			}

			// createLocalModuleItem returns null for a ModuleID other than "phonestatus" or
			// "devicestatus"; this call then throws NullPointerException, which the catch also
			// turns into an ErrorItem.
			moduleItem.setModuleType(moduleType);
			moduleItem.setLayoutID(layoutId);
			moduleItem.setModuleID(moduleId);
			moduleItem.setCategory(cursor.getString("UserCategory"));
			moduleItem.setModuleName(cursor.getString("ModuleName"));
			moduleItem.setUserOrder(cursor.getInt("UserOrder"));
			moduleItem.setInsertionOrder(cursor.getInt("InsertionOrder"));
			moduleItem.setInsertionTime(cursor.getLong("InsertionTime"));
			
			// A row already marked viewed clears the badge outright; otherwise badgeDays is passed
			// to the int overload.
			if (cursor.getBoolean("NewDashViewed")){
				moduleItem.setNewDash(false);
			}else{
				moduleItem.setNewDash(badgeDays);
			}

			moduleItem.setStatus(cursor.getString("status"));

			// Only non-local modules read the activation, URL, SMS and etag columns; local rows
			// skip all of these reads.
			if (!"Local".equals(moduleItem.getModuleType())) {
				moduleItem.setActivationType(cursor.getString("ActivationType"));
				moduleItem.setDownload(cursor.getBoolean("Download"));
				moduleItem.setCustomerSpecific(cursor.getBoolean("CustomerSpecific"));
				moduleItem.setConditions(cursor.getString("Conditions"));
				moduleItem.setActionUrl(cursor.getString("ActionUrl"));
				moduleItem.setFetchUrl(cursor.getString("FetchUrl"));
				moduleItem.setSnippet(cursor.getString("Snippet"));
				moduleItem.setWelcomeItem(cursor.getString("WelcomeData"));
				moduleItem.setActivationStatus(cursor.getInt("ActivationStatus"));
				moduleItem.setSmsSentCounter(cursor.getInt("SentCounter"));
				moduleItem.setSmsSentBody(cursor.getString("SentBody"));
				moduleItem.setEtag(cursor.getString("etag"));
				moduleItem.initActionHandler(context);
				
				// True only when welcome data is present and the activation status is nonzero; for
				// example, ActivationStatus 0 hides the welcome even when WelcomeData exists.
				boolean showWelcome = ((moduleItem.getWelcomeItem() != null) && (moduleItem.getActivationStatus() != 0));
				moduleItem.setShowWelcome(showWelcome);	
			}
		} catch (Exception e) {
			// Reached on any exception in the try block, such as a missing column, a bad layout or
			// a null local item. createErrorItem reads the same cursor without a guard of its own,
			// so an exception thrown there reaches the caller.
			moduleItem = createErrorItem(context, cursor);
		}
		
		return moduleItem;
	}
	
	/**
	 * Dispatches on layoutId and wraps every failure in NetworkMalformedDataException, so the
	 * caller sees one exception type whatever went wrong.
	 */
	private static ModuleItem parseJsonLayoutData(Context context, String layoutdata, String layoutId) throws NetworkMalformedDataException {
		ModuleItem moduleItem;
		
		try {
			// Throws JSONException when layoutdata is not a JSON object; the catch below converts
			// it.
			JSONObject json = new JSONObject(layoutdata); 
			
			// The comparison is exact and case-sensitive; a null layoutId throws here and is
			// converted the same way.
			if (layoutId.equals("fourslots")) {
				moduleItem = createFourSlotsItem(context, json);
			} else if (layoutId.equals("flexible")) {
				moduleItem = createFlexibleItem(json, context);
			} else if (layoutId.equals("imageheaddescription")) {
				moduleItem = createImageHeadDescriptionItem(context, json);
			} else if (layoutId.equals("threegauges")) {
				moduleItem = createThreeGaugesItem(json);
			} else if (layoutId.equals("threegaugesplusvalue")) {
				moduleItem = createThreeGaugesPlusValueItem(json);
			} else if (layoutId.equals("fullimage")) {
				moduleItem = createFullImageItem(json, context);
			} else if (layoutId.equals("valuewithdate")) {
				moduleItem = createValueWithDateItem(context, json);
			} else if (layoutId.equals("valuewithdesc")) {
				moduleItem = createValueWithDescItem(context, json);
			} else if (layoutId.equals("threemessages")) {
				moduleItem = createThreeMessagesItem(context, json);
			} else if (layoutId.equals("twoprogrammes")) {
				moduleItem = createTwoProgrammesItem(context, json);
			} else {
				// This throw is caught by the catch just below and replaced with a new exception
				// of the same type.
				throw new NetworkMalformedDataException();
			}
		} catch (Exception e) {
			throw new NetworkMalformedDataException();
		}
		
		return moduleItem;
	}
	
	//LayoutId: fourslots
	private static FourSlotsItem createFourSlotsItem(Context context, JSONObject json) throws JSONException{
		// Slots come from keys "fourslots.slot1" to "fourslots.slot4" and are stored at indexes 0
		// to 3, so slot N goes to index N-1.
		FourSlotsItem item = new FourSlotsItem();
		for (int i = 0 ; i < 4 ; i++){	
			// Unlike the opt reads, getJSONObject throws when a slot is missing or is not an
			// object. A module with only three slots therefore ends up as an ErrorItem.
			JSONObject slot = json.getJSONObject("fourslots.slot"+(i+1));
			// optString yields an empty string for an absent field, so missing names or URLs never
			// fail. The icon is trimmed before it is stored and before it is passed to the cache.
			item.setIcon(slot.optString("Icon").trim(), i);
			item.setName(slot.optString("Name"), i);
			item.setFetchUrl(slot.optString("FetchUrl"), i);
			item.setActionUrl(slot.optString("ActionUrl"), i);
			
			//Pre-populate image cache
			ImageCache.getBitmapUri(context.getApplicationContext(), item.getIcon(i), 
					context.getResources().getDimensionPixelSize(R.dimen.main_layout_top4apps_image_width),
					context.getResources().getDimensionPixelSize(R.dimen.main_layout_top4apps_image_height));
		}
		return item;
	}
	
	//LayoutId: flexible
	private static FlexibleItem createFlexibleItem(JSONObject json, Context context) {
		FlexibleItem item = new FlexibleItem();
		// Every field here is optional; an absent key leaves an empty string rather than failing
		// the module.
		item.setDescription(json.optString("flexible.description"));
		item.setLaunchdescription(json.optString("flexible.launchdescription"));
		item.setImage(json.optString("flexible.image").trim());
		item.setImagealign(json.optString("flexible.imagealign"));
		
		//Pre-populate image cache
		ImageCache.getBitmapUri(context.getApplicationContext(), item.getImage(), 
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
		
		return item;
	}
	
	//LayoutId: imageheaddescription
	private static ImageHeadDescriptionItem createImageHeadDescriptionItem(Context context, JSONObject json){
		ImageHeadDescriptionItem item = new ImageHeadDescriptionItem();
		// Headlines come from keys headline1 to headline3 and land at indexes 0 to 2.
		for (int i = 0; i < 3 ; i++){	
			item.setHeadline(json.optString("imageheaddescription.headline"+(i+1)), i);
		}
		item.setDescription(json.optString("imageheaddescription.description"));
		item.setLaunchdescription(json.optString("imageheaddescription.launchdescription"));
		item.setImage(json.optString("imageheaddescription.image").trim());
		item.setImagealign(json.optString("imageheaddescription.imagealign"));
		
		//Pre-populate image cache
		ImageCache.getBitmapUri(context.getApplicationContext(), item.getImage(), 
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
		
		return item;
	}
	
	//LayoutId: threegauges
	private static ThreeGaugesItem createThreeGaugesItem(JSONObject json){
		ThreeGaugesItem item = new ThreeGaugesItem();
		for (int i = 0; i < 3 ; i++){ 
			item.setStringvalue(json.optString("threegauges.stringvalue"+(i+1)), i);
			// optInt falls back to -1 when a max or value is absent or not numeric, so a missing
			// reading stays distinct from a real 0.
			item.setMax(json.optInt("threegauges.max"+(i+1),-1), i);
			item.setValue(json.optInt("threegauges.value"+(i+1),-1), i);
		}
		item.setUpdateinfo(json.optString("threegauges.updateinfo"));
		return item;
	}
	
	//LayoutId: threegaugesplusvalue
	private static ThreeGaugesPlusValueItem createThreeGaugesPlusValueItem(JSONObject json){
		ThreeGaugesPlusValueItem item = new ThreeGaugesPlusValueItem();
		for (int i = 0; i < 3 ; i++){ 
			item.setStringvalue(json.optString("threegaugesplusvalue.stringvalue"+(i+1)), i);
			item.setMax(json.optInt("threegaugesplusvalue.max"+(i+1),-1), i);
			item.setValue(json.optInt("threegaugesplusvalue.value"+(i+1),-1), i);
		}
		item.setUpdateinfo(json.optString("threegaugesplusvalue.updateinfo"));
		
		// The fourth value is a plain string with its own label. It is read outside the loop and
		// gets no max or numeric value.
		item.setStringvalue4(json.optString("threegaugesplusvalue.stringvalue4"));
		item.setLabel4(json.optString("threegaugesplusvalue.label4"));
		
		return item;
	}
	
	//LayoutId: fullimage
	private static FullImageItem createFullImageItem(JSONObject json, Context context){
		FullImageItem item = new FullImageItem();
		item.setImage(json.optString("fullimage.image"));
		
		//Pre-populate image cache
		ImageCache.getBitmapUri(context.getApplicationContext(), item.getImage(), 
				context.getResources().getDimensionPixelSize(R.dimen.dashboard_fullimage_image_width),
				context.getResources().getDimensionPixelSize(R.dimen.dashboard_fullimage_image_height));
		
		return item;
	}

	//LayoutId: valuewithdate
	private static ValueWithDateItem createValueWithDateItem(Context context, JSONObject json){
		ValueWithDateItem item = new ValueWithDateItem();
		item.setLabel(json.optString("valuewithdate.label"));
		item.setValue(json.optString("valuewithdate.value"));
		item.setDescription(json.optString("valuewithdate.description"));
		item.setLaunchdescription(json.optString("valuewithdate.launchdescription"));
		item.setImage(json.optString("valuewithdate.image").trim());
		item.setImagealign(json.optString("valuewithdate.imagealign"));
		
		//Pre-populate image cache
		ImageCache.getBitmapUri(context.getApplicationContext(), item.getImage(), 
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
		
		return item;
	}
	
	//LayoutId: valuewithdesc
	private static ValueWithDescItem createValueWithDescItem(Context context, JSONObject json){
		ValueWithDescItem item = new ValueWithDescItem();
		item.setLabel(json.optString("valuewithdesc.label"));
		item.setValue(json.optString("valuewithdesc.value"));
		item.setDescription(json.optString("valuewithdesc.description"));
		item.setLaunchdescription(json.optString("valuewithdesc.launchdescription"));
		item.setImage(json.optString("valuewithdesc.image").trim());
		item.setImagealign(json.optString("valuewithdesc.imagealign"));
		item.setUpdateInfo(json.optString("valuewithdesc.updateinfo"));
		
		//Pre-populate image cache
		ImageCache.getBitmapUri(context.getApplicationContext(), item.getImage(), 
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),
				context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
		
		return item;
	}
	
	//LayoutId: threemessages
	private static ThreeMessagesItem createThreeMessagesItem(Context context, JSONObject json){
		ThreeMessagesItem item = new ThreeMessagesItem();
		// Message i+1 fills index i. Each trimmed icon URL is sent to the cache inside the loop,
		// so one item makes three cache requests.
		for (int i = 0; i < 3 ; i++){	
			item.setSender(json.optString("threemessages.sender"+(i+1)), i);
			item.setBody(json.optString("threemessages.body"+(i+1)), i);
			item.setIconurl(json.optString("threemessages.iconurl"+(i+1)).trim(), i);
			
			//Pre-populate image cache
			ImageCache.getBitmapUri(context.getApplicationContext(), item.getIconurl(i),
					context.getResources().getDimensionPixelSize(R.dimen.dashboard_messagefeed_image_width),
					context.getResources().getDimensionPixelSize(R.dimen.dashboard_messagefeed_image_height));
		}
		return item;
	}

	//LayoutId: twoprogrammes
	private static TwoProgrammesItem createTwoProgrammesItem(Context context, JSONObject json){
		TwoProgrammesItem item = new TwoProgrammesItem();
		item.setHeadline(json.optString("twoprogrammes.headline"));
		// The headline is shared, while schedule, channel, description and icon repeat for
		// programmes 1 and 2 at indexes 0 and 1.
		for (int i = 0; i < 2 ; i++){	
			item.setSchedule(json.optString("twoprogrammes.schedule"+(i+1)), i);
			item.setChannel(json.optString("twoprogrammes.channel"+(i+1)), i);
			item.setDescription(json.optString("twoprogrammes.description"+(i+1)), i);
			item.setIconurl(json.optString("twoprogrammes.iconurl"+(i+1)).trim(), i);
			
			//Pre-populate image cache
			ImageCache.getBitmapUri(context.getApplicationContext(), item.getIconurl(i), 
					context.getResources().getDimensionPixelSize(R.dimen.dashboard_twoprogrammes_img_width),
					context.getResources().getDimensionPixelSize(R.dimen.dashboard_twoprogrammes_img_height));
		}
		return item;
	}
	
	/**
	 * Only two local module IDs are recognised; any other ID falls through to the null return.
	 */
	private static ModuleItem createLocalModuleItem(String moduleId) {
		if (moduleId.equals("phonestatus")) {
			return new PhonestatusItem();
		} else if (moduleId.equals("devicestatus")) {
			return new DevicestatusItem();
		}
		// The null is not checked here; createModuleItem's first setter call on it throws, and
		// that caller turns the row into an ErrorItem.
		return null;
	}
	
	private static ErrorItem createErrorItem(Context context, CursorHelper cursor) {
		String status = cursor.getString("status");
		ErrorItem moduleItem;
		
		// Only the "error_wifi_sessionid" status picks the wifi-specific text with the loading
		// title. Every other status, including null, gets the generic no-data resources.
		if ("error_wifi_sessionid".equals(status)) {
			moduleItem = new ErrorItem(R.string.genericerrorstatus_layout_loading_title,
					R.string.wifierrorstatus_layout_nodata_text,
					R.string.genericerrorstatus_layout_loading_title_extended,
					R.string.wifierrorstatus_layout_nodata_text_extended);
		} else {
			// The generic case passes the same title and text resources for both pairs of
			// arguments.
			moduleItem = new ErrorItem(R.string.genericerrorstatus_layout_nodata_title,
					R.string.genericerrorstatus_layout_nodata_text,
					R.string.genericerrorstatus_layout_nodata_title,
					R.string.genericerrorstatus_layout_nodata_text);
		}
		
		// Copies only status, identity, name, the customer-specific flag, the orders and the
		// category. LayoutId, insertion time and the new-dash badge are not set on the error item.
		moduleItem.setStatus(status);
		moduleItem.setModuleID(cursor.getString("ModuleID"));
		moduleItem.setModuleType(cursor.getString("ModuleType"));
		moduleItem.setModuleName(cursor.getString("ModuleName"));
		moduleItem.setCustomerSpecific(cursor.getBoolean("CustomerSpecific"));
		moduleItem.setUserOrder(cursor.getInt("UserOrder"));
		moduleItem.setInsertionOrder(cursor.getInt("InsertionOrder"));
		moduleItem.setCategory(cursor.getString("UserCategory"));
		// Runs after the setters above, as in createModuleItem, so the error item gets an action
		// handler like a normal item.
		moduleItem.initActionHandler(context);
		
		return moduleItem;
	}
}
