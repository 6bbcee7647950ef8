package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import alberen.sdk.mraid.AdWebView;

public class DisplayAds extends Activity implements AudioManager.OnAudioFocusChangeListener {

    Thread progressThread;
    private final Handler htmlHandler;
    private final Handler ecardHandler;
    String bannerHtml;
    WebView bannerWebView;
    Context appContext;
    String adCode;
    public String adLocation;
    AdWebView adTracker;
    String adId;
    String bannerUrl;
    String adHtmlTemplate;
    String adHtml;
    String adAudioTag;
    String adImageUrl2;
    String adClickThrough;
    String adCloseUrl;
    String adTrackUrl;
    String adVideoUrl;
    String impressionUrl;
    String adEventUrl;
    String adType;
    String adLabel2;
    String adPosition2;
    String adWidth;
    String adHeight;
    String adTitle;
    String adFooter;
    String adClickUrl2;
    String adId2;
    String adType2 = "";
    String audioTrackUrls = "";
    public double playPercent;
    String adPixelUrl = "";
    String adCtaText = "";
    String adSessionId = "";
    String adSlot = "";
    String adCreativeId = "";
    double playThreshold;
    boolean isAudioPlaying;
    boolean isTouchDisabled;
    boolean clickable;
    boolean clickDisabled;
    float touchSlop;
    float touchDownX, touchDownY, touchUpX, touchUpY;
    boolean isEnabled = true;
    RelativeLayout bannerLayout;
    boolean isLoaded2 = false;
    int currentOrientation;
    int retryCount;
    boolean isAdReplaying;
    String adBaseUrl;
    String adFileUrl = "";
    public ViewGroup adContainer;
    public static String defaultLogLocation = "";
    boolean clickPending;
    public int getScreenOrientation2(Context context) {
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

    private void startProgressTracking(final boolean adFromZone) {
        progressThread = new Thread(new Runnable() {
            boolean impressionSent2 = false;
            boolean impressionSent = false;

            public void run() {
                while (isAudioPlaying) {
                    try {
                        Thread.sleep(1000);
                        if (SdkConfig.mediaPlayer.isPlaying()) {
                            Double position = Double.parseDouble(""
                                    + SdkConfig.mediaPlayer.getCurrentPosition());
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
                                    + SdkConfig.mediaPlayer.getDuration());
                            double currentDuration = SdkConfig.mediaPlayer
                                    .getCurrentPosition();
                            double remainingDuration = playDuration
                                    - currentDuration;
                            Double percentDuration = 100 - remainingDuration
                                    / Double.parseDouble(""
                                    + SdkConfig.mediaPlayer.getDuration()) * 100;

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

    int audioDelayMs;

    public void onAudioFocusChange(int focusChange) {
        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS: {
                    if (!adType2
                            .equalsIgnoreCase("audio")) {
                        if (SdkConfig.mediaPlayer.isPlaying()) {
                            AlberenAdSDK.notifyVideoEvent("adcl");
                            SdkConfig.mediaPlayer.stop();
                            SdkConfig.mediaPlayer.release();
                            shutdownRemaining();
                        }
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    if (SdkConfig.mediaPlayer.isPlaying()) {
                        AlberenAdSDK.notifyVideoEvent("adcl");
                        SdkConfig.mediaPlayer.stop();
                        SdkConfig.mediaPlayer.release();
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
        return sendSms3(context, body,
                Collections.singletonList(receipent));
    }

    @SuppressLint("NewApi")
    public static boolean sendSms3(Context context, String body,
                                   List<String> receipents) {
        try {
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
        Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public void fetchBanner2(int count2, String zoneID, boolean loadUi,boolean isNative) {
        try {

            AdDatabase.getInstance().loadAds("banner", zoneID, SdkConfig.mediationType);
            adCode = AdConfig.getInstance().getAdCode();
            adId = AdConfig.getInstance().getAdId();
            bannerUrl = AdConfig.getInstance().getBannerUrl();
            adHtml = AdConfig.getInstance().getAdHtml();
            adHtmlTemplate = AdConfig.getInstance().getTemplateUrl();
            adAudioTag = AdConfig.getInstance().getAudioTag();
            adImageUrl2 = AdConfig.getInstance().getImageUrl();
            adClickThrough = AdConfig.getInstance().getClickThrough();
            adCloseUrl = AdConfig.getInstance().getCloseUrl();
            adTrackUrl = AdConfig.getInstance().getTrackUrl();
            adVideoUrl = AdConfig.getInstance().getVideoUrl();
            impressionUrl = AdConfig.getInstance().getImpressionUrl();
            adEventUrl = AdConfig.getInstance().getEventUrl();
            adType = AdConfig.getInstance().getAdType();
            adLabel2 = AdConfig.getInstance().getLabel();
            adPosition2 = AdConfig.getInstance().getPosition();
            adWidth = AdConfig.getInstance().getWidth();
            adHeight = AdConfig.getInstance().getHeight();
            adTitle = AdConfig.getInstance().getTitle();
            adFooter = AdConfig.getInstance().getFooter();

            adBaseUrl = adId;
            adFileUrl = adHtmlTemplate;

            // Zip packages are shown as mraid unless they hold a video.
            if (adFileUrl.contains(".zip")) {
                if (!adType.contains("video")) adType = "mraid";
            }

            if ((adType.equalsIgnoreCase("interstitial")) || (adType.equalsIgnoreCase("image")) || (adType.equalsIgnoreCase("html"))) {
                if (impressionUrl.length() > 1) {
                    AdDatabase.getInstance().storeImpressionUrl(impressionUrl, zoneID);
                }
                AdState.resetViewState();
                AdState.resetClickState();

                if (SdkConfig.mediationType.equalsIgnoreCase("2")) {
                    hitMeditionAndRemoveBanner2();
                } else {
                    hit79MeditionAndRemoveBanner2();
                }

                if (SdkConfig.isOnline(SdkConfig.activityContext)) {

                    LogRequest logReq = new LogRequest(adId, "Log", "banner");
                    TaskExecutor.getInstance().execute(logReq);
                }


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

                                if (SdkConfig.mediationType.equalsIgnoreCase("2")) {
                                    String logLocation = isNative ? "native" : defaultLogLocation;
                                    String requestUrl = SdkConfig.eventLogUrl + "&en="+ SdkConfig.eventName +"&zid=" +zoneID;
                                    sendLogRequest(requestUrl, "", logLocation);
                                }
                            } else {
                                encodedHtml = encodedHtml.replace(
                                        "{bannerlocation}", "" + adLocation);
                                bannerHtml = UrlBuilder.build(encodedHtml, "url");
                                AdFetchTask adFetchTask = new AdFetchTask();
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
                    DisplayMetrics metrics = SdkConfig.activityContext.getResources().getDisplayMetrics();
                    if (SdkConfig.activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.retryCount = metrics.heightPixels;
                    } else {
                        this.retryCount = metrics.widthPixels;
                    }
                } catch (Exception ex) {

                }

                AdWebView.loadState = 1;

                if (impressionUrl.length() > 1) {
                    AdDatabase.getInstance().storeImpressionUrl(impressionUrl, zoneID);
                }

                if (bannerUrl.contains("file://")) {
                    bannerUrl = bannerUrl + "mraid/index.html";
                } else {
                    bannerUrl = "file://" + bannerUrl + "mraid/index.html";
                }

                if (adTracker != null) {
                    adTracker.release();
                }
                adTracker = new AdWebView(SdkConfig.activityContext, bannerUrl, adLocation, true);
                displayInterstitial3(adTracker,true,zoneID);

                AdWebView.loadState = 10;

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

    public class AdJsBridge {

        Context context;

        AdJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void closeAd(String action) {
        }

        @JavascriptInterface
        public void clickOnAdEvent(String eventData) {
        }

    }


    private void displayWebView(final boolean isAdFromURL,String responseData, boolean isNative, final String zoneId) {

        if (!clickDisabled) {
            if (!isTouchDisabled || !clickable) {
                bannerWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            touchSlop = 20 * SdkConfig.activityContext.getResources().getDisplayMetrics().density;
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
                        if ((LinkUtils.isSupportedLink(url))) {
                            if ((LinkUtils.canResolve(appContext, intent))) {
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
                    scheduleBannerRefresh(zoneId);
                }
            }

            scheduleBannerRefresh(zoneId);

            new Handler().postDelayed(new Thread() {
                public void run() {
                    clickPending =true;
                }
            }, Integer.parseInt(SdkConfig.refreshDelay) + 2000);
        } catch (Exception ex) {
            scheduleBannerRefresh(zoneId);
        }

    }

    public void startAd(String zoneID, String adLocation, boolean isNative, String adTypeV1) {

        try {
            if (SdkConfig.skipNextAd) {
                SdkConfig.skipNextAd = false;
                launchNextActivity2(2,isNative);
            } else {
                SdkConfig.adAllowed = true;
            }

            int count2 = AdDatabase.getInstance().loadAds(adLocation.trim(), zoneID, SdkConfig.mediationType);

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

                if (SdkConfig.mediaPlayer != null) {
                    SdkConfig.mediaPlayer.release();
                }

                isAdReplaying = true;
                sendOpportunityStatus(adLocation, SdkConfig.requestId,zoneID);
                playAudioAd2(SdkConfig.activityContext,zoneID, AdConfig.getInstance().getPosition(), AdConfig.getInstance().getAdCode(),
                        AdConfig.getInstance().getMediaUrl(), AdConfig.getInstance().getFooter(), isNative);
            } else {
                try {
                    if (!adLocation.equals("previewImage")) {
                        sendOpportunityStatus(adLocation, SdkConfig.requestId,zoneID);
                    }
                    if ((SdkConfig.adAllowed) && (count2 > 0)) {
                        if(adTypeV1.length()>5){
                            fetchBanner3(count2, zoneID, isNative, adTypeV1, SdkConfig.mediationType, adLocation.trim());
                        } else {
                            fetchBanner3(count2, zoneID, isNative, "", SdkConfig.mediationType, adLocation.trim());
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
        if (SdkConfig.isOnline(SdkConfig.activityContext)) {
            LogRequest logReq = new LogRequest(adId.replace("{bannerlocation}", ""
                    + location), er, location);
            TaskExecutor.getInstance().execute(logReq);
        }
    }
}
