/*
 * Drives banner loading for a tab activity. loadAd builds a WaterfallBannerLoader from a list of
 * handler classes and fills the given ViewGroup. loadAdRepeatedly repeats that every 30 seconds
 * through a shared Handler. Each load first steps down the direct CPI countdown. The repeat chain
 * holds only weak references, so it stops once the activity or view is collected.
 */
package co.miravio.helpers.bannerad;

import android.os.Handler;
import android.view.ViewGroup;

import co.miravio.activities.BaseTabActivity;
import co.miravio.utilities.ExperimentHelper;

import java.lang.ref.WeakReference;

public class BannerAdHelper {
    /**
     * Created lazily with the no-argument constructor, so it binds to the looper of the thread
     * that first schedules a reload.
     */
    private static Handler handler;
    private static final long AD_RETRY_WAIT_MILLIS = 30000;
    private static final String TAG = BannerAdHelper.class.getSimpleName();

    public static void loadAdRepeatedly(BaseTabActivity activity, ViewGroup viewGroup, int placement) {
        loadAd(activity, viewGroup, placement);
        postDelayedAd(activity, viewGroup, placement);
    }

    public static void loadAd(BaseTabActivity activity, ViewGroup viewGroup, int placement) {
        // Runs on every load, timed reloads included, so under loadAdRepeatedly the countdown
        // drops by one every 30 seconds.
        DirectCPIBannerAdHandler.decrementCountUntilDirectCpiBanner(activity);
        if (ExperimentHelper.turnOffDisplayAds(activity)) {
            // With display ads turned off, only the trending search banner is offered.
            new WaterfallBannerLoader(activity, placement, TrendingSearchBannerHandler.class).loadBannerInto(viewGroup);
        } else {
            // The handler classes are passed in this order, as classes rather than instances.
            new WaterfallBannerLoader(activity, placement,
                    TrendingSearchBannerHandler.class,
                    AppWallBannerHandler.class,
                    DirectCPIBannerAdHandler.class,
                    FacebookBannerAdHandler.class,
                    AdMobBannerAdHandler.class).
                    loadBannerInto(viewGroup);
        }
    }



    private static Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private static void postDelayedAd(final BaseTabActivity activity, final ViewGroup viewGroup, final int placement) {
        // Weak references keep the pending runnable from holding the activity and view alive for
        // the 30-second wait.
        final WeakReference<BaseTabActivity> activityWeakReference = new WeakReference<>(activity);
        final WeakReference<ViewGroup> viewGroupWeakReference = new WeakReference<>(viewGroup);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDelayedLoad(activityWeakReference, viewGroupWeakReference, placement);
            }
        }, AD_RETRY_WAIT_MILLIS);
    }

    private static void handleDelayedLoad(WeakReference<BaseTabActivity> activityWeakReference, WeakReference<ViewGroup> viewGroupWeakReference, int placement) {
        BaseTabActivity activity = activityWeakReference.get();
        ViewGroup viewGroup = viewGroupWeakReference.get();

        // If either one is gone, no further post is made, which ends the chain.
        if (activity != null && viewGroup != null) {
            loadAd(activity, viewGroup, placement);
            postDelayedAd(activity, viewGroup, placement);
        }
    }
}
