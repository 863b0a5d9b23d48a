/*
 * Holds the strings for one dashboard module, including an update-info line, and renders them
 * either as RemoteViews or as a View built into a parent. Both paths take the image from the image
 * field with a placeholder fallback, then fill the label, value, description and update-info text
 * views, so the fields must be set before either create method is called. getLayoutResID picks the
 * layout, and so which view IDs exist, from the image alignment.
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

public class ValueWithDescItem extends ModuleItem {

    private String label;
    private String value;
    private String description;
    private String launchdescription; 
    private String image;
    private String imagealign;
    /**
     * Extra text for the update-info view; unlike the other strings, a null value is replaced by
     * "" before it is rendered.
     */
    private String updateInfo;
    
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
    public String getUpdateInfo() {
	return updateInfo;
    }
    public void setUpdateInfo(String updateInfo) {
	this.updateInfo = updateInfo;
    }
    @Override
    public int getLayoutResID() {
	// Exact match on "right" only; any other value, null included, selects the left-image layout.
	return "right".equals(getImagealign()) ? R.layout.dashboard_valuewithdesc_rightimage : R.layout.dashboard_valuewithdesc_leftimage;
    }
    
    @Override
    public RemoteViews createSpecificRemoteView(Context context, int layoutResID) {
	RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutResID);
	
	Uri imguri = null;
	// A null or empty image name leaves imguri null; otherwise the cache is asked for a URI at the
	// dashboard image size in pixels.
	if (getImage()!=null && getImage().length()>0) {
	    imguri = ImageCache.getBitmapUri(context.getApplicationContext(), getImage(), context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
	}	
	
	// The placeholder appears both for a missing image name and when ImageCache returns no URI.
	if (imguri!=null){
	    updateViews.setImageViewUri(R.id.dashboards_image_frame_img, imguri);
	} else {
	    updateViews.setImageViewResource(R.id.dashboards_image_frame_img, R.drawable.dashboards_img_big_placeholder);
	}
	
	updateViews.setTextViewText(R.id.dashboard_valuewithdesc_label, Html.fromHtml(label));
	updateViews.setTextViewText(R.id.dashboard_valuewithdesc_value, Html.fromHtml(value));
	// The launch description is shown whenever showLaunchDescription accepts it; otherwise the
	// plain description is shown.
	updateViews.setTextViewText(R.id.dashboard_valuewithdesc_description, Html.fromHtml(showLaunchDescription(launchdescription) ? launchdescription : description));
	// Writes "" into the field itself, so after the first render getUpdateInfo returns "" rather
	// than null.
	if (updateInfo==null) {
	    updateInfo = "";
	}
	updateViews.setTextViewText(R.id.dashboard_valuewithdesc_updateinfo, Html.fromHtml(updateInfo));	
	
	return updateViews;
    }

    @Override
    public View createBaseModuleView(Context context, View convertView, ViewGroup parent, int layoutResID) {
	View view = initModuleView(context, convertView, parent, layoutResID, getModuleName());
	final Resources res = context.getResources();
	
	// Same pixel size and placeholder as the remote path, so both renderings match.
	loadBaseImage(context, view, R.id.dashboards_image_frame_img, getImage(), res.getDimensionPixelSize(R.dimen.dashboards_image_width), res.getDimensionPixelSize(R.dimen.dashboards_image_height), R.drawable.dashboards_img_big_placeholder);

	((TextView) view.findViewById(R.id.dashboard_valuewithdesc_label)).setText(Html.fromHtml(label));
	((TextView) view.findViewById(R.id.dashboard_valuewithdesc_value)).setText(Html.fromHtml(value));
	((TextView) view.findViewById(R.id.dashboard_valuewithdesc_description)).setText(Html.fromHtml(showLaunchDescription(launchdescription) ? launchdescription : description));
	// Same null-to-empty replacement as the remote path, so either create method may run first.
	if (updateInfo==null) {
	    updateInfo = "";
	}
	((TextView) view.findViewById(R.id.dashboard_valuewithdesc_updateinfo)).setText(Html.fromHtml(updateInfo));
	
	return view;
    }

}
