package com.ixvoza.smhs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.events.dboard.DboardUpdtEvent;
import com.ixvoza.smhs.utils.AdvLog;

/**
 * Activity asking the user to start an application update
 */
public class ApplicationUpdateActivity
extends BaseActivity {

    public static final String INTENT_ACTION = "intentaction";
    public static final String EVENT = "event";
	public static final String PACKAGE_NAME = "packagename";
	
	private Intent intent;
	private DboardUpdtEvent event;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity_layout);
        // The Intent to launch for the update; it may be absent, in which case the right button
        // only records the result.
        intent = getIntent().getParcelableExtra(INTENT_ACTION);
        // The event is read from the literal key "extra_event", not the EVENT constant.
        event = (DboardUpdtEvent) getIntent().getSerializableExtra("extra_event");

        TextView textView = (TextView)findViewById(R.id.update_activity_layout_title); 
        textView.setText(R.string.application_update_title);
        
        textView = (TextView)findViewById(R.id.update_activity_layout_text);
        textView.setText(R.string.application_update_text);

        ((Button)findViewById(R.id.popup_footer_button_left)).setText(getString(R.string.application_update_cancel_button_text));
        ((Button)findViewById(R.id.popup_footer_button_right)).setText(getString(R.string.application_update_ok_button_text));
    }

    /**
     * Records "KO" for the event when the dialog is dismissed; each call saves once.
     */
    public void onClose(View view) {
        //save event to DB if present
        if (event != null) {
            event.setResult("KO");
            DBHelper dbHelper = new DBHelper(getContentResolver());
            AdvLog.d("Saving event " + event);
            dbHelper.saveEvent(getApplicationContext(), event);
        }
    	finish();
    }

    public void onRightButtonClick(View view) {
        // The intent is started before the result is saved, and "OK" is saved whether or not it
        // launched.
        if (intent != null) {
        	startActivity(intent);
        }

        //TODO: how to understand if users launches the buying?
        //TODO: is "result" only of the download outcome? E.g. if the user pressed the button to buy the app but he didn't then the result is "OK" or "KO"?
        //save event to DB if present
        if (event != null) {
            event.setResult("OK");
            DBHelper dbHelper = new DBHelper(getContentResolver());
            AdvLog.d("Saving event " + event);
            dbHelper.saveEvent(getApplicationContext(), event);
        }
    	finish();
    }

    /**
     * The left button counts as dismissal and records "KO".
     */
    public void onLeftButtonClick(View view) {
    	onClose(view);
    }
}
