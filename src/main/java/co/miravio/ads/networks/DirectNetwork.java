/*
 * Serves direct install ads from a local database that is refilled from the server.
 * requestCPIListFromServer replaces the stored ads and their category links. Each getNext call
 * keeps the stored ads that match a placement and whose app is not installed, then takes the next
 * one in a rotation whose index is kept in preferences. It then asks for a refresh if the store is
 * empty or more than a day old. For the interstitial, a load picks an ad, and an AsyncTask caches
 * its images and moves the status from LOADING to AVAILABLE or UNAVAILABLE. Showing then opens the
 * interstitial activity with the picked ad.
 */
package co.miravio.ads.networks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import co.miravio.R;
import co.miravio.activities.DirectNetworkInterstitialActivity;
import co.miravio.ads.AdStatus;
import co.miravio.api.ads.CPIListRequest;
import co.miravio.database.CPIAdDatabase;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.helpers.CPIListHelper;
import co.miravio.helpers.bannerad.DirectCPIBannerAdHandler;
import co.miravio.managers.AdEventsManager;
import co.miravio.models.ads.CPIAd;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.DiskIOHelper;
import java.util.Optional;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DirectNetwork extends AdNetwork {


    /**
     * Placement names as they appear in each CPIAd's placements list. isSamePlacement maps the
     * counter-key strings onto these.
     */
    private static final String HOMEPAGE = "homepage";
    private static final String BANNER = "banner";
    private static final String INTERSTITIAL = "interstitial";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is 24 hours.
     */
    private static final long MIN_CPI_LIST_REFRESH_INTERVAL = 1000 * 60 * 60 * 24;
    /**
     * The image cache file names. cacheBitmapAsWEBP appends ".webp" and stores the files in the
     * cache directory.
     */
    public static final String DIRECT_INTERSTITIAL_BACKGROUND_IMAGE_FILENAME = "direct_interstitial_background_image";
    public static final String DIRECT_INTERSTITIAL_HERO_IMAGE_FILENAME = "direct_interstitial_hero_image";
    public static final String DIRECT_INTERSTITIAL_ICON_IMAGE_FILENAME = "direct_interstitial_icon_image";
    private static volatile DirectNetwork instance;

    /**
     * Static and atomic so that only one list request is in flight at a time. Every path that ends
     * a request must set it back to false, or no request will ever be sent again.
     */
    private static final AtomicBoolean cpiListIsRefreshing = new AtomicBoolean(false);
    
    private CPIAdDatabase cpiAdDatabase;
    private LinkCollectionDatabase linkCollectionDatabase;

    /**
     * Starts as null, so the interstitial reads as neither available nor loading until the first
     * load.
     */
    private AdStatus directInterstitialAdStatus;
    /**
     * The ad picked by the last interstitial load. It stays set even after that load ends
     * UNAVAILABLE.
     */
    private CPIAd interstitialCPIAd;

    /**
     * Passing true means the instance is always created, so get() cannot find the Optional empty.
     */
    public static DirectNetwork getInstance(final Context context) {
        return getInstance(context, true).get();
    }

    public static Optional<DirectNetwork> getInstance(final Context context, boolean create) {
        if (instance == null && create) {
            synchronized (DirectNetwork.class) {
                if (instance == null) {
                    instance = new DirectNetwork(context.getApplicationContext());
                }
            }
        }
        return Optional.ofNullable(instance);
    }

    /**
     * Takes the application context from getInstance, so the databases it opens do not hold on to
     * an activity.
     */
    private DirectNetwork(final Context context){
        this.linkCollectionDatabase = LinkCollectionDatabase.getInstance(context);
        this.cpiAdDatabase = CPIAdDatabase.getInstance(context);

    }

    public void requestCPIListFromServer(final Context context) {
        // compareAndSet claims the flag. A second call while a request is running does nothing.
        if(context != null && cpiListIsRefreshing.compareAndSet(false, true) ) {
            final JanaApiClient janaApiClient = ApiClient.getInstance(context);
            if (janaApiClient != null) {
                ApiClient.count(context, new int[]{R.string.k2_direct_cpi, R.string.k3_cpi_list_requested});
                janaApiClient.sendWithErrorCallback(new CPIListRequest(), new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(JanaApiResponse apiResponse) {
                        ApiClient.count(context, new int[]{R.string.k2_direct_cpi, R.string.k3_cpi_list_request_succes });

                        // The database is cleared before the list is checked, so an empty or null
                        // reply leaves it empty. The next checkAndRefreshDirectCPIAds then sees
                        // zero records and asks again.
                        cpiAdDatabase.clearCPIAdDatabase();

                        ArrayList<CPIAd> cpiAds = ((CPIListRequest.CPIListResponse) apiResponse).getCpiAdList();
                        HashMap<String, ArrayList<String>> cpiCategories = ((CPIListRequest.CPIListResponse) apiResponse).getUrlWithCategories();

                        // On an empty list the last-updated time is not set, so the next check asks
                        // again; the flag is released so that it can.
                        if (cpiAds == null || cpiAds.size() == 0 ) {
                            ApiClient.count(context, new int[] { R.string.k2_direct_cpi, R.string.k3_cpi_list_request_empty });
                            cpiListIsRefreshing.set(false);
                        } else {
                            cpiAdDatabase.recordCPIAdRecords(cpiAds);
                            linkCollectionDatabase.insertCategoryRelations(cpiCategories);

                            cpiListIsRefreshing.set(false);
                            // The update time is stored only after a non-empty list has been
                            // saved, and it starts the 24-hour refresh window.
                            PreferencesManager.setDirectCPIListLastUpdatedAt(context, System.currentTimeMillis());
                        }
                     }
                }, new JanaApiResponse.FailureCallback() {
                    @Override
                    public void onFailure() {
                        ApiClient.count(context, new int[]{R.string.k2_direct_cpi, R.string.k3_cpi_list_resuest_failed});
                        cpiListIsRefreshing.set(false);
                    }
                });
            } else {
                // No client yet (not registered): release the flag so that a later check can ask.
                cpiListIsRefreshing.set(false);
            }
        }
    }

    /**
     * Returns a new list in database order. The rotation indexes in getNext point into this list,
     * so they shift when records change.
     */
    private List<CPIAd> requestEligableCPIAdsFromDatabase(final Context context, String adPlacement) {

        List<CPIAd> dbResults = cpiAdDatabase.getCPIAdRecords();
        List<CPIAd> eligableCPIAds = new ArrayList<>();
        
        for (CPIAd cpiAd : dbResults) {
            if (isApplicableForPlacement(context, cpiAd, adPlacement)) {
                // Ads whose app is already installed are dropped and counted as hidden
                // impressions, so they are never served.
                if (!CPIListHelper.isAppInstalled(context, cpiAd.getPackageID())){
                    eligableCPIAds.add(cpiAd);
                } else {
                    CPIListHelper.countImpressionHidden(context,adPlacement,cpiAd.getPackageID());
                }
            }
        }
        return eligableCPIAds;
    }

    /**
     * True if any of the ad's placements matches the requested one. An ad with no placements
     * matches nothing.
     */
    private boolean isApplicableForPlacement(Context context, CPIAd cpiAd, String adPlacement) {
        boolean isApplicable = false;
        for (String placement: cpiAd.getPlacements()) {
            if(isSamePlacement(context, adPlacement,placement)) {
                isApplicable = true;
                break;
            }
        }
        return isApplicable;
    }

    /**
     * adPlacement is a counter-key string, not one of the placement constants. An unknown key
     * matches no placement, so it yields no ads.
     */
    private boolean isSamePlacement(Context context, String adPlacement, String placement) {
        boolean isSamePlacement = false;

        // The key strings are looked up from resources on every comparison.
        if (adPlacement.equals(context.getString(R.string.k2_direct_cpi_banner))) {
            isSamePlacement = placement.equals(BANNER);
        } else if (adPlacement.equals(context.getString((R.string.k2_direct_cpi_homescreen)))) {
            isSamePlacement = placement.equals(HOMEPAGE);
        } else if (adPlacement.equals(context.getString(R.string.k2_direct_cpi_interstitial))) {
            isSamePlacement = placement.equals(INTERSTITIAL);
        }

        return isSamePlacement;
    }

    public Optional<CPIAd> getNextBannerCPIAd(Context context) {
        Optional<CPIAd> retVal = Optional.empty();

        List<CPIAd> bannerCpiAds = requestEligableCPIAdsFromDatabase(context, context.getString(R.string.k2_direct_cpi_banner));
        if(!bannerCpiAds.isEmpty()){
            // Defaults to 0, so on the very first call with three eligible ads, index 1 is served,
            // not 0.
            int bannerAdIndex = getLastBannerAdIndex(context);
            // The modulo keeps the index in range even if the list has shrunk. Example: a stored 5
            // with 3 ads gives 6 % 3 = 0.
            int newBannerAdIndex = (bannerAdIndex+1) % bannerCpiAds.size();
            // A drop in the index means the rotation has wrapped. Example: stored 2 with 3 ads
            // gives 0, so a cooldown starts. With a single ad the index stays at 0 and no cooldown
            // ever starts.
            if(newBannerAdIndex<bannerAdIndex){
                DirectCPIBannerAdHandler.startCooldown(context);
            }
            retVal = Optional.of(bannerCpiAds.get(newBannerAdIndex));
            setLastBannerAdIndex(context,newBannerAdIndex);
        }

        // Runs whether or not an ad was found, so an empty result still starts a refresh.
        checkAndRefreshDirectCPIAds(context);
        return retVal;
    }

    private static int getLastBannerAdIndex(Context context){
        return SharedPrefs.getInt(context, "co.miravio.direct_cpi_banner_index", 0);
    }
    private static void setLastBannerAdIndex(Context context, int index){
        SharedPrefs.putInt(context, "co.miravio.direct_cpi_banner_index", index);
    }

    
    /**
     * Uses the same rotation as the banner but keeps its index in PreferencesManager and starts no
     * cooldown on wrap.
     */
    public Optional<CPIAd> getNextHomescreenDirectCPIAd(Context context) {
        Optional<CPIAd> retVal = Optional.empty();

        List<CPIAd> homescreenCpiAds = requestEligableCPIAdsFromDatabase(context, context.getString(R.string.k2_direct_cpi_homescreen));
        if(!homescreenCpiAds.isEmpty()){
            int homescreenAdIndex = PreferencesManager.getDirectCpiHomescreenLastShownIndex(context);
            int newHomescreenAdIndex = (homescreenAdIndex+1) % homescreenCpiAds.size();
            retVal = Optional.of(homescreenCpiAds.get(newHomescreenAdIndex));
            PreferencesManager.setDirectCpiHomescreenLastShownIndex(context,newHomescreenAdIndex);
        }

        checkAndRefreshDirectCPIAds(context);
        return retVal;
    }
    
    /**
     * Private because it is reached only through loadPageLoadInterstitialAd. Each call moves the
     * rotation on, even if the images later fail.
     */
    private Optional<CPIAd> getNextInterstitialDirectCPIAd(Context context) {
        Optional<CPIAd> retVal = Optional.empty();

        List<CPIAd> interstitialCpiAds = requestEligableCPIAdsFromDatabase(context, context.getString(R.string.k2_direct_cpi_interstitial));
        if(!interstitialCpiAds.isEmpty()){
            int interstitialAdIndex = PreferencesManager.getDirectCpiInterstitialLastShownIndex(context);
            int newInterstitialAdIndex = (interstitialAdIndex+1) % interstitialCpiAds.size();
            retVal = Optional.of(interstitialCpiAds.get(newInterstitialAdIndex));
            PreferencesManager.setDirectCpiInterstitialLastShownIndex(context,newInterstitialAdIndex);
        }

        checkAndRefreshDirectCPIAds(context);
        return retVal;
    }

    private void checkAndRefreshDirectCPIAds(Context context) {
        CPIAdDatabase cpiAdDatabase = CPIAdDatabase.getInstance(context);
        // Counts all stored records, not only eligible ones. A store whose ads are all installed
        // or for other placements therefore waits for the 24 hours to pass.
        int cpiAdCount = cpiAdDatabase.getCPIAdRecords().size();
        long directCPIListLastUpdatedAt = PreferencesManager.getDirectCPIListLastUpdatedAt(context);
        long timeMillis = System.currentTimeMillis();
        // Example: a list updated 25 hours ago gives 90,000,000 > 86,400,000, so a refresh is
        // asked for. At 23 hours, only an empty store triggers one.
        if(cpiAdCount == 0 || (timeMillis - directCPIListLastUpdatedAt > MIN_CPI_LIST_REFRESH_INTERVAL)){
            requestCPIListFromServer(context);
        }
    }
    
    @Override
    protected boolean isHomescreenDirectCPIAdAvailable(Context context) {
        // True when any record exists, whatever its placement and whether or not its app is
        // installed. So a true here does not mean getNextHomescreenDirectCPIAd will return an ad.
        return CPIAdDatabase.getInstance(context).getCPIAdRecords().size() > 0;
    }

    public static void countDirectCPIView(Context context, String region) {
        AdEventsManager.getInstance().addEvent(context, 1, 2, 3, 2, region, null);
    }

    /**
     * Reflects only the status set by loads, the ImagesLoader or setDirectInterstitialAdStatus.
     */
    @Override protected boolean isPageLoadInterstitialAdAvailable(Context context) {
        return this.directInterstitialAdStatus == AdStatus.AVAILABLE;
    }

    @Override
    protected boolean isPageLoadInterstitialAdLoading() {
        return directInterstitialAdStatus == AdStatus.LOADING;
    }

    /**
     * Returns false both when no file exists and when the delete fails.
     */
    private boolean deleteFileIfExists(Context context, String name){
        File file = new File(context.getCacheDir(), name+".webp");
        if(file.exists()){
            return file.delete();
        }
        return false;
    }

    /**
     * The old file is removed first and the bitmap is then written as WEBP at quality 100. An
     * IOException is printed and not thrown, so a failed write still lets the loader report
     * success.
     */
    private void cacheBitmapAsWEBP(Context context, Bitmap bitmap, String name) {
        deleteFileIfExists(context,name);
        File file = new File(context.getCacheDir(), name+".webp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            DiskIOHelper.close(out);
        }
    }

    @Override
    protected void loadPageLoadInterstitialAd(FragmentActivity activity, boolean showAfterLoading) {
        // LOADING is set before the pick, so isLoading already reports true while the rotation
        // runs.
        directInterstitialAdStatus = AdStatus.LOADING;
        
        // The activity is passed as a Context for the database and preference lookups.
        Optional<CPIAd> nextInterstitialDirectCPIAd = getNextInterstitialDirectCPIAd(activity);
        if(nextInterstitialDirectCPIAd.isPresent()){
            interstitialCPIAd = nextInterstitialDirectCPIAd.get();
            ImagesLoader imagesLoader = new ImagesLoader(activity, interstitialCPIAd);
            imagesLoader.execute();
        }else {
            // No eligible ad, so no images are fetched and the load ends at once.
            directInterstitialAdStatus = AdStatus.UNAVAILABLE;
        }
    }

    /**
     * Resetting the interstitials-since-direct-CPI counter only after a successful start keeps
     * failed shows from counting as a direct show.
     */
    @Override
    protected boolean showPageLoadInterstitial(FragmentActivity activity) {
        boolean adDisplayed = startInterstitialActivity(activity);
        if (adDisplayed) {
            PreferencesManager.setInterstitialAdsSinceDirectCpi(activity, 0);
        }
        return adDisplayed;
    }

    /**
     * Checks only that an ad was picked, not the status. If the last image load failed, the
     * activity still opens with that ad.
     */
    private boolean startInterstitialActivity(FragmentActivity activity) {
        boolean value = false;
        if(interstitialCPIAd!=null) {
            Intent intent = new Intent(activity, DirectNetworkInterstitialActivity.class);
            intent.putExtra("CPI_AD", interstitialCPIAd);
            activity.startActivity(intent);
            value = true;
        }
        return value;
    }

    /**
     * Lets other code, such as the interstitial screen, move the status on after a show.
     */
    public void setDirectInterstitialAdStatus(AdStatus directInterstitialAdStatus) {
        this.directInterstitialAdStatus = directInterstitialAdStatus;
    }


    /**
     * Inner class, so it writes the outer status field and calls cacheBitmapAsWEBP on this
     * network.
     */
    private class ImagesLoader extends AsyncTask<String, Void, Boolean> {
        FragmentActivity activity;
        CPIAd cpiAd;
        ImagesLoader(FragmentActivity activity, CPIAd cpiAd) {
            this.activity = activity;
            this.cpiAd = cpiAd;
        }

        /**
         * Picasso's get() blocks while it downloads, which is why the images are fetched here on
         * the worker thread. The URL arguments are ignored.
         */
        @Override
        protected Boolean doInBackground(String... urls) {
            boolean value = true;
            try {
                // Checks and downloads both use this task's cpiAd, so a later load replacing the
                // field does not change them.
                if(!TextUtils.isEmpty(cpiAd.getBackgroundURL())) {
                    Bitmap backgroundImage = Picasso.with(activity).load(cpiAd.getBackgroundURL()).get();
                    cacheBitmapAsWEBP(activity, backgroundImage, DIRECT_INTERSTITIAL_BACKGROUND_IMAGE_FILENAME);
                }
                if(!TextUtils.isEmpty(cpiAd.getHeroURL())) {
                    Bitmap heroImage = Picasso.with(activity).load(cpiAd.getHeroURL()).get();
                    cacheBitmapAsWEBP(activity, heroImage, DIRECT_INTERSTITIAL_HERO_IMAGE_FILENAME);
                }
                if(!TextUtils.isEmpty(cpiAd.getIconURL())) {
                    Bitmap iconImage = Picasso.with(activity).load(cpiAd.getIconURL()).get();
                    cacheBitmapAsWEBP(activity, iconImage, DIRECT_INTERSTITIAL_ICON_IMAGE_FILENAME);
                }
            } catch (IOException e) {
                value = false;
            }
            return value;
        }

        /**
         * Runs on the main thread, so the status changes there. A task from an older load that
         * finishes late can overwrite the status of a newer one.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                directInterstitialAdStatus = AdStatus.AVAILABLE;
            }else{
                directInterstitialAdStatus = AdStatus.UNAVAILABLE;
            }
        }
    }

}
