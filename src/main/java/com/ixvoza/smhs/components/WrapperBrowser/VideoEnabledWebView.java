/*
 * WebView subclass that turns on JavaScript whenever a chrome client is set. It also registers a
 * WebViewBridge under the name _VideoEnabledWebView before any content loads. Each of the four
 * load overrides calls a guard that adds the bridge the first time and then sets a flag, so later
 * loads keep that same bridge. A VideoChromeClient passed in is remembered in a field.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * WebView that enables JavaScript and registers the video bridge before the first load.
 */
public class VideoEnabledWebView extends WebView {

    /** Reference to the chromeClient */
    private VideoChromeClient chromeClient;
    /** Whether the JavaScript interface has already been added */
    private boolean interfaceAdded;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        // JavaScript is switched on here because the bridge added at load time is reachable only
        // from page scripts.
        getSettings().setJavaScriptEnabled(true);

        // Keep a reference when the client is a VideoChromeClient
        if (client instanceof VideoChromeClient) {
            // Other client types are still installed below but leave chromeClient unchanged.
            this.chromeClient = (VideoChromeClient) client;
        }

        super.setWebChromeClient(client);
    }

    public VideoEnabledWebView(final Context context) {
        super(context);
        this.interfaceAdded = false;
    }

    public VideoEnabledWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.interfaceAdded = false;
    }

    public VideoEnabledWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.interfaceAdded = false;
    }

    @Override
    public void loadData(final String data, final String mimeType, final String encoding) {
        this.addJavascriptInterfaceOnce();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding,
            final String historyUrl) {
        this.addJavascriptInterfaceOnce();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(final String url) {
        this.addJavascriptInterfaceOnce();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        this.addJavascriptInterfaceOnce();
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void addJavascriptInterfaceOnce() {
        // Adding the bridge before the first load matters, because an interface added later is
        // exposed only to pages loaded after it.
        if (!this.interfaceAdded) {
            this.addJavascriptInterface(new WebViewBridge(this), "_VideoEnabledWebView");
            this.interfaceAdded = true;
        }
    }
}
