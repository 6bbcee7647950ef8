/*
 * Wraps a WebView in a layout with two other panels, a home page and a no-connection message, and
 * switches which one is visible. init inflates webview_layout into this view, configures the
 * WebView's settings and installs a download listener. The hosting activity then supplies the page
 * and chrome clients and forwards its resume and pause calls. Each show method leaves exactly one
 * panel visible and keeps the two flags in step, and requestFocusOnWebView reads those flags to
 * decide where focus goes.
 */
package co.miravio.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import co.miravio.R;
import co.miravio.helpers.DownloadHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.ZenChromeClient;
import co.miravio.utilities.ZenWebViewClient;

import java.lang.ref.WeakReference;

public class ZenView extends LinearLayout {

    private static final String TAG = ZenView.class.getSimpleName();

    WebView webView;
    NestedScrollView homePageLayout;
    LinearLayout disconnectedLayout;

    Activity activity;

    /**
     * Both flags are false until a show method runs, and both are false again while the
     * no-connection panel is shown.
     */
    private boolean onHomeScreen;
    private boolean onWebPage;

    public ZenView(Context context) {
        super(context);
        init(context);
    }

    public ZenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context) {
        // The context must be an Activity, because this cast is relied on for the preferences, the
        // finishing check in onPause and the download listener.
        activity = (Activity) context;
        View view = inflate(getContext(), R.layout.webview_layout, this);
        webView = (WebView) findViewById(R.id.web_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        homePageLayout = (NestedScrollView) view.findViewById(R.id.homepage_layout);
        disconnectedLayout = (LinearLayout) view.findViewById(R.id.disconnected_layout);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        // Form data saving follows the autofill preference as it stands when init runs.
        if (PreferencesManager.getAutofillForms(activity)) {
            webSettings.setSaveFormData(true);
        }


        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);

        webView.setBackgroundColor(Color.WHITE);
        webView.setSaveEnabled(true);
        webView.setNetworkAvailable(true);
        // The listener keeps only a weak reference to the activity, so the WebView does not keep a
        // finished activity alive.
        webView.setDownloadListener(new ZenDownloadListener(activity));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        }

    }

    public void loadUrl(String url) {
        // The declined download list and the page-load-fail search redirect count start fresh for
        // each URL loaded through this method.
        DownloadHelper.resetDeclinedDownloadUrls();
        PreferencesManager.setPageLoadFailSearchRedirectCount(activity, 0);
        webView.loadUrl(url);
    }


    public void setWebViewClient(ZenWebViewClient zenWebViewClient) {
        webView.setWebViewClient(zenWebViewClient);
    }


    public void setChromeClient(ZenChromeClient zenChromeClient) {
        webView.setWebChromeClient(zenChromeClient);
    }

    public void showWeb() {
        webView.setVisibility(VISIBLE);
        disconnectedLayout.setVisibility(GONE);
        homePageLayout.setVisibility(GONE);
        onHomeScreen = false;
        onWebPage = true;
    }

    public void showNoInternetWarning() {
        webView.setVisibility(GONE);
        disconnectedLayout.setVisibility(VISIBLE);
        homePageLayout.setVisibility(GONE);
        onHomeScreen = false;
        onWebPage = false;
    }

    public void showHomePage() {
        webView.setVisibility(GONE);
        disconnectedLayout.setVisibility(GONE);
        homePageLayout.setVisibility(VISIBLE);
        onHomeScreen = true;
        onWebPage = false;
    }


    public void resumeWebViewTimer() {
        webView.resumeTimers();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    public WebView getWebView() {
        return webView;
    }



    /**
     * Does nothing while the no-connection panel is shown, since neither flag is set then.
     */
    public void requestFocusOnWebView() {
        if (isOnWebPage()) {
            webView.requestFocus();
        } else if (isOnHomeScreen()) {
            homePageLayout.requestFocus();
        }
    }

    public void refreshPage() {
        webView.reload();
    }


    /**
     * The cast requires the layout's web_view to be a NestedWebView; text-only mode is reapplied
     * from the given context on every resume.
     */
    public void onResume(Context context) {
        ((NestedWebView) webView).setTextOnlyMode(context);
        webView.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
        webView.resumeTimers();
    }

    public void onPause() {
        // The pause is skipped while the activity is finishing, or when the WebView or activity is
        // missing.
        if (webView == null || activity == null || activity.isFinishing()) {
            return;
        }

        webView.onPause();
        webView.pauseTimers();
    }

    public boolean isOnHomeScreen() {
        return onHomeScreen;
    }

    public boolean isOnWebPage() {
        return onWebPage;
    }

    /**
     * Forwards download attempts to DownloadHelper, and drops them once the activity has been
     * collected or is finishing; the user agent and content length are not passed on.
     */
    private static class ZenDownloadListener implements DownloadListener {

        WeakReference<Activity> activityReference;

        ZenDownloadListener(Activity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        void doDownloadStart(String url, String contentDisposition, String mimetype) {
            Activity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            DownloadHelper.onDownloadAttempted(activity, url, contentDisposition, mimetype);
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            doDownloadStart(url, contentDisposition, mimetype);
        }
    }
}
