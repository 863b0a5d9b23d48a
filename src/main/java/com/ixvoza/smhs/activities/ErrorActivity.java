package com.ixvoza.smhs.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.smhs.R;

/**
 * Activity class for displaying errors, giving a generic title and text to
 * user.
 * <p/>
 * Title and text are mandatory.
 */
public class ErrorActivity extends BaseActivity {
    /**
     * Both extras are expected. An absent one leaves its text view empty.
     */
    public static final String TITLE = "title";
    public static final String TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity_layout);
        ((TextView) findViewById(R.id.error_activity_layout_title)).setText(getIntent().getStringExtra(TITLE));
        ((TextView) findViewById(R.id.error_activity_layout_text)).setText(getIntent().getStringExtra(TEXT));
    }

    public void onClose(View v) {
        finish();
    }

    /**
     * Close and Ok both only dismiss the popup.
     */
    public void onOk(View v) {
        finish();
    }
}
