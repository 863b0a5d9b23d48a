/*
 * Holds a final reference to the VideoEnabledWebView that registers it.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

public class WebViewBridge {
	final VideoEnabledWebView webView;

	public WebViewBridge(final VideoEnabledWebView webView) {
		this.webView = webView;
	}

}
