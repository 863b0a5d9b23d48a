/*
 * Bridge exposed to WebView JavaScript. Page scripts can ask which action type a fetch/action URL
 * pair would produce, launch that pair, toggle the host's action bar through ActionBarListener,
 * and read the app's version name. Each URL call builds a new ActionHandler in dashboard mode with
 * no module name, so these launches send no tracking event.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.app.log.FileLogger;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.util.PackageUtils;

public class JsInterface {

	private Context mContext;

	private ActionHandler mActionHandler;

	private ActionBarListener mWrapperListener;

	public JsInterface(Context context, ActionBarListener listener) {
		this.mContext = context;
		mWrapperListener = listener;
	}

	@JavascriptInterface
	public int getActionInfo(String fUrl, String aUrl) {
		FileLogger.info("Fetchurl [%s], actionurl[%s]", fUrl, aUrl);
		// The argument order is swapped because the constructor takes the action URL before the
		// fetch URL; the call returns -1 when nothing resolves.
		mActionHandler = new ActionHandler(mContext, aUrl, fUrl, null, null, null, false, false);
		mActionHandler.resolveActionTarget();
		return mActionHandler.getActionType();
	}

	@JavascriptInterface
	public void performAction(String fUrl, String aUrl) {

		FileLogger.info("Fetchurl [%s], actionurl[%s]", fUrl, aUrl);

		mActionHandler = new ActionHandler(mContext, aUrl, fUrl, null, null, null, false, false);
		// The handler resolves and launches in one call, trying the fetch-URL fallback if no
		// activity handles the intent.
		mActionHandler.performAction(ViewType.APP);

	}

	@JavascriptInterface
	public void showActionBar() {
		FileLogger.info("Wrapper show action bar");
		mWrapperListener.showActionBar();
	}

	@JavascriptInterface
	public void hideActionBar() {
		FileLogger.info("Wrapper hide action bar");
		mWrapperListener.hideActionBar();
	}

	@JavascriptInterface
	public void processHTML(String html) {
		FileLogger.info("Process HTML %s", html);
	}

	@JavascriptInterface
	public String getVersion() {
		return PackageUtils.getVersionName(mContext);
	}
	
}
