/*
 * Stand-in for com.jalmeza.sdk.ui.ScoreFragment of the "Brilliant" NPS survey SDK, which no
 * registry serves: asks what led to the score; "Send" keeps the text in the survey result and
 * reports FEEDBACK_INPUT "done_feedback", "Skip" reports FEEDBACK_INPUT "dismiss_feedback".
 */
package com.jalmeza.sdk.ui;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalmeza.sdk.SurveyManager;

public class ScoreFragment extends SurveyStepFragment {

    private EditText feedback;

    public static ScoreFragment newInstance(String prompt) {
        return withPrompt(new ScoreFragment(), prompt);
    }

    @Override
    void addControls(LinearLayout step) {
        feedback = new EditText(getActivity());
        feedback.setMinLines(3);
        step.addView(feedback, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addButton(step, "Send", SurveyStage.FEEDBACK_INPUT, "done_feedback");
        addButton(step, "Skip", SurveyStage.FEEDBACK_INPUT, "dismiss_feedback");
    }

    @Override
    void report(SurveyStage stage, String data) {
        if ("done_feedback".equals(data)) {
            SurveyManager.getInstance().getSurveyExtras().setFeedback(feedback.getText().toString());
        }
        super.report(stage, data);
    }
}
