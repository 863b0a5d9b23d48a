/*
 * Builds the list of HTC feed items from the stored modules, at most once per configured refresh
 * interval. loadModules records the reload time, starts the refresh service and blocks on a lock
 * until a FEED_REFRESH_TERMINATED broadcast arrives or five minutes pass. It then reads the
 * modules through DBHelper and maps each eligible one to a feed item class chosen by its concrete
 * type. Image items get sized URLs from getImageUrl and every item gets a random id from getId. A
 * refreshed result with no items becomes one empty-feed tile; null is returned when no refresh was
 * due or the wait was interrupted.
 */
package com.ixvoza.smhs.htcfeed;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;

import com.htc.feedframework.HtcFeedData;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.data.FlexibleItem;
import com.ixvoza.smhs.data.FullImageItem;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.ModulesList;
import com.ixvoza.smhs.data.ThreeGaugesItem;
import com.ixvoza.smhs.data.ThreeGaugesPlusValueItem;
import com.ixvoza.smhs.data.ValueWithDateItem;
import com.ixvoza.smhs.data.ValueWithDescItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.ActionHandler;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.PhoneManager;
import com.ixvoza.smhs.utils.Settings;
import com.ixvoza.smhs.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class HtcFeed {
    /**
     * Square size appended to the image URLs of description, date and flexible items.
     */
    public static final int SQUARE_IMAGE_WIDTH = 342;
    public static final int SQUARE_IMAGE_HEIGHT = 342;
    
    /**
     * Size appended to the image URL of full-image items.
     */
    public static final int FULL_IMAGE_WIDTH = 576;
    public static final int FULL_IMAGE_HEIGHT = 230;
    
    /**
     * Action of the broadcast that loadModules waits for after starting the refresh.
     */
    public static final String FEED_REFRESH_TERMINATED = "feed_refresh_terminated";
    
    /**
     * Used for the content resolver, the receiver registration and every feed item built.
     */
    private Context mContext;
    
    public HtcFeed(Context context) {
        mContext = context;
    }

    /**
     * Obtains the url of the image
     * @param path the url of the image
     * @param widthDesired the desired width
     * @param heightDesired the desired height
     * @return a string containing the image url to download
     */
    public static String getImageUrl(String path, int widthDesired, int heightDesired) {
        // Stays null when Utils.isStringEmpty reports the path empty, so callers get null rather
        // than a URL.
        String url = null;
        
        // Check the parameters
        if (!Utils.isStringEmpty(path)) {
            // Create image URI
            StringBuffer sb = new StringBuffer(path);

            // Append the desired size to the URI
            sb.append(path.contains("?") ? '&' : '?');
            sb.append("width=").append(widthDesired);
            sb.append("&height=").append(heightDesired);

            AdvLog.d("Image Url is " + sb.toString());

            url = sb.toString();
        }
        
        return url;
    }
    
    /**
     * Method that will:
     * 1) Refresh feed if it it's the case
     * 2) Load feed modules from DB
     * 3) Create an HtcFeedData based on each of the modules found in DB
     * 
     * @return The list of HtcFeedData that will be displayed by blinkfeed
     */
    public List<HtcFeedData> loadModules(){
        // Stays null on the interrupted path and when no refresh is due, so callers see null, not
        // an empty list, in those cases.
        List<HtcFeedData> fullData = null;
        final ContentResolver cr = mContext.getContentResolver();
        
        // With no stored value the default 0 makes the elapsed time the whole epoch time, so the
        // first call refreshes.
        long lastRefresh = DBPreferences.loadVarAsLong(cr, "blinkfeed_last_reload", 0);
        
        // Refresh only when the configured refresh time has passed since the last reload
        if (System.currentTimeMillis() - lastRefresh > Settings.nfrHtcBlinkfeedRefreshTime) {
            // Saved before the wait, so a call made while this refresh is running, or after an
            // interrupted one, finds the interval not yet passed and returns null.
            DBPreferences.saveVar(cr, "blinkfeed_last_reload", System.currentTimeMillis());
            // Shared by this thread and the receiver: the receiver notifies it and this thread
            // waits on it.
            final Object lock = new Object();
            IntentFilter intentFilter = new IntentFilter(FEED_REFRESH_TERMINATED);
            BroadcastReceiver br = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context context, Intent intent) {

                    AdvLog.i("Feed refresh Terminated.");
                    // The service is started while loadModules holds this lock, and wait releases
                    // it, so the receiver cannot notify before the wait begins and the wake-up is
                    // not lost.
                    synchronized (lock) {
                        lock.notify();
                        context.unregisterReceiver(this);
                    }
                }
            };
            // Registered without a handler, so onReceive runs on the main thread; loadModules must
            // run on another thread or the wait always lasts the full timeout.
            mContext.registerReceiver(br, intentFilter);
            
            //This will request the service to refresh the Stats immediately.
            synchronized (lock) {
                IntentLauncher.RefreshServiceIL.automatic(mContext);
                try {
                    // Wait for the Service to finish
                    lock.wait(300000); // 5 minutes in ms will force release the lock.
                    // Reached both on the broadcast and on the timeout; the code does not tell
                    // them apart and reads the modules either way.
                    AdvLog.i("Feed Lock notified or expired");
                } catch (InterruptedException e) {
                    // Let it go
                    AdvLog.stacktrace(e, "Feed lock interrupted");
                    
                    // Returns null with the new reload time already saved, so no retry happens
                    // until the interval passes again.
                    return fullData;
                }
            }
            
            // Loads every module, passing the current international roaming state to
            // DBHelper.getModules.
            DBHelper dbHelper = new DBHelper(mContext.getContentResolver());
            // Load modules
            ModulesList modulesList = dbHelper.getModules(mContext, DBHelper.ModulesLoadMode.EVERYTHING, PhoneManager.isInternationalRoaming(mContext));
            
            // Anonymous LinkedList subclass whose add logs each item before adding it.
            fullData = new LinkedList<HtcFeedData>() {
                public boolean add(HtcFeedData obj) {
                    AdvLog.d("Adding feed data to list " + obj);
                    return super.add(obj);
                };
            };
            
            // If modules are not null, create an HtcFeedData for each module
            if (modulesList != null) {
                try {
                    for (ModuleItem module : modulesList) {
                        // Only modules of type Dynamic, or Static with category default-fixed,
                        // that are not showing the welcome state produce items; others leave
                        // feedData null and add nothing.
                        HtcFeedData feedData = null;
    
                        // Built for every module, including ones the filter below skips.
                        ActionHandler actionHandler = new ActionHandler(mContext, module.getActionUrl(),
                                module.getFetchUrl(), module.getModuleID(),
                                module.getModuleName(), module.getLayoutID());
                        // Check if it's a refreshable one
                        if (("Dynamic".equals(module.getModuleType()) || ("Static".equals(module.getModuleType()) && "default-fixed".equals(module.getCategory())))
                            && ! module.getShowWelcome()) { 
                            
                            // Full Image type of module
                            if (module instanceof FullImageItem) {
                                FullImageItem fullImage = (FullImageItem)module;
                                // A full-image module with an empty image yields no item.
                                if (!Utils.isStringEmpty(fullImage.getImage())) {
                                    feedData = new HtcFeedDataFullImage(getId(module), getImageUrl(fullImage.getImage(), FULL_IMAGE_WIDTH, FULL_IMAGE_HEIGHT),
                                                mContext, actionHandler, module.getModuleID());
                                }
                            } 
                            
                            // Square Image with description
                            else if (module instanceof ValueWithDescItem) {
                                ValueWithDescItem obj = (ValueWithDescItem)module;

                                String label = obj.getLabel();
                                // An empty label adds nothing, so the text starts at the value;
                                // otherwise the label is followed by one space.
                                if (TextUtils.isEmpty(label)) label = ""; else label += " ";
                                // Example: label "Data", value "2 GB" and update info "updated"
                                // give "Data 2 GB - updated".
                                feedData = new HtcFeedDataImageWithDesc(getId(module), 
                                        getImageUrl(obj.getImage(), SQUARE_IMAGE_WIDTH, SQUARE_IMAGE_HEIGHT), 
                                        label + obj.getValue() + " - " + obj.getUpdateInfo(), R.drawable.vodafone_htc_area_background_red, 
                                        mContext, actionHandler, module.getModuleID());
                            }
                            
                            // Image with date
                            else if (module instanceof ValueWithDateItem) {
                                ValueWithDateItem val = (ValueWithDateItem)module;
                                
                                String label = val.getLabel();
                                if (TextUtils.isEmpty(label)) label = ""; else label += " ";
                                // Same shape as the description item, but the description takes
                                // the place of the update info.
                                feedData = new HtcFeedDataImageWithDesc(getId(module), 
                                        getImageUrl(val.getImage(), SQUARE_IMAGE_WIDTH, SQUARE_IMAGE_HEIGHT), 
                                        label + val.getValue() + " - " + val.getDescription(),
                                        R.drawable.vodafone_htc_area_background_red,
                                        mContext, actionHandler, module.getModuleID());
                            }
                            
                            // Flexible Item
                            else if (module instanceof FlexibleItem) {
                                FlexibleItem flexItem = (FlexibleItem)module;

                                // Text is the module name, then " - ", then the description; no
                                // label is used.
                                HtcFeedData flexHtcFeedData = new HtcFeedDataImageWithDesc(getId(module), 
                                        getImageUrl(flexItem.getImage(), SQUARE_IMAGE_WIDTH, SQUARE_IMAGE_HEIGHT), 
                                        flexItem.getModuleName() + " - " + flexItem.getDescription(), R.drawable.vodafone_htc_area_background_red,
                                        mContext, actionHandler, module.getModuleID());
                                 
                                feedData = flexHtcFeedData;
                            } 
                            
                            // Gauges
                            else if (module instanceof ThreeGaugesItem) {
                                // Gauge modules can add several text items, so they call
                                // fullData.add themselves instead of relying on the single add
                                // after the type checks.
                                ThreeGaugesItem threeGauges = (ThreeGaugesItem)module;

                                String htmlText = threeGauges.getUpdateinfo();
                                
                                //  Gauges Plus Values
                                if (module instanceof ThreeGaugesPlusValueItem) {
                                    // If available, show the additional info before showing gauges
                                    String stringValue4 = ((ThreeGaugesPlusValueItem) module).getStringvalue4();
                                    
                                    // The extra value comes first; with no update info it stands
                                    // alone, otherwise the update info, with markup stripped by
                                    // Html.fromHtml, follows after " - ".
                                    if (!Utils.isStringEmpty(stringValue4)) {
                                        String x;
                                        
                                        if (Utils.isStringEmpty(htmlText)) {
                                            x = stringValue4;
                                        } else {
                                            x = stringValue4 + " - " + Html.fromHtml(htmlText);
                                        }
                                       
                                        feedData = new HtcFeedDataTextOnly(getId(module), x,
                                                    R.drawable.vodafone_htc_area_background_red,
                                            mContext, actionHandler, module.getModuleID());
                                        // Added here because feedData is overwritten by the gauge
                                        // loop below.
                                        fullData.add(feedData);
                                    }
                                }
                                
                                // Example: with string values "Calls", "" and "SMS", only indices
                                // 0 and 2 yield items, such as "Calls 10 - info" and "SMS 5 -
                                // info".
                                for (int i=0; i<3; i++) {
                                   String y = threeGauges.getStringvalue(i);
                                   if (!Utils.isStringEmpty(y)) {
                                       String x = y + " " + ((ThreeGaugesItem)module).getValue(i);

                                       if (!Utils.isStringEmpty(htmlText)) {
                                           x += (" - " + Html.fromHtml(htmlText));   
                                       }

                                       feedData = new HtcFeedDataTextOnly(getId(module), x, 
                                               R.drawable.vodafone_htc_area_background_red, mContext, actionHandler, module.getModuleID());
                                       fullData.add(feedData);
                                   }
                                   // Cleared on every pass so the add after the type checks does
                                   // not add the last gauge item a second time.
                                   feedData = null;
                                }
                            }
                        }         
                        // Null for filtered-out modules, full images without an image, and gauge
                        // modules.
                        if (feedData != null) {
                            fullData.add(feedData);
                        }
                    }
                }
                catch (Exception e) {
                    // An exception ends the loop; items already added are kept and returned.
                    AdvLog.stacktrace(e, "Error creating HTC feed");
                }
            }
            
            // A refresh that produced no items still returns one tile that opens the app.
            if (fullData.isEmpty()) {
                AdvLog.d("Feed data is empty. showing empty tile");
                HtcFeedData emptyTile = new HtcFeedDataEmptyFeed(getId("EmptyBlinkfeed"), R.drawable.vodafone_htc_area_background_red, mContext);
                fullData.add(emptyTile);
            } else {
                AdvLog.d("Returning " + fullData.size() + " feed(s)");
            }
        }
        else { // Refresh time not met
            AdvLog.d("Refresh time not met, returning null feedData");
        }
        
        return fullData;        
    }
 
  /**
   * Delegates to the string overload, whose result does not depend on the module.
   */
  public static final long getId(ModuleItem module) {
      return getId(module.getModuleID());
  }
  
  public static final long getId(String moduleId) {
      // Math.random() is in [0, 1), so the result lies from 0 up to Long.MAX_VALUE; each call
      // gives a new id, even for the same module.
      return Math.round(Math.random() * Long.MAX_VALUE);
  }
}
