/*
 * Home page card that offers a saved boosted video reward. It is shown only when display ads are
 * not turned off and a saved boosted reward exists. Because canInitializeInForeground is true, the
 * base loadViewAsync calls initialize and getView directly on the caller's thread. getView builds
 * the card with a badge of rewards left today and a play button that shows the saved reward. It
 * also creates a subscriber that updates the badge, or removes the card, when a reward check
 * completes.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.events.RewardCheckCompleteEvent;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.RewardManager;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * BoostedHomePageCard objects are responsible for showing saved boosted video rewards
 */
public class BoostedHomePageCard extends BaseHomePageCard {
    /**
     * Null until getView has built a card. Each successful getView replaces it with a subscriber
     * bound to the new card's views.
     */
    BoostedHomePageCard.HomePageCardSubscriber subscriber;

    public BoostedHomePageCard(HomePageCardLoadedListener listener) {
        super(listener);
    }

    @Override
    public boolean canInitializeInForeground() {
        // True means no background hop. The base class runs initialize and getView directly on the
        // thread that called loadViewAsync.
        return true;
    }

    @Override
    public void initialize(Context context) {
        // Do nothing
    }

    @Override
    public boolean shouldShow(Context context) {
        // The experiment switch is checked first, so the saved-reward lookup only runs while
        // display ads are allowed.
        if (ExperimentHelper.turnOffDisplayAds(context)) {
            return false;
        }

        return RewardManager.hasSavedBoosted(context);
    }

    @Override
    public int getPriority() {
        // The ordinal serves as the display priority. BOOSTED_VIDEO is third in the enum, so this
        // returns 2, and it sorts below TRENDING_SEARCH (0) and POPULAR_WEBSITES (1).
        return HomePageCardType.BOOSTED_VIDEO.ordinal();
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<? extends View> getView(final Context context) {
        HomePageCardLoadedListener listener = getListener();
        // The listener is only weakly held, so it may already be gone. No card is built then.
        if (listener == null) {
            return Optional.empty();
        }

        FragmentActivity activity = listener.getActivity();
        if (activity == null) {
            return Optional.empty();
        }

        // When no ad is ready, the card is skipped for this pass. A counter is recorded and an ad
        // load is started instead.
        if (!RewardManager.isAdAvailable(activity)) {
            ApiClient.count(context,
                    R.string.k2_boosted_watch_later,
                    R.string.k3_homepage,
                    R.string.k4_ad_not_ready);
            RewardManager.loadAd(listener.getActivity());
            return Optional.empty();
        }

        final CardView boostedCard = (CardView)
                LayoutInflater.from(context).inflate(R.layout.homepage_card_boosted_video, null);
        final TextView count = (TextView) boostedCard.findViewById(R.id.video_count_badge);
        // Locale.ENGLISH keeps the badge in ASCII digits whatever the device locale, so 3 is shown
        // as "3".
        count.setText(String.format(Locale.ENGLISH, "%d", BalanceManager.getRewardsLeftToday(context)));
        // The subscriber is created only here, after all early returns, so getSubscriber stays
        // empty whenever no card was built.
        subscriber = new RewardCheckSubscriber(this, context, boostedCard, count);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setOutlineProvider exists from API 21. Setting it to null removes the badge's
            // outline, so no elevation shadow is drawn for it.
            count.setOutlineProvider(null);
        }

        Button button = (Button) boostedCard.findViewById(R.id.play_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiClient.count(context,
                        R.string.k2_boosted_watch_later,
                        R.string.k3_homepage,
                        R.string.k4_cta_click);
                AdEventsManager.getInstance()
                        .addEvent(context,
                                2,
                                1,
                                1,
                                9);
                // The listener is read again at click time because it may have been released since
                // the card was built.
                HomePageCardLoadedListener listener = getListener();
                if (listener != null) {
                    RewardManager.showSavedBoostedReward(listener.getActivity());
                }
            }
        });

        // The shown counter and event are recorded each time a card is built, not when it is
        // actually seen on screen.
        ApiClient.count(context,
                R.string.k2_boosted_watch_later,
                R.string.k3_homepage,
                R.string.k4_shown);
        AdEventsManager.getInstance()
                .addEvent(context,
                        1,
                        1,
                        1,
                        9);

        // The same priority tag that notifyCardLoaded sets, so the tag is present even when the
        // view is returned outside that path.
        boostedCard.setTag(R.id.tag_homepage_card_priority, getPriority());
        return Optional.of(boostedCard);
    }

    @Override
    public Optional<HomePageCardSubscriber> getSubscriber() {
        // Wraps the nullable field. The base getSubscriber always returns empty, so without this
        // override the listener would never get the subscriber.
        return (subscriber == null) ? Optional.empty() : Optional.of(subscriber);
    }

    /**
     * Sticky, so it also gets the last RewardCheckCompleteEvent already posted. When the count
     * reaches zero the card removes itself; otherwise the badge is updated. A public named class,
     * because EventBus can only call a public method of a public class.
     */
    public static class RewardCheckSubscriber implements BaseHomePageCard.HomePageCardSubscriber<RewardCheckCompleteEvent> {
        private final BoostedHomePageCard card;
        private final Context context;
        private final View boostedCard;
        private final TextView count;

        RewardCheckSubscriber(BoostedHomePageCard card, Context context, View boostedCard, TextView count) {
            this.card = card;
            this.context = context;
            this.boostedCard = boostedCard;
            this.count = count;
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEvent(RewardCheckCompleteEvent event) {
            // The count is read again from BalanceManager, not taken from the event. Zero removes
            // the card; any other value, including a negative one, is written to the badge.
            int rewardsRemaining = BalanceManager.getRewardsLeftToday(context);
            if (rewardsRemaining == 0) {
                card.notifyCardRemove(boostedCard);
            } else {
                String rewardText = String.format(Locale.ENGLISH, "%d", rewardsRemaining);
                count.setText(rewardText);
            }
        }
    }
}
