/*
 * Stand-in for com.jalmeza.sdk.ui.NpsFragment of the "Brilliant" NPS survey SDK, which no registry
 * serves: asks for a score from 0 to the given maximum, keeps it in the survey result and reports
 * NPS_RATE with no data; "Not now" reports NPS_RATE "dismiss_nps".
 */
package com.jalmeza.sdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalmeza.sdk.SurveyManager;

public class NpsFragment extends SurveyStepFragment {

    private static final String ARG_MAX_SCORE = "max_score";

    public static NpsFragment newInstance(int maxScore, String prompt) {
        NpsFragment fragment = withPrompt(new NpsFragment(), prompt);
        fragment.getArguments().putInt(ARG_MAX_SCORE, maxScore);
        return fragment;
    }

    @Override
    void addControls(LinearLayout step) {
        int maxScore = getArguments().getInt(ARG_MAX_SCORE);
        LinearLayout row = null;
        for (int score = 0; score <= maxScore; score++) {
            // Six scores to a row keep the buttons wide enough to read.
            if (score % 6 == 0) {
                row = new LinearLayout(getActivity());
                step.addView(row);
            }
            final int chosen = score;
            Button button = new Button(getActivity());
            button.setText(String.valueOf(score));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SurveyManager.getInstance().getSurveyExtras().setNpsScore(chosen);
                    report(SurveyStage.NPS_RATE, null);
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        addButton(step, "Not now", SurveyStage.NPS_RATE, "dismiss_nps");
    }
}
