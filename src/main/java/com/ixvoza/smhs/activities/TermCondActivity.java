/*
 * Shows the terms page in a WebView inside a frame, with a label, an OK button and, for mandatory
 * terms, a cancel button. Acceptance or refusal is written to SettingsStore under one key and
 * returned as the activity result. Acceptance also sends an AcceptTermsEvent and starts a data
 * refresh. The WebView is kept across configuration changes that the activity handles in place: it
 * is detached and re-added each time. Its state goes through the saved-instance bundle.
 */
package com.ixvoza.smhs.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.oobox.AcceptTermsEvent;
import com.ixvoza.smhs.dashboard.TermsAndConditions;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;

/**
 * T&C pop up view
 */
public class TermCondActivity extends Activity {

    @Bind(R.id.termsandcondsWebviewLayout) FrameLayout mWebViewLayout;
    @Bind(R.id.bt_cancel) Button mBtCancel;
    @Bind(R.id.bt_ok) Button mBtOk;
    @Bind(R.id.termsandconds_loading) FrameLayout loadingLayout;
    @Bind(R.id.termsandconds_label) TextView termsAndCondsLabel;

    private TermsAndConditions termsManager;
    /**
     * Resolved once in onCreate, then passed to the UI refresh, the accept event and the data
     * refresh.
     */
    private ViewType appType;

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termscond);
        ButterKnife.bind(this);

        try {
            // A missing extra makes valueOf(null) throw, as does an unknown name; both fall back
            // to WIDGET_BIG.
            appType = ViewType.valueOf(getIntent().getStringExtra("app"));
        }catch(Exception e){
            appType  = ViewType.WIDGET_BIG;
        }

        loadTermsView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadTermsView(){
        // A fresh TermsAndConditions is read on every call, so a configuration change picks up the
        // current label and mandatory flag.
        this.termsManager = new TermsAndConditions(getContentResolver());

        // The WebView is built and its URL loaded only on the first call; later calls reuse it
        // with its page intact.
        if(webView == null) {
            webView = new WebView(this);
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);

            String url = this.termsManager.getUrl();
            FileLogger.info("Url TerAndCond: %s", url);
            // A null or empty URL leaves the WebView blank.
            if(!TextUtils.isEmpty(url)){
                webView.loadUrl(url);
            }

            webView.setWebViewClient(new TermCondWebViewClient(this));
        }
        // addView would fail if the view still had a parent, which is why onConfigurationChanged
        // removes it before calling this method again.
        mWebViewLayout.addView(webView);

        // This runs on every call, including each configuration change handled in place.
        Navigator.startUiRefresh(this, appType);

        if(termsManager.getLabel() == null)
            termsAndCondsLabel.setText(R.string.app_name);
        else
            termsAndCondsLabel.setText(termsManager.getLabel());

        // Cancel is shown only for mandatory terms; otherwise GONE also removes it from the layout
        // space.
        if(termsManager.isMandatory())
            mBtCancel.setVisibility(View.VISIBLE);
        else
            mBtCancel.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the change itself instead of being
        // recreated.
        if(webView != null)
            mWebViewLayout.removeView(webView);
        loadTermsView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // webView is set by the time this runs, because onCreate calls loadTermsView, which
        // creates it.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back press counts as refusal for mandatory terms and as acceptance otherwise; either
        // handler has already called finish before the default handling runs.
        if(termsManager.isMandatory())
            cancelClick();
        else
            okClick();
        super.onBackPressed();
    }

    /**
     * Stores that the terms were not accepted, sets the result and closes, so the result reaches
     * the caller.
     */
    @OnClick(R.id.bt_cancel)
    public void cancelClick(){
        SettingsStore.putBoolean(getContentResolver(), "termsandconditionsaccepted", false);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Stores acceptance, reports it, and starts a data refresh. Like cancelClick, it closes the
     * activity.
     */
    @OnClick(R.id.bt_ok)
    public void okClick(){
        SettingsStore.putBoolean(getContentResolver(), "termsandconditionsaccepted", true);
        setResult(RESULT_OK);
        SmapiManager.sendEvent(new AcceptTermsEvent(
                NetworkUtils.getBearer(getApplicationContext()), appType));
        Navigator.startDataRefresh(getApplicationContext(),true,false, appType);
        finish();
    }
}
