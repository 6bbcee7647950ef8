/*
 * Wraps the Mobvista SDK as an AdNetwork singleton that opens the SDK's app-wall activity and
 * loads native home-page CPI ads for a caller-supplied listener. The constructor initializes the
 * SDK from its configuration map, then counts the network as configured and posts a sticky
 * MobvistaConfiguredEvent. fetchHomePageCpiAds builds a new native handler on each call and keeps
 * it in a field. It hands that handler back with the loaded campaigns, recording counters and
 * fill-rate results along the way.
 */
package co.miravio.ads.networks;

import app.logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import co.miravio.R;
import co.miravio.events.MobvistaConfiguredEvent;
import co.miravio.helpers.FabricHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import java.util.Optional;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.shell.MVActivity;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MobvistaNetwork extends AdNetwork {

    /**
     * Receives the loaded campaigns together with the native handler that loaded them.
     */
    public interface MobvistaCpiAdsLoadedListener {
        void onAdsLoaded(List<Campaign> adCampains, MvNativeHandler nativeAdHandler);
    }

    /**
     * Volatile for the double-checked locking in getInstance; the context from the first creating
     * caller is the one passed to the SDK init.
     */
    private static volatile MobvistaNetwork instance;
    private static final String appId = "YOUR_MOBVISTA_APP_ID";
    private static final String appKey = "YOUR_MOBVISTA_APP_KEY";
    private static final String appWallId = "3321";
    private static final String homePageCpiId = "3920";

    private MobVistaSDK sdk;
    private MvNativeHandler nativeAdHandler;

    public static MobvistaNetwork getInstance(Context context) {
        return getInstance(context, true).get();
    }

    /**
     * With initialize false this never constructs anything, and it returns empty until an instance
     * exists.
     */
    public static Optional<MobvistaNetwork> getInstance(Context context, boolean initialize) {
        if (instance == null && initialize) {
            synchronized (MobvistaNetwork.class) {
                if (instance == null) {
                    instance = new MobvistaNetwork(context);
                }
            }
        }

        return Optional.ofNullable(instance);
    }

    private MobvistaNetwork(Context context) {
        sdk = MobVistaSDKFactory.getMobVistaSDK();

        Map<String, String> preloadMap = sdk.getMVConfigurationMap(appId, appKey);

        sdk.init(preloadMap, context);

        // Counted and announced right after init returns, without waiting for any SDK callback;
        // the event is sticky, so later subscribers still see it.
        ApiClient.count(context, R.string.k2_mobvista, R.string.k3_configured);
        EventBus.getDefault().postSticky(new MobvistaConfiguredEvent());
    }

    @Override
    protected boolean showAppWall(FragmentActivity activity) {
        try {
            Intent intent = new Intent(activity, MVActivity.class);
            intent.putExtra("unit_id", appWallId);

            ApiClient.count(activity, R.string.k2_mobvista, R.string.k3_app_wall, R.string.k4_shown);
            AdEventsManager.getInstance().addEvent(activity, 1, 6, 3, 5);
            fireFillRateCounter(activity, true, R.string.k3_app_wall, R.string.k5_mobvista);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.d("MVActivity", "", e);
            FabricHelper.logExceptionToCrashlytics(e);
            fireFillRateCounter(activity, false, R.string.k3_app_wall, R.string.k5_mobvista);
            ApiClient.count(activity, R.string.k2_mobvista, R.string.k3_app_wall, R.string.k4_error);
        }

        return false;
    }

    public void fetchHomePageCpiAds(final Context context, final MobvistaCpiAdsLoadedListener adListener) {
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(homePageCpiId);

        properties.put("unit_id", homePageCpiId);
        // Requests two native ads for this unit; onAdLoaded reports the number actually returned.
        properties.put("ad_num", 2);

        // Each call replaces the stored handler; onAdLoaded reads this field when it fires and
        // passes it on with the campaigns.
        nativeAdHandler = new MvNativeHandler(properties, context);

        nativeAdHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {
                ApiClient.count(context,
                        context.getString(R.string.k2_mobvista),
                        context.getString(R.string.k3_homepage_cpi),
                        context.getString(R.string.k4_loaded),
                        String.valueOf(campaigns.size()));

                fireFillRateCounter(context, true, R.string.k3_homepage_cpi, R.string.k5_mobvista);

                adListener.onAdsLoaded(campaigns, nativeAdHandler);
            }

            @Override
            public void onAdLoadError(String s) {
                // Failure is only counted; adListener is called only from onAdLoaded.
                fireFillRateCounter(context, false, R.string.k3_homepage_cpi, R.string.k5_mobvista);
                ApiClient.count(context, context.getString(R.string.k2_mobvista),
                        context.getString(R.string.k3_homepage_cpi),
                        context.getString(R.string.k4_failed_to_load),
                        s);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                ApiClient.count(context,
                        context.getString(R.string.k2_mobvista),
                        context.getString(R.string.k3_homepage_cpi),
                        context.getString(R.string.k4_click),
                        campaign.getPackageName());
                AdEventsManager.getInstance().addEvent(context, 2, 6, 3, 2);
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }
        });

        // Load is requested after the listener is attached, and the load counter is recorded after
        // the request.
        nativeAdHandler.load();
        ApiClient.count(context, R.string.k2_mobvista, R.string.k3_homepage_cpi, R.string.k4_load);
    }
}
