/*
 * Dashboard module configured through fields: an HTML description, an alternate launch
 * description, an image reference and an image alignment. The alignment picks one of three
 * layouts. Both view builders render the chosen text through Html.fromHtml. The inherited
 * showLaunchDescription decides whether launchdescription replaces description. Each builder also
 * loads the image at the dashboard image dimensions.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.ImageCache;

public class FlexibleItem extends ModuleItem
{
	private String description;
	private String launchdescription;
	private String image;
	private String imagealign;
	
	public FlexibleItem(){}
	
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
	public int getLayoutResID () {
		// "right" gives the right-image layout, any other non-empty value the left-image layout,
		// and null or empty the no-image layout.
		return (getImagealign() != null && !"".equals(getImagealign())) ? (("right".equals(getImagealign())) ? R.layout.dashboard_flexible_rightimage : R.layout.dashboard_flexible_leftimage) : R.layout.dashboard_flexible_noimage;
	}
	
	@Override
	public RemoteViews createSpecificRemoteView(Context context, int layoutid) {
		// get a handle to the layout and update the text
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutid);
		
		Uri imguri = null;
		// Resolves a cached Uri only for a non-empty reference, sized to the dashboard image width
		// and height.
		if (getImage() != null && getImage().length() > 0)
			imguri = ImageCache.getBitmapUri(context.getApplicationContext(), getImage(), context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width), context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
		
		// With no Uri the image view keeps whatever the layout defines.
		if (imguri != null)
			views.setImageViewUri(R.id.dashboards_image_frame_img, imguri);
		// Uses the launch text when showLaunchDescription accepts it; otherwise it uses the plain
		// description; both are parsed as HTML.
		views.setTextViewText(R.id.dashboard_flexible_text, Html.fromHtml(showLaunchDescription(launchdescription) ? launchdescription : description));
	    
	    return views;
	}

	@Override
	public View createBaseModuleView(Context context, View recyclerView, ViewGroup parent, int layoutid) {
		View view = initModuleView(context, recyclerView, parent, layoutid, getModuleName());
		
		// Passes the same dimensions as the remote path, plus dashboards_img_big_placeholder as
		// the fallback drawable for loadBaseImage.
		loadBaseImage(context,view, R.id.dashboards_image_frame_img, getImage(), context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width), context.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height), R.drawable.dashboards_img_big_placeholder);
		((TextView)view.findViewById(R.id.dashboard_flexible_text)).setText(Html.fromHtml(showLaunchDescription(launchdescription) ? launchdescription : description));
		
		return view;
	}
}
