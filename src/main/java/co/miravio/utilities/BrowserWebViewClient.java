package co.miravio.utilities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.miravio.R;
import co.miravio.events.PageLoadedEvent;
import co.miravio.helpers.LinkCollectionHelper;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;

public class BrowserWebViewClient extends WebViewClient {
    private static final String TAG = BrowserWebViewClient.class.getSimpleName();
    /**
     * Matched with a plain startsWith in getUrlPrefix, so "tel:5551234" yields "tel"; only schemes
     * matched here are handed to another app by handleUrlIntents.
     */
    private static final String[] INTENTABLE_LINK_PREFIXES = { "mailto", "maps", "market", "tel", "geo" };
    /**
     * Upper bound on the stored redirect count; because the check uses "<=", counts 0 through 5
     * each allow a redirect, which gives six in total.
     */
    private static final int MAX_SEARCH_REDIRECT = 5;
    private Context context;

    /**
     * Optional; notifyResourceLoaded skips it when null.
     */
    private ResourceLoadListener resourceLoadListener;

    public interface ResourceLoadListener {
        public void progressCompleted();
    }

    public BrowserWebViewClient(Context context, ResourceLoadListener resourceLoadListener){
        super();
        this.context = context;
        this.resourceLoadListener = resourceLoadListener;
    }

    /**
     * Legacy error callback. The failing URL is first counted with the error description. A search
     * redirect then happens only for host-lookup or bad-URL errors, and only while the redirect
     * count kept in preferences is at most MAX_SEARCH_REDIRECT.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Mark the failed URL as invalid; on a failed host lookup or a bad URL, redirect to a search instead.
        LinkCollectionHelper.setUrlValidity(failingUrl, false);
        ApiClient.count(context, new String[] {context.getString(R.string.k2_browser), context.getString(R.string.k3_page_load_error), failingUrl, description});

        // The count lives in preferences, so it carries across sessions, and nothing in this class
        // resets it; once it passes the limit, later lookup failures just show the WebView's error
        // page.
        int pageLoadFailSearchRedirectCount = PreferencesManager.getPageLoadFailSearchRedirectCount(context);
        if(pageLoadFailSearchRedirectCount <= MAX_SEARCH_REDIRECT &&  (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_BAD_URL)) {
            String url = UrlUtils.getSearchQueryUrl(failingUrl, context);
            ApiClient.count(context, new String[] {context.getString(R.string.k2_pageload_fail_search_redirect), errorCode+"", description});
            // The count rises only when a search URL was actually built and loaded; a blank result
            // leaves the error page in place and the count unchanged.
            if(!StringUtils.isBlank(url)) {
                view.loadUrl(UrlUtils.getSearchQueryUrl(failingUrl, context));
                PreferencesManager.setPageLoadFailSearchRedirectCount(context, ++pageLoadFailSearchRedirectCount);
            }
        }
    }

    /**
     * Marks the loaded URL in LinkCollectionHelper and posts a PageLoadedEvent to subscribers of
     * the default EventBus.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        LinkCollectionHelper.markUrlValidity(url);
        EventBus.getDefault().post(new PageLoadedEvent());
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Every request is either blocked or left to the network.
        // Called once per resource request, not once per page, so the listener can fire many times
        // for one load.
        notifyResourceLoaded();
        return shouldBlockUrl(view, request.getUrl().toString()) ? getBlockedWebResource() : null;
    }

    /**
     * shouldInterceptRequest runs off the UI thread, so the listener is called there too and must
     * switch threads itself before touching views.
     */
    private void notifyResourceLoaded() {
        if(resourceLoadListener != null) {
            resourceLoadListener.progressCompleted();
        }
    }

    /**
     * Pre-Lollipop variant; the super result is discarded and the decision matches the
     * request-object version above.
     */
    @Override
    @TargetApi(VERSION_CODES.KITKAT_WATCH)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        super.shouldInterceptRequest(view, url);
        notifyResourceLoaded();
        return shouldBlockUrl(view, url) ? getBlockedWebResource() : null;
    }

    /**
     * An empty text/plain body answers the request without a network fetch, so a blocked resource
     * renders as nothing.
     */
    private WebResourceResponse getBlockedWebResource() {
        ByteArrayInputStream emptyInput = new ByteArrayInputStream(new byte[0]);
        return new WebResourceResponse("text/plain", "utf-8", emptyInput);
    }

    private boolean shouldBlockUrl(WebView view, String url) {
        return AdBlocker.shouldBlockUrl(context, url);
    }

    /**
     * Both overrides return true when the URL was handed to another app, which stops the WebView
     * from loading it; otherwise the default result decides.
     */
    @TargetApi(VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleShouldOverrirdeUrlLoading(view, request.getUrl().toString()) ||
                super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleShouldOverrirdeUrlLoading(view, url) ||
                super.shouldOverrideUrlLoading(view, url);
    }

    public boolean handleShouldOverrirdeUrlLoading(WebView view, String url) {
        if (url.startsWith("about:")) {
            return false;
        }
        if (handleIntents(url)) {
            return true;
        } else if (handleUrlIntents(url)) {
            return true;
        }

        return false;
    }

    /**
     * Returns only the package set on the intent; the package of an explicit component is reported
     * to the counter but never used to pick the target.
     */
    private String getPackageName(Context context, Intent intent) {
        String packageName = intent.getPackage();

        ComponentName component = intent.getComponent();
        String componentPackageName = component != null ? component.getPackageName() : null;

        ApiClient.count(context, new String[] { context.getString(R.string.k2_handle_intents),
                context.getString(R.string.k3_package_name), StringUtils.nullToEmpty(packageName), StringUtils.nullToEmpty(componentPackageName) });
        return packageName;
    }

    /**
     * Adding the browsable category and clearing component and selector means the link can reach
     * only activities that declare themselves browsable, not a component named inside the URI.
     */
    private void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    private String getUrlPrefix(String url) {
        for (String prefix : INTENTABLE_LINK_PREFIXES) {
            if (url.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }

    private boolean handleIntents(String url) {
        if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                //If scheme was invalid or not present, it could return null.
                if (intent == null) {
                    return false;
                }

                String packageName = getPackageName(context, intent);
                restrictToBrowsable(intent);
                if (!StringUtils.isBlank(packageName)) {
                    // check if any apps on the device will respond to this intent. Just because a
                    // package was specified, doesn't mean an app on the device is handling it.
                    if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                        // Can throw ActivityNotFoundException if the package has no browsable
                        // activity for this intent; the page is then left to the WebView.
                        try {
                            context.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            //the package has no activity handling this intent.
                        }
                    } else {
                        try {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            context.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            try {
                                Intent fallback = new Intent(Intent.ACTION_VIEW);
                                fallback.setData(Uri.parse("market://details?id="+packageName));
                                context.startActivity(fallback);
                                return true;
                            } catch (ActivityNotFoundException e2) {

                            }
                        }
                    }
                }

            } catch (URISyntaxException ex) {
                //if there was any failure in parsing the URI, we just fall back to loading the page.
            }
        }
        return false;
    }

    /**
     * Any URL is parsed as an intent URI just to read its scheme. http and https return false so
     * the WebView loads them. Other schemes are counted, and only those in
     * INTENTABLE_LINK_PREFIXES are launched: "mailto:..." opens a mail app, while an unlisted
     * scheme falls through to the WebView.
     */
    public boolean handleUrlIntents(String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            return false;
        }
        if (!"http".equals(intent.getScheme()) && !"https".equals(intent.getScheme())) {
            ApiClient.count(context, new String[] { context.getString(R.string.k2_handle_intents),
                    context.getString(R.string.k3_intent_scheme), intent.getScheme() });

            String urlPrefix = getUrlPrefix(url);
            if(!StringUtils.isBlank(urlPrefix)) {
                try {
                    restrictToBrowsable(intent);
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    //another app is not handling these types of requests.
                }
            }
        }
        return false;
    }
}
