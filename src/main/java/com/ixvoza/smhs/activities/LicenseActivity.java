/*
 * Shows the license title and its HTML-formatted text in the SIM's language. The locale is
 * switched only while the two strings are loaded and is then restored; both buttons close the
 * screen.
 */
package com.ixvoza.smhs.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.LocaleSwitcher;

/**
 * Activity for license about screen
 */
public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_layout);

        LocaleSwitcher localeSwitcher = new LocaleSwitcher(getApplicationContext());
        localeSwitcher.switchToSimLanguage();

        ((TextView) findViewById(R.id.license_layout_textview_title)).setText(R.string.license_layout_textview_title);
        ((TextView) findViewById(R.id.license_layout_textview_text)).setText(Html.fromHtml(getString(R.string.license_layout_textview_text)));

        // Restored right after the texts are set, so later resource lookups use the default
        // language again.
        localeSwitcher.restoreDefaultLanguage();
    }


    public void onClose(View v) {
        finish();
    }

    public void onOk(View v) {
        finish();
    }
}
