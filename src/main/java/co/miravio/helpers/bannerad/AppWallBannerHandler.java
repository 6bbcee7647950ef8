/*
 * Shows a locally inflated app-wall banner; a click opens the app wall through AdController.
 * Nothing needs loading: the inherited handleAsyncLoad calls the empty initialize and reports at
 * once. canShow depends only on the activity being alive and the experiment variant being 1. Each
 * getView call inflates a fresh view and counts one view event.
 */
package co.miravio.helpers.bannerad;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;

import java.lang.ref.WeakReference;

public class AppWallBannerHandler extends BaseBannerHandler {

    public AppWallBannerHandler(WeakReference<BaseTabActivity> activityWeakReference, int placement) {
        super(activityWeakReference, placement);
    }

    @Override
    public void initialize() {
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<View> getView() {
        Optional<BaseTabActivity> activityOption = getActivity();

        if (!activityOption.isPresent()) {
            return Optional.empty();
        }

        // Inflated with no parent, so the caller attaches it; a new instance is made on every
        // call.
        View view = LayoutInflater.from(activityOption.get()).inflate(R.layout.app_wall_banner, null);

        // Counted inside getView, so each call records another view.
        ApiClient.count(activityOption.get(), new int[]{R.string.k2_app_wall_banner, R.string.k3_view});
        AdEventsManager.getInstance().addEvent(activityOption.get(),
                1,
                6,
                3,
                getPlacement());

        return Optional.of(view);
    }

    @Override
    public boolean canShow() {
        Optional<BaseTabActivity> activityOption = this.getActivity();

        return activityOption.isPresent()
                && ExperimentHelper.getBannerAlternativeVariant(activityOption.get()) == 1;
    }

    @Override
    public void onClick(View v) {
        Optional<BaseTabActivity> activityOption = getActivity();
        if (activityOption.isPresent()) {
            BaseTabActivity activity = activityOption.get();
            ApiClient.count(activity, new int[]{R.string.k2_app_wall_banner, R.string.k3_click});
            AdEventsManager.getInstance().addEvent(activity,
                    2,
                    6,
                    3,
                    getPlacement());
            // The click is counted first, then control passes to AdController for the app-wall
            // location.
            AdController.getInstance().showOnLoad(activity, ZenAdLocation.SUPPORT_ZEN_APP_WALL);
        }
    }
}
