/*
 * Stand-in for com.jalmeza.sdk.ui.InformationFragment of the "Brilliant" NPS survey SDK, which no
 * registry serves: shows a closing message; "OK" reports INFORMATION "done_information".
 */
package com.jalmeza.sdk.ui;

import android.widget.LinearLayout;

public class InformationFragment extends SurveyStepFragment {

    public static InformationFragment newInstance(String prompt) {
        return withPrompt(new InformationFragment(), prompt);
    }

    @Override
    void addControls(LinearLayout step) {
        addButton(step, "OK", SurveyStage.INFORMATION, "done_information");
    }
}
