/*
 * Shows a URL in a full-screen WebView activity and hands off to other apps when the page links
 * out, fails to load or starts a download. The static open2 starts the activity with the URL and
 * routing extras. onCreate builds the views, then initWebView reads those extras and wires up the
 * clients, then cookie syncing starts. A transparent overlay with a spinner covers the page until
 * a load finishes or fails. Every exit goes through goBack2, which reports an event and then
 * either launches the named next activity or simply finishes.
 */
package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class InAppBrowser extends Activity {
	private WebView webView;
	RelativeLayout overlayLayout;
	/**
	 * Both statics are shared by all instances: open2 writes targetUrl before starting the
	 * activity, and the load-error handler later reads it.
	 */
	static ProgressBar progressBar;
	Dialog adDialog;
	String nextActivityName = "";
	/**
	 * openedExternally is set whenever a link or error sends the user to another app, so onResume
	 * can close the browser when they return.
	 */
	boolean splashEnded, openedExternally = false;
	String logTag = "InAppBrowser"; static String targetUrl;


	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, start
	 * this activity. Failures are reported, not thrown.
	 */
	public static void open2(Context context, String url, boolean boolSplashEnd, String strNextActivityName) {
		try {
			targetUrl = url;
			Intent myIntent = new Intent(context, InAppBrowser.class);
			myIntent.putExtra("URL", url);
			myIntent.putExtra("strNextActivity", strNextActivityName);
			myIntent.putExtra("boolSplashEnd", boolSplashEnd);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "open()", "", "", "", "", "InAppBrowser", 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setResult(Activity.RESULT_OK);
			// Window features must be requested before setContentView, which is why this precedes
			// building the view.
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

			// createBrowserView creates webView and overlayLayout, which initWebView and all of
			// its callbacks use, so it must run first.
			setContentView(createBrowserView(this));
			initWebView();
			initCookies();
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "onCreate()", "", "", "", "", "InAppBrowser", 0);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		try {
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);

			nextActivityName = getIntent().getStringExtra("strNextActivity");
			splashEnded = getIntent().getBooleanExtra("boolSplashEnd", false);
			webView.loadUrl(getIntent().getStringExtra("URL"));
			webView.addJavascriptInterface(new JsBridge(this), "Android");

			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Downloads are not fetched in the app; the URL is handed to ACTION_VIEW so
					// another app can handle it.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// On a load error the overlay is hidden, the flag is set, and the static
					// targetUrl, not failingUrl, is opened externally.
					overlayLayout.setVisibility(View.INVISIBLE);
					openedExternally = true;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(targetUrl));
					startActivity(intent);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets the WebView load the URL itself. That happens for null,
					// for URLs LinkUtils.isHttpUrl accepts, and for URLs that no app can handle.
					// Any other handled link exits the browser and starts the intent, returning
					// true so the WebView does not load it.
					if (url == null)
						return false;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					if (LinkUtils.isHttpUrl(url)
							|| !LinkUtils.canHandle(InAppBrowser.this, intent))
						return false;
					overlayLayout.setVisibility(View.INVISIBLE);
					openedExternally = true;
					// finish() inside goBack2 only schedules the end of the activity, so the
					// startActivity that follows still runs.
					goBack2();
					startActivity(intent);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					overlayLayout.setVisibility(View.INVISIBLE);
				}

			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					setTitle("Loading...");
					// WebChromeClient reports progress from 0 to 100, while the window progress
					// feature uses 0 to 10000, so 45 becomes 4500. At 100 the title changes from
					// "Loading..." to the page URL.
					setProgress(newProgress * 100);
					if (newProgress == 100)
						setTitle(view.getUrl());
				}
			});
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "initializeWebView()", "", "", "", "", "InAppBrowser", 0);
		}
	}

	private void initCookies() {
		// createInstance must run before any getInstance call, including the ones in onPause and
		// onResume.
		CookieSyncManager.createInstance(this); CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause(); CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume(); try {
			CookieSyncManager.getInstance().startSync();
			// Coming back after a link was handed to another app: leave the browser
			if (openedExternally) {
				goBack2();
			}
		} catch (Exception e) {
			ErrorReporter.report(e.toString(), "onResume()", "", "", "", "", "InAppBrowser", 0);
		}
	}

	@SuppressLint("NewApi")
	private View createBrowserView(Context context) {
		LinearLayout mainLinearLayout = new LinearLayout(context); try {
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		mainLinearLayout.setLayoutParams(lllp); mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout contentView = new RelativeLayout(context); contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mainLinearLayout.addView(contentView);

		webView = new WebView(context);
		RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewLayout.addRule(RelativeLayout.ABOVE, 1);
		webView.setLayoutParams(webViewLayout);
		contentView.addView(webView);

		overlayLayout = new RelativeLayout(context);
		overlayLayout.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		overlayLayout.setLayoutParams(layoutParams);

		progressBar = new ProgressBar(SdkConfig.context);
		RelativeLayout.LayoutParams prlp = new RelativeLayout.LayoutParams(70, 70);
		prlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressBar.setAlpha(200);
		progressBar.setLayoutParams(prlp);
		overlayLayout.addView(progressBar);
		// The overlay is a child of the WebView, so it sits over the page content until
		// onPageFinished or onReceivedError hides it.
		webView.addView(overlayLayout);
		} catch (Exception e) { ErrorReporter.report(e.toString(), "get79BrowserView()", "", "", "", "", "InAppBrowser", 0); }
		return mainLinearLayout;
	}

	private void goBack2() { try {
		// Reported on every exit, whichever path led here.
		AlberenAdSDK.notifyVideoEvent("adcl");
		// With splashEnded false and nextActivityName "a.b.Home" (8 characters), that class in
		// this package is started before finishing. A name of 4 characters or fewer, or
		// splashEnded true, just finishes.
		if (splashEnded == false && nextActivityName.length() > 4) {
			Intent myIntent = new Intent();
			myIntent.setClassName(this, nextActivityName);
			startActivity(myIntent);
			finish();
		} else { finish(); }
	} catch (Exception e) { ErrorReporter.report(e.toString(), "goBack()", "", "", "", "", "InAppBrowser", 0); } }
	
	@Override
	public void onBackPressed() { super.onBackPressed(); try {
		goBack2();
	} catch (Exception e) {} }
	
	public class JsBridge {
		Context context;
		JsBridge(Context c) { this.context = c; }

		@JavascriptInterface public void closeAd(String str) {
			goBack2();
	}
		@JavascriptInterface public void clickOnAdEvent(String str) {
		
	}
	}
}
