/*
 * Routes ad requests, each named by a ZenAdLocation, to protected per-format hooks. A subclass
 * overrides only the formats it serves. The public methods loadAd, showAd, isAdAvailable and
 * isLoading each switch on the location and call the matching hook. The base hooks do nothing,
 * return false or return empty, so any format that is not overridden reads as not available and
 * not loading. adFetchDelayed and fireFillRateCounter are helpers that subclasses can use to defer
 * a load and to report fill outcomes.
 */
package co.miravio.ads.networks;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.miravio.R;
import co.miravio.ads.ZenAdLocation;
import co.miravio.utilities.ApiClient;
import java.util.Optional;

public abstract class AdNetwork {

	/**
	 * Only six locations have a load hook. Any other location, such as SUPPORT_ZEN_APP_WALL or
	 * HOME_PAGE_AD, falls through the switch and nothing is loaded.
	 */
	public void loadAd(final FragmentActivity activity, final ZenAdLocation location, final boolean showAfterLoading) {
		switch (location) {
		case BANNER:
			loadBannerAd(activity, showAfterLoading);
			break;

		case PAGE_LOAD_INTERSTIAL_AD:
			loadPageLoadInterstitialAd(activity, showAfterLoading);
			break;

		case BOOSTED_REWARD_VIDEO:
			loadBoostedVideoAd(activity, showAfterLoading);
			break;
			
		case HOMESCREEN_DIRECT_CPI:
			loadHomescreenDirectCPIAd(activity, showAfterLoading);
			break;

		case LEFT_DRAWER:
			loadLeftDrawerAd(activity, showAfterLoading);
			break;

		case TOPUP_NATIVE_AD:
			loadTopupNativeAd(activity, showAfterLoading);
			break;
		}
	}

	/**
	 * Loads without showing. The ad then waits for a later showAd call.
	 */
	public void loadAd(final FragmentActivity activity, final ZenAdLocation location) {
		loadAd(activity, location, false);
	}

	/**
	 * Returns the hook's result: true only if that network put an ad on screen. A location with no
	 * case here, such as HOMESCREEN_DIRECT_CPI, leaves the result false.
	 */
	public boolean showAd(final FragmentActivity activity, final ZenAdLocation location) {
		boolean adDisplayed = false;

		switch (location) {
		case BANNER:
			adDisplayed = showBannerAd(activity);
			break;

		case PAGE_LOAD_INTERSTIAL_AD:
			adDisplayed = showPageLoadInterstitial(activity);
			break;

		case BOOSTED_REWARD_VIDEO:
			adDisplayed = showBoostedAd(activity);
			break;
			
		case SUPPORT_ZEN_APP_WALL:
			adDisplayed= showAppWall(activity);
			break;

		case LEFT_DRAWER:
			adDisplayed = showLeftDrawerAd(activity);
			break;

		case TOPUP_NATIVE_AD:
			adDisplayed = showTopupNativeAd(activity);
			break;
		}

		return adDisplayed;
	}
	/**
	 * HOME_PAGE_AD has an availability case but no load or show case here, so a subclass must fill
	 * it by some other path for this to turn true.
	 */
	public boolean isAdAvailable(final Context context, final ZenAdLocation location) {
		boolean isAvailable = false;
		
		switch (location) {
		case BANNER:
			isAvailable = isBannerAvailable(context);
			break;
			
		case PAGE_LOAD_INTERSTIAL_AD:
			isAvailable = isPageLoadInterstitialAdAvailable(context);
			break;
			
		case BOOSTED_REWARD_VIDEO:
			isAvailable = isBoostedAdAvailable(context);
			break;
		
		case HOME_PAGE_AD:
			isAvailable = isHomePageAdAvailable(context);
			break;
			
		case HOMESCREEN_DIRECT_CPI:
			isAvailable = isHomescreenDirectCPIAdAvailable(context);
			break;

		case LEFT_DRAWER:
			isAvailable = isLeftDrawerAdAvailable(context);
			break;

		case TOPUP_NATIVE_AD:
			isAvailable = isTopupNativeAdAvailable(context);
			break;
		}
		
		return isAvailable;
	}
	
	/**
	 * Only five locations are checked. LEFT_DRAWER, TOPUP_NATIVE_AD and any others always report
	 * not loading, whatever the subclass does.
	 */
	public boolean isLoading(ZenAdLocation location) {
		boolean isLoading = false;
		
		switch (location) {
		case BANNER:
			isLoading = isBannerAdLoading();
			break;
			
			
		case PAGE_LOAD_INTERSTIAL_AD:
			isLoading = isPageLoadInterstitialAdLoading();
			break;
			
		case BOOSTED_REWARD_VIDEO:
			isLoading = isBoostedAdLoading();
			break;
			
		case HOME_PAGE_AD:
			isLoading = isHomePageAdLoading();
			break;
			
		case HOMESCREEN_DIRECT_CPI:
			isLoading = isHomescreenDirectCPIAdLoading();
			break;
		}
		
		return isLoading;
	}
	
	
	/**
	 * Default no-op load hooks, one per format. The showAfterLoading flag is passed through so
	 * that a subclass can show the ad as soon as its load finishes.
	 */
	protected void loadBannerAd(final FragmentActivity activity, final boolean showAfterLoading) {}
	protected void loadPageLoadInterstitialAd(FragmentActivity activity, boolean showAfterLoading) {}
	protected void loadBoostedVideoAd(final FragmentActivity activity, final boolean showAfterLoading) {}
	protected void loadSupportZenVideoAd(final FragmentActivity activity, final boolean showAfterLoading) {}
	protected void loadHomescreenDirectCPIAd(final FragmentActivity activity, final boolean showAfterLoading) {}
	protected void loadLeftDrawerAd(final FragmentActivity activity, final boolean showAfterLoading) {}
	protected void loadTopupNativeAd(final FragmentActivity activity, final boolean showAfterLoading) {}
	protected void loadPageLoadNativeAd(final FragmentActivity activity, final boolean showAfterLoading) {}

	/**
	 * Called once before a network is first used from an activity; nothing to do by default.
	 */
	public void setup(final FragmentActivity activity) {}

	protected boolean showBannerAd(final FragmentActivity activity) {
		return false;
	}
	protected boolean showPageLoadInterstitial(final FragmentActivity activity) {
		return false;
	}
	protected boolean showBoostedAd(final FragmentActivity activity) {
		return false;
	}
	protected boolean showSupportZenVideo(final FragmentActivity activity) {
		return false;
	}
	protected boolean showAppWall(final FragmentActivity activity) {
		return false;
	}
	protected boolean showLeftDrawerAd(final FragmentActivity activity) {
		return false;
	}
	protected boolean showTopupNativeAd(final FragmentActivity activity) {
		return false;
	}
	protected boolean showPageLoadNativeAd(final FragmentActivity activity) {
		return false;
	}
	
	/**
	 * Unlike the other hooks, this one is public and hands back a view for the caller to place
	 * itself. Empty means the network has no banner view.
	 */
	public Optional<View> getBannerAd(final Context context) {
		return Optional.empty();
	}

	protected boolean isBannerAvailable(final Context context) {
		return false;
	}
	protected boolean isPageLoadInterstitialAdAvailable(final Context context) {
		return false;
	}
	protected boolean isBoostedAdAvailable(final Context context) {
		return false;
	}
	protected boolean isSupportZenVideoAdAvailable(final Context content) { return false; }
	protected boolean isHomePageAdAvailable(final Context content) { return false; }
	protected boolean isHomescreenDirectCPIAdAvailable(Context context) { return false; }
	protected boolean isLeftDrawerAdAvailable(final Context context) { return false; }
	protected boolean isTopupNativeAdAvailable(final Context context) { return false; }
	protected boolean isPageLoadNativeAdAvailable(final Context context) { return false; }

	protected boolean isBannerAdLoading() {
		return false;
	}
	protected boolean isPageLoadInterstitialAdLoading() {
		return false;
	}
	protected boolean isBoostedAdLoading() {
		return false;
	}
	protected boolean isSupportZenVideoAdLoading() { return false; }
	
	protected boolean isHomePageAdLoading() {
		return false;
	}
	protected boolean isHomescreenDirectCPIAdLoading() { return false; }
	/**
	 * Lifecycle hooks for the host activity. By default they do nothing.
	 */
	public void pause(final FragmentActivity activity) { }
	public void resume(FragmentActivity activity) {	}


	/**
	 * Returns true when it has scheduled a load for later. The caller should then skip its
	 * immediate load.
	 */
	protected boolean adFetchDelayed(long lastAd, long lastCpiAd, final long waitMs, final FragmentActivity activity, final ZenAdLocation location, final boolean showAfterLoading) {
		boolean willLoad = false;

		// Defers the load while lastAd is still inside the wait window after lastCpiAd. Example:
		// lastAd=1000, lastCpiAd=900, waitMs=500 gives 1000 < 1400, so the load is deferred. The
		// delay is always the full waitMs, not the 400 ms left in the window.
		if (lastAd < lastCpiAd + waitMs) {
			willLoad = true;
			// new Handler() binds to the calling thread's Looper, so this must be called from a
			// thread that has one, such as the main thread.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// Re-enters loadAd with the same location and show flag, so the subclass hook
					// runs as if it had been called directly.
					loadAd(activity, location, showAfterLoading);
				}
			}, waitMs);
		}

		return willLoad;
	}

	protected void fireFillRateCounter(final Context context, boolean isFill, int adNetworkCountId, int adLocationCountId) {
		// The counter key is fill_rate, then the network id, then fill or no-fill, then the
		// location id. Both ids are string resource ids chosen by the caller.
		ApiClient.count(context, new int[] { R.string.k2_fill_rate, adNetworkCountId, (isFill ? R.string.k4_fill : R.string.k4_no_fill), adLocationCountId });
	}
}
