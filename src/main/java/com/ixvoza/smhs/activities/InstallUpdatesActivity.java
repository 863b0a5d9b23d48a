/*
 * Offers to install an update from the URL stored under updatesvanillaurl. With no URL stored it
 * closes at once without filling in the popup. The right button opens the URL with a view intent
 * and then closes; the left and close buttons only close.
 */
package com.ixvoza.smhs.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.AdvLog;

/**
 * Activity which shows a popup asking the user to update a vanilla.
 */
public class InstallUpdatesActivity extends BaseActivity {

    private String mUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_layout_2_btns);

        mUrl = DBPreferences.loadVarAsString(getContentResolver(), "updatesvanillaurl", null);

        // This is the only place mUrl is set, and onRightButtonClick needs it to build the view
        // intent.
        if (mUrl == null) {
            finish();
        } else {
            ((TextView) findViewById(R.id.popup_title)).setText(R.string.error_updatesavailable_title);
            ((TextView) findViewById(R.id.popup_text)).setText(R.string.error_updatesavailable_text);
            ((Button) findViewById(R.id.popup_footer_button_left)).setText(R.string.selfupdate_left_button_text);
            ((Button) findViewById(R.id.popup_footer_button_right)).setText(R.string.selfupdate_right_button_text);
        }

    }

    public void onClose(View v) {
        finish();
    }

    public void onLeftButtonClick(View v) {
        finish();
    }

    public void onRightButtonClick(View v) {
        AdvLog.d("uriiiii", mUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        // NEW_TASK is required because the intent is started from the application context rather
        // than from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

}
