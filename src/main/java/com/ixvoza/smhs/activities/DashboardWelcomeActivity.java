/*
 * Asks the user to activate a dashboard module, named by the MODULEID extra, and records the
 * answer. The ActivationType extra decides the left button: for "optout" it stores activation
 * status 2 and logs an opt-out event, otherwise it only closes. The right button stores status 0
 * and logs an activation event. Tapping the title or text hides the scrolling text and reveals a
 * web view holding the LINK page. Each recorded answer calls IntentLauncher.dataRefreshFinished
 * before the screen closes.
 */
package com.ixvoza.smhs.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.events.dboard.DboardActivateEvent;
import com.ixvoza.smhs.events.dboard.DboardOptoutEvent;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.PhoneManager;

/**
 * Welcome activity: show a welcome message and an activation button.
 * <p/>
 * The left button changes depending on the activation type.
 */
public class DashboardWelcomeActivity extends BaseActivity {

    public static final String LINK = "link";
    public static final String MODULEID = "moduleid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_layout_2_btns);

        ((TextView) findViewById(R.id.popup_title)).setText(R.string.welcome_dashboard_layout_title);
        ((TextView) findViewById(R.id.popup_text)).setText(Html.fromHtml(getString(R.string.welcome_dashboard_layout_text)));

        View.OnClickListener linkClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WebView) findViewById(R.id.popup_webview)).setVisibility(View.VISIBLE);
                ((ScrollView) findViewById(R.id.popup_text_container)).setVisibility(View.GONE);
            }
        };
        ((TextView) findViewById(R.id.popup_title)).setOnClickListener(linkClick);
        ((TextView) findViewById(R.id.popup_text)).setOnClickListener(linkClick);

        // This page is loaded at creation even though the web view starts hidden, so it is ready
        // when the user taps the text.
        final String tandcLink = getIntent().getStringExtra(LINK);

        WebView webview = ((WebView) findViewById(R.id.popup_webview));

        webview.loadUrl(tandcLink);
        // Loading the URL in the same view and returning true keeps followed links inside the
        // popup instead of passing them to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The same comparison is made again in onLeftButtonClick, so the button label and its
        // action always agree.
        if (getIntent().getStringExtra("ActivationType").equals("optout")) {
            ((Button) findViewById(R.id.popup_footer_button_left)).setText(R.string.welcome_dashboard_layout_activate_optout);
        } else {
            ((Button) findViewById(R.id.popup_footer_button_left)).setText(R.string.welcome_dashboard_layout_activate_no);
        }
        ((Button) findViewById(R.id.popup_footer_button_right)).setText(R.string.welcome_dashboard_layout_activate_yes);
    }

    public void onClose(View v) {
        finish();
    }


    public void onLeftButtonClick(View v) {
        if (getIntent().getStringExtra("ActivationType").equals("optout")) {
            DBHelper helper = new DBHelper(getContentResolver());
            // The module row supplies the ID, layout ID, name and new-dashboard flag the event
            // records; the bearer comes from PhoneManager and the from-app flag from BaseActivity.
            ModuleItem item = helper.getModule(getApplicationContext(), getIntent().getStringExtra(MODULEID));
            helper.saveModuleActivationStatus(getIntent().getStringExtra(MODULEID), 2);
            helper.saveEvent(getApplicationContext(), new DboardOptoutEvent(PhoneManager.determineBearer(getApplicationContext()), isFromApp(), item.getModuleID(), item.getLayoutID(), item.getModuleName(), item.isNewDash()));
            IntentLauncher.dataRefreshFinished(getApplicationContext(), true);
        }
        finish();
    }


    public void onRightButtonClick(View v) {
        DBHelper helper = new DBHelper(getContentResolver());
        ModuleItem item = helper.getModule(getApplicationContext(), getIntent().getStringExtra(MODULEID));
        helper.saveModuleActivationStatus(getIntent().getStringExtra(MODULEID), 0);
        helper.saveEvent(getApplicationContext(), new DboardActivateEvent(PhoneManager.determineBearer(getApplicationContext()), isFromApp(), item.getModuleID(), item.getLayoutID(), item.getModuleName(), item.isNewDash()));
        IntentLauncher.dataRefreshFinished(getApplicationContext(), true);
        finish();
    }
}
