/*
 * Runs ads as an Android activity, or inside a host-supplied ViewGroup for banner and native
 * placements. It asks the local ad store what the zone holds (audio, video, image or HTML banner,
 * or MRAID) and builds the matching view tree. A typical path is onCreate → createView2, then
 * onStart or startAd → fetchBanner → loadAdConfig (copies the ad's fields and builds the inline
 * frame) → displayBanner, which branches to displayVideo2, displayInterstitial2 or an MRAID
 * AdWebView. Background threads poll video or audio progress once a second and turn it into a play
 * percentage. That percentage fires start, quartile and complete events once each until the
 * latches are reset. Most exits run through launchNextActivity2, and much state passes through
 * static SdkConfig and AdConfig fields, so the order in which those are set and cleared matters.
 */
package alberen.sdk;

import alberen.sdk.mraid.AdWebView;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows video and banner/HTML ads, either full screen or inside a host container
 * (native mode), and listens for audio focus changes.
 * Full-screen ad activity. It also receives click, completion and error callbacks for native
 * ("MID") ads shown inside adContainer. Much of its state is shared through static SdkConfig
 * fields, so the order of clearing them matters.
 */
public class DisplayAds extends Activity implements AudioManager.OnAudioFocusChangeListener {

	final String displayTitle = "Display Ads";
	/**
	 * These public static ad URLs can be read from other classes; clearStaticParams empties all
	 * five when an ad ends or a close is handled, so readers must copy them while the ad is live.
	 */
	public static String adImageUrl = "";
	public static String adIconUrl = "";
	public static String adClickUrl = "";
	public static String adTrackingUrl = "";
	public static String adLandingUrl = "";
	public static String adFormat = "";
	/**
	 * Set by initLocalVariables: false when the close text is "x" (any case), true for any other
	 * text. True selects the Button close pair (primaryButton/secondaryButton) labeled with that
	 * text; false selects the ImageView pair (topImageView/bottomImageView). Only the selected
	 * pair is ever created.
	 */
	static boolean altControlsEnabled = false;
	public static String adUrl = "";
	public static String adBaseUrl = "";
	static boolean firstLaunch = true;
	/**
	 * Set by onBackPressed and cleared in onDestroy; while it is true, onResume does not restart
	 * the video.
	 */
	public static boolean isExiting = false;
	public static boolean errorReported = false;
	/**
	 * Parsed as an int in displayInterstitial: below 200 sends impression tracking, otherwise view
	 * tracking; a value that does not parse skips both.
	 */
	public static String responseCode = "";

	ImageView logoBottomImage;
	ImageView logoTopImage;
	TextView bottomLogoText;
	TextView textAdTop;
	ImageView adImage;
	ImageView secondAdImage;
	ImageView thirdAdImage;
	ImageView fourthAdImage;
	ImageView topImageView;
	ImageView bottomImageView;
	ImageView actionImage;
	View overlayView;
	Button primaryButton;
	Button secondaryButton;
	RelativeLayout.LayoutParams containerParams;
	RelativeLayout.LayoutParams adLayoutParams;
	ProgressDialog loadingDialog;
	RelativeLayout.LayoutParams adLayoutParams2;
	RelativeLayout.LayoutParams closeTopParams;
	RelativeLayout.LayoutParams bottomLogoParams;
	RelativeLayout.LayoutParams topLogoParams;
	RelativeLayout adLayerOne;
	RelativeLayout adLayerTwo;
	RelativeLayout adLayerThree;
	RelativeLayout adLayerFour;
	RelativeLayout adLayerFive;
	View videoView;
	Timer refreshTimer;
	String adUnitId;
	String adHtml;
	String adSourceUrl;
	Handler elapsedHandler;
	Display defaultDisplay;
	Thread progressThread;
	Thread loadThread;
	TextView timerText;
	TextView skipText;
	TextView titleText;
	TextView footerText;
	ScheduledExecutorService scheduler;
	MediaPlayer mediaPlayer;
	Context appContext;
	public ViewGroup rootView;
	int videoHeight;
	int adWidth2;
	int displayHeight;
	RelativeLayout contentLayout;
	RelativeLayout bannerLayout;
	RelativeLayout webLayout;
	RelativeLayout videoLayout;
	RelativeLayout controlsLayout;
	WebView adWebView;
	WebView nativeWebView;
	Runnable progressRunnable;
	RelativeLayout replayLayout;
	float touchDownX;
	float touchDownY;
	float touchUpX;
	float touchUpY;
	float density;
	Thread timerThread;
	/**
	 * Base length for most pixel sizes and margins: display height in portrait, width otherwise
	 * (set in createView2, and again in fetchBanner2 for MRAID banners).
	 */
	int screenSize;
	String adSole;
	public String adLocation;
	String adId;
	String adHtmlBody;
	String adClickUrl2;
	boolean isFirstLoad = true;
	boolean isAdReady = false;
	String adType2 = "";
	String adHtmlCache = "";
	int clickCount = 0;
	String audioUrl = "";
	String adFileUrl = "";
	String adPixelUrl = "";
	String adTitle2 = "";
	String impressionList = "";
	String adDescription = "";
	String adRating = "";
	String adCategory = "";
	String adAdvertiser = "";
	String adCampaignId = "";
	String adCreativeId = "";
	String adCtaText = "";
	String position = "";
	String adSkinName = "";
	String adTheme = "";
	String adLabel = "";

	/**
	 * The logo size is screenSize divided by these two values; large screens switch them to 7 and
	 * 25, so screenSize 1400 gives a 200x56 logo instead of 280x70.
	 */
	int logoWidthDivisor = 5;
	int logoHeightDivisor = 20;

	String adSessionId = "";
	String adSlot = "";
	String adKeyword = "";
	String adSource = "";

	int countdownTicks = 0;
	int adSlotIndex = 0;
	/**
	 * Lifetime in ms of a timed (non-video) ad, counted by SplashCountdownTask in 100 ms steps; it
	 * comes from SdkConfig.displayDurationText, plus 5000 for MRAID and htmlPath creatives.
	 */
	int displayDuration = 0;
	int audioDelayMs = 0;
	/**
	 * Last computed play progress from 0 to 100 with up to two decimals; onBackPressed reports it
	 * rounded down to a multiple of 25.
	 */
	public double playPercent = 0;
	/**
	 * Position in ms; once playback passes it, the progress loops set their threshold flag.
	 */
	double playThreshold = 1000;
	boolean prepared = false;
	boolean canAutoPlay = true;
	boolean closeOnTimeout = false;
	boolean playbackCompleted = false;
	boolean landscapeRequested = false;
	boolean orientationLocked = false;
	boolean isLoaded = false;
	boolean mediaErrored = false;
	boolean errorFinished = false;
	boolean isPlaying = true;
	boolean isAudioPlaying = true;
	boolean bannerLocked = false;
	boolean isTouchDisabled = true;
	boolean clickable = false;
	boolean adClosed = false;
	/**
	 * isAdLoaded, isAdClicked, isAdRewarded, isAdPaused and isAdMuted serve as once-only latches
	 * for the start, 25%, 50%, 75% and complete milestones in sendVideoStatusOnRuntime2;
	 * showVideo2 and playAudioAd reset all five to false.
	 */
	boolean isAdLoaded = false;
	boolean isAdClicked = false;
	boolean isAdRewarded = false;
	boolean isAdPaused = false;
	boolean isAdMuted = false;
	boolean showCloseButton = true;
	boolean adFinished = false;
	int progressInterval = 1000;
	VideoView videoPlayer = null;
	boolean isFirstPlay = true;
	boolean isSkipEnabled = false;
	/**
	 * Pipe-separated token pairs taken from the intent extras "25", "50", "75" and "100". Each
	 * list is consumed and nulled the first time play passes its quartile, then handed to
	 * sendTrackingPair.
	 */
	String trackingUrls1 = null;
	String trackingUrls2 = null;
	String trackingUrls3 = null;
	String trackingUrls4 = null;
	boolean isLoaded2 = false;
	/**
	 * Holds a Configuration orientation constant, where 1 is portrait.
	 */
	int currentOrientation = 1;
	boolean isAdPending = false;
	boolean isClosing = false;
	int displayWidth = 0;
	boolean isReplayShown = false;
	private String trackingTag = "1";
	String adMediaType = "";
	InputStream responseStream = null;
	boolean adShown = true;
	boolean adSkipped = false;
	String adHtmlTemplate = "";
	String adHtmlUrl = "";
	String adAudioTag = "";
	String adImageUrl2 = "";
	String adClickThrough = "";
	String adCloseUrl = "";
	String adTrackUrl = "";
	String adVideoUrl = "";
	String impressionUrl = "";
	String adEventUrl = "";
	String adType = "";
	String adLabel2 = "";
	String adPosition2 = "";
	int adWidth;
	int adHeight;
	String adTitle = "";
	String adFooter = "";
	String bannerHtml = "";
	String bannerUrl = "";
	String adExtraInfo = "";

	public static String loggedAdUrl = "";
	public static String adPosition = "";
	public static boolean bannerReady = false;
	ImageView extraImage;
	RelativeLayout rootLayout;
	Thread durationThread;
	AdWebView mraidView;
	public ViewGroup adContainer;
	RelativeLayout contentLayerOne;
	RelativeLayout bottomBar;
	String adCode;
	boolean isEnabled = true;
	boolean keepOnPause = false;
	int videoPosition = 0;
	String adFolderPath = "";
	String mediaUrl = "";
	String adPositionText = "";
	String extraInfo = "";
	String extraParams = "";
	int remainingTicks;
	boolean isAdReplaying;
	String adId2;
	TextView countdownText2,countdownText1, countdownLabel, countdownText4;
	ImageView muteIconMiddle,muteIconTop,bottomLeftImage,bottomRightImage; 
	RelativeLayout contentLayerThree, bannerLayout2;
	/**
	 * muted is shared by every mute icon and the footer toggle; setMuteFromServer2 sets it before
	 * playback. clickDisabled is true for htmlPath creatives, which then get no touch listener.
	 */
	boolean muted, clickDisabled;
	float touchSlop;
	Thread backgroundThread;
	public String bannerId;
	String videoFile = "";
	String logoMode = "";
	boolean error;
	/**
	 * Click gate for handleTouch: taps are ignored until a delayed task sets it (click delay plus
	 * 2 s), and handleTouch clears it on the first accepted tap.
	 */
	boolean clickPending;
	/**
	 * The connection type seen on the previous banner call; displayCustomView compares it with the
	 * current one to tell a refresh from a fresh load.
	 */
	String lastConnectionType;
	View closeButton;
	AdWebView adTracker;
	/**
	 * doFinish records that a close already left the ad, so onVideoCompleted does not move on a
	 * second time. videoError and didFinish make onMediaPlayerError's steps run once.
	 */
	boolean doFinish = false, videoCompleted = false, videoError = false, didFinish = false;
	boolean isLocked;
	VideoView videoView2;
 public static String adReference = "";
 int containerWidth;
 WebView bannerWebView;
 boolean isViewReady = false;
 String adTypeName = "";
 /**
  * 0 hides the skip controls in scheduleSkipButton; any other value reveals them after that many
  * ms.
  */
 int skipDelayMs;
    String audioTrackUrls = "";
    public static String defaultLogLocation = "";
	/**
	 * Holds the pending banner refresh; scheduleBannerRefresh removes earlier callbacks before
	 * posting a new one, so at most one refresh waits.
	 */
	Handler bannerHandler;
	boolean endReached = false;
	/**
	 * countdown is SplashCountdownTask's elapsed time in ms, advanced by 100 per tick; when it
	 * equals audioTimer exactly, elapsedHandler is pinged.
	 */
	int countdown=0;
	int audioTimer;
	/**
	 * When the countdown ends, false moves on through launchNextActivity2 and true only finishes
	 * this activity.
	 */
	boolean hideWhenDone;
	Runnable bannerRunnable;

	/**
	 * Built while the activity is constructed, which happens on the main thread, so
	 * updateCountdown runs on the UI thread even though showVideo2's scheduler posts from a pool
	 * thread.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				updateCountdown();
			} catch (Exception e) {
				ErrorReporter.report(e.toString(), "handleMessage()", "", "", "", "", "DisplayAds", 0);
			}
		}
	};

	/**
	 * Unpacks a page posted by postEcardBanner and shows it with showBanner on the main thread;
	 * the bundle keys must match the ones postEcardBanner writes, spelling included.
	 */
	private final Handler ecardHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String htmlBody = message.getData().getString("html_B");
			boolean isAdFromUrl = message.getData().getBoolean("isAdFRomURL");
			boolean loadUi = message.getData().getBoolean("loadUi");
			String ecardBanner = message.getData().getString("ecardBanner");
			showBanner(isAdFromUrl, htmlBody, loadUi, ecardBanner);
		}
	};

	/**
	 * Same unpacking for postHtml messages, routed to displayWebView together with the zone id
	 * used for the next banner refresh.
	 */
	private final Handler htmlHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String htmlBody = message.getData().getString("html_B");
			boolean isAdFromUrl = message.getData().getBoolean("isAdFRomURL");
			boolean loadUi = message.getData().getBoolean("loadUi");
			String zoneId = message.getData().getString("zoneId");
			displayWebView(isAdFromUrl, htmlBody, loadUi, zoneId);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String passedZoneId = null;
		super.onCreate(savedInstanceState);
		try{

			// Created before anything else so showBanner always has a WebView to configure; it is
			// built on the SDK's stored context, not this activity.
			nativeWebView = new WebView(SdkConfig.context);

			String passedAdLocation = null;
			// With no extras, getExtras() returns null and this throws; the empty catch leaves the
			// value null, so the defaults below apply.
			try{
				passedAdLocation = getIntent().getExtras().getString("adLocation");
			} catch (Exception ex){

			}
			try{
				passedZoneId = getIntent().getExtras().getString("zoneId");
			} catch (Exception ex){

			}

			try{
					if(passedAdLocation != null){
						adLocation = passedAdLocation;
					} else {
						// A missing location extra means the "mid" position; a missing zone extra
						// means an empty zone id.
						adLocation = "mid";
					}
					if(passedZoneId != null){
						SdkConfig.zoneId = passedZoneId;
					} else {
						SdkConfig.zoneId = "";
					}
			} catch (Exception ex){

			}

			SdkConfig.adLocation = adLocation;
			appContext = this;
			// The second assignment wins, so appContext is SdkConfig.context here rather than this
			// activity; views built from it use that context.
			appContext = SdkConfig.context;
			currentOrientation = getResources().getConfiguration().orientation;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Portrait keeps the status bar and landscape goes full screen; onConfigurationChanged
			// applies the same rule after a rotation.
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// The quartile extras hold tracking lists that sendVideoStatusOnRuntime2 consumes as
			// play passes 25, 50, 75 and 100 percent.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				trackingUrls1 = extras.getString("25");
				trackingUrls2 = extras.getString("50");
				trackingUrls3 = extras.getString("75");
				trackingUrls4 = extras.getString("100");
			}
			SdkConfig.adActivityOpen = true;
			// From here on SdkConfig.context is the application context, which is why intents
			// later started through it carry FLAG_ACTIVITY_NEW_TASK.
			SdkConfig.context = getApplicationContext();
			ProgressTimerTask.getInstance().reset();

			try{
				// Audio ads get no visual close or logo controls; every other case builds them,
				// including a zone with no stored ad.
				if(AdDatabase.getInstance().countAds("", SdkConfig.zoneId, SdkConfig.adSource) > 0){
					if(!AdConfig.getInstance().getAdType().equalsIgnoreCase("audio")){
						createView2(appContext, false);
					}
				} else {
					createView2(appContext, false);
				}

			} catch (Exception ex){
				ErrorReporter.report(ex.toString(), "onCreate()", "", "", "", "", "DisplayAds", 0);
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "onCreate()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Prepares shared SDK state for a placement: feature flags are switched off, device fields
	 * recorded, layout flags round-tripped through SdkConfig, and each feature flag is switched
	 * back on only when its config string is "1".
	 */
	public void initAdPosition2(Context context) {
		try {
			SdkConfig.initialized = true;
			SdkConfig.firstFeatureEnabled = false;
			SdkConfig.secondFeatureEnabled = false;

			SdkConfig.context = context;
			try {
				SdkConfig.osVersion = Build.VERSION.RELEASE;
				SdkConfig.manufacturer = Build.MANUFACTURER;
				SdkConfig.deviceModel = Build.MODEL;
			} catch (Exception e) {
				ErrorReporter.report(e.toString(), "customView()", "", "", "", "", "DisplayAds", 0);
			}
			// initConstants2 must run before initLocalVariables: the first writes this instance's
			// non-empty values into SdkConfig and the second reads SdkConfig back, so local
			// overrides survive and gaps take the shared values.
			initConstants2();
			SdkConfig.slotIndex=adSlotIndex;
			ProgressTimerTask.getInstance().reset();
			initLocalVariables();
			if (SdkConfig.firstFeatureFlag.equalsIgnoreCase("1")) {
				SdkConfig.firstFeatureEnabled = true;
			}
			if (SdkConfig.secondFeatureFlag.equalsIgnoreCase("1")) {
				SdkConfig.secondFeatureEnabled = true;
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "initAdPosition()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Empty local strings leave the shared SdkConfig value untouched, so the next
	 * initLocalVariables reads that value back instead.
	 */
	public void initConstants2() {
		try {
			// Booleans are stored as the strings "true" and "false" and parsed again in
			// initLocalVariables.
			SdkConfig.landscapeRequested = landscapeRequested + "";
			if (adSlot.length() > 0) {
				SdkConfig.logoText = adSlot;
			}
			if (adSessionId.length() > 0) {
				SdkConfig.closeText = adSessionId;
			}
			if (adKeyword.length() > 0) {
				SdkConfig.keyword = adKeyword;
			}
			SdkConfig.touchDisabled = isTouchDisabled + "";
			SdkConfig.clickable = clickable + "";
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "initConstants()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Copies the layout flags back from SdkConfig, derives altControlsEnabled from the close text
	 * and loads the stored profile; it runs again before each view build, so shared changes are
	 * picked up.
	 */
	void initLocalVariables() {
		try {
			landscapeRequested = Boolean.parseBoolean(SdkConfig.landscapeRequested);
			adSlot = SdkConfig.logoText;
			adSessionId = SdkConfig.closeText;
			adKeyword = SdkConfig.keyword;
			isTouchDisabled = Boolean.parseBoolean(SdkConfig.touchDisabled);
			clickable = Boolean.parseBoolean(SdkConfig.clickable);
			try {
				// A null close text throws here; the inner catch reports it and leaves
				// altControlsEnabled unchanged.
				if (adSessionId.equalsIgnoreCase("x")) {
					altControlsEnabled = false;
				} else {
					altControlsEnabled = true;
				}
			} catch (Exception e) {
				ErrorReporter.report(e.toString(), "initializelocalVariables()", "", "", "", "", "DisplayAds", 0);
			}
			getLocalProfileDetails2();
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "initializelocalVariables()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Reads the stored profile strings from default shared preferences. hasProfileDetails becomes
	 * true if any of them is non-empty and is never set back to false here. Keys must match the
	 * spelling used when they were stored.
	 */
	private static void getLocalProfileDetails2() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.context);
			SdkConfig.age = prefs.getString("age", "");
			SdkConfig.dob = prefs.getString("dob", "");
			SdkConfig.language = prefs.getString("language", "");
			SdkConfig.gender = prefs.getString("gender", "");
			SdkConfig.email = prefs.getString("email", "");
			SdkConfig.compilationId = prefs.getString("complilationId", "");
			SdkConfig.contentLanguage = prefs.getString("contentLanguage", "");
			SdkConfig.customVariable = prefs.getString("customVaraible", "");
			if ((SdkConfig.age.length() > 0) || (SdkConfig.dob.length() > 0) || (SdkConfig.language.length() > 0) || (SdkConfig.gender
					.length() > 0) || (SdkConfig.email.length() > 0) || (SdkConfig.compilationId.length() > 0) || (SdkConfig.contentLanguage
					.length() > 0) || (SdkConfig.customVariable.length() > 0)) {
				SdkConfig.hasProfileDetails = true;
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "getLocalProfileDetails()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Builds the close controls, logo views and container params for the current orientation.
	 * isOrientationChanged true (passed by loadAd for inline ads) skips addPositionRule and
	 * setLogoPosition, so those views keep the params they got at creation.
	 */
	private void createView2(Context context, boolean isOrientationChanged) {

		try {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

			// Height in portrait, width otherwise: the base size for positioning
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenSize = displayMetrics.heightPixels;
			} else {
				screenSize = displayMetrics.widthPixels;
			}
			// Initialize all local variables used for positioning views
			initLocalVariables();
			// setViewTheme2 must come first: it creates contentLayout and the close and logo views
			// that the positioning steps below configure.
			setViewTheme2(context);
			if (!isOrientationChanged) {
				addPositionRule(isOrientationChanged);
				contentLayout.setLayoutParams(containerParams);
				setLogoPosition();
			}
			if (SdkConfig.brightnessEnabled) {
				setBrightness2();
			}
		}catch (Exception e) {
			ErrorReporter.report(e.toString(), "createView()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Sizes and wires the close controls and builds the container and ad-area params from
	 * screenSize; adState is passed to positionCloseButtons and from there to the click handlers.
	 */
	private void addPositionRule(boolean adState) {
		try {
			if(SdkConfig.largeScreen){
				logoWidthDivisor = 7;
				logoHeightDivisor = 25;
			}
			// Button controls get a fixed 100x70; image controls are square at screenSize/15, for
			// example 66x66 when screenSize is 1000. Both get the same screenSize/18 and
			// screenSize/34 values.
			if (altControlsEnabled) {
				positionCloseButtons(100, 70, screenSize / 18, screenSize / 34, false, adState);
			} else {
				positionCloseButtons(screenSize / 15, screenSize / 15, screenSize / 18, screenSize / 34, true, adState);
			}
			containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The ad area is a screenSize-by-screenSize square centered in the parent, e.g.
			// 1920x1920 when the portrait height is 1920.
			adLayoutParams = new RelativeLayout.LayoutParams(screenSize, screenSize);
			adLayoutParams.setMargins(0, 0, 0, 0);
			adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Replaces the black or white theme background from setViewTheme2 with full
			// transparency.
			contentLayout.setBackgroundColor(0X00000000);


		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "addPostionRule()", "", "", "", "", "DisplayAds", 0);
		}
	}

	private void setLogoPosition() {
		if(SdkConfig.largeScreen){
			logoWidthDivisor = 7;
			logoHeightDivisor = 25;
		}
		try {
			// "logo" uses the image logo at screenSize/5 by screenSize/20 (200x50 for screenSize
			// 1000); any other text wraps its content so the TextView sizes to its text.
			if (SdkConfig.logoText.equalsIgnoreCase("logo")) {
				topLogoParams = new RelativeLayout.LayoutParams(screenSize / logoWidthDivisor, screenSize / logoHeightDivisor);
			} else {
				topLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			topLogoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The top logo sits screenSize/23 from the top (43 px for 1000) and 5 px from the
			// right.
			topLogoParams.setMargins(0, screenSize / 23, 5, 0);
			logoTopImage.setLayoutParams(topLogoParams);
			// The image and text logos share one params object; later code adds only one of them
			// to contentLayout, chosen by logoText and logoPosition.
			textAdTop.setLayoutParams(topLogoParams);
			if (SdkConfig.logoText.equalsIgnoreCase("logo")) {
				bottomLogoParams = new RelativeLayout.LayoutParams(screenSize / logoWidthDivisor, screenSize / logoHeightDivisor);
			} else {
				bottomLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			bottomLogoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bottomLogoParams.setMargins(0, 0, 3, 2);
			logoBottomImage.setLayoutParams(bottomLogoParams);
			bottomLogoText.setLayoutParams(bottomLogoParams);
			// Hides the close pair that exists in this mode; scheduleSkipButton or
			// onConfigurationChanged makes one of the pair visible later.
			if (altControlsEnabled) {
				secondaryButton.setVisibility(View.GONE);
				primaryButton.setVisibility(View.GONE);
			} else {
				topImageView.setVisibility(View.GONE);
				bottomImageView.setVisibility(View.GONE);
			}

			// Only "LBottom" shows the bottom logo; every other position value shows the top one.
			if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
				setLogoVisibility(View.VISIBLE, View.GONE);
			} else {
				setLogoVisibility(View.GONE, View.VISIBLE);
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "setLogoPostion()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Builds layout params for the top and bottom close controls and wires both controls to
	 * onViewClicked with adState. haveImage selects the ImageView pair, otherwise the Button pair;
	 * callers pass the value that matches altControlsEnabled, so only created views are touched.
	 */
	private void positionCloseButtons(int width, int height, int margin1, int margin2, boolean haveImage,
									  final boolean adState) {
		// Width and height apply only to image controls; Buttons wrap their text.
		if (!altControlsEnabled) {
			closeTopParams = new RelativeLayout.LayoutParams(width, height);
		} else {
			closeTopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// "XTop" with adState false keeps the first control at the top right; every other case
		// anchors it at the bottom right.
		if (SdkConfig.closePosition.equalsIgnoreCase("XTop") && (!adState)) {
			closeTopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			closeTopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeTopParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		closeTopParams.setMargins(0, 0, 0, 20);

		if (!altControlsEnabled) {
			adLayoutParams2 = new RelativeLayout.LayoutParams(width, height);
		} else {
			adLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		if (SdkConfig.closePosition.equalsIgnoreCase("XTop") && (!adState)) {
			adLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			adLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		adLayoutParams2.setMargins(0, 0, 5, 20);
		if (haveImage) {
			topImageView.setLayoutParams(closeTopParams);
			bottomImageView.setLayoutParams(adLayoutParams2); // for bottom
																// close button

			topImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onViewClicked(view, adState);

				}
			});
			bottomImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onViewClicked(view, adState);

				}
			});
		} else {
			primaryButton.setLayoutParams(closeTopParams);
			secondaryButton.setLayoutParams(adLayoutParams2); // for bottom
			// close button

			primaryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onViewClicked(view, adState);

				}
			});
			secondaryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onViewClicked(view, adState);

				}
			});
		}

	}

	/**
	 * Takes View visibility constants: the first argument goes to the bottom logo, the second to
	 * the top logo.
	 */
	private void setLogoVisibility(int logoBotm, int logoTop) {
		logoTopImage.setVisibility(logoTop);
		logoBottomImage.setVisibility(logoBotm);
	}

	/**
	 * Creates contentLayout fresh on each call, so children from earlier calls are dropped, then
	 * maps the theme name to themeCode and builds the close and logo views.
	 */
	private void setViewTheme2(Context context) {
		try {
			contentLayout = new RelativeLayout(SdkConfig.context);
			// Id 79 marks this SDK's own layout; displayCustomView checks for it among the
			// container's children to detect a refresh.
			contentLayout.setId(79);
			// "white" and "black" set the code; any other theme keeps the previous themeCode, and
			// any code other than "1" gets the white style.
			if (SdkConfig.theme.equalsIgnoreCase("white")) {
				SdkConfig.themeCode="0";
			}
			if (SdkConfig.theme.equalsIgnoreCase("black")) {
				SdkConfig.themeCode="1";
			}
			if (SdkConfig.themeCode.equalsIgnoreCase("1")) {
				createCloseButton(SdkConfig.context);
				contentLayout.setBackgroundColor(Color.BLACK);
				try {
					// A failure to apply the theme is ignored; the background color above is
					// already set either way.
					setTheme(android.R.style.Theme_Black_NoTitleBar);
				} catch (Exception e) {
				}
			} else {
				createCloseButton(SdkConfig.context);
				contentLayout.setBackgroundColor(Color.WHITE);
				try {
					setTheme(android.R.style.Theme_Light_NoTitleBar);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "setViewTheme()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Creates only the close pair for the current mode, so the other pair's fields stay null or
	 * keep older views; callers check altControlsEnabled before touching them. Both logo images
	 * and both logo texts are always created.
	 */
	private void createCloseButton(Context context) {
		if (altControlsEnabled) {
			primaryButton = createButton();
			secondaryButton = createButton();
		} else {
			topImageView = closeButton2(ControlIcon.Close.getDrawable(context));
			bottomImageView = closeButton2(ControlIcon.Close.getDrawable(context));
		}
		logoTopImage = getImageButton(ControlIcon.Logo.getDrawable(context));
		logoBottomImage = getImageButton(ControlIcon.Logo.getDrawable(context));

		// Both text logos show SdkConfig.logoText on a single dark gray line; setLogoPosition
		// replaces these LinearLayout params with RelativeLayout ones.
		bottomLogoText = new TextView(appContext);
		bottomLogoText.setText(SdkConfig.logoText);
		bottomLogoText.setTextColor(Color.DKGRAY);
		bottomLogoText.setMaxLines(1);
		try {
			LinearLayout.LayoutParams txtparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bottomLogoText.setLayoutParams(txtparms);
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "closeButton()", "", "", "", "", "DisplayAds", 0);
		}
		textAdTop = new TextView(appContext);
		textAdTop.setText(SdkConfig.logoText);
		textAdTop.setTextColor(Color.DKGRAY);
		textAdTop.setMaxLines(1);
		try {
			LinearLayout.LayoutParams txtparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textAdTop.setLayoutParams(txtparms);
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "closeButton()", "", "", "", "", "DisplayAds", 0);
		}
	}

	/**
	 * Saves the current system brightness in SdkConfig.previousBrightness (100 if the setting
	 * cannot be read) and sets brightness to 125 on the platform's 0–255 scale. Writing system
	 * settings needs the WRITE_SETTINGS permission; without it the exception is reported and
	 * brightness stays as it was.
	 */
	private void setBrightness2() {
		try {
			SdkConfig.previousBrightness = Settings.System.getInt(appContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 100);
			if (SdkConfig.brightnessEnabled) {
				Settings.System.putInt(appContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 125);
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "setBrightness()", "", "", "", "", "DisplayAds", 0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {


		super.onConfigurationChanged(newConfig);
		try {
			defaultDisplay = getWindowManager().getDefaultDisplay();
			// Measurement is delayed 200 ms so the VideoView already has its post-rotation size.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Thread() {
				@Override
				public void run() {
					try {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							// In portrait the view's width is read into videoHeight and compared
							// with the display width; in landscape the heights are compared.
							videoHeight = ((VideoView) videoView).getWidth();
							displayWidth = defaultDisplay.getWidth();
						} else {
							videoHeight = ((VideoView) videoView).getHeight();
							displayWidth = defaultDisplay.getHeight();
						}
						// If the video leaves more than three twentieths of screenSize unused
						// (over 150 px when screenSize is 1000), the bottom close control gets no
						// margin, or a screenSize/17 top margin (58) for bottom logo positions;
						// otherwise it gets screenSize/32 (31).
						if ((displayWidth - videoHeight) > (screenSize / 20) * 3) {
							adLayoutParams2.setMargins(0, 0, 0, 0);
							if (SdkConfig.logoPosition.equalsIgnoreCase("bottomleft") || SdkConfig.logoPosition
									.equalsIgnoreCase("bottomcenter") || SdkConfig.logoPosition
									.equalsIgnoreCase("LBottom")) {
								adLayoutParams2.setMargins(0, screenSize / 17, 10, 0);
							}
						} else {
							adLayoutParams2.setMargins(0, screenSize / 32, 10, 0);
						}
					} catch (Exception e) {
						ErrorReporter.report(e.toString(), "onConfigurationChanged()", "", "", "", "", "DisplayAds", 0);
					}
				}
			}, 200L);
			// Checks the orientation of the screen
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape goes full screen, and if skipping is already allowed the
				// bottom/secondary close control replaces the top/primary one.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (isSkipEnabled) {
					if (altControlsEnabled) {
						secondaryButton.setVisibility(View.VISIBLE);
						primaryButton.setVisibility(View.GONE);
					} else {
						bottomImageView.setVisibility(View.VISIBLE);
						topImageView.setVisibility(View.GONE);
					}
				}
				// Top logo positions show overlay layer three, bottom positions layer two; any
				// other value leaves the layers as they are.
				if (SdkConfig.logoPosition.equalsIgnoreCase("topleft") || SdkConfig.logoPosition.equalsIgnoreCase("topcenter") || SdkConfig.logoPosition
								.equalsIgnoreCase("LTop")) {
					setBarsVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
				} else if (SdkConfig.logoPosition.equalsIgnoreCase("bottomleft") || SdkConfig.logoPosition
						.equalsIgnoreCase("bottomcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
					setBarsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
				}

			} else {
				// Portrait mirrors this: the not-fullscreen flag, the top/primary close control
				// once skipping is allowed, and only layer one visible.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				if (isSkipEnabled) {
					if (altControlsEnabled) {
						primaryButton.setVisibility(View.VISIBLE);
						secondaryButton.setVisibility(View.GONE);
					} else {
						topImageView.setVisibility(View.VISIBLE);
						bottomImageView.setVisibility(View.GONE);
					}
				}

                if (adLayerOne != null) {
					adLayerOne.setVisibility(View.VISIBLE);
                }
                if (adLayerThree != null) {
                    adLayerThree.setVisibility(View.GONE);
                }
                if (adLayerFour != null) {
                    adLayerFour.setVisibility(View.GONE);
                }
                if (adLayerTwo != null) {
                    adLayerTwo.setVisibility(View.GONE);
                }



			}
			if (elapsedHandler != null) {
				elapsedHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "onConfigurationChanged()", "", "", "", "", "DisplayAds", 0);
		}
	}



	// Bridge exposed to the ad's JavaScript
	public class AdJsBridge 
	{
		Context context;
		AdJsBridge(Context context) 
		{
			this.context = context;
		}

		@JavascriptInterface
		public void closeAd(String adSourcePkg) {}

		@JavascriptInterface
		public void clickOnAdEvent(String linkFromJs) {}
	}

	@Override
	protected void onResume() 
	{	
		try
		{				
	    	// A resume clears the skip flag; the skip timer from scheduleSkipButton must set it
	    	// again before a rotation shows a skip control.
	    	keepOnPause = false;
	    	isSkipEnabled = false;
	    	
			// After back has been pressed, the video is not restarted.
			if (!isExiting)
			{
				try
				{
					if (videoView instanceof VideoView) 
					{
						((VideoView)videoView).start();
						((VideoView)videoView).setZOrderMediaOverlay(true);
					}
				} catch (Exception e){ErrorReporter.report(e.toString(), "onResume()", "", "", "", "", "DisplayAds", 0);}
			}		
		    		    
		} catch (Exception e){ErrorReporter.report(e.toString(), "onResume()", "", "", "", "", "DisplayAds", 0);}
		super.onResume();
	}

    @Override
    public void onPause() 
    {
    	super.onPause();

    	try
	    {	
			// isPauseDeferred picks between a pause that ends the ad (this branch) and one that
			// only suspends playback (the else branch).
			if(!SdkConfig.isPauseDeferred)
			{
	    		// Progress polling stops first, so no milestone events fire while the ad closes.
	    		shutdownRemaining();	
				AlberenAdSDK.notifyVideoEvent("adcl");			
				isPlaying = false;
				
				// A timed ad that is still counting gets countdownTicks past displayDuration and
				// closeOnTimeout set; a video sets closeOnTimeout unless playback already
				// completed.
				if (videoView instanceof WebView|| videoView instanceof TextView)
				{
					if (refreshTimer != null && countdownTicks < displayDuration)
					{
						countdownTicks = displayDuration + 100;
						closeOnTimeout = true;
					} 
				}
				else if (videoView instanceof VideoView) 
				{				
					if (!playbackCompleted) 
						closeOnTimeout = true;
				} 				
				
				// Unless the ad is already closing or disabled, it leaves through
				// launchNextActivity2 (code 8) and the countdown timer is stopped and reset.
				if (isEnabled && !isClosing && !keepOnPause) 
				{
					launchNextActivity2(8, false);	
					
					try
		    	    {
		    	    	if (refreshTimer != null) 
		    	    	{
		    	    	    refreshTimer.cancel();
		    	    	    refreshTimer.purge();
		    	    	    refreshTimer = null;
		    	    	    
		    	    	    countdownTicks = 0;
		    	    	}
		    	   	} catch (Exception e){ErrorReporter.report(e.toString(), "onPause()", "", "", "", "", "DisplayAds", 0);	}
				}
				
				// A WebView ad is paused and dropped; onStart then sees no active ad view and
				// fetches a new ad.
				if (videoView instanceof WebView) 
				{
					((WebView)videoView).onPause();
					videoView = null;
				}
			}
			else
			{
				// keep the playback position so the video can resume where it stopped
				if (videoView instanceof VideoView) 
				{
		    		((VideoView)videoView).pause();
		    		videoPosition = ((VideoView)videoView).getCurrentPosition();
		    		if (!((VideoView)videoView).isPlaying())
		    			((VideoView)videoView).seekTo(videoPosition);
				}
				if (videoView instanceof WebView) 
					((WebView)videoView).onPause();
			}
	    } catch (Exception e){ErrorReporter.report(e.toString(), "onPause()", "", "", "", "", "DisplayAds", 0);}
    }    

	/**
	 * Stops the video progress scheduler and duration thread, then the audio progress thread.
	 * Clearing isPlaying and isAudioPlaying also ends their loops if an interrupt is swallowed.
	 * Repeat calls do nothing further: shutdown on an executor can be repeated and the threads are
	 * nulled after interrupt. The duration thread is only interrupted when a scheduler exists,
	 * which is the case whenever showVideo2 started both.
	 */
	public void shutdownRemaining()						
	{
		try 
		{
			if (scheduler != null) 
			{
				scheduler.shutdown();
	    		isPlaying = false;
	    		
	    		if (durationThread != null)
	    		{
	   		    	durationThread.interrupt();
	   		    	durationThread = null;	    		    	
	    		}
			}
			if (progressThread != null)
			{
				progressThread.interrupt();
				progressThread = null;
				isAudioPlaying = false;
			}
		} catch (Exception e) 
		  {
			ErrorReporter.report(e.toString(), "sutdownRemaining()", "", "", "", "", "DisplayAds", 0);
		  }
	}
	
    @Override
    public void onStart() 
    {
    	try
        {
    		super.onStart();
    		// Dismisses a loading dialog left over from before the activity was stopped.
    		if (loadingDialog != null)
    			loadingDialog.dismiss();
			// adPosition is static, so other code can see which location this activity is showing.
			adPosition = adLocation;
			isPlaying = true;
		
			// A relaunch flag skips showing an ad and moves on at once with code 2; the flag is
			// cleared so the next start behaves normally.
			if (SdkConfig.isRelaunch)
			{
				SdkConfig.isRelaunch = false;
				launchNextActivity2(2, false);
			} else 
			  {
				SdkConfig.isNetworkUp	= SdkConfig.isOnline(SdkConfig.context);
				int slotCount = AdDatabase.getInstance().countAds("", SdkConfig.zoneId, SdkConfig.adSource);
				// The stored ad type is read only when the zone has ads; an empty type falls
				// through to the visual path below.
				String adType = (slotCount > 0) ? AdConfig.getInstance().getAdType(): "";
				// Audio: the previous player is released before playAudioAd makes a new one, and
				// isAdReplaying tells playAudioAd that the opportunity was already logged here.
				if (adType.equalsIgnoreCase("audio")) 
				{
					if (SdkConfig.audioPlayer != null) 
					{
						SdkConfig.audioPlayer.release();
					}
										
					isAdReplaying = true;
					sendOpportunityStatus(adPosition, SdkConfig.requestId, SdkConfig.zoneId);						
					playAudioAd(SdkConfig.context, SdkConfig.zoneId, AdConfig.getInstance().getIconUrl(), AdConfig.getInstance().getAdCode(), 
																AdConfig.getInstance().getAudioDelay(), AdConfig.getInstance().getCarrierCode(), false);
				}
				else 
				  {
					if (SdkConfig.audioPlayer != null) 
					{
						SdkConfig.audioPlayer.release();
					}
					
					try
					{
						// With no active ad view, log the opportunity and fetch a banner when
						// online with stored ads, or move on with code 2; with a view, restart the
						// paused video at videoPosition.
						if (!(videoView instanceof VideoView) && !(videoView instanceof WebView)) 
						{
							sendOpportunityStatus(adPosition, SdkConfig.requestId, SdkConfig.zoneId);
							if (SdkConfig.isNetworkUp && slotCount > 0)
								fetchBanner(slotCount, SdkConfig.zoneId, false, "", SdkConfig.adSource, adPosition); 
							else launchNextActivity2(2, false);
						}
						else 
						  {
							if(!((VideoView)videoView).isPlaying())
							{
								((VideoView)videoView).start();
								((VideoView)videoView).setZOrderMediaOverlay(true);
								((VideoView)videoView).seekTo(videoPosition);
							}
					  	  }
					} catch (Exception e) 
					  {
						ErrorReporter.report(e.toString(), "onStart", mediaUrl, SdkConfig.requestId, adId, "", "DisplayAds", 0);
					  }
				  }			
			}
			
    	} catch (Exception e){ErrorReporter.report(e.toString(), "onStart()", "", "", "", "", "DisplayAds", 0);}
    } 

	/**
	 * Logs an opportunity event for the zone through sendLogRequest; the type "nativeAd" is
	 * reported as "native" and any other type as given.
	 */
	void sendOpportunityStatus(final String adType, String placementId, final String zoneId) 
	{
		try
		{			
			final String source = adType.equalsIgnoreCase("nativeAd")? "native" : adType;
			// The reason comes from the shared AdState.adReason, so it must be set before this
			// call to be reported.
			final String statusURL = SdkConfig.trackingBaseUrl + "&rea=" + AdState.adReason + "&zid=" + zoneId;
			sendLogRequest(statusURL, "Opportunity", source);
		} catch (Exception e) 
		  {
			ErrorReporter.report(e.toString(), "sendOppurtunityStatus()", "", "", "", "", "DisplayAds", 0);
		  }
	}
    
	/**
	 * Loads the stored ad's fields for the zone and hands off to displayBanner. A bannerString
	 * longer than 5 characters is a JSON ad response: its settings are parsed into AdConfig first,
	 * and it travels on until postEcardBanner stores it as adCtaText.
	 */
	public void fetchBanner(final int slotCount, String zoneId, final boolean shouldFetchBanner, String bannerString, String appId, String adLocation) 
	{
		try
		{	
			loadAdConfig(zoneId, appId, adLocation);			
			// For inline display the orientation is read from the context, which
			// getScreenOrientation2 casts to Activity.
			if (shouldFetchBanner) getScreenOrientation2(SdkConfig.context);									
			if (bannerString.length() > 5)
			{
				parseConfigJson(bannerString);
				displayBanner(zoneId, shouldFetchBanner, bannerString);
			}
			else
				displayBanner(zoneId, shouldFetchBanner, "");
		} catch (Exception e) 
		  {
			ErrorReporter.report(e.toString(), "fetchBanner()", "", "", "", "", "DisplayAds", 0);
		  }
	}
    
	/**
	 * Copies the current ad's fields from AdConfig, resolves the display duration and audio delay
	 * from one-shot overrides, then builds the inline frame with buildLayout. An exception
	 * anywhere, such as a delay string that is not a number, ends the method silently and
	 * buildLayout is skipped.
	 */
	private void loadAdConfig(String zoneId, String appId, String adLocation) 
	{
		try
		{
			AdDatabase.getInstance().countAds(adLocation.trim(), zoneId, SdkConfig.adSource);
			adCode	 			= AdConfig.getInstance().getAdCode();
			adBaseUrl 			= AdConfig.getInstance().getAdBaseUrl();
			adFolderPath 		= AdConfig.getInstance().getAdFolderPath();
			adHtml 				= AdConfig.getInstance().getAdHtml();
			mediaUrl 			= AdConfig.getInstance().getMediaUrl();
			adTitle 			= AdConfig.getInstance().getAdTitle();
			adDescription 		= AdConfig.getInstance().getAdDescription();
			adRating 			= AdConfig.getInstance().getAdRating();
			adCategory 			= AdConfig.getInstance().getAdCategory();
			adAdvertiser 		= AdConfig.getInstance().getAdAdvertiser();
			adCampaignId 		= AdConfig.getInstance().getAdCampaignId();
			adHtmlCache 		= AdConfig.getInstance().getAdHtmlCache();
			adId 				= AdConfig.getInstance().getAdId();
			adType 				= AdConfig.getInstance().getAdType();
			adImageUrl 			= AdConfig.getInstance().getImageUrl();
			adIconUrl 			= AdConfig.getInstance().getIconUrl();
			adClickUrl 			= AdConfig.getInstance().getClickUrl();
			adTrackingUrl 		= AdConfig.getInstance().getTrackingUrl();
			adLandingUrl 		= AdConfig.getInstance().getLandingUrl();
			adFormat 			= AdConfig.getInstance().getAdFormat();
			adCreativeId 		= AdConfig.getInstance().getCreativeId();
			adCtaText 			= AdConfig.getInstance().getCtaText();
			adPositionText		= AdConfig.getInstance().getPosition();
			adSkinName 			= AdConfig.getInstance().getSkinName();
			adTheme 			= AdConfig.getInstance().getAdTheme();
			adLabel 			= AdConfig.getInstance().getAdLabel();
			
			// a pending duration overrides the one from the ad config once
			if (!SdkConfig.pendingDisplayDuration.equalsIgnoreCase("0"))
				SdkConfig.displayDurationText = SdkConfig.pendingDisplayDuration;
			else 
				SdkConfig.displayDurationText = AdConfig.getInstance().getDefaultDuration();
			// Reset to "0" so the override applies to one ad only.
			SdkConfig.pendingDisplayDuration = "0";
			
			SdkConfig.vendorTag 		= AdConfig.getInstance().getVendorTag();
			SdkConfig.carrierCode 		= AdConfig.getInstance().getCarrierCode();
			
			audioUrl = mediaUrl;

			// Delay order: a pending override other than "-1", then the ad's own non-empty value,
			// then the SDK default. The override is reset to "-1" afterwards, so pending "3000"
			// gives 3000 ms once and the next ad falls back to its own value.
			if (!SdkConfig.pendingAudioDelay.equalsIgnoreCase("-1"))
				audioDelayMs = Integer.parseInt(SdkConfig.pendingAudioDelay);
			else if (!AdConfig.getInstance().getAudioDelay().equalsIgnoreCase("") && AdConfig.getInstance().getAudioDelay() != null)
				audioDelayMs = Integer.parseInt(AdConfig.getInstance().getAudioDelay());
			else
				audioDelayMs = Integer.parseInt(SdkConfig.defaultAudioDelay);
			SdkConfig.pendingAudioDelay = "-1";
			// Builds rootLayout, the header and footer layers and the inline close control used by
			// the inline display paths.
			buildLayout(appContext);
		} 
		catch (Exception e) { }
	}
	
	@Override
	public void onBackPressed() 
	{
		try
		{
			// isExiting keeps onResume from restarting the video if the activity returns;
			// isClosing keeps onPause from leaving a second time.
			isExiting = true;
			isClosing = true;
			
			// Polling stops before the report, so the last sampled percentage is sent; for example
			// 63.4 becomes (int)(63.4/25)*25 = 50.
			shutdownRemaining();	

			if (SdkConfig.closeOnBackFlag.equalsIgnoreCase("1"))
				AlberenAdSDK.notifyVideoEvent("adcl");
			
			// report progress rounded down to a quarter
			if (playPercent > 0D)
				sendVideoStatusOnRuntime2(Double.valueOf((int)(playPercent/25D) * 25), false);
			
			// With close-on-back set and a next activity named (more than 5 characters), the flag
			// is consumed, the ad views are cleared and that activity starts; if starting it
			// fails, the ad just finishes.
			if (SdkConfig.closeOnBackFlag.equalsIgnoreCase("1")) 
			{
				if (SdkConfig.nextActivity.length()>5) 
				{
					SdkConfig.closeOnBackFlag = "0";
					isExiting = false;
					runOnUiThread(new Runnable() {
						public void run() 
						{
							if (contentLayout != null)
							{
								contentLayout.removeAllViews();
								contentLayout.invalidate();
							}
						}
					});
					try
					{
						Intent startActivity = new Intent();
						startActivity.setClassName(getApplicationContext(), SdkConfig.nextActivity);						
						startActivity(startActivity);
					} catch (Exception e) 
					   {
						ErrorReporter.report(e.toString(), "onBackPressed()", "", "", "", "", "DisplayAds", 0);
						finish();
					   }
				}
			} else if (!SdkConfig.closeOnBackFlag.equalsIgnoreCase("1") && SdkConfig.nextActivity.length() != 0) 
				   		SdkConfig.nextActivityPending = true;
			finish();
		} catch (Exception e){ErrorReporter.report(e.toString(), "onBackPressed()", "", "", "", "", "DisplayAds", 0);}
		super.onBackPressed();
	}    
	    
	@SuppressLint("HandlerLeak")
	@Override
	public void onDestroy()
	{
		isExiting = false;
		super.onDestroy();
	    
		try
		{
			// Marks ads as disabled, then stops the countdown after pushing countdownTicks past
			// displayDuration.
			SdkConfig.isAdEnabled = false;
			if (refreshTimer != null) 
			{
			    countdownTicks = displayDuration + 10;
			    refreshTimer.cancel();
			    refreshTimer.purge();
			    refreshTimer = null;
			}
			// Unless a banner is locked, the geo flag and the ad cache are cleared so the next ad
			// is read fresh.
			if (!bannerLocked) 
			{
				bannerLocked 		= false;
				SdkConfig.geoEnabled 	= false;
				AdDatabase.clearCache();
				isLoaded 			= false;
			}
			// DownloadTask.queue is static, so this drops downloads queued by any caller, not only
			// by this activity.
			DownloadTask.queue.clear();
		} catch (Exception e){ErrorReporter.report(e.toString(), "onDestroy()", "", "", "", "", "DisplayAds", 0);}
	}
	    
	@Override
	protected void onStop() 
	{
	   super.onStop();
	}

	/**
	 * Routes the loaded ad by adType: video to displayVideo2 on the UI thread; interstitial, image
	 * and html to displayInterstitial2; an empty type to launchNextActivity2 with code 20. MRAID
	 * is handled after the main try, so it still runs if that part throws. isExpanded true means
	 * inline placement in adContainer.
	 */
	public void displayBanner(final String zoneId, final boolean isExpanded, String bannerString) 
	{
		try
		{
			bannerReady = false;
			// zipped creatives are rendered as MRAID unless they are videos
			if (audioUrl.contains(".zip") && !adType.contains("video"))
				adType = "mraid";
			
			if (adType.equalsIgnoreCase("video"))
			{
				// An ad key longer than one character records an impression for the zone before
				// AdState is reset.
				if (adHtmlCache.length() > 1)
					AdDatabase.getInstance().saveImpression(adHtmlCache, zoneId);
				AdState.resetState();
				AdState.resetCounters();
				runOnUiThread(new Runnable() {
					public void run()
					{
						displayVideo2(zoneId, isExpanded);
					}
				});
			}
			else if (!adType.equalsIgnoreCase("interstitial") && !adType.equalsIgnoreCase("image") 
					&& !adType.equalsIgnoreCase("html"))
			{
				if (adType.equalsIgnoreCase(""))
				{
					try
					{
						if (SdkConfig.errorLoggingEnabled)
							ErrorReporter.sendStoredErrors();
					} catch (Exception e){}
					launchNextActivity2(20, isExpanded);
				}
			}
			else
			{
				if (adHtmlCache.length() > 1)
					AdDatabase.getInstance().saveImpression(adHtmlCache, zoneId);
				AdState.resetState();
				AdState.resetCounters();
				// One specific host package skips image and HTML interstitials and moves on with
				// code 20.
				if (!AppInfo.getInstance().getPackageName(SdkConfig.context).equalsIgnoreCase("com.gaana"))
					displayInterstitial2(zoneId, isExpanded, bannerString);
				else launchNextActivity2(20, isExpanded);
			}
		} catch (Exception e) 
		  {
			ErrorReporter.report(e.toString(), "displayBanner()", "", "", "", "", "DisplayAds", 0);
		  }
		
		if (adType.equalsIgnoreCase("mraid") && !isExpanded)
		{
			// mraidState 1 marks an MRAID display as underway; a second full-screen request while
			// it is 1 moves on with code 20 instead of opening another.
			if (AdWebView.mraidState != 1)
			{
				AdWebView.mraidState = 1;
				if (adHtmlCache.length() > 1)
					AdDatabase.getInstance().saveImpression(adHtmlCache, zoneId);
				if (this.adFolderPath.contains("file://"))
				{
					String folderPath = this.adFolderPath;
					this.adFolderPath = new StringBuilder(String.valueOf(folderPath)).append("mraid/index.html").toString();
				}
				else
					this.adFolderPath = "file://" + this.adFolderPath + "mraid/index.html";
				// The previous MRAID view is released before it is replaced.
				if (mraidView != null)
					mraidView.release();
				mraidView = new AdWebView(SdkConfig.context, this.adFolderPath, adLocation, isExpanded);
				displayInterstitial(mraidView, isExpanded, zoneId);
			}
			else
			{
				AdWebView.mraidState = 10;
				launchNextActivity2(20, isExpanded);
			}
		}
		else if (adType.equalsIgnoreCase("mraid") && isExpanded)
		{
			AdWebView.mraidState = 1;
			if (adHtmlCache.length() > 1)
				AdDatabase.getInstance().saveImpression(adHtmlCache, zoneId);
			if (this.adFolderPath.contains("file://"))
			{
				String folderPath = this.adFolderPath;
				this.adFolderPath = new StringBuilder(String.valueOf(folderPath)).append("mraid/index.html").toString();
			}
			else
				this.adFolderPath = "file://" + this.adFolderPath + "mraid/index.html";
			// The WebView is made on the UI thread, as this branch runs on the native ad's thread.
			final String indexPath = this.adFolderPath;
			runOnUiThread(new Runnable() {
				public void run()
				{
					if (mraidView != null)
						mraidView.release();
					mraidView = new AdWebView(SdkConfig.context, indexPath, adLocation, isExpanded);
					displayInterstitial(mraidView, isExpanded, zoneId);
				}
			});
			// mraidState returns to 10 after 3 s, so a later full-screen MRAID request is not
			// refused.
			new Handler(Looper.getMainLooper()).postDelayed(new Thread() {
				@Override
				public void run()
				{
					AdWebView.mraidState = 10;
				}
			}, 3000L);
		}
	}
	
	/**
	 * Places a ready view, usually an MRAID AdWebView. It logs the ad URL and impression or view
	 * tracking, and starts the 100 ms countdown for full-screen ads. It then inserts the view into
	 * adContainer on the UI thread (isExpanded), or into contentLayout with close controls and
	 * logo as the activity content.
	 */
	private void displayInterstitial(final View vw, final boolean isExpanded, String zoneId) 
	{	    		    
	    // MRAID ads get 5 s more than the configured duration: "10000" gives 15000 ms. A value
	    // that is not a number throws here, before anything is logged.
	    displayDuration = Integer.parseInt(SdkConfig.displayDurationText) + 5000;
		loggedAdUrl = adBaseUrl;

		sendLogRequest(loggedAdUrl, "Log", adPosition);		

      	try
      	{
      		// A code below 200 selects the impression event and any other the view event; an empty
      		// or non-numeric code skips both.
      		if (Integer.parseInt(responseCode) < 200)
      			sendMraidTracking(SdkConfig.impressionEventName, adPosition, SdkConfig.impressionEventUrl, loggedAdUrl);
      		else sendMraidTracking(SdkConfig.viewEventName, adPosition, SdkConfig.viewEventUrl, loggedAdUrl);		      		    		   
      	} catch (Exception e){}	
      	
		// Only one countdown timer runs at a time; it ticks every 100 ms starting now.
		if (!isExpanded && refreshTimer == null) 
		{
		    try
		    {
			    refreshTimer = new Timer();
			    refreshTimer.scheduleAtFixedRate(new SplashCountdownTask(), 0L, 100L);
		    } catch (Exception e) 
			    {
		    	ErrorReporter.report(e.toString(), "displayInterstitial()", "", "", "", "", "DisplayAds", 0);
			    }
		}
		
		if (isExpanded)	
		{
			try
			{
		    	runOnUiThread(new Runnable() {
		    		
		    		public void run()
		    		{	
						// With contentLayout present, the ad goes into rootLayout together with
						// the header layer and footer bar, replacing everything in adContainer;
						// otherwise the view is added to adContainer on its own.
						if (contentLayout != null)
						{
							try
							{
								if (bottomBar != null) 
								{
									bottomBar.setVisibility(View.VISIBLE);
									extraImage.setVisibility(View.INVISIBLE);
			      					bannerLayout2.setVisibility(View.INVISIBLE);
								}
							} catch (Exception e1){}
										
				    		contentLayout.setVisibility(View.VISIBLE);		   								
		    				adLayoutParams = new RelativeLayout.LayoutParams(adWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    				adLayoutParams.setMargins(0, 0, 0, 0);
		    				adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		    				vw.setLayoutParams(adLayoutParams);
		    				// Id 4 is given to the main ad view in every display path.
		    				vw.setId(4);
		    				contentLayout.addView(vw);
		    				
		    				if (!SdkConfig.hideContentLayer)
		    					contentLayout.addView(contentLayerOne);
		    				
		    				contentLayout.addView(bottomBar);
		    				rootLayout.addView(contentLayout);
		    				
		    				adContainer.removeAllViews();
		    				adContainer.addView(rootLayout);	
		    				scheduleSkipButton(isExpanded);
		    				
		    			    new Thread(new Runnable()
		    			    {
		    			        public void run()
		    			        {
		    						AlberenAdSDK.notifyVideoEvent("vs"); 
		    			        }
		    			    }).start(); 						    				
		    			}
		    			else 
		    			{
		    			  	adLayoutParams = new RelativeLayout.LayoutParams(adWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			  	adLayoutParams.setMargins(0, 0, 0, 0);
		    			  	adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		    				
		    				vw.setLayoutParams(adLayoutParams);
		    				vw.setId(4);	    				
		    				adContainer.addView(vw);
		    			}										
		    		}	        			    			        	
				});		    				    		
			} catch (Exception e) {e.printStackTrace();}		          								    		
		}else 
		  {			
			// Full-screen placement uses the centered square adLayoutParams from addPositionRule.
			vw.setLayoutParams(adLayoutParams);
			vw.setId(4);
			contentLayout.addView(vw);
		
			if (altControlsEnabled) 
			{
				contentLayout.addView(primaryButton);
				contentLayout.addView(secondaryButton);
				primaryButton.setVisibility(View.VISIBLE);
			} else 
				{
					contentLayout.addView(topImageView);
					contentLayout.addView(bottomImageView);
					topImageView.setVisibility(View.VISIBLE);
				}
			
			// "blank" hides branding; "logo" adds the image and any other text adds the TextView,
			// at the top for "LTop" and at the bottom otherwise.
			if (!SdkConfig.logoText.equalsIgnoreCase("blank")) 
			{
		      	if(SdkConfig.logoText.equalsIgnoreCase("logo"))
		      	{
		      		if(SdkConfig.logoPosition.equalsIgnoreCase("LTop"))
		      			contentLayout.addView(logoTopImage);
		      		else contentLayout.addView(logoBottomImage);
		      	}else 
	      			{
		      			if(SdkConfig.logoPosition.equalsIgnoreCase("LTop"))
		      				contentLayout.addView(textAdTop);
		      			else contentLayout.addView(bottomLogoText);
				    }
			}							
			try 
			{
				// 0 and 8 are View.VISIBLE and View.GONE.
				if(SdkConfig.logoPosition.equalsIgnoreCase("LBottom"))
				    setLogoVisibility(0, 8);
				else
					setLogoVisibility(8, 0);
				
				if (contentLayout != null) 
					setContentView(contentLayout);
			} catch (Exception ignore) {}
		  }			    	 
	
		// Banner placements add the logo chosen by the same rules; an addView failure here is
		// ignored.
		if (adLocation.equalsIgnoreCase("banner"))
		{
			try
			{
				if (!SdkConfig.logoText.equalsIgnoreCase("blank"))
				{
					if (SdkConfig.logoText.equalsIgnoreCase("logo")) {
						if (SdkConfig.logoPosition.equalsIgnoreCase("LTop"))
							contentLayout.addView(logoTopImage);
						else contentLayout.addView(logoBottomImage);
					} else 
					  {
						if (SdkConfig.logoPosition.equalsIgnoreCase("LTop"))
							contentLayout.addView(textAdTop);
						else contentLayout.addView(bottomLogoText);
					  }
				}
			} catch (Exception ignore) {}
		}
	}	




	/**
	 * Builds and starts a video ad. A new VideoView is made, showVideo2 sets up playback, and
	 * full-screen ads get four overlay layers of mute icons and countdown labels, with only the
	 * layers for the current orientation and logo position visible. Inline ads instead take the
	 * container's size and go into rootLayout inside adContainer.
	 */
	@SuppressLint("NewApi")
	public  void displayVideo2(final String adZoneId,boolean isNativeTrue)
	{
		try
		{
			// Any failure here, such as a footer not built yet, is ignored so video setup
			// continues.
			bottomBar.setVisibility(View.VISIBLE);
			
		}
		catch(Exception pausException)
		{
		}

		try
		{
			// "native" for inline ads, otherwise the current position, is used as the log
			// location.
			String adtype="banner";
			if(isNativeTrue)
			{		
				adtype="native";
			}
			else
			{
				adtype=adPosition;
			}

			// Source "2" also logs its configured event with the zone id.
			if(SdkConfig.adSource.equalsIgnoreCase("2"))
			{
					sendLogRequest(SdkConfig.trackingBaseUrl+"&en="+SdkConfig.eventName+"&zid="+adZoneId, "", adtype);
			}

			SdkConfig.mediaType="video";
			SdkConfig.videoPlaying=true;
			if(audioUrl.contains("file://")==false)
			{

				audioUrl="file://"+audioUrl;
			}


			// A new VideoView on every call; onPause, onStart and onViewClicked test videoView's
			// type to tell video ads from web ads.
			videoView=new VideoView(appContext);


			// Landscape is forced once per activity; orientationLocked stops it being requested
			// again.
			if(landscapeRequested && !orientationLocked)
			{
				orientationLocked=true;
				try
				{  
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				catch(Exception adException)
				{
					ErrorReporter.report(adException.toString(), "displayVideo", adPixelUrl, SdkConfig.sdkVersion, adId2, "", "displayAds", 1420);

				}
			}
			try
			{
				showVideo2(isNativeTrue);

			}
			catch(Exception adException)
			{
				ErrorReporter.report(adException.toString(), "displayVideo", adPixelUrl, SdkConfig.sdkVersion, adId2, "", "DisplayAds", 1455);

			}

			if(!isNativeTrue)
			{ 


				try
				{
					if(SdkConfig.fullScreenEnabled)
					{
						addVideoViews();

					}
					else if(!landscapeRequested)
					{
						addVideoViews();
					}
					else
					{	
						addVideoViews();		
					}
				}
				catch(Exception adException)
				{

					ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
				}


				// Layer two holds a countdown and a mute icon, aligned with the top of the video;
				// landscape shows it for bottom logo positions.
				adLayerTwo=new RelativeLayout(appContext);

				RelativeLayout.LayoutParams linearParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The video's id is 4, set in addVideoViews before this rule refers to it.
				linearParams.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
				// All sizes and offsets here scale with screenSize through integer division. For
				// example, screenSize=1000 gives a top margin of 58, a right margin of 40 and
				// icons of 50x50. A screenSize below 20 makes the icons 0x0.
				linearParams.setMargins(0, screenSize/17, screenSize/25, 5);
				adLayerTwo.setLayoutParams(linearParams);

				// Each matching position adds its own rules; a position not listed leaves the icon
				// at the layer's top left.
				RelativeLayout.LayoutParams TparamsBarLayerTwo=new RelativeLayout.LayoutParams(screenSize/20, screenSize/20);

				if(SdkConfig.logoPosition.equalsIgnoreCase("bottomleft"))
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					TparamsBarLayerTwo.setMargins(0, 0,0, 0);

				}

				if(SdkConfig.logoPosition.equalsIgnoreCase("bottomcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LBottom") )
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					TparamsBarLayerTwo.setMargins(screenSize/15, 0,0, 0);

				}

				if(SdkConfig.logoPosition.equalsIgnoreCase("topright"))
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					TparamsBarLayerTwo.setMargins(screenSize/15, 0,0, 0);

				}

				if(SdkConfig.logoPosition.equalsIgnoreCase("topcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LTop") )
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					TparamsBarLayerTwo.setMargins(screenSize/15, 0,0, 0);

				}

				countdownText4=new TextView(appContext);
				countdownText4.setBackgroundDrawable(ControlIcon.RedTimeRemaining.getDrawable(appContext));
				countdownText4.setTextColor(Color.WHITE);

				if(isNativeTrue)
				{
					countdownText4.setTextSize(11);
					countdownText4.setPadding(7 , 1, 2, 4);
				}
				else
				{
					countdownText4.setTextSize(15);
					countdownText4.setPadding(9 , 6, 0, 2);
				}

				countdownText4.setLayoutParams(TparamsBarLayerTwo);		
				adLayerTwo.addView(countdownText4);

				RelativeLayout.LayoutParams TparamsBarLayerTwo1=new RelativeLayout.LayoutParams(screenSize/20, screenSize/20);

				if(SdkConfig.logoPosition.equalsIgnoreCase("bottomleft"))
				{
					TparamsBarLayerTwo1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					TparamsBarLayerTwo1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo1.setMargins(0, 0,screenSize/16, 0);
				}

				// Layer two's mute icon goes bottom-left for the centered and "L" positions. For
				// "bottomleft" it goes bottom-right, offset by screenSize/16.
				if(SdkConfig.logoPosition.equalsIgnoreCase("bottomcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LBottom") ||  SdkConfig.logoPosition.equalsIgnoreCase("LTop") 
						|| SdkConfig.logoPosition.equalsIgnoreCase("topcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LTop")
						 )
				{
					TparamsBarLayerTwo1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					TparamsBarLayerTwo1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo1.setMargins(10, 0,0, 0);

				}

				muteIconTop=new ImageView(appContext);
				muteIconTop.setImageDrawable(ControlIcon.UnMute.getDrawable(appContext));
				muteIconTop.setLayoutParams(TparamsBarLayerTwo1);
				adLayerTwo.addView(muteIconTop);

				contentLayout.addView(adLayerTwo);


				// Layer four holds a gray countdown label and a mute icon, shifted 70 px up by
				// setY when SDK_INT is 16 or more; setBarsVisibility keeps it hidden.
				adLayerFour=new RelativeLayout(appContext);

				RelativeLayout.LayoutParams linearParams1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				linearParams1.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
				linearParams1.setMargins(0, screenSize/30, screenSize/25, 5);

				try
				{
					if (android.os.Build.VERSION.SDK_INT >= 16)
					{
						adLayerFour.setY(-70.0f);
					}
				}
				catch(Exception adException)
				{

					ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
				}		


				adLayerFour.setLayoutParams(linearParams1);

				RelativeLayout.LayoutParams rparams1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rparams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				countdownLabel=new TextView(appContext);

				countdownLabel.setTextColor(Color.GRAY);
				countdownLabel.setTextSize(10);
				
				try
				{
					if (android.os.Build.VERSION.SDK_INT >= 16)
					{
						countdownLabel.setX(-10.0f);
					}
				}
				catch(Exception adException)
				{

					ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
				}		

				countdownLabel.setLayoutParams(rparams1);

				adLayerFour.addView(countdownLabel);


				RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams( screenSize/20, screenSize/20);

				params2.addRule(RelativeLayout.ALIGN_BASELINE, countdownLabel.getId());
				params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				bottomLeftImage=new ImageView(appContext);
				bottomLeftImage.setImageDrawable(ControlIcon.UnMute.getDrawable(appContext));
				
				try
				{
					if (android.os.Build.VERSION.SDK_INT >= 16)
					{
						bottomLeftImage.setX(10.0f);
					}
				}
				catch(Exception adException)
				{

					ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
				}		

				bottomLeftImage.setLayoutParams(params2);

				adLayerFour.addView(bottomLeftImage);

				contentLayout.addView(adLayerFour);


				{
					// Layer one sits below the video with a mute icon and a countdown; it is the
					// only layer shown in portrait.
					adLayerOne=new RelativeLayout(appContext);

					RelativeLayout.LayoutParams linearParams2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					linearParams2.addRule(RelativeLayout.BELOW, videoView.getId());

					if(SdkConfig.logoPosition.equalsIgnoreCase("bottomleft"))
					{
						linearParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, videoView.getId());	
					}

					if(isNativeTrue)
					{
						linearParams2.setMargins(5,  screenSize/50, 5, 5);
					}

					try
					{
						if (android.os.Build.VERSION.SDK_INT >= 16)
						{
							adLayerOne.setY(-70.0f);
						}
					}
					catch(Exception adException)
					{

						ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
					}		


					adLayerOne.setLayoutParams(linearParams2);

					// Inline ads size these icons from adWidth2/15 instead of screenSize/20:
					// adWidth2 720 gives 48 px.
					RelativeLayout.LayoutParams TparamsBarLayerOne=new RelativeLayout.LayoutParams( screenSize/20, screenSize/20);

					if(isNativeTrue)
					{						
						TparamsBarLayerOne=new RelativeLayout.LayoutParams( adWidth2/15, adWidth2/15);
					}

					if(SdkConfig.logoPosition.equalsIgnoreCase("bottomleft"))
					{
						TparamsBarLayerOne.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						TparamsBarLayerOne.setMargins(0, 0,screenSize/13,5);
					}
					else
					{
						TparamsBarLayerOne.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					}

					muteIconMiddle=new ImageView(appContext);
					muteIconMiddle.setImageDrawable(ControlIcon.UnMute.getDrawable(appContext));
					
					try
					{
						if (android.os.Build.VERSION.SDK_INT >= 16)
						{
							muteIconMiddle.setX(15.0f);
						}
					}
					catch(Exception adException)
					{

						ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
					}		

					muteIconMiddle.setLayoutParams(TparamsBarLayerOne);

					adLayerOne.addView(muteIconMiddle);

					RelativeLayout.LayoutParams TparamsBarLayerOne1=new RelativeLayout.LayoutParams( screenSize/20, screenSize/20);
					// padding follows the icon size so the countdown can sit to the icon's right.
					int padding=screenSize/20;

					if(isNativeTrue)
					{						
						TparamsBarLayerOne1=new RelativeLayout.LayoutParams( adWidth2/15, adWidth2/15);
						padding=adWidth2/15;

					}

					if(SdkConfig.logoPosition.equalsIgnoreCase("bottomleft"))
					{					
						TparamsBarLayerOne1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,muteIconMiddle.getId());
						TparamsBarLayerOne1.setMargins(0, 0,0,2);
					}
					else
					{
						// Outside "bottomleft", the countdown sits past the mute icon plus 20px.
						// For example, screenSize=1000 gives a left margin of 70.
						padding =padding+20;
						TparamsBarLayerOne1.setMargins(padding, 0,0,0);
					}

					countdownText1=new TextView(appContext);
					countdownText1.setBackgroundDrawable(ControlIcon.RedTimeRemaining.getDrawable(appContext));
					countdownText1.setTextColor(Color.WHITE);

					if(isNativeTrue)
					{
						countdownText1.setTextSize(10);
					}
					else
					{
						countdownText1.setTextSize(15);

					}

					countdownText1.setGravity(Gravity.CENTER);
					countdownText1.setLayoutParams(TparamsBarLayerOne1);

					adLayerOne.addView(countdownText1);

					contentLayout.addView(adLayerOne);

				}

				// Layer three sits at the bottom with a mute icon and a countdown; landscape shows
				// it for top logo positions. The countdown's left margin of screenSize/20+20
				// clears the icon: 70 px when screenSize is 1000.
				adLayerThree=new RelativeLayout(appContext);

				RelativeLayout.LayoutParams linearParams3=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				linearParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				linearParams3.setMargins(5,  screenSize/42, 5, 10);

				adLayerThree.setLayoutParams(linearParams3);

				RelativeLayout.LayoutParams rparams=new RelativeLayout.LayoutParams( screenSize/20, screenSize/20);
				rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


				bottomRightImage=new ImageView(appContext);
				bottomRightImage.setImageDrawable(ControlIcon.UnMute.getDrawable(appContext));
				
				try
				{
					if (android.os.Build.VERSION.SDK_INT >= 16)
					{
						bottomRightImage.setX(10.0f);
					}
				}
				catch(Exception adException)
				{

					ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
				}		

				bottomRightImage.setLayoutParams(rparams);

				adLayerThree.addView(bottomRightImage);


				RelativeLayout.LayoutParams rparams2=new RelativeLayout.LayoutParams( screenSize/20, screenSize/20);
				rparams2.setMargins(screenSize/20+20, 0,0,0);
				countdownText2=new TextView(appContext);
				countdownText2.setTextColor(Color.WHITE);

				if(isNativeTrue)
				{
					countdownText2.setTextSize(10);
				}
				else
				{
					countdownText2.setTextSize(15);
				}

				countdownText2.setGravity(Gravity.CENTER);

				countdownText2.setBackgroundDrawable(ControlIcon.RedTimeRemaining.getDrawable(appContext));

				countdownText2.setLayoutParams(rparams2);

				adLayerThree.addView(countdownText2);

				contentLayout.addView(adLayerThree);


				if(!isNativeTrue)
				{
					// Full-screen ads read the live orientation; inline ads keep the value from
					// getScreenOrientation2.
					currentOrientation =getResources().getConfiguration().orientation;
				}

				// Portrait shows only layer one. Landscape shows layer three for top positions or
				// layer two for bottom ones, and any other position leaves all four layers visible
				// as built.
				if (currentOrientation==Configuration.ORIENTATION_PORTRAIT)
				{
					setBarsVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
				}
				else 
				{
					if(SdkConfig.logoPosition.equalsIgnoreCase("topleft") || SdkConfig.logoPosition.equalsIgnoreCase("topcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LTop") 
							)
					{
						setBarsVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
						adLayerTwo.setVisibility(View.GONE);
					}
					else if(SdkConfig.logoPosition.equalsIgnoreCase("bottomleft") || SdkConfig.logoPosition.equalsIgnoreCase("bottomcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LBottom") 
							)
					{
						setBarsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
					}
				}

				setMuteButtonListeners();	
			}

			try
			{
				// Inline: the container takes the ad's size (adWidth2 by videoHeight), centered,
				// and the video sits in contentLayerThree with the header layer and footer bar.
				// Full-screen: contentLayout becomes the activity content.
				if(isNativeTrue)
				{

					containerParams = new RelativeLayout.LayoutParams(adWidth2, videoHeight);
					// -1 equals RelativeLayout.TRUE for these rules.
					containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
					containerParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					contentLayout.setLayoutParams(containerParams);

					RelativeLayout.LayoutParams rototo=new RelativeLayout.LayoutParams( 
							adWidth2, videoHeight);
					rototo.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					rototo.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
					rototo.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					videoView.setLayoutParams(rototo);
					videoView.setId(4);
					contentLayerThree.addView(videoView);
					contentLayout.addView(contentLayerThree);
					if(SdkConfig.hideContentLayer==false)
					{
						contentLayout.addView(contentLayerOne);
					}

					contentLayout.addView(bottomBar);

				}
				else
				{ 
					if(contentLayout!=null)
					{
						setContentView(contentLayout);
					}	

				}

				if(isNativeTrue)
				{
					// Replaces whatever the host had in adContainer with this ad's frame.
					adContainer.removeAllViews();
					rootLayout.addView(contentLayout);
					adContainer.addView(rootLayout);
				}

			}
			catch(Exception adException)
			{

				ErrorReporter.report(adException.toString(), "displayVideo", adPixelUrl, SdkConfig.sdkVersion, adId2, "", "DisplayAd", 1778);
			}
			// Sets muted after the views exist; onVideoPrepared reads it later, when the player is
			// ready.
			setMuteFromServer2();
		}
		catch(Exception adException)
		{
			ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
		}

	}
	
	/**
	 * Arguments are in layer order one, three, four, two; layers not built yet are skipped.
	 */
	private void setBarsVisibility(int one, int three, int four, int two) {
        if (adLayerOne != null) {
            adLayerOne.setVisibility(one);
        }
        if (adLayerThree != null) {
            adLayerThree.setVisibility(three);
        }
        if (adLayerFour != null) {
            adLayerFour.setVisibility(four);
        }
        if (adLayerTwo != null) {
            adLayerTwo.setVisibility(two);
        }
    }
	
	/**
	 * Adds the video with the square adLayoutParams, both close controls of the current mode and,
	 * unless branding is "blank", one logo view. A view can have only one parent, so this runs
	 * once per contentLayout.
	 */
	private void addVideoViews() 
	{
	    videoView.setLayoutParams(adLayoutParams);
	    videoView.setId(4);
	    contentLayout.addView(videoView);
	    if (altControlsEnabled) {
	        contentLayout.addView(primaryButton);
	        contentLayout.addView(secondaryButton);
	    } else {
	        contentLayout.addView(topImageView);
	        contentLayout.addView(bottomImageView);
	    }
	    if (!SdkConfig.logoText.equalsIgnoreCase("blank")) {
	        if (SdkConfig.logoText.equalsIgnoreCase("logo")) {
	            if (SdkConfig.logoPosition.equalsIgnoreCase("LTop")) {
	                contentLayout.addView(logoTopImage);
	            } else {
	                contentLayout.addView(logoBottomImage);
	            }
	        } else {
	            if (SdkConfig.logoPosition.equalsIgnoreCase("LTop")) {
	                contentLayout.addView(textAdTop);
	            } else {
	                contentLayout.addView(bottomLogoText);
	            }
	        }
	    }
	}
	
	/**
	 * Wires the four overlay mute icons to the same toggle: each click flips muted, updates every
	 * icon through updateMuteState and sends the mute or unmute tracker. A per-ad tracker shorter
	 * than 5 characters is replaced by the SDK default, and only URLs longer than 10 characters
	 * are sent.
	 */
	private void setMuteButtonListeners() 
	{
		try {
			muteIconMiddle.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					if (muted) {
						updateMuteState(ControlIcon.Mute.getDrawable(appContext), false, 0);
						if (adTheme.length() < 5) {
							adTheme = SdkConfig.muteTrackingUrl;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.unmuteTrackingUrl;
						}
						if (adLabel.length() > 10) {
							sendLogRequest(adLabel, "", "");
						}
					}
				}
			});

			bottomLeftImage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					if (muted  ) 
					{
						updateMuteState(ControlIcon.Mute.getDrawable(appContext), false, 0);
						if (adTheme.length() < 5) {
							adTheme = SdkConfig.muteTrackingUrl;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.unmuteTrackingUrl;
						}
						if (adLabel.length() > 10) {
							sendLogRequest(adLabel, "", "");
						}
					}

				}
			});

			muteIconTop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (muted ) {
						updateMuteState(ControlIcon.Mute.getDrawable(appContext), false, 0);
						if (adTheme.length() < 5) {
							adTheme = SdkConfig.muteTrackingUrl;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.unmuteTrackingUrl;
						}
						if (adLabel.length() > 10) {
							sendLogRequest(adLabel, "", "");
						}
					}
					
				}
		 });

			bottomRightImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (muted) {
						updateMuteState(ControlIcon.Mute.getDrawable(appContext), false, 0);
						if (adTheme.length() < 5) {
							adTheme = SdkConfig.muteTrackingUrl;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.unmuteTrackingUrl;
						}
						if (adLabel.length() > 10) {
							sendLogRequest(adLabel, "", "");
						}
					}

				}
			});
		} catch (Exception adException) {
			ErrorReporter.report(adException.toString(), "muteButtonListener()", "", "", "", "", "DisplayAds", 0);
		}

	}
	/**
	 * Keeps all four overlay icons in step and applies the volume to mediaPlayer, which
	 * onVideoPrepared sets; it must run after the video is prepared.
	 */
	private void updateMuteState(Drawable drawable, boolean isMuted, int volume) {
	    muteIconMiddle.setImageDrawable(drawable);
	    bottomRightImage.setImageDrawable(drawable);
	    bottomLeftImage.setImageDrawable(drawable);
	    muteIconTop.setImageDrawable(drawable);
	    muted = isMuted;
	    mediaPlayer.setVolume(volume, volume);
	}

	// Builds the MRAID tracking URL from the banner and zone ids found in the ad's query string
	private void sendMraidTracking(String event, String bannerLocation, String unique, String adTagUrl)
	{
		// adTagUrl must contain '?': otherwise split("\\?")[1] throws
		// ArrayIndexOutOfBoundsException, which the callers' catch blocks take.
		String bannerIdParam="";
		String zoneIdParam="";
		// The query is split again on every pass, and the last parameter containing "bannerid" or
		// "zoneid" wins; "a?bannerid=7&zoneid=3" yields "bannerid=7" and "zoneid=3".
		for (int i = 0; i < adTagUrl.split("\\?")[1].split("\\&").length; i++)
		{
			String queryParam=adTagUrl.split("\\?")[1].split("\\&")[i];
			if (queryParam.contains("bannerid"))
			{
				bannerIdParam=queryParam;
			}
			if (queryParam.contains("zoneid"))
			{
				zoneIdParam=queryParam;
			}
		}
		// Fills the template by plain text replacement: "bid=000&zid=0000&me=open&bl=&unique=1"
		// becomes "bannerid=7&zoneid=3&event=E&bl=mid&unique=U" for event E, location mid and
		// unique U; placeholders missing from the template are skipped without error.
		String trackingUrl=SdkConfig.mraidTrackingUrl.replace("bid=000", bannerIdParam).replace("zid=0000", zoneIdParam).replace("me=open", "event="+event)
				.replace("bl=", "bl="+bannerLocation).replace("unique=1", "unique="+unique);
		sendLogRequest(trackingUrl+"&"+SdkConfig.trackingParams, "MraidTracking", bannerLocation);
	}
	
	
	/**
	 * Shows an image, zipped-HTML or template ad for the current audioUrl. It first removes and
	 * tracks the ad through the source-specific path and logs it. htmlPath creatives are then
	 * fetched by AdFetchTask or Base64-decoded in place, and image files are wrapped in a
	 * full-width img page. With no media, a non-clickable ad with a template URL shows that URL's
	 * image. Pages reach showBanner through postEcardBanner.
	 */
	public  void displayInterstitial2(final String adZoneId, final boolean isNativeTrue ,String baseUrl)
	{
		try
		{
			if(bottomBar!=null)
			{
				bottomBar.setVisibility(View.VISIBLE);
				extraImage.setVisibility(View.INVISIBLE);
				bannerLayout2.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e)
		{
		}
		
		try
		{
			
			// Full-screen ads reset AdState; inline ones keep it.
			if(!isNativeTrue)
			{
				AdState.reset();
			}
			adUrl=adBaseUrl;
			if(SdkConfig.adSource.equalsIgnoreCase("2"))
			{
				hitMeditionAndRemoveBanner2();
			}
			else
			{
				hit79MeditionAndRemoveBanner2();
			}
			String adtype="banner";
			if(isNativeTrue)
			{		
				adtype="native";
			}
			else
			{
				adtype=adPosition;
			}
			
			sendLogRequest(adBaseUrl, "Log", adtype);
			if(audioUrl.equals("")==false && audioUrl.equalsIgnoreCase("file://")==false )
			{
				SdkConfig.videoPlaying=true;
				
				// htmlPath creatives disable clicks and the click URL, and get 5 s more display
				// time.
				if(audioUrl.contains("htmlPath"))
				{
					clickDisabled=true;
					adCode="";
								
					displayDuration=Integer.parseInt(SdkConfig.displayDurationText)+5000;
					try
					{	
						String fullBannerZipUrl=audioUrl.split("file://htmlPath-")[1] ;
						Uri pathUri = Uri.parse(fullBannerZipUrl);
						if(pathUri.getScheme() !=null)
						{
							fullBannerZipUrl=fullBannerZipUrl.replace("{bannerlocation}", ""+adLocation);
							// The expanded URL is fetched on a background thread; AdFetchTask
							// posts the result back on the UI thread.
							String bannerUrl=UrlBuilder.build(fullBannerZipUrl, "url");
							new AdFetchTask().execute(bannerUrl,adZoneId,isNativeTrue+"");

						}
						else
						{						
							
							byte[] byte_array = Base64.decode(fullBannerZipUrl, Base64.DEFAULT);
							String adTag =new String(byte_array);
							
							// Decoded HTML gets its {bannerlocation} placeholder filled before
							// display.
							adTag=adTag.replace("{bannerlocation}", ""+adtype);
							adTag=	UrlBuilder.build(adTag, "html");	
							postEcardBanner(false, adTag, isNativeTrue, baseUrl);   
							
							if(SdkConfig.adSource.equalsIgnoreCase("2"))
							{				
									sendLogRequest(SdkConfig.trackingBaseUrl+"&en="+SdkConfig.eventName+"&zid="+adZoneId, "",adtype);
							}
						}
	
					}
					catch(Exception e)
					{
						ErrorReporter.report(e.toString(), "displayInterstitial", adPixelUrl, SdkConfig.sdkVersion, adId2, "", "DisplayAds", 1946);
					}
	
				}
				else
				{
					// Plain image files use the configured duration with no extra time.
					displayDuration=Integer.parseInt(SdkConfig.displayDurationText);
					
					if(audioUrl.contains("file://")==false)
					{
						audioUrl="file://"+audioUrl;
					}
					// width='100%' scales the image to the WebView's width.
					String adHtml="<html><head><script></script></head><body style='text-align: center;  padding-left: 1px; padding-right: 1px; margin:0px; vertical-align: center;'> <img src ='"+audioUrl+"' width='100%' /></body></html>";
					postEcardBanner(false, adHtml, isNativeTrue, baseUrl);
				}
			}
			else
			{
				// Only ads flagged as not clickable use the template image.
				if( AdConfig.getInstance().getClickableFlag().equalsIgnoreCase("false"))
				{
					if(AdConfig.getInstance().getTemplateUrl().equalsIgnoreCase("")==false)
					{	String adHtml=AdConfig.getInstance().getTemplateUrl().replace("{bannerlocation}", ""+adLocation);
						String templateImageUrl = UrlBuilder.build(adHtml, "url");
						
						
						displayDuration=Integer.parseInt(SdkConfig.displayDurationText);
						if(audioUrl.contains("file://")==false)
						{
							audioUrl="file://"+audioUrl;
						}
						adHtml="<html><head><script></script></head><body style='text-align: center;  padding-left: 1px; padding-right: 1px; margin:0px; vertical-align: center;'> <img src ='"+templateImageUrl+"' width='100%' /></body></html>";
						postEcardBanner(false, adHtml, isNativeTrue, baseUrl);
					}
				}
			}
		}
		catch(Exception adException)
		{
			
		}
		
	}




	
	/**
	 * Configures nativeWebView for a page from postEcardBanner and puts it on screen. A touch
	 * counts as a click only when down and up fall within 20 dp. A URL load also gets the JS
	 * bridge and sends http links outside. Full-screen use starts the countdown, places the view
	 * below the close control and sets contentLayout as content; inline use puts it in rootLayout
	 * inside adContainer.
	 */
	private void showBanner(boolean loadAsUrl, String content, final boolean inline, String mediaPath) 
	{
		if (!AppInfo.getInstance().getPackageName(SdkConfig.context).equalsIgnoreCase("com.gaana")) {
			
		if (!clickDisabled) {
			// The listener is attached unless touch is disabled and the ad is clickable at the
			// same time.
			if (!isTouchDisabled || !clickable){
				nativeWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{

						try {
						// 20 dp in pixels: density 2.0 gives a 40 px slop, so a finger that moves
						// 30 px in both directions still counts as a tap.
						touchSlop = 20 * SdkConfig.context.getResources().getDisplayMetrics().density;
						switch
						(event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								touchDownX = event.getX();
								touchDownY = event.getY();
								break;
							case MotionEvent.ACTION_UP:
								touchUpX = event.getX();
								touchUpY = event.getY();
								float xDiff = Math.abs(touchUpX - touchDownX);
								float yDiff = Math.abs(touchUpY - touchDownY);

								// check if it is click rather than scroll
								if (xDiff < touchSlop && yDiff < touchSlop) {
									handleTouch(v, inline, "banner", event);
								}
								break;
							default:
								break;
						}

						}catch(Exception e)
						{
						}
						// Returning true consumes every touch, so the page itself neither scrolls
						// nor receives clicks.
						return true;
					}
				});
			}
		}
		nativeWebView.setBackgroundColor(0);
		nativeWebView.getSettings().setUseWideViewPort(false);
		nativeWebView.getSettings().setLayoutAlgorithm
		(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		nativeWebView.getSettings().setJavaScriptEnabled(true);
		nativeWebView.setVerticalScrollBarEnabled(false);
		nativeWebView.setHorizontalScrollBarEnabled(false);

		if (!loadAsUrl) {
			// HTML content loads with an empty base URL, so relative references in it have no site
			// to resolve against.
			nativeWebView.loadDataWithBaseURL("", content , "text/html", "UTF-8", "");
			contentLayout.setVisibility(View.VISIBLE);
		} else {

			contentLayout.setVisibility(View.VISIBLE);
			// CookieSyncManager keeps WebView cookies in sync on older releases.
			CookieSyncManager.createInstance(appContext);
			CookieSyncManager.getInstance().startSync();
			nativeWebView.loadUrl(content);
			nativeWebView.addJavascriptInterface(new AdJsBridge(appContext), "Android");
			nativeWebView.setWebViewClient(new WebViewClient()
			{

				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
				}


				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					boolean returnFlag = false;
					// Open links in new browser
					if (url != null) {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						// Only http(s) links that some app can open are handed off; returning
						// false lets the WebView load anything else itself.
						if (LinkUtils.isHttpUrl(url) && LinkUtils.canHandle(appContext, intent)) {
							startActivity(intent);
							returnFlag = true;
						}
					}
					return returnFlag;
				}


				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);

				}


				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);

				}
			});

			nativeWebView.setWebChromeClient(new WebChromeClient()
			{
				public void onProgressChanged(WebView view, int progress)
				{
					try {
						// Activities and WebViews measure progress with different scales.
						setTitle("Loading...");
						// 57% page progress becomes 5700 on the activity's 0–10000 scale.
						setProgress(progress * 100);

						if (progress == 100)
							setTitle(view.getUrl());
					}catch(Exception e){
					}
				}
			});
		}
		} else {
			launchNextActivity2(20, inline);
		}

		// part to set timer on ad
		if (!inline && refreshTimer == null) {
			try {
				refreshTimer = new Timer();
				refreshTimer.scheduleAtFixedRate(new SplashCountdownTask(), 0, (long)100);
			} catch (Exception e) {
				ErrorReporter.report(e.toString(), "displayInterstitial()", "", "", "", "", "DisplayAds", 0);
			}


		}
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (!inline) {
			adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			if (altControlsEnabled)
				adLayoutParams.addRule(RelativeLayout.BELOW, primaryButton.getId());
			else
				adLayoutParams.addRule(RelativeLayout.BELOW, topImageView.getId());
			// Top margin derives from screenSize: screenSize 600 gives a 100 px top margin.
			adLayoutParams.setMargins(1, screenSize / 6 , 1, 0);

		}
		// end of part

			try {
				// remove video player
				if (mediaPath.length()>10)
					contentLayout.removeView((VideoView)videoView);
			}catch (Exception e) {
			}

			// add web view to content layout
		try {

			// This uses the local adLayoutParams built above, which shadows the field of the same
			// name.
			contentLayout.addView(nativeWebView, adLayoutParams);

			try {
				if (inline) {
					if (!SdkConfig.hideContentLayer)
						contentLayout.addView(contentLayerOne);
					contentLayout.addView(bottomBar);
					rootLayout.addView(contentLayout);
					adContainer.removeAllViews();
					adContainer.addView(rootLayout);
				} else {
					// add control buttons and branding to content layout
					if (altControlsEnabled) {
						contentLayout.addView(primaryButton);
						contentLayout.addView(secondaryButton);
					} else {
						contentLayout.addView(topImageView);
						contentLayout.addView(bottomImageView);
					}
					if(!SdkConfig.logoText.equalsIgnoreCase("blank"))
					{
						if(SdkConfig.logoText.equalsIgnoreCase("logo"))
						{
							if(SdkConfig.logoPosition.equalsIgnoreCase("LTop")) {
								contentLayout.addView(logoTopImage);
							}
							else
							{
								contentLayout.addView(logoBottomImage);
							}
						}
						else{
							if(SdkConfig.logoPosition.equalsIgnoreCase("LTop"))
								contentLayout.addView(textAdTop);
							else
								contentLayout.addView(bottomLogoText);
						}
					}
					if (contentLayout != null)
						setContentView(contentLayout);
				}
			} catch (Exception e) {
				ErrorReporter.report(e.toString(), "displayInterstitial",adPixelUrl, SdkConfig.zoneId, adId2, "", "DisplayAds" ,2170);

			}

			scheduleSkipButton(inline);

			new Thread(new Runnable(){
				public void run() {
					AlberenAdSDK.notifyVideoEvent("vs");
				}
			}).start();

		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "displayInterstitial",adPixelUrl, SdkConfig.zoneId,adId2, "", "DisplayAds",
					2178);

		}
	}

	/**
	 * For source "2": on the UI thread, a VAST creative is removed from the ad store and its id is
	 * tracked; other creatives are left alone.
	 */
	private void hitMeditionAndRemoveBanner2() 
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try {
					if (adCreativeId.equalsIgnoreCase("vast")) {
						AdDatabase.getInstance().removeAd(adHtmlCache);
						AdTracker.getInstance().trackUrl("" + adId2);
					}
				} catch (Exception e) {
					ErrorReporter.report(e.toString(), "hitMeditionAndRemoveBanner()", "", "", "", "", "DisplayAds",2196);
				}
			}
		});
	}

	// Waits for the parsed ad list if needed, then removes and tracks the matching banner
	private void hit79MeditionAndRemoveBanner2() 
	{
		// Runs on its own thread because it may block: if the parsed ad list is not there yet, it
		// sleeps 20 s once and gives up silently if the list is still missing.
		backgroundThread = new Thread(new Runnable() {

			public void run(){
				try {
					if (AdResponseParser.parsedMaps == null) {
						try {
							Thread.sleep(20000);
						} catch (InterruptedException e) {
							ErrorReporter.report(e.toString(), "hit79MeditionAndRemoveBanner()", "", "", "", "", "DisplayAds", 0);
						}
					}
					if (AdResponseParser.parsedMaps != null) {
						for (int i = 0; i < AdResponseParser.parsedMaps.size(); i++) {
							HashMap map = (HashMap) AdResponseParser.parsedMaps.get(i);
							// Matches vBannerId against adHtmlCache, ignoring case; each match
							// removes the ad, marks it seen, flags both creative kinds as pending
							// and passes the map to the tracker.
							if (map.get("vBannerId").toString().equalsIgnoreCase(adHtmlCache)) {
								AdDatabase.getInstance().removeAd(adHtmlCache);
								AdDatabase.getInstance().markAdSeen(adHtmlCache);
								AlberenAdSDK.webCreativePending = true;
								AlberenAdSDK.videoCreativePending = true;
								AdTracker.getInstance().trackAd(map);
							}
						}
					}
				} catch (Exception e) {
					ErrorReporter.report(e.toString(), "hit79MeditionAndRemoveBanner()", "", "", "", "", "DisplayAds", 0);
				}
			}
		});
		backgroundThread.start();
	}

	/**
	 * Shows the video ad
	 */
	public void showVideo2(final boolean inline)
	{
		// Sets up playback on videoView. It removes the ad from the store, resets the five
		// milestone latches and picks the source (the remote URI when the config says so, else the
		// local audioUrl path). It then starts the duration thread and the 1 s countdown scheduler
		// and registers the prepared, completion, error and touch listeners.
		try {
			if (SdkConfig.adSource.equalsIgnoreCase("2"))
				hitMeditionAndRemoveBanner2();
			else
				hit79MeditionAndRemoveBanner2();

			// isPlaying must be true before startVideoDuration2 starts, because its loop ends as
			// soon as isPlaying is false.
			isPlaying = true;
			isAdLoaded = false;
			isAdClicked = false;
			isAdRewarded = false;
			isAdPaused = false;
			isAdMuted = false;

			// "false" for the URL mode plays the remote URL; any other value plays the local path.
			if (AdConfig.getInstance().getVideoUrlMode().equalsIgnoreCase("false")) {

				Uri u = Uri.parse(AdConfig.getInstance().getVideoUrl());
				((VideoView)videoView).setVideoURI(u);
		}
		else {
			((VideoView)videoView).setVideoPath(audioUrl);
		}

		if ((VideoView)videoView != null) {
			startVideoDuration2((VideoView)videoView, inline);

			((VideoView)videoView).requestFocus();
			((VideoView)videoView).start();
			((VideoView)videoView).setZOrderMediaOverlay(true);
			((VideoView)videoView).setClickable(true);
			((VideoView)videoView).setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				public void onPrepared(final MediaPlayer mediaPlayer)
				{
					onVideoPrepared(mediaPlayer, inline);
				}
			});

			((VideoView)videoView).setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				public void onCompletion(final MediaPlayer mediaPlayer)
				{

					Log.e("oncompl ","********");
					// A completion with a follow-up response longer than 5 characters loads that
					// ad, full-screen only, instead of the normal completion; inline follow-ups
					// are loaded at 100% in sendVideoStatusOnRuntime2.
					if((adCtaText.length() > 5)) {
						if(!inline) {
							processAdResponse(adCtaText, inline);
						}
					}
					else
						onVideoCompleted(mediaPlayer, inline, adCtaText);
				}
			});

			((VideoView)videoView).setOnErrorListener(new MediaPlayer.OnErrorListener()
			{

				public boolean onError(final MediaPlayer mediaPlayer, final int int1, final int int2)
				{
					onMediaPlayerError(mediaPlayer, int1, int2, inline);
					// Returning true tells MediaPlayer the error was handled, so the completion
					// listener is not called as well.
					return true;
				}
			});


			// The pool thread ticks once a second; progressHandler moves the work onto the UI
			// thread for updateCountdown.
			scheduler = Executors.newScheduledThreadPool(1);
			scheduler.scheduleWithFixedDelay(new Runnable()
			{
				@Override
				public void run()
				{
					System.currentTimeMillis();
					progressHandler.sendMessage(progressHandler.obtainMessage());
				}
			},
			0, 1000, TimeUnit.MILLISECONDS);

			// The touch listener is skipped only when touch is disabled and the ad is clickable;
			// otherwise a press calls handleTouch, which still waits for clickPending.
			if (!(isTouchDisabled && clickable))
			((VideoView)videoView).setOnTouchListener(new View.OnTouchListener()
			{

				public boolean onTouch(final View view, final MotionEvent motionEvent)
				{
					final int action = motionEvent.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						handleTouch(view, inline, "video", motionEvent);
					}
					return true;
				}
			});

			if (!inline) {
				// The same close-control margin rule as in onConfigurationChanged, applied 200 ms
				// after layout for full-screen ads.
				new Handler().postDelayed(new Thread() {
					public void run() {
					try {
						Display mDisp = getWindowManager()
								.getDefaultDisplay();

						if (getResources().getConfiguration().orientation == 1) {
							if (videoView != null)
								videoHeight = ((VideoView) videoView).getWidth();
							// In portrait, (screenSize/20)*3 is the slack allowed: screenSize
							// 600 gives 90 px. The width read into videoHeight is compared against
							// the display width.
							if ((mDisp.getWidth() - videoHeight) > (screenSize / 20) * 3) {
								adLayoutParams2.setMargins(0, 0, 0, 0);
								if (SdkConfig.logoPosition.equalsIgnoreCase("bottomleft")
										|| SdkConfig.logoPosition.equalsIgnoreCase("bottomcenter")
										|| SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
									adLayoutParams2.setMargins(0,
											screenSize / 17, 10, 0);
								}
							} else {
								adLayoutParams2.setMargins(0, screenSize / 32,
										10, 0);
							}
						} else {
							if (videoView != null)
								videoHeight = ((VideoView) videoView).getHeight();
							if ((mDisp.getHeight() - videoHeight) > (screenSize / 20) * 3) {
								adLayoutParams2.setMargins(0, 0, 0, 0);
								if (SdkConfig.logoPosition.equalsIgnoreCase("bottomleft")
										|| SdkConfig.logoPosition.equalsIgnoreCase("bottomcenter")
										|| SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
									adLayoutParams2.setMargins(0,
											screenSize / 17, 10, 0);
								}
							} else {
								adLayoutParams2.setMargins(0, screenSize / 32,
										10, 0);
							}

						}
					} catch (Exception e) {
						ErrorReporter.report(e.toString(), "showVideo()", "", "", "", "", "DisplayAds", 0);
					}

					}
				}, 200);
			}

		}
		}catch (Exception e) {
				ErrorReporter.report(e.toString(), "showVideo",adPixelUrl, SdkConfig.zoneId,adId2, "", "DisplayAds",2336);
		}
	}

	/**
	 * Sends the impression list held in adBaseUrl.
	 */
	public void hitImpressionForVideo2(boolean inline)
	{
		try {
			sendMultipleImpressionForVideo2(adBaseUrl, inline);
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "hitImpressionForVideo()","","", "","","DisplayAds", 0);
			}
	}

	/**
	 * Splits the list on '|': "u1|u2" sends two Impression requests, labeled "native" for inline
	 * ads and with adPosition otherwise. A failing URL is reported and the remaining ones still go
	 * out.
	 */
	void sendMultipleImpressionForVideo2(String urlstring, boolean inline)
	{
		try {
			this.impressionList = urlstring;
			for (String separatedUrl : this.impressionList.split("\\|")) {
				try {
					String nwName = adPosition;
					if (inline) {
						nwName = "native";
					}
					sendLogRequest(separatedUrl, "Impression", nwName);

				} catch (Exception e) {
					ErrorReporter.report(e.toString(),
							"sendMultipleImpressionForVideo", this.impressionList, SdkConfig.zoneId,adId2, "","DisplayAds"
									,2375);
				}
			} // end impression
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "sendMultipleImpressionForVideo()","","", "","","DisplayAds", 0);
		}
	}


	public void startVideoDuration2(final VideoView videoPlayer, final boolean inline)
	{
		// Polls once a second while isPlaying. When the player is playing, it reads position and
		// duration in ms, sends the impression list once, computes the play percentage and passes
		// it to sendVideoStatusOnRuntime2. The loop ends when isPlaying turns false (completion,
		// error, pause or 100%).
		durationThread = new Thread(new Runnable()
		{
			boolean reachedThreshold = false;
			boolean impressionSent = false;

			@Override
			public void run()
			{
				while (isPlaying) {

					try {

						// do not proceed if current duration is not set
						if (videoPlayer.isPlaying()) {

							final String durationStr = "" + ((VideoView)videoView).getCurrentPosition();

							Double currentSecs = Double.parseDouble(durationStr);

							String durationStr2 = "" + ((VideoView)videoView).getDuration();

							Double durationSecs = Double.parseDouble(durationStr2);

							if (!reachedThreshold) {
								if (currentSecs > playThreshold) {
									reachedThreshold = true;
								}
							}

							// Sent once per polling thread, on a separate thread so the network
							// requests do not hold up the loop.
							if (!impressionSent) {
								new Thread(new Runnable(){
									public void run() {
												impressionSent = true;
												hitImpressionForVideo2(inline);
									}
								}).start();
							}

							// 100 − (remaining/duration)×100 equals position/duration×100: 15000
							// ms of 60000 gives 25.0, then rounded to two decimals.
							Double currentPercent = 100 - ((durationSecs - currentSecs) / durationSecs) * 100;
							playPercent = roundToTwoDecimals(currentPercent);

							sendVideoStatusOnRuntime2(playPercent, inline);
						}
						Thread.sleep(1000);
					} catch (InterruptedException i) {
						// Restores the interrupt flag; the loop ends because shutdownRemaining
						// cleared isPlaying before interrupting.
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						ErrorReporter.report(e.toString(), "startVideoDuration()","","", "","","DisplayAds", 0);
						}
				}
			}
		});
		durationThread.start();
	}

	/**
	 * Turns a play percentage into milestone events. Five latches fire the start, 25, 50, 75 and
	 * complete events once each, sending the SDK event and the matching tracking list on a new
	 * thread. Crossing the complete threshold also stops polling and, for inline ads, clears the
	 * container and loads any follow-up ad. The four intent tracking lists are launched once their
	 * quartile is passed.
	 */
	void sendVideoStatusOnRuntime2(Double playPercent, final boolean inline)
	{
		try {
			// Thresholds come from SdkConfig and the test is strictly greater: with a threshold of
			// 25, a sample of exactly 25.0 waits for the next sample.
			if (!isAdLoaded) {
				if (playPercent > SdkConfig.startThreshold) {
					isAdLoaded = true;
					try {
						new Thread(new Runnable(){
							public void run() {
								AlberenAdSDK.notifyVideoEvent("vs");
								sendVideoViewedSlotUrls2(1, inline);
								}
						}).start();

					} catch (Exception e) {
						// If the thread cannot be started, the same work runs on this thread
						// instead.
						ErrorReporter.report(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

							AlberenAdSDK.notifyVideoEvent("vs");
							sendVideoViewedSlotUrls2(1, inline);

						}
				}
			}

			if (!isAdClicked) {
				if (playPercent > SdkConfig.firstQuartileThreshold) {
					isAdClicked = true;
					try
					{
						new Thread(new Runnable(){
							public void run() {
								AlberenAdSDK.notifyVideoEvent("v25");
								sendVideoViewedSlotUrls2(2, inline);
							}
						}).start();
					} catch (Exception e) {
						ErrorReporter.report(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

						AlberenAdSDK.notifyVideoEvent("v25");
						sendVideoViewedSlotUrls2(2, inline);
					}
				}
			}

			if (!isAdRewarded) {
				if (playPercent > SdkConfig.midpointThreshold) {
					isAdRewarded = true;
					try
					{
						new Thread(new Runnable(){
							public void run() {
								AlberenAdSDK.notifyVideoEvent("v50");
								sendVideoViewedSlotUrls2(3, inline);
								}
						}).start();
					} catch (Exception e) {
						ErrorReporter.report(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

							AlberenAdSDK.notifyVideoEvent("v50");
							sendVideoViewedSlotUrls2(3, inline);
						}

				}
			}

			if (!isAdPaused) {
				if (playPercent > SdkConfig.thirdQuartileThreshold) {
					isAdPaused = true;
					try
					{
						new Thread(new Runnable(){
							public void run() {
								AlberenAdSDK.notifyVideoEvent("v75");
								sendVideoViewedSlotUrls2(4, inline);
							}
						}).start();
					} catch (Exception e) {
						ErrorReporter.report(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

							AlberenAdSDK.notifyVideoEvent("v75");
							sendVideoViewedSlotUrls2(4, inline);
						}

				}
			}

			if (!isAdMuted) {


				if (playPercent > SdkConfig.completeThreshold) {
					isAdMuted = true;
					// Clearing isPlaying here also ends the duration loop.
					isPlaying = false;
					try {
						new Thread(new Runnable(){
							public void run() {
								AlberenAdSDK.notifyVideoEvent("vc");
								sendVideoViewedSlotUrls2(5, inline);
							}
						}).start();

						runOnUiThread(new Runnable() {
							public void run() {
								if (inline) {
									adContainer.removeAllViews();
									// Restores the logo position saved before the inline ad and
									// empties the saved value.
									SdkConfig.logoPosition = SdkConfig.savedLogoPosition;
									SdkConfig.savedLogoPosition = "";
									if ((adCtaText.length() > 5)) {
										processAdResponse(adCtaText, inline);
									}
								}
								shutdownRemaining();
								clearStaticParams();
							}
						});
					} catch (Exception e) {
						ErrorReporter.report(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

							clearStaticParams();
							AlberenAdSDK.notifyVideoEvent("vc");
							sendVideoViewedSlotUrls2(5, inline);
							shutdownRemaining();
						}
				}
			}

			// Each tracking list is sent once, when play passes its quartile.
			if (trackingUrls1 != null && playPercent > SdkConfig.firstQuartileThreshold) {
				String urls = trackingUrls1;
				// Nulled before use, so a repeated sample cannot send this list twice.
				trackingUrls1 = null;
				sendTrackingPair(new StringTokenizer(urls, "|"));
			}

			if (trackingUrls2 != null && playPercent > SdkConfig.midpointThreshold) {
				String urls = trackingUrls2;
				trackingUrls2 = null;
				sendTrackingPair(new StringTokenizer(urls, "|"));
			}

			if (trackingUrls3 != null && playPercent > SdkConfig.thirdQuartileThreshold) {
				String urls = trackingUrls3;
				trackingUrls3 = null;
				sendTrackingPair(new StringTokenizer(urls, "|"));
			}

			if (trackingUrls4 != null && playPercent > SdkConfig.completeThreshold) {
				String urls = trackingUrls4;
				trackingUrls4 = null;
				sendTrackingPair(new StringTokenizer(urls, "|"));
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);
		}
	}

	/**
	 * Loads a follow-up ad from a JSON array response. The first object's "c" becomes the creative
	 * id, other keys reach AdConfig through parseConfigJson, and the cached file for that
	 * creative, keyed by a hash of the id plus "ecard", becomes the media path. With a cached file
	 * the ad is shown full screen through displayInterstitial2 or inline through loadAd; with no
	 * file, or on bad JSON, it moves on with code 20.
	 */
	protected void processAdResponse(String ad, boolean inline)
	{
		try {
            JSONArray jsonArray = new JSONArray(ad);
            JSONObject objRtb = null;
            String cId="";
            objRtb = jsonArray.getJSONObject(0);
            if (objRtb.has("c")) {
                cId = (String) objRtb.get("c");
                AdConfig.getInstance().setCreativeId(cId);
            }
            parseConfigJson(ad);
            String adId = AppInfo.hashKey(cId+"ecard");
            String cachedUrl = AdDatabase.getInstance().getAdUrl(adId);
            AdConfig.getInstance().setAdUrl(cachedUrl);
            videoFile = cachedUrl;
            audioUrl = cachedUrl;
			if (!videoFile.equalsIgnoreCase("")) {

				if (!inline)
					displayInterstitial2(adEventUrl, inline, ad);
				else
					loadAd(appContext, adContainer, adId, ad, true);
			} else {
				launchNextActivity2(20, inline);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			launchNextActivity2(20, inline);
		}
	}


	/**
	 * Empties the five static ad URL fields so no other reader picks up a finished ad's values.
	 */
	private void clearStaticParams()
	{
		adImageUrl = "";
		adIconUrl = "";
		adClickUrl = "";
		adTrackingUrl = "";
		adLandingUrl = "";
	}

	/**
	 * Takes two tokens: the first is the package and the second a class name relative to it,
	 * joined with a dot. "pkg|Main" launches pkg.Main in package pkg; fewer than two tokens throw
	 * NoSuchElementException, which the caller catches.
	 */
	private void sendTrackingPair(StringTokenizer tokenizer)
	{
		final String tracker = tokenizer.nextToken();
		final String params = tracker + "." + tokenizer.nextToken();
		
		launchComponent(tracker, params);
	}

	/**
	 * Stores the MediaPlayer so the mute controls can change its volume, applies the starting mute
	 * state, and schedules the click and skip windows.
	 */
	public void onVideoPrepared(MediaPlayer mediaPlayer, boolean inline) {
		this.mediaPlayer = mediaPlayer;

		// Inline: when not muted, shows the muted icon, sets muted and silences the player; when
		// muted, does the reverse.
		if(inline) {
			try {
			if (!muted) {
				extraImage.setImageDrawable(ControlIcon.Mute.getDrawable(appContext));
				muted = true;
				this.mediaPlayer.setVolume(0, 0);
			} else {
				extraImage.setImageDrawable(ControlIcon.UnMute.getDrawable(appContext));
				muted = false;
				this.mediaPlayer.setVolume(1, 1);
			}

			// enable clicks after the configured delay
			new Handler().postDelayed(new Thread() {
				public void run() {
					clickPending = true;
				}
			}, Integer.parseInt(SdkConfig.clickDelay) + 2000);
				
			}

			catch (Exception e) {
			}
		}
		else  {
			try {
				if (!muted) {
					updateMuteState(ControlIcon.Mute.getDrawable(appContext), false, 0);
				} else {
					updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
				}

				// Readies the countdown state for a fresh run.
				prepared = true;
				countdownTicks = 0;
				adUrl = adBaseUrl;

			} catch (Exception e) {
				ErrorReporter.report(e.toString(), "onPrepared",adPixelUrl, SdkConfig.zoneId,adId2, "", "DisplayAds",2753);
				// Even after a failure, the click and skip timers are scheduled before returning.
				scheduleSkipButton(inline);
				return;
			}

			try {
				// Both close controls stay hidden until scheduleSkipButton reveals one.
				if (altControlsEnabled) {
					secondaryButton.setVisibility(View.GONE);
					primaryButton.setVisibility(View.GONE);
				}
				else {
					topImageView.setVisibility(View.GONE);
					bottomImageView.setVisibility(View.GONE);
				}


			} catch (Exception e) {
				}


		}

		scheduleSkipButton(inline);
	}




	private void setMuteFromServer2()
	{
		// Any other value, including an empty one, starts the ad unmuted.
		try
		{
			// "0" from the server means the ad starts muted
			if (SdkConfig.muteFlag.equalsIgnoreCase("0"))
				muted = true;
			else
				muted = false;
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "setMuteFromServer()", "", "", "",
					"", "DisplayAds", 0);
		}
	}

	/**
	 * Handles the close controls: it sends the close event and close tracker, then either empties
	 * the host container (inline) or ends the full-screen ad through launchNextActivity2 with code
	 * 8 and stops its timers. Any other view only reaches the last step, which pauses and drops a
	 * WebView ad.
	 */
	public void onViewClicked(View view, boolean isNativeAd)
	{
		try
		{
			if (view == topImageView || view == primaryButton
					|| view == bottomImageView || view == secondaryButton
					|| view == closeButton)
			{
				AlberenAdSDK.notifyVideoEvent("adcl"); // default publisher
															// event
				shutdownRemaining();
				// Same tracker rule as the mute icons: under 5 characters falls back to the
				// default, and only URLs over 10 characters are sent.
				if (adSkinName.length() < 5)
					adSkinName = SdkConfig.defaultImpressionUrl;
				if (adSkinName.length() > 10)
					sendLogRequest(adSkinName, "", "");
				if (isNativeAd)
				{
					SdkConfig.lastNativeAd = SdkConfig.nativeAd; // set native ad to fill
												// request
					SdkConfig.nativeAd = ""; // check and clear static param here
					clearStaticParams(); // clear static param
					adContainer.removeAllViews();
				}
				else
				{
					// A timed ad still counting, or a video not yet completed, sets doFinish; that
					// also stops onVideoCompleted from moving on a second time.
					if (videoView instanceof WebView
							|| videoView instanceof TextView
							|| videoView == null)
					{
						if (refreshTimer != null
								&& countdownTicks < displayDuration)
						{
							countdownTicks = displayDuration + 100;
							doFinish = true;
						}
					}
					else if (videoView instanceof VideoView && !videoCompleted)
						doFinish = true;
					if (doFinish)
					{
						launchNextActivity2(8, isNativeAd);
						try
						{
							if (refreshTimer != null)
							{
								refreshTimer.cancel();
								refreshTimer.purge();
								refreshTimer = null;
								countdownTicks = 0;
							}

						}
						catch (Exception ex)
						{
							ErrorReporter.report(ex.toString(), "onClick()", "", "",
									"", "", "DisplayAds", 0);
						}
						shutdownRemaining();
						// MRAID banners, which set adTracker, also send the click-track event.
						if (adTracker != null)
							sendMraidTracking(SdkConfig.clickTrackEvent, adPosition,
									trackingTag, adBaseUrl);
					}
				}
			}
			// pause and drop the web view so it stops playing
			if (videoView instanceof WebView)
			{
				WebView w = (WebView) videoView;
				w.onPause();
				videoView = null;
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "onClick()", "", "", "", "",
					"DisplayAds", 0);
		}
	}

	public void onVideoCompleted(MediaPlayer mp, boolean isNativeAd, String id)
	{
		try
		{
			// Forces 100% so every remaining milestone and tracking list fires before the state is
			// torn down.
			playPercent = 100.0000;
			sendVideoStatusOnRuntime2(playPercent, isNativeAd);
			isPlaying = false;
			videoCompleted = true;
			shutdownRemaining();
			// Skipped when a close has already left through onViewClicked.
			if (!doFinish)
			{
				launchNextActivity2(9, isNativeAd);
				shutdownRemaining();
			}
			if (isNativeAd)
			{
				try
				{
					SdkConfig.lastNativeAd = SdkConfig.nativeAd; // set native ad to fill
					SdkConfig.nativeAd = ""; // check and clear static param here
					adContainer.removeAllViews();
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "onCompletion()", "", "",
							"", "", "DisplayAds", 0);
				}
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "onCompletion()", "", "", "", "",
					"DisplayAds", 0);
		}
	}

	/**
	 * Formats with at most two decimals using US symbols, so the text always uses '.', which
	 * Double.valueOf can parse, then parses it back. 33.336 becomes 33.34 (DecimalFormat rounds
	 * half-even by default).
	 */
	double roundToTwoDecimals(double d)
	{
		DecimalFormat twoDForm = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
		d = Double.valueOf(twoDForm.format(d));
		return d;
	}

	/**
	 * Maps milestones 1 to 5 (start, 25, 50, 75, complete) to the URL lists held in adDescription,
	 * adRating, adCategory, adAdvertiser and adCampaignId; any other number does nothing.
	 */
	void sendVideoViewedSlotUrls2(int videoSlot, boolean isNativeAd)
	{
		switch (videoSlot)
		{
		case 1:
			try
			{
				sendMultipleVdTrackUrls2(adDescription, isNativeAd);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex.toString(),
						"sendVideoViewedSlotUrls()", "", "", "", "",
						"DisplayAds", 0);
			}
			break;
		case 2:
			try
			{
				sendMultipleVdTrackUrls2(adRating, isNativeAd);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex.toString(),
						"sendVideoViewedSlotUrls()", "", "", "", "",
						"DisplayAds", 0);
			}
			break;
		case 3:
			try
			{
				sendMultipleVdTrackUrls2(adCategory, isNativeAd);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex.toString(),
						"sendVideoViewedSlotUrls()", "", "", "", "",
						"DisplayAds", 0);
			}
			break;
		case 4:
			try
			{
				sendMultipleVdTrackUrls2(adAdvertiser, isNativeAd);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex.toString(),
						"sendVideoViewedSlotUrls()", "", "", "", "",
						"DisplayAds", 0);
			}
			break;
		case 5:
			try
			{
				sendMultipleVdTrackUrls2(adCampaignId, isNativeAd);
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex.toString(),
						"sendVideoViewedSlotUrls()", "", "", "", "",
						"DisplayAds", 0);
			}
			break;
		default:
			break;
		}
	}

	/** Sends each of the pipe-separated video tracking URLs **/
	void sendMultipleVdTrackUrls2(String urlList, boolean isNativeAd)
	{
		// Clears impressionPending, notifies AdState for full-screen ads, then logs each
		// pipe-separated URL as VDTrack; the online check is repeated for each URL.
		try
		{
			SdkConfig.impressionPending = false;
			if (!isNativeAd)
				AdState.onVideoViewed();
			impressionList = urlList;
			String[] urls = impressionList.split("\\|");
			for (int i = 0; i < urls.length; i++)
			{
				if (SdkConfig.isOnline(SdkConfig.context))
					if (!urls[i].equalsIgnoreCase("na")
							|| !urls[i].equalsIgnoreCase("")
							&& urls[i].length() > 10)
					{
						String displayType = "";
						if (isNativeAd)
							displayType = "native";
						else
							displayType = adPosition;
						sendLogRequest(urls[i], "VDTrack", displayType);
					}
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "sendMultipleVdTrackUrls()", "", "",
					"", "", "DisplayAds", 0);
		}
	}

	/**
	 * Turns a tap into a click, using isLoaded2 and clickPending as gates. It notifies the click,
	 * stops polling, logs each pipe-separated click-track URL from adHtml, stops the countdown and
	 * routes adCode. A code containing "oadest" goes to callToAction2 and any other to the in-app
	 * browser. A code containing "oadest=__vid", a 2-character code, or an empty or blank one is
	 * only logged. Routed clicks reopen both gates.
	 */
	public boolean handleTouch(View view, boolean isMID, String adType,
			MotionEvent event)
	{
		try
		{
			lastConnectionType = "";
			if (!isLoaded2)
			{
				try
				{
					// Any click ends the MRAID busy state; the catch covers builds without the
					// AdWebView class.
					AdWebView.mraidState = 10;
				}
				catch (NoClassDefFoundError ex)
				{

				}
				if (clickPending)
				{
					// Full-screen clicks take the location from the launching intent, with "mid"
					// as the default.
					if (isMID)
						adLocation = "native";
					else
					{
						String location = null;
						try
						{
							location = getIntent().getExtras().getString(
									"adLocation");
						}
						catch (Exception ex)
						{

						}
						if (location != null)
							adLocation = location;
						else
							adLocation = "mid";
					}
					clickPending = false;
					isLoaded2 = true;
					AlberenAdSDK.notifyVideoEvent("onAdClick");
					shutdownRemaining();
					Context context = view.getContext();
					if (adCode != null)
						adHtmlUrl = adCode;
					else
						adHtmlUrl = "";
					if (adHtml.length() > 5)
					{
						adHtmlBody = adHtml;
						String[] clickArray = adHtmlBody.split("\\|");
						for (int i = 0; i < clickArray.length; i++)
						{
							String displayType = "";
							if (isMID)
								displayType = "native";
							else
								displayType = adPosition;
							sendLogRequest(clickArray[i], "ClickTrackURL",
									displayType);
						}
					}
					else
						adHtmlBody = "";
					if (adHtmlUrl.equalsIgnoreCase("")
							|| adHtmlUrl.equalsIgnoreCase(" "))
					{
					}
					else
					{
						if (refreshTimer != null)
						{
							refreshTimer.cancel();
							refreshTimer.purge();
							refreshTimer = null;
							countdownTicks = 0;
						}
						if (!(adHtmlUrl.contains("oadest=__vid") || adHtmlUrl
								.length() == 2))
						{
							if (adHtmlUrl.contains("oadest"))
							{
								isLoaded2 = false;
								clickPending = true;
								// Cuts at "oadest": "x?a=1&oadest=..." gives "x?a=1&" and the
								// rest, which are joined again unchanged, so callToAction2
								// receives the whole string.
								int indexDest = adHtmlUrl.indexOf("oadest");
								String dest = adHtmlUrl.substring(indexDest);
								String url = adHtmlUrl
										.substring(0, indexDest);
								callToAction2(
										adHtmlUrl,
										context,
										new StringBuilder(url).append("")
												.append(dest).toString(),
										isMID, adType);
							}
							else
							{
								isLoaded2 = false;
								clickPending = true;
								openInAppBrowser2(context, adHtmlUrl, isMID,
										adType);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return true;
	}

	@SuppressLint("NewApi")
	private void callToAction2(String adUrl, Context context, String url,
			boolean isMID, String adType)
	{
		// Inline clicks clear the native ad, empty the container for video ads (or always when
		// removeNativeOnClick is set) and run the action with no next activity. Full-screen clicks
		// pass SdkConfig.nextActivity for "pre" and "mid" and none for "post". Any failure moves
		// on with code 23.
		try
		{
			if (isMID)
			{
				SdkConfig.lastNativeAd = SdkConfig.nativeAd; // set native ad to fill
				SdkConfig.nativeAd = ""; // check and clear static param here
				if (adType.equalsIgnoreCase("video"))
					adContainer.removeAllViews();
				else if (SdkConfig.removeNativeOnClick)
					adContainer.removeAllViews();
				callAction2(context, url, "", isMID, adType);
			}
			else
			{
				String nextActivity = "";
				if (adPosition.equalsIgnoreCase("pre"))
					nextActivity = SdkConfig.nextActivity;
				if (adPosition.equalsIgnoreCase("mid"))
					nextActivity = SdkConfig.nextActivity;
				if (adPosition.equalsIgnoreCase("post"))
					nextActivity = "";
				callAction2(context, url, nextActivity, isMID, adType);
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "callToAction()", "", "", "", "",
					"DisplayAds", 0);
			launchNextActivity2(23, isMID);
		}
	}

	@SuppressLint("NewApi")
	private void callAction2(Context context, String adUrl,
			String nextActivity, boolean isMID, String adType)
	{
		String destValue = ""; // next url
		int indexDest;
		try
		{// oadest=sms://number/text__vid
			indexDest = adHtmlUrl.indexOf("oadest=");
			destValue = adHtmlUrl.substring(indexDest + 7);
			String[] action = null;
			try
			{
				action = URLDecoder.decode(
						destValue.substring(0, destValue.indexOf("__vid")),
						"UTF-8").split("://")[1].split("/");
			}
			catch (Exception ex)
			{
				action = new String[1];
				action[0] = "";
			}
			// SMS: action[1] is the recipient (more than 2 characters) and action[2] the
			// URL-decoded body; callToActionNextActivity2 runs first, so this screen is already
			// finishing.
			if (action[0].equalsIgnoreCase("sms"))
			{
				callToActionNextActivity2(nextActivity);
				try
				{// oadest=sms://number/text
					if (action[1].length() > 2
							&& action[2].length() > 0)
						sendSms2(SdkConfig.context, URLDecoder
								.decode(action[2]), action[1]);

				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "callAction()", "", "", "",
							"", "DisplayAds", 0);
				}
			}
			else if (action[0].equalsIgnoreCase("call"))
			{
				callToActionNextActivity2(nextActivity);
				try
				{// oadest= call://number
					if (action[1].length() > 0)
					{
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						String telNumber = "tel:" + action[1];
						Intent callIntent = new Intent(
								Intent.ACTION_DIAL, Uri.parse(telNumber));
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SdkConfig.context.startActivity(callIntent);
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "callAction()", "", "", "",
							"", "DisplayAds", 0);
					launchNextActivity2(23, isMID);
				}
			}
			else if (action[0].equalsIgnoreCase("email"))
			{
				callToActionNextActivity2(nextActivity);
				try
				{// oadest=email://address/subject/msgbody/attachment
					if (action[1].length() > 0)
					{
						String emailAddr = action[1];
						// Only addresses that pass isValidEmail get a compose screen, with subject
						// and body from action[2] and action[3]. The intent targets one fixed mail
						// app's compose activity; if that app is missing, startActivity throws and
						// the ad moves on with code 23.
						boolean validEmail = isValidEmail(emailAddr);
						if (validEmail)
						{
							String subject = URLDecoder.decode(action[2], "UTF-8");
							String emailBody = URLDecoder.decode(action[3], "UTF-8");
							if (emailAddr.length() > 0)
							{
								Intent emailIntent = new Intent(Intent.ACTION_SEND);
								emailIntent.putExtra(Intent.EXTRA_EMAIL,
										new String[] { emailAddr });
								emailIntent.putExtra(Intent.EXTRA_SUBJECT,
										subject);
								emailIntent.putExtra(Intent.EXTRA_TEXT,
										emailBody);
								emailIntent
										.setClassName("com.google.android.gm",
												"com.google.android.gm.ComposeActivityGmail");
								emailIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								SdkConfig.context.startActivity(emailIntent);
							}
						}
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "callAction()", "", "", "",
							"", "DisplayAds", 0);
					launchNextActivity2(23, isMID);
				}
			}
			else if (action[0].equalsIgnoreCase("calender"))
			{
				callToActionNextActivity2(nextActivity);
				try
				{// oadest= calender://starttime,endtime/title
					// action[1] holds "start,end" as epoch milliseconds for the beginTime and
					// endTime extras; a missing end is reported and left out, and the event
					// repeats yearly.
					String calTitle = URLDecoder.decode(action[2], "UTF-8");
					String dateTime[] = action[1].split(",");
					String calenderStartTime = "";
					String calenderEndTime = "";
					try
					{
						if (dateTime[0].length() > 0)
							calenderStartTime = dateTime[0];
					}
					catch (Exception e)
					{
						ErrorReporter.report(e.toString(), "callAction()", "", "",
								"", "", "DisplayAds", 0);
					}
					try
					{
						if (dateTime[1].length() > 0)
							calenderEndTime = dateTime[1];
					}
					catch (Exception e)
					{
						ErrorReporter.report(e.toString(), "callAction()", "", "",
								"", "", "DisplayAds", 0);
					}
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					if (!calenderStartTime.equalsIgnoreCase(""))
						intent.putExtra("beginTime",
								Long.parseLong(calenderStartTime));
					if (!calenderEndTime.equalsIgnoreCase(""))
						intent.putExtra("endTime",
								Long.parseLong(calenderEndTime));
					intent.putExtra("rrule", "FREQ=YEARLY");
					intent.putExtra("title", calTitle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SdkConfig.context.startActivity(intent);
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "callAction()", "", "", "",
							"", "DisplayAds", 0);
					launchNextActivity2(23, isMID);
				}
			}
			else if (action[0].equalsIgnoreCase("image"))
			{
				callToActionNextActivity2(nextActivity);
				try
				{ // oadest= image://url
					if (action[1].length() > 0)
					{
						String imageUrl = URLDecoder.decode(action[1], "UTF-8");
						// The image is saved to the public Downloads folder by DownloadManager.
						downloadImage2(imageUrl);
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "callAction()", "", "", "",
							"", "DisplayAds", 0);
					launchNextActivity2(23, isMID);
				}
			}
			else if (action[0].equalsIgnoreCase("map"))
			{
				callToActionNextActivity2(nextActivity);
				try
				{
					String address = action[1];
					// A geo:0,0 URI with q set to the address asks a maps app to search it;
					// nothing starts if no app resolves the intent.
					Uri gmmIntentUri = Uri.parse("geo:0,0?")
							.buildUpon().appendQueryParameter("q", address)
							.build();
					Intent mapIntent = new Intent(Intent.ACTION_VIEW);
					mapIntent.setData(gmmIntentUri);
					if (mapIntent.resolveActivity(SdkConfig.context
							.getPackageManager()) != null)
					{
						mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SdkConfig.context.startActivity(mapIntent);
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "callAction()", "", "", "",
							"", "DisplayAds", 0);
					launchNextActivity2(23, isMID);
				}
			}
			else
			{
				// Any other action opens the click URL through the browser path and finishes this
				// screen.
				openInAppBrowser2(context, adUrl, isMID, adType);
				finish();
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "callAction()", "", "", "", "",
					"DisplayAds", 0);
		}
	}

	private void callToActionNextActivity2(String nextActivity)
	{
		// Names longer than 5 characters are started as a class in this package; either way the ad
		// activity finishes.
		try
		{
			if (nextActivity.length() > 5)
			{
				Intent intent = new Intent();
				intent.setClassName(this, nextActivity);
				startActivity(intent);
				finish();
			}
			else
				finish();
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "callToActionNextActivity()", "", "",
					"", "", "DisplayAds", 0);
		}
	}

	private void downloadImage2(String imageUrl)
	{
		File destination;
		String fileName;
		// Queues a system download allowed over Wi-Fi or mobile data but not when roaming, with
		// the file named by AppInfo.getFileName; DownloadManager keeps going after this activity
		// ends.
		try
		{
			destination = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			fileName = imageUrl;
			Uri uri = Uri.parse(fileName);
			DownloadManager mgr = (DownloadManager) SdkConfig.context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
					AppInfo.getFileName(imageUrl));
			mgr.enqueue(request);
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "downloadImage()", "", "", "", "",
					"DisplayAds", 0);
		}
	}

	private void openInAppBrowser2(Context context, String url, boolean isMID,
			String adType)
	{
		// Replaces {bannerlocation} with adLocation, takes the "url" query parameter as the
		// landing page and encodes spaces, so "a b" becomes "a%20b". Browser mode "0" uses
		// InAppBrowser and any other mode sends an ACTION_VIEW intent.
		try
		{
			boolean finish = true;
			String nextActivity = "";
			url = url.replace("{bannerlocation}", "" + adLocation);
			String param = "url";
			String domainName = UrlBuilder.getParameter(url, param);
			String booleanDomain = domainName.replaceAll(" ", "%20");
			if (SdkConfig.browserMode.equalsIgnoreCase("0"))
			{
				if (isMID)
				{
					SdkConfig.lastNativeAd = SdkConfig.nativeAd; // set native ad to
												// fill
					SdkConfig.nativeAd = ""; // check and clear static
										// param here
					InAppBrowser.open2(context, booleanDomain, false,
							"");
					if (adType.equalsIgnoreCase("video"))
					{
						adContainer.removeAllViews();
					}
					else if (SdkConfig.removeNativeOnClick)
					{
						adContainer.removeAllViews();
					}
				}
				else
				{
					// Full-screen clicks pass the next activity and whether the browser should
					// finish: "pre" and "mid" keep it open ("mid" also consumes
					// SdkConfig.nextActivity) and "post" finishes it.
					if (adPosition.equalsIgnoreCase("pre"))
					{
						nextActivity = SdkConfig.nextActivity;
						finish = false;
					}
					if (adPosition.equalsIgnoreCase("mid"))
					{
						nextActivity = SdkConfig.nextActivity;
						SdkConfig.nextActivity = "";
						finish = false;
					}
					if (adPosition.equalsIgnoreCase("post"))
					{
						nextActivity = SdkConfig.nextActivity;
						finish = true;
					}
					InAppBrowser.open2(context, booleanDomain, finish,
							nextActivity);
					finish();
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(booleanDomain));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SdkConfig.context.startActivity(intent);
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "openInAppBrowser()", "", "", "", "",
					"DisplayAds", 0);
		}
	}

	public boolean onMediaPlayerError(MediaPlayer mp, int what, int extra, boolean isMID)
	{
		boolean onErrorResult = false;
		// Notifies the error, stops polling, reports it and ends the ad. The first error moves on
		// with code 11 and finishes, and didFinish keeps the last block to one run. The result is
		// true on the first error and false on any later one.
		try
		{
			AlberenAdSDK.notifyVideoEvent("error");
			isPlaying = false;
			ErrorReporter.report("MediaPlayerError", "DisplayAd_onerror", adPixelUrl,
					SdkConfig.requestParams, adId2, "", "DisplayAds", 3371);
			onErrorResult = true;
			if (!videoError)
			{
				videoError = true;
				launchNextActivity2(11, isMID);
				SdkConfig.isVideoAdShowing = false;
				finish();
			}
			else
				onErrorResult = false;
			if (!didFinish)
			{
				onErrorResult = true;
				didFinish = true;
				SdkConfig.isVideoAdShowing = false;
				finish();
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "onError()", "", "", "", "",
					"DisplayAds", 0);
		}
		return onErrorResult;
	}

	public void launchNextActivity2(int code, boolean isMID)
	{
		try
		{
			// Central exit. It ends the MRAID busy state, clears the static ad fields and AdState
			// on the UI thread, and resets the running flag. With no next activity it finishes.
			// Otherwise "post" finishes the host activity held in appContext, inline ads clear the
			// native ad and empty adContainer, and full-screen ads start SdkConfig.nextActivity.
			try
			{
				AdWebView.mraidState = 10;
			}
			catch (NoClassDefFoundError error)
			{

			}
			// isEnabled false stops onPause from calling this again while the ad is leaving.
			isEnabled = false;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					clearStaticParams();
					AdState.reset();
				}
			});
			if (SdkConfig.adRunningFlag.equalsIgnoreCase("1"))
				SdkConfig.adRunningFlag = "0";
			if (SdkConfig.nextActivity.length() == 0)
				finish();
			else
			{
				try
				{
					if (adPosition.equalsIgnoreCase("pre"))
					{
						SdkConfig.isPostRoll = false;
					}
					else if (adPosition.equalsIgnoreCase("post"))
					{
						SdkConfig.isPostRoll = true; // post
					}
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (contentLayout != null)
							{
								contentLayout.removeAllViews();
								contentLayout.invalidate();
							}
						}
					});
					// For "post", appContext must be an Activity; otherwise the cast throws and
					// the error is reported.
					if (adPosition.equalsIgnoreCase("post"))
					{
						((Activity) appContext).finish();
					}
					else if (isMID)
					{
						SdkConfig.lastNativeAd = SdkConfig.nativeAd; // set native ad to fill
						SdkConfig.nativeAd = ""; // check and clear static param here
						adContainer.removeAllViews();
					}
					else
					{
						Intent intent = new Intent();
						intent.setClassName(appContext, SdkConfig.nextActivity);
						startActivity(intent);
						isLocked = true;
						if (SdkConfig.finishMode.contains("0"))
							finish();
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex.toString(), "launchNextActivity()", "",
							"", "", "", "DisplayAds", 0);
				}
			}
			// Every path ends by finishing this activity, whether or not a next activity was
			// started.
			finish();
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "launchNextActivity()", "", "", "",
					"", "DisplayAds", 0);
		}
	}

	private ImageView getImageButton(Drawable img)
	{
		// Wrap-content params with weight 1 and vertical centering; callers replace them with
		// RelativeLayout params once the view is positioned.
		ImageView imageButton = new ImageView(appContext);
		try
		{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
			param.gravity = Gravity.CENTER_VERTICAL;
			imageButton.setLayoutParams(param);
			imageButton.setImageDrawable(img);
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "getButton()", "", "", "", "",
					"DisplayAds", 0);
		}
		return imageButton;
	}

	private ImageView closeButton2(Drawable img)
	{
		// Close icons are fixed at 60x60 px until positionCloseButtons replaces the params.
		ImageView closeButton = new ImageView(appContext);
		try
		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					60, 60);
			closeButton.setLayoutParams(layoutParams);
			closeButton.setImageDrawable(img);
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "closeButton()", "", "", "", "",
					"DisplayAds", 0);
		}
		return closeButton;
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private Button createButton()
	{
		// Labeled with SdkConfig.closeText as typed, since setAllCaps(false) keeps its case;
		// 100x70 px until positionCloseButtons replaces the params.
		Button button = new Button(appContext);
		button.setText(SdkConfig.closeText);
		try
		{
			button.setAllCaps(false);
		}
		catch (Exception ex)
		{
		}

		LinearLayout.LayoutParams param;
		try
		{
			param = new LinearLayout.LayoutParams(100, 70);

			button.setLayoutParams(param);
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "closeButton()", "", "", "", "",
					"DisplayAds", 0);
		}
		return button;
	}




 @SuppressLint("HandlerLeak")
 private void updateCountdown() {

  // Runs on the UI thread once a second through progressHandler and shows whole seconds left on
  // the four countdown labels. Duration 30000 at position 12500 shows "17"; 1800 ms left shows "
  // 1" with a leading space; under 1000 ms nothing changes. When the video is not playing, polling
  // stops and adContainer is emptied.
  try {

   if ((VideoView) videoView != null && mediaPlayer.isPlaying()) {               // if video playing
    if (((VideoView) videoView).getDuration() == ((VideoView) videoView).getCurrentPosition()) {
     final int secondsLeft = (((VideoView) videoView).getDuration() - ((VideoView) videoView).getCurrentPosition()) / 1000;
     if (secondsLeft > 1) {
      countdownLabel.setText(secondsLeft + "");
      countdownText4.setText(secondsLeft + "");
      countdownText1.setText(secondsLeft + "");
      countdownText2.setText(secondsLeft + "");
     } else if (secondsLeft > 0) {
      countdownLabel.setText(" " + secondsLeft);
      countdownText4.setText(" " + secondsLeft);
      countdownText1.setText(" " + secondsLeft);
      countdownText2.setText(" " + secondsLeft);
     }

     shutdownRemaining();
    } else {
     final int secondsLeft = (((VideoView) videoView).getDuration() - ((VideoView) videoView).getCurrentPosition()) / 1000;
     if (secondsLeft > 1) {
      countdownLabel.setText(secondsLeft + "");
      countdownText4.setText(secondsLeft + "");
      countdownText1.setText(secondsLeft + "");
      countdownText2.setText(secondsLeft + "");
     } else if (secondsLeft > 0) {
      countdownLabel.setText(" " + secondsLeft);
      countdownText4.setText(" " + secondsLeft);
      countdownText1.setText(" " + secondsLeft);
      countdownText2.setText(" " + secondsLeft);
     }
    }
   } else {   // no video view or video not playing
    try {
     shutdownRemaining();
     adContainer.removeAllViews();
    } catch (Exception ex) {
    }
   }
  } catch (Exception ex) {

  }
 }

 private void launchComponent(String packageName, String activityName) {
  // Starts the launcher activity for that package and class as a new task and finishes this ad; a
  // missing component is reported.
  try {                                             // package and activity class to launch
   Intent sendIntent = new Intent(Intent.ACTION_MAIN);
   sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
   sendIntent.setComponent(new ComponentName(packageName, activityName));
   sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   startActivity(sendIntent);
   finish();
  } catch (Exception ex) {
   ErrorReporter.report(ex.toString(), "launchComponent()", "", "", "", "", "DisplayAds", 0);

  }

 }

 // Schedules when clicks are allowed and when the skip controls become visible
 private void scheduleSkipButton(final boolean isTvMode) {

  // clickDelay is a string of ms: "1000" opens the click gate after 3000 ms. Callers pass their
  // inline flag as isTvMode: inline ads use the single closeButton, full-screen ads the close pair
  // chosen by orientation.
  try {
   Thread clickTask = new Thread() {  // allow clicks once the click delay plus two seconds has passed
    public void run() {
     clickPending = true;
    }
   };
   Handler clickHandler = new Handler();
   clickHandler.postDelayed(clickTask, Integer.parseInt(SdkConfig.clickDelay) + 2000);

   // skipDelayMs 0 hides the controls; any other value starts a timer that sets isSkipEnabled,
   // sends the skip event and reveals them.
   if (isTvMode)
   {
    if (skipDelayMs == 0) {
     try {
      if (closeButton != null)
       closeButton.setVisibility(View.GONE);
     } catch (Exception ex) {
     }
    } else {
     Thread timerTask = new Thread() {
      public void run() {
       isSkipEnabled = true;
       AlberenAdSDK.notifyVideoEvent("skip");

       if (closeButton != null)
        closeButton.setVisibility(View.VISIBLE);
      }
     };
     Handler timerMain = new Handler();
     timerMain.postDelayed(timerTask, skipDelayMs);
    }
   }
   else
   {
    if (!isTvMode) {
     currentOrientation = getResources().getConfiguration().orientation;
    }
    if (skipDelayMs == 0) {
     try {
      if (primaryButton != null)
       primaryButton.setVisibility(View.GONE);
      if (secondaryButton != null)
       secondaryButton.setVisibility(View.GONE);
      if (bottomImageView != null)
       bottomImageView.setVisibility(View.GONE);
      if (topImageView != null)
       topImageView.setVisibility(View.GONE);
     } catch (Exception ex) {
     }
    }
    else {
     Thread timerTask = new Thread() {
      public void run() {
       try {
        isSkipEnabled = true;
        AlberenAdSDK.notifyVideoEvent("skip");
        if (isTvMode) {
         if (altControlsEnabled) {
          primaryButton.setVisibility(View.GONE);
          secondaryButton.setVisibility(View.VISIBLE);
         }
         else {
          topImageView.setVisibility(View.GONE);
          bottomImageView.setVisibility(View.VISIBLE);
         }
         if (SdkConfig.hideSkipForNonVideo && !adMediaType.equalsIgnoreCase("video")) {
          if (primaryButton != null)
           primaryButton.setVisibility(View.GONE);
          if (secondaryButton != null)
           secondaryButton.setVisibility(View.GONE);
          if (bottomImageView != null)
           bottomImageView.setVisibility(View.GONE);
          if (topImageView != null)
           topImageView.setVisibility(View.GONE);
         }
        } else {// else handheld Orientation
         currentOrientation = getResources().getConfiguration().orientation;
         if (currentOrientation == 1) // portrait for handheld
         {
          // altControlsEnabled selects between the two Button skip controls and the two ImageView skip
          // controls; portrait shows the top/primary one, landscape the bottom/secondary one.
          if (altControlsEnabled) {
           try {
            primaryButton.setVisibility(View.VISIBLE);
           } catch (Exception ex) {
           }
           try {
            secondaryButton.setVisibility(View.GONE);
           } catch (Exception ex) {
           }
          }
          else {

           topImageView.setVisibility(View.VISIBLE);
           bottomImageView.setVisibility(View.GONE);
          }
         } else { // landscape orientation for handheld
          if ((altControlsEnabled)) {
           try {
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
           } catch (Exception ex) {

           }
          } else {
           bottomImageView.setVisibility(View.VISIBLE);
           topImageView.setVisibility(View.GONE);
          }
         }

        }
       } catch (Exception ex) {

       }
      }
     };
     Handler timerMain = new Handler();
     timerMain.postDelayed(timerTask, skipDelayMs);
    }

   }

  } catch (Exception ex) {
   ErrorReporter.report(ex.toString(), "Delay_tvSkip()", "", "", "", "", "DisplayAds", 0);

  }


 }


 /**
  * Converts dp to pixels with the display density: 60 dp at density 2.0 is 120 px.
  */
 public static float dpToPx(Context ctx, float dp) {
  return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
 }


 // Banner and native view set up and launch
 @SuppressLint("ClickableViewAccessibility")
 public void displayCustomView(final Context context, final ViewGroup view, final String type, final String slot) {
  // Entry point for host-provided containers. Banners load on a worker thread: record the
  // container size, log the opportunity and, if stored banners exist and banners are enabled,
  // build bannerLayout and load through fetchBanner2. Every other type becomes a native ad through
  // loadAd, also on a worker thread.
  try {
   clickPending = false;
   isViewReady = false;
   // One specific host package skips banners and moves on with code 20.
   if (type.equalsIgnoreCase("banner"))
   {
    String appPkg = AppInfo.getInstance().getPackageName(SdkConfig.context);
    if (appPkg.equalsIgnoreCase("com.gaana"))
    {
     launchNextActivity2(20, true);
     return;
    }
    // Created here, on the calling thread, rather than in the worker below; a WebView must be used
    // on the thread that made it.
    bannerWebView = new WebView(SdkConfig.context);

    new Thread(new Runnable() {
     public void run() {
      int bannerSetting = SdkConfig.bannerSetting;
      adLocation = "banner";
      SdkConfig.currentAdLocation = "banner";

      appContext = context;
      adContainer = view;
      // The container must already have LayoutParams; its width and height, possibly the
      // WRAP_CONTENT or MATCH_PARENT codes, become adWidth and adHeight.
      ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
      adHeight = layoutParams.height;
      adWidth = layoutParams.width;
      ProgressTimerTask task = ProgressTimerTask.getInstance();
      task.reset();

      SdkConfig.sdkRunning = true;
      SdkConfig.context = context;
      sendOpportunityStatus("banner", SdkConfig.requestId, slot);
      int bannerCount = AdDatabase.getInstance().countAds("banner", slot, SdkConfig.adSource);
      if ((bannerCount > 0) && (SdkConfig.bannerEnabled)) {
       bannerLayout = new RelativeLayout(SdkConfig.context);
       bannerLayout.setId(79);
       if (SdkConfig.bannerBackground.equalsIgnoreCase("white"))
        bannerLayout.setBackgroundColor(Color.WHITE);
       if (SdkConfig.bannerBackground.equalsIgnoreCase("black"))
        bannerLayout.setBackgroundColor(Color.BLACK);
       // Same connection type as last time means a refresh: if the container's last child has id
       // 79, the banner reloads with loadUi true; otherwise the old video view is dropped first. A
       // changed connection type is stored and loads normally.
       if (AdConfig.getInstance().getConnectionType().equalsIgnoreCase(lastConnectionType)) {
        int id = 0;
        for (int i = 0; i < adContainer.getChildCount(); i++)
         id = adContainer.getChildAt(i)
          .getId();

        if (id == 79) {
         fetchBanner2(bannerCount, slot, true, false);
        }
        else {

         videoView = null;
         fetchBanner2(bannerCount, slot, false, false);
        }
       } else {
        lastConnectionType = AdConfig.getInstance().getConnectionType();
        fetchBanner2(bannerCount, slot, false, false);
       }
      } else {
       // No banner to show: move on with code 2.
       launchNextActivity2(2, false);
      }
     }
    }).start();
   }

   else {
    // A new WebView for each native request, created before the worker thread starts.
    nativeWebView = new WebView(SdkConfig.context);

    new Thread(new Runnable() {
     public void run() {
      adLocation = "nativeAd";
      SdkConfig.currentAdLocation = adLocation;
      loadAd(context, view, slot, "nativeAd", true);
     }

    }).start();



   }
  } catch (Exception ex) {
   ErrorReporter.report(ex.toString(), "customView()", "", "", "", "", "DisplayAds", 0);
  }
 }


 private void loadAd(Context context, final ViewGroup view, final String slot, String str, final boolean isNativeCustomView) {

  // Prepares an inline ad in view. It stops any countdown, records the container size and counts
  // matching stored ads (preview images, a stored response for long str, or native ads). Video ads
  // without a fixed size are set to 320x240 dp and other types to the screen width; the close and
  // logo controls are built and startAd follows. str is the ad location, or a JSON response when
  // longer than 10 characters.
  if (refreshTimer != null) {
   refreshTimer.cancel();
   refreshTimer.purge();
   refreshTimer = null;
   countdownTicks = 0;
  }
  SdkConfig.pendingAdData = "";
  isAdPending = true;
  appContext = context;
  String type = "";
  adContainer = view;
  getScreenOrientation2(context);
  ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
  adHeight = layoutParams.height;
  adWidth = layoutParams.width;
  containerWidth = layoutParams.width;
  SdkConfig.slotIndex = adSlotIndex;
  // Short str values are plain locations, so the shared flags are synced; a JSON response keeps
  // the current ones.
  if (str.length() < 10) {
   initConstants2();
   ProgressTimerTask task = ProgressTimerTask.getInstance();
   task.reset();
   initLocalVariables();
  }

  try {

   SdkConfig.osVersion = Build.VERSION.RELEASE;
   SdkConfig.manufacturer = Build.MANUFACTURER;
   SdkConfig.deviceModel = Build.MODEL;

  } catch (Exception ex) {
   ErrorReporter.report(ex.toString(), "customView()", "", "", "", "", "DisplayAds", 0);

  }

  SdkConfig.sdkRunning = true;
  SdkConfig.context = context;

  try {
   int count = 0;
   if (str.equals("previewImage")) {
    count = AdDatabase.getInstance().countAds("previewImage", slot, SdkConfig.adSource);
    // With no preview image stored, an error event is sent, but loading still goes on to startAd.
    if (count == 0)
     AlberenAdSDK.notifyVideoEvent("error");
   } else if (str.length() > 10)
   {
    String response = AdDatabase.getInstance().getResponse("");
    if (response.length() > 5)
     count = 1;
   }
   else {
    count = AdDatabase.getInstance().countAds("nativeAd", slot, SdkConfig.adSource);
   }

   if (count > 0) {
    type = AdConfig.getInstance().getAdType();
    try {
     if (AdConfig.getInstance().getRefreshTime().length() > 0)
      Integer.parseInt(AdConfig.getInstance().getRefreshTime());
    } catch (Exception ex) {
    }
    if (type.equalsIgnoreCase("video")) {
     adMediaType = type;
     // WRAP_CONTENT and MATCH_PARENT are negative codes rather than sizes, so they are replaced:
     // 320x240 dp is 960x720 px at density 3.0.
     if ((adWidth == ViewGroup.LayoutParams.WRAP_CONTENT) || (adWidth == ViewGroup.LayoutParams.MATCH_PARENT))
      adWidth = (int) dpToPx(context, 320f);
     if ((adHeight == ViewGroup.LayoutParams.WRAP_CONTENT) || (adHeight == ViewGroup.LayoutParams.MATCH_PARENT))
      adHeight = (int) dpToPx(context, 240f);
    } else if ((adWidth == ViewGroup.LayoutParams.WRAP_CONTENT) || (adWidth == ViewGroup.LayoutParams.MATCH_PARENT))
     adWidth = context.getResources().getDisplayMetrics().widthPixels;
    if (!type.equalsIgnoreCase("audio")) {
     createView2(appContext, true);
    }
   } else {
    type = "";
    createView2(appContext, true);
   }
  } catch (Exception ex) {
   ErrorReporter.report(ex.toString(), "customView()", "", "", "", "", "DisplayAds", 0);

  } finally {
   if (type.equalsIgnoreCase("video")) {
    contentLayout.setVisibility(View.VISIBLE);
   }
  }
  startAd(slot, str, isNativeCustomView, str);
 }



 // Audio ad playback
 public void playAudioAd(final Context context, final String slot2, String adUrl, String clickUrl, String adSkip, String swipeItem,
   final boolean isNativeBannerMode) {

  // Plays an audio ad with MediaPlayer. It takes audio focus, resets the milestone latches, loads
  // the ad and plays the remote URL or the cached file. It then sends the start event, schedules
  // the skip notice, logs the opportunity and impression, sends the audio tracking URLs and starts
  // progress polling. The finally block opens AdActivity with the given URLs and timings unless
  // suppressed, even after an early return.
  try {
   try {
    adLocation = "audio";
    SdkConfig.adMode = "audio";
    isAudioPlaying = true;
    AudioManager am = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
    // This activity is the focus listener; losing focus stops the player in onAudioFocusChange.
    am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    isAdLoaded = false;
    isAdClicked = false;
    isAdRewarded = false;
    isAdPaused = false;
    isAdMuted = false;
   } catch (Exception ex) {
    ErrorReporter.report(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
    return;
   }

   try {
    appContext = context;
    SdkConfig.context = context;
    SdkConfig.slotIndex = adSlotIndex;
    initConstants2();
    ProgressTimerTask task = ProgressTimerTask.getInstance();
    task.reset();
    initLocalVariables();
    int audioCount = AdDatabase.getInstance().countAds("audio", slot2, SdkConfig.adSource);
    // No stored audio ad: log a "NoAdtoShow" opportunity and return; the finally block below still
    // starts AdActivity.
    if (audioCount <= 0) {
     adReference = adBaseUrl;
     adCategory = "Audio";
     String adTypeLabel = isNativeBannerMode ? "native" : adCategory;
     String encodedAdSlot = SdkConfig.trackingBaseUrl + "&rea=" + "NoAdtoShow" + "&zid=" + slot2;
     sendLogRequest(encodedAdSlot, "Opportunity", adTypeLabel);
     return;
    }

    if (SdkConfig.audioPlayer != null)
     SdkConfig.audioPlayer.release();

    try {

     AdState.cancelTimers();
     AdState.resetState();
     loadAdConfig(slot2, SdkConfig.adSource, "audio");

     // "false" for the cached flag streams from the media URL; any other value plays the cached
     // file in audioUrl.
     if (AdConfig.getInstance().isCached().equalsIgnoreCase("false"))
      SdkConfig.audioPlayer = MediaPlayer.create(context, Uri.parse(AdConfig.getInstance().getMediaUrl()));
     else
      SdkConfig.audioPlayer = MediaPlayer.create(context, Uri.parse(audioUrl));

     SdkConfig.audioPlayer.start();
     SdkConfig.audioPlaying = true;
     isAudioPlaying = true;

     try {
      // Duration in seconds as text: 30500 ms becomes "30.5".
      SdkConfig.audioDuration = (Double.valueOf(Double.parseDouble("" + SdkConfig.audioPlayer.getDuration()) / 1000.0)).toString();

     } catch (Exception ex) {

      ErrorReporter.report(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);

     }

     try {
      AlberenAdSDK.notifyVideoEvent("vs");
     } catch (Exception ex) {
      ErrorReporter.report(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
      AlberenAdSDK.notifyVideoEvent("vs");
     }

     scheduleTvSkip();
     adReference = adBaseUrl;
     // Callers that already logged the opportunity set isAdReplaying; it is cleared here for the
     // next call.
     if (!isAdReplaying) {
      adCategory = "audio";
      sendOpportunityStatus(adCategory, SdkConfig.requestId, slot2);
     }
     isAdReplaying = false;
     if (adHtmlCache.length() > 1) {
      AdDatabase.getInstance().saveImpression(adHtmlCache, slot2);
     }

     audioTracking2();
     startProgressTracking(isNativeBannerMode);

     // With pending ad data and the ad activity allowed, move on with code 2 unless the category
     // is "post"; otherwise finish. The static player keeps playing after this activity finishes.
     if ((SdkConfig.pendingAdData.length() > 5) && (!SdkConfig.suppressAdActivity)) {
      if (!adCategory.equalsIgnoreCase("post"))
       launchNextActivity2(2, isNativeBannerMode);
      else
       finish();
     } else
      finish();

    } catch (IllegalArgumentException ex) {
     ErrorReporter.report(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
     Boolean.parseBoolean(SdkConfig.testMode);
    } catch (SecurityException ex) {
     Boolean.parseBoolean(SdkConfig.testMode);
    } catch (IllegalStateException ex) {
     Boolean.parseBoolean(SdkConfig.testMode);
    }

    try {
     // On completion the player is stopped and released, so the same static reference must not be
     // used afterwards.
     SdkConfig.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(final MediaPlayer mp) {
       AlberenAdSDK.notifyVideoEvent("adcl");

       SdkConfig.audioPlayer.stop();
       SdkConfig.audioPlayer.release();

       shutdownRemaining();

       try {
        AdActivity.getInstance().finish();
       }
       catch (ActivityNotFoundException innerEx)
       {

       }
       catch (Exception ex) {
       }
      }
     });

     SdkConfig.audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      public boolean onError(final MediaPlayer mp, final int what, final int extra) {
       // Returning false makes MediaPlayer call the completion listener as well, which releases
       // the player.
       AlberenAdSDK.notifyVideoEvent("error");
       try {
        AdActivity.getInstance().finish();
       }
       catch (ActivityNotFoundException innerEx)
       {

       }
       catch (Exception ex) {
       }
       return false;
      }

     });
    } catch (Exception ex) {
     ErrorReporter.report(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
    }

   } catch (Exception ex) {
    ErrorReporter.report(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
   }
  } finally {

   if (!SdkConfig.suppressAdActivity) {

    try {
     Intent ak = new Intent();
     ak.setClass(context, AdActivity.class);
     ak.putExtra("adUrl", adUrl);
     ak.putExtra("clickUrl", clickUrl);
     ak.putExtra("xTime", adSkip);
     ak.putExtra("clickTime", swipeItem);
     ak.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     startActivity(ak);
    } catch (Exception ex) {

    }
   }

  }
 }



    public int getScreenOrientation2(Context context) {
        // Works out orientation from the display's width and height rather than the configuration:
        // equal sides give ORIENTATION_SQUARE and 1080x1920 gives portrait. context must be an
        // Activity; otherwise the cast fails, the error is reported and the previous
        // currentOrientation is returned.
        try {
            Display mDisplay = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            currentOrientation = Configuration.ORIENTATION_UNDEFINED;

            // Display is currently in a squared (SQUARE) orientation
            if (mDisplay.getWidth() == mDisplay.getHeight())
                currentOrientation = Configuration.ORIENTATION_SQUARE;


                // Orientation detected as portrait (PORTRAIT)
            else if (mDisplay.getWidth() < mDisplay.getHeight())
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;


                // Orientation detected as landscape (LANDSCAPE)
            else
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

        } catch (Exception ex) {
            ErrorReporter.report(ex.toString(), "getScreenOrientation()", "", "", "", "", "DisplayAds", 0);
        }
        return currentOrientation;
    }

    // Sends a log request for each audio tracking URL
    public void audioTracking2() {
        // Only a list longer than 5 characters is sent, each '|' entry as a VideoTrackURL log with
        // location "audio"; adClickUrl2 keeps the list, or becomes empty.
        try {
            if (audioTrackUrls.length() > 5) {
                adClickUrl2 = audioTrackUrls;
                String[] trackArray = adClickUrl2.split("\\|");
                for (int i = 0; i < trackArray.length; i++) {
                    sendLogRequest(trackArray[i], "VideoTrackURL",
                            "audio");
                }
            } else {
                adClickUrl2 = "";
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex.toString(), "audioTracking()", "", "", "", "", "DisplayAds", 0);
        }
    }

    /**
     * Audio counterpart of startVideoDuration2: every second while isAudioPlaying, if the static
     * player is playing, it sends the impression list once, computes the percentage and passes it
     * to sendVideoStatusOnRuntime2. Player errors, such as using a released player, are ignored
     * and polling goes on until shutdownRemaining clears isAudioPlaying.
     */
    private void startProgressTracking(final boolean adFromZone) {
        progressThread = new Thread(new Runnable() {
            boolean impressionSent2 = false;
            boolean impressionSent = false;

            public void run() {
                while (isAudioPlaying) {
                    try {
                        Thread.sleep(1000);
                        if (SdkConfig.audioPlayer.isPlaying()) {
                            Double position = Double.parseDouble(""
                                    + SdkConfig.audioPlayer.getCurrentPosition());
                            if (!impressionSent) {
                                if (position > playThreshold) {
                                    impressionSent = true;
                                }
                            }
                            if (!impressionSent2) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        impressionSent2 = true;

                                        hitImpressionForVideo2(adFromZone);

                                    }
                                }).start();
                            }
                            Double playDuration = Double.parseDouble(""
                                    + SdkConfig.audioPlayer.getDuration());
                            double currentDuration = SdkConfig.audioPlayer
                                    .getCurrentPosition();
                            double remainingDuration = playDuration
                                    - currentDuration;
                            // Same formula as the video path: 45000 ms into 90000 gives 50.0.
                            Double percentDuration = 100 - remainingDuration
                                    / Double.parseDouble(""
                                    + SdkConfig.audioPlayer.getDuration()) * 100;

                            playPercent = roundToTwoDecimals(percentDuration);
                            sendVideoStatusOnRuntime2(playPercent, adFromZone);
                        }

                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (IllegalStateException ex) {
                    } catch (Exception ex) {
                    }
                }
            }
        });
        progressThread.start();
    }

    // Notifies the SDK once the audio skip delay has passed
    private void scheduleTvSkip() {
        // audioDelayMs comes from loadAdConfig; the Handler uses the calling thread's looper, so
        // this must run on a thread that has one.
        new Handler().postDelayed(new Thread() {
            public void run() {
                try {
                    AlberenAdSDK.notifyVideoEvent("skip");
                } catch (Exception ex) {
                    ErrorReporter.report(ex.toString(), "audioDelay_tvSkip()", "", "", "", "", "DisplayAds", 0);
                }
            }
        }, audioDelayMs);
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = null;
        Matcher matcher = null;
        try {
            final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+"
                    + "(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
                    + "(\\.[A-Za-z]{2,})$";
            pattern = Pattern.compile(EMAIL_PATTERN);
            matcher = pattern.matcher(email);
        } catch (Exception ex) {
            ErrorReporter.report(ex.toString(), "isValidEmail_id()", "", "", "", "", "DisplayAds", 0);
        }
        return matcher.matches();
    }


    public void onAudioFocusChange(int focusChange) {
        try {
            // Permanent loss stops and releases the player unless adType2 is "audio"; transient
            // loss always does. Regaining focus and any other change are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS: {
                    if (!adType2
                            .equalsIgnoreCase("audio")) {
                        if (SdkConfig.audioPlayer.isPlaying()) {
                            AlberenAdSDK.notifyVideoEvent("adcl");
                            SdkConfig.audioPlayer.stop();
                            SdkConfig.audioPlayer.release();
                            shutdownRemaining();
                        }
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    if (SdkConfig.audioPlayer.isPlaying()) {
                        AlberenAdSDK.notifyVideoEvent("adcl");
                        SdkConfig.audioPlayer.stop();
                        SdkConfig.audioPlayer.release();
                        shutdownRemaining();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex.toString(), "onAudioFocusChange()", "", "", "", "", "DisplayAds", 0);
        }

    }

    public static boolean sendSms2(Context context, String body,
                                   String receipent) {
        // Wraps the single recipient in a list for sendSms3.
        return sendSms3(context, body,
                Collections.singletonList(receipent));
    }

    @SuppressLint("NewApi")
    public static boolean sendSms3(Context context, String body,
                                   List<String> receipents) {
        // Opens the messaging app with recipients and body filled in; the user still sends the
        // message. From KitKat it uses ACTION_SENDTO on an sms: URI, pinned to the default SMS app
        // below API 22; older releases use ACTION_VIEW with the MMS/SMS type. Returns false only
        // when no activity handles the intent; other errors are reported and still return true.
        try {
            // Recipients are joined with commas: ["1","2"] gives "sms:1,2".
            String address = TextUtils.join(",", receipents);
            Uri smsUri = Uri.parse("sms:" + address);
            Intent intent = new Intent();
            intent.setData(smsUri);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra("sms_body", body);
            intent.putExtra("address", address);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String defaultSmsPackageName = Telephony.Sms
                        .getDefaultSmsPackage(context);
                if (defaultSmsPackageName != null && Build.VERSION.SDK_INT < 22)
                    intent.setPackage(defaultSmsPackageName);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ErrorReporter.report(e.toString(), "sendSms()", "", "", "", "", "DisplayAds", 0);
                return false;
            }
        } catch (Exception e) {
            ErrorReporter.report(e.toString(), "sendSms()", "", "", "", "", "DisplayAds", 0);
        }
        return true;
    }
    @SuppressWarnings("resource")
    static String readStream(InputStream is) {
        // \A matches only at the start of input, so next() returns the whole stream as one token
        // and an empty stream gives ""; the caller closes the stream.
        Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public void fetchBanner2(int count2, String zoneID, boolean loadUi,boolean isNative) {
        // Banner counterpart of loadAdConfig plus display. It copies the banner fields from
        // AdConfig, then shows image, interstitial and html banners as a generated img page or as
        // fetched or decoded HTML through postHtml. MRAID banners become an AdWebView through
        // displayInterstitial, and an empty type moves on with code 20. loadUi reaches
        // displayWebView as its isNative flag.
        try {

            AdDatabase.getInstance().countAds("banner", zoneID, SdkConfig.adSource);
            adCode = AdConfig.getInstance().getAdCode();
            adId = AdConfig.getInstance().getAdId();
            bannerUrl = AdConfig.getInstance().getBannerUrl();
            adHtml = AdConfig.getInstance().getAdHtml();
            adHtmlTemplate = AdConfig.getInstance().getTemplateUrl();
            adAudioTag = AdConfig.getInstance().getAudioTag();
            adImageUrl2 = AdConfig.getInstance().getImageUrl();
            adClickThrough = AdConfig.getInstance().getClickUrl();
            adCloseUrl = AdConfig.getInstance().getCloseUrl();
            adTrackUrl = AdConfig.getInstance().getTrackingUrl();
            adVideoUrl = AdConfig.getInstance().getVideoUrl();
            impressionUrl = AdConfig.getInstance().getImpressionUrl();
            adEventUrl = AdConfig.getInstance().getEventUrl();
            adType = AdConfig.getInstance().getAdType();
            adLabel2 = AdConfig.getInstance().getAdLabel();
            adPosition2 = AdConfig.getInstance().getPosition();
            adWidth = AdConfig.getInstance().getWidth();
            adHeight = AdConfig.getInstance().getHeight();
            adTitle = AdConfig.getInstance().getAdTitle();
            adFooter = AdConfig.getInstance().getFooter();

            // adBaseUrl takes the ad id here; displayInterstitial later logs it as the ad URL.
            adBaseUrl = adId;
            adFileUrl = adHtmlTemplate;

            // Zip packages are shown as mraid unless they hold a video.
            if (adFileUrl.contains(".zip")) {
                if (!adType.contains("video")) adType = "mraid";
            }

            if ((adType.equalsIgnoreCase("interstitial")) || (adType.equalsIgnoreCase("image")) || (adType.equalsIgnoreCase("html"))) {
                if (impressionUrl.length() > 1) {
                    AdDatabase.getInstance().saveImpression(impressionUrl, zoneID);
                }
                AdState.resetState();
                AdState.resetCounters();

                if (SdkConfig.adSource.equalsIgnoreCase("2")) {
                    hitMeditionAndRemoveBanner2();
                } else {
                    hit79MeditionAndRemoveBanner2();
                }

                // When online, the ad id is logged as a "Log" request for location "banner".
                if (SdkConfig.isOnline(SdkConfig.context)) {

                    LogRequest logReq = new LogRequest(adId, "Log", "banner");
                    TaskExecutor.getInstance().execute(logReq);
                }


                // No banner file: use the template image if the ad is marked non-clickable and has
                // a template; otherwise nothing is shown.
                if ((bannerUrl.equals("")) || (bannerUrl.equalsIgnoreCase("file://"))) {

                    if ((AdConfig.getInstance().getClickableFlag().equalsIgnoreCase("false")) && (!AdConfig.getInstance().getTemplateUrl().equalsIgnoreCase(""))) {
                        clickDisabled = false;

                        String html = AdConfig.getInstance().getTemplateUrl();
                        String contains = ("" + adLocation);
                        String replaceVal = "{bannerlocation}";
                        html = html.replace(replaceVal, contains);
                        String imageUrl = UrlBuilder.build(html, "url");

                        if (!bannerUrl.contains("file://")) {
                            bannerUrl = "file://" + bannerUrl;
                        }

                        String data = imageUrl;
                        bannerHtml = String.format(
                                "<html>"
                                        + "<head>"
                                        + "<script>"
                                        + "</script>"
                                        + "</head>"
                                        + "<body style=\"text-align: center; " + "padding: 0px; margin:0px; vertical-align: center;\">"

                                        + "<img src = \"%s\" />"
                                        + "</body>"
                                        + "</html>",
                                data);

                        postHtml(false, bannerHtml, loadUi,zoneID);

                    }

                } else {
                    if (bannerUrl.contains("htmlPath")) {
                        try {
                            clickDisabled = true;

                            adCode = "";
                            String[] tempBannerUrl = bannerUrl
                                    .split("file://htmlPath-");

                            String encodedHtml = tempBannerUrl[1];

                            Uri temp = Uri.parse(encodedHtml);

                            if (temp.getScheme() == null) {

                                bannerHtml = new String(Base64.decode(encodedHtml, Base64.DEFAULT));
                                postHtml(false, bannerHtml, loadUi,zoneID);

                                if (SdkConfig.adSource.equalsIgnoreCase("2")) {
                                    String logLocation = isNative ? "native" : defaultLogLocation;
                                    String requestUrl = SdkConfig.trackingBaseUrl + "&en="+ SdkConfig.eventName +"&zid=" +zoneID;
                                    sendLogRequest(requestUrl, "", logLocation);
                                }
                            } else {
                                encodedHtml = encodedHtml.replace(
                                        "{bannerlocation}", "" + adLocation);
                                bannerHtml = UrlBuilder.build(encodedHtml, "url");
                                HtmlAdFetchTask adFetchTask = new HtmlAdFetchTask();
                                adFetchTask.execute(bannerHtml, zoneID, isNative + "");
                            }
                        } catch (Exception ex) {
                            ErrorReporter.report(ex.toString(), "displayInterstitial", adPixelUrl, SdkConfig.requestId, adId2, "", "DisplayAds", 1961);
                        }
                    } else {
                        clickDisabled = false;

                        if (!bannerUrl.contains("file://")) {
                            bannerUrl = "file://" + bannerUrl;
                        }

                        String data = bannerUrl;
                        bannerHtml = String.format(
                                "<html>"
                                        + "<head>"
                                        + "<script>"
                                        + "</script>"
                                        + "</head>"
                                        + "<body style=\"text-align: center; "
                                        + "padding: 0px; margin:0px; vertical-align: center;\">"
                                        + "<img src = \"%s\" />"
                                        + "</body>"
                                        + "</html>",
                                data);

                        postHtml(false, bannerHtml, loadUi,zoneID);
                    }
                }
            } else if ((adType.equalsIgnoreCase("mraid"))) {

                //Get the window screen height, for the proper details of supported screen sizes of devices.
                try {
                    // MRAID sizing uses the current display: height in portrait, width in
                    // landscape.
                    DisplayMetrics metrics = SdkConfig.context.getResources().getDisplayMetrics();
                    if (SdkConfig.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.screenSize = metrics.heightPixels;
                    } else {
                        this.screenSize = metrics.widthPixels;
                    }
                } catch (Exception ex) {

                }

                AdWebView.mraidState = 1;

                if (impressionUrl.length() > 1) {
                    AdDatabase.getInstance().saveImpression(impressionUrl, zoneID);
                }

                if (bannerUrl.contains("file://")) {
                    bannerUrl = bannerUrl + "mraid/index.html";
                } else {
                    bannerUrl = "file://" + bannerUrl + "mraid/index.html";
                }

                // The WebView is made on the UI thread, as this runs on the banner thread.
                final String indexPath = bannerUrl;
                final String zone = zoneID;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (adTracker != null) {
                            adTracker.release();
                        }
                        adTracker = new AdWebView(SdkConfig.context, indexPath, adLocation, true);
                        displayInterstitial(adTracker, true, zone);
                    }
                });

                // Set to 10 right after posting, before the UI thread has built the view.
                AdWebView.mraidState = 10;

            } else if ((adType.equalsIgnoreCase(""))) {
                try {
                    if (SdkConfig.errorLoggingEnabled) {
                        ErrorReporter.sendStoredErrors();
                    }
                } catch (Exception ex) {

                }
                launchNextActivity2(20,isNative);
            }

        } catch (Exception ex) {
            ErrorReporter.report(ex.toString(), "fetchBanner()", "", "", "", "", "DisplayAds", 0);
        }
    }


    private void postEcardBanner(boolean isAdFromURL, String responseData,boolean isNative, String adCtaText) {

        // Stores the follow-up payload in adCtaText and posts the page to ecardHandler, which runs
        // showBanner on the main thread; an empty page is dropped.
        this.adCtaText = adCtaText;

        if (!responseData.equals("")) {
            Message msg = htmlHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("html_B", responseData);
            bundle.putBoolean("isAdFRomURL", isAdFromURL);
            bundle.putBoolean("loadUi", isNative);
            bundle.putString("ecardBanner", adCtaText);
            msg.setData(bundle);
            ecardHandler.sendMessage(msg);

        }
    }

    private void postHtml(boolean isAdFromURL, String responseData,
                          boolean isNative,String zoneId) {

        // Posts the page to htmlHandler so displayWebView runs on the main thread even when called
        // from a worker thread or an AsyncTask result; an empty page is dropped.
        if (!responseData.equals("")) {
            Message msg = htmlHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("html_B", responseData);
            bundle.putBoolean("isAdFRomURL", isAdFromURL);
            bundle.putBoolean("loadUi", isNative);
            bundle.putString("zoneId", zoneId);
            msg.setData(bundle);
            htmlHandler.sendMessage(msg);

        }
    }



    private void displayWebView(final boolean isAdFromURL,String responseData, boolean isNative, final String zoneId) {

        // Loads banner HTML or a URL into bannerWebView inside bannerLayout and puts bannerLayout
        // into adContainer unless isNative is set. It then schedules the next refresh and opens
        // the click gate after clickDelay plus 2 s; tap detection matches showBanner, with the
        // location set to "banner".
        if (!clickDisabled) {
            if (!isTouchDisabled || !clickable) {
                bannerWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            touchSlop = 20 * SdkConfig.context.getResources().getDisplayMetrics().density;
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    touchDownX = event.getX();
                                    touchDownY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    touchUpX = event.getX();
                                    touchUpY = event.getY();
                                    if (Math.abs(touchUpX - touchDownX) < touchSlop
                                            && Math.abs(touchUpY - touchDownY) < touchSlop) {
                                        adLocation = "banner";
                                        handleTouch(v, false,"banner",event);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }
        }

        bannerWebView.setBackgroundColor(0x00000000);
        bannerWebView.getSettings().setUseWideViewPort(false);
        bannerWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        bannerWebView.getSettings().setJavaScriptEnabled(true);
        bannerWebView.setVerticalScrollBarEnabled(false);
        bannerWebView.setHorizontalScrollBarEnabled(false);

        if (!isAdFromURL) {
            bannerWebView.loadDataWithBaseURL("", responseData, "text/html", "UTF-8", "");
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            CookieSyncManager.createInstance(appContext);
            CookieSyncManager.getInstance().startSync();
            bannerWebView.loadUrl(responseData);

            bannerWebView.addJavascriptInterface(new AdJsBridge(appContext), "Android");

            bannerWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                    boolean returnstatus = false;
                    if (url != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if ((LinkUtils.isHttpUrl(url))) {
                            if ((LinkUtils.canHandle(appContext, intent))) {
                                startActivity(intent);
                                returnstatus = true;
                            }
                        }
                    }
                    return returnstatus;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            bannerWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    try {

                        DisplayAds.this.setTitle("Loading...");
                        DisplayAds.this.setProgress(progress * 100);
                        if (progress == 100) {
                            DisplayAds.this.setTitle(view.getUrl());
                        }
                    } catch (Exception e) {
                    }

                }
            });

        }

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        try {
            bannerLayout.addView(bannerWebView, param);
            if (!isNative) {
                try {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerLayout);
                } catch (Exception ex) {
                    // A refresh is scheduled even if placing the banner fails;
                    // scheduleBannerRefresh drops the earlier one, so only one refresh stays
                    // queued.
                    scheduleBannerRefresh(zoneId);
                }
            }

            scheduleBannerRefresh(zoneId);

            new Handler().postDelayed(new Thread() {
                public void run() {
                    clickPending =true;
                }
            }, Integer.parseInt(SdkConfig.clickDelay) + 2000);
        } catch (Exception ex) {
            scheduleBannerRefresh(zoneId);
        }

    }

    public void startAd(String zoneID, String adLocation, boolean isNative, String adTypeV1) {

        // Decides what a request shows. With a JSON response in adTypeV1 (over 5 characters) and
        // stored zone params, one ad is assumed. Audio plays through playAudioAd; everything else
        // is loaded with fetchBanner when ads are allowed and present, or moves on with code 2.
        try {
            // skipNextAd is consumed here; adAllowed is set only when this request is not skipped.
            if (SdkConfig.skipNextAd) {
                SdkConfig.skipNextAd = false;
                launchNextActivity2(2,isNative);
            } else {
                SdkConfig.adAllowed = true;
            }

            int count2 = AdDatabase.getInstance().countAds(adLocation.trim(), zoneID, SdkConfig.adSource);

            String responseAdType="";
            if(count2>0) {
                responseAdType = AdConfig.getInstance().getAdType();
            }
            // If Zone ID is sent from Client side
            try{
                if(adTypeV1.length()>5){
                    String hasParams = AdDatabase.getInstance().getZoneParams(zoneID);
                    if(hasParams.length()>5){
                        count2=1;
                        responseAdType = AdConfig.getInstance().getAdType();
                    }
                }
            }catch (Exception ex){
            }




            if ((responseAdType.equalsIgnoreCase("audio"))){

                if (SdkConfig.audioPlayer != null) {
                    SdkConfig.audioPlayer.release();
                }

                isAdReplaying = true;
                sendOpportunityStatus(adLocation, SdkConfig.requestId,zoneID);
                playAudioAd(SdkConfig.context,zoneID, AdConfig.getInstance().getPosition(), AdConfig.getInstance().getAdCode(),
                        AdConfig.getInstance().getMediaUrl(), AdConfig.getInstance().getFooter(), isNative);
            } else {
                try {
                    // Preview images do not log an opportunity.
                    if (!adLocation.equals("previewImage")) {
                        sendOpportunityStatus(adLocation, SdkConfig.requestId,zoneID);
                    }
                    if ((SdkConfig.adAllowed) && (count2 > 0)) {
                        if(adTypeV1.length()>5){
                            fetchBanner(count2, zoneID, isNative, adTypeV1, SdkConfig.adSource, adLocation.trim());
                        } else {
                            fetchBanner(count2, zoneID, isNative, "", SdkConfig.adSource, adLocation.trim());
                        }
                    } else {
                        launchNextActivity2(2,isNative);
                    }

                } catch (Exception ex) {
                    ErrorReporter.report(ex.toString(), "onStart", adPixelUrl,
                            SdkConfig.requestId, adId2, "", "DisplayAds", 0);
                }

            }
        } catch (Exception e) {
            ErrorReporter.report(e.toString(), "onStart()", "", "", "", "", "DisplayAds", 0);
        }
    }

    private void sendLogRequest(String adId, String er, String location) {
        // Replaces {bannerlocation} with the location and queues a LogRequest on TaskExecutor;
        // nothing is queued while offline.
        if (SdkConfig.isOnline(SdkConfig.context)) {
            LogRequest logReq = new LogRequest(adId.replace("{bannerlocation}", ""
                    + location), er, location);
            TaskExecutor.getInstance().execute(logReq);
        }
    }



	@SuppressLint("NewApi")
	private void buildLayout(Context context) {
		// Builds the inline ad frame. It makes rootLayout, contentLayerThree for the video and
		// contentLayerOne as a 60 dp header, then a close control (an icon when closeText is "x",
		// a text Button otherwise). Last comes bottomBar, a 60 dp footer holding the mute toggle,
		// a countdown badge and the logo; it starts INVISIBLE until a display method shows it.
		try {
			rootLayout = new RelativeLayout(context);
			rootLayout.setId(1);
			rootLayout.bringToFront();
			
			try {
				LayoutParams layoutParams2;
				// Video ads get full width by videoHeight, centered on black; other types use
				// adWidth2 by videoHeight, or wrap content when videoHeight is a layout code.
				if (adType2.equalsIgnoreCase("video")) {

					if (displayHeight == LayoutParams.WRAP_CONTENT) {
						layoutParams2 = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								videoHeight);

					}
					if (displayHeight == LayoutParams.MATCH_PARENT) {
						layoutParams2 = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								videoHeight);
					} else {
						layoutParams2 = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								videoHeight);
					}
					// 0xFFFFFFFF is -1, which is RelativeLayout.TRUE.
					layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, 0xFFFFFFFF);
					layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, 0xFFFFFFFF);
					layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, 0xFFFFFFFF);
					contentLayout.setBackgroundColor(Color.BLACK);
				} else {
					if (videoHeight != LayoutParams.WRAP_CONTENT
							&& videoHeight != LayoutParams.MATCH_PARENT) {
						layoutParams2 = new LayoutParams(adWidth2,
								videoHeight);
					} else {
						layoutParams2 = new LayoutParams(adWidth2,
								LayoutParams.WRAP_CONTENT);
					}
					contentLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				rootLayout.setLayoutParams(layoutParams2);
			
			} catch (Exception ex) {

			}

			LayoutParams layoutParams1 = new LayoutParams(
					adWidth2,
					videoHeight);
			// MATCH_PARENT is also -1, so these rules read as TRUE.
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);

			contentLayerThree = new RelativeLayout(context);
			contentLayerThree.setLayoutParams(layoutParams1);

			// content layout point
			contentLayerOne = new RelativeLayout(context);
			// The ids set on these views let RelativeLayout rules refer to them, such as RIGHT_OF
			// 7 (the mute toggle) and BELOW 5 (the close control).
			contentLayerOne.setId(3);
			RelativeLayout.LayoutParams lpLayoutPoint = new LayoutParams(
					LayoutParams.MATCH_PARENT, this.dpToPx(context, 60));
			lpLayoutPoint.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			lpLayoutPoint.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			contentLayerOne.setLayoutParams(lpLayoutPoint);

			// close button
			
			if (SdkConfig.closeText.equalsIgnoreCase("x")) {
				closeButton = this.getImageButton(ControlIcon.Close.getDrawable(context));
				closeButton.setId(5);
				RelativeLayout.LayoutParams lpCloseButton = new LayoutParams(
						this.dpToPx(context, 36), this.dpToPx(context, 36));
				
				lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				// An "Ltop" logo with the close control not at the top moves the close control to
				// the bottom of its parent.
				if (SdkConfig.logoPosition.equalsIgnoreCase("Ltop") && !SdkConfig.closePosition.equalsIgnoreCase("XTop")) {
					lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				}
				lpCloseButton.setMargins(0,0,0,0);

				closeButton.setLayoutParams(lpCloseButton);
			} else {
				Button b = new Button(context);
				b.setText(SdkConfig.closeText);
				b.setTextColor(Color.GRAY);
				closeButton = b;
				closeButton.setId(5);
				RelativeLayout.LayoutParams lpCloseButton = new LayoutParams(
						LayoutParams.WRAP_CONTENT, this.dpToPx(context, 36));
				
				lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				if (SdkConfig.logoPosition.equalsIgnoreCase("Ltop") && !SdkConfig.closePosition.equalsIgnoreCase("XTop")) {
					lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				}

				lpCloseButton.setMargins(0,0,0,0);

				closeButton.setLayoutParams(lpCloseButton);
			}

			// The close control stays hidden until scheduleSkipButton shows it for inline ads.
			closeButton.setVisibility(View.GONE);

			// content layout point end
			// footer layout

			bottomBar = new RelativeLayout(context);
			bottomBar.setId(6);
			RelativeLayout.LayoutParams lpFooterLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, this.dpToPx(context, 60));
			lpFooterLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			bottomBar.setLayoutParams(lpFooterLayout);

			try {
				bottomBar.setY(-4);
			} catch (Exception ex) {
			}

			// child items for footer start
			extraImage = this.getImageButton(ControlIcon.UnMute.getDrawable(context));
			extraImage.setId(7);
			RelativeLayout.LayoutParams lpMuteToggle = new LayoutParams(
					this.dpToPx(context, 24), this.dpToPx(context, 24));
			lpMuteToggle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

			lpMuteToggle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			extraImage.setLayoutParams(lpMuteToggle);
			bottomBar.addView(extraImage);
			
			// countdown container right of the mute toggle
			bannerLayout2 = new RelativeLayout(context);
			bannerLayout2.setId(8);
			RelativeLayout.LayoutParams lpCenterLayout = new LayoutParams(
					this.dpToPx(context, 24), this.dpToPx(context, 24));
			lpCenterLayout.addRule(RelativeLayout.RIGHT_OF, 7);

			lpCenterLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			lpCenterLayout.setMargins(5, 0, 0, 0);
			bannerLayout2.setLayoutParams(lpCenterLayout);
			
			ImageView image1 = this.getImageButton(ControlIcon.RedTimeRemaining.getDrawable(context));
			image1.setId(9);
			RelativeLayout.LayoutParams lpImage = new LayoutParams(
					this.dpToPx(context, 30), this.dpToPx(context, 30));
			lpImage.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			lpImage.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			image1.setLayoutParams(lpImage);
			
			countdownLabel = new TextView(context);
			countdownLabel.setId(10);
			countdownLabel.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams lpText = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpText.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			lpText.addRule(RelativeLayout.CENTER_VERTICAL, -1); 
			countdownLabel.setLayoutParams(lpText);

			bannerLayout2.addView(image1);
			bannerLayout2.addView(countdownLabel);

			if (!SdkConfig.logoText.equalsIgnoreCase("blank")) {
				if (SdkConfig.logoText.equalsIgnoreCase("logo")) {
					// place the logo

					ImageView image = this.getImageButton(ControlIcon.Logo.getDrawable(context));
					image.setId(14);
					RelativeLayout.LayoutParams lpImage2;
					// largeLogo picks 120x37 dp instead of 90x24 dp.
					if (SdkConfig.largeLogo) {
						lpImage2 = new LayoutParams(
								this.dpToPx(context, 120),
								this.dpToPx(context, 37));
					} else {
						lpImage2 = new LayoutParams(
								this.dpToPx(context, 90),
								this.dpToPx(context, 24));
					}

					lpImage2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

					// "LBottom" with the close control on top anchors the logo to the bottom;
					// otherwise it goes below the close control.
					if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom") && 
							SdkConfig.closePosition.equalsIgnoreCase("XTop")) {
						lpImage2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}else {
						lpImage2.addRule(RelativeLayout.BELOW, closeButton.getId());
					}
					image.setLayoutParams(lpImage2);

					try {
						// A bottom logo goes into the footer and moves an icon close control 10 px
						// down; any other position puts it in the header, 10 px up.
						if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
							bottomBar.addView(image);
							if (SdkConfig.closeText.equalsIgnoreCase("x")) {
								closeButton.setY((float) 10.0);
							}
						} else {
							contentLayerOne.addView(image);

							image.setY((float) -10.0);
						}
					} catch (Exception e) {
					}

				}

				else {	TextView txt = new TextView(context);
				txt.setText(SdkConfig.logoText);
				txt.setTextColor(Color.WHITE);
				try {
					RelativeLayout.LayoutParams lpText2 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lpText2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom") && 
							SdkConfig.closePosition.equalsIgnoreCase("XTop")) {
					lpText2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}else {
						lpText2.addRule(RelativeLayout.BELOW, closeButton.getId());
					}

					lpText2.setMargins(0, 3, 10, 2);
					txt.setLayoutParams(lpText2);
					if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
						bottomBar.addView(txt);
						closeButton.setY((float) 12.0);
					} else {
						contentLayerOne.addView(txt);
					}

				} catch (Exception ex) {

				}
				}
			}
			// "XTop" puts the close control in the header, otherwise in the footer.
			try {
				if (SdkConfig.closePosition.equalsIgnoreCase("XTop")) {
					contentLayerOne.addView(closeButton);
				} else {
					bottomBar.addView(closeButton);
				}
			} catch (Exception ex) {
			}
			bottomBar.setVisibility(View.INVISIBLE);

			
			bottomBar.addView(bannerLayout2);

			// end footer layout
			setMuteFromServer2();

			// Footer mute toggle: flips muted, swaps the icon, sets the mediaPlayer volume and
			// sends the mute or unmute tracker under the same length rules as the overlay icons.
			// mediaPlayer exists only after the video is prepared.
			this.extraImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					if (muted) {	
						extraImage
						.setImageDrawable(ControlIcon.Mute.getDrawable(context));
						muted = false;
						mediaPlayer.setVolume(0, 0);
						
						if (adTheme.length()<5) {
							adTheme = SdkConfig.muteTrackingUrl;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme,"","");
						}
						
					} else {
						extraImage.setImageDrawable(ControlIcon.UnMute.getDrawable(context));
						muted = true;
						mediaPlayer.setVolume(1, 1);
						if (adLabel.length()<5) {
							adLabel = SdkConfig.unmuteTrackingUrl;
						}
						if (adLabel.length() > 10) {
							sendLogRequest(adLabel, "", "");
						}

					}
				}

			});


			// A close in the inline frame goes through onViewClicked as a native ad, which empties
			// the host container.
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onViewClicked(v, true);
					} catch (Exception ex) {
					}


				}
			});

		} catch (Exception ex) {

		}

	}

	private int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 36 dp at density 1.5 gives (int)(54+0.5) = 54 px, and 24 dp
		// at 2.75 gives 66; on failure the dp value is used unchanged.
		try {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			int px = (int) (dp * displayMetrics.density + 0.5f);
			return px;
		} catch (Exception e) {
			return dp;
		}
	}

	private void scheduleBannerRefresh(final String bannerUrl) {
		// Re-runs displayCustomView for the same container after SdkConfig.bannerRefreshInterval
		// ms, passing the argument as its slot; clearing the old handler's callbacks first keeps a
		// single refresh pending.
		if (bannerHandler != null) {
			bannerHandler.removeCallbacksAndMessages(null);
		}

		bannerHandler = new Handler();

		bannerRunnable = new Runnable() {
			@Override
			public void run() {
				displayCustomView(appContext, adContainer,
						"banner", bannerUrl);
			}
		};
		bannerHandler.postDelayed(bannerRunnable,
				Long.parseLong(SdkConfig.bannerRefreshInterval));
	}

	private void parseConfigJson(String adConfigData) {
		// Reads the first object of a JSON array and copies "t", "skp", "lg" and "ck" into
		// AdConfig through setTimeout, setSkipTime, setLogTypes and setCheckKey. "lg" entries are
		// joined with a trailing '|', so ["a","b"] becomes "a|b|"; malformed JSON is ignored.
		try {

			JSONObject json_data2 = null;
			JSONArray root = new JSONArray(adConfigData);
			json_data2 = root.getJSONObject(0);

			// default time out from server
			if (json_data2.has("t")) {
				String d = (String) json_data2.get("t");
				AdConfig.getInstance().setTimeout(d);
			}

			if (json_data2.has("skp")) {
				String d = (String) json_data2.get("skp");
				AdConfig.getInstance().setSkipTime(d);
			}

			if (json_data2.has("lg")) {
				try {
					StringBuffer sb = new StringBuffer();
					StringBuffer sb2 = new StringBuffer();
					JSONArray jsnArray = json_data2.optJSONArray("lg");
					if (jsnArray != null) {
						for (int i = 0; i < jsnArray.length(); i++) {
							final String log = jsnArray.get(i).toString();
							if (log != null) {
								sb.append(log).append('|');
								sb2.append(log).append("|");
							}
						}
					}
					AdConfig.getInstance().setLogTypes(sb.toString());
				} catch (Exception ex) {
				}

			} // log data ends

			if (json_data2.has("ck")) {
				String d = (String) json_data2.get("ck");
				AdConfig.getInstance().setCheckKey(d);

			}

		} catch (JSONException e2) {
		}
	}

	/**
	 * Fetches creative HTML on a background thread, then on the UI thread shows it through
	 * postEcardBanner or moves on. params are the URL, the zone id and the inline flag as "true"
	 * or "false", and results holds the body followed by those three in that order.
	 */
	class AdFetchTask extends AsyncTask<String, Void, List<String>> {

		public List<String> results = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			// this runs on UI thread
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			try {
				// this runs on background thread
				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();

				// getResponseCode completes the request; for status 400 and above, getInputStream
				// throws IOException and results stays empty.
				urlConnection.getResponseCode();

				responseStream = urlConnection.getInputStream();

				String adData = readStream(responseStream);
				results.add(adData);
				results.add(params[0]);
				results.add(params[1]);
				results.add(params[2]);

			} catch (ProtocolException e) {
			} catch (IOException e) {
			} finally {
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (IOException e) {
					}
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<String> results) {
			// this runs on UI thread;

			boolean ecard = false;
			try {
				ecard = Boolean.parseBoolean(results.get(3));
			} catch (Exception e) {

			}
			try {
				// A body longer than 20 characters counts as an ad: source "2" also logs an event
				// and the page is shown. A shorter body logs a no-ad event for source "2" and
				// moves on with code 30.
				if (results.get(0).length() > 20) {

					if (SdkConfig.adSource
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.trackingBaseUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					postEcardBanner(false, results.get(0),
							Boolean.parseBoolean(results.get(3)), adCtaText);
				} else {
					if (SdkConfig.adSource
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.noAdUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					launchNextActivity2(30,
							Boolean.parseBoolean(results.get(3)));
				}
			} catch (Exception ex) {
			}

		}


	}

	/**
	 * Timer task run every 100 ms for timed ads. It adds 100 to countdown until it reaches
	 * displayDuration, so 15000 ends after 150 ticks, about 15 s. At the end it cancels the timer,
	 * clears adVisible and sends the close event, then moves on with code 10 or, when hideWhenDone
	 * is set, just finishes. It runs on the Timer's thread, not the UI thread.
	 */
	class SplashCountdownTask extends TimerTask {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			try {
				if (countdown<displayDuration) {
					countdown+=100;
					// Matches only on exact equality, so audioTimer must be a multiple of 100 to
					// ever fire.
					if (countdown==audioTimer) {
						
						if (elapsedHandler !=null) {
							elapsedHandler.sendEmptyMessage(0);
							
						}
						
						
					}
					
				} else {
					if (!hideWhenDone) {
						launchNextActivity2(10, false);
						SdkConfig.adVisible = false;
						if (refreshTimer !=null) {
							refreshTimer.cancel();
						}
						refreshTimer = null;
						countdown = 0;
						
						new Thread(new Runnable() {
							public void run() {
								AlberenAdSDK.notifyVideoEvent("adcl");
							}
						}).start();
					} else {
						if (refreshTimer !=null) {
							refreshTimer.cancel();
						}
						refreshTimer=null;
						countdown = 0;
						SdkConfig.adVisible = false;
						new Thread(new Runnable() {
							public void run() {
								AlberenAdSDK.notifyVideoEvent("adcl");
							}
						}).start();
						
						finish();
					}
					
				}
			} catch (Exception ex) {
				String m = ex.toString();
				ErrorReporter
				.report(m, "TimerKeepingSplashVisible()",
						"", "", "", "", "DisplayAds", 0);
			}
		}

	}



	/**
	 * Same fetch as AdFetchTask, but a successful body goes through postHtml to displayWebView for
	 * banners instead of through postEcardBanner.
	 */
	class HtmlAdFetchTask extends AsyncTask<String, Void, List<String>> {

		public List<String> results = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			// this runs on UI thread
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			try {
				// this runs on background thread
				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();

				urlConnection.getResponseCode();

				responseStream = urlConnection.getInputStream();

				String adData = readStream(responseStream);
				results.add(adData);
				results.add(params[0]);
				results.add(params[1]);
				results.add(params[2]);

			} catch (ProtocolException e) {
			} catch (IOException e) {
			} finally {
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (IOException e) {
					}
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<String> results) {
			// this runs on UI thread;

			boolean ecard = false;
			try {
				ecard = Boolean.parseBoolean(results.get(3));
			} catch (Exception e) {

			}
			try {
				// As in AdFetchTask: a body over 20 characters is shown, and a shorter one logs a
				// no-ad event for source "2" and moves on with code 30.
				if (results.get(0).length() > 20) {

					if (SdkConfig.adSource
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.trackingBaseUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					postHtml(false, results.get(0),
							Boolean.parseBoolean(results.get(3)), results.get(1));
				} else {
					if (SdkConfig.adSource
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.noAdUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					launchNextActivity2(30,
							Boolean.parseBoolean(results.get(3)));
				}
			} catch (Exception ex) {
			}

		}


	}

}
