package co.miravio.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.miravio.R;
import co.miravio.events.PageLoadedEvent;
import co.miravio.helpers.DownloadHelper;
import co.miravio.helpers.LinkCollectionHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;

public class ZenWebViewClient extends WebViewClient {


    /**
     * Supplied by the host: progressCompleted is called for every intercepted request, and
     * isInPreviewMode suppresses the download dialog.
     */
    public interface ResourceLoadListener {
        void progressCompleted();
        boolean isInPreviewMode();
    }

    private static final String TAG = ZenWebViewClient.class.getSimpleName();
    /**
     * Search redirects stop once the stored redirect count exceeds this value.
     */
    private final static int MAX_SEARCH_REDIRECT = 5;

    private Activity activity;
    private ResourceLoadListener resourceLoadListener;

    public ZenWebViewClient(Activity activity, ResourceLoadListener resourceLoadListener) {
        this.activity = activity;
        this.resourceLoadListener = resourceLoadListener;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The failing URL is marked invalid before any redirect decision, so it stays marked even
        // when the search fallback is skipped.
        LinkCollectionHelper.setUrlValidity(failingUrl, false);

        ApiClient.count(activity, new String[]{activity.getString(R.string.k2_browser), activity.getString(R.string.k3_page_load_error), failingUrl, description});
        int redirectCount = PreferencesManager.getPageLoadFailSearchRedirectCount(activity);


        // Trace: each redirect adds one to the stored count, so counts 0 through 5 still redirect
        // and a count of 6 stops here. In this class the count is only ever increased.
        if (redirectCount > MAX_SEARCH_REDIRECT) {
            // Stop turning failed loads into searches after too many redirects
            return;
        }

        // Only a malformed URL or a failed host lookup is turned into a search. Other error codes
        // are only counted.
        if (errorCode == ERROR_BAD_URL || errorCode == ERROR_HOST_LOOKUP) {
            String searchUrl = UrlUtils.getSearchQueryUrl(failingUrl, activity);
            ApiClient.count(activity, new String[]{activity.getString(R.string.k2_pageload_fail_search_redirect), String.valueOf(errorCode), description});
            // The counter goes up only when a non-blank search URL was actually loaded.
            if (!StringUtils.isBlank(searchUrl)) {
                view.loadUrl(UrlUtils.getSearchQueryUrl(failingUrl, activity));
                PreferencesManager.setPageLoadFailSearchRedirectCount(activity, redirectCount + 1);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LinkCollectionHelper.markUrlValidity(url);
        EventBus.getDefault().post(new PageLoadedEvent());
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
        // Every request is reported, whether blocked or not. Returning null lets WebView fetch the
        // resource itself.
        notifyResourceLoaded();
        return shouldBlockUrl(view, request.getUrl().toString()) ? getBlockedWebResource() : null;

    }

    private void notifyResourceLoaded() {
        if (resourceLoadListener != null) {
            resourceLoadListener.progressCompleted();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The base result is discarded. This overload decides blocking the same way as the
        // request-based one.
        super.shouldInterceptRequest(view, url);
        notifyResourceLoaded();
        return shouldBlockUrl(view, url) ? getBlockedWebResource() : null;
    }

    /**
     * A blocked request gets an empty text/plain body instead of the real resource.
     */
    private WebResourceResponse getBlockedWebResource() {
        InputStream is = new ByteArrayInputStream(new byte[0]);
        return new WebResourceResponse("text/plain", "utf-8", is);
    }

    /**
     * Only ad URLs are blocked. A downloadable URL still loads and only raises the download
     * dialog, unless the listener is in preview mode.
     */
    private boolean shouldBlockUrl(WebView view, String url) {
        if (AdBlocker.shouldBlockUrl(activity, url)) {
            return true;
        } else if (DownloadHelper.isDownloadable(url)) {
            if (!resourceLoadListener.isInPreviewMode()) {
                DownloadHelper.showDownloadOptionDialog(activity, url);
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleShouldOverrirdeUrlLoading(view, request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleShouldOverrirdeUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * about: URLs always stay in the WebView, and every other URL is checked for an intent link.
     */
    public boolean handleShouldOverrirdeUrlLoading(WebView webview, String url) {
        if (url.startsWith("about:")) {
            return false;
        }
        return handleIntents(url);
    }


    private boolean handleIntents(String url) {

        // Non-intent URLs return false, so WebView loads them as usual.
        if (url.startsWith("intent://")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                return false;
            }
            if (intent != null) {
                // Adding BROWSABLE and clearing the component and selector stop the link from
                // naming an explicit target, so only activities that accept browsable intents can
                // receive it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // A non-null launch intent for the package is taken as the sign that the app is
                // installed.
                Intent checkAppInstalled = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                if (checkAppInstalled != null) {
                    try {
                        activity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                } else {
                    try {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        activity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {

                        try {
                            Intent openInPlayStore = new Intent(Intent.ACTION_VIEW);
                            openInPlayStore.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            activity.startActivity(openInPlayStore);

                        } catch (ActivityNotFoundException ex) {
                            return false;
                        }

                        return true;
                    }
                }
            }
            return false;
        }


        return false;

    }

}
