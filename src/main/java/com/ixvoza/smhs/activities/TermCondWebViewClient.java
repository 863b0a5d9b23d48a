/*
 * Keeps every terms-and-conditions link inside the activity's WebView and shows the activity's
 * loading layout while a page loads.
 */
package com.ixvoza.smhs.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TermCondWebViewClient extends WebViewClient {
    final TermCondActivity activity;

    TermCondWebViewClient(TermCondActivity termCondActivity) {
        this.activity = termCondActivity;
    }

    /**
     * Returning true after loading the URL here tells the WebView not to handle the link itself,
     * so every link opens in this same view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        webView.loadUrl(str);
        return true;
    }

    /**
     * This method shows the loading layout and onPageFinished hides it, so the layout is visible
     * from each page start until that page finishes.
     */
    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        this.activity.loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        this.activity.loadingLayout.setVisibility(View.GONE);
    }
}
