/*
 * Steers the host activity's WebView and turns the outcome of each load into activity state. Web
 * URLs are reloaded with headers the activity builds, and other schemes go to an action handler.
 * An error flag is cleared when a page starts and set on a load error, and at page finish it picks
 * between the error state and the web state. A clean finish also syncs cookies, tracks the SSPID
 * cookie and may start a data refresh. The remaining overrides keep the base behaviour and add
 * logging.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.log.FileLogger;
import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostState;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.network.ConnectionErrorEvent;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.ConnectionState;
import com.ixvoza.smhs.util.NetworkUtils;

public class HostWebViewClient extends WebViewClient {
	/**
	 * Reset at every page start, so a failure on an earlier load does not mark a later page as
	 * failed.
	 */
	private boolean hasError = false;
	private HostActivity activity;

	public HostWebViewClient(HostActivity activity) {
		super();
		this.activity = activity;
	}

    @Override
	public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        FileLogger.info("Load Resource: %s", url);
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		FileLogger.info("Override Url Loading: %s", url);

		// Only http and https URLs are loaded in the WebView, explicitly and with the headers the
		// activity builds from its config.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			activity.getWebView().loadUrl(url, activity.buildHeaders(activity.getAppConfig(), false));
		} else {
			// Other schemes, such as mailto: or tel:, are handed to ActionHandler instead of being
			// loaded.
			ActionHandler actionHandler = new ActionHandler(activity.getApplicationContext(), url, null, null, null, null, false, false);
			actionHandler.performAction(ViewType.APP);
    	}

		// Returning true in both branches stops the WebView's own load of the URL, since the web
		// branch has already started one.
		return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        hasError = false;
        FileLogger.info("Page Started: %s", url);
    }

    @Override
	public void onPageFinished(WebView view, String url) {
        FileLogger.info("Page Finished: %s", url);

    	if (hasError) {
    		activity.setState(HostState.ERROR);
        } else {
        	boolean sspidFound;

        	activity.getSessionManager().syncCookies();
        	activity.setState(HostState.WEB);
        	sspidFound = activity.getSessionManager().hasCookie(url, "SSPID");

        	// A refresh starts only when SSPID newly appears: terms accepted, no SSPID at the
        	// previous finish, one present now, network connected, and a big or small widget view.
        	if (SettingsStore.getBoolean(activity.getContentResolver(), "termsandconditionsaccepted") && !activity.isSspidFound() && sspidFound && NetworkUtils.getConnectionState(activity.getBaseContext()) == ConnectionState.CONNECTED
        			&& (activity.getViewType() == ViewType.WIDGET_BIG || activity.getViewType() == ViewType.WIDGET_SMALL)) {
        		Navigator.startDataRefresh(activity.getApplicationContext(), true, false, ViewType.APP);
        	}

        	// Saved after the check, so the next finish compares against this page's result.
        	activity.setSspidFound(sspidFound);

        	if (FileLogger.isEnabled()) {
	        	try {
	        		// Only when file logging is on, this passes the page's full HTML to a
	        		// page-side processHTML function.
	        		view.loadUrl("javascript:window.VFStartAPI.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				} catch (Exception ex) {
					FileLogger.logExceptionWithMessage(ex, "Unable to print HTML");
				}
        	}
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	hasError = true;

    	SmapiManager.sendEvent(new ConnectionErrorEvent(NetworkUtils.getBearer(activity.getApplicationContext()),
    											   		ViewType.APP, errorCode, description, failingUrl));

    	FileLogger.error("Received Error: %d, %s, %s", errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    	super.onReceivedHttpAuthRequest(view, handler, host, realm);
        FileLogger.info("Received Http Auth Request");
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    	super.onReceivedLoginRequest(view, realm, account, args);
        FileLogger.info("Received Login Request");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    	// The base handler cancels the request, so a certificate error still stops the load.
    	super.onReceivedSslError(view, handler, error);
        FileLogger.info("Received Ssl Error");
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
    	super.onFormResubmission(view, dontResend, resend);
        FileLogger.info("Form Resubmission");
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    	super.onUnhandledKeyEvent(view, event);
        FileLogger.info("Unhandled Key Event");
    }
}
