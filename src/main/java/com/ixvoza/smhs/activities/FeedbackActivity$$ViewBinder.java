/*
 * Binds four FeedbackActivity views by id and attaches the click and text-change listeners that
 * drive the feedback screen, then clears those field references on unbind. Every lookup uses
 * findRequiredView, so a layout missing any of these ids fails binding.
 */
package com.ixvoza.smhs.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvoza.smhs.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * For each id, the view is looked up once and that same view gets both the field cast and the
   * listener. The description strings name the field and the target method, for use in binding
   * errors.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewflipper, "field 'mViewflipper'");
    target.mViewflipper = finder.castView(view, R.id.viewflipper, "field 'mViewflipper'");
    view = finder.findRequiredView(source, R.id.bt_send, "field 'mBtSend' and method 'sendClick'");
    target.mBtSend = finder.castView(view, R.id.bt_send, "field 'mBtSend'");
    view.setOnClickListener(new SendFeedbackClickListener(this,target));
    view = finder.findRequiredView(source, R.id.no_leave_feedback, "field 'mNoFeedbackView' and method 'dontLeaveFeedback'");
    target.mNoFeedbackView = finder.castView(view, R.id.no_leave_feedback, "field 'mNoFeedbackView'");
    view.setOnClickListener(new DontLeaveFeedbackClickListener(this,target));
    view = finder.findRequiredView(source, R.id.edit_msg, "field 'mfeedbackMsg' and method 'sendOnTextChanged'");
    target.mfeedbackMsg = finder.castView(view, R.id.edit_msg, "field 'mfeedbackMsg'");
    ((TextView) view).addTextChangedListener(new SendTextChangeWatcher(this,target));
    // bt_done is bound only for its click listener; no field on the target holds it.
    view = finder.findRequiredView(source, R.id.bt_done, "method 'doneClick'");
    view.setOnClickListener(new DoneFeedbackClickListener(this,target));
  }

  /**
   * Only the four field references are cleared; the listeners attached in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.mViewflipper = null;
    target.mBtSend = null;
    target.mNoFeedbackView = null;
    target.mfeedbackMsg = null;
  }
}
