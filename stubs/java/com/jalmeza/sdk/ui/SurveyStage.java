/*
 * Stand-in for com.jalmeza.sdk.ui.SurveyStage of the "Brilliant" NPS survey SDK, which no registry
 * serves: the steps of the survey.
 */
package com.jalmeza.sdk.ui;

public enum SurveyStage {
    NPS_RATE, FEEDBACK_INPUT, RATE_US, INFORMATION
}
