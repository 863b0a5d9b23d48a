/*
 * Offers an app update. No schedules an update reminder, starts a UI refresh for APP and finishes.
 * Yes first opens an update destination, chosen by the stored market version, and then runs the
 * same exit steps.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.PackageUtils;
import com.ixvoza.smhs.util.SelfUpdateUtils;

public class SelfUpdateActivity extends Activity {
  /**
   * Read once in onCreate; -1 when the store has no "marketversion" entry.
   */
  private int marketVersion;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_selfupdate);
    ButterKnife.bind(this);
    // Stored market version, -1 if none
    marketVersion = SettingsStore.getInt(getApplicationContext().getContentResolver(),
        "marketversion", -1);
  }

  public void closeAndExit() {
    SelfUpdateUtils.scheduleSelfUpdateReminder(getApplicationContext());
    Navigator.startUiRefresh(getApplicationContext(), ViewType.APP);
    finish();
  }

  /**
   * Performs the same three steps as closeAndExit, in the same order.
   */
  @SuppressWarnings("unused") @OnClick({ R.id.bt_close, R.id.bt_no }) public void noClick() {
    SelfUpdateUtils.scheduleSelfUpdateReminder(getApplicationContext());
    Navigator.startUiRefresh(getApplicationContext(), ViewType.APP);
    finish();
  }

  @SuppressWarnings("unused") @OnClick(R.id.bt_yes) public void yesClick() {
    try {
      // Any negative value, including the -1 default, opens the update details for the current
      // entry id; zero or more opens the app market.
      if (marketVersion < 0) {
        Navigator.openVfUpdatesDetails(getApplicationContext(),
            PackageUtils.getCurrentEntryId(getApplicationContext()));
      } else {
        Navigator.openAppMarket(getApplicationContext());
      }
    } catch (Exception e) {
      // Ignore exception
    }

    // Exceptions from opening either destination are swallowed, so the reminder, refresh and
    // finish still happen.
    closeAndExit();
  }
}
