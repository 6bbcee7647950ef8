/*
 * Shows a native ad at the topup location with a title giving the minimum topup, as data or as
 * talktime depending on BalanceManager. onResume fills the texts, registers for EventBus ad events
 * and asks AdController to show the ad. onPause unregisters and clears the topup-ad-shown flag, so
 * these two must stay paired. The continue button appears once the ad loads or fails, and Back
 * works only while canQuit reports an ad as available.
 */
package co.miravio.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.miravio.R;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.constants.BonusOperator;
import co.miravio.events.OnAdError;
import co.miravio.events.OnAdLoadedEvent;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RechargeHelper;
import co.miravio.managers.BalanceManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopupAdActivity extends AppCompatActivity {
    @Bind(R.id.title)
    TextView titleText;
    @Bind(R.id.continue_button)
    TextView continueButton;
    @Bind(R.id.please_wait)
    TextView pleaseWait;
    @Bind(R.id.ad_container)
    FrameLayout adContainer;
    @Bind(R.id.topup_bonus_description)
    TextView bonusText;
    /**
     * The counter key naming the ad this screen shows; subclasses that show another ad set their
     * own in onCreate.
     */
    int ad_type_tracking_string = R.string.k4_fan_native;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_ad);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BalanceManager.isUsingDataTopup(this)) {
            titleText.setText(this.getDataText());
        } else {
            titleText.setText(this.getTalktimeText());
        }

        // The bonus line shows only in Brazil and only when the operator stored at registration
        // has bonus text; otherwise it is hidden again on each resume.
        String text = BonusOperator.getBonusTextByOperator(this, PreferencesManager.getOperatorId(this));
        if (LocaleHelper.isBrazil(this) && (text != null)) {
            bonusText.setVisibility(View.VISIBLE);
            bonusText.setText(text);
        } else {
            bonusText.setVisibility(View.GONE);
        }

        // Registered here and unregistered in onPause; EventBus rejects registering the same
        // subscriber twice, so moving one call without the other breaks the next resume.
        EventBus.getDefault().register(this);
        AdController.getInstance(this).showOnLoad(this, ZenAdLocation.TOPUP_NATIVE_AD);
    }

    @OnClick(R.id.continue_button)
    public void onContinue() {
        // Counts the continue tap with a fixed ad key, then closes the screen.
        ApiClient.count(
                this.getBaseContext(),
                new int[]{R.string.k2_post_top_up_ad, R.string.k3_continue, R.string.k4_fan_native}
        );
        finish();
    }

    private String getDataText() {
        String planType = getString(BalanceManager.getPlanType(this).getDescription());
        // The minimum topup and the plan type description fill the template; for example, a
        // minimum of 10 is passed as "10".
        return getString(R.string.recharge_dialog_text_data_v3, String.valueOf(BalanceManager.getMinTopUp(this)), planType);
    }

    private String getTalktimeText() {
        return getString(R.string.recharge_dialog_text_talk_v4,
                LocaleHelper.formatCurrency(BalanceManager.getMinTopupTalktime(this), this));
    }

    @Override
    public void onBackPressed() {
        if (this.canQuit()) {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoaded(OnAdLoadedEvent event) {
        if (event.getAdView() != null) {
            adContainer.addView(event.getAdView());
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdError(OnAdError onAdError) {
        continueButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        RechargeHelper.getInstance(this).setTopupAdShown(false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * onBackPressed finishes only while AdController reports the topup native ad as available;
     * otherwise Back does nothing.
     */
    public boolean canQuit() {
        return AdController.getInstance(this).isAdAvailable(this, ZenAdLocation.TOPUP_NATIVE_AD);
    }
}
