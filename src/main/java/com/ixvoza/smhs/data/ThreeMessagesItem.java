/*
 * Backs a dashboard module that lists three messages, each with a sender, a body and an icon URL
 * stored in parallel three-slot arrays. On the RemoteViews path, downloadImage resolves the icons
 * through ImageCache into URIs sized to the message-feed image dimensions. On the in-app path, the
 * icons go to loadBaseImage together with a placeholder drawable. Both paths render each message
 * as the sender in bold followed by the body.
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

public class ThreeMessagesItem extends ModuleItem {
	/**
	 * Slot i of each array belongs to message i+1, and the arrays are fixed at 3 entries.
	 */
	private String[] sender;
	private String[] body;
	private String[] iconurl;

	public ThreeMessagesItem() {
		super();
		sender = new String[3];
		body = new String[3];
		iconurl = new String[3];
	}

	public void setSender(String sender, int which) {
		this.sender[which] = sender;
	}

	public String getSender(int which) {
		return sender[which];
	}

	public void setBody(String body, int which) {
		this.body[which] = body;
	}

	public String getBody(int which) {
		return body[which];
	}

	public void setIconurl(String iconurl, int which) {
		this.iconurl[which] = iconurl;
	}

	public String getIconurl(int which) {
		return iconurl[which];
	}

	@Override
    public int getLayoutResID() {
        return R.layout.dashboard_threemessages;
    }

	@Override
	public RemoteViews createSpecificRemoteView(Context appcontext,int layoutId)
	{
		// Create Views for special module
		RemoteViews moduleView = new RemoteViews(appcontext.getPackageName(), layoutId);
		// A null URI, which comes from a null or empty URL, leaves that ImageView as the layout
		// defines it.
		Uri imageUri = downloadImage(appcontext, iconurl[0]);

		if (imageUri != null)
			moduleView.setImageViewUri(R.id.threemessages_image1, imageUri);

		imageUri = downloadImage(appcontext, iconurl[1]);

		if (imageUri != null)
			moduleView.setImageViewUri(R.id.threemessages_image2, imageUri);

		imageUri = downloadImage(appcontext, iconurl[2]);

		if (imageUri != null)
			moduleView.setImageViewUri(R.id.threemessages_image3, imageUri);

		// Sender and body are joined into one HTML string. For example, sender "Support" and body
		// "Reply sent" show as Support in bold followed by Reply sent.
		moduleView.setTextViewText(R.id.threemessages_text1, Html.fromHtml( "<b>"+this.sender[0]+"</b> "+this.body[0]));

		moduleView.setTextViewText(R.id.threemessages_text2, Html.fromHtml( "<b>"+this.sender[1]+"</b> "+this.body[1]));

		moduleView.setTextViewText(R.id.threemessages_text3, Html.fromHtml( "<b>"+this.sender[2]+"</b> "+this.body[2]));

		return moduleView;
	}

	@Override
	public View createBaseModuleView(Context appcontext, View convertView, ViewGroup parent,int layoutid) {

        final String title = getModuleName();

		View preloadingView = initModuleView(appcontext, convertView, parent, layoutid, title);
		Resources resources = appcontext.getResources();
		// These are the pixel sizes of the image box, the same dimensions downloadImage uses on
		// the remote path.
		final int boxwidth = resources.getDimensionPixelSize(R.dimen.dashboard_messagefeed_image_width);
		final int boxheight = resources.getDimensionPixelSize(R.dimen.dashboard_messagefeed_image_height);

		// All three image slots share one box size and the same placeholder drawable.
		loadBaseImage(appcontext, preloadingView, R.id.threemessages_image1, iconurl[0], boxwidth, boxheight, R.drawable.threemessages_image_placeholder);
		loadBaseImage(appcontext, preloadingView, R.id.threemessages_image2, iconurl[1], boxwidth, boxheight, R.drawable.threemessages_image_placeholder);
		loadBaseImage(appcontext, preloadingView, R.id.threemessages_image3, iconurl[2], boxwidth, boxheight, R.drawable.threemessages_image_placeholder);

		// Built the same way as on the remote path, so both render paths show identical message
		// text.
		String toSetText = "<b>"+sender[0]+"</b> "+body[0];
		((TextView)preloadingView.findViewById(R.id.threemessages_text1)).setText( Html.fromHtml(toSetText));

		toSetText = "<b>"+sender[1]+"</b> "+body[1];
		((TextView)preloadingView.findViewById(R.id.threemessages_text2)).setText( Html.fromHtml(toSetText));

		toSetText = "<b>"+sender[2]+"</b> "+body[2];
		((TextView)preloadingView.findViewById(R.id.threemessages_text3)).setText( Html.fromHtml(toSetText));


		return preloadingView;
	}


	/**
	 * Returns null for a null or empty URL without calling ImageCache. Otherwise it asks
	 * ImageCache, on the application context, for a URI of the icon at the message-feed image
	 * width and height in pixels.
	 */
	private Uri downloadImage(Context appcontext, String iconurl) {
		if (iconurl != null && !iconurl.equals("")){
			Resources resources = appcontext.getResources();
			final int tmpw = resources.getDimensionPixelSize(R.dimen.dashboard_messagefeed_image_width);
			final int tmph = resources.getDimensionPixelSize(R.dimen.dashboard_messagefeed_image_height);
			Uri uri = ImageCache.getBitmapUri(appcontext.getApplicationContext(), iconurl, tmpw, tmph);
			return uri;
		}else{
			return null;
		}
	}
}
