/*
 * Runs a survey as a chain of fragments in one frame. An NPS question comes first, then a score
 * prompt, then a rate-us or information screen. Each fragment reports back through onSurveyResult,
 * which swaps in the next fragment or ends the survey. Ending stores the close reason and survey
 * time in the shared SurveyManager extras, returns those extras as the activity result, and may
 * open the rate-app flow.
 */
package com.jalmeza.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import co.miravio.R;

import com.jalmeza.sdk.listener.SurveyCallback;
import com.jalmeza.sdk.ui.InformationFragment;
import com.jalmeza.sdk.ui.NpsFragment;
import com.jalmeza.sdk.ui.RateUsFragment;
import com.jalmeza.sdk.ui.ScoreFragment;
import com.jalmeza.sdk.ui.SurveyStage;

public class BrilliantActivity extends FragmentActivity implements SurveyCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brilliant);
        getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);


//        when first created, show NPS Fragment
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the fragment manager restores the fragment
            // it already holds, so adding here again would stack a second copy.
            final NpsFragment fragment = NpsFragment.newInstance(10, getString(R.string.nps_prompt_text, SurveyManager.getInstance().getAppName()));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentFrame, fragment, "brillaintFragmentTag")
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSurveyResult(SurveyStage surveyStage, String data) {
        Fragment fragment = null;
        switch (surveyStage) {
            case NPS_RATE:
//                advance to the customer feedback question
                final int npsValue = SurveyManager.getInstance().getSurveyExtras().getNpsScore();
                String prompt;
                // The score picks the prompt: 9 or 10 gives the high prompt, 7 or 8 the average
                // one, and any other value the low one, each formatted with the score.
                if (npsValue == 9 || npsValue == 10) {
                    prompt = getString(R.string.high_value_prompt, npsValue);
                } else if (npsValue == 7 || npsValue == 8) {
                    prompt = getString(R.string.average_value_prompt, npsValue);
                } else {
                    prompt = getString(R.string.low_value_prompt, npsValue);
                }

                // A non-null result leaves fragment null, which ends the survey below with data as
                // the close reason.
                if (data == null) {
                    fragment = ScoreFragment.newInstance(prompt);
                }
                break;
            case FEEDBACK_INPUT:
//                advance to the rate-us or information fragment for the NPS score
                if (!TextUtils.isEmpty(data) && data.equals("done_feedback")) {
                    final int score = SurveyManager.getInstance().getSurveyExtras().getNpsScore();

                    // Example: a score of 8 fails the first test but passes score >= 7, so the
                    // passive information screen is shown.
                    if (score >= 9) {
                        fragment = RateUsFragment.newInstance(getString(R.string.rate_us));
                    } else if (score >= 7) {
                        fragment = InformationFragment.newInstance(getString(R.string.information_passive));
                    } else {
                        fragment = InformationFragment.newInstance(getString(R.string.information_detractor));
                    }
                }
                break;
            // Rate-us and information are final stages: fragment stays null, so their result
            // always ends the survey.
            case RATE_US:

                break;
            case INFORMATION:

                break;
        }

        // Every stage that did not build a next fragment ends here, with data as the reason.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentFrame, fragment)
                    .commit();
        } else {
            finishSurvey(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always ends the whole survey instead of returning to an earlier fragment.
        finishSurvey("dismiss_back");
    }

    private void finishSurvey(String reason) {

//        record why the survey ended
        if (TextUtils.isEmpty(reason)) {
            reason = "other_action";
        }
        // The close reason is set before the extras are put in the result, so the caller receives
        // it.
        SurveyManager.getInstance().getSurveyExtras().setCloseReason(reason);

        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("brilliantSurveyExtras", SurveyManager.getInstance().getSurveyExtras());
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);

//        set last survey taken time;
        SurveyManager.getInstance().getSurveyExtras().setLastSurveyTime(System.currentTimeMillis());
        SurveyManager.getInstance().saveSurveyState();

        // Only these two reasons open the rate-app flow; finish still runs after it.
        if (reason.equals("sure_rateapp") || reason.equals("star_rateapp")) {
            SurveyManager.getInstance().launchRateApp(this);
        }

        finish();
    }
}
