/*
 * Decides, per browser page, whether banner and native ads appear, and tracks shared show-state
 * for top-up interstitials and the recharge dialog. Banner hiding is checked in a fixed order: a
 * manual disable flag, then a whitelist experiment, then a host-name substring match on the page
 * URL. Native ads follow a page countdown. Its gap is read from experiment meta data at
 * construction and read again, if still unset, when an ExperimentMetaDataUpdated event arrives
 * over the EventBus the constructor registers with. Interstitial listeners report load, view,
 * click and error counts and clear the static top-up flag on dismissal; the recharge dialog clears
 * its static flag through the dismiss callback.
 */
package co.miravio.utilities;

import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import co.miravio.R;
import co.miravio.dialogs.RechargeNotificationDialog;
import co.miravio.events.ExperimentMetaDataUpdated;
import co.miravio.managers.DataManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AdController implements RechargeNotificationDialog.RechargeNotificationDialogDismissed {

    private static final String TAG = AdController.class.getSimpleName();

    Context context;
    /**
     * Static, so these two flags are shared by every AdController instance and live as long as the
     * class; creating a new instance does not reset them.
     */
    private static boolean topupAdShown = false;
    private static boolean rechargeDialogShown = false;
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    /**
     * Fragments matched as substrings of a page's host, filled by initHostNames in the
     * constructor.
     */
    private Set<String> hostNames = new HashSet<>();
    private boolean disableBanner = false;
    private int fanNativeAdPageLimit;
    /**
     * Counts down once per eligible page; an ad is due when it reaches zero, after which it is
     * reset to fanNativeAdPageLimit.
     */
    private int pagesUntilNextFanNativeAd;

    public AdController(Context context) {
        this.context = context;
        initHostNames();

        //-1 when the experiment has no page gap yet; filled in once the meta data arrives
        this.fanNativeAdPageLimit = getFanNativePageGap();
        this.pagesUntilNextFanNativeAd = this.fanNativeAdPageLimit;

        disableBanner = false;

        // Registration is what lets onExperimentMetaDataUpdated receive events, so a gap that is
        // unset here can still be filled later.
        EventBus.getDefault().register(this);
    }

    public void preloadTopupAds() {
    }

    /**
     * Returns true only when the minimum top-up still fits in today's remaining allowance.
     * Example: min 100 MB, balance 30 MB, daily max 500 MB, 450 MB used: 100 − 30 = 70 MB needed
     * exceeds the 50 MB left, so false.
     */
    protected boolean canUserTopupToday() {
        DataManager dataManager = DataManager.getInstance(context);
        long minToUp = dataManager.getMinTopUp();
        //min top up is not evaluated
        if (minToUp == 0) {
            return false;
        }
        //daily limit already used up
        double mbUsedToday = dataManager.getMBUsedToday();
        long maxDailyTopupAmount = dataManager.getMaxData();
        if (mbUsedToday >= (maxDailyTopupAmount)) {
            return false;
        }
        //needed top up exceeds what is left of the daily limit
        long currentBalance = (long) dataManager.getSavedBalanceMB();
        if (minToUp - currentBalance > maxDailyTopupAmount - mbUsedToday) {
            return false;
        }
        return true;
    }

    /**
     * Each call builds a fresh interstitial, replacing any earlier one, and counts the request
     * right after loadAd; the listener counts later lifecycle events under the same post-top-up
     * key plus a FAN tag.
     */
    private void preloadFAN() {
        fanInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.topup_fan_interstitial_id));
        // Set a listener to get notified on changes or when the user interact with the ad.
        fanInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Error counts use resolved strings rather than resource ids because the error
                // code and message are runtime values appended to the key.
                ApiClient.count(context, new String[]{
                        context.getString(R.string.k2_post_top_up_ad),
                        context.getString(R.string.k3_error),
                        context.getString(R.string.k4_fan_interstitial),
                        Integer.toString(adError.getErrorCode()),
                        adError.getErrorMessage()
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ApiClient.count(context, new int[]{
                        R.string.k2_post_top_up_ad,
                        R.string.k3_loaded,
                        R.string.k4_fan_interstitial
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
                ApiClient.count(context, new int[]{
                        R.string.k2_post_top_up_ad,
                        R.string.k3_click,
                        R.string.k4_fan_interstitial
                });
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                ApiClient.count(context, new int[]{
                        R.string.k2_post_top_up_ad,
                        R.string.k3_view,
                        R.string.k4_fan_interstitial
                });
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal clears the shared static flag that getTopupAdShown reports.
                setTopupAdShown(false);
            }
        });
        // Load the ad
        fanInterstitialAd.loadAd();
        ApiClient.count(context, new int[]{
                R.string.k2_post_top_up_ad,
                R.string.k3_ad_requested,
                R.string.k4_fan_interstitial
        });
    }

    /**
     * Follows the same pattern as preloadFAN for AdMob; the ad unit id is set before loadAd, and
     * the request is a default AdRequest with no extra options.
     */
    private void preloadAdMob() {
        adMobInterstitialAd = new InterstitialAd(context);
        adMobInterstitialAd.setAdUnitId(context.getString(R.string.topup_ad_mob_interstitial_id));
        adMobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ApiClient.count(context, new String[]{
                        context.getString(R.string.k2_post_top_up_ad),
                        context.getString(R.string.k3_error),
                        context.getString(R.string.k4_admob_interstitial),
                        Integer.toString(errorCode)
                });
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ApiClient.count(context, new int[]{
                        R.string.k2_post_top_up_ad,
                        R.string.k3_loaded,
                        R.string.k4_admob_interstitial
                });
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ApiClient.count(context, new int[]{
                        R.string.k2_post_top_up_ad,
                        R.string.k3_view,
                        R.string.k4_admob_interstitial
                });
            }

            // Leaving the app is counted under the click key, like the FAN listener's click count.
            @Override
            public void onAdLeftApplication() {
                ApiClient.count(context, new int[]{
                        R.string.k2_post_top_up_ad,
                        R.string.k3_click,
                        R.string.k4_admob_interstitial
                });
            }

            @Override
            public void onAdClosed() {
                ApiClient.count(context, new int[]{
                        R.string.k2_post_top_up_ad,
                        R.string.k3_dismissed,
                        R.string.k4_admob_interstitial
                });
                // Only closing clears the shared flag; a failed load leaves it as it was.
                setTopupAdShown(false);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitialAd.loadAd(adRequest);
        ApiClient.count(context, new int[]{
                R.string.k2_post_top_up_ad,
                R.string.k3_ad_requested,
                R.string.k4_admob_interstitial
        });

    }

    public void setDisableBanner(boolean disableBanner) {
        this.disableBanner = disableBanner;
    }


    private void initHostNames() {
        hostNames.add("youtube");
        hostNames.add("youtu.be");
    }

    private String getDomainName(String url) {
        String domain;
        try {
            domain = new URI(url).getHost();
            if (domain == null) {
                return null;
            }
        } catch (URISyntaxException e) {
            Log.i(TAG, "Invalid URL: " + url);
            return null;
        }
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * The manual disable flag takes precedence, then the whitelist experiment must be on, then the
     * host must match a listed name; a URL without a host is not hidden.
     */
    public boolean shouldHideAd(String url) {
        if (disableBanner) {
            return true;
        }
        if (!isWhitelistingEnabled()) {
            return false;
        }
        String domainName = getDomainName(url);
        if (domainName != null) {
            return isDomainPresent(domainName);
        } else {
            return false;
        }

    }

    /**
     * Only pages that pass all three checks are counted, so hidden pages and an unset gap of -1
     * leave the countdown untouched. With a limit of 3 the counter goes 3→2→1→0 over the first
     * three eligible pages, and the fourth shows an ad and resets to 3, so an ad appears every
     * limit+1 pages; a limit of 0 shows one on every eligible page.
     */
    public boolean shouldShowNativeAd(String url) {
        boolean showNativeAd = false;

        if (isInFanNativeAdExperiment() && !shouldHideAd(url) && fanNativeAdPageLimit != -1) {
            if (pagesUntilNextFanNativeAd <= 0) {
                pagesUntilNextFanNativeAd = fanNativeAdPageLimit;
                showNativeAd = true;
            } else {
                pagesUntilNextFanNativeAd -= 1;
            }
        }

        return showNativeAd;
    }

    /**
     * Substring match, so "m.youtube.com" matches "youtube", and "youtu.be" covers the short-link
     * host.
     */
    private boolean isDomainPresent(String domainName) {
        for (String hostName : hostNames) {
            if (domainName.contains(hostName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variant 1 enables whitelisting; every other variant counts as off.
     */
    private boolean isWhitelistingEnabled() {
        Integer ff = ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_whitelist_enabled_ff));
        return (ff == 1);
    }

    /**
     * Any positive variant places the user in the native-ad experiment.
     */
    public boolean isInFanNativeAdExperiment() {
        Integer ff = ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_fan_native_ads));
        return ff > 0;
    }

    /**
     * Reads meta data keyed by the variant number as text; for example, variant 2 with
     * {"2":{"pages":3}} gives 3. A missing variant key, a missing "pages" entry or malformed JSON
     * leaves the result at -1.
     */
    protected int getFanNativePageGap() {
        int pagesGap = -1;

        Integer experimentVariant = ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_fan_native_ads));
        JSONObject metaData = ExperimentHelper.getExperimentMetaData(context, context.getString(R.string.browser_fan_native_ads));

        try {
            if (metaData.has(experimentVariant.toString())) {
                JSONObject variantData = null;

                variantData = metaData.getJSONObject(experimentVariant.toString());
                if (variantData.has("pages")) {
                    pagesGap = variantData.getInt("pages");
                }

            }
        } catch (JSONException e) {
        }

        return pagesGap;
    }

    @Subscribe
    public void onExperimentMetaDataUpdated(ExperimentMetaDataUpdated event) {
        // Only the native-ad experiment is handled, and the gap is filled only while it is still
        // unset, so later updates neither change a known gap nor restart the countdown.
        if (event.getExperimentName().equals(context.getString(R.string.browser_fan_native_ads))) {
            if (this.fanNativeAdPageLimit == -1) {
                this.fanNativeAdPageLimit = getFanNativePageGap();
                this.pagesUntilNextFanNativeAd = this.fanNativeAdPageLimit;
            }
        }

    }

    /**
     * Static, so callers without an instance can read the post-recharge ad variant.
     */
    public static int getPostRechargeAdExperimentVariant(Context context) {
        return ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_post_recharge_ad));
    }

    public void handleRechargeDialog(FragmentManager fragmentManager) {
        showRechargeDialog(fragmentManager);
    }

    private void showRechargeDialog(FragmentManager fragmentManager) {
        // The static flag is set before show, so a second call while the dialog is up adds no
        // second dialog; onDismiss clears the flag.
        if (!getRechargeDialogShown()) {
            RechargeNotificationDialog rechargeNotificationDialog = new RechargeNotificationDialog();
            rechargeNotificationDialog.setRechargeNotificationDialogDismissedListener(this);
            setRechargeDialogShown(true);
            rechargeNotificationDialog.show(fragmentManager, RechargeNotificationDialog.TAG);
        }
    }

    /**
     * Reached through the listener registered in showRechargeDialog; the context parameter is not
     * used.
     */
    @Override
    public void onDismiss(Context context) {
        setRechargeDialogShown(false);
    }

    public static void setTopupAdShown(boolean topUdAdShown) {
        AdController.topupAdShown = topUdAdShown;
    }

    public static boolean getTopupAdShown() {
        return topupAdShown;
    }

    public static void setRechargeDialogShown(boolean rechargeDialogShown) {
        AdController.rechargeDialogShown = rechargeDialogShown;
    }

    public static boolean getRechargeDialogShown() {
        return rechargeDialogShown;
    }
}
