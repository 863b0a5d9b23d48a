/*
 * Shows a feedback screen in a two-page ViewFlipper and reports the outcome as a ReviewEvent
 * through SmapiManager. Page 0 holds the message box; the send button is enabled only while the
 * box has text. Sending flips to page 1, stores the text and emits an event with it. If the
 * activity stops before any send, onStop emits the same event with null text. Both exit buttons
 * start a UI refresh for the stored view type and finish.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.poll.ReviewEvent;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;

public class FeedbackActivity extends AppCompatActivity {
  /**
   * Stays null until sendClick runs; onStop uses null to decide whether to report a review without
   * text.
   */
  private String feedbackText;

  private ViewType viewType;
  private ActionBar actionBar;
  private String pollId;
  @Bind(R.id.viewflipper) ViewFlipper mViewflipper;
  @Bind(R.id.bt_send) Button mBtSend;
  @Bind(R.id.no_leave_feedback) TextView mNoFeedbackView;
  @Bind(R.id.edit_msg) EditText mfeedbackMsg;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_page);
    ButterKnife.bind(this);

    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
          | ActionBar.DISPLAY_SHOW_TITLE
          | ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setTitle(R.string.app_name);
    }

    Intent intent = getIntent();
    if (intent != null) {
      try {
        // valueOf fails on a missing extra (null) and on an unknown name; either way the catch
        // falls back to ViewType.APP.
        viewType = ViewType.valueOf(intent.getStringExtra("viewtype"));
      } catch (Exception e) {
        viewType = ViewType.APP;
      }
    }
    mViewflipper.setDisplayedChild(0);
    SpannableString content =
        new SpannableString(getString(R.string.text_no_msg_feedback));
    // The span covers the whole string, from 0 to its length, so the entire link text is
    // underlined.
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    mNoFeedbackView.setText(content);
    hideKeyboard(mfeedbackMsg);

    pollId = getIntent().getStringExtra("extra_pollId");
  }

  @Override protected void onStop() {
    // Each stop before a send emits one null-text event. For example, dontLeaveFeedback calls
    // finish, the activity then stops with feedbackText still null, and that event is sent here.
    if (feedbackText == null) {
      SmapiManager.sendEvent(
          new ReviewEvent(NetworkUtils.getBearer(this.getBaseContext()), viewType, pollId, null));
    }
    super.onStop();
  }

  /**
   * Hide keyboard
   */
  private void hideKeyboard(EditText editText) {
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Both hide calls are made with the field's window token, then focus is cleared so the field
    // no longer holds the cursor.
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    imm.hideSoftInputFromInputMethod(editText.getWindowToken(), 0);
    editText.clearFocus();
  }

  /**
   * Empty means null or length 0, so clearing the box disables send again; a single character
   * enables it.
   */
  @OnTextChanged(R.id.edit_msg) public void sendOnTextChanged(CharSequence text) {
    if (TextUtils.isEmpty(text)) {
      mBtSend.setEnabled(false);
    } else {
      mBtSend.setEnabled(true);
    }
  }

  @OnClick(R.id.bt_send) public void sendClick() {
    // Moves to the flipper's second child before reading the text; the event is sent afterwards on
    // the same call.
    mViewflipper.setDisplayedChild(1);
    //hide keyboard
    hideKeyboard(mfeedbackMsg);

    try {
      // If reading the text throws, feedbackText keeps its previous value, possibly null, and that
      // value is sent.
      feedbackText = mfeedbackMsg.getText().toString();
    } catch (Exception e) {
      //Ignore exception
    }
    SmapiManager.sendEvent(
        new ReviewEvent(NetworkUtils.getBearer(this.getBaseContext()), viewType, pollId, feedbackText));
  }

  @OnClick(R.id.no_leave_feedback) public void dontLeaveFeedback() {
    // Sends nothing itself; the review for this path comes from onStop once finish takes effect.
    Navigator.startUiRefresh(this.getApplicationContext(), viewType);
    finish();
  }

  @OnClick(R.id.bt_done) public void doneClick() {
    Navigator.startUiRefresh(this.getApplicationContext(), viewType);
    finish();
  }
}
