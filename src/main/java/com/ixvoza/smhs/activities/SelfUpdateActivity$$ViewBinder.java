/*
 * Attaches the three SelfUpdateActivity button listeners; no fields are bound.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvoza.smhs.R;

public class SelfUpdateActivity$$ViewBinder<T extends SelfUpdateActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * bt_close and bt_no both name 'noClick' in their descriptions but get different listener
   * classes; bt_yes names 'yesClick'.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_close, "method 'noClick'");
    view.setOnClickListener(new SelfUpdateNoClickListener(this,target));
    view = finder.findRequiredView(source, R.id.bt_no, "method 'noClick'");
    view.setOnClickListener(new SelfUpdateCancelClickListener(this,target));
    view = finder.findRequiredView(source, R.id.bt_yes, "method 'yesClick'");
    view.setOnClickListener(new SelfUpdateYesClickListener(this,target));
  }

  /**
   * Empty because bind assigns no fields on the target.
   */
  @Override public void unbind(T target) {
  }
}
