/*
 * Shows one direct install ad as a home page card. initialize takes the next home screen ad from
 * DirectNetwork into cpiAdOption, and getView fills a card from it. Any field that is empty on the
 * ad is left as the layout defines it. Views and clicks are counted apart: notifyCardLoaded counts
 * a view once the card is handed over, and the install button counts a click after passing the ad
 * to CPIListHelper.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.ads.networks.DirectNetwork;
import co.miravio.helpers.CPIListHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.models.ads.CPIAd;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;

import com.squareup.picasso.Picasso;

public class DirectCPIHomePageCard extends BaseHomePageCard {
    /**
     * Empty until initialize runs, and whatever DirectNetwork returns after that, so getView
     * yields no card when there is no next ad.
     */
    private Optional<CPIAd> cpiAdOption = Optional.empty();

    public DirectCPIHomePageCard(HomePageCardLoadedListener listener) {
        super(listener);
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<? extends View> getView(final Context context) {
        if (!cpiAdOption.isPresent()) {
            return Optional.empty();
        }

        // Held in a final local so the install click acts on the ad this card shows, even if
        // initialize later replaces cpiAdOption.
        final CPIAd cpiAd = cpiAdOption.get();

        CardView card = (CardView) LayoutInflater
                .from(context)
                .inflate(R.layout.homepage_direct_cpi, null);

        if (!TextUtils.isEmpty(cpiAd.getHeroURL())) {
            ImageView hero = (ImageView) card.findViewById(R.id.homescreen_direct_cpi_hero);
            Picasso.with(context).load(cpiAd.getHeroURL()).into(hero);
        }

        if (!TextUtils.isEmpty(cpiAd.getIconURL())) {
            ImageView icon = (ImageView) card.findViewById(R.id.homescreen_direct_cpi_app_icon);
            Picasso.with(context).load(cpiAd.getIconURL()).into(icon);
        }

        if (!TextUtils.isEmpty(cpiAd.getName())) {
            TextView name = (TextView) card.findViewById(R.id.homescreen_direct_cpi_app_name);
            name.setText(cpiAd.getName());
        }

        if (!TextUtils.isEmpty(cpiAd.getCost())) {
            TextView cost = (TextView) card.findViewById(R.id.homescreen_direct_cpi_app_cost);
            cost.setText(cpiAd.getCost());
        }

        // The rating is kept as a string on the ad, so here it must parse as a float.
        if (!TextUtils.isEmpty(cpiAd.getRating())) {
            RatingBar rating = (RatingBar) card.findViewById(R.id.homescreen_direct_cpi_app_rating);
            rating.setRating(Float.parseFloat(cpiAd.getRating()));
        }

        TextView install = (TextView) card.findViewById(R.id.homescreen_direct_cpi_app_install);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPIListHelper.directCPIOnClick(context, cpiAd);
                countDirectCPIClick(context, cpiAd.getName());
            }
        });

        card.setVisibility(View.VISIBLE);
        return Optional.of(card);
    }

    private static void countDirectCPIClick(Context context, String name) {
        AdEventsManager.getInstance().addEvent(context, 2, 2, 3, 2, name, null);
    }

    @Override
    public int getPriority() {
        return HomePageCardType.DIRECT_CPI_AD.ordinal();
    }

    @Override
    public boolean shouldShow(Context context) {
        // Shown only when display ads are not turned off and this card's experiment variant is
        // exactly 1; any other variant hides the card.
        return !ExperimentHelper.turnOffDisplayAds(context) &&
                ExperimentHelper.getExperimentVariant(context, "browser_beautiful_cpi_homescreen") == 1;
    }

    @Override
    protected void notifyCardLoaded(View card) {
        super.notifyCardLoaded(card);
        // The app name for the view count is read back from the text view. With an empty ad name,
        // it is whatever text the layout gives that view.
        TextView name = (TextView) card.findViewById(R.id.homescreen_direct_cpi_app_name);
        String appName = name.getText().toString();
        DirectNetwork.countDirectCPIView(card.getContext(), appName);
    }

    @Override
    public boolean canInitializeInForeground() {
        return false;
    }

    @Override
    public void initialize(Context context) {
        cpiAdOption = DirectNetwork.getInstance(context).getNextHomescreenDirectCPIAd(context);
    }
}
