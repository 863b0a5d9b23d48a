/*
 * Shows the terms and conditions page, whose address is stored in preferences, inside a WebView
 * and records the user's answer. onCreate sets the status to refused before the user does
 * anything. onClick accepts the terms, records an acceptance event and requests a refresh. onClose
 * only closes the screen.
 */
package com.ixvoza.smhs.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.events.oobox.OoboxTaccptEvent;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.PhoneManager;

public class TACActivity extends BaseActivity {

	public final static String OVERLAY_URL = "overlay_url",
			OVERLAY_TITLE = "overlay_title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tandc_layout);

		WebView web = (WebView) findViewById(R.id.tandcs_layout_webview);
		web.loadUrl(DBPreferences.loadVarAsString(getContentResolver(),
				"termsandconditionsurl", null));
		// Loading the URL here and returning true keeps followed links inside this WebView instead
		// of handing them to another app.
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		web.setBackgroundColor(Color.TRANSPARENT);

		Button oldButton = (Button) findViewById(R.id.popup_footer_1_button);
		if (oldButton != null)
			oldButton.setText(R.string.tac_layout_ok);

		// Refused is written on every creation, so leaving through onClose or back keeps the
		// status refused.
		DBPreferences.saveVar(getContentResolver(),
				"termsandconditionsstatus",
				"refused");
	}

	public void onClose(View v) {
		finish();
	}

	public void onClick(View v) {
		// Refused is written on every creation, so leaving through onClose or back keeps the
		// status refused.
		if (!"accepted"
				.equals(DBPreferences.loadVarAsString(getContentResolver(),
						"termsandconditionsstatus",
						"request"))) {
			DBPreferences.saveVar(getContentResolver(),
					"termsandconditionsstatus",
					"accepted");
			new DBHelper(getContentResolver()).saveEvent(
					getApplicationContext(),
					new OoboxTaccptEvent(PhoneManager
							.determineBearer(getApplicationContext()),
							isFromApp()));
			IntentLauncher.RefreshServiceIL.automatic(getApplicationContext());
		}
		finish();
	}
}
