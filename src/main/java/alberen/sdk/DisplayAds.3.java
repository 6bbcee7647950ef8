package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Activity that shows video and banner/HTML ads, either full screen or inside a host container
 * (native mode), and listens for audio focus changes.
 */
public class DisplayAds extends Activity implements AudioManager.OnAudioFocusChangeListener 
{

	Context appContext;
	public ViewGroup adContainer;

	static boolean altControlsEnabled =false;

	public static String adUrl="";
	public static String adPosition="";

	public String adLocation;

	//For video display and banner
	String adId2,adBaseUrl;
	Button primaryButton,secondaryButton;
	ImageView bottomImageView;

	ImageView primaryImage, overlayIcon;

	TextView bottomLogoText,textAdTop;

	TextView countdownText2,countdownText1, countdownLabel, countdownText4;

	ImageView muteIconMiddle,muteIconTop,bottomLeftImage,bottomRightImage; 

	ImageView logoTopImage,logoBottomImage;

	View videoView;

	RelativeLayout adLayerOne,adLayerTwo,adLayerThree,adLayerFour;
	RelativeLayout.LayoutParams adLayoutParams;

	RelativeLayout contentLayout, bottomBar, contentLayerOne,contentLayerThree, bannerLayout2;

	MediaPlayer mediaPlayer;
	RelativeLayout rootLayout;
	RelativeLayout.LayoutParams containerParams;


	int videoHeight,adWidth2;
	boolean isEnabled=true;

	String adCode;

	String audioUrl="";
	String adPixelUrl="";

	String adTheme="",adLabel="";

	int currentOrientation,retryCount;
	int displayDuration;
	boolean landscapeRequested ,orientationLocked, muted, clickDisabled;


	public class AdJsBridge {

		Context context;

		AdJsBridge(Context c) {

			context = c;

		}

		@JavascriptInterface
		public void closeAd(String adId) {
			
		}

		@JavascriptInterface
		public void clickOnAdEvent(String url) {
		
		}

	}


	/**
	 * Builds the video ad. In native mode it is sized adWidth2 x videoHeight inside adContainer.
	 * Otherwise it gets the overlay layers (mute icons and countdowns), which become the activity
	 * content.
	 */
	@SuppressLint("NewApi")
	public  void displayVideo2(final String adZoneId,boolean isNativeTrue)
	{
		// bottomBar may still be null here. The failure is ignored so that the video setup
		// continues.
		try
		{
			bottomBar.setVisibility(View.VISIBLE);
			
		}
		catch(Exception pausException)
		{
		}

		try
		{
			String adtype="banner";
			if(isNativeTrue)
			{		
				adtype="native";
			}
			else
			{
				adtype=adPosition;
			}

			// Platform type "2" sends an extra tracking hit for the zone before the video is
			// shown.
			if(SdkConfig.platformType.equalsIgnoreCase("2"))
			{
					sendLogRequest(SdkConfig.trackingBaseUrl+"&en="+SdkConfig.encodingParam+"&zid="+adZoneId, "", adtype);
			}

			SdkConfig.mediaType="video";
			SdkConfig.videoPlaying=true;
			if(audioUrl.contains("file://")==false)
			{

				audioUrl="file://"+audioUrl;
			}


			videoView=new VideoView(appContext);


			// orientationLocked makes the landscape and fullscreen request happen at most once per
			// activity.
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
					// All three branches call addVideoViews(), so the video view is added whatever
					// the fullscreen and landscape flags are.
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


				adLayerTwo=new RelativeLayout(appContext);

				RelativeLayout.LayoutParams linearParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The rule refers to videoView's id. addVideoViews() above assigns id 4, so it
				// must run before these layers are built.
				linearParams.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
				// All sizes and offsets here scale with retryCount through integer division. For
				// example, retryCount=1000 gives a top margin of 58, a right margin of 40 and
				// icons of 50x50. A retryCount below 20 makes the icons 0x0.
				linearParams.setMargins(0, retryCount/17, retryCount/25, 5);
				adLayerTwo.setLayoutParams(linearParams);

				RelativeLayout.LayoutParams TparamsBarLayerTwo=new RelativeLayout.LayoutParams(retryCount/20, retryCount/20);

				if(SdkConfig.position.equalsIgnoreCase("bottomleft"))
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					TparamsBarLayerTwo.setMargins(0, 0,0, 0);

				}

				if(SdkConfig.position.equalsIgnoreCase("bottomcenter") || SdkConfig.position.equalsIgnoreCase("LBottom") )
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					TparamsBarLayerTwo.setMargins(retryCount/15, 0,0, 0);

				}

				if(SdkConfig.position.equalsIgnoreCase("topright"))
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					TparamsBarLayerTwo.setMargins(retryCount/15, 0,0, 0);

				}

				if(SdkConfig.position.equalsIgnoreCase("topcenter") || SdkConfig.position.equalsIgnoreCase("LTop") )
				{
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					TparamsBarLayerTwo.setMargins(retryCount/15, 0,0, 0);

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

				RelativeLayout.LayoutParams TparamsBarLayerTwo1=new RelativeLayout.LayoutParams(retryCount/20, retryCount/20);

				if(SdkConfig.position.equalsIgnoreCase("bottomleft"))
				{
					TparamsBarLayerTwo1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					TparamsBarLayerTwo1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					TparamsBarLayerTwo1.setMargins(0, 0,retryCount/16, 0);
				}

				// Layer two's mute icon goes bottom-left for the centered and "L" positions. For
				// "bottomleft" it goes bottom-right, offset by retryCount/16.
				if(SdkConfig.position.equalsIgnoreCase("bottomcenter") || SdkConfig.position.equalsIgnoreCase("LBottom") ||  SdkConfig.position.equalsIgnoreCase("LTop") 
						|| SdkConfig.position.equalsIgnoreCase("topcenter") || SdkConfig.position.equalsIgnoreCase("LTop")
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


				adLayerFour=new RelativeLayout(appContext);

				RelativeLayout.LayoutParams linearParams1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				linearParams1.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
				linearParams1.setMargins(0, retryCount/30, retryCount/25, 5);

				try
				{
					// setY is applied only on API 16 and above. Older devices keep the layer at
					// its laid-out position.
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


				RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams( retryCount/20, retryCount/20);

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
					adLayerOne=new RelativeLayout(appContext);

					RelativeLayout.LayoutParams linearParams2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					linearParams2.addRule(RelativeLayout.BELOW, videoView.getId());

					if(SdkConfig.position.equalsIgnoreCase("bottomleft"))
					{
						linearParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, videoView.getId());	
					}

					if(isNativeTrue)
					{
						linearParams2.setMargins(5,  retryCount/50, 5, 5);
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

					RelativeLayout.LayoutParams TparamsBarLayerOne=new RelativeLayout.LayoutParams( retryCount/20, retryCount/20);

					if(isNativeTrue)
					{						
						TparamsBarLayerOne=new RelativeLayout.LayoutParams( adWidth2/15, adWidth2/15);
					}

					if(SdkConfig.position.equalsIgnoreCase("bottomleft"))
					{
						TparamsBarLayerOne.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						TparamsBarLayerOne.setMargins(0, 0,retryCount/13,5);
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

					RelativeLayout.LayoutParams TparamsBarLayerOne1=new RelativeLayout.LayoutParams( retryCount/20, retryCount/20);
					int padding=retryCount/20;

					if(isNativeTrue)
					{						
						TparamsBarLayerOne1=new RelativeLayout.LayoutParams( adWidth2/15, adWidth2/15);
						padding=adWidth2/15;

					}

					if(SdkConfig.position.equalsIgnoreCase("bottomleft"))
					{					
						TparamsBarLayerOne1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,muteIconMiddle.getId());
						TparamsBarLayerOne1.setMargins(0, 0,0,2);
					}
					else
					{
						// Outside "bottomleft", the countdown sits past the mute icon plus 20px.
						// For example, retryCount=1000 gives a left margin of 70.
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

				adLayerThree=new RelativeLayout(appContext);

				RelativeLayout.LayoutParams linearParams3=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				linearParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				linearParams3.setMargins(5,  retryCount/42, 5, 10);

				adLayerThree.setLayoutParams(linearParams3);

				RelativeLayout.LayoutParams rparams=new RelativeLayout.LayoutParams( retryCount/20, retryCount/20);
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


				RelativeLayout.LayoutParams rparams2=new RelativeLayout.LayoutParams( retryCount/20, retryCount/20);
				// Same offset as layer one: icon width plus 20px, so the countdown does not
				// overlap bottomRightImage.
				rparams2.setMargins(retryCount/20+20, 0,0,0);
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


				// This branch is already inside !isNativeTrue, so the orientation is always
				// re-read from the current configuration here.
				if(!isNativeTrue)
				{
					currentOrientation =getResources().getConfiguration().orientation;
				}

				// Portrait shows only layer one. Landscape picks layer three or layer two by
				// position, and positions not listed leave the visibilities unchanged.
				if (currentOrientation==Configuration.ORIENTATION_PORTRAIT)
				{
					setBarsVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
				}
				else 
				{
					if(SdkConfig.position.equalsIgnoreCase("topleft") || SdkConfig.position.equalsIgnoreCase("topcenter") || SdkConfig.position.equalsIgnoreCase("LTop") 
							)
					{
						setBarsVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
						adLayerTwo.setVisibility(View.GONE);
					}
					else if(SdkConfig.position.equalsIgnoreCase("bottomleft") || SdkConfig.position.equalsIgnoreCase("bottomcenter") || SdkConfig.position.equalsIgnoreCase("LBottom") 
							)
					{
						setBarsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
					}
				}

				// Listeners are attached only after all four mute icons exist, because
				// setMuteButtonListeners dereferences each of them.
				setMuteButtonListeners();	
			}

			try
			{
				if(isNativeTrue)
				{

					// In native mode the content is centered and fixed to adWidth2 x videoHeight.
					// videoView gets id 4 here too, matching the non-native path.
					containerParams = new RelativeLayout.LayoutParams(adWidth2, videoHeight);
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
					// contentLayerOne is added only when the content layer is not configured to be
					// shown separately.
					if(SdkConfig.showContentLayer==false)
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
					// The container is cleared first, so repeated calls do not stack old ad views.
					adContainer.removeAllViews();
					rootLayout.addView(contentLayout);
					adContainer.addView(rootLayout);
				}

			}
			catch(Exception adException)
			{

				ErrorReporter.report(adException.toString(), "displayVideo", adPixelUrl, SdkConfig.sdkVersion, adId2, "", "DisplayAd", 1778);
			}
			setMuteFromServer2();
		}
		catch(Exception adException)
		{
			ErrorReporter.report(adException.toString(), "displayVideo()", "", "", "", "", "DisplayAds", 0);
		}

	}
	
	/**
	 * The argument order is one, three, four, two. It does not match the numeric order of the
	 * layers. Null layers are skipped.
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
	 * Adds the video and then its controls. Which control pair is added depends on
	 * altControlsEnabled. Logo or text is added unless logoType is "blank", at the top for "LTop"
	 * and at the bottom otherwise.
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
	        contentLayout.addView(primaryImage);
	        contentLayout.addView(bottomImageView);
	    }
	    if (!SdkConfig.logoType.equalsIgnoreCase("blank")) {
	        if (SdkConfig.logoType.equalsIgnoreCase("logo")) {
	            if (SdkConfig.position.equalsIgnoreCase("LTop")) {
	                contentLayout.addView(logoTopImage);
	            } else {
	                contentLayout.addView(logoBottomImage);
	            }
	        } else {
	            if (SdkConfig.position.equalsIgnoreCase("LTop")) {
	                contentLayout.addView(textAdTop);
	            } else {
	                contentLayout.addView(bottomLogoText);
	            }
	        }
	    }
	}
	
	/**
	 * All four icons share the same toggle logic, so whichever one is tapped, they stay in step.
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
						// A value shorter than 5 characters is treated as unset and replaced by
						// the configured URL. A hit is sent only when the result is longer than 10
						// characters.
						if (adTheme.length() < 5) {
							adTheme = SdkConfig.muteTrackingUrl1;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.muteTrackingUrl2;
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
							adTheme = SdkConfig.muteTrackingUrl1;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.muteTrackingUrl2;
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
							adTheme = SdkConfig.muteTrackingUrl1;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.muteTrackingUrl2;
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
							adTheme = SdkConfig.muteTrackingUrl1;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme, "", "");
						}
					} else {
						updateMuteState(ControlIcon.UnMute.getDrawable(appContext), true, 1);
						if (adLabel.length() < 5) {
							adLabel = SdkConfig.muteTrackingUrl2;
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
	 * Updates every mute icon at once, so all of them show the same state. The player volume is
	 * set to the given value on both channels.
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
		String bannerIdParam="";
		String zoneIdParam="";
		// adTagUrl must contain a '?', otherwise index [1] throws. Matching uses contains(), so a
		// later parameter that also contains "zoneid" or "bannerid" overwrites an earlier one. For
		// example, "x?bannerid=12&zoneid=7" gives bannerIdParam "bannerid=12" and zoneIdParam
		// "zoneid=7".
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
		// Each placeholder in the configured template is replaced whole by the matched query pair.
		// For example, "bid=000" becomes "bannerid=12" and "zid=0000" becomes "zoneid=7". If a
		// pair was not found, the placeholder is removed, because it is replaced by an empty
		// string.
		String trackingUrl=SdkConfig.mraidTrackingUrl.replace("bid=000", bannerIdParam).replace("zid=0000", zoneIdParam).replace("me=open", "event="+event)
				.replace("bl=", "bl="+bannerLocation).replace("unique=1", "unique="+unique);
		sendLogRequest(trackingUrl+"&"+SdkConfig.trackingParams, "MraidTracking", bannerLocation);
	}
	
	
	/**
	 * Shows an image or HTML banner ad. The source is chosen from audioUrl: an "htmlPath" payload,
	 * a local image, or the configured template when no audio path is set.
	 */
	public  void displayInterstitial2(final String adZoneId, final boolean isNativeTrue ,String baseUrl)
	{
		try
		{
			if(bottomBar!=null)
			{
				bottomBar.setVisibility(View.VISIBLE);
				overlayIcon.setVisibility(View.INVISIBLE);
				bannerLayout2.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e)
		{
		}
		
		try
		{
			
			// Shared ad state is reset only for full-screen ads. Native ads keep it.
			if(!isNativeTrue)
			{
				AdState.reset();
			}
			adUrl=adBaseUrl;
			if(SdkConfig.platformType.equalsIgnoreCase("2"))
			{
				setupPlatformTwoAd();
			}
			else
			{
				setupDefaultAd();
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
				
				if(audioUrl.contains("htmlPath"))
				{
					clickDisabled=true;
					adCode="";
								
					// The configured value is parsed and 5000 is added for HTML banners, so "10"
					// gives 5010. A non-numeric value throws NumberFormatException, which the
					// outer catch swallows, and no banner is shown.
					displayDuration=Integer.parseInt(SdkConfig.displayDurationSeconds)+5000;
					try
					{	
						String fullBannerZipUrl=audioUrl.split("file://htmlPath-")[1] ;
						Uri pathUri = Uri.parse(fullBannerZipUrl);
						// A payload with a URI scheme is fetched as a remote banner. Anything else
						// is treated as Base64-encoded HTML.
						if(pathUri.getScheme() !=null)
						{
							fullBannerZipUrl=fullBannerZipUrl.replace("{bannerlocation}", ""+adLocation);
							String bannerUrl=UrlBuilder.build(fullBannerZipUrl, "url");
							new Legacy_AdTask().execute(bannerUrl,adZoneId,isNativeTrue+"");

						}
						else
						{						
							
							byte[] byte_array = Base64.decode(fullBannerZipUrl, Base64.DEFAULT);
							// The bytes are decoded with the platform default charset.
							String adTag =new String(byte_array);
							
							adTag=adTag.replace("{bannerlocation}", ""+adtype);
							adTag=	UrlBuilder.build(adTag, "html");	
							postEcardBanner(false, adTag, isNativeTrue, baseUrl);   
							
							if(SdkConfig.platformType.equalsIgnoreCase("2"))
							{				
									sendLogRequest(SdkConfig.trackingBaseUrl+"&en="+SdkConfig.encodingParam+"&zid="+adZoneId, "",adtype);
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
					displayDuration=Integer.parseInt(SdkConfig.displayDurationSeconds);
					
					if(audioUrl.contains("file://")==false)
					{
						audioUrl="file://"+audioUrl;
					}
					String adHtml="<html><head><script></script></head><body style='text-align: center;  padding-left: 1px; padding-right: 1px; margin:0px; vertical-align: center;'> <img src ='"+audioUrl+"' width='100%' /></body></html>";
					postEcardBanner(false, adHtml, isNativeTrue, baseUrl);
				}
			}
			else
			{
				// The template fallback runs only when the enabled flag is the string "false" and
				// a banner template exists.
				if( AdConfig.getInstance().getEnabledFlag().equalsIgnoreCase("false"))
				{
					if(AdConfig.getInstance().getBannerTemplate().equalsIgnoreCase("")==false)
					{	String adHtml=AdConfig.getInstance().getBannerTemplate().replace("{bannerlocation}", ""+adLocation);
						UrlBuilder.build(adHtml, "url");
						
						
						displayDuration=Integer.parseInt(SdkConfig.displayDurationSeconds);
						if(audioUrl.contains("file://")==false)
						{
							audioUrl="file://"+audioUrl;
						}
						adHtml="<html><head><script></script></head><body style='text-align: center;  padding-left: 1px; padding-right: 1px; margin:0px; vertical-align: center;'> <img src ='"+audioUrl+"' width='100%' /></body></html>";
						postEcardBanner(false, adHtml, isNativeTrue, baseUrl);
					}
				}
			}
		}
		catch(Exception adException)
		{
			
		}
		
	}

}
