/*
 * Builds a home page card that lists sponsored app install campaigns fetched through the ad
 * network the ad controller assigns to the home page location. loadViewAsync checks shouldShow,
 * the listener and its activity, then asks that network for campaigns. Its callback stores them in
 * homePageCpiCampaigns and builds the card with the two-argument getView, passing the card to the
 * listener only when a view comes back. Each campaign becomes one row whose install button is
 * registered with the supplied native handler, and a show-more link opens the app wall.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.ads.networks.AdNetwork;
import co.miravio.ads.networks.MobvistaNetwork;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SponsoredAppsHomePageCard extends BaseHomePageCard {

    private static final String TAG = SponsoredAppsHomePageCard.class.getSimpleName();

    /**
     * Set only in loadViewAsync, and only when the home page network is a MobvistaNetwork.
     */
    private MobvistaNetwork mobvistaNetwork;

    /**
     * Filled by the fetch callback; while null or empty, getView yields no card.
     */
    private List<Campaign> homePageCpiCampaigns = null;

    public SponsoredAppsHomePageCard(HomePageCardLoadedListener listener) {
        super(listener);
    }

    /**
     * The campaigns and native handler needed to build rows are only reachable through the
     * two-argument overload, so this one throws instead of returning an empty card.
     */
    @Override
    public Optional<? extends View> getView(Context context) {
        // not used
        throw new RuntimeException("SponsoredAppsHomePageCard must call alternate getView");
    }

    /**
     * Returns empty when there are no campaigns, so the listener is not notified. Otherwise one
     * row per campaign is added to the inflated card in list order; for example, three campaigns
     * give three rows and three view counts.
     */
    @SuppressLint("InflateParams")
    public Optional<? extends View> getView(final Context context, MvNativeHandler mvNativeHandler) {
        Optional<? extends View> viewOptional;
        if (homePageCpiCampaigns == null || homePageCpiCampaigns.size() == 0) {
            viewOptional = Optional.empty();
        } else {
            LayoutInflater mInflater = LayoutInflater.from(context);
            CardView sponsoredAppsCardView = (CardView) mInflater.inflate(R.layout.homepage_card_sponsored_apps, null);
            LinearLayout sponsoredAppsContainer = (LinearLayout) sponsoredAppsCardView.findViewById(R.id.homepage_cpi_list);
            for (Campaign campaign : homePageCpiCampaigns) {
                setupHomePageCpiAd(context, campaign, sponsoredAppsContainer, mvNativeHandler);
            }

            // The click listener outlives this call, so it keeps the application context rather
            // than the context passed in.
            final Context appContext = context.getApplicationContext();
            TextView sponsoredAppsShowMoreTextView = (TextView) sponsoredAppsCardView.findViewById(R.id.homepage_cpi_list_show_more);
            sponsoredAppsShowMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiClient.count(appContext, new int[]{R.string.k2_mobvista, R.string.k3_homepage_cpi, R.string.k4_show_more_click});
                    // The listener is looked up at click time; if it is gone, the click is still
                    // counted but nothing opens.
                    HomePageCardLoadedListener listener = getListener();
                    if (listener != null) {
                        FragmentActivity activity = listener.getActivity();
                        AdController.getInstance().showOnLoad(activity, ZenAdLocation.SUPPORT_ZEN_APP_WALL);
                    }
                }
            });

            sponsoredAppsCardView.setVisibility(View.VISIBLE);
            // The priority tag lets code that holds only the view know where this card ranks.
            sponsoredAppsCardView.setTag(R.id.tag_homepage_card_priority, getPriority());
            viewOptional = Optional.of(sponsoredAppsCardView);
        }
        return viewOptional;
    }

    @Override
    public boolean canInitializeInForeground() {
        return false;
    }

    @Override
    public void loadViewAsync(Context context) {
        // Each guard returns silently, so no fetch happens and the listener never hears from this
        // card.
        if (!shouldShow(context)) {
            return;
        }
        HomePageCardLoadedListener listener = getListener();
        if (listener == null) {
            return;
        }
        FragmentActivity activity = listener.getActivity();
        if (activity == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        Optional<? extends AdNetwork> networkOptional
                = AdController.getInstance().getAdNetworkByLocation(activity, ZenAdLocation.HOME_PAGE_AD);
        // Any other network type, or no network at all, leaves the card unloaded.
        if (networkOptional.isPresent() && networkOptional.get() instanceof MobvistaNetwork) {
            mobvistaNetwork = (MobvistaNetwork) networkOptional.get();
            mobvistaNetwork.fetchHomePageCpiAds(context, new MobvistaNetwork.MobvistaCpiAdsLoadedListener() {
                @Override
                public void onAdsLoaded(List<Campaign> campaignList, MvNativeHandler mvNativeHandler) {
                    homePageCpiCampaigns = campaignList;
                    Optional<? extends View> viewOptional = getView(appContext, mvNativeHandler);
                    if (viewOptional.isPresent()) {
                        HomePageCardLoadedListener listener = getListener();
                        if (listener != null) {
                            listener.onCardLoaded(viewOptional.get(), getSubscriber());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initialize(Context context) {
        // not used
    }

    /**
     * Inflating with the container but with attachToRoot false gives the row the container's
     * layout params, and the addView at the end attaches it. The view count and ad event are
     * recorded as each row is built, not when it scrolls into sight.
     */
    private void setupHomePageCpiAd(Context context, Campaign campaign, LinearLayout container, MvNativeHandler mvNativeHandler) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        final RelativeLayout adView
                = (RelativeLayout) mInflater.inflate(R.layout.homepage_cpi_ad, container, false);
        final ImageView appIconImageView = (ImageView) adView.findViewById(R.id.drawer_ad_app_icon);
        final TextView appNameTextView = (TextView) adView.findViewById(R.id.drawer_ad_app_name);
        final RatingBar appRatingBar = (RatingBar) adView.findViewById(R.id.drawer_ad_app_rating);
        final TextView appInstallButton = (TextView) adView.findViewById(R.id.drawer_ad_app_install);

        Picasso.with(context).load(campaign.getIconUrl()).into(appIconImageView);
        appNameTextView.setText(campaign.getAppName());
        appRatingBar.setRating((float) campaign.getRating());

        // The handler here is the one the fetch callback delivered along with these campaigns, so
        // the install button is tied to the handler that loaded them.
        mvNativeHandler.registerView(appInstallButton, campaign);

        ApiClient.count(context, new String[]{context.getString(R.string.k2_mobvista), context.getString(R.string.k3_homepage_cpi),
                context.getString(R.string.k4_view), campaign.getPackageName()});
        AdEventsManager.getInstance().addEvent(context, 1, 6, 3, 2);

        container.addView(adView);
    }

    @Override
    public boolean shouldShow(Context context) {
        // The card is hidden whenever the experiment turns display ads off.
        return !ExperimentHelper.turnOffDisplayAds(context);
    }

    @Override
    public int getPriority() {
        // The ordinal follows the declaration order of HomePageCardType, so reordering that enum
        // changes this card's priority.
        return HomePageCardType.SPONSORED_APPS.ordinal();
    }
}
