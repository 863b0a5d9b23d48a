/*
 * Holds the strings for one dashboard module and renders them either as RemoteViews or as a View
 * built into a parent. Both render paths take the image from the image field, fall back to a
 * placeholder drawable when there is none, and fill the label, value and description text views
 * from the same fields. The setters must therefore be called before either create method.
 * getLayoutResID picks the layout, and so the set of view IDs, from the image alignment.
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

public class ValueWithDateItem extends ModuleItem {

    /**
     * Label, value and the shown description all go through Html.fromHtml, so they may hold simple
     * HTML markup.
     */
    private String label;
    private String value;
    private String description;
    private String launchdescription;
    private String image;
    private String imagealign;
    public String getLabel() {
	return label;
    }
    public void setLabel(String label) {
	this.label = label;
    }
    public String getValue() {
	return value;
    }
    public void setValue(String value) {
	this.value = value;
    }
    public String getDescription() {
	return description;
    }
    public void setDescription(String description) {
	this.description = description;
    }
    public String getLaunchdescription() {
	return launchdescription;
    }
    public void setLaunchdescription(String launchdescription) {
	this.launchdescription = launchdescription;
    }
    public String getImage() {
	return image;
    }
    public void setImage(String image) {
	this.image = image;
    }
    public String getImagealign() {
	return imagealign;
    }
    public void setImagealign(String imagealign) {
	this.imagealign = imagealign;
    }
    @Override
    public int getLayoutResID() {
	// Only the exact string "right" picks the right-image layout; null, "Right" or "left" all give
	// the left-image layout.
	return "right".equals(getImagealign()) ? R.layout.dashboard_valuewithdate_rightimage : R.layout.dashboard_valuewithdate_leftimage;
    }
    
    @Override
    public RemoteViews createSpecificRemoteView(Context context, int layoutResID) {
	RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutResID);
	
	Uri imguri = null;
	// An image name of null or "" skips the cache lookup and leaves imguri null; otherwise the
	// cache is asked for a URI at the dashboard image width and height in pixels.
	if (getImage()!=null && getImage().length()>0) {
	    imguri = ImageCache.getBitmapUri(context.getApplicationContext(), getImage(), context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
	}
	
	
	// The placeholder is used both when no image name is set and when ImageCache returns no URI.
	if (imguri!=null){
	    updateViews.setImageViewUri(R.id.dashboards_image_frame_img, imguri);
	} else {
	    updateViews.setImageViewResource(R.id.dashboards_image_frame_img, R.drawable.dashboards_img_big_placeholder);
	}
	
	updateViews.setTextViewText(R.id.dashboard_valuewithdate_label, Html.fromHtml(label));
	updateViews.setTextViewText(R.id.dashboard_valuewithdate_value, Html.fromHtml(value));
	updateViews.setTextViewText(R.id.dashboard_valuewithdate_description, Html.fromHtml(showLaunchDescription(launchdescription) ? launchdescription : description));	
	
	return updateViews;
    }

    @Override
    public View createBaseModuleView(Context context, View convertView, ViewGroup parent, int layoutResID) {
	// initModuleView receives convertView and parent and returns the view whose child views are
	// filled below.
	View view = initModuleView(context, convertView, parent, layoutResID, getModuleName());	
	final Resources res = context.getResources();
	
	// Uses the same pixel size and placeholder as the remote path, so both renderings show the
	// image the same way.
	loadBaseImage(context, view, R.id.dashboards_image_frame_img, getImage(), res.getDimensionPixelSize(R.dimen.dashboards_image_width), res.getDimensionPixelSize(R.dimen.dashboards_image_height), R.drawable.dashboards_img_big_placeholder);

	((TextView) view.findViewById(R.id.dashboard_valuewithdate_label)).setText(Html.fromHtml(label));
	((TextView) view.findViewById(R.id.dashboard_valuewithdate_value)).setText(Html.fromHtml(value));
	((TextView) view.findViewById(R.id.dashboard_valuewithdate_description)).setText(Html.fromHtml(showLaunchDescription(launchdescription) ? launchdescription : description));
	
	return view;
    }

    
}
