/*
 * Keeps one process-wide controller that turns an ad location into an ordered list of network
 * objects. It then either shows a ready ad from the first network that has one, or asks each idle
 * network to load. The page-load and app-open paths wrap that core (showReadyOrLoad) with the
 * counters and rules of their helpers. isAdAvailable only inspects networks without starting them.
 * The host list is shared state guarded by its own lock. Activity resume and pause are forwarded
 * to every network that already exists.
 */
package co.miravio.ads;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import co.miravio.R;
import co.miravio.ads.networks.AdNetwork;
import co.miravio.ads.networks.DirectNetwork;
import co.miravio.ads.networks.FanNetwork;
import co.miravio.ads.networks.IronSrcNetwork;
import co.miravio.ads.networks.MobvistaNetwork;
import co.miravio.ads.placements.AppOpenAdHelper;
import co.miravio.ads.placements.PageLoadAdHelper;
import co.miravio.events.ExperimentMetaDataUpdated;
import co.miravio.events.OnAdError;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Routes every ad location to the networks that serve it, applies the page-load and app-open ad
 * rules of PageLoadAdHelper and AppOpenAdHelper, and decides on which hosts ads stay hidden. One
 * process-wide instance, registered on the event bus so that experiment meta data reaches
 * PageLoadAdHelper.
 */
public class AdController {

    private static final String TAG = AdController.class.getSimpleName();

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdController instance;

    /**
     * Hosts on which ads are hidden while the whitelisting experiment is on; matched as substrings
     * of the page's host.
     */
    private final Set<String> hostNames = new HashSet<>();

    /**
     * The unlocked check keeps later calls cheap. The second check inside the lock stops two
     * threads that both saw null from each building an instance and registering it on the bus.
     */
    public static AdController getInstance() {
        if (instance == null) {
            synchronized (AdController.class) {
                if (instance == null) {
                    instance = new AdController();
                }
            }
        }
        return instance;
    }

    /**
     * The context is ignored; this returns the same instance as getInstance().
     */
    public static AdController getInstance(Context context) {
        return getInstance();
    }

    private AdController() {
        // Built-in entries. whitelistHostName only adds, so these stay for the life of the
        // process.
        hostNames.add("youtube");
        hostNames.add("youtu.be");
        // The meta data event is sticky, so an update posted before this instance existed is
        // delivered here at registration.
        EventBus.getDefault().register(this);
    }

    /**
     * The networks that serve a location, in the order they are tried. Networks that need an
     * activity to start (IronSource) are only created when one is given and create is true;
     * otherwise only an existing instance is used.
     */
    private List<AdNetwork> getNetworks(Context context, ZenAdLocation location, boolean create) {
        // A context that is not a FragmentActivity, such as the application context, gives a null
        // activity, so IronSrcNetwork is never created from it.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        boolean createIronSrc = create && activity != null;
        List<AdNetwork> networks = new ArrayList<>();
        switch (location) {
            case PAGE_LOAD_INTERSTIAL_AD:
                Optional<IronSrcNetwork> ironSrc = IronSrcNetwork.getInstance(activity, createIronSrc);
                DirectNetwork direct = DirectNetwork.getInstance(context);
                // IronSource counts the interstitials it shows and the direct CPI interstitial
                // resets that count, so after an IronSource ad the direct CPI ad goes first.
                if (PreferencesManager.getInterstitialAdsSinceDirectCpi(context) > 0) {
                    networks.add(direct);
                }
                if (ironSrc.isPresent()) {
                    networks.add(ironSrc.get());
                }
                // Direct is added last when the count was zero, so it appears exactly once.
                // Example: a count of 3 gives [direct, ironSrc]; a count of 0 gives [ironSrc,
                // direct], or [direct] when ironSrc is absent.
                if (!networks.contains(direct)) {
                    networks.add(direct);
                }
                break;
            case BOOSTED_REWARD_VIDEO:
                Optional<IronSrcNetwork> video = IronSrcNetwork.getInstance(activity, createIronSrc);
                if (video.isPresent()) {
                    networks.add(video.get());
                }
                break;
            case SUPPORT_ZEN_APP_WALL:
            case HOME_PAGE_AD:
                Optional<MobvistaNetwork> mobvista = MobvistaNetwork.getInstance(context, create);
                if (mobvista.isPresent()) {
                    networks.add(mobvista.get());
                }
                break;
            case HOMESCREEN_DIRECT_CPI:
                // The direct network is added unconditionally, so this location's list is never
                // empty.
                networks.add(DirectNetwork.getInstance(context));
                break;
            case TOPUP_NATIVE_AD:
                Optional<FanNetwork> fan = FanNetwork.getInstance(context, create);
                if (fan.isPresent()) {
                    networks.add(fan.get());
                }
                break;
            default:
                // BANNER is loaded by the banner waterfall itself; no network serves LEFT_DRAWER.
                break;
        }
        return networks;
    }

    /**
     * Returns only the head of the list, so for page-load interstitials the pick follows the count
     * rule above. The result is empty when no network serves the location.
     */
    public Optional<? extends AdNetwork> getAdNetworkByLocation(FragmentActivity activity, ZenAdLocation location) {
        List<AdNetwork> networks = getNetworks(activity, location, true);
        return networks.isEmpty() ? Optional.<AdNetwork>empty() : Optional.of(networks.get(0));
    }

    /**
     * Shows the location's ad now if a network has one, else asks its networks to load one and
     * show it when it arrives. When no network serves the location, OnAdError is posted so that a
     * screen waiting for the ad can move on.
     */
    public void showOnLoad(FragmentActivity activity, ZenAdLocation location) {
        List<AdNetwork> networks = getNetworks(activity, location, true);
        if (networks.isEmpty()) {
            EventBus.getDefault().post(new OnAdError());
            return;
        }
        // Unlike showReadyOrLoad, showAd is tried without an isAdAvailable check, so each
        // network's showAd must itself return false when it has nothing ready.
        for (AdNetwork network : networks) {
            if (network.showAd(activity, location)) {
                return;
            }
        }
        // Every network that is not already loading is asked, not just the first. The isLoading
        // check keeps a second request from starting while one is in flight.
        for (AdNetwork network : networks) {
            if (!network.isLoading(location)) {
                network.loadAd(activity, location, true);
            }
        }
    }

    /**
     * Passes false for create, so a network that was never started counts as having no ad and is
     * not started by this check.
     */
    public boolean isAdAvailable(Context context, ZenAdLocation location) {
        for (AdNetwork network : getNetworks(context, location, false)) {
            if (network.isAdAvailable(context, location)) {
                return true;
            }
        }
        return false;
    }

    public void refreshDirectAds(Context context) {
        DirectNetwork.getInstance(context).requestCPIListFromServer(context);
    }

    /**
     * Adds a host on which ads are hidden while whitelisting is on.
     */
    public void whitelistHostName(String hostName) {
        // Null is dropped. HashSet has no locking of its own, so this add and the scan in
        // isDomainPresent both hold the hostNames monitor.
        if (hostName != null) {
            synchronized (hostNames) {
                hostNames.add(hostName);
            }
        }
    }

    /**
     * Ads are hidden only when whitelisting is on and the url's host contains a listed host, so
     * "m.youtube.com" and "youtu.be" both match "youtube"/"youtu.be".
     */
    public boolean shouldHideAd(Context context, String url) {
        // Checked first, so with the experiment off the url is never parsed.
        if (!isWhitelistingEnabled(context)) {
            return false;
        }
        String domainName = getDomainName(url);
        return domainName != null && isDomainPresent(domainName);
    }

    private boolean isWhitelistingEnabled(Context context) {
        // Only variant 1 turns hiding on; any other value leaves ads shown everywhere.
        return ExperimentHelper.getExperimentVariant(context,
                context.getString(R.string.browser_whitelist_enabled_ff)) == 1;
    }

    private String getDomainName(String url) {
        String domain;
        try {
            // getHost is null for urls without an authority, such as "about:blank" or a bare word.
            // Such urls then match no host.
            domain = new URI(url).getHost();
            if (domain == null) {
                return null;
            }
        } catch (URISyntaxException | NullPointerException e) {
            // new URI(null) throws NullPointerException, so a null url also lands here and hides
            // nothing.
            Log.i(TAG, "Invalid URL: " + url);
            return null;
        }
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    private boolean isDomainPresent(String domainName) {
        synchronized (hostNames) {
            for (String hostName : hostNames) {
                // The match is by contains: a host counts when a listed entry appears anywhere in
                // it, not only as a suffix.
                if (domainName.contains(hostName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the IronSource network on the first resume (its SDK then initialises; the sticky
     * OnInterstitialInitSuccessEvent it posts is what triggers the app-open ad, and it serves the
     * boosted video), then passes the resume to the networks that exist.
     */
    public void handleOnResume(FragmentActivity activity) {
        IronSrcNetwork.getInstance(activity);
        // getExistingNetworks runs after the call above, so any network that call started is
        // included in this resume pass.
        for (AdNetwork network : getExistingNetworks(activity)) {
            network.resume(activity);
        }
    }

    public void handleOnPause(FragmentActivity activity) {
        for (AdNetwork network : getExistingNetworks(activity)) {
            network.pause(activity);
        }
    }

    /**
     * Each network is queried with create false, so pause and resume never start one. The order is
     * IronSrc, Mobvista, Direct, Fan.
     */
    private List<AdNetwork> getExistingNetworks(FragmentActivity activity) {
        List<AdNetwork> networks = new ArrayList<>();
        Optional<IronSrcNetwork> ironSrc = IronSrcNetwork.getInstance(activity, false);
        if (ironSrc.isPresent()) {
            networks.add(ironSrc.get());
        }
        Optional<MobvistaNetwork> mobvista = MobvistaNetwork.getInstance(activity, false);
        if (mobvista.isPresent()) {
            networks.add(mobvista.get());
        }
        Optional<DirectNetwork> direct = DirectNetwork.getInstance(activity, false);
        if (direct.isPresent()) {
            networks.add(direct.get());
        }
        Optional<FanNetwork> fan = FanNetwork.getInstance(activity, false);
        if (fan.isPresent()) {
            networks.add(fan.get());
        }
        return networks;
    }

    /**
     * No network here covers the browser with a screen of its own while an ad loads, so back
     * presses are never held for one.
     */
    public boolean isShowingBumpScreen() {
        return false;
    }

    /**
     * On app open: when AppOpenAdHelper allows an ad, shows one that is ready, else loads one to
     * show as soon as it arrives (the network then records the show with AppOpenAdHelper).
     */
    public void handleAppOpenAd(FragmentActivity activity) {
        // Null means no app-open ad is due now.
        ZenAdLocation location = AppOpenAdHelper.getAppOpenAdLocationToShow(activity);
        if (location == null) {
            return;
        }
        // Here onAdShown is recorded only for an ad shown at once. An ad shown later, on arrival,
        // is not recorded by this method.
        if (showReadyOrLoad(activity, location, true)) {
            AppOpenAdHelper.onAdShown(activity, location);
        }
    }

    /**
     * On every page load: counts the page, and when PageLoadAdHelper says an ad is due (and the
     * host is not one where ads are hidden) shows one that is ready, else loads one for a later
     * page.
     */
    public void handlePageLoadAd(FragmentActivity activity, String url) {
        // Counted before any check, so every page load advances the counters, even when no ad is
        // due or ads are hidden on the host.
        PageLoadAdHelper.incrementPageLoadCounters(activity);
        ZenAdLocation location = PageLoadAdHelper.getPageLoadAdLocationToShow(activity);
        // The || short-circuits, so the url is parsed only when an ad is actually due.
        if (location == null || shouldHideAd(activity, url)) {
            return;
        }
        // autoShow is false, so an ad loaded now waits for a later page load instead of appearing
        // over this one.
        if (showReadyOrLoad(activity, location, false)) {
            PageLoadAdHelper.onAdShown(activity, location);
        }
    }

    /**
     * Shows the first ready ad of the location's networks and returns true; with none ready, asks
     * each network that is not already loading for one (shown on arrival when autoShow) and
     * returns false.
     */
    private boolean showReadyOrLoad(FragmentActivity activity, ZenAdLocation location, boolean autoShow) {
        List<AdNetwork> networks = getNetworks(activity, location, true);
        for (AdNetwork network : networks) {
            // If a network reports an ad available but its showAd still fails, the next network
            // gets a try.
            if (network.isAdAvailable(activity, location) && network.showAd(activity, location)) {
                return true;
            }
        }
        for (AdNetwork network : networks) {
            if (!network.isLoading(location)) {
                network.loadAd(activity, location, autoShow);
            }
        }
        return false;
    }

    /**
     * No threadMode is given, so the bus delivers on the posting thread, both for live posts and
     * for the sticky replay at registration.
     */
    @Subscribe(sticky = true)
    public void onExperimentMetaDataUpdated(ExperimentMetaDataUpdated event) {
        PageLoadAdHelper.onExperimentMetaDataUpdated(event.getAppContext(), event);
    }
}
