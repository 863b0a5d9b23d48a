/*
 * Lets the user review, and when allowed edit, an SMS to a given number, then sends it and records
 * each success against the calling module. onCreate registers a receiver for the SMS_RECEIVED
 * broadcast, loads the module's previous send count and body, and fills the screen from the intent
 * extras. The send button shows a spinner and passes the text to SmsManager with a one-shot
 * pending broadcast. The receiver stores the raised counter and the sent body on success or opens
 * an error screen on failure, and closes the activity either way.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;

public class SMSActivity extends BaseActivity {
    public static final String SMS_TITLE = "title";
    public static final String SMS_BODY = "body";
    public static final String SMS_NUMBER = "number";
    public static final String SMS_HINT = "hint";
    public static final String SMS_EDITABLE = "editable";
    public static final String SMS_RECEIVED = "sms_received";

    private String mSmsBody = null;
    private String mSmsTitle = null;
    private String mSmsHint = null;
    private String mSmsNumber = null;
    private String mIsEditable = null;
    /**
     * Created on each send attempt and cancelled by the result receiver, or at once when the text
     * is empty.
     */
    private ProgressDialog spinner;
    /**
     * Times this module's SMS was sent, loaded from its dashboard row. Above 0 it switches the
     * bottom text and the send button to their already-sent forms; e.g. 1 picks the one-time text,
     * and 3 the multiple-times text with 3 filled in.
     */
    private int mSentCounter = 0;
    /**
     * Last body sent for the module; when present it replaces the body extra as the initial text.
     */
    private String mSentSmsBody = null;
    /**
     * Null when the intent carries no ModuleID, in which case nothing is loaded from or written to
     * the dashboard table.
     */
    private String mModuleID = null;

    private BroadcastReceiver smsReceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_layout);

        // Callback to be executed after the SMS was sent.
        smsReceiver = new BroadcastReceiver() {
            // The sent text is read again from whichever field the mode shows, so an edited body
            // is what gets stored.
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        // Update of the number of times this sms has been sent
                        String sentSmsBody = ("true".equals(mIsEditable)) ? ((EditText) findViewById(R.id.sms_activity_editable_text)).getText().toString()
                                : ((TextView) findViewById(R.id.sms_activity_fixed_text)).getText().toString();
                        try {
                            ContentValues values = new ContentValues(2);
                            // Pre-increment so the stored count includes this send; e.g. a count
                            // of 2 loaded at start is written back as 3.
                            values.put("SentCounter", ++mSentCounter);
                            values.put("SentBody", sentSmsBody);
                            // Without a module ID the counter still rises in memory but nothing is
                            // written.
                            if (mModuleID != null) {
                                getApplicationContext().getContentResolver().update(ContentTreeProvider.DASHBOARD_URI, values,
                                        "ModuleID = ?", new String[]{mModuleID});
                            }
                        } catch (Exception e) {
                            AdvLog.stacktrace(e);
                        }
                        break;
                    // Any result other than RESULT_OK, including the SmsManager error codes logged
                    // below, opens the not-sent error screen.
                    default:
                        // An error occurred, show an error message to the user.
                        IntentLauncher.ActivityIL.error(getApplicationContext(),
                                R.string.sms_not_sent_title, R.string.sms_not_sent_text);

                        // Additional logs for error situations
                        switch (getResultCode()) {
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                AdvLog.e("Error sending sms: Generic failure");
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                AdvLog.e("Error sending sms: Radio off");
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                AdvLog.e("Error sending sms: Null PDU");
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                AdvLog.e("Error sending sms: No service");
                                break;
                            default:
                                break;
                        }
                        break;
                }
                if (spinner != null) {
                    spinner.cancel();
                }
                // Reached on success and failure alike, so each send attempt ends the screen once
                // its result arrives.
                finish();
            }
        };
        // Registered before any send can happen and unregistered in onDestroy, so the receiver
        // lives exactly as long as the activity.
        registerReceiver(smsReceiver, new IntentFilter(SMS_RECEIVED));


        // Get the moduleID of the calling module
        try {
            mModuleID = getIntent().getStringExtra("ModuleID");
        } catch (Exception e) {
            AdvLog.e("SMSACtivity: moduleId not present.");
        }

        // If mModuleID has been correctly instantiated, load the sentCounter
        // and the last sent SMS from the database
        if (mModuleID != null) {
            // Reads this module's dashboard row; with no matching row the counter stays 0 and no
            // earlier body is used.
            CursorHelper cHelper = new CursorHelper(getApplicationContext().getContentResolver().query(ContentTreeProvider.DASHBOARD_URI, new String[]{"SentCounter", "SentBody"},
                    "ModuleID = ?", new String[]{mModuleID}, null));
            try {
                if (cHelper.getCursor() != null && cHelper.moveToFirst()) {
                    mSentCounter = cHelper.getInt("SentCounter");
                    mSentSmsBody = cHelper.getString("SentBody");
                }

            } catch (Exception e) {
                // Empty
            } finally {
                // Closed in finally so the cursor is released even when reading a column throws.
                cHelper.close();
            }
        }



        // Set the title of the screen
        try {
            // The title view is made visible only when a title extra is present.
            mSmsTitle = getIntent().getStringExtra(SMS_TITLE);
            if (mSmsTitle != null) {
                ((TextView) findViewById(R.id.sms_activity_title_text)).setText(mSmsTitle);
                ((TextView) findViewById(R.id.sms_activity_title_text)).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Empty
        }

        // Get the editable attribute
        try {
            mIsEditable = getIntent().getStringExtra(SMS_EDITABLE);
        } catch (Exception e) {
            // Empty
        }

        // Set the number
        try {
            // The number shown here is the same one sendSMS later sends to.
            mSmsNumber = getIntent().getStringExtra(SMS_NUMBER);
            ((TextView) findViewById(R.id.sms_activity_number)).setText(mSmsNumber);
        } catch (Exception e) {
            AdvLog.w("SMSACtivity: No number");
        }

        // Set the body
        try {
            mSmsBody = getIntent().getStringExtra(SMS_BODY);
            if ("true".equals(mIsEditable)) {
                final EditText editTextView = (EditText) findViewById(R.id.sms_activity_editable_text);
                // A previously sent body takes priority over the body extra, so a resend starts
                // from the text that was last sent.
                editTextView.setText((mSentSmsBody != null) ? mSentSmsBody : mSmsBody);
                editTextView.setVisibility(View.VISIBLE);
                if (mSentSmsBody != null) {
                    // Puts the text cursor at the end of the initial text.
                    editTextView.setSelection(mSentSmsBody.length());
                } else if (mSmsBody != null) {
                    editTextView.setSelection(mSmsBody.length());
                }

                // Limit the SMS length according to its encoding.
                editTextView.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // calculateLength reports the code unit size at index 3: 2 means 8-bit, 3
                        // means 16-bit, and anything else falls to the 7-bit limit. E.g. text with
                        // a character outside the 7-bit alphabet reports 3 and caps the field at
                        // 70. The size is measured on the text before the change.
                        int[] lengthOfSms = SmsMessage.calculateLength(s, false);
                        switch (lengthOfSms[3]) {
                            case 2:
                                editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)}); // Allow 140 8-bit
                                break;
                            case 3:
                                editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)}); // Allow 70 16-bit
                                break;
                            default:
                                editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)}); // Allow 160 7-bit
                                break;
                        }
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
            } else {
                ((TextView) findViewById(R.id.sms_activity_fixed_text)).setText((mSentSmsBody != null) ? mSentSmsBody : mSmsBody);
                ((TextView) findViewById(R.id.sms_activity_fixed_text)).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AdvLog.w("SMSACtivity: Error in SMS_BODY");
        }

        // Set the hint
        try {
            mSmsHint = getIntent().getStringExtra(SMS_HINT);
            if (mSmsHint != null) {
                ((EditText) findViewById(R.id.sms_activity_editable_text)).setHint(mSmsHint);
            }
        } catch (Exception e) {
            // Empty
        }

        // If this sms has been sent before, show this information
        if (mSentCounter > 0) {
            ((TextView) findViewById(R.id.sms_activity_bottom_text)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sms_activity_bottom_text)).setText(
                    (mSentCounter > 1)
                            ? getApplicationContext().getString(R.string.sms_already_sent_multiple_times_text, mSentCounter)
                            : getApplicationContext().getString(R.string.sms_already_sent_one_time_text, mSentCounter));
        } else {
            ((TextView) findViewById(R.id.sms_activity_bottom_text)).setText(
                    ("true".equals(mIsEditable))
                            ? getApplicationContext().getResources().getString(R.string.sms_editable_never_sent_text)
                            : getApplicationContext().getResources().getString(R.string.sms_fixed_never_sent_text));
        }

        // Set up the buttons
        ((Button) findViewById(R.id.popup_footer_button_left)).setText(getString(R.string.sms_cancel_button_text));
        ((Button) findViewById(R.id.popup_footer_button_right)).setText((mSentCounter > 0)
                ? getString(R.string.sms_resend_button_text) : getString(R.string.sms_send_button_text));
    }


    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    public void onClose(View v) {
        finish();
    }


    public void onRightButtonClick(View v) {
        // The spinner is shown before the text is read.
        spinner = ProgressDialog.show(this, null, getResources().getText(R.string.sms_spinner_text));
        String message = ("true".equals(mIsEditable))
                ? ((EditText) findViewById(R.id.sms_activity_editable_text)).getText().toString()
                : ((TextView) findViewById(R.id.sms_activity_fixed_text)).getText().toString();
        // An empty message cancels the spinner and returns without sending, leaving the screen
        // open.
        if (message.length() == 0) {
            spinner.cancel();
            return;
        }
        sendSMS(getApplicationContext(), mSmsNumber, message);
    }


    public void onLeftButtonClick(View v) {
        finish();
    }


    private void sendSMS(Context context, String numbers, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // The null service centre address uses the default one, and the null delivery intent means
        // only the sent result reaches smsReceiver. FLAG_ONE_SHOT lets the pending intent fire
        // once.
        smsManager.sendTextMessage(numbers, null, message,
                PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(SMS_RECEIVED), PendingIntent.FLAG_ONE_SHOT), null);
    }

}
