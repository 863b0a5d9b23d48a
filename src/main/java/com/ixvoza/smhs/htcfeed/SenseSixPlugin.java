/*
 * Supplies stories to the BlinkFeed timeline: the library instantiates TimelineProvider, injects a
 * context and asks it for a timeline. When dashboards exist and the last reload is older than the
 * session timeout, the provider triggers a data refresh. It then blocks until a broadcast reports
 * the refresh finished or five minutes pass. After that it turns each successful full-image or
 * flexible module into a story. Each module story's click is routed through
 * HtcClickReceiverActivity via wrapUrls, and an empty result becomes a single tile that opens the
 * app. The static helpers set titles, publisher and actions and build resource URLs.
 */
package com.ixvoza.smhs.htcfeed;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;

import com.app.log.FileLogger;
import com.htc.blinkfeed.BlinkFeed;
import com.htc.blinkfeed.annotation.BlinkFeedPlugin;
import com.htc.blinkfeed.annotation.Inject;
import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.dashboard.ModuleList;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.dashboard.widgets.FlexibleModule;
import com.ixvoza.smhs.dashboard.widgets.FullImageModule;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.util.ImageUrlUtils;
import com.ixvoza.smhs.util.Navigator;

import java.util.LinkedList;
import java.util.List;

@BlinkFeedPlugin(icon = R.drawable.ic_launcher_start, label = R.string.app_name, name = "Sample Portal", timelineProvider = SenseSixPlugin.TimelineProvider.class)
public class SenseSixPlugin
{
    /**
     * Seed passed to generateRandomId for the placeholder story's id.
     */
    private static final String EMPTY_HTCFEED_ID = "EmptyBlinkfeed";

    /**
     * Retrieves the BlinkFeed content and creates a list of {@link Story} elements
     *
     * @see Story
     */
    public static class TimelineProvider implements com.htc.blinkfeed.provider.TimelineProvider<String>
    {
        @Inject(name = "context")
        public Context mContext;
        
        @Override
        public Timeline getTimeline(Account account, String locale, String id)
        {
            List<Story> itemList = null;

            Timeline result = null;
            ContentResolver contentResolver = mContext.getContentResolver();

            // Without dashboards the method returns a null timeline.
            if(!ContentDatabase.hasDashboards(contentResolver))
            {
                FileLogger.warn("Blink Feed cannot load data because the widget is not activated");
            }
            else
            {
                long lastUpdateTime = SettingsStore.getLong(contentResolver, "blinkfeed_last_reload", 0L);

                // Throttles reloads: a null timeline is returned until the time since the stored
                // reload exceeds AppConfig.sessionTimeoutMillis. Example: a stored value of 0
                // (never reloaded) makes the difference the current epoch time, so the first call
                // goes ahead.
                if((System.currentTimeMillis() - lastUpdateTime) > AppConfig.sessionTimeoutMillis)
                {
                    // The timestamp is saved before the refresh runs, so another call made during
                    // the wait, or after a failed refresh, is throttled too.
                    SettingsStore.putLong(contentResolver, "blinkfeed_last_reload", System.currentTimeMillis());

                    // Local monitor shared by this thread and the receiver; the wait below
                    // releases it, so onReceive can take it and notify.
                    final Object lock = new Object();

                    final IntentFilter filter = new IntentFilter("feed_refresh_terminated");
                    final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent)
                        {
                            FileLogger.info("Feed refresh Terminated.");
                            // Notifies under the lock and unregisters itself, so one broadcast
                            // wakes the waiting call once.
                            synchronized(lock)
                            {
                                lock.notify();
                                context.unregisterReceiver(this);
                            }
                        }
                    };

                    mContext.registerReceiver(refreshReceiver, filter);

                    // The refresh is started while this thread holds the lock, so a broadcast that
                    // arrives at once blocks in onReceive until wait releases the monitor, and the
                    // notification cannot slip past before the wait.
                    synchronized(lock)
                    {
                        // this is the trigger to start the refresh
                        Navigator.startDataRefresh(mContext, false, true, ViewType.HTCFEED);
                        try
                        {
                            // Waits at most 5 × 60000 ms = 300000 ms, or five minutes. The code
                            // after this runs the same way on notify and on timeout, reading
                            // whatever modules are stored at that point.
                            lock.wait(5 * 60000L);
                            FileLogger.info("Feed Lock notified or expired");
                        }
                        catch(InterruptedException e)
                        {
                            FileLogger.logExceptionWithMessage(e, "Feed lock interrupted");
                            mContext.unregisterReceiver(refreshReceiver);
                            // On interruption the receiver is removed here and result is still
                            // null.
                            return result;
                        }
                    }
                    
                    FileLogger.info("Parsing modules...");
                    ModuleList modulesList = ContentDatabase.getMyServiceModules(mContext);
                    // Created before the null check, so the empty-tile branch below always has a
                    // list to fill.
                    itemList = new LinkedList<Story>();
                    if(modulesList != null)
                    {
                        FileLogger.info("modulesList count %d", modulesList.size());

                        // A single exception ends the loop but keeps the stories built so far.
                        try
                        {
                            for(DashboardWidget module : modulesList)
                            {
                                ActionHandler actionHandler = new ActionHandler(mContext, module);

                                if(module instanceof FullImageModule)
                                {
                                    FullImageModule fullImageModule = (FullImageModule)module;
                                    // Only modules with error code "ok" and a non-empty image URL
                                    // become stories; the others are skipped without logging.
                                    if("ok".equals(fullImageModule.getErrorCode()))
                                    {
                                        String imageUrl = fullImageModule.getImageUrl();
                                        if(!TextUtils.isEmpty(imageUrl))
                                        {
                                            Story item = new Story();
                                            item.setHighlight(true);
                                            item.setCreated(System.currentTimeMillis());
                                            item.setId(Long.toString(ImageUrlUtils.generateIdFromEntry(fullImageModule)));

                                            // Requests a 576×230 image, used as the high-quality
                                            // cover of a highlighted photo story.
                                            final String finalImageUrl = ImageUrlUtils.buildImageUrl(imageUrl, 576, 230, "blinkfeed");

                                            // Photo - set image, action and icon
                                            item.getCover().setHighQualityImage(finalImageUrl);
                                            setActionAndIcon(mContext, fullImageModule.getWidgetId(), item, actionHandler);
                                            setPublisher(mContext, item);
                                            item.setType(Story.Type.PHOTO);
                                            
                                            itemList.add(item);
                                        }
                                    }
                                }
                                else if(module instanceof FlexibleModule)
                                {
                                    FlexibleModule flexibleModule = (FlexibleModule)module;
                                    // Unlike the photo branch, the image URL is not checked for
                                    // emptiness. It goes to buildImageUrl as is, at 342×342 for a
                                    // low-quality tile cover, and setTitle joins the title and
                                    // description.
                                    if("ok".equals(flexibleModule.getErrorCode()))
                                    {
                                        Story item = new Story();
                                        item.setHighlight(true);
                                        item.setCreated(System.currentTimeMillis());
                                        item.setId(Long.toString(ImageUrlUtils.generateIdFromEntry(flexibleModule)));

                                        final String finalImageUrl = ImageUrlUtils.buildImageUrl(flexibleModule.getImageUrl(), 342, 342, "blinkfeed");

                                        // Tile - set image, action and icon
                                        item.getCover().setLowQualityImage(finalImageUrl);
                                        setActionAndIcon(mContext, flexibleModule.getWidgetId(), item, actionHandler);
                                        setTitle(item, flexibleModule.getTitle(), flexibleModule.getDescription());
                                        setPublisher(mContext, item);

                                        itemList.add(item);
                                    }
                                }
                            }
                        }
                        catch(Exception ex)
                        {
                            FileLogger.logExceptionWithMessage(ex, "Error creating HTC feed");
                        }
                    }

                    // Also reached when modulesList is null, or when the loop threw before any
                    // story was added.
                    if(itemList.isEmpty())
                    {
                        FileLogger.info("Feed data is empty. showing empty tile");
                        final Story emptyTile = new Story();
                        emptyTile.setHighlight(true);
                        emptyTile.setId(Long.toString( ImageUrlUtils.generateRandomId(EMPTY_HTCFEED_ID)));

                        setPublisher(mContext, emptyTile);

                        try
                        {
                            // Uses the app's launcher intent; any failure getting it is swallowed,
                            // and the tile stays without an action.
                            emptyTile.setAction(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()));
                        }
                        catch(Exception ex)
                        {
                            // the empty tile is shown without an action
                        }

                        itemList.add(emptyTile);
                    }
                    else
                    {
                        FileLogger.info("Returning %d story(ies)", itemList.size());
                    }

                    // Stories are added in module order; when no module produced one, the empty
                    // tile is the only story.
                    result = BlinkFeed.createTimeline();
                    FileLogger.info("stories counter %s", itemList.size());
                    for(Story item : itemList)
                    {
                        result.addStory(item);
                    }
                }
                else
                {
                    FileLogger.info("Refresh time not met, returning null timeline");
                }
            }
            return result;
        }
    }

    /**
     * Set story action and icon
     * 
     * @param story
     * @param actionHandler
     */
    public static final void setActionAndIcon(Context context, String moduleId, Story story, ActionHandler actionHandler)
    {
        // A null story or handler leaves the story unchanged. The action is the wrapped intent
        // with a null view name, so HtcClickReceiverActivity falls back to the feed view; on
        // click, the module id decides what opens.
        if(story != null && actionHandler != null)
        {
            story.setAction(HtcClickReceiverActivity.wrapUrls(context, moduleId, actionHandler.getActionUrl(), actionHandler.getFetchUrl(), null));
            actionHandler.resolveActionTarget();
        }
    }

    /**
     * Set story titles
     * 
     * @param story
     * @param title
     * @param subtitle
     */
    public static final void setTitle(Story story, String title, String subtitle)
    {
        // Strips HTML from both parts and joins them as "title - subtitle". If only one part is
        // non-empty, it is used alone; if both are empty, the title is set to null. Example:
        // "<b>Sale</b>" and "Today" give "Sale - Today".
        String titleStr = null;
        if(!TextUtils.isEmpty(title))
        {
            titleStr = Html.fromHtml(title).toString();
        }

        if(!TextUtils.isEmpty(subtitle))
        {

            if(!TextUtils.isEmpty(titleStr))
            {
                titleStr = titleStr.concat(" - " + Html.fromHtml(subtitle).toString());
            }
            else
            {
                titleStr = Html.fromHtml(subtitle).toString();
            }
        }
        story.setTitle(titleStr);
    }

    /**
     * Set story publisher
     * 
     * @param context
     * @param story
     */
    public static final void setPublisher(Context context, Story story)
    {
        // Every story shows the app's name as its publisher.
        story.getPublisher().setName(context.getString(R.string.app_name));
    }

    public static final String getResourceUrl(Context context, int resId)
    {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }

    public static final String getDrawableUrl(Context context, String drawable)
    {
           return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/drawable/" + drawable;
    }
}
