/*
 * Shows one banner image as a dashboard module, both as widget RemoteViews and as an in-app view.
 * It sizes the image by the full-image width and height and shows a banner placeholder when no
 * image is available.
 */
package com.ixvoza.smhs.data;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.ImageCache;

public class FullImageItem extends ModuleItem {
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dashboard_fullimage;
	}

	@Override
	public RemoteViews createSpecificRemoteView(Context applicationContext,
			int res) {
		RemoteViews view = new RemoteViews(applicationContext.getPackageName(),
				res);

		// The image
		Uri imguri = null;
		// The cache is asked only for a non-null, non-empty URL; otherwise imguri stays null.
		if (getImage() != null && getImage().length() > 0) {
			imguri = ImageCache.getBitmapUri(
					applicationContext.getApplicationContext(), getImage(),
					applicationContext.getResources().getDimensionPixelSize(R.dimen.dashboard_fullimage_image_width),
					applicationContext.getResources().getDimensionPixelSize(R.dimen.dashboard_fullimage_image_height));
		}

		// A null URI, whether from a missing URL or from the cache, selects the banner
		// placeholder.
		if (imguri != null) {
			view.setImageViewUri(R.id.dashboard_fullimage_image, imguri);
		} else {
			view.setImageViewResource(R.id.dashboard_fullimage_image,
					R.drawable.dashboards_img_banner_placeholder);
		}

		return view;
	}
	
	@Override
	public View createBaseModuleView(Context appcontext, View convertedView, ViewGroup viewgroup, int layout_id) {
		
		View view = initModuleView(appcontext, convertedView, viewgroup, layout_id, getModuleName());
		
		// The in-app view uses the same size and placeholder, so both renderings fall back alike.
		loadBaseImage(appcontext, view, R.id.dashboard_fullimage_image,
				getImage(),
				appcontext.getResources().getDimensionPixelSize(R.dimen.dashboard_fullimage_image_width),
				appcontext.getResources().getDimensionPixelSize(R.dimen.dashboard_fullimage_image_height),
				R.drawable.dashboards_img_banner_placeholder);

		return view;
	}

}
