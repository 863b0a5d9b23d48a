/*
 * Generic popup that shows the title and text passed in the OVERLAY_TITLE and OVERLAY_TEXT extras,
 * parsing the text as HTML; its click handler closes it.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvoza.smhs.R;

public class OverlayActivity extends Activity {

    public static final String OVERLAY_TITLE = "overlay_title";
    public static final String OVERLAY_TEXT = "overlay_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.overlay_layout);
        // Called after setContentView because it looks up the two text views in that layout.
        onHandleIntent(getIntent());
    }


    private void onHandleIntent(Intent intent) {
        ((TextView) findViewById(R.id.overlay_title)).setText(intent.getStringExtra(OVERLAY_TITLE));
        ((TextView) findViewById(R.id.overlay_text)).setText(Html.fromHtml(intent.getStringExtra(OVERLAY_TEXT)));
    }

    public void onClick(View view) {
        finish();
    }
}
