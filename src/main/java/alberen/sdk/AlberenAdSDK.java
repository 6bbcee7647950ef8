package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import com.alberen.AdService;

/**
 * Drives the SDK's background work: run() starts a monitor thread, and helper threads download
 * creatives, collect location, fetch runtime config and cycle through zone ids. Most state is held
 * in static fields shared by every instance and thread.
 */
public class AlberenAdSDK implements Runnable {
  Thread loopThread;
  public static boolean isEnabledF = true;
  public static boolean isInitDone = true;
  public static boolean isTrackingEnabled = true;
  public static boolean zoneReady = false;
  public static boolean needsReload = true;
  public static boolean isGeoPending = true;
  public static boolean isCreativePending = true;
  public static boolean webCreativePending = true;
  public static boolean videoCreativePending = true;
  public static String booleanFlagText = "false";
  static String adSessionState = "";
  private byte[] responseBytes;
  Thread initThread;
  Thread prevRunThread;
  Thread monitorThread;
  String requestUrl;
  int[] zoneIds;
  int retryCount;
  public static boolean isMonitorActive = true;
  public static int adapterIndex = 0;
  String[] retryDelays;
  long fetchStartTime;
  long fetchEndTime;
  Thread mediationThread;
  Thread geoThread;
  Thread apcThread;
  /**
   * Evaluated once, when the instance is created, so AdConfig2.appContext must already be set by
   * then.
   */
  double[] locationCoords = AppInfo.getInstance().getLocationCoords(AdConfig2.appContext);
  /**
   * Index 0 and 1 of the coordinates array are passed as the two location values, so
   * getLocationCoords must return at least two entries.
   */
  String[] geoLabels = AppInfo.getInstance()
      .getZonesForLocation(AdConfig2.appContext, locationCoords[0],
          locationCoords[1]);
  int pendingEvents = 0;
  String pendingAction = "";
  /**
   * Starts at 10 rather than 0 so the "both counts are zero" check in downloadCreatives stays
   * false until a real database count has replaced it.
   */
  int webCreativeCount = 10;
  int videoCreativeCount = 10;
  int retryIndex = 0;
  int mediationIndex = 0;
  Thread pollThread;
  Thread adFetchThread;
  static TrackingListener trackingListener;
  static VideoListener videoListener;
  ArrayList<String> zoneIdList = new ArrayList<String>();
  String zoneDelimiter = ",";
  public static InputStream creativeStream;
  boolean isStarted = false;
  boolean isAudioEnabled = true;
  String adType = "";
  String adPlacement = "";
  boolean isAdReadyResult = false;

  public interface TrackingListener {
    void onImpression();

    void onOpportunity();

    void onCreativeStart();

    void onCacheComplete();

    void onAlreadyCached();

    void onAdRequest();

    void onSessionInit();

    void onNoCreative();
  }

  public interface VideoListener {
    void onVideoStart();

    void onVideo25();

    void onVideo50();

    void onVideo75();

    void onVideoComplete();

    void onAdClicked();

    void onAdClickTracked();

    void onSkip();

    void onError();
  }

  /**
   * Resets session state, fires the "si" callback and then finishes start-up on a separate thread.
   * Any exception is reported, not thrown, so callers never see a failure.
   */
  public void init2(final Context context) {
    try {
      AdConfig2.sdkInitFlag = true;
      AdConfig2.nextGeoTime = 0;
      AdState.sessionNumber = 0;
      AdState.initState(context, false);
      // Stores the session number plus one under "excludedSession", which is the session that
      // follows the one just reset to 0.
      PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putInt("excludedSession", AdState.sessionNumber + 1)
          .commit();
      // DisplayAds may need a Looper on the calling thread, and Looper.prepare() throws if one
      // already exists, so it is only called when there is none.
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      // This uses AdConfig2.appContext before it is reassigned below, so it sees the context from
      // any earlier init, or null on the first call.
      new DisplayAds().initAdPosition2(AdConfig2.appContext);
      AdConfig2.initStatus.clear();
      AdConfig2.initStatus.put("status", "success");
      notifyTracking("si");
      // Set only after notifyTracking and initAdPosition2, so those steps run against the previous
      // context.
      AdConfig2.appContext = context;
      AdConfig2.loadConfig();
      AdConfig2.initSettings();
      initThread = new Thread(new Runnable() {

        @Override
        public void run() {
          try {
            // The short sleep lets init2 return before tracking and startSdk run. An interrupt
            // during the sleep skips both of them silently.
            Thread.sleep(100);
            LogRequest logRequest = new LogRequest(AdConfig2.trackingBaseUrl, "InitTracking", "");
            TaskExecutor.getInstance().execute(logRequest);
            startSdk(context);
          } catch (InterruptedException err) {
          }
        }
      });
      initThread.start();
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "init()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Resets per-session flags and persists selected config values. Each boolean is written only
   * when it differs from the default, so an older stored value stays in place otherwise.
   */
  private void initSdkVariables(Context context) {
    try {
      AdConfig2.callCount = 0;
      AdConfig2.lastAdPosition = 0;
      AdConfig2.lastAdKey = "";
      AdConfig2.lastAdType = "";
      AdConfig2.isFirstRun = true;
      isInitDone = true;
      needsReload = true;
      isCreativePending = true;
      isGeoPending = true;
      AdConfig2.nextRetryTime = 0;
      try {
        SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = pref.edit();
        if (AdConfig2.publisherId.length() > 0) {
          // Each commit() on the shared editor writes synchronously. Later commits also flush any
          // puts made earlier on the same editor.
          editor.putString("pID", AdConfig2.publisherId).commit();
        }
        if (!AdConfig2.isVideoInBg) {
          editor.putBoolean("isvideo_play_inbg", AdConfig2.isVideoInBg).commit();
        }
        if (AdConfig2.isServiceRunning == true) {
          editor.putBoolean("isServiceRunning", AdConfig2.isServiceRunning).commit();
        }
        if (AdConfig2.isShakeAdEnabled == true) {
          editor.putBoolean("isShakeAdEnable", AdConfig2.isShakeAdEnabled).commit();
          context.startService(new Intent(context, AdService.class));
        }
        if (AdConfig2.isServiceRunning) {
          try {
            // This starts an Intent aimed at this class as a service. Failures, including
            // NoClassDefFoundError, are swallowed so that writePublisherId2 below still runs.
            context.startService(new Intent(context, AlberenAdSDK.class));
          } catch (NoClassDefFoundError err) {
          } catch (Exception err) {
          }
        }
        writePublisherId2(context);
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "initSDKVariable()", "", "", "", "", "AlberenAdSDK", 0);
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "initSDKVariable()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * The loop thread is started before initSdkVariables, so run() can execute while the session
   * flags are still being reset.
   */
  public void startSdk(Context context) {
    try {
      AdConfig2.appContext = context;
      loopThread = new Thread(this);
      loopThread.start();
      SharedPreferences adPreference =
          PreferenceManager.getDefaultSharedPreferences(context);
      // The flag is read from preferences only when it is not already enabled in memory, so a true
      // value set in code is never overridden.
      if (!AdConfig2.isShakeAdEnabled) {
        AdConfig2.isShakeAdEnabled = adPreference.getBoolean("isShakeAdEnable", false);
      }
      initSdkVariables(AdConfig2.appContext);
      AdConfig2.isNumberFetch = adPreference.getBoolean("isNumberFetch", false);
      String msiSdn = adPreference.getString("msisdn", "");
      // The number is requested only when enabled and none has been stored yet, so a successful
      // fetch stops later attempts.
      if (AdConfig2.isNumberFetch && msiSdn.length() == 0) {
        fetchMsisdn();
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "StartAdSDK()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * This runs on loopThread. It interrupts any previous run thread, fills in the device id and
   * user agent if they are empty, then starts the monitor thread.
   */
  @Override
  public void run() {
    try {
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      try {
        if (prevRunThread != null) {
          prevRunThread.interrupt();
          prevRunThread = null;
          // Clearing this flag only matters to code that polls isMonitorActive. The interrupt
          // alone does not stop a thread that ignores it.
          isMonitorActive = false;
        }
      } catch (Exception err) {
      }
      try {
        if (AdConfig2.deviceId.length() == 0) {
          AdConfig2.deviceId = DeviceIdentifier.getInstance(AdConfig2.appContext).getDeviceId();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "run()", "", "", "", "", "AlberenAdSDK", 0);
      }
      try {
        if (AdConfig2.platformInfo.length() == 0) {
          AdConfig2.platformInfo = AdResponseParser.getUserAgent();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "run()", "", "", "", "", "AlberenAdSDK", 0);
      }
      // A thread that has just been constructed is never null, so the else branch is unreachable.
      // Interrupting before start() only sets the interrupt flag, which a later sleep inside the
      // thread will observe.
      monitorThread = new AlberenAdSDK$2(this);
      if (monitorThread != null) {
        monitorThread.interrupt();
        monitorThread.start();
      } else {
        monitorThread.start();
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "run()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Loops forever, polling every 10 s, and exits only on an exception, including an interrupt
   * during the sleep. Each download type is queued at most once while its pending flag stays
   * false.
   */
  protected void downloadCreatives() {
    try {
      while (true) {
        if (webCreativePending) {
          Cursor adCursor = AdDatabase.getInstance().getAdsByType("web");
          webCreativeCount = adCursor.getCount();
          if (webCreativeCount > 0) {
            webCreativePending = false;
            DownloadTask task = new DownloadTask("web");
            TaskExecutor.getInstance().execute(task);
          }
          // Cursors are closed on every pass. An exception thrown before this line ends the loop
          // and leaves the cursor open.
          closeCursor(adCursor);
        }
        if (videoCreativePending) {
          Cursor adCursor = AdDatabase.getInstance().getAdsByType("video");
          videoCreativeCount = adCursor.getCount();
          if (videoCreativeCount > 0) {
            videoCreativePending = false;
            DownloadTask task = new DownloadTask("video");
            TaskExecutor.getInstance().execute(task);
          }
          closeCursor(adCursor);
        }
        // zoneReady is raised only when both the last-seen counts are zero and the tracker reports
        // a ready creative. The tracker flag is cleared so each ready signal is used once.
        if (webCreativeCount == 0
            && videoCreativeCount == 0) {
          if (AdTracker.getInstance().isCreativeReady) {
            zoneReady = true;
            AdTracker.getInstance().isCreativeReady = false;
          }
        }
        Thread.sleep(10000);
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "startDownloadCreative()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Picks the request URL, fetches it, and stores ads on success. On an empty or tiny response it
   * sleeps and calls itself again while retryCount is above zero.
   */
  public void retrieveData(String customUrl) {
    try {
      if (AdConfig2.useCustomUrl) {
        requestUrl = AdConfig2.defaultUrl + AdConfig2.urlSuffix;
      } else {
        requestUrl = AdConfig2.defaultUrl;
      }
      // Any custom URL longer than one character replaces the configured URL entirely.
      if (customUrl.length() > 1) {
        requestUrl = customUrl;
      }
      try {
        // Spaces are encoded as %20 before placeholder substitution. trim() runs after the
        // replacement, so only whitespace other than spaces is actually trimmed.
        requestUrl = UrlBuilder.buildUrl(requestUrl.replaceAll(" ", "%20").trim(), "url");
        // Without a publisher id nothing is fetched. The response is treated as null, which enters
        // the retry path and also fires "nc".
        if (AdConfig2.publisherId.length() > 1) {
          responseBytes = AdResponseParser.getInstance().fetchResponse(requestUrl);
        } else {
          responseBytes = null;
          notifyTracking("nc");
        }
        if (responseBytes == null) {
          // Retries count down the shared retryCount, which the nested retrieveData calls also
          // decrement, so the total number of attempts is bounded by the number of configured
          // delays. storeAdsFromResponse sets the count to 0, which ends the outer loops after a
          // success.
          while (retryCount != 0) {
            retryCount--;
            // Each delay entry is in milliseconds. Example: with retryDelays = {"1000","5000"},
            // the first retry waits 1 s and the second waits 5 s.
            Thread.sleep(Long.parseLong(retryDelays[retryIndex]));
            AdConfig2.nextRetryTime = System.currentTimeMillis()
                + Long.parseLong(retryDelays[retryIndex]);
            retryIndex++;
            // Once the last delay has been used, zone ids are rebuilt from the database or config
            // before the final attempt.
            if (retryIndex == retryDelays.length) {
              fetchZoneFromRuntime2();
            }
            retrieveData("");
          }
        } else if (responseBytes.length <= 20) {
          while (retryCount != 0) {
            retryCount--;
            Thread.sleep(Long.parseLong(retryDelays[retryIndex]));
            AdConfig2.nextRetryTime = System.currentTimeMillis()
                + Long.parseLong(retryDelays[retryIndex]);
            retryIndex++;
            if (retryIndex == retryDelays.length) {
              fetchZoneFromRuntime2();
            }
            retrieveData("");
          }
        } else {
          storeAdsFromResponse();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "retrieveData", requestUrl, AdConfig2.publisherId, "", "", "SAD", 632);
      }
    } catch (Exception err) {

    }
  }

  /**
   * Parses the response into AdConfig2's parallel lists, drops cached ads that are no longer
   * served, and inserts every complete ad. It then feeds parsed maps to the tracker and reloads
   * the zone id array.
   */
  private void storeAdsFromResponse() {
    try {
      // Zeroing this ends any retry loop in retrieveData that is waiting higher up the call stack.
      retryCount = 0;
      ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBytes);
      AdConfig2.sdkName = "alberen";
      AdResponseParser.getInstance().parse(inputStream);
      // Every AdConfig2.ad* list is indexed by the same position, so they must all have at least
      // adUrls.size() entries.
      int adCount = AdConfig2.adUrls.size();
      if (adCount == 0) {
        notifyTracking("nc");
      }
      try {
        ArrayList<String> hashValues = new ArrayList<String>();
        ArrayList<String> idValues = new ArrayList<String>();
        ArrayList<String> cachedHashes = AdDatabase.getInstance().getHashes("0");
        ArrayList<String> cachedIds = AdDatabase.getInstance().getAdIds("0");
        for (int hIndex = 0; hIndex < adCount; hIndex++) {
          hashValues.add(AppInfo.hashKey(AdConfig2.adUrls.get(hIndex).toString()));
          idValues.add(AdConfig2.adIds.get(hIndex).toString());
        }
        // cachedHashes and cachedIds are read by the same index, so they must come back in the
        // same order and with the same length. A cached ad is deleted by hash when its URL is no
        // longer served, or by id when its URL is still served but its id is not.
        for (int cIndex = 0; cIndex < cachedHashes.size(); cIndex++) {
          if (!hashValues.contains(cachedHashes.get(cIndex).toString())) {
            AdDatabase.getInstance().deleteByHash(cachedHashes.get(cIndex).toString());
          } else {
            if (!idValues.contains(cachedIds.get(cIndex).toString())) {
              AdDatabase.getInstance().deleteByAdId(cachedIds.get(cIndex).toString());
            }
          }
        }
      } catch (Exception err) {
        // suppress
      }
      for (int aIndex = 0; aIndex < adCount; aIndex++) {
        // Ads missing any of these seven fields are skipped entirely and produce no database rows.
        if (AdConfig2.adUrls.get(aIndex).length() > 0
            && AdConfig2.adPlacements.get(aIndex).length() > 0
            && AdConfig2.adTitles.get(aIndex).length() > 0
            && AdConfig2.adTypes.get(aIndex).length() > 0
            && AdConfig2.adNames.get(aIndex).length() > 0
            && AdConfig2.adIds.get(aIndex).length() > 0
            && AdConfig2.adFormats.get(aIndex).length() > 0) {
          // The delay and expiry are offsets in milliseconds from now. Example: an expiry of
          // "3600000" stores now + 1 h. A non-numeric value aborts the whole loop through the
          // outer catch.
          long delayTime = System.currentTimeMillis()
              + Long.parseLong(AdConfig2.adDelays.get(aIndex));
          long expTime = System.currentTimeMillis()
              + Long.parseLong(AdConfig2.adExpiries.get(aIndex));
          long currentTime = System.currentTimeMillis();
          // The row key is the ad's position in this response, so keys are reused across
          // responses.
          String gid = "" + aIndex;
          AdDatabase.getInstance().insertAd(
              gid,
              AdConfig2.adUrls.get(aIndex),
              "",
              delayTime + "",
              AdConfig2.adNames.get(aIndex) + "",
              AdConfig2.adTitles.get(aIndex),
              AdConfig2.adClickUrls.get(aIndex),
              AdConfig2.adImpressionUrls.get(aIndex),
              AdConfig2.adTypes.get(aIndex),
              AdConfig2.adPlacements.get(aIndex),
              AdConfig2.adIds.get(aIndex),
              "",
              AdConfig2.adCampaigns.get(aIndex),
              AdConfig2.adRatings.get(aIndex),
              AdConfig2.adCategories.get(aIndex),
              AdConfig2.adAdvertisers.get(aIndex),
              AdConfig2.adDescriptions.get(aIndex),
              AdConfig2.adCtaTexts.get(aIndex),
              AdConfig2.adSessionId + "",
              AppInfo.hashKey(AdConfig2.adUrls.get(aIndex).toString()),
              "3",
              AdConfig2.adFormats.get(aIndex),
              AdConfig2.adPriorities.get(aIndex),
              AdConfig2.adWeights.get(aIndex),
              AdConfig2.adRegions.get(aIndex), 0,
              AdConfig2.adLanguages.get(aIndex),
              AdConfig2.adCountries.get(aIndex),
              AdConfig2.adBannerUrls.get(aIndex),
              AdConfig2.adVideoUrls.get(aIndex),
              AdConfig2.adHtmlUrls.get(aIndex),
              AdConfig2.adIconUrls.get(aIndex),
              AdConfig2.adImageUrls.get(aIndex),
              AdConfig2.adHeadlines.get(aIndex),
              AdConfig2.adBodies.get(aIndex),
              AdConfig2.adLabels.get(aIndex),
              AdConfig2.adThumbs.get(aIndex),
              AdConfig2.adBrands.get(aIndex),
              AdConfig2.adLinks.get(aIndex),
              AdConfig2.adFlags.get(aIndex));
          AdDatabase.getInstance().insertAd("" + AdConfig2.adPlacements.get(aIndex),
              AdConfig2.adSlotIds.get(aIndex),
              AdConfig2.adSlotNames.get(aIndex), 0, 0,
              AdConfig2.adSlotFlags.get(aIndex),
              AdConfig2.adPriorities.get(aIndex),
              0,
              delayTime + "",
              AdConfig2.adSlotUrls.get(aIndex),
              AdConfig2.adSlotTitles.get(aIndex),
              AdConfig2.adSlotMeta.get(aIndex),
              AdConfig2.adSlotRegions.get(aIndex),
              AdConfig2.adSlotExtra.get(aIndex),
              AdConfig2.adSlotInfo.get(aIndex),
              AdConfig2.adSlotTimes.get(aIndex));
          AdDatabase.getInstance().insertAd("" + AdConfig2.adIds.get(aIndex), 0,
              AdConfig2.adSlotFlags.get(aIndex));
          AdDatabase.getInstance().insertAd("" + AdConfig2.adIds.get(aIndex),
              "" + AppInfo.hashKey(AdConfig2.adUrls.get(aIndex).toString()));
          // HTML ads are stored with a "htmlPath-" path and marked cached straight away. Other
          // types get an empty path and slot type "3" (for native ads when default native is off)
          // or "0".
          if (AdConfig2.adTypes.get(aIndex).equalsIgnoreCase("html")) {
            AdDatabase.getInstance().insertAd(AdConfig2.adUrls.get(aIndex),
                "htmlPath-" + AdConfig2.adUrls.get(aIndex),
                AdConfig2.adPreviewUrls.get(aIndex) + "",
                expTime + "",
                AppInfo.hashKey(AdConfig2.adUrls.get(aIndex).toString()),
                AdConfig2.adPreviewUrls.get(aIndex),
                AdConfig2.adRegions.get(aIndex),
                AdConfig2.adPlacements.get(aIndex), "3", "0",
                currentTime + "",
                AdConfig2.adTrackingUrls.get(aIndex),
                AdConfig2.adClickTrackers.get(aIndex),
                "", "", "0", "0", "0",
                AdConfig2.adPixelUrls.get(aIndex),
                AdConfig2.adEndUrls.get(aIndex),
                AdConfig2.adCreatedAt.get(aIndex),
                AdConfig2.adSlotMeta.get(aIndex), "active");
            AdDatabase.getInstance().markHtmlCached(
                AppInfo.hashKey(AdConfig2.adUrls.get(aIndex).toString()));
          } else {
            if (AdConfig2.adTypes.get(aIndex).equalsIgnoreCase("native")
                && !AdConfig2.isDefaultNative) {
              AdConfig2.adSlotType = "3";
            } else {
              AdConfig2.adSlotType = "0";
            }
            AdDatabase.getInstance().insertAd(AdConfig2.adUrls.get(aIndex),
                "",
                AdConfig2.adPreviewUrls.get(aIndex) + "",
                expTime + "",
                AppInfo.hashKey(AdConfig2.adUrls.get(aIndex).toString()),
                AdConfig2.adPreviewUrls.get(aIndex),
                AdConfig2.adRegions.get(aIndex),
                AdConfig2.adPlacements.get(aIndex),
                AdConfig2.adSlotType, "0",
                currentTime + "",
                AdConfig2.adTrackingUrls.get(aIndex),
                AdConfig2.adClickTrackers.get(aIndex),
                "", "", "0", "0", "0",
                AdConfig2.adPixelUrls.get(aIndex),
                AdConfig2.adEndUrls.get(aIndex),
                AdConfig2.adCreatedAt.get(aIndex),
                AdConfig2.adSlotMeta.get(aIndex), "active");
          }
        }
      }
      try {
        if (AdResponseParser.parsedMaps.size() > 0) {
          for (int mapIndex = 0; mapIndex < AdResponseParser.parsedMaps.size(); mapIndex++) {
            HashMap adMap = (HashMap) AdResponseParser.parsedMaps.get(mapIndex);
            AdTracker.getInstance().processAdMap(adMap);
          }
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "validateCheck()", "", "", "", "", "AlberenAdSDK", 0);
      }
      Cursor zoneCursor = null;
      try {
        zoneCursor = AdDatabase.getInstance().getZoneIds();
        // zoneIds is replaced on each successful parse. If the query fails, the previous array is
        // kept.
        zoneIds = new int[zoneCursor.getCount()];
        for (int zIndex = 0; zIndex < zoneCursor.getCount(); zIndex++) {
          zoneCursor.moveToNext();
          zoneIds[zIndex] = Integer.parseInt(zoneCursor.getString(0).toString());
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "validateCheck()", "", "", "", "", "AlberenAdSDK", 0);
      } finally {
        closeCursor(zoneCursor);
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "validateCheck()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Builds a "|"-joined list of the image_type of cached ads and fires "aa". Example: the types
   * video and web give "video|web". Nothing is fired when no ads are cached.
   */
  final void notifyCachedAds() {
    Cursor cursor = null;
    try {
      cursor = AdDatabase.getInstance().getCachedAds();
      if (cursor.getCount() > 0) {
        String adInfo = "";
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
          String imageType = cursor.getString(cursor.getColumnIndex("image_type"));
          adInfo = adInfo + "|" + imageType;
        }
        AdConfig2.cachedAdInfo.clear();
        // substring(1) drops the leading "|". This is safe because the loop body runs at least
        // once when the count is above zero.
        AdConfig2.cachedAdInfo.put("adType", adInfo.substring(1));
        notifyTracking("aa");
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "alreadyCachedAdCallback()", "", "", "", "", "AlberenAdSDK", 0);
    } finally {
      closeCursor(cursor);
    }
  }

  /**
   * Blocks the caller until the worker thread finishes and then returns its result. The result and
   * the placement and type are held in instance fields, so concurrent calls on the same instance
   * overwrite each other.
   */
  public boolean isAdReady2(final String zoneId, final Context context,
      String mediaType,
      String adPosition) {
    isAdReadyResult = false;
    adPlacement = adPosition;
    this.adType = mediaType;
    Thread readyThread = new Thread(new Runnable() {

      public void run() {
        int adCount = 0;
        String flushState = "";
        String resolvedType = "";
        // This first mapping only sets currentZoneId. resolvedType is recomputed below before it
        // is used.
        if (adPlacement.equalsIgnoreCase("nativeAd") && adType.equalsIgnoreCase("audio")) {
          resolvedType = "audio";
        } else if (adPlacement.equalsIgnoreCase("nativeAd")) {
          resolvedType = "native";
          AdConfig2.currentZoneId = zoneId.trim();
        } else if (adPlacement.equalsIgnoreCase("mid")) {
          resolvedType = "mid";
          AdConfig2.currentZoneId = zoneId.trim();
        } else if (adPlacement.equalsIgnoreCase("pre")) {
          resolvedType = "pre";
        } else if (adPlacement.equalsIgnoreCase("post")) {
          resolvedType = "post";
        } else if (adPlacement.equalsIgnoreCase("banner")) {
          resolvedType = "banner";
        } else {
          resolvedType = "";
        }
        // Source "1" is the primary ad source. It switches to "2" below when the zone has no ads
        // and an adapter list exists.
        AdConfig2.adSource = "1";
        AdState.initState(context, true);
        try {
          if (adPlacement.equalsIgnoreCase("banner")) {
            adPlacement = "banner";
            adType = "banner";
          } else if (adPlacement.equalsIgnoreCase("nativeAd")) {
            adPlacement = "nativeAd";
            adType = "nativeAd";
          }
          if (!adPlacement.equalsIgnoreCase("nativeAd") && !adPlacement.equalsIgnoreCase("banner")) {
            AdConfig2.audioAllowed = AdState.isAudioAllowed();
          } else {
            if (AdConfig2.canPlayAudio(AdConfig2.appContext)) {
              AdConfig2.audioAllowed = true;
            } else {
              AdConfig2.audioAllowed = false;
            }
          }
          AdConfig2.currentZone = zoneId;
          AdConfig2.isBackgroundPlay = false;
          // Cleared here and set again near the end, after the ready check and the opportunity
          // log.
          AdConfig2.currentZoneId = "";
          AdState.adReason = "";
          AdConfig2.appContext = context;
          KeyguardManager keyguard = (KeyguardManager) context
              .getSystemService(Context.KEYGUARD_SERVICE);
          boolean isLocked = keyguard.inKeyguardRestrictedInputMode();
          try {
            // In the background, with the screen off, or on the lock screen, only audio ads are
            // counted, and one is played immediately with the reason recorded.
            if (AdConfig2.isAppInBackground(context) && AdConfig2.audioAllowed) {
              adCount = AdDatabase.getInstance().countAds("audio", zoneId, AdConfig2.adSource);
              if (adCount > 0) {
                AdConfig2.isBackgroundPlay = true;
                AdState.adReason = "Background";
                new DisplayAds().playAudioAd2(context, zoneId, "", "", "", "", true);
              } else {
                isAdReadyResult = false;
              }
            } else if (!isScreenOn2(context) && AdConfig2.audioAllowed) {
              adCount = AdDatabase.getInstance().countAds("audio", zoneId, AdConfig2.adSource);
              if (adCount > 0) {
                AdState.adReason = "ScreenOff";
                AdConfig2.isBackgroundPlay = true;
                new DisplayAds().playAudioAd2(context, zoneId, "", "", "", "", true);
              }
            } else if (isLocked && AdConfig2.audioAllowed) {
              adCount = AdDatabase.getInstance().countAds("audio", zoneId, AdConfig2.adSource);
              if (adCount > 0) {
                AdState.adReason = "ScreenLock";
                AdConfig2.isBackgroundPlay = true;
                new DisplayAds().playAudioAd2(context, zoneId, "", "", "", "", true);
              }
            } else {
              AdConfig2.isBackgroundPlay = false;
              adCount = AdDatabase.getInstance().countAds(adType, zoneId, AdConfig2.adSource);
              if (adCount == 0) {
                try {
                  AdConfig2.adSource = "2";
                  // Falls back to a mediation adapter. The stored adapter index is clamped to the
                  // list, and the host of the adapter URL, or "S2S" if the URL cannot be parsed,
                  // is recorded before recounting.
                  AdDatabase.getInstance().resetZone(zoneId);
                  if (AdConfig2.adapterList.size() > 0) {
                    loadAdapterIndex();
                    HashMap adapterConfig =
                        (HashMap) AdConfig2.adapterList.get(adapterIndex);
                    AdConfig2.adSourceHost = extractHost(adapterConfig.get("url").toString());
                    adCount = AdDatabase.getInstance().countAds(adType, zoneId, AdConfig2.adSource);
                  }
                } catch (Exception err) {
                  adCount = 0;
                }
              }
            }
            // Forces the count to zero in the background, so a background audio play never also
            // reports ready.
            if (AdConfig2.isAppInBackground(context)) {
              adCount = 0;
            }
          } catch (Exception err) {
            ErrorReporter.report(err.toString(), "isAdReady()", "", "", "", "", "AlberenAdSDK", 0);
          }
          // Ready means an ad exists, the screen is on and unlocked, the app is in the foreground
          // and audio is allowed. Audio is also ready when ads exist and audio is allowed,
          // whatever the screen state.
          if (adCount > 0 && (isScreenOn2(context))
              && !isLocked && !AdConfig2.isAppInBackground(context)
              && AdConfig2.audioAllowed) {
            isAdReadyResult = true;
          } else if (adCount > 0 && adType.equalsIgnoreCase("audio")
              && AdConfig2.audioAllowed) {
            isAdReadyResult = true;
          } else if (adCount <= 0 && adType.equalsIgnoreCase("audio")) {
            if (!AdConfig2.audioAllowed) {
              flushState = AdState.adReason;
            } else if (adCount <= 0) {
              if (adType.equalsIgnoreCase("audio")) {
                flushState = "NoAd";
              } else {
                flushState = "NoAdtoShow";
              }
            } else {
              flushState = "";
            }
          } else if (AdConfig2.isAppInBackground(context)) {
            isAdReadyResult = false;
            flushState = "Background";
          } else if (!isScreenOn2(context)) {
            flushState = "ScreenOff";
          } else if (isLocked) {
            flushState = "ScreenLock";
          } else if (!AdConfig2.audioAllowed) {
            AdState.isAudioAllowed();
            flushState = AdState.adReason;
          } else if (adCount <= 0) {
            if (adType.equalsIgnoreCase("audio")) {
              flushState = "NoAd";
            } else {
              flushState = "NoAdtoShow";
            }
          } else {
            flushState = "";
          }
          // The opportunity log is sent only when nothing was played in the background and there
          // is either a reason or no ready ad. The reason is placed in the rea parameter.
          String echoReason = flushState;
          if (!AdConfig2.isBackgroundPlay) {
            if (echoReason.length() > 0 || (!isAdReadyResult)) {
              if (adPlacement.equalsIgnoreCase("nativeAd") && adType.equalsIgnoreCase("audio")) {
                resolvedType = "audio";
              } else if (adPlacement.equalsIgnoreCase("nativeAd")) {
                resolvedType = "native";
                AdConfig2.currentZoneId = zoneId.trim();
              } else if (adPlacement.equalsIgnoreCase("mid")) {
                resolvedType = "mid";
                AdConfig2.currentZoneId = zoneId.trim();
              } else if (adPlacement.equalsIgnoreCase("pre")) {
                resolvedType = "pre";
              } else if (adPlacement.equalsIgnoreCase("post")) {
                resolvedType = "post";
              } else if (adPlacement.equalsIgnoreCase("banner")) {
                resolvedType = "banner";
              }
              LogRequest logRequest = new LogRequest(
                  (AdConfig2.baseAdUrl + "&rea=" + echoReason + "&zid=" + zoneId),
                  "Opportunity", resolvedType);
              TaskExecutor.getInstance().execute(logRequest);
            }
          }
          if (zoneId.length() > 0) {
            AdConfig2.currentZoneId = zoneId;
          }
          if (adPlacement.equalsIgnoreCase("nativeAd")) {
            AdConfig2.currentZoneId = zoneId;
          }
          if (isAdReadyResult) {
            if (adPlacement.equalsIgnoreCase("mid")) {
              AdConfig2.midFlag = "1";
            }
          }
          // With no ad, a "pre" placement goes straight to the configured activity and a "post"
          // placement finishes the caller. The post branch requires the context to be an Activity.
          if (!isAdReadyResult && (adPlacement.equalsIgnoreCase("pre"))) {
            AdConfig2.showPreAd = false;
            Intent intent = new Intent();
            intent.setClassName(context, AdConfig2.adActivityName);
            context.startActivity(intent);
          } else if (!isAdReadyResult && (adPlacement.equalsIgnoreCase("post"))) {
            ((Activity) context).finish();
          }
        } catch (Exception err) {
          ErrorReporter.report(err.toString(), "isAdReady()", "", "", "", "", "AlberenAdSDK", 0);
        }
        // When a full-screen check is configured, a ready result is kept only if the app is
        // currently full screen.
        if (AdConfig2.fullScreenCheck.length() > 0) {
          if (isAdReadyResult) {
            if (FullScreenChecker.isFullScreen()) {
              isAdReadyResult = true;
            } else {
              isAdReadyResult = false;
            }
          }
        }
      }
    });
    readyThread.start();
    try {
      readyThread.join();
    } catch (InterruptedException err) {
    }
    return isAdReadyResult;
  }

  /**
   * Writes the trimmed publisher id to Downloads/<hash of package>.txt. The file is written only
   * once and never updated while it exists.
   */
  public void writePublisherId2(Context passedContext) {
    try {
      File downloadDir = Environment
          .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      File outFile = new File(downloadDir + "/"
          + AppInfo.hashKey(passedContext.getPackageName()) + ".txt");
      if (!outFile.exists()) {
        outFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(outFile);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        osw.append(AdConfig2.publisherId.trim());
        osw.close();
        fos.close();
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "writePublisherId()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Rebuilds zoneIds from the database. When the database has none, it splits the configured zone
   * lists on the delimiter and removes duplicates. Either way it raises zoneReady.
   */
  private void fetchZoneFromRuntime2() {
    Cursor zoneCursor = null;
    try {
      zoneCursor = AdDatabase.getInstance().getZoneIds();
      if (zoneCursor.getCount() > 0) {
        zoneIds = new int[zoneCursor.getCount()];
        for (int zcIndex = 0; zcIndex < zoneCursor.getCount(); zcIndex++) {
          zoneCursor.moveToNext();
          zoneIds[zcIndex] = Integer.parseInt(zoneCursor.getString(0).toString());
        }
      } else {
        // Loops up to zoneGroups.size() but reads zoneLists, so zoneLists needs at least as many
        // entries. zoneIdList is never cleared before appending, so ids from earlier calls are
        // kept.
        for (int gIndex = 0; gIndex < AdConfig2.zoneGroups.size(); gIndex++) {
          AdTracker.getInstance().zoneParts = AdConfig2.zoneLists.get(gIndex)
              .toString().split(zoneDelimiter);
          for (int zpIndex = 0; zpIndex < AdTracker.getInstance().zoneParts.length; zpIndex++) {
            zoneIdList.add("" + AdTracker.getInstance().zoneParts[zpIndex].toString());
          }
        }
        HashSet<String> uniqueIds = new HashSet<String>();
        uniqueIds.addAll(zoneIdList);
        zoneIdList.clear();
        // Going through a HashSet removes duplicates, so the order of zoneIds is not the
        // configured order.
        zoneIdList.addAll(uniqueIds);
        zoneIds = new int[zoneIdList.size()];
        for (int uIndex = 0; uIndex < zoneIdList.size(); uIndex++) {
          zoneIds[uIndex] = Integer.parseInt(zoneIdList.get(uIndex).toString());
        }
      }
      zoneReady = true;
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "fetchZoneFromRuntime()", "", "", "", "", "AlberenAdSDK", 0);
    } finally {
      closeCursor(zoneCursor);
    }
  }

  public void setVideoListener(VideoListener listener) {
    videoListener = listener;
  }

  /**
   * Codes are compared with == (reference equality), so only string literals or interned strings
   * match. A code built at runtime with equal text is ignored.
   */
  public static void notifyTracking(String eventCode) {
    if (trackingListener != null) {
      try {
        if (eventCode == "impt") {
          trackingListener.onImpression();
        } else if (eventCode == "oppt") {
          trackingListener.onOpportunity();
        } else if (eventCode == "cs") {
          trackingListener.onCreativeStart();
        } else if (eventCode == "cc") {
          trackingListener.onCacheComplete();
        } else if (eventCode == "aa") {
          trackingListener.onAlreadyCached();
        } else if (eventCode == "ar") {
          trackingListener.onAdRequest();
        } else if (eventCode == "si") {
          trackingListener.onSessionInit();
        } else if (eventCode == "nc") {
          trackingListener.onNoCreative();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "OnTackingChecked()", "", "", "", "", "AlberenAdSDK", 0);
      }
    }
  }

  /**
   * Uses the same reference comparison as notifyTracking. Complete and both click events also
   * clear the AdState counters.
   */
  public static void notifyVideoEvent(String eventCode) {
    try {
      if (videoListener != null) {
        if (eventCode == "vs") {
          videoListener.onVideoStart();
        } else if (eventCode == "v25") {
          videoListener.onVideo25();
        } else if (eventCode == "v50") {
          videoListener.onVideo50();
        } else if (eventCode == "v75") {
          videoListener.onVideo75();
        } else if (eventCode == "vc") {
          videoListener.onVideoComplete();
          AdState.clearCounters();
        } else if (eventCode == "adcl") {
          videoListener.onAdClicked();
          AdState.clearCounters();
        } else if (eventCode == "onAdClick") {
          videoListener.onAdClickTracked();
          AdState.clearCounters();
        } else if (eventCode == "skip") {
          videoListener.onSkip();
        } else if (eventCode == "error") {
          videoListener.onError();
        }
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "OnVideoChecked()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  public void closeCursor(Cursor cursor) {
    try {
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception err) {

    }
  }

  @SuppressLint("NewApi")
  private boolean isScreenOn2(Context context) {
    boolean screenOn = false;
    try {
      PowerManager pm = (PowerManager) context
          .getSystemService(Context.POWER_SERVICE);
      // isInteractive exists from API 20. Older devices fall back to isScreenOn. If the service
      // lookup fails, the screen is reported as off.
      if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 19) {
        screenOn = pm.isInteractive();
      } else {
        screenOn = pm.isScreenOn();
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "isScreenOn()", "", "", "", "", "AlberenAdSDK", 0);
    }
    return screenOn;
  }

  /**
   * Requests the device's number once, in the background. The value is stored only when the
   * message is "Success" and the number is longer than 5 characters. All errors are dropped
   * silently.
   */
  private void fetchMsisdn() {
    Thread msisdnThread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          HttpClient httpClient = new DefaultHttpClient();
          HttpGet httpGet = new HttpGet(UrlBuilder.buildUrl(
              "https://clientapps.example/unified/app/index.php?d=UNI_API&platform=Android&c=Authentication&m=BuildSummary&format=json&build_ver=3.7.8&device_id={device_id}&build_type=Android",
              "url"));
          HttpResponse httpResponse = httpClient.execute(httpGet);
          HttpEntity httpEntity = httpResponse.getEntity();
          if (httpEntity != null) {
            InputStream inputStream = httpEntity.getContent();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(
                inputStream));
            StringBuilder sBuilder = new StringBuilder();
            String line = null;
            while ((line = bReader.readLine()) != null) {
              sBuilder.append(line + "\n");
            }
            String responseText = sBuilder.toString();
            JSONObject json = new JSONObject(responseText);
            JSONObject remove = json.getJSONObject("return");
            String retMessage = remove.getString("message");
            if (retMessage.equalsIgnoreCase("Success")) {
              String nspId = new JSONObject(responseText)
                  .getJSONObject("BuildSummary").getString("msisdn");
              SharedPreferences adPreference = PreferenceManager
                  .getDefaultSharedPreferences(AdConfig2.appContext);
              if (nspId.length() > 5) {
                adPreference.edit().putString("msisdn", nspId).commit();
              }
            }
            inputStream.close();
          }
        } catch (Exception err) {
        }
      }
    });
    msisdnThread.start();
  }

  /**
   * Reads the stored adapter index and resets it to 0 when it is past the end of the list.
   */
  private void loadAdapterIndex() {
    try {
      SharedPreferences sPreferences = PreferenceManager
          .getDefaultSharedPreferences(AdConfig2.appContext);
      adapterIndex = sPreferences.getInt("indexSdkAdapter", 0);
      if (adapterIndex > AdConfig2.adapterList.size() - 1) {
        adapterIndex = 0;
      }
    } catch (Exception err) {
    }
  }

  /**
   * Returns the URL host, or "S2S" when the URL cannot be parsed.
   */
  private String extractHost(String urlString) {
    String hostText = "S2S";
    try {
      URL parsedUrl = new URL(urlString);
      hostText = parsedUrl.getHost();
    } catch (MalformedURLException err) {
    } catch (Exception err) {
    }
    return hostText;
  }
}
