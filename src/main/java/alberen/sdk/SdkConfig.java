/*
 * Holds the SDK's settings and shared state as public static fields that any class can read and
 * write directly, with no locking. loadConfig and initSettings fill some fields from the
 * preferences and from the device, and both need context to be set first. resetState clears every
 * registered response list, the two schedule times and the two maps. The remaining static helpers
 * answer device questions: whether audio may play, whether the app is in the background, and
 * whether a network is connected.
 */
package alberen.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's configuration holder: static settings, the state shared by the ad screens and the
 * background threads, and the parallel lists that AdResponseParser fills from an ad response (every
 * ad* list is indexed by the same position). The server URLs are empty: this copy of the SDK
 * reaches no ad server, so every ad request answers "no fill".
 */
public class SdkConfig {

	// the app and the publisher
	public static Context context;
	/**
	 * publisherId starts empty, and loadConfig fills it from the preferences only while it is
	 * still empty, so a value set in code before loadConfig wins.
	 */
	public static String publisherId = "";
	public static String deviceId = "";
	public static String platformInfo = "";
	public static String sdkName = "alberen";
	public static String sdkVersion = "";
	public static String osVersion = "";
	public static String manufacturer = "";
	public static String deviceModel = "";
	public static boolean largeScreen = false;

	// server addresses and request settings (none: no ad server is reached)
	public static String defaultUrl = "";
	public static String urlSuffix = "";
	public static boolean useCustomUrl = false;
	public static String trackingBaseUrl = "";
	public static String noAdUrl = "";
	public static String apcUrl = "";
	public static String mraidTrackingUrl = "";
	public static String defaultImpressionUrl = "";
	public static String trackingParams = "";
	public static String requestId = "";
	public static String requestParams = "";
	public static String eventName = "";
	public static String impressionEventName = "";
	public static String impressionEventUrl = "";
	public static String viewEventName = "";
	public static String viewEventUrl = "";
	public static String clickTrackEvent = "";

	// timings, in milliseconds as text
	public static String retryDelaysConfig = "60000,300000,900000";
	/**
	 * These timings are decimal text in milliseconds; for scale, 1800000 is 30 minutes and 3600000
	 * is one hour, and the retry list reads as 1, 5 and 15 minutes.
	 */
	public static String foregroundDelay = "1800000";
	public static String backgroundDelay = "3600000";
	public static String geoIntervalMs = "3600000";
	public static String apcRetryDelay = "600000";
	public static String displayDurationText = "15000";
	public static String pendingDisplayDuration = "0";
	public static String defaultAudioDelay = "5000";
	public static String pendingAudioDelay = "-1";
	public static String clickDelay = "1000";
	public static String bannerRefreshInterval = "30000";
	/**
	 * Unlike the text timings above, these are numbers, and resetState puts nextRetryTime and
	 * nextGeoTime back to 0.
	 */
	public static long nextRetryTime = 0;
	public static long nextGeoTime = 0;
	public static long mediationSuffix = 0;
	public static long mediationStamp = 0;

	// video progress thresholds, in percent
	public static double startThreshold = 0;
	/**
	 * Thresholds are percents of the video's length; for a 60 s video, 25 is 15 s, 50 is 30 s, 75
	 * is 45 s and 98 is 58.8 s.
	 */
	public static double firstQuartileThreshold = 25;
	public static double midpointThreshold = 50;
	public static double thirdQuartileThreshold = 75;
	public static double completeThreshold = 98;

	// look of the ad screens
	public static String theme = "white";
	/**
	 * Many of the flags here are text such as "0"/"1" or "true"/"false" rather than booleans, so
	 * readers have to compare strings.
	 */
	public static String themeCode = "0";
	public static String logoText = "blank";
	public static String logoPosition = "LTop";
	public static String savedLogoPosition = "";
	public static String closeText = "x";
	public static String closePosition = "XTop";
	public static String bannerBackground = "white";
	public static String muteFlag = "1";
	public static String browserMode = "0";
	public static String finishMode = "0";
	public static String closeOnBackFlag = "0";
	public static String firstFeatureFlag = "0";
	public static String secondFeatureFlag = "0";
	public static boolean firstFeatureEnabled = false;
	public static boolean secondFeatureEnabled = false;
	public static boolean largeLogo = false;
	public static boolean hideContentLayer = false;
	public static boolean hideSkipForNonVideo = false;
	public static boolean removeNativeOnClick = false;
	public static boolean suppressAdActivity = false;
	public static boolean brightnessEnabled = false;
	public static boolean fullScreenEnabled = false;
	public static boolean bannerEnabled = true;
	public static int bannerSetting = 0;
	public static int previousBrightness = 0;
	public static String landscapeRequested = "false";
	public static String touchDisabled = "false";
	public static String clickable = "false";
	public static String keyword = "";
	public static String muteTrackingUrl = "";
	public static String unmuteTrackingUrl = "";

	// the ad being shown
	public static String adSource = "1";
	public static String zoneId = "";
	public static String currentZoneId = "";
	public static String currentZone = "";
	public static String adLocation = "";
	public static String currentAdLocation = "";
	public static String adMode = "";
	public static String mediaType = "";
	public static String nativeAd = "";
	public static String lastNativeAd = "";
	public static String nextActivity = "";
	public static String pendingAdData = "";
	public static String vendorTag = "";
	public static String carrierCode = "";
	public static String audioDuration = "";
	public static String adRunningFlag = "0";
	public static String midFlag = "0";
	public static String adSlotType = "0";
	public static String adSourceHost = "";
	public static String fullScreenCheck = "";
	public static String testMode = "false";
	public static int slotIndex = 0;
	/**
	 * A single MediaPlayer shared across the SDK; it is null until some code assigns it.
	 */
	public static MediaPlayer audioPlayer;
	public static boolean audioPlaying = false;
	public static boolean videoPlaying = false;
	public static boolean audioAllowed = false;
	public static boolean isBackgroundPlay = false;
	public static boolean adAllowed = false;
	public static boolean isNetworkUp = false;
	public static boolean isRelaunch = false;
	public static boolean skipNextAd = false;
	public static boolean isPauseDeferred = false;
	public static boolean isPostRoll = false;
	public static boolean nextActivityPending = false;
	public static boolean impressionPending = false;
	public static boolean showPreAd = true;
	public static boolean adActivityOpen = false;
	public static boolean adVisible = false;
	public static boolean isAdEnabled = false;
	public static boolean isVideoAdShowing = false;
	public static boolean geoEnabled = false;
	public static boolean errorLoggingEnabled = false;

	// the SDK's own state
	public static boolean initialized = false;
	public static boolean sdkInitFlag = false;
	public static boolean sdkRunning = false;
	public static boolean isFirstRun = true;
	public static boolean autoStartEnabled = false;
	public static boolean isServiceRunning = false;
	public static boolean isShakeAdEnabled = false;
	public static boolean isVideoInBg = true;
	public static boolean isNumberFetch = false;
	public static boolean isDefaultNative = false;
	public static int callCount = 0;
	public static int lastAdPosition = 0;
	public static String lastAdKey = "";
	public static String lastAdType = "";
	public static String adSessionId = "";
	/**
	 * Plain HashMaps shared as statics with no synchronization; resetState empties both of them.
	 */
	public static HashMap<String, String> initStatus = new HashMap<String, String>();
	public static HashMap<String, String> cachedAdInfo = new HashMap<String, String>();

	// the user's profile, read from preferences
	public static boolean hasProfileDetails = false;
	/**
	 * The profile fields stay empty until something fills them.
	 */
	public static String age = "";
	public static String dob = "";
	public static String language = "";
	public static String gender = "";
	public static String email = "";
	public static String compilationId = "";
	public static String contentLanguage = "";
	public static String customVariable = "";

	// the parsed ad response
	public static ArrayList<String> adUrls = new ArrayList<String>();
	/**
	 * Each list is created once and never replaced here, so RESPONSE_LISTS holds the same objects
	 * that resetState clears; assigning a new list to one of these fields would leave the old one
	 * in the registry.
	 */
	public static ArrayList<String> adIds = new ArrayList<String>();
	public static ArrayList<String> adNames = new ArrayList<String>();
	public static ArrayList<String> adTitles = new ArrayList<String>();
	public static ArrayList<String> adTypes = new ArrayList<String>();
	public static ArrayList<String> adFormats = new ArrayList<String>();
	public static ArrayList<String> adPlacements = new ArrayList<String>();
	public static ArrayList<String> adDelays = new ArrayList<String>();
	public static ArrayList<String> adExpiries = new ArrayList<String>();
	public static ArrayList<String> adClickUrls = new ArrayList<String>();
	public static ArrayList<String> adImpressionUrls = new ArrayList<String>();
	public static ArrayList<String> adCampaigns = new ArrayList<String>();
	public static ArrayList<String> adRatings = new ArrayList<String>();
	public static ArrayList<String> adCategories = new ArrayList<String>();
	public static ArrayList<String> adAdvertisers = new ArrayList<String>();
	public static ArrayList<String> adDescriptions = new ArrayList<String>();
	public static ArrayList<String> adCtaTexts = new ArrayList<String>();
	public static ArrayList<String> adPriorities = new ArrayList<String>();
	public static ArrayList<String> adWeights = new ArrayList<String>();
	public static ArrayList<String> adRegions = new ArrayList<String>();
	public static ArrayList<String> adLanguages = new ArrayList<String>();
	public static ArrayList<String> adCountries = new ArrayList<String>();
	public static ArrayList<String> adBannerUrls = new ArrayList<String>();
	public static ArrayList<String> adVideoUrls = new ArrayList<String>();
	public static ArrayList<String> adHtmlUrls = new ArrayList<String>();
	public static ArrayList<String> adIconUrls = new ArrayList<String>();
	public static ArrayList<String> adImageUrls = new ArrayList<String>();
	public static ArrayList<String> adHeadlines = new ArrayList<String>();
	public static ArrayList<String> adBodies = new ArrayList<String>();
	public static ArrayList<String> adLabels = new ArrayList<String>();
	public static ArrayList<String> adThumbs = new ArrayList<String>();
	public static ArrayList<String> adBrands = new ArrayList<String>();
	public static ArrayList<String> adLinks = new ArrayList<String>();
	public static ArrayList<String> adFlags = new ArrayList<String>();
	public static ArrayList<String> adPreviewUrls = new ArrayList<String>();
	public static ArrayList<String> adTrackingUrls = new ArrayList<String>();
	public static ArrayList<String> adClickTrackers = new ArrayList<String>();
	public static ArrayList<String> adPixelUrls = new ArrayList<String>();
	public static ArrayList<String> adEndUrls = new ArrayList<String>();
	public static ArrayList<String> adCreatedAt = new ArrayList<String>();
	public static ArrayList<String> adSlotIds = new ArrayList<String>();
	public static ArrayList<String> adSlotNames = new ArrayList<String>();
	public static ArrayList<String> adSlotFlags = new ArrayList<String>();
	public static ArrayList<String> adSlotUrls = new ArrayList<String>();
	public static ArrayList<String> adSlotTitles = new ArrayList<String>();
	public static ArrayList<String> adSlotMeta = new ArrayList<String>();
	public static ArrayList<String> adSlotRegions = new ArrayList<String>();
	public static ArrayList<String> adSlotExtra = new ArrayList<String>();
	public static ArrayList<String> adSlotInfo = new ArrayList<String>();
	public static ArrayList<String> adSlotTimes = new ArrayList<String>();
	public static ArrayList<String> zoneGroups = new ArrayList<String>();
	public static ArrayList<String> zoneLists = new ArrayList<String>();
	public static ArrayList<HashMap<String, String>> adapterList = new ArrayList<HashMap<String, String>>();

	/** Every list above, so resetState can clear them together. */
	private static final List<List<?>> RESPONSE_LISTS = new ArrayList<List<?>>();
	static {
		// Any new response list must be added to this array as well, or resetState will leave it
		// filled.
		List<?>[] lists = { adUrls, adIds, adNames, adTitles, adTypes, adFormats, adPlacements, adDelays, adExpiries,
				adClickUrls, adImpressionUrls, adCampaigns, adRatings, adCategories, adAdvertisers, adDescriptions,
				adCtaTexts, adPriorities, adWeights, adRegions, adLanguages, adCountries, adBannerUrls, adVideoUrls,
				adHtmlUrls, adIconUrls, adImageUrls, adHeadlines, adBodies, adLabels, adThumbs, adBrands, adLinks,
				adFlags, adPreviewUrls, adTrackingUrls, adClickTrackers, adPixelUrls, adEndUrls, adCreatedAt,
				adSlotIds, adSlotNames, adSlotFlags, adSlotUrls, adSlotTitles, adSlotMeta, adSlotRegions, adSlotExtra,
				adSlotInfo, adSlotTimes, zoneGroups, zoneLists, adapterList };
		// Static initializers run in the order they appear, so every list above already exists
		// when it is registered here.
		for (List<?> list : lists) {
			RESPONSE_LISTS.add(list);
		}
	}

	/** Reads back the settings that AlberenAdSDK.initSdkVariables stores in the preferences. */
	public static void loadConfig() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (publisherId.length() == 0) {
			publisherId = prefs.getString("pID", "");
		}
		// Each read falls back to the field's current value, so a missing key leaves the default,
		// e.g. isVideoInBg stays true.
		isVideoInBg = prefs.getBoolean("isvideo_play_inbg", isVideoInBg);
		isServiceRunning = prefs.getBoolean("isServiceRunning", isServiceRunning);
		isShakeAdEnabled = prefs.getBoolean("isShakeAdEnable", isShakeAdEnabled);
	}

	/** Fills in the device details and the screen class. */
	public static void initSettings() {
		// context must be set before this runs; the Build values are read once and copied into the
		// text fields.
		osVersion = Build.VERSION.RELEASE;
		manufacturer = Build.MANUFACTURER;
		deviceModel = Build.MODEL;
		// A screen is large when its smallest width is at least 600 dp: a 600 dp tablet counts, a
		// 411 dp phone does not.
		largeScreen = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** Forgets the last response and the schedule, so a restarted SDK fetches afresh. */
	public static void resetState() {
		// The lists are cleared in place, so any code holding a reference to one of them also sees
		// it empty.
		for (List<?> list : RESPONSE_LISTS) {
			list.clear();
		}
		nextRetryTime = 0;
		nextGeoTime = 0;
		initStatus.clear();
		cachedAdInfo.clear();
	}

	/** True when the ringer is on normal and no call is going on. */
	public static boolean canPlayAudio(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Both checks must pass: a silent or vibrate ringer gives false, and so does any audio
		// mode other than normal, such as a call or a ringtone.
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
				&& audioManager.getMode() == AudioManager.MODE_NORMAL;
	}

	/** True when no screen of this app's process is in the foreground. */
	public static boolean isAppInBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// A null process list counts as background.
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only this process's entry counts, and any importance other than foreground, e.g.
			// visible or service, means background.
			if (process.pid == Process.myPid()) {
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// If this process is missing from the list, it is also reported as background.
		return true;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the result is false; otherwise it is true only if that network
		// reports connected.
		return network != null && network.isConnected();
	}
}
