/*
 * Shows a house banner for a CPI app install, rationed by a stored countdown and a time window.
 * Every BannerAdHelper.loadAd lowers the countdown by one; startCooldown sets it back to 10.
 * initialize asks DirectNetwork for an ad only when the experiment is on and either the countdown
 * has reached 0 or more than 10 minutes have passed since getView last stamped a display. getView
 * builds and counts the banner and stamps that time. onClick opens the ad's tracking link or its
 * store page.
 */
package co.miravio.helpers.bannerad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.ads.networks.DirectNetwork;
import co.miravio.managers.AdEventsManager;
import co.miravio.models.ads.CPIAd;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.util.Clock;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class DirectCPIBannerAdHandler extends BaseBannerHandler {
    /**
     * Number of loads to skip after startCooldown.
     */
    private static final int DIRECT_CPI_COUNT_COOL_DOWN = 10;
    /**
     * 600,000 ms, or 10 minutes, which fits in an int.
     */
    private static final int DIRECT_CPI_TIME_COOL_DOWN_MILLIS = 10 * 60 * 1000;
    /**
     * Filled by initialize; while empty, canShow is false and getView returns empty.
     */
    private Optional<CPIAd> cpiAdOption = Optional.empty();

    public DirectCPIBannerAdHandler(WeakReference<BaseTabActivity> activityWeakReference, int placement) {
        super(activityWeakReference, placement);
    }


    @Override
    public void initialize() {
        Optional<BaseTabActivity> activityOption = getActivity();

        if (activityOption.isPresent()) {
            BaseTabActivity activity = activityOption.get();

            if (shouldUseDirectCpiBanner(activity)) {
                int counterBeforeShowingDirectCpi = getCountUntilDirectCpiBanner(activity);
                long timeBeforeShowingDirectCpi = PreferencesManager.getDirectCpiBannerShownAt(activity);
                long currTime = Clock.getInstance().getMillis();
                // Last shown at T and now T + 600,001: the countdown is forced to 0 and an ad is
                // fetched even if loads remained. At exactly T + 600,000 the stored count is kept.
                if (currTime > timeBeforeShowingDirectCpi + DIRECT_CPI_TIME_COOL_DOWN_MILLIS) {
                    counterBeforeShowingDirectCpi = 0;
                    setCountUntilDirectCpiBanner(activity, 0);
                }
                // A count at or below zero allows a fetch; if DirectNetwork returns an empty
                // Optional, canShow stays false.
                if (counterBeforeShowingDirectCpi <= 0) {
                    cpiAdOption = DirectNetwork.getInstance(activity).getNextBannerCPIAd(activity);
                }
            }
        }
    }

    /**
     * Floors at 0, so from 10 it reaches 0 after ten loads and stays there; it does nothing while
     * the experiment is off.
     */
    public static void decrementCountUntilDirectCpiBanner(Context context) {
        if (shouldUseDirectCpiBanner(context)) {
            int currentCount = getCountUntilDirectCpiBanner(context);
            currentCount = Math.max(currentCount - 1, 0);
            setCountUntilDirectCpiBanner(context, currentCount);
        }
    }

    private static boolean shouldUseDirectCpiBanner(Context context) {
        return ExperimentHelper.useDirectCpiBanner(context);
    }

    private static int getCountUntilDirectCpiBanner(Context context) {
        // Defaults to 0, so with nothing stored the first eligible load may fetch an ad.
        return SharedPrefs.getInt(context, "co.miravio.count_until_direct_cpi_banner", 0);
    }

    private static void setCountUntilDirectCpiBanner(Context context, int value) {
        SharedPrefs.putInt(context, "co.miravio.count_until_direct_cpi_banner", value);
    }

    public static void startCooldown(Context context) {
        setCountUntilDirectCpiBanner(context, DIRECT_CPI_COUNT_COOL_DOWN);
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<View> getView() {
        Optional<BaseTabActivity> activityOption = getActivity();

        if (!activityOption.isPresent() || !cpiAdOption.isPresent()) {
            return Optional.empty();
        }

        BaseTabActivity activity = activityOption.get();
        CPIAd cpiAd = cpiAdOption.get();
        View bannerView = LayoutInflater.from(activityOption.get()).inflate(R.layout.direct_cpi_banner, null);

        ApiClient.count(activity, new int[]{R.string.k2_fill_rate, R.string.k3_banner_ad, R.string.k4_fill, R.string.k5_direct_cpi});
        // Stamped on every getView, which restarts the 10-minute window checked in initialize.
        PreferencesManager.setDirectCpiBannerShownAt(activity, Clock.getInstance().getMillis());

        ImageView iconView = (ImageView) bannerView.findViewById(R.id.direct_cpi_banner_app_icon);
        TextView titleView = (TextView) bannerView.findViewById(R.id.direct_cpi_banner_app_name);
        RatingBar ratingBar = (RatingBar) bannerView.findViewById(R.id.direct_cpi_banner_app_rating);
        TextView priceView = (TextView) bannerView.findViewById(R.id.direct_cpi_banner_app_cost);
        TextView installButton = (TextView) bannerView.findViewById(R.id.direct_cpi_banner_app_install);
        // Only the install button, not the whole banner, triggers this handler's onClick.
        installButton.setOnClickListener(this);

        // Picasso fetches the icon asynchronously, so the view is returned before the image
        // appears.
        Picasso.with(activity)
                .load(cpiAd.getIconURL())
                .into(iconView);

        titleView.setText(cpiAd.getName());
        // The rating arrives as a string and is parsed here; a non-numeric value throws
        // NumberFormatException.
        ratingBar.setRating(Float.parseFloat(cpiAd.getRating()));
        priceView.setText(cpiAd.getCost());

        AdEventsManager.getInstance().addEvent(activity,
                1,
                2,
                3,
                getPlacement(), null, cpiAd.getPackageID());

        return Optional.of(bannerView);
    }

    @Override
    public boolean canShow() {
        return cpiAdOption.isPresent();
    }

    @Override
    public void onClick(View v) {
        // Ignored when no ad was fetched.
        if (cpiAdOption.isPresent()) {
            CPIAd cpiAd = cpiAdOption.get();
            Context context = v.getContext();

            if (context != null) {
                AdEventsManager.getInstance().addEvent(v.getContext(),
                        2,
                        2,
                        3,
                        getPlacement(), null, cpiAd.getPackageID());
                openCpiAdIntent(context, cpiAd);
            }
        }
    }

    /**
     * Prefers the ad's tracking link. When that is blank it tries the market: URI, and falls back
     * to the https store page if no app handles it.
     */
    private void openCpiAdIntent(Context context, CPIAd cpiAd) {
        if (!StringUtils.isBlank(cpiAd.getTrackingLink())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpiAd.getTrackingLink()));

            if (!Activity.class.isAssignableFrom(context.getClass())) {
                // Not being called from an activity context!  Must use FLAG_ACTIVITY_NEW_TASK or forget it!
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + cpiAd.getPackageID()));

                if (!Activity.class.isAssignableFrom(context.getClass())) {
                    // Not being called from an activity context!  Must use FLAG_ACTIVITY_NEW_TASK or forget it!
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // Reached only when no installed app handles market: URIs.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + cpiAd.getPackageID()));

                if (!Activity.class.isAssignableFrom(context.getClass())) {
                    // Not being called from an activity context!  Must use FLAG_ACTIVITY_NEW_TASK or forget it!
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);
            }
        }
    }
}
