/*
 * Sends a debounced click on the survey submit view to the activity's submitClick, and the
 * ButterKnife base class drops clicks that come too quickly after one another.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SurveySubmitListener extends DebouncingOnClickListener {
    final SurveyActivity$$ViewBinder binder;
    final SurveyActivity activity;

    SurveySubmitListener(SurveyActivity$$ViewBinder surveyActivity$$ViewBinder, SurveyActivity surveyActivity) {
        this.binder = surveyActivity$$ViewBinder;
        this.activity = surveyActivity;
    }

    /**
     * Called by the debouncing base class in place of onClick, so a burst of taps reaches
     * submitClick once.
     */
    @Override
    public void doClick(View view) {
        this.activity.submitClick();
    }
}
