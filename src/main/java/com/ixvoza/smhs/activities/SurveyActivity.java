/*
 * Shows one rating question from the PollManager's survey and records either an answer or a
 * dismissal. onCreate binds the views, resolves the view type, loads the survey, and fills the
 * title, question, scale labels and button labels. buildRatingButtons then adds one radio button
 * per allowed value to the rating group. Submit starts disabled and greyed, and every rating
 * button shares ratingClickListener. submitClick reads the chosen value back from the checked
 * button's text. Back press and dismissClick both dismiss the survey, and both click handlers then
 * start a data update and close.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.poll.PollManager;
import com.ixvoza.smhs.poll.PollSurvey;
import com.ixvoza.smhs.util.Navigator;

import org.json.JSONException;

public class SurveyActivity extends Activity {

    @Bind(R.id.survey_title)TextView titleTextView;
    @Bind(R.id.survey_question)TextView questionTextView;
    @Bind(R.id.survey_radio_rating)RadioGroup ratingRadioGroup;
    @Bind(R.id.survey_txt_rating_low)TextView ratingLowTextView;
    @Bind(R.id.survey_txt_rating_high)TextView ratingHighTextView;

    @Bind(R.id.survey_bt_dismiss)Button dismissButton;
    @Bind(R.id.survey_bt_submit)Button submitButton;

    /**
     * Filled by buildRatingButtons in value order: index i holds min + i * step.
     */
    RadioButton[] ratingButtons;

    private ViewType viewType;
    private PollManager surveyManager;

    /**
     * One listener instance, built with this activity, is shared by all rating buttons.
     */
    private View.OnClickListener ratingClickListener = new SurveyRatingListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        ButterKnife.bind(this);

        if(getIntent() != null) {
            try {
                // A missing extra makes valueOf(null) throw, and an unknown name throws too; both
                // fall back to APP. viewType stays null only when there is no intent.
                viewType = ViewType.valueOf(getIntent().getStringExtra("viewtype"));
            }catch(Exception e){
                viewType = ViewType.APP;
            }
        }
        try {
            surveyManager = new PollManager(this);
        }
        catch(JSONException jsone){
            FileLogger.logExceptionWithMessage(jsone, "Creating the survey");
            // The return is needed because finish does not stop onCreate, and the code below would
            // otherwise use a null surveyManager.
            finish();
            return;
        }

        PollSurvey survey = surveyManager.getSurvey();
        String questionTitle = survey.getQuestions().getTitle();
        // The question's own title wins; a null or empty one falls back to the survey title.
        String title = TextUtils.isEmpty(questionTitle) ?
                survey.getTitle() : questionTitle;
        titleTextView.setText(title);
        questionTextView.setText(survey.getQuestions().getQuestion());

        buildRatingButtons(survey);
        ratingLowTextView.setText(survey.getQuestions().getMinInscription());
        ratingHighTextView.setText(survey.getQuestions().getMaxInscription());

        dismissButton.setText(survey.getLabels().getDismissLabel());
        submitButton.setText(survey.getLabels().getSubmitLabel());

        // Disable by default
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.activity_survey_font_disabled));
    }

    private void buildRatingButtons(PollSurvey survey){

        // Counts the values from min to max in steps, using integer division. For example, min 1,
        // max 10, step 1 gives 10 buttons; min 0, max 10, step 2 gives 6 (0 to 10); min 1, max 10,
        // step 2 gives 5 (1 to 9). Step must be nonzero.
        int ratingNum = ((survey.getQuestions().getMax() - survey.getQuestions().getMin())
                / survey.getQuestions().getStep()) + 1;
        ratingButtons = new RadioButton[ratingNum];

        for(int i=0; i < ratingNum; i++){
            ratingButtons[i] = new RadioButton(this);

            // Density is truncated before it is scaled: 1.5 gives 5 px, 2.75 gives 10 px, and
            // anything below 1 gives 0, which skips the margin.
            int padding = 5 * ((int) this.getResources().getDisplayMetrics().density);
            // Zero width with weight 1 gives each button an equal share of the group's width when
            // the group is horizontal.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams (0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            // Only buttons after the first get a left margin, so the gaps fall between buttons and
            // not before the row.
            if(i > 0 && padding > 0) {
                layoutParams.setMargins(padding, 0, 0, 0);
            }

            ratingButtons[i].setLayoutParams(layoutParams);
            // The transparent button drawable hides the radio circle, and the background selector
            // shows the checked state instead.
            ratingButtons[i].setButtonDrawable(android.R.color.transparent);
            ratingButtons[i].setBackgroundResource(R.drawable.selector_survey_rating);
            // The label is the plain integer value, which submitClick parses back with
            // Integer.parseInt, so the label must stay a plain integer string.
            ratingButtons[i].setText(String.valueOf(survey.getQuestions().getMin() + (i * survey.getQuestions().getStep())));
            ratingButtons[i].setGravity(Gravity.CENTER);
            ratingButtons[i].setTextColor(getResources().getColor(R.color.activity_survey_font_rating));
            ratingButtons[i].setOnClickListener(ratingClickListener);

            // Because the buttons are direct children of the RadioGroup, the group keeps at most
            // one of them checked.
            ratingRadioGroup.addView(ratingButtons[i]);
        }
    }

    @Override
    public void onBackPressed() {
        // The dismissal is recorded before the default back handling closes the activity; unlike
        // the dismiss button, this path starts no data update.
        surveyManager.dismissSurvey(viewType);
        super.onBackPressed();
    }

    @OnClick(R.id.survey_bt_dismiss) public void dismissClick(){
        surveyManager.dismissSurvey(viewType);
        Navigator.startNewDataUpdate(getApplicationContext(), true, false, viewType);
        finish();
    }

    @OnClick(R.id.survey_bt_submit) public void submitClick(){
        // The group allows only one checked button, so the first checked button is the answer. If
        // none is checked, nothing is sent, but the update still starts and the activity still
        // closes.
        for(RadioButton button : ratingButtons){
            if(button.isChecked()) {
                surveyManager.answerSurvey(viewType, Integer.parseInt(button.getText().toString()));
                break;
            }
        }
        Navigator.startNewDataUpdate(getApplicationContext(), true, false, viewType);
        finish();
    }

}
