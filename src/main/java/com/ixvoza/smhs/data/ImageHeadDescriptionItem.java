/*
 * Renders a dashboard module with one image, three HTML headlines and a description text, either
 * as widget RemoteViews or as an in-app view. The imagealign value places the image on the left or
 * the right. Both renderings pick the body text by the same rule: when the module's ActionHandler
 * reports event type 0 and a launch description is set, it replaces the normal description.
 * mActionHandler from ModuleItem must therefore exist before either view is built.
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

public class ImageHeadDescriptionItem extends ModuleItem {

	/**
	 * Headlines 0, 1 and 2 feed the headline1, headline2 and headline3 views; the getter and
	 * setter accept only those indices.
	 */
	private String[] headline = new String[3];
	private String description;
	private String launchdescription;
	private String image;
	private String imagealign;
	
	
	public String getHeadline(int index) {
		return headline[index];
	}

	public void setHeadline(String headline,int index) {
		this.headline[index] = headline;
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

	public void setLaunchdescription(String launchDescription) {
		this.launchdescription = launchDescription;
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
		// Only the exact, case-sensitive value "right" picks the right-image layout; null or any
		// other value, such as "Right", gives the left-image layout.
		return "right".equals(getImagealign()) ? R.layout.dashboard_imageheaddescription_rightimage: R.layout.dashboard_imageheaddescription_leftimage;
	}

	@Override
	public RemoteViews createSpecificRemoteView(Context applicationContext,
			int res) {
		RemoteViews view = new RemoteViews(applicationContext.getPackageName(),
				res);


		// The image
		Uri imguri = null; 
		// The image is fetched at the dashboards image size only for a non-empty URL, and any null
		// result falls back to the big placeholder.
		if (getImage()!=null && getImage().length() > 0) {
			imguri = ImageCache.getBitmapUri(applicationContext.getApplicationContext(), getImage(),
					applicationContext.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),
					applicationContext.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height));
		}
		
		if (imguri!=null) {
			view.setImageViewUri(R.id.dashboards_image_frame_img, imguri);
		} else {
			view.setImageViewResource(R.id.dashboards_image_frame_img, R.drawable.dashboards_img_big_placeholder);
		}
		
		
		// Each headline is parsed as HTML before it is set.
		view.setTextViewText(R.id.dashboard_imageheaddescription_headline1, Html
				.fromHtml(headline[0]));
		view.setTextViewText(R.id.dashboard_imageheaddescription_headline2, Html
				.fromHtml(headline[1]));
		view.setTextViewText(R.id.dashboard_imageheaddescription_headline3, Html
				.fromHtml(headline[2]));
		
		// event type 0 shows the launch description when one is set
		if (mActionHandler.getEventType() == 0 && launchdescription!=null && !launchdescription.equals("")) {
			view.setTextViewText(R.id.dashboard_imageheaddescription_text,Html.fromHtml(launchdescription));  
		} else {
			// Otherwise, including event type 0 with an empty or null launch description, the
			// normal description is shown.
			view.setTextViewText(R.id.dashboard_imageheaddescription_text,Html.fromHtml(description));
		}

		return view;
	}
	
	@Override
	public View createBaseModuleView(Context appcontext, View convertedView, ViewGroup viewgroup, int layout_id) {

		View view = initModuleView(appcontext, convertedView, viewgroup, layout_id, getModuleName());
		
		loadBaseImage(appcontext, view,
				R.id.dashboards_image_frame_img,
				getImage(),
				appcontext.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),
				appcontext.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height),
				-1);

		loadBaseImage(appcontext, view,
				R.id.dashboards_image_frame_img,
				getImage(),
				appcontext.getResources().getDimensionPixelSize(R.dimen.dashboards_image_width),
				appcontext.getResources().getDimensionPixelSize(R.dimen.dashboards_image_height),
				R.drawable.dashboards_img_big_placeholder);
		
		((TextView) view.findViewById(R.id.dashboard_imageheaddescription_headline1)).setText(Html
				.fromHtml(headline[0]));
		
		((TextView) view.findViewById(R.id.dashboard_imageheaddescription_headline2)).setText(Html
				.fromHtml(headline[1]));
		
		((TextView) view.findViewById(R.id.dashboard_imageheaddescription_headline3)).setText(Html
				.fromHtml(headline[2]));
		
		// Same choice as in the widget path, applied to the in-app TextView.
		if (mActionHandler.getEventType() == 0 && launchdescription!=null && !launchdescription.equals("")) {
			((TextView) view.findViewById(R.id.dashboard_imageheaddescription_text)).setText(Html.fromHtml(launchdescription));
		} else {
			((TextView) view.findViewById(R.id.dashboard_imageheaddescription_text)).setText(Html.fromHtml(description));
		}
		
		return view;
	}



}
