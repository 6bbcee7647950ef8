package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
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

public class DisplayAds extends Activity implements AudioManager.OnAudioFocusChangeListener {

 public static String adReference = "";
 public static String adCategory = "";
 ImageView topImageView, bottomImageView;
 View closeButton;
 Button primaryButton, secondaryButton;
 RelativeLayout adLayerThree, adLayerFour;
 View videoView;            // Video view
 Timer refreshTimer;
 TextView countdownText1, countdownText2, countdownLabel, countdownText4;
 MediaPlayer mediaPlayer;
 Context appContext;
 public ViewGroup adContainer;
 int adHeight, adWidth, containerWidth;
 RelativeLayout contentLayout, bannerLayout;
 WebView bannerWebView, nativeWebView;
 float touchUpY;
 int retryCount;
 public String adLocation;
 String adBaseUrl, adHtml;
 boolean isEnabled = true, isViewReady = false;
 String adTypeName = "", adHtmlCache = "", audioUrl = "", adPixelUrl = "", position = "";
 String adSessionId = "", adSlot = "", adKeyword = "";
 int countdownTicks;
 int adSlotIndex, skipDelayMs;
 boolean isLoaded, isAudioPlaying, isAdLoaded, isAdClicked;
 boolean isAdRewarded, isAdPaused, isAdMuted, isSkipEnabled;
 int currentOrientation; // 1 = portrait, 2 = landscape
 boolean isAdPending, isAdReplaying;
 String adMediaType;

 boolean clickPending;
 static boolean useSkipButtons = false;
 String lastConnectionType;

 public class AdJsInterface {
  Context context;

  AdJsInterface(Context context) {
   this.context = context;
  }

  @JavascriptInterface
  public void closeAd(String data) {
  }

  @JavascriptInterface
  public void clickOnAdEvent(String data) {
  }
 }

 @SuppressLint("HandlerLeak")
 private void updateCountdown() {

  try {

   // The cast does not dereference, so this only checks videoView for null; mediaPlayer itself is
   // not null-checked, and a null player throws into the outer catch, which swallows it.
   if ((VideoView) videoView != null && mediaPlayer.isPlaying()) {               // if video playing
    // When position equals duration the difference is 0, so neither text branch runs and the
    // labels keep their last value before shutdownRemaining() is called.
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
    // Without a playing video the countdown ends the ad and clears the host container; any failure
    // here is ignored so the caller never sees it.
    try {
     shutdownRemaining();
     adContainer.removeAllViews();
    } catch (Exception ex) {
    }
   }
  } catch (Exception ex) {

  }
 }

 /**
  * Starts the named launcher activity in a new task and then finishes this activity. finish() runs
  * only if startActivity succeeds; on failure the error is logged and this activity stays open.
  */
 private void launchComponent(String packageName, String activityName) {
  try {                                             // package and activity class to launch
   Intent sendIntent = new Intent(Intent.ACTION_MAIN);
   sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
   sendIntent.setComponent(new ComponentName(packageName, activityName));
   sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   startActivity(sendIntent);
   finish();
  } catch (Exception ex) {
   ErrorLogger.log(ex.toString(), "launchComponent()", "", "", "", "", "DisplayAds", 0);

  }

 }

 // Schedules when clicks are allowed and when the skip controls become visible
 private void scheduleSkipButton(final boolean isTvMode) {

  try {
   // The click delay is read from SdkConfig.clickDelay as a decimal string of milliseconds; "1000"
   // enables clicks after 3000 ms. A non-numeric value throws NumberFormatException before any
   // skip control is scheduled, and the outer catch logs it.
   Thread clickTask = new Thread() {  // allow clicks once the click delay plus two seconds has passed
    public void run() {
     clickPending = true;
    }
   };
   // Handlers created here post to the calling thread's looper, so this method has to run on a
   // thread that has one, normally the UI thread, or the Handler constructor throws.
   Handler clickHandler = new Handler();
   clickHandler.postDelayed(clickTask, Integer.parseInt(SdkConfig.clickDelay) + 2000);

   if (isTvMode)
   {
    // A skip delay of 0 means no skip control at all: the close button is hidden and isSkipEnabled
    // stays false.
    if (skipDelayMs == 0) {
     try {
      if (closeButton != null)
       closeButton.setVisibility(View.GONE);
     } catch (Exception ex) {
     }
    } else {
     // The Thread object is used only as a Runnable and is never started; its run() executes on
     // the handler's thread after skipDelayMs.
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
    // This check is always true inside the else branch of isTvMode.
    if (!isTvMode) {
     currentOrientation = getResources().getConfiguration().orientation;
    }
    // On handheld, a zero delay hides all four skip controls permanently.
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
        // isTvMode is captured as false on this path, so only the handheld branch below runs.
        if (isTvMode) {
         if (useSkipButtons) {
          primaryButton.setVisibility(View.GONE);
          secondaryButton.setVisibility(View.VISIBLE);
         }
         else {
          topImageView.setVisibility(View.GONE);
          bottomImageView.setVisibility(View.VISIBLE);
         }
         // adMediaType is set only for video ads in loadAd, so when it is still null this call
         // throws into the surrounding catch.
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
         // The orientation is read again when the task runs, not when it was scheduled, so a
         // rotation during the delay picks the control for the current orientation.
         currentOrientation = getResources().getConfiguration().orientation;
         // Orientation 1 is portrait; any other value, including undefined, takes the landscape
         // branch.
         if (currentOrientation == 1) // portrait for handheld
         {
          // useSkipButtons selects between the two Button skip controls and the two ImageView skip
          // controls; portrait shows the top/primary one, landscape the bottom/secondary one.
          if (useSkipButtons) {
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
          if ((useSkipButtons)) {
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
   ErrorLogger.log(ex.toString(), "Delay_tvSkip()", "", "", "", "", "DisplayAds", 0);

  }


 }


 /**
  * Converts density-independent pixels to pixels for the current display; 320 dp at density 2.0
  * gives 640 px.
  */
 public static float dpToPx(Context ctx, float dp) {
  return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
 }


 // Banner and native view set up and launch
 @SuppressLint("ClickableViewAccessibility")
 public void displayCustomView(final Context context, final ViewGroup view, final String type, final String slot) {
  try {
   clickPending = false;
   isViewReady = false;
   // Any type other than "banner", case-insensitive, is treated as a native ad.
   if (type.equalsIgnoreCase("banner"))
   {
    String appPkg = AppInfo.getInstance().getPackageName(SdkConfig.context);
    // For this host package the banner flow is skipped entirely and the next activity is launched
    // instead.
    if (appPkg.equalsIgnoreCase("com.gaana"))
    {
     launchNextActivity(20, true);
     return;
    }
    bannerWebView = new WebView(SdkConfig.context);

    // Database access and ad fetching run on a background thread. The WebView is created before it
    // starts, on the caller's thread, because WebViews must be made on the UI thread.
    new Thread(new Runnable() {
     public void run() {
      int bannerSetting = SdkConfig.bannerSetting;
      adLocation = "banner";
      SdkConfig.currentAdLocation = "banner";

      appContext = context;
      adContainer = view;
      // Layout params can be MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead of pixel sizes, and
      // getLayoutParams() returns null if the view is not yet attached, which throws on this
      // thread without being caught.
      ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
      adHeight = layoutParams.height;
      adWidth = layoutParams.width;
      ProgressTimerTask task = ProgressTimerTask.getInstance();
      task.reset();

      SdkConfig.sdkRunning = true;
      SdkConfig.context = context;
      sendOpportunityStatus("banner", SdkConfig.opportunityInfo, slot);
      int bannerCount = AdDatabase.getInstance().countAds("banner", slot, SdkConfig.adQueryParam);
      if ((bannerCount > 0) && (SdkConfig.bannerEnabled)) {
       bannerLayout = new RelativeLayout(SdkConfig.context);
       // Id 79 marks the banner layout so a later call can recognise that the container already
       // holds one.
       bannerLayout.setId(79);
       if (SdkConfig.bannerBackground.equalsIgnoreCase("white"))
        bannerLayout.setBackgroundColor(-1);
       if (SdkConfig.bannerBackground.equalsIgnoreCase("black"))
        bannerLayout.setBackgroundColor(-16777216);
       // If the connection type is unchanged, only the last child's id is checked: 79 means the
       // existing banner is reused. A changed connection type always fetches fresh and records the
       // new type.
       if (AdConfig.getInstance().getConnectionType().equalsIgnoreCase(lastConnectionType)) {
        int id = 0;
        // The loop keeps only the id of the last child; an empty container leaves id at 0.
        for (int i = 0; i < adContainer.getChildCount(); i++)
         id = adContainer.getChildAt(i)
          .getId();

        if (id == 79) {
         fetchBanner(bannerCount, slot, true, false);
        }
        else {

         videoView = null;
         fetchBanner(bannerCount, slot, false, false);
        }
       } else {
        lastConnectionType = AdConfig.getInstance().getConnectionType();
        fetchBanner(bannerCount, slot, false, false);
       }
      } else {
       launchNextActivity(2, false);
      }
     }
    }).start();
   }

   else {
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
   ErrorLogger.log(ex.toString(), "customView()", "", "", "", "", "DisplayAds", 0);
  }
 }


 private void loadAd(Context context, final ViewGroup view, final String slot, String str, final boolean isNativeCustomView) {

  // Any running refresh timer is cancelled and its tick count reset so a previous ad cannot keep
  // refreshing into the new one.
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
  getScreenOrientation(context);
  ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
  adHeight = layoutParams.height;
  adWidth = layoutParams.width;
  containerWidth = layoutParams.width;
  SdkConfig.slotIndex = adSlotIndex;
  // A short str is treated as an ad type name and starts a fresh session; a str longer than 10
  // characters is treated as cached response data and keeps the current state. A length of exactly
  // 10 falls into neither this reset nor the cached-response branch below.
  if (str.length() < 10) {
   initConstants();
   ProgressTimerTask task = ProgressTimerTask.getInstance();
   task.reset();
   initLocalVariables();
  }

  try {

   SdkConfig.osVersion = Build.VERSION.RELEASE;
   SdkConfig.manufacturer = Build.MANUFACTURER;
   SdkConfig.model = Build.MODEL;

  } catch (Exception ex) {
   ErrorLogger.log(ex.toString(), "customView()", "", "", "", "", "DisplayAds", 0);

  }

  SdkConfig.sdkRunning = true;
  SdkConfig.context = context;

  try {
   int count = 0;
   if (str.equals("previewImage")) {
    count = AdDatabase.getInstance().countAds("previewImage", slot, SdkConfig.adQueryParam);
    if (count == 0)
     AlberenAdSDK.notifyVideoEvent("error");
   } else if (str.length() > 10)
   {
    String response = AdDatabase.getInstance().getResponse("");
    // A stored response of 5 characters or fewer counts as no ad.
    if (response.length() > 5)
     count = 1;
   }
   else {
    count = AdDatabase.getInstance().countAds("nativeAd", slot, SdkConfig.adQueryParam);
   }

   if (count > 0) {
    type = AdConfig.getInstance().getAdType();
    try {
     // The refresh time is parsed and the result discarded; a non-numeric value is ignored here.
     if (AdConfig.getInstance().getRefreshTime().length() > 0)
      Integer.parseInt(AdConfig.getInstance().getRefreshTime());
    } catch (Exception ex) {
    }
    if (type.equalsIgnoreCase("video")) {
     adMediaType = type;
     // Video ads with MATCH_PARENT or WRAP_CONTENT sizes get a fixed 320x240 dp box; other types
     // only replace the width, with the full screen width.
     if ((adWidth == -2) || (adWidth == -1))
      adWidth = (int) dpToPx(context, 320f);
     if ((adHeight == -2) || (adHeight == -1))
      adHeight = (int) dpToPx(context, 240f);
    } else if ((adWidth == -2) || (adWidth == -1))
     adWidth = context.getResources().getDisplayMetrics().widthPixels;
    // Audio ads get no view here, but the view is still created when there is no ad.
    if (!type.equalsIgnoreCase("audio")) {
     createView(appContext, true);
    }
   } else {
    type = "";
    createView(appContext, true);
   }
  } catch (Exception ex) {
   ErrorLogger.log(ex.toString(), "customView()", "", "", "", "", "DisplayAds", 0);

  } finally {
   // If createView threw for a video ad, contentLayout may be null here and this throws out of
   // loadAd, skipping startAd.
   if (type.equalsIgnoreCase("video")) {
    contentLayout.setVisibility(View.VISIBLE);
   }
  }
  startAd(slot, str, isNativeCustomView, str);
 }



 // Audio ad playback
 public void playAudioAd(final Context context, final String slot2, String adUrl, String clickUrl, String adSkip, String swipeItem,
   final boolean isNativeBannerMode) {

  try {
   try {
    adLocation = "audio";
    SdkConfig.adMode = "audio";
    isAudioPlaying = true;
    AudioManager am = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
    // Takes permanent music audio focus; this activity receives focus changes as the listener.
    am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    isAdLoaded = false;
    isAdClicked = false;
    isAdRewarded = false;
    isAdPaused = false;
    isAdMuted = false;
   } catch (Exception ex) {
    ErrorLogger.log(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
    return;
   }

   try {
    appContext = context;
    SdkConfig.context = context;
    SdkConfig.slotIndex = adSlotIndex;
    initConstants();
    ProgressTimerTask task = ProgressTimerTask.getInstance();
    task.reset();
    initLocalVariables();
    int audioCount = AdDatabase.getInstance().countAds("audio", slot2, SdkConfig.adQueryParam);
    // With no audio ad, an opportunity log with reason NoAdtoShow is sent and the method returns.
    // The finally block still starts AdActivity unless it is suppressed.
    if (audioCount <= 0) {
     adReference = adBaseUrl;
     adCategory = "Audio";
     String adTypeLabel = isNativeBannerMode ? "native" : adCategory;
     String encodedAdSlot = SdkConfig.opportunityUrl + "&rea=" + "NoAdtoShow" + "&zid=" + slot2;
     sendLogRequest(encodedAdSlot, "Opportunity", adTypeLabel);
     return;
    }

    // The shared player is released before a new one is created so only one audio ad holds a
    // MediaPlayer.
    if (SdkConfig.audioPlayer != null)
     SdkConfig.audioPlayer.release();

    try {

     AdState.cancelTimers();
     AdState.resetState();
     loadAdData(slot2, SdkConfig.adQueryParam, "audio");

     // An uncached ad streams from the media URL; a cached one plays from audioUrl.
     // MediaPlayer.create returns null on failure, and start() then throws a NullPointerException
     // that only the outer catch handles.
     if (AdConfig.getInstance().isCached().equalsIgnoreCase("false"))
      SdkConfig.audioPlayer = MediaPlayer.create(context, Uri.parse(AdConfig.getInstance().getMediaUrl()));
     else
      SdkConfig.audioPlayer = MediaPlayer.create(context, Uri.parse(audioUrl));

     SdkConfig.audioPlayer.start();
     SdkConfig.audioPlaying = true;
     isAudioPlaying = true;

     try {
      // Duration is stored in seconds as a string; 15300 ms becomes "15.3".
      SdkConfig.audioDuration = (Double.valueOf(Double.parseDouble("" + SdkConfig.audioPlayer.getDuration()) / 1000.0)).toString();

     } catch (Exception ex) {

      ErrorLogger.log(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);

     }

     try {
      AlberenAdSDK.notifyVideoEvent("vs");
     } catch (Exception ex) {
      ErrorLogger.log(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
      AlberenAdSDK.notifyVideoEvent("vs");
     }

     scheduleTvSkip();
     adReference = adBaseUrl;
     // Replays do not report a new opportunity, and the replay flag is cleared after one use.
     if (!isAdReplaying) {
      adCategory = "audio";
      sendOpportunityStatus(adCategory, SdkConfig.opportunityInfo, slot2);
     }
     isAdReplaying = false;
     if (adHtmlCache.length() > 1) {
      AdDatabase.getInstance().storeAdHtml(adHtmlCache, slot2);
     }

     startAudioTracking();
     startProgressTracking(isNativeBannerMode);

     // Pending ad data of more than 5 characters chains to the next activity, except for the
     // "post" category; otherwise this activity finishes.
     if ((SdkConfig.pendingAdData.length() > 5) && (!SdkConfig.suppressAdActivity)) {
      if (!adCategory.equalsIgnoreCase("post"))
       launchNextActivity(2, isNativeBannerMode);
      else
       finish();
     } else
      finish();

    } catch (IllegalArgumentException ex) {
     ErrorLogger.log(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
     Boolean.parseBoolean(SdkConfig.testMode);
    } catch (SecurityException ex) {
     Boolean.parseBoolean(SdkConfig.testMode);
    } catch (IllegalStateException ex) {
     Boolean.parseBoolean(SdkConfig.testMode);
    }

    try {
     // Listeners are attached after start(), so a very short clip could complete before the
     // completion listener is set.
     SdkConfig.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(final MediaPlayer mp) {
       AlberenAdSDK.notifyVideoEvent("adcl");

       // On completion the shared player is stopped and released, so SdkConfig.audioPlayer must
       // not be used again until it is recreated.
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
       AlberenAdSDK.notifyVideoEvent("error");
       try {
        AdActivity.getInstance().finish();
       }
       catch (ActivityNotFoundException innerEx)
       {

       }
       catch (Exception ex) {
       }
       // Returning false lets MediaPlayer also call the completion listener after an error.
       return false;
      }

     });
    } catch (Exception ex) {
     ErrorLogger.log(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
    }

   } catch (Exception ex) {
    ErrorLogger.log(ex.toString(), "playAudioAd()", "", "", "", "", "DisplayAds", 0);
   }
  } finally {

   // This block runs even after the early returns above, so AdActivity is opened on every path
   // unless suppressAdActivity is set.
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

}
