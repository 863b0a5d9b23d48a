/*
 * Turns a configuration JSON response into in-memory crumbs, then into database writes, and
 * answers queries about the parsed dashboard. processData must run first. On success it fills
 * every field from the body and sets status DATA_PROCESSING_COMPLETED; on failure it clears them
 * all and throws. addDataToDbPacker then queues two things onto the shared GlobalBulkPacker:
 * preference values, and a deletion of dashboard rows whose ModuleID is missing from the new
 * module list. Three client override flags are saved through the content resolver instead.
 * getModuleItems and getMissingAttributes combine the parsed modules with stored dashboard rows or
 * attributes, and return null until processing has completed.
 */
package com.ixvoza.smhs.database.mappers;

import android.content.ContentResolver;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.ClientApiOverrideCrumb;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.DashboardCrumb;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.ModuleCrumb;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.NewModuleCrumb;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.PollingCrumb;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.UpdatePopupPolicyCrumb;
import com.ixvoza.smhs.database.mappers.configurationCrumbs.VFUpdatesVanillaCrumb;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.utils.AdvLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationMapper extends BaseMapper {

	/**
	 * Kept here so the dashboard queries and the direct preference saves below can reach the
	 * content provider.
	 */
	private ContentResolver contentResolver;
	
	/**
	 * The fields below are set only by a successful processData and reset to null or false when it
	 * fails, so any reader that dereferences them needs processing to have succeeded first.
	 */
	private String publishTS;
	private boolean displayRefreshTime;
	private PollingCrumb polling;
	private UpdatePopupPolicyCrumb updatePopupPolicy;
	private DashboardCrumb dashboard;
	private VFUpdatesVanillaCrumb vfUpdatesVanilla;
	private String tAndC;
	private ClientApiOverrideCrumb clientApiOverride;

	public ConfigurationMapper(NetworkResponse networkResponse, ContentResolver contentResolver) {
		super(networkResponse, contentResolver);
		
		this.contentResolver = contentResolver;
	}


	@Override
	public void processData() throws NetworkMalformedDataException,	
									 UnsupportedOperationException, 
									 NetworkException {

		super.processData();
		
		try {
	
			// The whole body is parsed as one object; malformed JSON or a missing required key
			// ends up in the catch below.
			JSONObject mainJObj = new JSONObject(getNetworkResponse().getBodyString());
			
			
			/** Creating from json data crumbs structure */
			publishTS = mainJObj.getString("PublishTS");
			// PublishTS and DisplayRefreshTime use the throwing getters, so a configuration
			// without either is rejected as malformed.
			displayRefreshTime = mainJObj.getBoolean("DisplayRefreshTime");
			
			JSONObject pollingJObj = mainJObj.getJSONObject("Polling");
			
			// The Polling object itself is required, but its intervals fall back to 1440 for
			// configuration and 720 for global data when a key is missing.
			polling = new PollingCrumb(pollingJObj.optInt("Configuration", 1440),
									   pollingJObj.optInt("Global", 720));
			
			JSONObject updatePopupPolicyJObj = mainJObj.optJSONObject("UpdatePopupPolicy");
			
			// With no UpdatePopupPolicy the update prompt is non-mandatory, reminds every 1440
			// minutes and carries market version -1; when the object exists, its Mandatory key is
			// required.
			if(updatePopupPolicyJObj == null) {
				updatePopupPolicy = new UpdatePopupPolicyCrumb(false, 1440, -1); 
			} else {
				updatePopupPolicy = new UpdatePopupPolicyCrumb(updatePopupPolicyJObj.getBoolean("Mandatory"),
															   updatePopupPolicyJObj.optInt("ReminderIntervalMins", 1440),
															   updatePopupPolicyJObj.optInt("MarketVersion", -1));
			}
			
			// Read once, so every module from this response gets the same insertion time.
			long currentTime = System.currentTimeMillis();
			
			
			/** Some help vars */
			JSONObject dashboardJObj = mainJObj.getJSONObject("Dashboard");
			JSONArray modulesJsonArray;
			JSONObject moduleJObj;
			JSONObject newModuleJObj;
			// This local shadows the field and is copied into it only after the modules and
			// NewModule have both parsed.
			DashboardCrumb	dashboard;
			ModuleCrumb[] moduleCrumbs;
			NewModuleCrumb newModuleCrumb;
			
			dashboard = new DashboardCrumb();
	
			modulesJsonArray = dashboardJObj.getJSONArray("Modules");

			// Sized to the JSON array, so an empty Modules array gives an empty dashboard rather
			// than a failure.
			moduleCrumbs = new ModuleCrumb[modulesJsonArray.length()];
			
			for(int i = 0; i < modulesJsonArray.length(); i++) {
				
				moduleJObj = modulesJsonArray.getJSONObject(i);
				moduleCrumbs[i] = new ModuleCrumb();
				
				moduleCrumbs[i].setModuleID(moduleJObj.getString("ModuleID"));
				moduleCrumbs[i].setModuleType(moduleJObj.getString("ModuleType"));
				moduleCrumbs[i].setModuleName(moduleJObj.getString("ModuleName"));
				// A missing ActivationType becomes "none", which the next call maps to 0; any
				// other value maps to 1.
				String activationTypeTemp = moduleJObj.optString("ActivationType", "none");
				moduleCrumbs[i].setActivationType(activationTypeTemp);
				moduleCrumbs[i].setActivaded(activationTypeTemp.equals("none") ? 0 :1);
				// CustomerSpecific and Download default to false when absent, and Category
				// defaults to "services".
				moduleCrumbs[i].setCustomerSpecific(moduleJObj.optBoolean("CustomerSpecific"));
				moduleCrumbs[i].setCategory(moduleJObj.optString("Category", "services"));
				moduleCrumbs[i].setDownload(moduleJObj.optBoolean("Download"));
				
				// Conditions are kept as raw JSON text, or null when absent, and
				// getMissingAttributes parses that text again.
				JSONObject conditionsJobj =  moduleJObj.optJSONObject("Conditions");
				if(conditionsJobj == null) {
					moduleCrumbs[i].setConditions(null);
				} else {
					moduleCrumbs[i].setConditions(conditionsJobj.toString());
				}
				
				// The array index becomes the insertion order, keeping the server's module order;
				// for example, the third module gets 2.
				moduleCrumbs[i].setInsertionOrder(i);
				moduleCrumbs[i].setInsertionTime(currentTime);
			}
			
			dashboard.setModules(moduleCrumbs);
			
			// NewModule is required; Position defaults to "bottom" and BadgeDays to 0 when absent.
			newModuleJObj = dashboardJObj.getJSONObject("NewModule");
			newModuleCrumb = new NewModuleCrumb(newModuleJObj.optString("Position", "bottom"),
											    newModuleJObj.optInt("BadgeDays"));
			
			dashboard.setNewModuleCrumb(newModuleCrumb);
			this.dashboard = dashboard;
			
			
			JSONObject vfUpdatesVanillaJsonObject = mainJObj.optJSONObject("VFUpdatesVanilla");
			
			if(vfUpdatesVanillaJsonObject == null) {
				vfUpdatesVanilla = new VFUpdatesVanillaCrumb(null);
			} else {
				// A missing or whitespace-only DownloadUrl trims to an empty string and is stored
				// as a null URL, exactly like an absent VFUpdatesVanilla object.
				String downloadUrl = vfUpdatesVanillaJsonObject.optString("DownloadUrl").trim();
				
				if(downloadUrl.length() < 1) {
					vfUpdatesVanilla = new VFUpdatesVanillaCrumb(null);
				} else {
					vfUpdatesVanilla = new VFUpdatesVanillaCrumb(downloadUrl);
				}
			}
			
			
			// A blank or missing TandC becomes null, and addDataToDbPacker treats null as terms
			// already accepted.
			tAndC = mainJObj.optString("TandC").trim();
			
			if(tAndC.length() < 1) {
				tAndC = null;
			}
			
			/** Client api override joptions parse **/
			clientApiOverride = new ClientApiOverrideCrumb();
			
			// The override list is optional and may mix objects and plain strings; entries of
			// neither known form are ignored.
			JSONArray clientApiOverrideJArray = mainJObj.optJSONArray("ClientApiOverride");
			if(clientApiOverrideJArray != null) {
				
				for (int i = 0; i < clientApiOverrideJArray.length(); i++) {
					
					JSONObject clientOptionJobj = clientApiOverrideJArray.optJSONObject(i);
					// From an object entry only WidgetSleep is read, and only when present, so a
					// later entry overwrites an earlier one.
					if(clientOptionJobj != null) {
					
						/* If it is a Json object, take all the needed values from it */
						String widgetSleepOptionString = clientOptionJobj.optString("WidgetSleep", null);
						if(widgetSleepOptionString != null) {
							clientApiOverride.setWidgetSleep(widgetSleepOptionString);
						}
						
					} else {
						// A plain string can only switch a flag on; unknown strings and repeats
						// change nothing.
						String clientOptionString = clientApiOverrideJArray.optString(i);
						
						/* If it is a simple string, check for known possible values */
						if(clientOptionString.equals("ForceVanilla")) {
							clientApiOverride.setForceVanilla(true);
						} else if(clientOptionString.equals("DisableUpgradeThroughVFUpdates")) {
							clientApiOverride.setDisableUpgradeThroughVfupdates(true);
						}
					}
				}
			} 
			
			// Status advances only after every section has parsed, so the query methods never see
			// a half-built configuration.
			setStatus(Status.DATA_PROCESSING_COMPLETED);
			
		} catch (Exception e) {
			// Any failure clears every field, including those already set before the failing key,
			// so no partial configuration survives. The mapper is then marked ERROR and the caller
			// receives a malformed-data exception.
			publishTS = null;
			displayRefreshTime = false;
			polling = null;
			updatePopupPolicy = null;
			dashboard = null;
			vfUpdatesVanilla = null;
			tAndC = null;
			clientApiOverride = null;
			
			setStatus(Status.ERROR);

			throw new NetworkMalformedDataException("Configuration mapper failed");
		}		
	}


	@Override
	public void addDataToDbPacker(GlobalBulkPacker globalBulkPacker) {
		
		super.addDataToDbPacker(globalBulkPacker);
		
		
		// Every value here comes from the parsed fields, so this method needs a successful
		// processData; before that, the crumb fields are null.
		DBPreferences.addVarToGBPacker(globalBulkPacker, "etag_configuration", getNetworkResponse().getEtag());
		DBPreferences.addVarToGBPacker(globalBulkPacker, "publishtimestamp", publishTS);		
		DBPreferences.addVarToGBPacker(globalBulkPacker, "displayrefreshtime", displayRefreshTime);		
		DBPreferences.addVarToGBPacker(globalBulkPacker, "configinterval", polling.getConfiguration());		
		DBPreferences.addVarToGBPacker(globalBulkPacker, "globalinterval", polling.getGlobal());		
		// A mandatory update stores -1 as the reminder time; otherwise the interval is stored, for
		// example 1440 when the policy omits ReminderIntervalMins.
		DBPreferences.addVarToGBPacker(globalBulkPacker, "remindertime", 
									   updatePopupPolicy.isMandatory() ? -1 : updatePopupPolicy.getReminderIntervalMins());		
		DBPreferences.addVarToGBPacker(globalBulkPacker, "marketversion", updatePopupPolicy.getMarketVersion());
		
		// Removes only the stored rows whose IDs the new configuration no longer lists; see the
		// two-pass query below.
		addDeleteModulesNotInConfigToGBPacker(globalBulkPacker);
		
		DBPreferences.addVarToGBPacker(globalBulkPacker, "newmoduleposition", 
									   dashboard.getNewModuleCrumb().getPosition());
		DBPreferences.addVarToGBPacker(globalBulkPacker, "newmodulebadgedays", 
				   					   dashboard.getNewModuleCrumb().getBadgeDays());
		
		DBPreferences.addVarToGBPacker(globalBulkPacker, "updatesvanillaurl", vfUpdatesVanilla.getDownloadUrl());
		
		DBPreferences.addVarToGBPacker(globalBulkPacker, "termsandconditionsurl", tAndC);
		// The status is written only when there is no terms URL; when a URL is present, any stored
		// status is left as it is.
		if(tAndC == null) {
			DBPreferences.addVarToGBPacker(globalBulkPacker, "termsandconditionsstatus", "accepted");
		}
		
		// These three flags go straight to the content resolver instead of onto the packer, so
		// they are not part of the bulk batch.
		DBPreferences.saveVar(contentResolver, "forcevanilla", clientApiOverride.isForceVanilla());
		DBPreferences.saveVar(contentResolver, "disableupgradethroughvfupdates", clientApiOverride.isDisableUpgradeThroughVfupdates());
		DBPreferences.saveVar(contentResolver, "widget_sleep", clientApiOverride.getWidgetSleep());

		setStatus(Status.DATABASE_UPDATED);
	}


	
	/**
	 * 
	 * @return Module items as found by processing the fetched json data through the dashboard crumb, filtered
	 * by module type, download flag and module conditions.
	 * <br/>When a module item has a saved status in DB, the module item will be assigned the status previously
	 * found in DB; otherwise it is marked as pending or postponed according to the load mode.
	 * Return null if the data hasn't been processed yet.
	 * @throws NetworkMalformedDataException 
	 */
	public RawModuleItem[] getModuleItems(AttributeItem[] attrs, DBHelper.ModulesLoadMode modulesLoadMode) throws NetworkMalformedDataException {
		
		// Any status declared at or after DATA_PROCESSING_COMPLETED in the Status enum counts as
		// processed; any earlier status returns null.
		if(getStatus().ordinal() >= Status.DATA_PROCESSING_COMPLETED.ordinal()) {
			
			CursorHelper cursorHelper = null;
			RawModuleItem rawModuleItem;
			HashMap<String, String> currentSavedModules = new HashMap<String, String>();
			
			try {
				
				// Loads each stored dashboard row's ID and status, so a module that is already
				// known keeps its saved state instead of being reset.
				cursorHelper = new CursorHelper(contentResolver.query(
									ContentTreeProvider.DASHBOARD_URI, 
									new String[] { "ModuleID", 
												   "status"}, 
									null, 
									null, 
									null));
				
				while(cursorHelper.moveToNext()) {
					currentSavedModules.put(cursorHelper.getString("ModuleID"), 
											cursorHelper.getString("status"));
				}
				
			} catch (Exception e) {
				currentSavedModules = null;
			} finally {
				if(cursorHelper != null) {
					cursorHelper.close();
				}
			}
			
			List<RawModuleItem> moduleItems = new ArrayList<RawModuleItem>();
						
			for(ModuleCrumb moduleCrumb : dashboard.getModules()) {
								
				rawModuleItem = new RawModuleItem(moduleCrumb);
				
				/** Checking module's conditions */
				if ("Static".equals(rawModuleItem.getModuleType()) || 
					((rawModuleItem.isDownload() || rawModuleItem.areConditionsSatisfied(attrs))
						&& !"Local".equals(rawModuleItem.getModuleType()))) {
						
					// A saved status always wins; only modules with no stored row get pending or
					// postponed, depending on whether they match the requested load mode.
					String savedStatusFromDb = currentSavedModules.get(rawModuleItem.getModuleID());
					if(savedStatusFromDb == null) {
						if(rawModuleItem.isMatchingLoadMode(modulesLoadMode)) {
							rawModuleItem.setStatus("download_pending");
						} else {
							rawModuleItem.setStatus("download_postponed");
						}
					} else {
						rawModuleItem.setStatus(savedStatusFromDb);
					}

					moduleItems.add(rawModuleItem);
				} 
			}
			
			// Keeps the configuration's module order, minus the modules filtered out above.
			return moduleItems.toArray(new RawModuleItem[moduleItems.size()]);
			
		} else {
			
			return null;
		}
	}

	
	/**
	 * 
	 * @return Non-local attributes names used as module conditions by the crumb (on all modules). Attributes already
	 * stored are discarded. Local attributes are discarded too.
	 * Return null if the data hasn't been processed yet.
	 * @throws NetworkMalformedDataException
	 */
	public String[] getMissingAttributes(AttributeItem[] storedAttrs) throws NetworkMalformedDataException {
		
		if(getStatus().ordinal() >= Status.DATA_PROCESSING_COMPLETED.ordinal()) {
			
			List<String> attrNames = new ArrayList<String>();
			JSONObject conditionsJSONObject;
			JSONArray jarray;
			
			// Collects the top-level keys of every module's Conditions object as attribute names,
			// each listed once, in order of first appearance.
			for(ModuleCrumb module : dashboard.getModules()) {
	            try {
	            	if(module.getConditions() != null) {
		                conditionsJSONObject = new JSONObject(module.getConditions());
		                
		                jarray = conditionsJSONObject.names();
		                if(jarray != null) {
		                    for(int i=0; i<jarray.length(); i++) {
		                        if(!attrNames.contains((String) jarray.get(i)))
		                            attrNames.add((String) jarray.get(i));
		                    }
		                }
	            	}
	            } catch (Exception e) {
	                // One unparseable conditions string fails the whole call rather than skipping
	                // that module.
	                throw new NetworkMalformedDataException();
	            }
	        }

	        // if we found some attribute
	        if(attrNames.size() > 0) {
	            // we remove attributes already stored
	            for(AttributeItem attr : storedAttrs) {
	                // List.remove drops only the first match, which is enough because the names
	                // were de-duplicated above.
	                attrNames.remove(attr.getName());
	            }
	            
	            // we remove local attributes
	            for(String attr : ModuleItem.localAttributesNames) {
	                attrNames.remove(attr);
	            }
	        }
	        
	        // Can be empty when every needed attribute is already stored or local.
	        return attrNames.toArray(new String[attrNames.size()]);    
			
		} else {
			
			return null;
		}
	}
	

	public String getTermsAndConditions() {
		return tAndC;
	}

	
	public String getNewModulePosition() {
		String position;
		
		try {
			// Falls back to "bottom" when the dashboard or its new-module crumb is missing, for
			// example before processing or after a failed parse.
			position = dashboard.getNewModuleCrumb().getPosition();
		} catch (Exception e) {
			position = "bottom";
		}
		
		return position;
	}

	
	public int getConfigurationInterval() {
		int configurationInterval;
		
		try {
			// Returns -1 when polling is unset, which happens before processing or after a failed
			// parse.
			configurationInterval = polling.getConfiguration();
		} catch (Exception e) {
			configurationInterval = -1;
		}
		
		return configurationInterval;
	}
	
	
	public int getDataInterval() {
		int dataInterval;
		
		try {
			// Same fallback as the configuration interval: -1 when polling was never parsed.
			dataInterval = polling.getGlobal();
		} catch (Exception e) {
			dataInterval = -1;
		}
		
		return dataInterval;
	}

	
	/**
	 * This method is used to build the instruction to delete from db those module items that aren't listed
	 * in the configuration data.
	 * If no modules are listed as part of configuration, no instruction is created.
	 * @param globalBulkPacker
	 */
	private void addDeleteModulesNotInConfigToGBPacker(GlobalBulkPacker globalBulkPacker) {
		// Built in two passes: first find the stored rows outside the configured IDs, then queue a
		// delete naming exactly those rows.
		String selection = "";
		String[] selectionArgs;
		List<String> selectionArgsList = new ArrayList<String>();
		CursorHelper cursorHelper = null;
		

		try {
			/* Checking if there is any entry in the dashboard to be protected, if there is, building the where clause 
			 * accordingly, otherwise discarding the whole instruction.
			 * Pass 1: building the basic where clause. */
			
			if(dashboard.getModules().length > 0) {

				// Pass 1 adds one placeholder per configured module. For IDs A, B and C the loop
				// yields "ModuleID NOT IN (?, ?, ?, ", and the substring below drops the trailing
				// ", " before the closing parenthesis.
				selection += "ModuleID NOT IN (";
				
				for(ModuleCrumb moduleCrumb : dashboard.getModules()) {
					
					selection += "?, ";
					selectionArgsList.add(moduleCrumb.getModuleID());
				}
				
				selection = selection.substring(0, selection.length()-2);
				
				selection += ")";
			
				/* Before preparing the real deletion instruction, we query the db asking all the entries
				 * that would be deleted. */
					
				selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
				
				// This query deletes nothing itself; it only lists the stored rows that are no
				// longer configured.
				cursorHelper = new CursorHelper(contentResolver.query(ContentTreeProvider.DASHBOARD_URI, 
																	  null, 
																	  selection, 
																	  selectionArgs, 
																	  null));
			
				/* Pass 2: building the deletion where clause from the module ids found. */
				
				if(cursorHelper.getCount() > 0) {
					// Sized by the cursor count, so each fetched ID fills one slot.
					selectionArgs = new String[cursorHelper.getCount()];
					selection = "ModuleID IN (";
					int i = 0;
					while(cursorHelper.moveToNext()) {
						selection += "?, ";
						selectionArgs[i++] = cursorHelper.getString("ModuleID");
					}
					
					selection = selection.substring(0, selection.length()-2);
					selection += ")";
					
					// Nothing is queued when there are no stale rows, or when the configuration
					// lists no modules at all.
					globalBulkPacker.addDelete(ContentTreeProvider.DASHBOARD_URI, 
											   selection, 
											   selectionArgs);
				}
			}
		
		} catch (Exception e) {
			// Failures are logged and swallowed, so the caller still queues the remaining
			// preference writes, just without the deletion.
			AdvLog.stacktrace(e);
		} finally {
			if(cursorHelper != null) {
				cursorHelper.close();
			}
		}
		
	}

	
	/**
	 * 
	 * @return true if the client must use legacy API and/or behaviour
	 */
	public boolean isForceVanilla() {
		// Needs a successful processData, since clientApiOverride is only created there.
		return clientApiOverride.isForceVanilla();
	}
	
}
