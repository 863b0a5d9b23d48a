/*
 * Binds TermCondActivity's web view frame, cancel and OK buttons, loading frame and label by id.
 * It attaches a listener, built with this binder and the activity, to each button; the
 * descriptions name cancelClick and okClick as the handlers. unbind clears the same five fields.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.ixvoza.smhs.R;

public class TermCondActivity$$ViewBinder<T extends TermCondActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with an error that quotes its description when the id is missing from
    // activity_termscond.
    view = finder.findRequiredView(source, R.id.termsandcondsWebviewLayout, "field 'mWebViewLayout'");
    target.mWebViewLayout = finder.castView(view, R.id.termsandcondsWebviewLayout, "field 'mWebViewLayout'");
    view = finder.findRequiredView(source, R.id.bt_cancel, "field 'mBtCancel' and method 'cancelClick'");
    target.mBtCancel = finder.castView(view, R.id.bt_cancel, "field 'mBtCancel'");
    // The listener goes on the found view, which is the same object now stored in mBtCancel.
    view.setOnClickListener(new TermCondCancelListener(this, target));
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'mBtOk' and method 'okClick'");
    target.mBtOk = finder.castView(view, R.id.bt_ok, "field 'mBtOk'");
    view.setOnClickListener(new TermCondOkListener(this, target));
    view = finder.findRequiredView(source, R.id.termsandconds_loading, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.termsandconds_loading, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.termsandconds_label, "field 'termsAndCondsLabel'");
    target.termsAndCondsLabel = finder.castView(view, R.id.termsandconds_label, "field 'termsAndCondsLabel'");
  }

  @Override public void unbind(T target) {
    target.mWebViewLayout = null;
    target.mBtCancel = null;
    target.mBtOk = null;
    target.loadingLayout = null;
    target.termsAndCondsLabel = null;
  }
}
