package co.miravio.activities;

import android.text.Html;
import android.view.View;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.events.DataUsageFailedEvent;
import co.miravio.events.DataUsageUpdatedEvent;
import co.miravio.helpers.PrepayHelper;
import co.miravio.managers.DataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single tutorial page; prepay-eligible users wait for a server data usage refresh before moving
 * on to the free recharge page.
 */
public class TutorialChinaOnePagerActivity extends TutorialBaseActivity {

    /** Set while the page waits for the usage refresh its tap asked for. */
    private boolean awaitingUsage;

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onDestroy, so usage events that arrive while
        // stopped are still handled.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupViewsBasedOnPrepay();

        // For China, we show icon on top and not heading
        titleText.setVisibility(View.INVISIBLE);
        logoView.setVisibility(View.VISIBLE);

        heroImage.setImageResource(R.drawable.tutorial3);

    }

    private void setupViewsBasedOnPrepay() {
        if (PrepayHelper.eligibleForPrepay(this)) {
            ctaButton.setText(R.string.tutorial_get_my_free_data);
            descriptionText.setText(Html.fromHtml(getString(R.string.tutorial_china_recurring_prepay)));
        } else {
            ctaButton.setText(R.string.get_started);
            descriptionText.setText(Html.fromHtml(getString(R.string.tutorial_text_first_bullet)));
        }
    }

    @Override
    public Class getNextActivityClass() {
        // Must agree with the branch in ctaClick, since both ask the same eligibility check.
        return PrepayHelper.eligibleForPrepay(this) ? TutorialFreeRechargeActivity.class : BrowserActivity.class;
    }

    /*  This dummy click is only for Prepay users.
        All other users move to next activity and skip this dummy click.
    */
    private void callSuperClick(View view) {
        super.ctaClick(view);
    }

    @Override
    public void onDestroy() {
        hideLoadingState();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void ctaClick(View view) {
        if (PrepayHelper.eligibleForPrepay(this)) {
            awaitingUsage = true;
            showLoadingState(getString(R.string.tutorial_loading_prepay));
            // The result arrives as an event handled below; the loading dialog stays up until
            // then.
            DataManager.getInstance(this).getServerDataUsageAmounts(null);
        } else {
            super.ctaClick(view);
        }
    }

    @Override
    public int getK3ViewValue() {
        return R.string.k3_s1_view;
    }

    @Override
    public int getK3ClickValue() {
        return R.string.k3_s1_tap_next;
    }

    /**
     * Eligibility is checked again, since it can differ from when the tap happened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataViewUpdateEvent(DataUsageUpdatedEvent event) {
        // The page stays registered after it moves on, so only the awaited reply is handled.
        if (!awaitingUsage) return;
        awaitingUsage = false;
        hideLoadingState();
        if (PrepayHelper.eligibleForPrepay(this))
            callSuperClick(ctaButton);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataViewFailedEvent(DataUsageFailedEvent event) {
        // On failure the user stays on this page and can tap again.
        if (!awaitingUsage) return;
        awaitingUsage = false;
        hideLoadingState();
        Toast.makeText(this, getString(R.string.get_free_recharge_failed), Toast.LENGTH_LONG).show();
    }
}
