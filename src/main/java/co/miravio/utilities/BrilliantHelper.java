/*
 * Decides when to offer an NPS survey and records how it ends, using values stored through
 * PreferencesManager. init starts the survey SDK once on a background thread. handleSurvey, called
 * later from an activity, stamps a join time on its first run and on later runs shows
 * BrilliantDialog when shouldPromptNPSSurvey passes. showSurvey opens the SDK survey under a
 * country-based key, and handleSurveyResult, fed from the activity's result callback, logs the
 * answer and marks the survey as filled out, after which shouldPromptNPSSurvey always returns
 * false. handleSurvey and showSurvey do nothing while SurveyManager reports it isn't initialized.
 */
package co.miravio.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import co.miravio.R;
import co.miravio.dialogs.BrilliantDialog;
import co.miravio.dialogs.DialogManager;
import co.miravio.helpers.DeviceIdHelper;
import co.miravio.helpers.LocaleHelper;

import com.jalmeza.sdk.SurveyExtras;
import com.jalmeza.sdk.SurveyManager;

public class BrilliantHelper {

    /**
     * Prompts stop once the stored prompt count reaches this value: counts 0, 1 and 2 still allow
     * a prompt, and 3 does not.
     */
    public static final int MAX_PROMPT = 3;
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, the minimum gap between the stored join time and a
     * prompt.
     */
    public static final long THREE_DAYS = 259200000;
    /**
     * 86,400,000 ms must pass after the stored last-prompt time before another prompt is allowed.
     */
    public static final long COOLDOWN_TIME_MS = 24 * 60 * 60 * 1000;
    private static final String SURVEY_AFTER_THREE_DAYS = "survey_after_3_days";

    /**
     * The SDK setup runs on a new thread and this method returns at once, so callers can't assume
     * SurveyManager is ready afterwards. Success and failure are both counted through ApiClient,
     * and the failure entry includes the exception message.
     */
    public static void init(final FragmentActivity activity) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Later calls stop here once the SDK reports that it is initialized.
                    if (SurveyManager.isInitialized()) {
                        return;
                    }
                    String deviceId = DeviceIdHelper.getDeviceId(activity);
                    SurveyManager.init((Context) activity, deviceId);

                    ApiClient.count(activity, new int[]{R.string.k2_brilliant_survey, R.string.k3_initialize, R.string.k4_start});

                } catch (Exception e) {
                    e.printStackTrace();
                    ApiClient.count(activity, new String[]{activity.getString(R.string.k2_brilliant_survey), activity.getString(R.string.k3_initialize), activity.getString(R.string.k4_error), e.getMessage()});
                }
            }
        }).start();
    }

    public static void handleSurvey(FragmentActivity activity) {
        if (!SurveyManager.isInitialized()) {
            return;
        }
        // A zero join time means none is stored yet. The first call only records the current time,
        // which starts the three-day wait, and shows nothing on that call.
        if (PreferencesManager.getJoinedAt(activity) == 0) {
            BrilliantHelper.setJoinedAt(activity);
        } else {
            if (shouldPromptNPSSurvey(activity)) {
                if (!SurveyManager.isInitialized()) {
                    ApiClient.count(activity, new int[]{R.string.k2_brilliant_survey, R.string.k3_should_show_but_not_initialized});
                    return;
                }
                DialogManager.showDialog(activity, new BrilliantDialog());

                ApiClient.count(activity, new int[]{R.string.k2_brilliant_survey, R.string.k3_prompt_dialog});

            }
        }
    }

    /**
     * Reads the stored count and writes it back plus one. hasBeenPromptedAtLeastXTimes compares
     * this value against MAX_PROMPT.
     */
    public static void incrementPromptCount(Context context) {
        PreferencesManager.setNPSPromptCount(context, PreferencesManager.getNPSPromptCount(context) + 1);
    }

    public static void showSurvey(final FragmentActivity activity) {
        if (SurveyManager.isInitialized()) {
            SurveyManager.getInstance().showSurvey(activity, getSurveyKey(activity));
        }
    }

    /**
     * The key is the prefix, an underscore and the country, so a country of "US" gives
     * "survey_after_3_days_US". A null country goes through nullToEmpty first.
     */
    private static String getSurveyKey(Context context) {
        return SURVEY_AFTER_THREE_DAYS + "_" + StringUtils.nullToEmpty(LocaleHelper.getCountry(context));
    }

    /**
     * Only result code 1234 with RESULT_OK is handled; data is read without a null check, so
     * an OK result needs an Intent.
     */
    public static void handleSurveyResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                SurveyExtras extras = (SurveyExtras) b.getParcelable("brilliantSurveyExtras");
                // A result is only counted and marked as filled out when the feedback is present;
                // the close reason and the feedback go through nullToEmpty.
                if (extras != null && extras.getFeedback() != null) {
                    // The logged fields, in order, are the survey label, the close reason, the NPS
                    // score as text and the feedback.
                    ApiClient.count(context, new String[]{context.getString(R.string.k2_brilliant_survey), StringUtils.nullToEmpty(extras.getCloseReason()), String.valueOf(extras.getNpsScore()), StringUtils.nullToEmpty(extras.getFeedback())});
                    PreferencesManager.setFilledOutNPSSurvey(context, true);
                }
            }
        }
    }

    /**
     * A filled-out survey, a disabled feature flag or MAX_PROMPT earlier prompts each end the
     * check with false. Otherwise both the cooldown since the last prompt and the three days since
     * joining must have passed.
     */
    public static boolean shouldPromptNPSSurvey(Context context) {
        if (PreferencesManager.hasFilledOutNPSSurvey(context)) {
            return false;
        }

        if (!ExperimentHelper.isNPSFeatureFlagOn(context)) {
            return false;
        }

        if (hasBeenPromptedAtLeastXTimes(context)) {
            return false;
        }
        if (!hasEnoughTimePassedBetweenPrompts(context)) {
            return false;
        }

        return hasEnoughTimePassedSinceJoined(context);
    }

    public static void setJoinedAt(Context context) {
        PreferencesManager.setJoinedAt(context, System.currentTimeMillis());
    }

    private static boolean hasEnoughTimePassedSinceJoined(Context context) {
        long now = System.currentTimeMillis();
        long joinedAt = PreferencesManager.getJoinedAt(context);
        // A zero join time never qualifies. Example: joined at 1,000,000 ms and now at 260,200,000
        // ms gives a difference of 259,200,000, exactly THREE_DAYS, so the check passes.
        return joinedAt != 0L && (now - joinedAt >= THREE_DAYS);
    }

    private static boolean hasEnoughTimePassedBetweenPrompts(Context context) {
        long now = System.currentTimeMillis();
        long lastNPSPromptedAt = PreferencesManager.getLastNPSPromptedAt(context);
        // Example: a last prompt at 5,000,000 ms and now at 91,400,000 ms gives 86,400,000, equal
        // to COOLDOWN_TIME_MS, so a prompt is allowed.
        return (now - lastNPSPromptedAt >= COOLDOWN_TIME_MS);
    }

    private static boolean hasBeenPromptedAtLeastXTimes(Context context) {
        return PreferencesManager.getNPSPromptCount(context) >= MAX_PROMPT;
    }


}
