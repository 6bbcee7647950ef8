/*
 * Stand-in for com.jalmeza.sdk.ui.RateUsFragment of the "Brilliant" NPS survey SDK, which no
 * registry serves: asks a promoter to rate the app; "Rate" reports RATE_US "sure_rateapp" (the
 * survey screen then opens the store page), "No thanks" reports RATE_US "dismiss_rateapp".
 */
package com.jalmeza.sdk.ui;

import android.widget.LinearLayout;

public class RateUsFragment extends SurveyStepFragment {

    public static RateUsFragment newInstance(String prompt) {
        return withPrompt(new RateUsFragment(), prompt);
    }

    @Override
    void addControls(LinearLayout step) {
        addButton(step, "Rate", SurveyStage.RATE_US, "sure_rateapp");
        addButton(step, "No thanks", SurveyStage.RATE_US, "dismiss_rateapp");
    }
}
