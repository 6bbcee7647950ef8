/*
 * Runs an ad SDK's background life cycle, from start-up through repeated ad fetching, storage and
 * mediation. init2 records session state and starts a thread that, after a short delay, sends an
 * init log and calls startSdk; startSdk runs this object's run() on its own thread and saves
 * settings. run() fills the device id and user agent and starts a MonitorThread, which once a
 * second launches whichever job is due: runtime config download, geo collection, ad fetch
 * (retrieveData then storeAdsFromResponse) or zone mediation. The jobs share state through static
 * flags here, instance fields such as zoneIds and the retry counters, and SdkConfig's static
 * fields. isAdReady2 blocks its caller while a worker thread decides readiness, and notifyTracking
 * and notifyVideoEvent turn short event codes into listener callbacks.
 */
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
 * Implements Runnable so that startSdk can run run() on loopThread. Most flags are public static,
 * so the static nested job threads and other code can read and set them without holding this
 * instance.
 */
public class AlberenAdSDK implements Runnable {
  Thread loopThread;
  public static boolean isEnabledF = true;
  public static boolean isInitDone = true;
  public static boolean isTrackingEnabled = true;
  /**
   * Set by downloadCreatives or fetchZoneFromRuntime2. ZoneMediationThread clears it before each
   * processAdId call, so each mediation step waits for it to be set again.
   */
  public static boolean zoneReady = false;
  /**
   * When true, the monitor starts a RuntimeConfigThread and clears the flag. A failed config
   * download sets it again, and so does initSdkVariables.
   */
  public static boolean needsReload = true;
  /**
   * Makes the monitor start a geo collection on its next tick, whatever SdkConfig.nextGeoTime
   * says. GeoCollectionThread clears it.
   */
  public static boolean isGeoPending = true;
  /**
   * The monitor clears this when it starts the creative download loop, so one monitor starts that
   * loop only once. initSdkVariables sets it again, so a later monitor starts another loop.
   */
  public static boolean isCreativePending = true;
  /**
   * These two are cleared once a DownloadTask for that type has been queued, and this class never
   * sets them back to true.
   */
  public static boolean webCreativePending = true;
  public static boolean videoCreativePending = true;
  public static String booleanFlagText = "false";
  /**
   * AdFetchThread sets this before each fetch to "Background", "ScreenLock" or empty.
   */
  static String adSessionState = "";
  /**
   * Raw body from the last fetch. Null or 20 bytes or fewer leads to retries; a longer body is
   * parsed by storeAdsFromResponse.
   */
  private byte[] responseBytes;
  Thread initThread;
  /**
   * Holds the monitor that is running; MonitorThread stores itself here so that the next run() can
   * interrupt it before starting another.
   */
  Thread prevRunThread;
  Thread monitorThread;
  String requestUrl;
  /**
   * Zone ids that ZoneMediationThread steps through with mediationIndex. They are filled from the
   * database or from SdkConfig.zoneLists.
   */
  int[] zoneIds;
  /**
   * Retries left for the current fetch. AdFetchThread sets it to the number of retryDelays
   * entries, and storeAdsFromResponse zeroes it once a response is stored.
   */
  int retryCount;
  public static boolean isMonitorActive = true;
  /**
   * Index into SdkConfig.adapterList. It is read from the "indexSdkAdapter" preference and reset
   * to 0 when it points past the end.
   */
  public static int adapterIndex = 0;
  /**
   * Millisecond delays split from SdkConfig.retryDelaysConfig; retryIndex walks through them, one
   * per retry.
   */
  String[] retryDelays;
  long fetchStartTime;
  long fetchEndTime;
  Thread mediationThread;
  Thread geoThread;
  Thread apcThread;
  /**
   * Evaluated once, when the instance is created, so SdkConfig.context must already be set by
   * then.
   */
  double[] locationCoords = AppInfo.getInstance().getLocationCoords(SdkConfig.context);
  /**
   * Field initialisers run in order, so this must stay after locationCoords. That array needs at
   * least two entries.
   */
  String[] geoLabels = AppInfo.getInstance()
      .getZonesForLocation(SdkConfig.context, locationCoords[0],
          locationCoords[1]);
  int pendingEvents = 0;
  String pendingAction = "";
  /**
   * Starting both counts at 10 keeps the both-zero test in downloadCreatives false until a count
   * has been read for that type. After a type's pending flag is cleared, its count is no longer
   * read again.
   */
  int webCreativeCount = 10;
  int videoCreativeCount = 10;
  int retryIndex = 0;
  /**
   * Next position in zoneIds for ZoneMediationThread, which wraps it to 0 at the end.
   */
  int mediationIndex = 0;
  Thread pollThread;
  Thread adFetchThread;
  /**
   * Receives the events that notifyTracking maps from codes; while it is null those events are
   * dropped.
   */
  static TrackingListener trackingListener;
  static VideoListener videoListener;
  /**
   * Built up across fetchZoneFromRuntime2 calls and deduplicated on each one.
   */
  ArrayList<String> zoneIdList = new ArrayList<String>();
  /**
   * Used to split both the zone lists and the retry delay list.
   */
  String zoneDelimiter = ",";
  /**
   * Stream that RuntimeConfigThread downloads from SdkConfig.apcUrl; it is passed to cacheStream
   * only when it is not null.
   */
  public static InputStream creativeStream;
  boolean isStarted = false;
  boolean isAudioEnabled = true;
  String adType = "";
  String adPlacement = "";
  /**
   * Written by isAdReady2's worker thread and read after join(). The join makes the worker's last
   * write visible to the caller.
   */
  boolean isAdReadyResult = false;

  /**
   * Callbacks chosen by notifyTracking from codes such as "si", "nc" and "aa".
   */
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

  /**
   * Callbacks chosen by notifyVideoEvent; complete and both click callbacks are followed by an
   * AdState counter reset.
   */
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
   * Returns at once. startSdk then runs about 100 ms later on initThread, not on the caller's
   * thread. Any exception is reported rather than thrown, and if it happens before
   * initThread.start() the SDK is not started.
   */
  public void init2(final Context context) {
    try {
      SdkConfig.sdkInitFlag = true;
      SdkConfig.nextGeoTime = 0;
      // sessionNumber is zeroed before initState, and the preference is written after it, so the
      // stored excludedSession is one more than whatever initState leaves. If it leaves 0, the
      // stored value is 1.
      AdState.sessionNumber = 0;
      AdState.initState(context, false);
      PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putInt("excludedSession", AdState.sessionNumber + 1)
          .commit();
      // Looper.prepare() throws if this thread already has a Looper, hence the check.
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      // This uses SdkConfig.context before it is reassigned below, so it sees the context from
      // any earlier init, or null on the first call.
      new DisplayAds().initAdPosition2(SdkConfig.context);
      SdkConfig.initStatus.clear();
      SdkConfig.initStatus.put("status", "success");
      notifyTracking("si");
      // From here on SdkConfig.context is the caller's context; startSdk assigns the same context
      // again on initThread.
      SdkConfig.context = context;
      SdkConfig.loadConfig();
      SdkConfig.initSettings();
      initThread = new Thread(new Runnable() {

        @Override
        public void run() {
          try {
            // The pause delays both the init log and startSdk. An interrupt during it skips both
            // without reporting.
            Thread.sleep(100);
            LogRequest logRequest = new LogRequest(SdkConfig.trackingBaseUrl, "InitTracking", "");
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
   * Resets counters and flags for a fresh start, saves chosen settings and starts services.
   * startSdk calls it after loopThread has started, so run() may already be working at the same
   * time.
   */
  private void initSdkVariables(Context context) {
    try {
      SdkConfig.callCount = 0;
      SdkConfig.lastAdPosition = 0;
      SdkConfig.lastAdKey = "";
      SdkConfig.lastAdType = "";
      SdkConfig.isFirstRun = true;
      isInitDone = true;
      needsReload = true;
      isCreativePending = true;
      isGeoPending = true;
      // Zero lets the monitor start an ad fetch on its first tick.
      SdkConfig.nextRetryTime = 0;
      try {
        SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = pref.edit();
        // Only a non-empty id is written, so an empty one never overwrites the stored id.
        if (SdkConfig.publisherId.length() > 0) {
          editor.putString("pID", SdkConfig.publisherId).commit();
        }
        // Only false is written here; when the flag is true the stored value is left as it was.
        if (!SdkConfig.isVideoInBg) {
          editor.putBoolean("isvideo_play_inbg", SdkConfig.isVideoInBg).commit();
        }
        // Only true is written here, so a false flag leaves the stored value as it was.
        if (SdkConfig.isServiceRunning == true) {
          editor.putBoolean("isServiceRunning", SdkConfig.isServiceRunning).commit();
        }
        // Enabling shake ads both saves the flag and starts AdService.
        if (SdkConfig.isShakeAdEnabled == true) {
          editor.putBoolean("isShakeAdEnable", SdkConfig.isShakeAdEnabled).commit();
          context.startService(new Intent(context, AdService.class));
        }
        if (SdkConfig.isServiceRunning) {
          // Errors from this start, including NoClassDefFoundError, are swallowed so the remaining
          // setup still runs.
          try {
            context.startService(new Intent(context, AlberenAdSDK.class));
          } catch (NoClassDefFoundError err) {
          } catch (Exception err) {
          }
        }
        // Writes the publisher id to a file only if that file does not exist yet.
        writePublisherId2(context);
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "initSDKVariable()", "", "", "", "", "AlberenAdSDK", 0);
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "initSDKVariable()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Starts loopThread first, then reads preferences and initialises variables on the calling
   * thread, so run() and initSdkVariables proceed in parallel.
   */
  public void startSdk(Context context) {
    try {
      SdkConfig.context = context;
      loopThread = new Thread(this);
      loopThread.start();
      SharedPreferences adPreference =
          PreferenceManager.getDefaultSharedPreferences(context);
      // A true value already in SdkConfig wins; only false is replaced by the stored preference.
      if (!SdkConfig.isShakeAdEnabled) {
        SdkConfig.isShakeAdEnabled = adPreference.getBoolean("isShakeAdEnable", false);
      }
      initSdkVariables(SdkConfig.context);
      SdkConfig.isNumberFetch = adPreference.getBoolean("isNumberFetch", false);
      String msiSdn = adPreference.getString("msisdn", "");
      // Fetches the number only when fetching is enabled and none is stored yet. Since fetchMsisdn
      // stores only values longer than 5 characters, later starts keep asking until one is saved.
      if (SdkConfig.isNumberFetch && msiSdn.length() == 0) {
        fetchMsisdn();
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "StartAdSDK()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Runs on loopThread. It stops any earlier monitor, fills the device id and user agent once
   * each, and starts a new MonitorThread.
   */
  @Override
  public void run() {
    try {
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      try {
        // The interrupt ends the old monitor's sleep, and clearing isMonitorActive ends its loop;
        // the new monitor sets the flag back to true when it starts.
        if (prevRunThread != null) {
          prevRunThread.interrupt();
          prevRunThread = null;
          isMonitorActive = false;
        }
      } catch (Exception err) {
      }
      try {
        // Filled only while empty, so a value found once is kept for later runs in the same
        // process.
        if (SdkConfig.deviceId.length() == 0) {
          SdkConfig.deviceId = DeviceIdentifier.getInstance(SdkConfig.context).getDeviceId();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "run()", "", "", "", "", "AlberenAdSDK", 0);
      }
      try {
        if (SdkConfig.platformInfo.length() == 0) {
          SdkConfig.platformInfo = AdResponseParser.getUserAgent();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "run()", "", "", "", "", "AlberenAdSDK", 0);
      }
      monitorThread = new MonitorThread(this);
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
   * Endless loop on CreativeDownloadThread, one pass every 10 seconds. For each type still
   * pending, it counts that type's rows and, if there are any, queues one DownloadTask and clears
   * the flag. It sets zoneReady when both counts are zero and the tracker's isCreativeReady is
   * set, and clears isCreativeReady as it does so. Only an exception ends the loop, and it is
   * reported.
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
          // The cursor is closed whether or not a task was queued.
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
        // Example: web 0, video 0 and isCreativeReady true make zoneReady true, so the monitor's
        // next tick starts a ZoneMediationThread.
        if (webCreativeCount == 0
            && videoCreativeCount == 0) {
          if (AdTracker.getInstance().isCreativeReady) {
            zoneReady = true;
            AdTracker.getInstance().isCreativeReady = false;
          }
        }
        // An interrupt here is caught by the outer handler and ends the loop.
        Thread.sleep(10000);
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "startDownloadCreative()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Needs retryDelays and retryCount already set, which AdFetchThread does before calling. The URL
   * is the custom one when its length is over 1, otherwise the default with or without urlSuffix.
   * Spaces become %20 before UrlBuilder.build. Failed or short responses are retried by sleeping
   * and calling this method again with an empty URL.
   */
  public void retrieveData(String customUrl) {
    try {
      if (SdkConfig.useCustomUrl) {
        requestUrl = SdkConfig.defaultUrl + SdkConfig.urlSuffix;
      } else {
        requestUrl = SdkConfig.defaultUrl;
      }
      // A custom URL of one character or fewer is ignored.
      if (customUrl.length() > 1) {
        requestUrl = customUrl;
      }
      try {
        requestUrl = UrlBuilder.build(requestUrl.replaceAll(" ", "%20").trim(), "url");
        // A publisher id of 0 or 1 characters sends no request, fires "nc" and goes down the retry
        // path.
        if (SdkConfig.publisherId.length() > 1) {
          responseBytes = AdResponseParser.getInstance().fetchResponse(requestUrl);
        } else {
          responseBytes = null;
          notifyTracking("nc");
        }
        // Each pass decrements retryCount, sleeps retryDelays[retryIndex] ms, advances retryIndex
        // and recurses. Because retryCount starts at the array length and is decremented once per
        // index step, the index stays in range even across nested calls. Example: "1000,5000"
        // gives two retries, sleeping 1000 ms and then 5000 ms. When retryIndex reaches 2,
        // fetchZoneFromRuntime2 loads zone ids. A nested call that stores a response zeroes
        // retryCount, which ends the outer loops too.
        if (responseBytes == null) {
          while (retryCount != 0) {
            retryCount--;
            Thread.sleep(Long.parseLong(retryDelays[retryIndex]));
            // Set after the sleep, so the monitor's next scheduled fetch is pushed one more delay
            // past this retry.
            SdkConfig.nextRetryTime = System.currentTimeMillis()
                + Long.parseLong(retryDelays[retryIndex]);
            retryIndex++;
            if (retryIndex == retryDelays.length) {
              fetchZoneFromRuntime2();
            }
            retrieveData("");
          }
        } else if (responseBytes.length <= 20) {
          while (retryCount != 0) {
            retryCount--;
            Thread.sleep(Long.parseLong(retryDelays[retryIndex]));
            SdkConfig.nextRetryTime = System.currentTimeMillis()
                + Long.parseLong(retryDelays[retryIndex]);
            retryIndex++;
            if (retryIndex == retryDelays.length) {
              fetchZoneFromRuntime2();
            }
            retrieveData("");
          }
        } else {
          // Storing the response zeroes retryCount.
          storeAdsFromResponse();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "retrieveData", requestUrl, SdkConfig.publisherId, "", "", "SAD", 632);
      }
    } catch (Exception err) {

    }
  }

  /**
   * Parses the response into SdkConfig's parallel lists, drops cached ads that are no longer
   * served, and inserts every complete ad. It then feeds parsed maps to the tracker and reloads
   * the zone id array.
   */
  private void storeAdsFromResponse() {
    try {
      // Zeroing retryCount here ends the retry loops of any outer retrieveData calls once this
      // returns.
      retryCount = 0;
      ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBytes);
      SdkConfig.sdkName = "alberen";
      AdResponseParser.getInstance().parse(inputStream);
      // Every SdkConfig.ad* list is indexed by the same position, so they must all have at least
      // adUrls.size() entries.
      int adCount = SdkConfig.adUrls.size();
      // Processing goes on after "nc". With no ads served, the cleanup below deletes every cached
      // row, since no cached hash is found in the empty list.
      if (adCount == 0) {
        notifyTracking("nc");
      }
      try {
        ArrayList<String> hashValues = new ArrayList<String>();
        ArrayList<String> idValues = new ArrayList<String>();
        // The hash and id lists are read together and used by position, so cachedIds needs at
        // least as many entries as cachedHashes.
        ArrayList<String> cachedHashes = AdDatabase.getInstance().getHashes("0");
        ArrayList<String> cachedIds = AdDatabase.getInstance().getAdIds("0");
        for (int hIndex = 0; hIndex < adCount; hIndex++) {
          hashValues.add(AppInfo.hashKey(SdkConfig.adUrls.get(hIndex).toString()));
          idValues.add(SdkConfig.adIds.get(hIndex).toString());
        }
        // A cached row whose URL hash is no longer served is deleted by hash. If the hash is still
        // served but the row's ad id is not, it is deleted by id. Example: hash h1 still served
        // with id 5 now missing removes the row by id 5.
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
        // An ad is inserted only when these seven fields are non-empty; other fields may be empty.
        if (SdkConfig.adUrls.get(aIndex).length() > 0
            && SdkConfig.adPlacements.get(aIndex).length() > 0
            && SdkConfig.adTitles.get(aIndex).length() > 0
            && SdkConfig.adTypes.get(aIndex).length() > 0
            && SdkConfig.adNames.get(aIndex).length() > 0
            && SdkConfig.adIds.get(aIndex).length() > 0
            && SdkConfig.adFormats.get(aIndex).length() > 0) {
          // Delay and expiry are relative milliseconds added to now. For example, "3600000" means
          // one hour from now. A non-numeric value throws into the outer handler, which skips the
          // remaining ads, the tracker step and the zone reload.
          long delayTime = System.currentTimeMillis()
              + Long.parseLong(SdkConfig.adDelays.get(aIndex));
          long expTime = System.currentTimeMillis()
              + Long.parseLong(SdkConfig.adExpiries.get(aIndex));
          long currentTime = System.currentTimeMillis();
          // gid is the ad's position in this response, not a stable id.
          String gid = "" + aIndex;
          AdDatabase.getInstance().insertAd(
              gid,
              SdkConfig.adUrls.get(aIndex),
              "",
              delayTime + "",
              SdkConfig.adNames.get(aIndex) + "",
              SdkConfig.adTitles.get(aIndex),
              SdkConfig.adClickUrls.get(aIndex),
              SdkConfig.adImpressionUrls.get(aIndex),
              SdkConfig.adTypes.get(aIndex),
              SdkConfig.adPlacements.get(aIndex),
              SdkConfig.adIds.get(aIndex),
              "",
              SdkConfig.adCampaigns.get(aIndex),
              SdkConfig.adRatings.get(aIndex),
              SdkConfig.adCategories.get(aIndex),
              SdkConfig.adAdvertisers.get(aIndex),
              SdkConfig.adDescriptions.get(aIndex),
              SdkConfig.adCtaTexts.get(aIndex),
              SdkConfig.adSessionId + "",
              AppInfo.hashKey(SdkConfig.adUrls.get(aIndex).toString()),
              "3",
              SdkConfig.adFormats.get(aIndex),
              SdkConfig.adPriorities.get(aIndex),
              SdkConfig.adWeights.get(aIndex),
              SdkConfig.adRegions.get(aIndex), 0,
              SdkConfig.adLanguages.get(aIndex),
              SdkConfig.adCountries.get(aIndex),
              SdkConfig.adBannerUrls.get(aIndex),
              SdkConfig.adVideoUrls.get(aIndex),
              SdkConfig.adHtmlUrls.get(aIndex),
              SdkConfig.adIconUrls.get(aIndex),
              SdkConfig.adImageUrls.get(aIndex),
              SdkConfig.adHeadlines.get(aIndex),
              SdkConfig.adBodies.get(aIndex),
              SdkConfig.adLabels.get(aIndex),
              SdkConfig.adThumbs.get(aIndex),
              SdkConfig.adBrands.get(aIndex),
              SdkConfig.adLinks.get(aIndex),
              SdkConfig.adFlags.get(aIndex));
          // Slot row keyed by the ad's placement.
          AdDatabase.getInstance().insertAd("" + SdkConfig.adPlacements.get(aIndex),
              SdkConfig.adSlotIds.get(aIndex),
              SdkConfig.adSlotNames.get(aIndex), 0, 0,
              SdkConfig.adSlotFlags.get(aIndex),
              SdkConfig.adPriorities.get(aIndex),
              0,
              delayTime + "",
              SdkConfig.adSlotUrls.get(aIndex),
              SdkConfig.adSlotTitles.get(aIndex),
              SdkConfig.adSlotMeta.get(aIndex),
              SdkConfig.adSlotRegions.get(aIndex),
              SdkConfig.adSlotExtra.get(aIndex),
              SdkConfig.adSlotInfo.get(aIndex),
              SdkConfig.adSlotTimes.get(aIndex));
          // These two rows link the ad id to its slot flags and to its URL hash.
          AdDatabase.getInstance().insertAd("" + SdkConfig.adIds.get(aIndex), 0,
              SdkConfig.adSlotFlags.get(aIndex));
          AdDatabase.getInstance().insertAd("" + SdkConfig.adIds.get(aIndex),
              "" + AppInfo.hashKey(SdkConfig.adUrls.get(aIndex).toString()));
          // HTML ads get an "htmlPath-" path and type "3" and are marked cached at once. Other ads
          // are stored with an empty path.
          if (SdkConfig.adTypes.get(aIndex).equalsIgnoreCase("html")) {
            AdDatabase.getInstance().insertAd(SdkConfig.adUrls.get(aIndex),
                "htmlPath-" + SdkConfig.adUrls.get(aIndex),
                SdkConfig.adPreviewUrls.get(aIndex) + "",
                expTime + "",
                AppInfo.hashKey(SdkConfig.adUrls.get(aIndex).toString()),
                SdkConfig.adPreviewUrls.get(aIndex),
                SdkConfig.adRegions.get(aIndex),
                SdkConfig.adPlacements.get(aIndex), "3", "0",
                currentTime + "",
                SdkConfig.adTrackingUrls.get(aIndex),
                SdkConfig.adClickTrackers.get(aIndex),
                "", "", "0", "0", "0",
                SdkConfig.adPixelUrls.get(aIndex),
                SdkConfig.adEndUrls.get(aIndex),
                SdkConfig.adCreatedAt.get(aIndex),
                SdkConfig.adSlotMeta.get(aIndex), "active");
            AdDatabase.getInstance().markHtmlCached(
                AppInfo.hashKey(SdkConfig.adUrls.get(aIndex).toString()));
          } else {
            // Native ads get slot type "3" unless the default native setting is on; every other ad
            // gets "0". The value goes through the shared static SdkConfig.adSlotType.
            if (SdkConfig.adTypes.get(aIndex).equalsIgnoreCase("native")
                && !SdkConfig.isDefaultNative) {
              SdkConfig.adSlotType = "3";
            } else {
              SdkConfig.adSlotType = "0";
            }
            AdDatabase.getInstance().insertAd(SdkConfig.adUrls.get(aIndex),
                "",
                SdkConfig.adPreviewUrls.get(aIndex) + "",
                expTime + "",
                AppInfo.hashKey(SdkConfig.adUrls.get(aIndex).toString()),
                SdkConfig.adPreviewUrls.get(aIndex),
                SdkConfig.adRegions.get(aIndex),
                SdkConfig.adPlacements.get(aIndex),
                SdkConfig.adSlotType, "0",
                currentTime + "",
                SdkConfig.adTrackingUrls.get(aIndex),
                SdkConfig.adClickTrackers.get(aIndex),
                "", "", "0", "0", "0",
                SdkConfig.adPixelUrls.get(aIndex),
                SdkConfig.adEndUrls.get(aIndex),
                SdkConfig.adCreatedAt.get(aIndex),
                SdkConfig.adSlotMeta.get(aIndex), "active");
          }
        }
      }
      try {
        // Each parsed map goes to the tracker. A failure is reported, and the zone reload below
        // still runs.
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
        // The array is sized before parsing, so a failed parse leaves the slots after it at 0. The
        // cursor is closed in the finally block either way.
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
   * Joins the image_type of every cached ad with "|" and drops the leading separator. For example,
   * rows "video" and "html" give "video|html". It stores the result under "adType" and fires "aa".
   * Nothing happens when there are no rows.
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
        // Clearing first leaves only this call's key in the map.
        SdkConfig.cachedAdInfo.clear();
        SdkConfig.cachedAdInfo.put("adType", adInfo.substring(1));
        notifyTracking("aa");
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "alreadyCachedAdCallback()", "", "", "", "", "AlberenAdSDK", 0);
    } finally {
      closeCursor(cursor);
    }
  }

  /**
   * Blocks the caller until a worker thread finishes. When the check fails, the worker also logs
   * an "Opportunity" with its reason. For "pre" it starts SdkConfig.nextActivity, and for "post"
   * it finishes the context, which must then be an Activity. Errors are reported, not thrown.
   */
  public boolean isAdReady2(final String zoneId, final Context context,
      String mediaType,
      String adPosition) {
    // Reset before the worker runs, so the call returns false unless this run sets it.
    isAdReadyResult = false;
    adPlacement = adPosition;
    this.adType = mediaType;
    Thread readyThread = new Thread(new Runnable() {

      public void run() {
        int adCount = 0;
        String flushState = "";
        String resolvedType = "";
        // Maps the placement to a log type. A nativeAd placement with audio media gives "audio",
        // and an unknown placement gives empty.
        if (adPlacement.equalsIgnoreCase("nativeAd") && adType.equalsIgnoreCase("audio")) {
          resolvedType = "audio";
        } else if (adPlacement.equalsIgnoreCase("nativeAd")) {
          resolvedType = "native";
          SdkConfig.currentZoneId = zoneId.trim();
        } else if (adPlacement.equalsIgnoreCase("mid")) {
          resolvedType = "mid";
          SdkConfig.currentZoneId = zoneId.trim();
        } else if (adPlacement.equalsIgnoreCase("pre")) {
          resolvedType = "pre";
        } else if (adPlacement.equalsIgnoreCase("post")) {
          resolvedType = "post";
        } else if (adPlacement.equalsIgnoreCase("banner")) {
          resolvedType = "banner";
        } else {
          resolvedType = "";
        }
        // Source "1" is tried first; the foreground path switches to "2" only when source "1" has
        // no ads.
        SdkConfig.adSource = "1";
        AdState.initState(context, true);
        try {
          // Banner and non-audio nativeAd placements also set adType, so the database is counted
          // with type "banner" or "nativeAd".
          if (adPlacement.equalsIgnoreCase("banner")) {
            adPlacement = "banner";
            adType = "banner";
          } else if (adPlacement.equalsIgnoreCase("nativeAd") && !adType.equalsIgnoreCase("audio")) {
            adPlacement = "nativeAd";
            adType = "nativeAd";
          }
          // Audio permission comes from AdState for most placements, and from canPlayAudio for
          // native and banner ones.
          if (!adPlacement.equalsIgnoreCase("nativeAd") && !adPlacement.equalsIgnoreCase("banner")) {
            SdkConfig.audioAllowed = AdState.isAudioAllowed();
          } else {
            if (SdkConfig.canPlayAudio(SdkConfig.context)) {
              SdkConfig.audioAllowed = true;
            } else {
              SdkConfig.audioAllowed = false;
            }
          }
          SdkConfig.currentZone = zoneId;
          SdkConfig.isBackgroundPlay = false;
          SdkConfig.currentZoneId = "";
          AdState.adReason = "";
          SdkConfig.context = context;
          KeyguardManager keyguard = (KeyguardManager) context
              .getSystemService(Context.KEYGUARD_SERVICE);
          // True while the keyguard restricts input, such as on a locked screen.
          boolean isLocked = keyguard.inKeyguardRestrictedInputMode();
          try {
            // Checked in this order: background, screen off, locked, then normal foreground. The
            // first three count only audio ads and play one if any exist. Example: app in
            // background, audio allowed, 2 audio ads sets isBackgroundPlay and calls playAudioAd.
            if (SdkConfig.isAppInBackground(context) && SdkConfig.audioAllowed) {
              adCount = AdDatabase.getInstance().countAds("audio", zoneId, SdkConfig.adSource);
              if (adCount > 0) {
                SdkConfig.isBackgroundPlay = true;
                AdState.adReason = "Background";
                new DisplayAds().playAudioAd(context, zoneId, "", "", "", "", true);
              } else {
                isAdReadyResult = false;
              }
            } else if (!isScreenOn2(context) && SdkConfig.audioAllowed) {
              adCount = AdDatabase.getInstance().countAds("audio", zoneId, SdkConfig.adSource);
              if (adCount > 0) {
                AdState.adReason = "ScreenOff";
                SdkConfig.isBackgroundPlay = true;
                new DisplayAds().playAudioAd(context, zoneId, "", "", "", "", true);
              }
            } else if (isLocked && SdkConfig.audioAllowed) {
              adCount = AdDatabase.getInstance().countAds("audio", zoneId, SdkConfig.adSource);
              if (adCount > 0) {
                AdState.adReason = "ScreenLock";
                SdkConfig.isBackgroundPlay = true;
                new DisplayAds().playAudioAd(context, zoneId, "", "", "", "", true);
              }
            } else {
              SdkConfig.isBackgroundPlay = false;
              adCount = AdDatabase.getInstance().countAds(adType, zoneId, SdkConfig.adSource);
              // With no ads from source "1", it switches to source "2", resets the zone, picks the
              // stored adapter, records its host and counts again.
              if (adCount == 0) {
                try {
                  SdkConfig.adSource = "2";
                  AdDatabase.getInstance().resetZone(zoneId);
                  if (SdkConfig.adapterList.size() > 0) {
                    loadAdapterIndex();
                    HashMap adapterConfig =
                        (HashMap) SdkConfig.adapterList.get(adapterIndex);
                    SdkConfig.adSourceHost = extractHost(adapterConfig.get("url").toString());
                    adCount = AdDatabase.getInstance().countAds(adType, zoneId, SdkConfig.adSource);
                  }
                } catch (Exception err) {
                  adCount = 0;
                }
              }
            }
            // In the background the count is forced to 0 after any playback, so the result below
            // is false.
            if (SdkConfig.isAppInBackground(context)) {
              adCount = 0;
            }
          } catch (Exception err) {
            ErrorReporter.report(err.toString(), "isAdReady()", "", "", "", "", "AlberenAdSDK", 0);
          }
          // Ready when ads exist, the screen is on and unlocked, the app is in the foreground and
          // audio is allowed, or when audio ads exist and audio is allowed. Otherwise a reason is
          // chosen. Example: foreground, unlocked, screen on, audio allowed, 0 banner ads gives
          // "NoAdtoShow".
          if (adCount > 0 && (isScreenOn2(context))
              && !isLocked && !SdkConfig.isAppInBackground(context)
              && SdkConfig.audioAllowed) {
            isAdReadyResult = true;
          } else if (adCount > 0 && adType.equalsIgnoreCase("audio")
              && SdkConfig.audioAllowed) {
            isAdReadyResult = true;
          } else if (adCount <= 0 && adType.equalsIgnoreCase("audio")) {
            if (!SdkConfig.audioAllowed) {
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
          } else if (SdkConfig.isAppInBackground(context)) {
            isAdReadyResult = false;
            flushState = "Background";
          } else if (!isScreenOn2(context)) {
            flushState = "ScreenOff";
          } else if (isLocked) {
            flushState = "ScreenLock";
          } else if (!SdkConfig.audioAllowed) {
            // AdState.isAudioAllowed() is called again before AdState.adReason is read.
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
          String echoReason = flushState;
          // Logs only when no background playback started and there is a reason or the ad is not
          // ready. The reason and zone id are appended to the tracking URL.
          if (!SdkConfig.isBackgroundPlay) {
            if (echoReason.length() > 0 || (!isAdReadyResult)) {
              if (adPlacement.equalsIgnoreCase("nativeAd") && adType.equalsIgnoreCase("audio")) {
                resolvedType = "audio";
              } else if (adPlacement.equalsIgnoreCase("nativeAd")) {
                resolvedType = "native";
                SdkConfig.currentZoneId = zoneId.trim();
              } else if (adPlacement.equalsIgnoreCase("mid")) {
                resolvedType = "mid";
                SdkConfig.currentZoneId = zoneId.trim();
              } else if (adPlacement.equalsIgnoreCase("pre")) {
                resolvedType = "pre";
              } else if (adPlacement.equalsIgnoreCase("post")) {
                resolvedType = "post";
              } else if (adPlacement.equalsIgnoreCase("banner")) {
                resolvedType = "banner";
              }
              LogRequest logRequest = new LogRequest(
                  (SdkConfig.trackingBaseUrl + "&rea=" + echoReason + "&zid=" + zoneId),
                  "Opportunity", resolvedType);
              TaskExecutor.getInstance().execute(logRequest);
            }
          }
          if (zoneId.length() > 0) {
            SdkConfig.currentZoneId = zoneId;
          }
          if (adPlacement.equalsIgnoreCase("nativeAd")) {
            SdkConfig.currentZoneId = zoneId;
          }
          if (isAdReadyResult) {
            if (adPlacement.equalsIgnoreCase("mid")) {
              SdkConfig.midFlag = "1";
            }
          }
          // When no ad is ready, a pre placement skips to the next activity and a post placement
          // finishes the current one. A non-Activity context here throws ClassCastException, which
          // is reported.
          if (!isAdReadyResult && (adPlacement.equalsIgnoreCase("pre"))) {
            SdkConfig.showPreAd = false;
            Intent intent = new Intent();
            intent.setClassName(context, SdkConfig.nextActivity);
            context.startActivity(intent);
          } else if (!isAdReadyResult && (adPlacement.equalsIgnoreCase("post"))) {
            ((Activity) context).finish();
          }
        } catch (Exception err) {
          ErrorReporter.report(err.toString(), "isAdReady()", "", "", "", "", "AlberenAdSDK", 0);
        }
        // When fullScreenCheck is set, a true result is kept only if FullScreenChecker reports
        // full screen.
        if (SdkConfig.fullScreenCheck.length() > 0) {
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
      // If the caller is interrupted, it returns the current value without waiting for the worker.
      readyThread.join();
    } catch (InterruptedException err) {
    }
    return isAdReadyResult;
  }

  /**
   * The file lives in the public Downloads directory and is named by the hash of the package name
   * plus ".txt". It is written only when missing, so an existing file keeps its first content.
   * Failures are reported.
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
        osw.append(SdkConfig.publisherId.trim());
        // Closing the writer flushes the buffered id before the stream is closed.
        osw.close();
        fos.close();
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "writePublisherId()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Loads zone ids from the database when there are any. Otherwise it splits every
   * SdkConfig.zoneLists entry on the delimiter and deduplicates the parts. Both paths set
   * zoneReady so that mediation can start. retrieveData calls it once the retry delays have been
   * used up.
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
        // Loops over zoneGroups.size() but reads zoneLists, so zoneLists needs at least that many
        // entries. Example: "12,7,12" gives 12, 7 and 12, deduplicated to two ids.
        for (int gIndex = 0; gIndex < SdkConfig.zoneGroups.size(); gIndex++) {
          AdTracker.getInstance().zoneParts = SdkConfig.zoneLists.get(gIndex)
              .toString().split(zoneDelimiter);
          for (int zpIndex = 0; zpIndex < AdTracker.getInstance().zoneParts.length; zpIndex++) {
            zoneIdList.add("" + AdTracker.getInstance().zoneParts[zpIndex].toString());
          }
        }
        // The HashSet also removes duplicates kept from earlier calls, and it does not keep any
        // order.
        HashSet<String> uniqueIds = new HashSet<String>();
        uniqueIds.addAll(zoneIdList);
        zoneIdList.clear();
        zoneIdList.addAll(uniqueIds);
        zoneIds = new int[zoneIdList.size()];
        for (int uIndex = 0; uIndex < zoneIdList.size(); uIndex++) {
          // A non-numeric id throws before zoneReady is set, so mediation does not start from this
          // call.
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
   * Passes the event code on to the tracking listener, if one is set.
   */
  public static void notifyTracking(String eventCode) {
    if (trackingListener != null) {
      try {
        // Unknown codes are ignored. A listener exception is reported instead of reaching the
        // caller.
        if ("impt".equals(eventCode)) {
          trackingListener.onImpression();
        } else if ("oppt".equals(eventCode)) {
          trackingListener.onOpportunity();
        } else if ("cs".equals(eventCode)) {
          trackingListener.onCreativeStart();
        } else if ("cc".equals(eventCode)) {
          trackingListener.onCacheComplete();
        } else if ("aa".equals(eventCode)) {
          trackingListener.onAlreadyCached();
        } else if ("ar".equals(eventCode)) {
          trackingListener.onAdRequest();
        } else if ("si".equals(eventCode)) {
          trackingListener.onSessionInit();
        } else if ("nc".equals(eventCode)) {
          trackingListener.onNoCreative();
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "OnTackingChecked()", "", "", "", "", "AlberenAdSDK", 0);
      }
    }
  }

  /**
   * Passes the video event code on to the video listener. Complete and both click events also
   * clear the AdState counters.
   */
  public static void notifyVideoEvent(String eventCode) {
    try {
      // With no listener set, nothing happens, including the counter resets.
      if (videoListener != null) {
        if ("vs".equals(eventCode)) {
          videoListener.onVideoStart();
        } else if ("v25".equals(eventCode)) {
          videoListener.onVideo25();
        } else if ("v50".equals(eventCode)) {
          videoListener.onVideo50();
        } else if ("v75".equals(eventCode)) {
          videoListener.onVideo75();
        } else if ("vc".equals(eventCode)) {
          videoListener.onVideoComplete();
          AdState.resetCounters();
        } else if ("adcl".equals(eventCode)) {
          videoListener.onAdClicked();
          AdState.resetCounters();
        } else if ("onAdClick".equals(eventCode)) {
          videoListener.onAdClickTracked();
          AdState.resetCounters();
        } else if ("skip".equals(eventCode)) {
          videoListener.onSkip();
        } else if ("error".equals(eventCode)) {
          videoListener.onError();
        }
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "OnVideoChecked()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }

  /**
   * Accepts null and swallows close errors so that it can be used in finally blocks.
   */
  public void closeCursor(Cursor cursor) {
    try {
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception err) {

    }
  }

  /**
   * Uses isInteractive above API 19 and isScreenOn otherwise. It returns false if the lookup
   * fails.
   */
  @SuppressLint("NewApi")
  private boolean isScreenOn2(Context context) {
    boolean screenOn = false;
    try {
      PowerManager pm = (PowerManager) context
          .getSystemService(Context.POWER_SERVICE);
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
   * Runs on its own thread and returns at once. It reads the whole response and parses it as JSON.
   * When return.message equals "Success" in any case, it reads BuildSummary.msisdn. Every failure
   * is ignored.
   */
  private void fetchMsisdn() {
    Thread msisdnThread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          HttpClient httpClient = new DefaultHttpClient();
          // The request URL goes through UrlBuilder.build with mode "url", the same step
          // retrieveData uses.
          HttpGet httpGet = new HttpGet(UrlBuilder.build(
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
                  .getDefaultSharedPreferences(SdkConfig.context);
              // Only values longer than 5 characters are stored.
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
   * Example: with 3 adapters, a stored 5 becomes 0. If the preference read fails, the previous
   * index is kept.
   */
  private void loadAdapterIndex() {
    try {
      SharedPreferences sPreferences = PreferenceManager
          .getDefaultSharedPreferences(SdkConfig.context);
      adapterIndex = sPreferences.getInt("indexSdkAdapter", 0);
      if (adapterIndex > SdkConfig.adapterList.size() - 1) {
        adapterIndex = 0;
      }
    } catch (Exception err) {
    }
  }

  /**
   * Returns the URL's host, or "S2S" when the string cannot be parsed as a URL.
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

  /**
   * The monitor thread that run() starts. It starts the endless creative-download loop once, then
   * once a second starts each periodic job that is due and not already running: the runtime config
   * download, the geo collection, the ad fetch and the zone mediation. It stops when it is
   * interrupted (the next run() interrupts it) or when isMonitorActive is cleared.
   */
  static class MonitorThread extends Thread {
    /** The SDK instance whose threads, zone ids and retry state the jobs use. */
    final AlberenAdSDK sdk;

    MonitorThread(AlberenAdSDK sdk) {
      this.sdk = sdk;
    }

    @Override
    public void run() {
      // AlberenAdSDK.run() interrupts this thread before starting it; that stale flag is cleared
      // here, or the first sleep would end the monitor at once.
      Thread.interrupted();
      isMonitorActive = true;
      // Registering itself lets the next run() interrupt this monitor.
      sdk.prevRunThread = this;
      try {
        if (isCreativePending) {
          isCreativePending = false;
          sdk.pollThread = new CreativeDownloadThread(this);
          sdk.pollThread.start();
        }
        while (isMonitorActive) {
          // One timestamp is used for every check in this tick.
          long now = System.currentTimeMillis();
          // Each job starts only when its earlier thread is null or finished, so at most one of
          // each kind runs at a time.
          if (needsReload && isIdle(sdk.apcThread)) {
            needsReload = false;
            sdk.apcThread = new RuntimeConfigThread(this);
            sdk.apcThread.start();
          }
          // Runs when geo is pending or nextGeoTime has passed.
          if ((isGeoPending || now >= SdkConfig.nextGeoTime) && isIdle(sdk.geoThread)) {
            sdk.geoThread = new GeoCollectionThread(this);
            sdk.geoThread.start();
          }
          // AdFetchThread moves nextRetryTime forward as it starts, so fetches are spaced by the
          // foreground or background delay.
          if (now >= SdkConfig.nextRetryTime && isIdle(sdk.adFetchThread)) {
            sdk.adFetchThread = new AdFetchThread(this);
            sdk.adFetchThread.start();
          }
          if (zoneReady && isIdle(sdk.mediationThread)) {
            sdk.mediationThread = new ZoneMediationThread(this);
            sdk.mediationThread.start();
          }
          // An interrupt during this sleep ends the monitor.
          Thread.sleep(1000);
        }
      } catch (InterruptedException err) {
      }
    }

    private static boolean isIdle(Thread job) {
      return job == null || !job.isAlive();
    }
  }

  /**
   * Runs the endless creative download loop; the monitor is kept only to reach the SDK instance.
   */
  static class CreativeDownloadThread extends Thread {
    final MonitorThread monitor;

    CreativeDownloadThread(MonitorThread parent) {
      monitor = parent;
    }
  
    public void run() {
      monitor.sdk.downloadCreatives();
    }
  }

  /**
   * Clears the pending flag and schedules the next run before collecting, so a slow or failing
   * collection still waits geoIntervalMs ms. A non-numeric interval is reported, and nextGeoTime
   * is left unchanged.
   */
  static class GeoCollectionThread extends Thread {
    final MonitorThread monitor;

    GeoCollectionThread(MonitorThread parent) {
      monitor = parent;
    }

    public void run() {
      try {
        AlberenAdSDK.isGeoPending = false;
        SdkConfig.nextGeoTime = System.currentTimeMillis()
            + Long.parseLong(SdkConfig.geoIntervalMs);
        GeoCollector.getInstance().collect();
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "geoCollection()", "", "", "", "", "AlberenAdSDK",
            0);
      }
    }
  }

  /**
   * Downloads the runtime config stream from SdkConfig.apcUrl and caches it. On failure it sets
   * needsReload and sleeps apcRetryDelay ms. The monitor waits for this thread to finish, so the
   * retry comes at least that long later. A non-numeric delay skips the sleep.
   */
  static class RuntimeConfigThread extends Thread {
    final MonitorThread monitor;

    RuntimeConfigThread(MonitorThread parent) {
      monitor = parent;
    }

    public void run() {
      try {
        String baseUrl = UrlBuilder.build(SdkConfig.apcUrl.replaceAll(" ", "%20"), "url");
        AlberenAdSDK.creativeStream = ProgressTimerTask.getInstance().downloadStream(baseUrl);
        if (AlberenAdSDK.creativeStream != null) {
          ProgressTimerTask.getInstance().cacheStream(AlberenAdSDK.creativeStream);
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "runTimeFromApc()", "", "", "", "", "AlberenAdSDK",
            0);
        try {
          AlberenAdSDK.needsReload = true;
          Thread.sleep(Long.parseLong(SdkConfig.apcRetryDelay));
        } catch (NumberFormatException err2) {
        } catch (InterruptedException err3) {
        }
      }
    }
  }

  /**
   * Each run handles one zone id: it clears zoneReady, passes the id to AdTracker.processAdId and
   * advances the index. Example: zoneIds [12, 7] with index 2 wraps to 0, processes 12 and leaves
   * the index at 1. A null zoneIds throws and is reported.
   */
  static class ZoneMediationThread extends Thread {
    final MonitorThread monitor;

    ZoneMediationThread(MonitorThread parent) {
      monitor = parent;
    }

    public void run() {
      try {
        // The wrap check runs before the bounds use, so the index stays within range even when
        // zoneIds shrinks below it between runs.
        if (monitor.sdk.mediationIndex >= monitor.sdk.zoneIds.length) {
          monitor.sdk.mediationIndex = 0;
          SdkConfig.mediationStamp = System.currentTimeMillis() + SdkConfig.mediationSuffix;
        }
        if ((monitor.sdk.zoneIds.length > 0) && AlberenAdSDK.zoneReady) {
          AlberenAdSDK.zoneReady = false;
          AdTracker.getInstance().processAdId(
              monitor.sdk.zoneIds[monitor.sdk.mediationIndex] + "");
          monitor.sdk.mediationIndex++;
        }
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "creativeFromMediation()", "", "", "", "", "AlberenAdSDK",
            0);
      }
    }
  }

  /**
   * Resets the retry state and schedules the next fetch before fetching, so the spacing is
   * measured from the start of this fetch. It records the session state, fetches, then reports
   * cached ads.
   */
  static class AdFetchThread extends Thread {
    final MonitorThread monitor;

    AdFetchThread(MonitorThread parent) {
      monitor = parent;
    }

    public void run() {
      try {
        // Example: "1000,5000" gives two retries, starting from index 0.
        monitor.sdk.retryDelays = SdkConfig.retryDelaysConfig.split(monitor.sdk.zoneDelimiter);
        monitor.sdk.retryCount = monitor.sdk.retryDelays.length;
        monitor.sdk.retryIndex = 0;
        if (SdkConfig.isAppInBackground(SdkConfig.context)) {
          SdkConfig.nextRetryTime = System.currentTimeMillis()
              + Long.parseLong(SdkConfig.backgroundDelay);
          AlberenAdSDK.adSessionState = "Background";
        } else {
          SdkConfig.nextRetryTime = System.currentTimeMillis()
              + Long.parseLong(SdkConfig.foregroundDelay);
          KeyguardManager kManager =
              (KeyguardManager) SdkConfig.context
                  .getSystemService(Context.KEYGUARD_SERVICE);
          boolean is_locked = kManager.inKeyguardRestrictedInputMode();
          AlberenAdSDK.adSessionState = "";
          if (is_locked) {
            AlberenAdSDK.adSessionState = "ScreenLock";
          } else {
            AlberenAdSDK.adSessionState = "";
          }
        }
        try {
          // notifyCachedAds runs after retrieveData returns, including after all retries.
          monitor.sdk.retrieveData("");
        } catch (NumberFormatException err) {
        }
        monitor.sdk.notifyCachedAds();
      } catch (Exception err) {
        ErrorReporter.report(err.toString(), "creativeFromAj()", "", "", "", "", "AlberenAdSDK", 0);
      }
    }
  }
}
