/*
 * Sends a debounced click on the terms-and-conditions OK view to the activity's okClick, and the
 * ButterKnife base class drops clicks that follow too quickly.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TermCondOkListener extends DebouncingOnClickListener {
    final TermCondActivity$$ViewBinder binder;
    final TermCondActivity activity;

    TermCondOkListener(TermCondActivity$$ViewBinder termCondActivity$$ViewBinder, TermCondActivity termCondActivity) {
        this.binder = termCondActivity$$ViewBinder;
        this.activity = termCondActivity;
    }

    /**
     * Called by the base class only for clicks that pass its debounce check.
     */
    @Override
    public void doClick(View view) {
        this.activity.okClick();
    }
}
