/*
 * Claims boosted-video rewards from the server and reports each outcome as a sticky
 * RewardCheckCompleteEvent. A finished video marks a pending claim in preferences with today's
 * date, then checkRewards sends GetRewards asynchronously. Only a successful response clears the
 * mark, so handleRewards can try the claim again later. An atomic flag allows one claim at a time.
 * The saved-video date is a separate preference that lets a boosted video be watched later the
 * same day.
 */
package co.miravio.managers;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import co.miravio.R;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.api.datausage.GetRewards;
import co.miravio.dialogs.BoostedZenRewardDialog;
import co.miravio.dialogs.DialogManager;
import co.miravio.events.RewardCheckCompleteEvent;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.Timestamp;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Boosted rewards: a rewarded video watched to the end leaves a reward to claim, which the server
 * grants through v1/get_rewards; the result is posted as a sticky RewardCheckCompleteEvent (its
 * value is what was won, 0 for nothing). A boosted video can also be saved to watch later that
 * day.
 */
public class RewardManager {

    /**
     * Set by the one caller that wins compareAndSet and reset in every callback branch, so at most
     * one GetRewards request is in flight.
     */
    private static final AtomicBoolean rewardCheckRunning = new AtomicBoolean(false);

    /**
     * A reward earned by a watched video, to be claimed from the server.
     */
    public static void onBoostedReward(Context context, boolean rewarded, String source) {
        // Counted before the rewarded check, so videos that were not watched to the end are
        // counted too, with "false".
        ApiClient.count(context, source, context.getString(R.string.k3_boosted_video),
                context.getString(R.string.k4_rewarded), String.valueOf(rewarded));
        if (!rewarded) {
            // Posted sticky, so a dialog that subscribes after this post still receives the zero
            // result.
            EventBus.getDefault().postSticky(new RewardCheckCompleteEvent(0));
            return;
        }
        // The saved video has been watched.
        PreferencesManager.setHasSavedBoostedKey(context, "");
        // A non-blank boosted key is the pending-claim mark that handleRewards looks for.
        PreferencesManager.setBoostedKey(context, Timestamp.getLocalDate());
        // The application context is passed because the callbacks may run after the calling
        // activity is gone.
        checkRewards(context.getApplicationContext());
    }

    /**
     * Claims a reward left unclaimed (e.g. when the last claim failed); does nothing otherwise.
     */
    public static void handleRewards(Activity activity) {
        if (!StringUtils.isBlank(PreferencesManager.getBoostedKey(activity))) {
            checkRewards(activity.getApplicationContext());
        }
    }

    private static void checkRewards(final Context context) {
        JanaApiClient client = ApiClient.getInstance(context);
        // A missing client, or a claim already running, returns without posting any event; in the
        // second case the running claim posts the result.
        if (client == null || !rewardCheckRunning.compareAndSet(false, true)) {
            return;
        }
        client.sendWithErrorCallback(new GetRewards(), new JanaApiResponse.ResponseCallback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                GetRewards.GetRewardsResponse rewardsResponse = (GetRewards.GetRewardsResponse) response;
                if (rewardsResponse != null && rewardsResponse.isSuccessful()) {
                    // Clearing the mark here means handleRewards will not claim this reward again;
                    // on failure the mark stays so a later call retries.
                    PreferencesManager.setBoostedKey(context, "");
                    BalanceManager.parseDataUsageResponse(context, rewardsResponse);
                    // The flag is released before the event is posted, so a subscriber that reacts
                    // to the event can start another check.
                    rewardCheckRunning.set(false);
                    EventBus.getDefault().postSticky(new RewardCheckCompleteEvent(rewardsResponse.getRewardValue()));
                    BalanceManager.postDataUsageUpdated(context);
                } else {
                    rewardCheckRunning.set(false);
                    EventBus.getDefault().postSticky(new RewardCheckCompleteEvent(0));
                }
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                rewardCheckRunning.set(false);
                EventBus.getDefault().postSticky(new RewardCheckCompleteEvent(0));
            }
        });
    }

    /**
     * Keeps a boosted video to watch later today.
     */
    public static void saveBoostedReward(Context context) {
        PreferencesManager.setHasSavedBoostedKey(context, Timestamp.getLocalDate());
    }

    /**
     * A boosted video saved today and not yet watched.
     */
    public static boolean hasSavedBoosted(Context context) {
        // Comparing with today's local date makes a video saved yesterday count as not saved.
        return Timestamp.getLocalDate().equals(PreferencesManager.getHasSavedBoostedKey(context));
    }

    public static boolean isAdAvailable(Context context) {
        return AdController.getInstance(context).isAdAvailable(context, ZenAdLocation.BOOSTED_REWARD_VIDEO);
    }

    public static void loadAd(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        AdController controller = AdController.getInstance(activity);
        // The load is skipped when no ad network serves the boosted location.
        if (controller.getAdNetworkByLocation(activity, ZenAdLocation.BOOSTED_REWARD_VIDEO).isPresent()) {
            controller.getAdNetworkByLocation(activity, ZenAdLocation.BOOSTED_REWARD_VIDEO).get()
                    .loadAd(activity, ZenAdLocation.BOOSTED_REWARD_VIDEO);
        }
    }

    /**
     * Plays the saved boosted video (loading it first if needed); the reward follows through
     * onBoostedReward when it has been watched. The reward dialog, opened as from watch later,
     * waits in its loading state and then shows what was won.
     */
    public static void showSavedBoostedReward(FragmentActivity activity) {
        if (activity != null) {
            // The dialog is shown before the ad is requested, so it is already waiting when the
            // sticky result arrives.
            DialogManager.showDialog(activity, BoostedZenRewardDialog.newInstance(true));
            AdController.getInstance(activity).showOnLoad(activity, ZenAdLocation.BOOSTED_REWARD_VIDEO);
        }
    }
}
