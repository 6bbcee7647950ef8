package alberen.sdk;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that displays the video interstitial/inline ad.
 */
public class DisplayAds extends Activity implements AudioManager.OnAudioFocusChangeListener
{
	public static String adImageUrl = "", adIconUrl = "", adClickUrl = "", adTrackingUrl = "",
			adLandingUrl = "";
	static boolean altControlsEnabled = false;
	public static String adUrl = "";
	public static String adPosition = "";
	ImageView logoBottomImage, logoTopImage;
	TextView bottomLogoText, textAdTop;
	ImageView primaryImageView, bottomImageView, muteImageView;
	Button primaryButton, secondaryButton;
	RelativeLayout.LayoutParams adLayoutParams2;
	RelativeLayout rootLayout;
	View videoView;
	Timer refreshTimer;
	Thread durationThread;
	ScheduledExecutorService scheduler;
	MediaPlayer mediaPlayer;
	Context appContext;
	public ViewGroup adContainer;
	int videoHeight;
	RelativeLayout contentLayout, contentLayerOne, bottomBar, contentLayerThree;
	WebView nativeWebView;
	float touchDownX, touchDownY, touchUpX, touchUpY;
	float touchSlop;
	Thread backgroundThread;
	int retryCount;
	String adId2;
	public String bannerId;
	String adBaseUrl;
	String adHtml;

	boolean isEnabled = true;
	boolean isLoaded2 = false;
	String videoFile = "";
	String adHtmlCache = "", audioUrl = "";
	String adPixelUrl = "", impressionList = "", adCreativeId = "", adCtaText = "", position = "",
			logoMode = "", adSlot = "", adKeyword = "";
	int countdownTicks;
	public double playPercent;
	double playThreshold;
	boolean prepared, error, isPlaying, isTouchDisabled, clickable, isAdLoaded, isAdClicked,
			isAdRewarded, isAdPaused, isAdMuted, muted;
	String trackingUrls1, trackingUrls2, trackingUrls3, trackingUrls4;
	boolean clickDisabled, clickPending;
	String adEventUrl, bannerHtml, lastConnectionType;
	Handler progressHandler;

	public class AdJsBridge
	{
		Context context;

		AdJsBridge(Context c)
		{
			context = c;
		}

		@JavascriptInterface
		public void clickOnAdEvent(String ad_id)
		{
		}

		@JavascriptInterface
		public void closeAd(String arg)
		{
		}
	}

	
	private void showBanner(boolean loadAsUrl, String content, final boolean inline, String mediaPath) 
	{
		// For the "com.gaana" package the WebView setup is skipped entirely and the flow goes
		// straight to launchNextActivity2.
		if (!AppInfo.getInstance().getPackageName(SdkConfig.context).equalsIgnoreCase("com.gaana")) {
			
		if (!clickDisabled) {
			if (!isTouchDisabled || !clickable){
				nativeWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{

						try {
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
						// Always consumes the touch, so the WebView never gets it to scroll or
						// follow links by touch.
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
			// Loads inline HTML with an empty base URL, so relative links in the content have no
			// origin to resolve against.
			nativeWebView.loadDataWithBaseURL("", content , "text/html", "UTF-8", "");
			contentLayout.setVisibility(View.VISIBLE);
		} else {

			contentLayout.setVisibility(View.VISIBLE);
			CookieSyncManager.createInstance(appContext);
			CookieSyncManager.getInstance().startSync();
			nativeWebView.loadUrl(content);
			nativeWebView.addJavascriptInterface(new AdJsBridge(appContext), "Android");
			nativeWebView.setWebViewClient(new WebViewClient()
			{

				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
				}


				// Returning true means the link was handed to an outside activity; false lets the
				// WebView load it itself.
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					boolean returnFlag = false;
					// Open links in new browser
					if (url != null) {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						if (IntentUtils.isValidUrl(url) && IntentUtils.canHandleIntent(appContext, intent)) {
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
						// Activity progress runs from 0 to 10000, while WebView progress runs from
						// 0 to 100, hence the factor of 100.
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
				ErrorLogger.log(e.toString(), "displayInterstitial()", "", "", "", "", "DisplayAds", 0);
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
				adLayoutParams.addRule(RelativeLayout.BELOW, primaryImageView.getId());
			// Top margin derives from retryCount: retryCount 600 gives a 100 px top margin.
			adLayoutParams.setMargins(1, retryCount / 6 , 1, 0);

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

			contentLayout.addView(nativeWebView, adLayoutParams);

			try {
				if (inline) {
					if (!SdkConfig.hideOverlay)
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
						contentLayout.addView(primaryImageView);
						contentLayout.addView(bottomImageView);
					}
					if(!SdkConfig.brandingType.equalsIgnoreCase("blank"))
					{
						if(SdkConfig.brandingType.equalsIgnoreCase("logo"))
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
				ErrorLogger.log(e.toString(), "displayInterstitial",adPixelUrl, SdkConfig.zoneId, adId2, "", "DisplayAds" ,2170);

			}

			scheduleSkipButton(inline);

			new Thread(new Runnable(){
				public void run() {
					AlberenAdSDK.notifyVideoEvent("vs");
				}
			}).start();

		} catch (Exception e) {
			ErrorLogger.log(e.toString(), "displayInterstitial",adPixelUrl, SdkConfig.zoneId,adId2, "", "DisplayAds",
					2178);

		}
	}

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
					ErrorLogger.log(e.toString(), "hitMeditionAndRemoveBanner()", "", "", "", "", "DisplayAds",2196);
				}
			}
		});
	}

	// Waits for the parsed ad list if needed, then removes and tracks the matching banner
	private void hit79MeditionAndRemoveBanner2() 
	{
		backgroundThread = new Thread(new Runnable() {

			public void run(){
				try {
					// If results are not ready, waits a single 20 s and checks once more; if still
					// null, nothing is removed or tracked.
					if (AdResponseParser.results == null) {
						try {
							Thread.sleep(20000);
						} catch (InterruptedException e) {
							ErrorLogger.log(e.toString(), "hit79MeditionAndRemoveBanner()", "", "", "", "", "DisplayAds", 0);
						}
					}
					if (AdResponseParser.results != null) {
						for (int i = 0; i < AdResponseParser.results.size(); i++) {
							HashMap map = (HashMap) AdResponseParser.results.get(i);
							// Matches by case-insensitive equality against adHtmlCache, and every
							// matching entry is removed and tracked, so duplicates are tracked
							// more than once.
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
					ErrorLogger.log(e.toString(), "hit79MeditionAndRemoveBanner()", "", "", "", "", "DisplayAds", 0);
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
		try {
			if (SdkConfig.mediationMode.equalsIgnoreCase("2"))
				hitMeditionAndRemoveBanner2();
			else
				hit79MeditionAndRemoveBanner2();

			isPlaying = true;
			isAdLoaded = false;
			isAdClicked = false;
			isAdRewarded = false;
			isAdPaused = false;
			isAdMuted = false;

			// The string "false" selects the configured video URL; any other value plays the
			// cached file in audioUrl.
			if (AdConfig.getInstance().getVideoUrlMode().equalsIgnoreCase("false")) {

				Uri u = Uri.parse(AdConfig.getInstance().getVideoUrl());
				((VideoView)videoView).setVideoURI(u);
		}
		else {
			((VideoView)videoView).setVideoPath(audioUrl);
		}

		// The cast does not change a null check; this only skips when videoView itself is null.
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
					// A CTA payload longer than 5 characters is treated as a follow-up ad
					// response. For inline ads, onCompletion does nothing here, because completion
					// is handled in sendVideoStatusOnRuntime2.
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
					return true;
				}
			});


			// Posts a message to progressHandler every second from a single background thread.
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

			// The touch handler is attached unless touch is disabled and the view is clickable at
			// the same time.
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
				// Runs 200 ms later so the video view has been laid out and reports a real width
				// and height.
				new Handler().postDelayed(new Thread() {
					public void run() {
					try {
						Display mDisp = getWindowManager()
								.getDefaultDisplay();

						if (getResources().getConfiguration().orientation == 1) {
							if (videoView != null)
								videoHeight = ((VideoView) videoView).getWidth();
							// In portrait, (int)(retryCount/20)*3 is the slack allowed: retryCount
							// 600 gives 90 px. The width read into videoHeight is compared against
							// the display width.
							if ((mDisp.getWidth() - videoHeight) > (int) (retryCount / 20) * 3) {
								adLayoutParams2.setMargins(0, 0, 0, 0);
								if (SdkConfig.logoPosition.equalsIgnoreCase("bottomleft")
										|| SdkConfig.logoPosition.equalsIgnoreCase("bottomcenter")
										|| SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
									adLayoutParams2.setMargins(0,
											retryCount / 17, 10, 0);
								}
							} else {
								adLayoutParams2.setMargins(0, retryCount / 32,
										10, 0);
							}
						} else {
							if (videoView != null)
								videoHeight = ((VideoView) videoView).getHeight();
							if ((mDisp.getHeight() - videoHeight) > (int) (retryCount / 20) * 3) {
								adLayoutParams2.setMargins(0, 0, 0, 0);
								if (SdkConfig.logoPosition.equalsIgnoreCase("bottomleft")
										|| SdkConfig.logoPosition.equalsIgnoreCase("bottomcenter")
										|| SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
									adLayoutParams2.setMargins(0,
											retryCount / 17, 10, 0);
								}
							} else {
								adLayoutParams2.setMargins(0, retryCount / 32,
										10, 0);
							}

						}
					} catch (Exception e) {
						ErrorLogger.log(e.toString(), "showVideo()", "", "", "", "", "DisplayAds", 0);
					}

					}
				}, 200);
			}

		}
		}catch (Exception e) {
				ErrorLogger.log(e.toString(), "showVideo",adPixelUrl, SdkConfig.zoneId,adId2, "", "DisplayAds",2336);
		}
	}

	public void hitImpressionForVideo2(boolean inline)
	{
		try {
			sendMultipleImpressionForVideo2(adBaseUrl, inline);
		} catch (Exception e) {
			ErrorLogger.log(e.toString(), "hitImpressionForVideo()","","", "","","DisplayAds", 0);
			}
	}

	void sendMultipleImpressionForVideo2(String urlstring, boolean inline)
	{
		try {
			this.impressionList = urlstring;
			// Impression URLs are '|'-separated; one failing URL is logged and the rest are still
			// sent.
			for (String separatedUrl : this.impressionList.split("\\|")) {
				try {
					String nwName = adPosition;
					if (inline) {
						// Inline ads are reported under the network name "native" instead of
						// adPosition.
						nwName = "native";
					}
					sendLogRequest(separatedUrl, "Impression", nwName);

				} catch (Exception e) {
					ErrorLogger.log(e.toString(),
							"sendMultipleImpressionForVideo", this.impressionList, SdkConfig.zoneId,adId2, "","DisplayAds"
									,2375);
				}
			} // end impression
		} catch (Exception e) {
			ErrorLogger.log(e.toString(), "sendMultipleImpressionForVideo()","","", "","","DisplayAds", 0);
		}
	}


	public void startVideoDuration2(final VideoView videoPlayer, final boolean inline)
	{
		durationThread = new Thread(new Runnable()
		{
			boolean reachedThreshold = false;
			boolean impressionSent = false;

			@Override
			public void run()
			{
				// Loops until isPlaying goes false, which sendVideoStatusOnRuntime2 does once the
				// complete threshold is passed; if that threshold is never crossed, the thread
				// keeps polling every second.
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

							// impressionSent is set inside the spawned thread, not before it
							// starts, so a slow start can let the next one-second tick start a
							// second impression thread.
							if (!impressionSent) {
								new Thread(new Runnable(){
									public void run() {
												impressionSent = true;
												hitImpressionForVideo2(inline);
									}
								}).start();
							}

							// Remaining-time fraction turned into a played percentage, so it
							// equals current/duration*100: at 15000 ms of a 60000 ms clip it gives
							// 100 - (45000/60000)*100 = 25. A zero duration makes this divide by
							// zero and yields NaN or infinity, which passes no threshold below.
							Double currentPercent = 100 - ((durationSecs - currentSecs) / durationSecs) * 100;
							playPercent = roundToTwoDecimals(currentPercent);

							sendVideoStatusOnRuntime2(playPercent, inline);
						}
						Thread.sleep(1000);
					} catch (InterruptedException i) {
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						ErrorLogger.log(e.toString(), "startVideoDuration()","","", "","","DisplayAds", 0);
						}
				}
			}
		});
		durationThread.start();
	}

	void sendVideoStatusOnRuntime2(Double playPercent, final boolean inline)
	{
		try {
			// Each milestone below fires at most once, guarded by its own flag and reset in
			// showVideo2. The flag names do not match the events they guard: isAdLoaded guards
			// start, isAdClicked the first quartile, isAdRewarded the midpoint, isAdPaused the
			// third quartile and isAdMuted completion.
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
						ErrorLogger.log(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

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
						ErrorLogger.log(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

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
						ErrorLogger.log(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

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
						ErrorLogger.log(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

							AlberenAdSDK.notifyVideoEvent("v75");
							sendVideoViewedSlotUrls2(4, inline);
						}

				}
			}

			// Completion stops the duration loop, clears the inline container and restores the
			// saved logo position before any follow-up ad in adCtaText is processed.
			if (!isAdMuted) {


				if (playPercent > SdkConfig.completeThreshold) {
					isAdMuted = true;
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
						ErrorLogger.log(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);

							clearStaticParams();
							AlberenAdSDK.notifyVideoEvent("vc");
							sendVideoViewedSlotUrls2(5, inline);
							shutdownRemaining();
						}
				}
			}

			// These tracking lists are sent again on every progress tick while non-null, not once.
			if (trackingUrls1 != null) {
				sendTrackingPair(new StringTokenizer(trackingUrls1, "|"));
			}

			if (trackingUrls2 != null) {
				sendTrackingPair(new StringTokenizer(trackingUrls2, "|"));
			}

			if (trackingUrls3 != null) {
				sendTrackingPair(new StringTokenizer(trackingUrls3, "|"));
			}

			if (trackingUrls4 != null) {
				sendTrackingPair(new StringTokenizer(trackingUrls4, "|"));
			}
		} catch (Exception e) {
			ErrorLogger.log(e.toString(), "sendVideoStatusOnRuntime()","","", "","","DisplayAds", 0);
		}
	}

	protected void processAdResponse(String ad, boolean inline)
	{
		try {
            // Expects a JSON array whose first object may carry the creative id under "c"; an
            // empty array throws JSONException and falls back to launchNextActivity2.
            JSONArray jsonArray = new JSONArray(ad);
            JSONObject objRtb = null;
            String cId="";
            objRtb = jsonArray.getJSONObject(0);
            if (objRtb.has("c")) {
                cId = (String) objRtb.get("c");
                AdConfig.getInstance().setCreativeId(cId);
            }
            parseConfigJson(ad);
            String adId = AppInfo.buildKey(cId+"ecard");
            String cachedUrl = AdDatabase.getInstance().getAdUrl(adId);
            AdConfig.getInstance().setAdUrl(cachedUrl);
            videoFile = cachedUrl;
            audioUrl = cachedUrl;
			// An empty cached URL means the creative is not stored locally, so the next activity
			// is launched instead.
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


	private void clearStaticParams()
	{
		adImageUrl = "";
		adIconUrl = "";
		adClickUrl = "";
		adTrackingUrl = "";
		adLandingUrl = "";
	}

	/**
	 * Expects at least two '|'-separated tokens; with fewer, nextToken throws
	 * NoSuchElementException, which the caller's catch logs. The second argument is built as
	 * "first.second".
	 */
	private void sendTrackingPair(StringTokenizer tokenizer)
	{
		final String tracker = tokenizer.nextToken();
		final String params = tracker + "." + tokenizer.nextToken();
		
		launchComponent2(tracker, params);
	}

	public void onVideoPrepared(MediaPlayer mediaPlayer, boolean inline) {
		this.mediaPlayer = mediaPlayer;

		if(inline) {
			try {
			// Toggles mute on each prepare: the first prepare starts muted with volume 0.
			if (!muted) {
				muteImageView.setImageDrawable(ControlIcon.Mute.getDrawable(appContext));
				muted = true;
				this.mediaPlayer.setVolume(0, 0);
			} else {
				muteImageView.setImageDrawable(ControlIcon.UnMute.getDrawable(appContext));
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

				prepared = true;
				countdownTicks = 0;
				adUrl = adBaseUrl;

			} catch (Exception e) {
				ErrorLogger.log(e.toString(), "onPrepared",adPixelUrl, SdkConfig.zoneId,adId2, "", "DisplayAds",2753);
				// Even on failure the skip button is still scheduled so the user can leave the ad.
				scheduleSkipButton(inline);
				return;
			}

			try {
				if (altControlsEnabled) {
					secondaryButton.setVisibility(View.GONE);
					primaryButton.setVisibility(View.GONE);
				}
				else {
					primaryImageView.setVisibility(View.GONE);
					bottomImageView.setVisibility(View.GONE);
				}


			} catch (Exception e) {
				}


		}

		scheduleSkipButton(inline);
	}

}
