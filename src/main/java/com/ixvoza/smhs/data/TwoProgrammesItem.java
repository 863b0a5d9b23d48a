/*
 * Backs a dashboard module that shows a headline and two programme entries, each with a schedule,
 * channel, description and icon URL held in parallel two-slot arrays. createSpecificRemoteView
 * fills a RemoteViews and resolves icons through ImageCache via downloadImage.
 * createBaseModuleView fills the view from initModuleView and hands the icons to loadBaseImage
 * with a large placeholder. Every text field goes through Html.fromHtml, and a null field is
 * written as an empty string, so earlier text in the view is always replaced.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.ImageCache;

public class TwoProgrammesItem extends ModuleItem {
	private String headline;
	/**
	 * Index 0 is the first programme and index 1 the second. The arrays are sized 2, so any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	private String[] schedule;
	private String[] channel;
	private String[] description;
	private String[] iconurl;

    public TwoProgrammesItem()
    {
    	super();
        this.schedule = new String[2];
        this.channel = new String[2];
        this.description = new String[2];
        this.iconurl = new String[2];
    }

    public String getHeadline() {
        return this.headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSchedule(int which) {
        return this.schedule[which];
    }

    public void setSchedule(String schedule, int which) {
        this.schedule[which] = schedule;
    }

    public String getChannel(int which) {
        return this.channel[which];
    }

    public void setChannel(String channel, int which) {
        this.channel[which] = channel;
    }

    public String getDescription(int which) {
        return this.description[which];
    }

    public void setDescription(String description, int which) {
        this.description[which] = description;
    }

    public String getIconurl(int which) {
        return this.iconurl[which];
    }

    public void setIconurl(String iconurl, int which) {
        this.iconurl[which] = iconurl;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.dashboard_twoprogrammes;
    }

    @Override
    public RemoteViews createSpecificRemoteView(Context appcontext, int layoutid){
        // Create Views for special module
    	RemoteViews moduleView = new RemoteViews(appcontext.getPackageName(), layoutid);

    	// A null or empty URL yields no URI, and ImageCache is not called.
    	Uri imageUri = downloadImage( appcontext, this.iconurl[0]);
		if (imageUri != null)
			moduleView.setImageViewUri(R.id.twoprogrammes_image1, imageUri);
		// Without a URI the image is made INVISIBLE rather than GONE, so it keeps its place in the
		// layout.
		moduleView.setViewVisibility(R.id.twoprogrammes_image1, imageUri == null ? View.INVISIBLE : View.VISIBLE);

		// Unlike the gauge modules, null text is written as an empty string instead of being
		// skipped, which clears any earlier content.
		moduleView.setTextViewText(R.id.twoprogrammes_schedule1, this.schedule[0] != null ? Html.fromHtml(this.schedule[0]) : "");
		moduleView.setTextViewText(R.id.twoprogrammes_channel1, this.channel[0] != null ? Html.fromHtml(this.channel[0]) : "");
		moduleView.setTextViewText(R.id.twoprogrammes_description1, this.description[0] != null ? Html.fromHtml(this.description[0]) : "");

    	imageUri = downloadImage( appcontext, this.iconurl[1]);
		if (imageUri != null)
			moduleView.setImageViewUri(R.id.twoprogrammes_image2, imageUri);
		moduleView.setViewVisibility(R.id.twoprogrammes_image2, imageUri == null ? View.INVISIBLE : View.VISIBLE);

		moduleView.setTextViewText(R.id.twoprogrammes_schedule2, this.schedule[1] != null ? Html.fromHtml(this.schedule[1]) : "");
		moduleView.setTextViewText(R.id.twoprogrammes_channel2, this.channel[1] != null ? Html.fromHtml(this.channel[1]) : "");
		moduleView.setTextViewText(R.id.twoprogrammes_description2, this.description[1] != null ? Html.fromHtml(this.description[1]) : "");
		// The headline is set last but follows the same null-to-empty rule.
		moduleView.setTextViewText(R.id.twoprogrammes_headline, this.headline != null ?  Html.fromHtml(this.headline) : "");

		return moduleView;
    }

    @Override
    public View createBaseModuleView(Context appcontext,View convertView, ViewGroup parent,int layoutid){
    	final String title = getModuleName();

        // initModuleView receives convertView and the module name as the title and returns the
        // view whose children are filled by id below.
        View preloadingView = initModuleView(appcontext, convertView, parent,  layoutid, title);
        // Both images use this box size, read from the same dimensions that downloadImage uses on
        // the remote path.
        int boxwidth = appcontext.getResources().getDimensionPixelSize(R.dimen.dashboard_twoprogrammes_img_width);
		int boxheight = appcontext.getResources().getDimensionPixelSize(R.dimen.dashboard_twoprogrammes_img_height);

    	 // Create Views for special module
		 loadBaseImage(appcontext, preloadingView, R.id.twoprogrammes_image1, this.iconurl[0], boxwidth, boxheight, R.drawable.land_dashboards_img_big_placeholder);
		 ((TextView)preloadingView.findViewById(R.id.twoprogrammes_schedule1)).setText(this.schedule[0] != null ?  Html.fromHtml(this.schedule[0]) : "");
		 ((TextView)preloadingView.findViewById(R.id.twoprogrammes_channel1)).setText(this.channel[0] != null ? Html.fromHtml(this.channel[0]) : "");
		 ((TextView)preloadingView.findViewById(R.id.twoprogrammes_description1)).setText(this.description[0] != null ? Html.fromHtml(this.description[0]) : "");

		 // The second programme repeats the first one's steps using the index-1 slots, the same
		 // box size and the same placeholder.
		 loadBaseImage(appcontext, preloadingView, R.id.twoprogrammes_image2, this.iconurl[1], boxwidth, boxheight, R.drawable.land_dashboards_img_big_placeholder);
		 ((TextView)preloadingView.findViewById(R.id.twoprogrammes_schedule2)).setText(this.schedule[1] != null ? Html.fromHtml(this.schedule[1]) : "");
		 ((TextView)preloadingView.findViewById(R.id.twoprogrammes_channel2)).setText(this.channel[1] != null ? Html.fromHtml(this.channel[1]) : "");
		 ((TextView)preloadingView.findViewById(R.id.twoprogrammes_description2)).setText(this.description[1] != null ? Html.fromHtml(this.description[1]) : "");

		 ((TextView)preloadingView.findViewById(R.id.twoprogrammes_headline)).setText(this.headline != null ? Html.fromHtml(this.headline) : "");
		return preloadingView;
    }
    /**
     * Returns null for a null or empty URL. Otherwise it asks ImageCache, on the application
     * context, for a URI of the icon at the programme image width and height in pixels.
     */
    private Uri downloadImage(Context appcontext, String iconurl) {
		if (iconurl != null && !iconurl.equals("")) {
			Resources resources = appcontext.getResources();
			final int tmpw = resources.getDimensionPixelSize(R.dimen.dashboard_twoprogrammes_img_width);
			final int tmph = resources.getDimensionPixelSize(R.dimen.dashboard_twoprogrammes_img_height);
			Uri uri = ImageCache.getBitmapUri(appcontext.getApplicationContext(), iconurl, tmpw, tmph);
			return uri;
		} else {
			return null;
		}
	}
}
