/*
 * Final tutorial page after a free recharge is granted. Its headline states either a free data
 * amount or a talktime amount in local currency. A tap goes to BrowserActivity, where the base
 * class marks the tutorial done and clears the task. Setup runs in onStart, so the text is
 * refreshed each time the page becomes visible.
 */
package co.miravio.activities;

import android.content.Context;
import android.text.Html;
import android.view.View;

import co.miravio.R;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.PrepayHelper;
import co.miravio.managers.DataManager;
import co.miravio.utilities.StringUtils;

public class TutorialFreeRechargeActivity extends TutorialBaseActivity {

    @Override
    public void onStart() {
        super.onStart();

        ctaButton.setText(R.string.tutorial_start_browsing);

        titleText.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.INVISIBLE);

        heroImage.setImageResource(R.drawable.tutorial3);
        String titleString;
        // Data wording is used when recurring prepay is active or a data top-up is in use.
        // Otherwise the headline shows the minimum top-up talktime as currency.
        if (PrepayHelper.isRecurringPrepayActive(this) || DataManager.getInstance(this).isUsingDataTopup()) {
            long dataAmount = DataManager.getInstance(this).getMaxPrepayDataAmount();
            // If it is recurring prepay and Data prepay, show renewed data amount for recurring period
            if (PrepayHelper.isRecurringPrepayActive(this)) {
                // A positive period total replaces the max prepay amount. With max 500 and a
                // period total of 1500 the headline shows 1500; a total of 0 keeps 500.
                long renewedCycleValue = DataManager.getInstance(this).getTotalPrepayForPeriod();
                if (renewedCycleValue > 0) {
                    dataAmount = renewedCycleValue;
                }
            }
            titleString = getString(R.string.tutorial_you_got_free_data, StringUtils.formatDataString(this, dataAmount, false));
        } else {
            // The talktime value is widened to double for the currency formatter, and the Context
            // cast selects that overload.
            titleString = getString(R.string.tutorial_you_got_free_recharge,
                    LocaleHelper.formatCurrency((double) DataManager.getInstance(this).getMinTopupTalktime(), (Context) this));
        }

        titleText.setText(Html.fromHtml(titleString));

        String description = getString(R.string.tutorial_recharge_will_arrive_soon);

        descriptionText.setText(Html.fromHtml(description));
    }

    @Override
    public int getK3ViewValue() {
        return R.string.k3_s3_view;
    }

    @Override
    public int getK3ClickValue() {
        return R.string.k3_s3_tap_next;
    }

    @Override
    public Class getNextActivityClass() {
        return BrowserActivity.class;
    }
}
