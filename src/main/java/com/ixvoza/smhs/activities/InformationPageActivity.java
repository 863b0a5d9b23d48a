/*
 * Information screen whose buttons add a widget, reset the tooltips, show the license, open the
 * terms and conditions, or close via the header logo. The add-widget and license buttons open
 * OverlayActivity with a title and text passed as extras, and the terms button opens TACActivity.
 * It extends Activity directly rather than BaseActivity, so it removes the title itself and has no
 * from-app flag.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.events.settings.SettingsRstooltipEvent;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.LocaleSwitcher;
import com.ixvoza.smhs.utils.PhoneManager;

public class InformationPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_page);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate, so the terms button shows or hides according
        // to whether a terms-and-conditions URL is stored each time the screen returns to the
        // front.
        String tAndCUrl = DBPreferences.loadVarAsString(getContentResolver(), "termsandconditionsurl", null);


        if (tAndCUrl == null) {
            findViewById(R.id.information_tAndC).setVisibility(View.GONE);
        } else {
            findViewById(R.id.information_tAndC).setVisibility(View.VISIBLE);
        }
    }

    /*
     * Onclick for Infopage add widget button.
     */
    public void onAddwidgetClick(View view) {
        Intent contextIntent = IntentLauncher.ActivityIL.getActivityAction(getApplicationContext(), OverlayActivity.class);
        String title = getApplicationContext().getResources().getString(R.string.information_addwidget_btn);
        String text = getApplicationContext().getResources().getString(R.string.addwidget_layout_text);
        contextIntent.putExtra(OverlayActivity.OVERLAY_TITLE, title);
        contextIntent.putExtra(OverlayActivity.OVERLAY_TEXT, text);
        startActivity(contextIntent);
    }


    /*
     * Onclick for Infopage Display tooltips button.
     * It resets the tooltips.
     */
    public void onDisplayTooltipsClick(View view) {
        // Logs the reset event, sets the three visit counters to 0 so the tooltips appear again,
        // and refreshes the widget so it picks up the new values.
        DBHelper helper = new DBHelper(getContentResolver());
        helper.saveEvent(getApplicationContext(), new SettingsRstooltipEvent(PhoneManager.determineBearer(getApplicationContext()), true));
        DBPreferences.saveVar(getContentResolver(), "visitmywidget", 0);
        DBPreferences.saveVar(getContentResolver(), "visitservices", 0);
        DBPreferences.saveVar(getContentResolver(), "visitwidget", 0);
        IntentLauncher.ICSIntentsIL.refreshWidget(getApplicationContext());
        Toast.makeText(getApplicationContext(), R.string.information_display_tooltips_text, Toast.LENGTH_SHORT).show();
    }


    /*
     * Onclick for Infopage License Agreement button.
     */
    public void onLicenseClick(View view) {
        LocaleSwitcher localeSwitcher = new LocaleSwitcher(getApplicationContext());
        // The strings are resolved while the SIM language is active, so the overlay receives the
        // license in that language. The default language is restored before the overlay starts,
        // leaving later lookups unchanged.
        localeSwitcher.switchToSimLanguage();

        Intent contextIntent = IntentLauncher.ActivityIL.getActivityAction(getApplicationContext(), OverlayActivity.class);
        String title = getString(R.string.information_license_agreement_btn);
        String text = getString(R.string.license_layout_textview_text);
        contextIntent.putExtra(OverlayActivity.OVERLAY_TITLE, title);
        contextIntent.putExtra(OverlayActivity.OVERLAY_TEXT, text);

        localeSwitcher.restoreDefaultLanguage();
        startActivity(contextIntent);
    }


    /*
     * Onclick for Infopage Terms and Condition button.
     */
    public void onTandCClick(View view) {
        Intent contextIntent = IntentLauncher.ActivityIL.getActivityAction(getApplicationContext(), TACActivity.class);
        startActivity(contextIntent);
    }

    /*
     * Onclick for Infopage header logo.
     */
    public void onInformationHeaderLogoClick(View view) {
        finish();
    }
}
