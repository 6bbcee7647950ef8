/*
 * Part of the stand-in for the "Brilliant" NPS survey SDK (com.jalmeza.sdk.ui), which no registry
 * serves: what the survey steps share. Each step shows its prompt above its controls (built in
 * code, as the SDK's own layouts are not here) and reports to the survey screen, which is its
 * SurveyCallback.
 */
package com.jalmeza.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmeza.sdk.listener.SurveyCallback;

abstract class SurveyStepFragment extends Fragment {

    static final String ARG_PROMPT = "prompt";

    static <T extends SurveyStepFragment> T withPrompt(T fragment, String prompt) {
        Bundle args = new Bundle();
        args.putString(ARG_PROMPT, prompt);
        fragment.setArguments(args);
        return fragment;
    }

    /** Adds the step's controls under the prompt. */
    abstract void addControls(LinearLayout step);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout step = new LinearLayout(getActivity());
        step.setOrientation(LinearLayout.VERTICAL);
        step.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        step.setPadding(padding, padding, padding, padding);
        step.setBackgroundColor(0xFFFFFFFF);

        TextView prompt = new TextView(getActivity());
        prompt.setText(getArguments().getString(ARG_PROMPT));
        prompt.setTextColor(0xFF212121);
        prompt.setTextSize(18);
        prompt.setGravity(Gravity.CENTER);
        step.addView(prompt);

        addControls(step);
        return step;
    }

    void addButton(ViewGroup parent, String text, final SurveyStage stage, final String data) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(stage, data);
            }
        });
        parent.addView(button);
    }

    void report(SurveyStage stage, String data) {
        if (getActivity() instanceof SurveyCallback) {
            ((SurveyCallback) getActivity()).onSurveyResult(stage, data);
        }
    }
}
