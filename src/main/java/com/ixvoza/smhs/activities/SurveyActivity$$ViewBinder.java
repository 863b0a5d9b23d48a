/*
 * Binds SurveyActivity's layout views. bind looks up each required id in source, casts the view to
 * its field's type, assigns it, and attaches click listeners to the dismiss and submit buttons.
 * unbind clears the same seven fields so the activity stops holding the views. ratingButtons is
 * left alone because the activity creates those buttons in code.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.ixvoza.smhs.R;

public class SurveyActivity$$ViewBinder<T extends SurveyActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string when the id is
    // absent, so every bound id must exist in activity_survey.
    view = finder.findRequiredView(source, R.id.survey_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.survey_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.survey_question, "field 'questionTextView'");
    target.questionTextView = finder.castView(view, R.id.survey_question, "field 'questionTextView'");
    view = finder.findRequiredView(source, R.id.survey_radio_rating, "field 'ratingRadioGroup'");
    target.ratingRadioGroup = finder.castView(view, R.id.survey_radio_rating, "field 'ratingRadioGroup'");
    view = finder.findRequiredView(source, R.id.survey_txt_rating_low, "field 'ratingLowTextView'");
    target.ratingLowTextView = finder.castView(view, R.id.survey_txt_rating_low, "field 'ratingLowTextView'");
    view = finder.findRequiredView(source, R.id.survey_txt_rating_high, "field 'ratingHighTextView'");
    target.ratingHighTextView = finder.castView(view, R.id.survey_txt_rating_high, "field 'ratingHighTextView'");
    view = finder.findRequiredView(source, R.id.survey_bt_dismiss, "field 'dismissButton' and method 'dismissClick'");
    target.dismissButton = finder.castView(view, R.id.survey_bt_dismiss, "field 'dismissButton'");
    // The listener gets this binder and the target and calls dismissClick; the submit button below
    // gets its own listener, whose description names submitClick as its handler.
    view.setOnClickListener(new SurveyDismissClickListener(this, target));
    view = finder.findRequiredView(source, R.id.survey_bt_submit, "field 'submitButton' and method 'submitClick'");
    target.submitButton = finder.castView(view, R.id.survey_bt_submit, "field 'submitButton'");
    view.setOnClickListener(new SurveySubmitListener(this, target));
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.questionTextView = null;
    target.ratingRadioGroup = null;
    target.ratingLowTextView = null;
    target.ratingHighTextView = null;
    target.dismissButton = null;
    target.submitButton = null;
  }
}
