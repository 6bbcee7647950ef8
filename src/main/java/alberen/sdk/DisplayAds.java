package alberen.sdk;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.InputStream;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import alberen.sdk.helpers.AdHelper;

public class DisplayAds extends Activity implements AudioManager.OnAudioFocusChangeListener {

	// Bridge exposed to the ad's JavaScript
	public class WebAppInterface {
		Context context;

		WebAppInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void closeAd(String message) {}

		@JavascriptInterface
		public void clickOnAdEvent(String message) {}
	}

	final String displayTitle = "Display Ads";
	public static String adImageUrl = "";
	public static String adIconUrl = "";
	public static String adClickUrl = "";
	public static String adTrackingUrl = "";
	public static String adLandingUrl = "";
	public static String adFormat = "";
	static boolean altControlsEnabled = false;
	public static String adUrl = "";
	public static String adBaseUrl = "";
	static boolean firstLaunch = true;
	public static boolean isExiting = false;
	public static boolean errorReported = false;
	public static String responseCode = "";

	ImageView logoBottomImage;
	ImageView logoTopImage;
	TextView bottomLogoText;
	TextView textAdTop;
	ImageView adImage;
	ImageView secondAdImage;
	ImageView thirdAdImage;
	ImageView fourthAdImage;
	ImageView closeImageView;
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
	AdHelper adHelper;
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
	Handler progressHandler;
	RelativeLayout replayLayout;
	float touchDownX;
	float touchDownY;
	float touchUpX;
	float touchUpY;
	float density;
	Thread timerThread;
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

	int logoWidthDivisor = 5;
	int logoHeightDivisor = 20;

	String adSessionId = "";
	String adSlot = "";
	String adKeyword = "";
	String adSource = "";

	int countdownTicks = 0;
	int adSlotIndex = 0;
	int displayDuration = 0;
	int audioDelayMs = 0;
	public double playPercent = 0;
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
	String trackingUrls1 = null;
	String trackingUrls2 = null;
	String trackingUrls3 = null;
	String trackingUrls4 = null;
	boolean isLoaded2 = false;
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
	String adWidth = "";
	String adHeight = "";
	String adTitle = "";
	String adFooter = "";
	String bannerHtml = "";
	String bannerUrl = "";
	String adExtraInfo = "";

	/**
	 * Handlers made with the no-argument constructor bind to the looper of the thread that creates
	 * the activity, so updateAdView runs on that thread.
	 */
	Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				updateAdView();
			} catch (Exception e) {
				ErrorReporter.logError(e.toString(), "handleMessage()", "", "", "", "", "DisplayAds", 0);
			}
		}
	};

	private final Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String htmlBody = message.getData().getString("html_B");
			// The key spelling "isAdFRomURL" must match the sender exactly; a mismatch silently
			// yields false.
			boolean isAdFromUrl = message.getData().getBoolean("isAdFRomURL");
			boolean loadUi = message.getData().getBoolean("loadUi");
			String ecardBanner = message.getData().getString("ecardBanner");
			loadEcardBanner(isAdFromUrl, htmlBody, loadUi, ecardBanner);
		}
	};

	private final Handler zoneHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String htmlBody = message.getData().getString("html_B");
			boolean isAdFromUrl = message.getData().getBoolean("isAdFRomURL");
			boolean loadUi = message.getData().getBoolean("loadUi");
			String zoneId = message.getData().getString("zoneId");
			loadZoneAd(isAdFromUrl, htmlBody, loadUi, zoneId);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String passedZoneId = null;
		super.onCreate(savedInstanceState);
		try{

			// This WebView is built from SdkConfig.context as it stands on entry, before onCreate
			// reassigns it to the application context.
			nativeWebView = new WebView(SdkConfig.context);

			String passedAdLocation = null;
			try{
				// getExtras() may return null; the resulting exception is swallowed and the
				// location falls back to "mid" below.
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
						adLocation = "mid";
					}
					if(passedZoneId != null){
						SdkConfig.zoneId = passedZoneId;
					} else {
						// An empty zone is written explicitly so a zone id from an earlier launch
						// is not reused.
						SdkConfig.zoneId = "";
					}
			} catch (Exception ex){

			}

			SdkConfig.adLocation = adLocation;
			appContext = this;
			// appContext is first set to this activity and then replaced with SdkConfig.context
			// before line 321 switches SdkConfig.context to the application context. So
			// createView2 and the logo TextViews use whatever context SdkConfig held when this
			// activity started. Moving line 321 above this line would change which context the
			// views are built with.
			appContext = SdkConfig.context;
			currentOrientation = getResources().getConfiguration().orientation;
			// Window features must be requested before any content is attached to the window, so
			// this has to stay ahead of view creation.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Portrait keeps the status bar and landscape goes fullscreen; onConfigurationChanged
			// repeats the same split when the device rotates.
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Extras keyed "25", "50", "75" and "100" are read into the four tracking fields,
				// in that order.
				trackingUrls1 = extras.getString("25");
				trackingUrls2 = extras.getString("50");
				trackingUrls3 = extras.getString("75");
				trackingUrls4 = extras.getString("100");
			}
			SdkConfig.adActivityOpen = true;
			SdkConfig.context = getApplicationContext();
			// Resets the shared progress timer so a previous ad's progress does not carry into
			// this one.
			ProgressTimerTask.getInstance().reset();

			try{
				// Only when stored ads exist for this zone and the configured type is audio is the
				// view skipped, leaving the activity without a layout. In every other case,
				// including zero stored ads, the view is built.
				if(AdDatabase.getInstance().countAds("", SdkConfig.zoneId, SdkConfig.adType) > 0){
					if(!AdConfig.getInstance().getAdType().equalsIgnoreCase("audio")){
						createView2(appContext, false);
					}
				} else {
					createView2(appContext, false);
				}

			} catch (Exception ex){
				ErrorReporter.logError(ex.toString(), "onCreate()", "", "", "", "", "DisplayAds", 0);
			}
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "onCreate()", "", "", "", "", "DisplayAds", 0);
		}
	}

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
				ErrorReporter.logError(e.toString(), "customView()", "", "", "", "", "DisplayAds", 0);
			}
			initConstants2();
			// The slot index is published to SdkConfig before the progress timer is reset and
			// locals are reloaded.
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
			ErrorReporter.logError(e.toString(), "initAdPosition()", "", "", "", "", "DisplayAds", 0);
		}
	}

	public void initConstants2() {
		try {
			// Local flags are written into SdkConfig as strings; initLocalVariables parses them
			// back with Boolean.parseBoolean. Any value other than "true" (ignoring case) reads as
			// false.
			SdkConfig.landscapeRequested = landscapeRequested + "";
			// Empty local values leave the shared SdkConfig text unchanged instead of blanking it.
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
			ErrorReporter.logError(e.toString(), "initConstants()", "", "", "", "", "DisplayAds", 0);
		}
	}

	void initLocalVariables() {
		try {
			// This overwrites every local flag from SdkConfig, so values set on this instance are
			// lost unless initConstants2 ran first.
			landscapeRequested = Boolean.parseBoolean(SdkConfig.landscapeRequested);
			adSlot = SdkConfig.logoText;
			adSessionId = SdkConfig.closeText;
			adKeyword = SdkConfig.keyword;
			isTouchDisabled = Boolean.parseBoolean(SdkConfig.touchDisabled);
			clickable = Boolean.parseBoolean(SdkConfig.clickable);
			try {
				// A close text of exactly "x" (any case) selects the image close icons; any other
				// text selects the two Buttons. A null closeText throws, is logged, and leaves the
				// previous mode in place.
				if (adSessionId.equalsIgnoreCase("x")) {
					altControlsEnabled = false;
				} else {
					altControlsEnabled = true;
				}
			} catch (Exception e) {
				ErrorReporter.logError(e.toString(), "initializelocalVariables()", "", "", "", "", "DisplayAds", 0);
			}
			getLocalProfileDetails2();
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "initializelocalVariables()", "", "", "", "", "DisplayAds", 0);
		}
	}

	private static void getLocalProfileDetails2() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.context);
			SdkConfig.age = prefs.getString("age", "");
			SdkConfig.dob = prefs.getString("dob", "");
			SdkConfig.language = prefs.getString("language", "");
			SdkConfig.gender = prefs.getString("gender", "");
			SdkConfig.email = prefs.getString("email", "");
			// The preference keys "complilationId" and "customVaraible" are read as spelled;
			// writers must use the same spelling.
			SdkConfig.compilationId = prefs.getString("complilationId", "");
			SdkConfig.contentLanguage = prefs.getString("contentLanguage", "");
			SdkConfig.customVariable = prefs.getString("customVaraible", "");
			// hasProfileDetails is only ever set to true here, never back to false. Once any
			// stored profile field is non-empty, the flag stays true for the process even if the
			// fields are later cleared.
			if ((SdkConfig.age.length() > 0) || (SdkConfig.dob.length() > 0) || (SdkConfig.language.length() > 0) || (SdkConfig.gender
					.length() > 0) || (SdkConfig.email.length() > 0) || (SdkConfig.compilationId.length() > 0) || (SdkConfig.contentLanguage
					.length() > 0) || (SdkConfig.customVariable.length() > 0)) {
				SdkConfig.hasProfileDetails = true;
			}
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "getLocalProfileDetails()", "", "", "", "", "DisplayAds", 0);
		}
	}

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
			setViewTheme2(context);
			// Position rules and logo layout are applied only on first creation; a rotation pass
			// only rebuilds the theme and controls.
			if (!isOrientationChanged) {
				addPositionRule(isOrientationChanged);
				contentLayout.setLayoutParams(containerParams);
				setLogoPosition();
			}
			// Brightness is changed only when the SDK flag is on; setBrightness2 checks the flag
			// again.
			if (SdkConfig.brightnessEnabled) {
				setBrightness2();
			}
		}catch (Exception e) {
			ErrorReporter.logError(e.toString(), "createView()", "", "", "", "", "DisplayAds", 0);
		}
	}

	private void addPositionRule(boolean adState) {
		try {
			// On large screens the logo shrinks. With screenSize 1920, the logo is 274x76 instead
			// of 384x96.
			if(SdkConfig.largeScreen){
				logoWidthDivisor = 7;
				logoHeightDivisor = 25;
			}
			if (altControlsEnabled) {
				// The text Buttons ignore the 100x70 passed here, because positionCloseButtons
				// uses WRAP_CONTENT when altControlsEnabled is true.
				positionCloseButtons(100, 70, screenSize / 18, screenSize / 34, false, adState);
			} else {
				positionCloseButtons(screenSize / 15, screenSize / 15, screenSize / 18, screenSize / 34, true, adState);
			}
			containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The ad area is a square of screenSize on each side, centred in the parent.
			adLayoutParams = new RelativeLayout.LayoutParams(screenSize, screenSize);
			adLayoutParams.setMargins(0, 0, 0, 0);
			adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The alpha of zero makes the container transparent, overriding the theme colour set
			// in setViewTheme2.
			contentLayout.setBackgroundColor(0X00000000);


		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "addPostionRule()", "", "", "", "", "DisplayAds", 0);
		}
	}

	private void setLogoPosition() {
		if(SdkConfig.largeScreen){
			logoWidthDivisor = 7;
			logoHeightDivisor = 25;
		}
		try {
			// A fixed logo box is used only when the logo text is "logo"; any other text wraps its
			// content.
			if (SdkConfig.logoText.equalsIgnoreCase("logo")) {
				topLogoParams = new RelativeLayout.LayoutParams(screenSize / logoWidthDivisor, screenSize / logoHeightDivisor);
			} else {
				topLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			topLogoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The same LayoutParams object is shared by the image and text views at each corner,
			// so changing it moves both.
			topLogoParams.setMargins(0, screenSize / 23, 5, 0);
			logoTopImage.setLayoutParams(topLogoParams);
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
			// Only one pair of close controls is hidden here, which means both pairs must already
			// exist. createCloseButton builds only one pair, so the other reference is null unless
			// an earlier pass created it; the exception is caught and logged.
			if (altControlsEnabled) {
				secondaryButton.setVisibility(View.GONE);
				primaryButton.setVisibility(View.GONE);
			} else {
				closeImageView.setVisibility(View.GONE);
				bottomImageView.setVisibility(View.GONE);
			}

			// Only "LBottom" shows the bottom logo; every other position value shows the top one.
			if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
				setLogoVisibility(View.VISIBLE, View.GONE);
			} else {
				setLogoVisibility(View.GONE, View.VISIBLE);
			}
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "setLogoPostion()", "", "", "", "", "DisplayAds", 0);
		}
	}

	private void positionCloseButtons(int width, int height, int margin1, int margin2, boolean haveImage,
									  final boolean adState) {
		if (!altControlsEnabled) {
			closeTopParams = new RelativeLayout.LayoutParams(width, height);
		} else {
			closeTopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// When adState is true, the top-close setting is ignored and both controls go to the
		// bottom right.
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
		// haveImage selects which pair receives the params and listeners. It must match
		// altControlsEnabled, or the views referenced here were never created.
		if (haveImage) {
			closeImageView.setLayoutParams(closeTopParams);
			bottomImageView.setLayoutParams(adLayoutParams2); // for bottom
																// close button

			closeImageView.setOnClickListener(new View.OnClickListener() {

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
	 * The arguments are ordered bottom first, then top, the reverse of the order in which the
	 * views are updated.
	 */
	private void setLogoVisibility(int logoBotm, int logoTop) {
		logoTopImage.setVisibility(logoTop);
		logoBottomImage.setVisibility(logoBotm);
	}

	private void setViewTheme2(Context context) {
		try {
			contentLayout = new RelativeLayout(SdkConfig.context);
			// The fixed id 79 lets RelativeLayout rules refer to this container.
			contentLayout.setId(79);
			// Theme names other than "white" or "black" leave themeCode as it was, so a stale code
			// from SdkConfig decides the colours.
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
					// setTheme after the window is created may have no effect, so failures are
					// ignored here.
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
			ErrorReporter.logError(e.toString(), "setViewTheme()", "", "", "", "", "DisplayAds", 0);
		}
	}

	private void createCloseButton(Context context) {
		if (altControlsEnabled) {
			primaryButton = createButton();
			secondaryButton = createButton();
		} else {
			closeImageView = closeButton2(ControlIcon.Close.getDrawable(context));
			bottomImageView = closeButton2(ControlIcon.Close.getDrawable(context));
		}
		logoTopImage = getImageButton(ControlIcon.Logo.getDrawable(context));
		logoBottomImage = getImageButton(ControlIcon.Logo.getDrawable(context));

		bottomLogoText = new TextView(appContext);
		bottomLogoText.setText(SdkConfig.logoText);
		bottomLogoText.setTextColor(Color.DKGRAY);
		bottomLogoText.setMaxLines(1);
		try {
			LinearLayout.LayoutParams txtparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bottomLogoText.setLayoutParams(txtparms);
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "closeButton()", "", "", "", "", "DisplayAds", 0);
		}
		textAdTop = new TextView(appContext);
		textAdTop.setText(SdkConfig.logoText);
		textAdTop.setTextColor(Color.DKGRAY);
		textAdTop.setMaxLines(1);
		try {
			LinearLayout.LayoutParams txtparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textAdTop.setLayoutParams(txtparms);
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "closeButton()", "", "", "", "", "DisplayAds", 0);
		}
	}

	private void setBrightness2() {
		try {
			// The previous brightness is saved first (defaulting to 100 if unset) so it can be
			// restored. Writing system settings needs the WRITE_SETTINGS permission; without it
			// the exception is logged and brightness is unchanged.
			SdkConfig.previousBrightness = Settings.System.getInt(appContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 100);
			if (SdkConfig.brightnessEnabled) {
				Settings.System.putInt(appContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 125);
			}
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "setBrightness()", "", "", "", "", "DisplayAds", 0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {


		super.onConfigurationChanged(newConfig);
		try {
			defaultDisplay = getWindowManager().getDefaultDisplay();
			Handler mHandler = new Handler();
			// Posting with a 200 ms delay lets the new layout measure before sizes are read; read
			// straight away, they would still reflect the old orientation.
			mHandler.postDelayed(new Thread() {
				@Override
				public void run() {
					try {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							// If videoView is null or not a VideoView, the cast throws, and the
							// exception is caught and logged, so the margins keep their previous
							// values.
							videoHeight = ((VideoView) videoView).getWidth();
							displayWidth = defaultDisplay.getWidth();
						} else {
							videoHeight = ((VideoView) videoView).getHeight();
							displayWidth = defaultDisplay.getHeight();
						}
						// The margins are chosen from the gap between the display and the video.
						// With screenSize 1920 the threshold is (1920/20)*3 = 288 px: a larger gap
						// clears the margins, or shifts down by 112 px (1920/17) for bottom logos,
						// while a smaller gap uses 60 px (1920/32).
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
						ErrorReporter.logError(e.toString(), "onConfigurationChanged()", "", "", "", "", "DisplayAds", 0);
					}
				}
			}, 200L);
			// Checks the orientation of the screen
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Skip controls are shown only once skipping is enabled: at the bottom in
				// landscape, at the top in portrait.
				if (isSkipEnabled) {
					if (altControlsEnabled) {
						secondaryButton.setVisibility(View.VISIBLE);
						primaryButton.setVisibility(View.GONE);
					} else {
						bottomImageView.setVisibility(View.VISIBLE);
						closeImageView.setVisibility(View.GONE);
					}
				}
				if (SdkConfig.logoPosition.equalsIgnoreCase("topleft") || SdkConfig.logoPosition.equalsIgnoreCase("topcenter") || SdkConfig.logoPosition
								.equalsIgnoreCase("LTop")) {
					setBarsVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
				} else if (SdkConfig.logoPosition.equalsIgnoreCase("bottomleft") || SdkConfig.logoPosition
						.equalsIgnoreCase("bottomcenter") || SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
					setBarsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
				}

			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				if (isSkipEnabled) {
					if (altControlsEnabled) {
						primaryButton.setVisibility(View.VISIBLE);
						secondaryButton.setVisibility(View.GONE);
					} else {
						closeImageView.setVisibility(View.VISIBLE);
						bottomImageView.setVisibility(View.GONE);
					}
				}

                // These layers may not exist yet, hence the null checks before changing
                // visibility.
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
			// Triggers a refresh after the rotation if an elapsed-time handler has been created.
			if (elapsedHandler != null) {
				elapsedHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			ErrorReporter.logError(e.toString(), "onConfigurationChanged()", "", "", "", "", "DisplayAds", 0);
		}
	}

}
