package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import alberen.sdk.mraid.AdWebView;

public class DisplayAds extends Activity implements AudioManager.OnAudioFocusChangeListener
{
	public static String adImageUrl = "";
	public static String adIconUrl = "";
	public static String adClickUrl = "";
	public static String adTrackingUrl = "";
	public static String adLandingUrl = "";
	public static String adFormat = "";
	static boolean altControlsEnabled = false;
	public static String loggedAdUrl = "";
	public static String adPosition = "";
	public static boolean isExiting = false;
	public static boolean bannerReady = false;
	public static String responseCode = "";
	ImageView logoBottomImage;
	ImageView logoTopImage;
	TextView bottomLogoText;
	TextView textAdTop;
	ImageView topImageView;
	ImageView bottomImageView;
	ImageView overlayImageView;
	Button primaryButton;
	Button secondaryButton;
	RelativeLayout.LayoutParams adLayoutParams;
	ProgressDialog loadingDialog;
	RelativeLayout rootLayout;
	View videoView;
	Timer refreshTimer;
	Thread durationThread;
	Thread progressThread;
	AdWebView mraidView;
	ScheduledExecutorService scheduler;
	public ViewGroup adContainer;
	RelativeLayout contentLayout;
	RelativeLayout contentLayerOne;
	RelativeLayout bottomBar;
	RelativeLayout bannerLayout;
	int adWidth;
	String adId;
	public String adLocation;
	String adBaseUrl;
	String adCode;
	String adHtml;
	boolean isEnabled = true;
	boolean keepOnPause = false;
	String adType = "";
	String adHtmlCache = "";
	int videoPosition = 0;
	String adFolderPath = "";
	String mediaFileUrl = "";
	String mediaUrl = "";
	String adTitle = "";
	String adDescription = "";
	String adRating = "";
	String adCategory = "";
	String adAdvertiser = "";
	String adCampaignId = "";
	String adCreativeId = "";
	String adCtaText = "";
	String adPositionText = "";
	String adSkinName = "";
	String adTheme = "";
	String adLabel = "";
	String extraInfo = "";
	String extraParams = "";
	int countdownTicks;
	int remainingTicks;
	int displayDuration;
	int audioDelayMs;
	public double playPercent;
	boolean closeOnTimeout;
	boolean playbackCompleted;
	boolean isLoaded;
	boolean isPlaying;
	boolean isAudioPlaying;
	boolean bannerLocked;
	boolean isSkipEnabled;
	boolean isClosing;
	boolean isAdReplaying;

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
	    	// Both flags are cleared on every resume, so a keep request covers only the pause that
	    	// follows it.
	    	keepOnPause = false;
	    	isSkipEnabled = false;
	    	
			// While exiting, the video is not restarted.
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
			if(!SdkConfig.isPauseDeferred)
			{
	    		shutdownRemaining();	
				AlberenAdSDK.notifyVideoEvent("adcl");			
				isPlaying = false;
				
				if (videoView instanceof WebView|| videoView instanceof TextView)
				{
					if (refreshTimer != null && countdownTicks < displayDuration)
					{
						// Pushes the tick count past displayDuration, so the check countdownTicks
						// < displayDuration no longer holds and the ad counts as timed out.
						countdownTicks = displayDuration + 100;
						// Applies only when the countdown had not yet reached displayDuration.
						closeOnTimeout = true;
					} 
				}
				else if (videoView instanceof VideoView) 
				{				
					// A video that was left before it finished is marked the same way as a
					// timed-out display ad.
					if (!playbackCompleted) 
						closeOnTimeout = true;
				} 				
				
				// isClosing is set by the back button and keepOnPause is cleared in onResume. So a
				// pause reaches this path only when the activity is not already closing and
				// nothing asked for it to be kept.
				if (isEnabled && !isClosing && !keepOnPause) 
				{
					finishWithStatus(8, false);	
					
					try
		    	    {
		    	    	if (refreshTimer != null) 
		    	    	{
		    	    	    refreshTimer.cancel();
		    	    	    refreshTimer.purge();
		    	    	    refreshTimer = null;
		    	    	    
		    	    	    // Resets the tick count once the timer is gone, so a later timer
		    	    	    // starts from zero.
		    	    	    countdownTicks = 0;
		    	    	}
		    	   	} catch (Exception e){ErrorReporter.report(e.toString(), "onPause()", "", "", "", "", "DisplayAds", 0);	}
				}
				
				if (videoView instanceof WebView) 
				{
					((WebView)videoView).onPause();
					// Dropping the WebView reference makes the onStart check treat the next start
					// as a fresh load rather than a resume.
					videoView = null;
				}
			}
			else
			{
				// keep the playback position so the video can resume where it stopped
				if (videoView instanceof VideoView) 
				{
		    		((VideoView)videoView).pause();
		    		// The position is saved so onStart can seek back to it.
		    		videoPosition = ((VideoView)videoView).getCurrentPosition();
		    		if (!((VideoView)videoView).isPlaying())
		    			((VideoView)videoView).seekTo(videoPosition);
				}
				if (videoView instanceof WebView) 
					((WebView)videoView).onPause();
			}
	    } catch (Exception e){ErrorReporter.report(e.toString(), "onPause()", "", "", "", "", "DisplayAds", 0);}
    }    

	public void shutdownRemaining()						
	{
		try 
		{
			// durationThread is interrupted only when a scheduler exists. progressThread is
			// interrupted regardless.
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
    		if (loadingDialog != null)
    			loadingDialog.dismiss();
			adPosition = adLocation;
			isPlaying = true;
		
			if (SdkConfig.isRelaunch)
			{
				// The relaunch flag is consumed once: this start closes with status 2 and the next
				// start loads normally.
				SdkConfig.isRelaunch = false;
				finishWithStatus(2, false);
			} else 
			  {
				SdkConfig.isNetworkUp	= AdState.isNetworkAvailable();
				int slotCount = AdDatabase.getInstance().saveSlotState("", SdkConfig.zoneId, SdkConfig.appId);
				// An ad type is read only when at least one slot was saved. Otherwise it is empty
				// and takes the non-audio path.
				String adType = (slotCount > 0) ? AdConfig.getInstance().getAdType(): "";
				if (adType.equalsIgnoreCase("audio")) 
				{
					if (SdkConfig.audioPlayer != null) 
					{
						SdkConfig.audioPlayer.release();
					}
										
					isAdReplaying = true;
					sendOpportunityStatus(adPosition, SdkConfig.placementId, SdkConfig.zoneId);						
					playAudioAd(SdkConfig.slotName, SdkConfig.zoneId, AdConfig.getInstance().getIconUrl(), AdConfig.getInstance().getAdCode(), 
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
						if (!(videoView instanceof VideoView) && !(videoView instanceof WebView)) 
						{
							sendOpportunityStatus(adPosition, SdkConfig.placementId, SdkConfig.zoneId);
							// Without network or without a slot, the activity closes with status 2
							// instead of fetching.
							if (SdkConfig.isNetworkUp && slotCount > 0)
								fetchBanner(slotCount, SdkConfig.zoneId, false, "", SdkConfig.appId, adPosition); 
							else finishWithStatus(2, false);
						}
						else 
						  {
							// Only reached when videoView is a VideoView or a WebView. The cast
							// assumes VideoView, so a WebView lands in the catch below and is only
							// reported.
							if(!((VideoView)videoView).isPlaying())
							{
								((VideoView)videoView).start();
								((VideoView)videoView).setZOrderMediaOverlay(true);
								((VideoView)videoView).seekTo(videoPosition);
							}
					  	  }
					} catch (Exception e) 
					  {
						ErrorReporter.report(e.toString(), "onStart", mediaUrl, SdkConfig.placementId, adId, "", "DisplayAds", 0);
					  }
				  }			
			}
			
    	} catch (Exception e){ErrorReporter.report(e.toString(), "onStart()", "", "", "", "", "DisplayAds", 0);}
    } 

	void sendOpportunityStatus(final String adType, String placementId, final String zoneId) 
	{
		try
		{			
			// The "nativeAd" position is reported as "native". Every other position is passed
			// through unchanged.
			final String source = adType.equalsIgnoreCase("nativeAd")? "native" : adType;
			final String statusURL = SdkConfig.trackingBaseUrl + "&rea=" + AdState.stateName + "&zid=" + zoneId;
			sendTrackingRequest(statusURL, "Opportunity", source);
		} catch (Exception e) 
		  {
			ErrorReporter.report(e.toString(), "sendOppurtunityStatus()", "", "", "", "", "DisplayAds", 0);
		  }
	}
    
	public void fetchBanner(final int slotCount, String zoneId, final boolean shouldFetchBanner, String bannerString, String appId, String adLocation) 
	{
		try
		{	
			loadAdConfig(zoneId, appId, adLocation);			
			if (shouldFetchBanner) cacheBanner(SdkConfig.slotName);									
			// Only a banner string longer than 5 characters is cached and shown. Anything shorter
			// shows the configured ad with an empty string.
			if (bannerString.length() > 5)
			{
				cacheBanner(bannerString);
				displayBanner(zoneId, shouldFetchBanner, bannerString);
			}
			else
				displayBanner(zoneId, shouldFetchBanner, "");
		} catch (Exception e) 
		  {
			ErrorReporter.report(e.toString(), "fetchBanner()", "", "", "", "", "DisplayAds", 0);
		  }
	}
    
	private void loadAdConfig(String zoneId, String appId, String adLocation) 
	{
		try
		{
			AdDatabase.getInstance().saveSlotState(adLocation.trim(), zoneId, SdkConfig.appId);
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
			SdkConfig.pendingDisplayDuration = "0";
			
			SdkConfig.vendorTag 		= AdConfig.getInstance().getVendorTag();
			SdkConfig.carrierCode 		= AdConfig.getInstance().getCarrierCode();
			
			mediaFileUrl = mediaUrl;

			// The value "-1" means no pending delay. The order of preference is the pending value,
			// then the ad config value, then the SDK default. A non-numeric value throws, and the
			// catch below leaves the remaining setup undone.
			if (!SdkConfig.pendingAudioDelay.equalsIgnoreCase("-1"))
				audioDelayMs = Integer.parseInt(SdkConfig.pendingAudioDelay);
			else if (!AdConfig.getInstance().getAudioDelay().equalsIgnoreCase("") && AdConfig.getInstance().getAudioDelay() != null)
				audioDelayMs = Integer.parseInt(AdConfig.getInstance().getAudioDelay());
			else
				audioDelayMs = Integer.parseInt(SdkConfig.defaultAudioDelay);
			// Reset so the pending delay is used only once.
			SdkConfig.pendingAudioDelay = "-1";
			setupAdViews();
		} 
		catch (Exception e) { }
	}
	
	@Override
	public void onBackPressed() 
	{
		try
		{
			isExiting = true;
			isClosing = true;
			
			shutdownRemaining();	

			if (SdkConfig.closeOnBackFlag.equalsIgnoreCase("1"))
				AlberenAdSDK.notifyVideoEvent("adcl");
			
			// report progress rounded down to a quarter
			if (playPercent > 0D)
				reportVideoProgress(Double.valueOf((int)(playPercent/25D) * 25), false);
			
			if (SdkConfig.closeOnBackFlag.equalsIgnoreCase("1")) 
			{
				// A next activity is launched only when its class name is longer than 5
				// characters. The close flag is reset first so the next back press does not chain
				// again.
				if (SdkConfig.nextActivityClass.length()>5) 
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
						startActivity.setClassName(getApplicationContext(), SdkConfig.nextActivityClass);						
						startActivity(startActivity);
					} catch (Exception e) 
					   {
						ErrorReporter.report(e.toString(), "onBackPressed()", "", "", "", "", "DisplayAds", 0);
						finish();
					   }
				}
			} else if (!SdkConfig.closeOnBackFlag.equalsIgnoreCase("1") && SdkConfig.nextActivityClass.length() != 0) 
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
			SdkConfig.isAdEnabled = false;
			if (refreshTimer != null) 
			{
			    // Same as in onPause: moves the tick count past displayDuration before the timer
			    // stops, so any pending tick sees the ad as expired.
			    countdownTicks = displayDuration + 10;
			    refreshTimer.cancel();
			    refreshTimer.purge();
			    refreshTimer = null;
			}
			// Shared caches and the geo flag are cleared only when the banner is not locked.
			if (!bannerLocked) 
			{
				bannerLocked 		= false;
				SdkConfig.geoEnabled 	= false;
				AdDatabase.clearCache();
				isLoaded 			= false;
			}
			// Pending downloads are dropped whenever the activity is destroyed, locked or not.
			DownloadTask.queue.clear();
		} catch (Exception e){ErrorReporter.report(e.toString(), "onDestroy()", "", "", "", "", "DisplayAds", 0);}
	}
	    
	@Override
	protected void onStop() 
	{
	   super.onStop();
	}

	public void displayBanner(final String zoneId, final boolean isExpanded, String bannerString) 
	{
		try
		{
			bannerReady = false;
			// zipped creatives are rendered as MRAID unless they are videos
			if (mediaFileUrl.contains(".zip") && !adType.contains("video"))
				adType = "mraid";
			
			if (adType.equalsIgnoreCase("video"))
			{
				if (adHtmlCache.length() > 1)
					AdDatabase.getInstance().saveImpression(adHtmlCache, zoneId);
				AdState.resetState();
				AdState.resetCounters();
				runOnUiThread(new Runnable() {
					public void run()
					{
						playVideoAd(zoneId, isExpanded);
					}
				});
			}
			else if (!adType.equalsIgnoreCase("interstitial") && !adType.equalsIgnoreCase("image") 
					&& !adType.equalsIgnoreCase("html"))
			{
				// Only an empty type closes the activity here. Other unknown types fall through to
				// the mraid checks below.
				if (adType.equalsIgnoreCase(""))
				{
					try
					{
						if (SdkConfig.debugLogging)
							ErrorReporter.flush();
					} catch (Exception e){}
					finishWithStatus(20, isExpanded);
				}
			}
			else
			{
				if (adHtmlCache.length() > 1)
					AdDatabase.getInstance().saveImpression(adHtmlCache, zoneId);
				AdState.resetState();
				AdState.resetCounters();
				// For this package the image ad is not shown, and the activity closes with status
				// 20.
				if (!AppSourceResolver.getInstance().resolvePackage(SdkConfig.slotName).equalsIgnoreCase("com.gaana"))
					showImageAd(zoneId, isExpanded, bannerString);
				else finishWithStatus(20, isExpanded);
			}
		} catch (Exception e) 
		  {
			ErrorReporter.report(e.toString(), "displayBanner()", "", "", "", "", "DisplayAds", 0);
		  }
		
		if (adType.equalsIgnoreCase("mraid") && !isExpanded)
		{
			// mraidState 1 marks an MRAID view in progress. A second non-expanded request while it
			// is 1 sets the state to 10 and closes with status 20 instead of opening another view.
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
				// Any previous MRAID view is released before a new one replaces it.
				if (mraidView != null)
					mraidView.release();
				mraidView = new AdWebView(SdkConfig.slotName, this.adFolderPath, adLocation, isExpanded);
				displayInterstitial(mraidView, isExpanded, zoneId);
			}
			else
			{
				AdWebView.mraidState = 10;
				finishWithStatus(20, isExpanded);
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
			if (mraidView != null)
				mraidView.release();
			mraidView = new AdWebView(SdkConfig.slotName, this.adFolderPath, adLocation, isExpanded);
			displayInterstitial(mraidView, isExpanded, zoneId);
			// In the expanded case the state returns to 10 after 3 seconds, so a later
			// non-expanded request is not blocked.
			new Handler().postDelayed(new Thread() {
				@Override
				public void run()
				{
					AdWebView.mraidState = 10;
				}
			}, 3000L);
		}
	}
	
	private void displayInterstitial(final View vw, final boolean isExpanded, String zoneId) 
	{	    		    
	    // The configured duration is in milliseconds and gets a fixed 5000 ms on top. For example,
	    // "15000" gives 20000.
	    displayDuration = Integer.parseInt(SdkConfig.displayDurationText) + 5000;
		loggedAdUrl = adBaseUrl;

		sendTrackingRequest(loggedAdUrl, "Log", adPosition);		

      	try
      	{
      		// A responseCode below 200 sends the impression event, and anything else sends the
      		// view event. If responseCode does not parse as a number, neither event is sent.
      		if (Integer.parseInt(responseCode) < 200)
      			sendEventTracking(SdkConfig.impressionEventName, adPosition, SdkConfig.impressionEventUrl, loggedAdUrl);
      		else sendEventTracking(SdkConfig.viewEventName, adPosition, SdkConfig.viewEventUrl, loggedAdUrl);		      		    		   
      	} catch (Exception e){}	
      	
		// The countdown runs only for the non-expanded view and is never started twice. It ticks
		// every 100 ms, starting at once.
		if (!isExpanded && refreshTimer == null) 
		{
		    try
		    {
			    refreshTimer = new Timer();
			    // At 100 ms per tick, a displayDuration of 20000 is reached after 200 ticks if
			    // each tick adds one.
			    refreshTimer.scheduleAtFixedRate(new CountdownTask(), 0L, 100L);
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
						if (contentLayout != null)
						{
							try
							{
								if (bottomBar != null) 
								{
									bottomBar.setVisibility(View.VISIBLE);
									overlayImageView.setVisibility(View.INVISIBLE);
			      					bannerLayout.setVisibility(View.INVISIBLE);
								}
							} catch (Exception e1){}
										
				    		contentLayout.setVisibility(View.VISIBLE);		   								
		    				adLayoutParams = new RelativeLayout.LayoutParams(adWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    				adLayoutParams.setMargins(0, 0, 0, 0);
		    				adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		    				vw.setLayoutParams(adLayoutParams);
		    				// The ad view always gets id 4 on every path, so the other views can
		    				// find it by that id.
		    				vw.setId(4);
		    				contentLayout.addView(vw);
		    				
		    				if (!SdkConfig.hideContentLayer)
		    					contentLayout.addView(contentLayerOne);
		    				
		    				contentLayout.addView(bottomBar);
		    				rootLayout.addView(contentLayout);
		    				
		    				// The container is emptied before rootLayout goes in, so a repeated
		    				// expand does not stack layouts.
		    				adContainer.removeAllViews();
		    				adContainer.addView(rootLayout);	
		    				startAdDisplay(isExpanded);
		    				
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
			// This path reuses adLayoutParams as already set, because it creates none here.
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
			
			if (!SdkConfig.logoMode.equalsIgnoreCase("blank")) 
			{
		      	if(SdkConfig.logoMode.equalsIgnoreCase("logo"))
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
				if(SdkConfig.logoPosition.equalsIgnoreCase("LBottom"))
				    setLogoVisibility(0, 8);
				else
					setLogoVisibility(8, 0);
				
				// setContentView runs after all child views are added, so the activity shows the
				// finished layout.
				if (contentLayout != null) 
					setContentView(contentLayout);
			} catch (Exception ignore) {}
		  }			    	 
	
		if (adLocation.equalsIgnoreCase("banner"))
		{
			try
			{
				if (!SdkConfig.logoMode.equalsIgnoreCase("blank"))
				{
					if (SdkConfig.logoMode.equalsIgnoreCase("logo")) {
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
}
