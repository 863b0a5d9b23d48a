/*
 * Recolors the survey rating buttons after any tap on one of them, and unlocks the submit button
 * once a rating is chosen.
 */
package com.ixvoza.smhs.activities;

import android.view.View;
import android.widget.RadioButton;

import com.ixvoza.smhs.R;

class SurveyRatingListener implements View.OnClickListener {
    final SurveyActivity activity;

    SurveyRatingListener(SurveyActivity surveyActivity) {
        this.activity = surveyActivity;
    }

    @Override
    public void onClick(View view) {
        // Every button is recolored on each click, not only the tapped one, so a button that was
        // checked before goes back to the normal color. This loop only ever enables submit; it
        // never disables it again.
        for (RadioButton radioButton : this.activity.ratingButtons) {
            if (radioButton.isChecked()) {
                radioButton.setTextColor(this.activity.getResources().getColor(R.color.activity_survey_font_rating_selected));
                this.activity.submitButton.setEnabled(true);
                this.activity.submitButton.setTextColor(this.activity.getResources().getColor(R.color.widget_font_white));
            } else {
                radioButton.setTextColor(this.activity.getResources().getColor(R.color.activity_survey_font_rating));
            }
        }
    }
}
