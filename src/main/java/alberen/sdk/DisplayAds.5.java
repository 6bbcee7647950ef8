package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Timer;

import alberen.sdk.web.AdWebView;

/**
 * Full-screen ad activity. It also receives click, completion and error callbacks for native
 * ("MID") ads shown inside adContainer. Much of its state is shared through static SdkConfig
 * fields, so the order of clearing them matters.
 */
public class DisplayAds extends Activity implements
		AudioManager.OnAudioFocusChangeListener
{

	/**
	 * Holds "pre", "mid" or "post" and decides where the user goes after the ad. It is static, so
	 * every instance sees the last value set.
	 */
	public static String adPosition = "";
	ImageView topImageView;
	ImageView bottomImageView;
	View closeButton;
	Button primaryButton;
	Button secondaryButton;
	View videoView;
	Timer refreshTimer;
	String adHtmlUrl, adHtmlBody;
	AdWebView adTracker;
	Context appContext;
	public ViewGroup adContainer;
	RelativeLayout contentLayout;
	int retryCount;
	String adId2;
	public String adLocation;
	String adBaseUrl, adCode, adHtml;
	boolean isEnabled = true;
	boolean isLoaded2 = false;
	String adPixelUrl = "", impressionList = "";
	String adDescription = "", adRating = "", adCategory = "",
			adAdvertiser = "", adCampaignId = "", position = "";
	String adSkinName = "";
	int countdownTicks = 0, adSlotIndex = 0, displayDuration = 0,
			audioDelayMs = 0;
	public double playPercent = 0;
	boolean doFinish = false, videoCompleted = false, videoError = false,
			didFinish = false, isPlaying = false;
	boolean isLocked;
	VideoView videoView2;
	boolean muted;
	private String trackingTag;
	boolean clickPending;
	String lastConnectionType;

	/**
	 * The JavaScript bridge methods are currently empty, so calls from the page have no effect.
	 */
	public class AdJsBridge
	{
		Context appContext;

		AdJsBridge(Context context)
		{
			this.appContext = context;
		}

		@JavascriptInterface
		public void closeAd(String data)
		{
		}

		@JavascriptInterface
		public void clickOnAdEvent(String data)
		{
		}
	}

	private void setMuteFromServer2()
	{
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
	 * Handles taps on the ad's image, buttons and close view. In a full-screen ad, a tap before
	 * the countdown ends or before the video completes leaves the ad through launchNextActivity2.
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
				// A skin value under 5 characters is replaced with the default impression URL.
				// Only values over 10 characters are logged.
				if (adSkinName.length() < 5)
					adSkinName = SdkConfig.defaultImpressionUrl;
				if (adSkinName.length() > 10)
					sendLogRequest(adSkinName, "", "");
				if (isNativeAd)
				{
					// Keeps the shown native ad in lastNativeAd before clearing nativeAd. This
					// order must hold or the last ad is lost.
					SdkConfig.lastNativeAd = SdkConfig.nativeAd; // set native ad to fill
												// request
					SdkConfig.nativeAd = ""; // check and clear static param here
					clearStaticParams(); // clear static param
					adContainer.removeAllViews();
				}
				else
				{
					if (videoView instanceof WebView
							|| videoView instanceof TextView
							|| videoView == null)
					{
						if (refreshTimer != null
								&& countdownTicks < displayDuration)
						{
							// Pushes the tick count 100 past the duration so the countdown reads
							// as already expired.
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
						if (adTracker != null)
							trackBannerEvent(SdkConfig.clickTrackEvent, adPosition,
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

	/**
	 * Reports 100% play and then leaves the ad. doFinish set by an earlier click stops a second
	 * launchNextActivity2 call.
	 */
	public void onVideoCompleted(MediaPlayer mp, boolean isNativeAd, String id)
	{
		try
		{
			playPercent = 100.0000;
			sendVideoStatusOnRuntime2(playPercent, isNativeAd);
			isPlaying = false;
			videoCompleted = true;
			shutdownRemaining();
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
	 * Rounds to at most two decimals through text, for example 3.14159 -> "3.14" -> 3.14.
	 */
	double roundToTwoDecimals(double d)
	{
		DecimalFormat twoDForm = new DecimalFormat("###.##");
		d = Double.valueOf(twoDForm.format(d));
		return d;
	}

	/**
	 * Slot 1 to 5 selects the tracking list for that stage of the video. Any other slot sends
	 * nothing.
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
		try
		{
			SdkConfig.impressionPending = false;
			if (!isNativeAd)
				AdState.onVideoViewed();
			impressionList = urlList;
			String[] urls = impressionList.split("\\|");
			for (int i = 0; i < urls.length; i++)
			{
				if (SdkConfig.isNetworkAvailable(SdkConfig.appContext))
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
	 * Touch handler for ad clicks. isLoaded2 blocks repeat clicks while one is being handled. It
	 * is set to false again, with clickPending true, only on the paths that navigate away, so a
	 * later click can be handled. Always returns true so the touch is consumed.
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
					AdWebView.state = 10;
				}
				catch (NoClassDefFoundError ex)
				{

				}
				if (clickPending)
				{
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
					// adHtml holds pipe-separated click tracking URLs. Five characters or fewer
					// counts as "none".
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
						// A URL containing "oadest=__vid", or only 2 characters long, has no
						// destination, so the click is only tracked.
						if (!(adHtmlUrl.contains("oadest=__vid") || adHtmlUrl
								.length() == 2))
						{
							// A URL with "oadest" carries an in-app action and goes to
							// callToAction2. Any other URL opens in the browser.
							if (adHtmlUrl.contains("oadest"))
							{
								isLoaded2 = false;
								clickPending = true;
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

	/**
	 * Native ads clear the shown ad. Video ads always empty the container, and other ads do so
	 * only when removeNativeOnClick is set. Full-screen ads continue to nextActivity, except for
	 * "post", which has none.
	 */
	@SuppressLint("NewApi")
	private void callToAction2(String adUrl, Context context, String url,
			boolean isMID, String adType)
	{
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
			// Every recognised action first leaves this activity through
			// callToActionNextActivity2, then starts the external intent from the application
			// context with FLAG_ACTIVITY_NEW_TASK.
			if (action[0].equalsIgnoreCase("sms"))
			{
				callToActionNextActivity2(nextActivity);
				try
				{// oadest=sms://number/text
					// action[1] is the number and action[2] is the decoded message. A number of 2
					// characters or fewer sends nothing.
					if (action[1].length() > 2
							&& action[2].length() > 0)
						sendSms2(SdkConfig.appContext, URLDecoder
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
						String telNumber = "tel:" + action[1];
						Intent callIntent = new Intent(
								Intent.ACTION_DIAL, Uri.parse(telNumber));
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SdkConfig.appContext.startActivity(callIntent);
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
								SdkConfig.appContext.startActivity(emailIntent);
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
					// Segment 1 holds "start,end" in epoch milliseconds and either part may be
					// empty. A non-numeric value throws out of Long.parseLong into the catch
					// below.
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
					SdkConfig.appContext.startActivity(intent);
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
					Uri gmmIntentUri = Uri.parse("geo:0,0?")
							.buildUpon().appendQueryParameter("q", address)
							.build();
					Intent mapIntent = new Intent(Intent.ACTION_VIEW);
					mapIntent.setData(gmmIntentUri);
					if (mapIntent.resolveActivity(SdkConfig.appContext
							.getPackageManager()) != null)
					{
						mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SdkConfig.appContext.startActivity(mapIntent);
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

	/**
	 * A name of 5 characters or fewer is treated as "no next activity", and this activity just
	 * finishes.
	 */
	private void callToActionNextActivity2(String nextActivity)
	{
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

	/**
	 * Queues the image into the public Downloads folder. Roaming is not allowed, and the file name
	 * comes from the URL.
	 */
	private void downloadImage2(String imageUrl)
	{
		File destination;
		String fileName;
		try
		{
			destination = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			fileName = imageUrl;
			Uri uri = Uri.parse(fileName);
			DownloadManager mgr = (DownloadManager) SdkConfig.appContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setDestinationInExternalPublicDir(destination.getAbsolutePath(),
					AppInfo.getFileName(imageUrl));
			mgr.enqueue(request);
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "downloadImage()", "", "", "", "",
					"DisplayAds", 0);
		}
	}

	/**
	 * Substitutes adLocation for "{bannerlocation}" and takes the target from the "url" query
	 * parameter, with spaces encoded as %20. browserMode "0" uses the in-app browser. Any other
	 * value hands the URL to the system.
	 */
	private void openInAppBrowser2(Context context, String url, boolean isMID,
			String adType)
	{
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
					if (adPosition.equalsIgnoreCase("pre"))
					{
						nextActivity = SdkConfig.nextActivity;
						finish = false;
					}
					// For "mid", nextActivity is cleared once it is read, so it is used only once.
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
				SdkConfig.appContext.startActivity(intent);
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex.toString(), "openInAppBrowser()", "", "", "", "",
					"DisplayAds", 0);
		}
	}

	/**
	 * The first error leaves the ad and returns true. Repeat errors return false unless didFinish
	 * was still unset. Both flags make sure finish is attempted at most once per path.
	 */
	public boolean onMediaPlayerError(MediaPlayer mp, int what, int extra, boolean isMID)
	{
		boolean onErrorResult = false;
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

	/**
	 * Leaves the ad. With no nextActivity configured it only finishes. For "post" it finishes the
	 * host activity, for native ads it empties the container, and otherwise it starts
	 * nextActivity. The static state is reset on the UI thread.
	 */
	public void launchNextActivity2(int code, boolean isMID)
	{
		try
		{
			try
			{
				AdWebView.state = 10;
			}
			catch (NoClassDefFoundError error)
			{

			}
			isEnabled = false;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					clearStaticParams();
					AdState.reset();
				}
			});
			// Marks that no ad is running any more, so another one may be requested.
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
						// finishMode containing "0" closes this activity right after starting the
						// next one. The finish() call below runs in every case as well.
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

	/**
	 * Fixed 60x60 pixels, with no density scaling.
	 */
	private ImageView closeButton2(Drawable img)
	{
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
		Button button = new Button(appContext);
		button.setText(SdkConfig.buttonText);
		try
		{
			// setAllCaps may not exist on older platforms, so a failure here is ignored.
			button.setAllCaps(false);
		}
		catch (Exception ex)
		{
		}

		LinearLayout.LayoutParams param;
		try
		{
			// Fixed 100x70 pixels.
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

}
