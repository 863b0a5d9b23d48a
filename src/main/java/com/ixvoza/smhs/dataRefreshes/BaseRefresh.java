/*
 * Runs a data refresh in stages that subclasses chain together. execute optionally refreshes
 * profile attributes over the network and always reloads the url and filter attribute items from
 * the database. Subclasses then call downloadConfiguration, queue dashboard downloads as tasks on
 * the MultiThreadManager, and finish with processOperations. That last step runs the tasks and
 * writes the accumulated GlobalBulkPacker operations through the ContentResolver. The packer,
 * thread manager, request data and wifi handler are built once in the constructor and handed to
 * every queued task. Intervals and the new-module position are read lazily from preferences unless
 * downloadConfiguration has already replaced them with server values.
 */
package com.ixvoza.smhs.dataRefreshes;

import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.dataRefreshes.runnables.DashboardRunnable;
import com.ixvoza.smhs.dataRefreshes.runnables.GlobalStaticDashboardsRunnable;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.database.mappers.ConfigurationMapper;
import com.ixvoza.smhs.database.mappers.ProfileMapper;
import com.ixvoza.smhs.events.EventsList;
import com.ixvoza.smhs.events.refr.RefrArefrEvent;
import com.ixvoza.smhs.events.refr.RefrMrefrEvent;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkForceVanillaException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.exceptions.NetworkNotModifiedException;
import com.ixvoza.smhs.exceptions.NetworkTermsAndConditionsRequiredException;
import com.ixvoza.smhs.exceptions.WifiSessionidNotSetException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.network.requests.ConfigurationNetworkRequest;
import com.ixvoza.smhs.network.requests.EventsNetworkRequest;
import com.ixvoza.smhs.network.requests.NetworkRequestAdditionalData;
import com.ixvoza.smhs.network.requests.ProfileNetworkRequest;
import com.ixvoza.smhs.network.requests.WifiRequestHandler;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.MultiThreadManager;
import com.ixvoza.smhs.utils.Settings;
import com.ixvoza.smhs.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;

public abstract class BaseRefresh {

	private boolean silent;
	
	private Context context;
	private ContentResolver contentResolver;
	/**
	 * Null until first needed; getNewModulePosition fills it from preferences, or
	 * downloadConfiguration overwrites it with the server value.
	 */
	private String newModulePosition;
	/**
	 * Minutes; -1 marks "not yet known", so getConfigurationInterval reads preferences on first
	 * use and downloadConfiguration overwrites it with the server value.
	 */
	private int configInterval = -1;
	private int dataInterval = -1;
	private NetworkRequestAdditionalData networkRequestAdditionalData;
	private GlobalBulkPacker globalBulkPacker;
	private DBHelper dbHelper;
	private MultiThreadManager multiThreadManager;
	/**
	 * Read from the "imsi" preference and passed to every ProfileMapper built here.
	 */
	private String cryptKey;
	/**
	 * Null until execute loads them from the database, so the download and event methods depend on
	 * execute having run first.
	 */
	private AttributeItem[] urlAttributeItems;
	private AttributeItem[] filterAttributeItems;
	private boolean requestProfile;
	private WifiRequestHandler wifiRequestHandler;
	/**
	 * Server value from the latest configuration, compared against the stored "forcevanilla"
	 * preference in downloadConfiguration.
	 */
	private boolean forceVanilla;
	private boolean manual;
	private boolean appReferer;
	private String bearer;

	/**
	 * Set to true by execute when a profile request path runs and by processOperations when the
	 * packer had work.
	 */
	private boolean newDataLoaded;

	public BaseRefresh(Context context, String refreshType, String userAgent,
			boolean requestProfile, boolean appReferer, String bearer, boolean silent) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
		this.cryptKey = DBPreferences.loadVarAsString(this.context.getContentResolver(), "imsi", "imsi_undefined");
		this.networkRequestAdditionalData = new NetworkRequestAdditionalData(context, refreshType, userAgent);
		this.dbHelper = new DBHelper(contentResolver);
		this.globalBulkPacker = new GlobalBulkPacker(ContentTreeProvider.GLOBALDATA_URI);
		// The second argument is 1 when parallel requests are disabled in Settings, otherwise 5.
		this.multiThreadManager = new MultiThreadManager(false, (Settings.nfrDisableParallelRequests ? 1 : 5));
		this.requestProfile = requestProfile;
		this.wifiRequestHandler = new WifiRequestHandler(context);
		// Only the refresh type "man" counts as manual; this picks which event class saveRefrEvent
		// records.
		this.manual = "man".equals(refreshType);
		this.bearer = bearer;
		this.appReferer = appReferer;
		this.silent = silent;
	}
	
	protected Context getContext() {
		return context;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected ContentResolver getContentResolver() {
		return contentResolver;
	}

	public NetworkRequestAdditionalData getNetworkRequestAdditionalData() {
		return networkRequestAdditionalData;
	}

	protected DBHelper getDbHelper() {
		return dbHelper;
	}

	protected String getCryptKey() {
		return cryptKey;
	}

	protected AttributeItem[] getUrlAttributeItems() {
		return urlAttributeItems;
	}

	protected void setUrlAttributeItems(AttributeItem[] urlAttributeItems) {
		this.urlAttributeItems = urlAttributeItems;
	}

	protected AttributeItem[] getFilterAttributeItems() {
		return filterAttributeItems;
	}

	protected void setFilterAttributeItems(AttributeItem[] filterAttributeItems) {
		this.filterAttributeItems = filterAttributeItems;
	}

	public GlobalBulkPacker getGlobalBulkPacker() {
		return globalBulkPacker;
	}

	public void setGlobalBulkPacker(GlobalBulkPacker globalBulkPacker) {
		this.globalBulkPacker = globalBulkPacker;
	}

	public MultiThreadManager getMultiThreadManager() {
		return multiThreadManager;
	}

	public void setMultiThreadManager(MultiThreadManager multiThreadManager) {
		this.multiThreadManager = multiThreadManager;
	}

	protected boolean isRequestProfile() {
		return requestProfile;
	}

	protected void setRequestProfile(boolean requestProfile) {
		this.requestProfile = requestProfile;
	}

	public boolean isNewDataLoaded() {
		return newDataLoaded;
	}

	protected void setNewDataLoaded(boolean newDataLoaded) {
		this.newDataLoaded = newDataLoaded;
	}

	/**
	 * Falls back to "bottom" when no preference is stored; a null from the mapper makes the next
	 * call read preferences again.
	 */
	protected String getNewModulePosition() {
		if (newModulePosition == null) {
			newModulePosition = DBPreferences.loadVarAsString(getContentResolver(), "newmoduleposition",
					"bottom");
		}
		return newModulePosition;
	}

	/**
	 * Default 1440 minutes; any negative value, including one received from the server, causes
	 * preferences to be read again on the next call.
	 */
	protected int getConfigurationInterval() {
		if (configInterval < 0) {
			configInterval = DBPreferences.loadVarAsInt(getContentResolver(), "configinterval", 1440);
		}
		return configInterval;
	}

	/**
	 * Default 720 minutes, cached the same way as the configuration interval.
	 */
	protected int getDataInterval() {
		if (dataInterval < 0) {
			dataInterval = DBPreferences.loadVarAsInt(getContentResolver(), "globalinterval", 720);
		}
		return dataInterval;
	}

	public WifiRequestHandler getWifiRequestHandler() {
		return wifiRequestHandler;
	}

	protected boolean isManual() {
		return manual;
	}

	protected void setManual(boolean manual) {
		this.manual = manual;
	}

	protected boolean isAppReferer() {
		return appReferer;
	}

	protected void setAppReferer(boolean appReferer) {
		this.appReferer = appReferer;
	}

	protected String getBearer() {
		return bearer;
	}

	protected void setBearer(String bearer) {
		this.bearer = bearer;
	}
	
	public boolean isSilent() {
		return silent;
	}

	/**
	 * With requestProfile set, attributes already in the database (max sequence above zero) are
	 * refreshed one expired attribute at a time. Otherwise a single global profile request fetches
	 * them all. newDataLoaded becomes true in both branches, even when the server answers
	 * not-modified. The attribute reload at the end runs regardless, so subclasses that pass
	 * requestProfile false still get url and filter items.
	 */
	public void execute() throws Exception {

		if (isRequestProfile()) {

			// Get attributes max sequence
			int maxSequence = getDbHelper().getProfileAttributesMaxSequence();
			if (maxSequence > 0) {

				// Get Expired Attributes
				String[] expiredAttributes = getDbHelper().getProfileExpiredAttributes(System.currentTimeMillis());

				// Foreach expired
				for (String expiredAttribute : expiredAttributes) {
					// Each attribute has its own try, so one failed request is logged and the
					// remaining expired attributes are still fetched.
					try {

						// Profile attribute request
						ProfileNetworkRequest profileRequest = new ProfileNetworkRequest(
								getNetworkRequestAdditionalData(), expiredAttribute, wifiRequestHandler);
						NetworkResponse networkResponse = profileRequest.execute();

						// If modified
						if (!networkResponse.isNotModified()) {

							// Map the new data
							ProfileMapper mapper = new ProfileMapper(networkResponse, contentResolver, getCryptKey());
							mapper.processData();
							mapper.saveExpiredAttributeIntoDB(getContentResolver());

							// If OpCo or service plan type
							if (expiredAttribute.equals("OpCo")) {
								// Reloads the request data from the database so later requests in
								// this refresh carry the new OpCo or service plan type.
								getNetworkRequestAdditionalData().loadOpco(getDbHelper());
							} else if (expiredAttribute.equals("ServicePlanType")) {
								getNetworkRequestAdditionalData().loadServicePlanType(getDbHelper());
							}
						}
					} catch (Exception e) {
						AdvLog.stacktrace(e, "Failed to retrieve attibute [" + expiredAttribute + "]");
					}
				}

				// New data
				setNewDataLoaded(true);
			}
			// Only if there are no attributes
			else {

				// Global profile request
				ProfileNetworkRequest profileRequest = new ProfileNetworkRequest(getNetworkRequestAdditionalData(), 
						wifiRequestHandler);
				// Unlike the per-attribute loop, a failure here is not caught and propagates out
				// of execute.
				NetworkResponse networkResponse = profileRequest.execute();

				// If modified
				if (!networkResponse.isNotModified()) {

					// Map the new data
					ProfileMapper mapper = new ProfileMapper(networkResponse, contentResolver, getCryptKey());
					mapper.processData();
					mapper.saveGlobalIntoDB(getContentResolver());

					// OpCo and service plan type
					getNetworkRequestAdditionalData().loadOpco(getDbHelper());
					getNetworkRequestAdditionalData().loadServicePlanType(getDbHelper());
				}

				// New data
				setNewDataLoaded(true);
			}

		}

		// Recover from DB
		setUrlAttributeItems(getDbHelper().getProfileAttributes("url"));
		setFilterAttributeItems(getDbHelper().getProfileAttributes("filter"));
	}

	/**
	 * Needs execute to have loaded the url and filter attributes first. A 304 becomes
	 * NetworkNotModifiedException. Otherwise the mapper's intervals, module position and
	 * force-vanilla flag replace the cached fields. The configuration is added to the packer and
	 * any filter attributes the configuration needs but the database lacks are fetched. The method
	 * returns the module items filtered by the filter attributes.
	 */
	protected RawModuleItem[] downloadConfiguration(DBHelper.ModulesLoadMode modulesLoadMode)
			throws NetworkNotModifiedException, NetworkMalformedDataException, NetworkException, ClientProtocolException,
			IOException, NetworkTermsAndConditionsRequiredException, NetworkErrorException,
			WifiSessionidNotSetException {
		// Make request
		ConfigurationNetworkRequest configSimpleRequest = new ConfigurationNetworkRequest(
				getNetworkRequestAdditionalData(), getUrlAttributeItems());
		NetworkResponse networkResponse = configSimpleRequest.execute();

		// If not modified
		if (networkResponse.isNotModified()) {
			// Callers treat this as a control-flow signal; OobeRefresh catches it and skips all
			// writes.
			throw new NetworkNotModifiedException();
		}
		// Map the data and prepare it
		else {

			// Map the new data
			ConfigurationMapper mapper = new ConfigurationMapper(networkResponse, getContentResolver());
			mapper.processData();

			// Intervals
			configInterval = mapper.getConfigurationInterval();
			dataInterval = mapper.getDataInterval();

			// New module position
			newModulePosition = mapper.getNewModulePosition();

			// Force vanilla
			forceVanilla = mapper.isForceVanilla();

			// If we receive terms and conditions and it's not accepted
			if (mapper.getTermsAndConditions() != null
					&& !"accepted".equals(DBPreferences.loadVarAsString(
							getContentResolver(), "termsandconditionsstatus",
							"request"))) {

				// Save URL
				DBPreferences.saveVar(getContentResolver(), "termsandconditionsurl",
						mapper.getTermsAndConditions());

				// Exception
				throw new NetworkTermsAndConditionsRequiredException(mapper.getTermsAndConditions());

			}
			// Force vanilla has changed
			else if (forceVanilla != DBPreferences.loadVarAsBoolean(contentResolver, "forcevanilla")) {
				// DB Packer from mapper
				mapper.addDataToDbPacker(getGlobalBulkPacker());
				// The configuration data is already in the packer before the throw, so a caller
				// that still processes the packer keeps it; missing attributes and module items
				// are skipped.
				throw new NetworkForceVanillaException();
			}

			// DB Packer from mapper
			mapper.addDataToDbPacker(getGlobalBulkPacker());

			// Check if there are missing attributes
			String[] missingAttributes = mapper.getMissingAttributes(filterAttributeItems);
			// New attributes get sequence numbers after the current maximum, and only modified
			// responses consume one. Example: max 4 and two modified responses save with 5 and 6.
			// The filter items are reloaded afterwards so getModuleItems sees them.
			if (missingAttributes.length > 0) {

				// Get attributes max sequence
				int seq = getDbHelper().getProfileAttributesMaxSequence();

				// Foreach missing
				for (String missingAttribute : missingAttributes) {
					try {
						// Profile attribute request
						ProfileNetworkRequest profileRequest = new ProfileNetworkRequest(
								getNetworkRequestAdditionalData(), missingAttribute, wifiRequestHandler);
						NetworkResponse networkResponseAtt = profileRequest.execute();

						// If modified
						if (!networkResponseAtt.isNotModified()) {

							// Map the new data
							ProfileMapper profileMapper = new ProfileMapper(networkResponseAtt, contentResolver,
									getCryptKey());
							profileMapper.processData();
							profileMapper.saveMissingAttributeIntoDB(getContentResolver(), ++seq);

						}
					} catch (Exception e) {
						// A failed attribute is logged and skipped; the loop continues with the
						// next one.
						AdvLog.stacktrace(e, "Failed to retrieve attibute [" + missingAttribute + "]");
					}
				}

				// Recover from DB
				setFilterAttributeItems(getDbHelper().getProfileAttributes("filter"));
			}

			// Return module items
			return mapper.getModuleItems(filterAttributeItems, modulesLoadMode);
		}
	}

	/**
	 * Selects Static modules in category "default" or "default-fixed" and queues a single
	 * GlobalStaticDashboardsRunnable for that subset with the stored etag (null when none is
	 * saved). The task is queued even when the subset is empty.
	 */
	protected void addDefaultGlobalStaticDashboardsToDownloadQueue(RawModuleItem[] moduleItems) {
		// Get default static dashboard module items
		List<RawModuleItem> defaultModuleItemList = new ArrayList<RawModuleItem>();
		for (RawModuleItem rawModuleItem : moduleItems) {
			if ("Static".equals(rawModuleItem.getModuleType())
					&& ("default".equals(rawModuleItem.getCategory())
							|| "default-fixed".equals(rawModuleItem.getCategory()))) {
				defaultModuleItemList.add(rawModuleItem);
			}
		}
		// Reassigns only the local parameter; the caller's array is unchanged.
		moduleItems = defaultModuleItemList.toArray(new RawModuleItem[defaultModuleItemList.size()]);

		String etag = DBPreferences.loadVarAsString(getContentResolver(),
				"etag_static_dashboards_default", null);
		getMultiThreadManager().addTask(new GlobalStaticDashboardsRunnable(getGlobalBulkPacker(),
				getNetworkRequestAdditionalData(), contentResolver, getUrlAttributeItems(), moduleItems, etag));
	}

	protected void addServicesGlobalStaticDashboardsToDownloadQueue(RawModuleItem[] moduleItems) {
		// Services static dashboards are queued only when Utils.isICS() is true, using their own
		// stored etag.
		if (Utils.isICS()) {

			// Get services static dashboard module items
			List<RawModuleItem> servicesModuleItemList = new ArrayList<RawModuleItem>();
			for (RawModuleItem rawModuleItem : moduleItems) {
				if ("Static".equals(rawModuleItem.getModuleType())
						&& ("services".equals(rawModuleItem.getCategory()))) {
					servicesModuleItemList.add(rawModuleItem);
				}
			}
			moduleItems = servicesModuleItemList.toArray(new RawModuleItem[servicesModuleItemList.size()]);

			String etag = DBPreferences.loadVarAsString(getContentResolver(),
					"etag_static_dashboards_services", null);
			getMultiThreadManager().addTask(new GlobalStaticDashboardsRunnable(getGlobalBulkPacker(),
					getNetworkRequestAdditionalData(), contentResolver, getUrlAttributeItems(), moduleItems, etag));
		}
	}

	/**
	 * Static modules the configuration still lists under "services" are downloaded individually
	 * when the stored module's category is already "default". Modules absent from the database
	 * (getModule returns null) are skipped.
	 */
	protected void addStaticModulesMovedToDefaultToDownloadQueue(RawModuleItem[] moduleItems) {
		if (Utils.isICS()) {

			// Get static dashboard module items
			for (RawModuleItem rawModuleItem : moduleItems) {

				// Check that it is a static dashboards in Services
				if ("Static".equals(rawModuleItem.getModuleType())
						&& "services".equals(rawModuleItem.getCategory())) {

					// Check the MODULE in database
					ModuleItem mod = dbHelper.getModule(getContext(), rawModuleItem.getModuleID());

					// It was moved to Dashboards/Default
					if (mod != null && "default".equals(mod.getCategory())) {
						getMultiThreadManager().addTask(
								new DashboardRunnable(getGlobalBulkPacker(), getNetworkRequestAdditionalData(),
										contentResolver, getUrlAttributeItems(), getFilterAttributeItems(),
										rawModuleItem, getWifiRequestHandler()));
					}
				}
			}
		}
	}

	protected void addNonStaticModulesToDownloadQueue(RawModuleItem[] moduleItems) {
		for (RawModuleItem rawModuleItem : moduleItems) {
			// Static modules are left to the global static tasks. A non-static module in
			// "services" is queued only when Utils.isICS() is true; any other non-static module is
			// always queued.
			if (!"Static".equals(rawModuleItem.getModuleType())
					&& (Utils.isICS() || !"services".equals(rawModuleItem.getCategory()))) {
				getMultiThreadManager().addTask(
						new DashboardRunnable(getGlobalBulkPacker(), getNetworkRequestAdditionalData(),
								contentResolver, getUrlAttributeItems(), getFilterAttributeItems(), rawModuleItem,
								getWifiRequestHandler()));
			}
		}
	}

	/**
	 * Gives every dashboard row whose UserOrder is still null the insertion order computed for the
	 * current new-module position.
	 */
	protected void updateNewModulePositionOrder() {
		// Update new modules
		int newModuleOrder = dbHelper.getNewModulePositionInsertionOrder(getNewModulePosition());
		ContentValues contentValues = new ContentValues();
		contentValues.put("UserOrder", newModuleOrder);
		getContentResolver().update(ContentTreeProvider.DASHBOARD_URI, contentValues,
				"UserOrder IS NULL", null);
	}

	/**
	 * When customised, only rows lacking a UserCategory receive the server Category, preserving
	 * user choices. Otherwise every row is overwritten. The statement runs through a query on
	 * RAWQUERY_URI.
	 */
	protected void updateUserCategory(boolean customised) {
		// Copy the category into the user category
		String sSQL = "UPDATE dboard SET UserCategory = Category";

		// If it's customised now
		if (customised) {
			sSQL += " WHERE UserCategory IS NULL";
		}

		// Invoke
		getContentResolver().query(ContentTreeProvider.RAWQUERY_URI, null, sSQL, null, null);
	}

	/**
	 * Jitter of about plus or minus three hours, or zero when randomization is disabled in
	 * Settings. Example: nextInt returns 100, minus 180 gives -80 minutes, which is -4,800,000 ms.
	 */
	private long calculateRandomFactorMillis() {
		if (Settings.nfrDisableRandomization) {
			return 0;
		}

		// Calculate config next refresh
		Random random = new Random();
		long moreOrLess = random.nextInt(60 * 6); // 0 - 360
		moreOrLess -= 180; // 6 hours => (-180) - 180
		moreOrLess *= 60 * 1000; // Minutes to millis
		return moreOrLess;
	}

	protected long calculateNextAutomaticConfigRefreshTime() {
		long randomFactorMillis = calculateRandomFactorMillis();
		// Interval minutes to milliseconds. Example: the default 1440 gives 86,400,000 ms (24
		// hours), then the jitter is added to the current time.
		long configurationMillis = getConfigurationInterval() * 60 * 1000;
		return System.currentTimeMillis() + configurationMillis + randomFactorMillis;
	}

	protected long calculateNextAutomaticDataRefreshTime() {
		long randomFactorMillis = calculateRandomFactorMillis();
		// Example: the default 720 minutes gives 43,200,000 ms (12 hours) before jitter.
		long globalIntervalMillis = getDataInterval() * 60 * 1000;
		return System.currentTimeMillis() + globalIntervalMillis + randomFactorMillis;
	}

	/**
	 * Tasks run first so their results are in the packer before it is applied. Ordering and
	 * user-category updates happen only when the packer had operations. last_refresh_time is saved
	 * every time, even when nothing changed.
	 */
	protected void processOperations() {
		// Run queued download tasks
		getMultiThreadManager().process(true);

		// DB Packer from Global Packer and others
		if (getGlobalBulkPacker().hasOperations()) {
			getGlobalBulkPacker().process(getContentResolver());

			// Update new modules
			boolean customised = DBPreferences.loadVarAsBoolean(getContentResolver(), "customised");
			if (customised) {
				updateNewModulePositionOrder();
			}
			updateUserCategory(customised);
			setNewDataLoaded(true);
		}

		// Last refresh
		DBPreferences.saveVar(getContentResolver(), "last_refresh_time", System.currentTimeMillis());
	}

	public void sendEvents() {
		// SEND EVENTS
		try {
			// Events are sent only after execute has loaded a non-empty set of url attributes.
			if (urlAttributeItems != null && urlAttributeItems.length > 0) {
				EventsList events = dbHelper.getEventsList();

				if (events.size() > 0) {

					// Send
					String jobjEventsString = events.getJsonObject().toString();
					AdvLog.i("Sending events", jobjEventsString);

					EventsNetworkRequest eventsRequest = new EventsNetworkRequest(networkRequestAdditionalData, urlAttributeItems,
							wifiRequestHandler, jobjEventsString);
					NetworkResponse eventsResponse = eventsRequest.execute();

					// Delete
					if (eventsResponse.getStatusCode() == 204) {
						dbHelper.deleteEvents();
					}
				}
			}

		} catch (Exception e) {
			AdvLog.stacktrace(e, "Sending events");
		}
	}

	/**
	 * Records the refresh duration as the current time minus startTime, as a manual or automatic
	 * event depending on the refresh type. Example: started 1500 ms ago gives 1500.
	 */
	public void saveRefrEvent(long startTime, boolean ok) {
		if (isManual()) {
			dbHelper.saveEvent(getContext(), new RefrMrefrEvent(getBearer(), isAppReferer(), System.currentTimeMillis()
					- startTime, ok));
		} else {
			dbHelper.saveEvent(getContext(), new RefrArefrEvent(getBearer(), isAppReferer(), System.currentTimeMillis()
					- startTime, ok));
		}
	}
}
