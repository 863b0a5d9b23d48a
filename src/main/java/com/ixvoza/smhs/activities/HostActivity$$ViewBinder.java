/*
 * Binds HostActivity's web view, error text and loading frame by id, and nulls them on unbind. No
 * listeners are attached.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvoza.smhs.R;

public class HostActivity$$ViewBinder<T extends HostActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a layout lacking any of the three ids fails binding instead of
   * leaving a field null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.error_info, "field 'mErrorInfo'");
    target.mErrorInfo = finder.castView(view, R.id.error_info, "field 'mErrorInfo'");
    view = finder.findRequiredView(source, R.id.wrapper_loading, "field 'mLoadingSpinner'");
    target.mLoadingSpinner = finder.castView(view, R.id.wrapper_loading, "field 'mLoadingSpinner'");
  }

  /**
   * Clears the three bound references so the target no longer points at its views.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.mErrorInfo = null;
    target.mLoadingSpinner = null;
  }
}
