/*
 * Stand-in for com.jalmeza.sdk.listener.SurveyCallback of the "Brilliant" NPS survey SDK, which no
 * registry serves: how each survey step reports to the survey screen.
 */
package com.jalmeza.sdk.listener;

import com.jalmeza.sdk.ui.SurveyStage;

public interface SurveyCallback {
    void onSurveyResult(SurveyStage surveyStage, String data);
}
