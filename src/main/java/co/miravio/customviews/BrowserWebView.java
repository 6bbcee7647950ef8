/*
 * Configures a tab's WebView once, at construction, setting zoom, DOM storage, JavaScript, popup
 * windows and form saving from the user's preference. It then exposes switches that the tab flips
 * later. setPrivate swaps caching and form saving, setInTextOnlyMode blocks images and records the
 * flag, and setDesktopMode swaps the user agent string. Each switch writes straight to the shared
 * WebSettings, so the last call wins.
 */
package co.miravio.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import co.miravio.utilities.PreferencesManager;

/**
 * The WebView of a browser tab (TabFragment). It carries the tab's private, text-only and desktop
 * settings.
 */
public class BrowserWebView extends NestedWebView {
    /**
     * Sent in place of the default agent while desktop mode is on.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36";

    private boolean inTextOnlyMode;

    public BrowserWebView(Context context) {
        super(context);
        init(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        WebSettings webSettings = getSettings();
        // A wide viewport with overview mode lays pages out at their declared width and starts
        // them zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // window.open reaches BrowserChromeClient.onCreateWindow only with multiple windows on.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        // Form saving follows the user's autofill preference; setPrivate(false) reapplies it in
        // the same way.
        webSettings.setSaveFormData(PreferencesManager.getAutofillForms(context));

        setFocusableInTouchMode(true);
        setFocusable(true);
        setBackgroundColor(Color.WHITE);
        setSaveEnabled(true);
        setNetworkAvailable(true);
    }

    /**
     * A private tab keeps no form data and no cache.
     */
    public void setPrivate(boolean isPrivate) {
        WebSettings webSettings = getSettings();
        if (isPrivate) {
            webSettings.setSaveFormData(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // Leaving private mode rereads the preference rather than restoring a remembered
            // value.
            webSettings.setSaveFormData(PreferencesManager.getAutofillForms(getContext()));
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    public boolean isInTextOnlyMode() {
        return inTextOnlyMode;
    }

    /**
     * Text-only mode loads no images.
     */
    public void setInTextOnlyMode(boolean inTextOnlyMode) {
        this.inTextOnlyMode = inTextOnlyMode;
        // Setting both stops images from loading; turning the mode off clears both.
        // NestedWebView.setTextOnlyMode writes the same two settings without touching this flag,
        // so the flag and the settings can differ.
        getSettings().setLoadsImagesAutomatically(!inTextOnlyMode);
        getSettings().setBlockNetworkImage(inTextOnlyMode);
    }

    /**
     * Desktop mode asks sites for their desktop pages; null restores the default user agent.
     */
    public void setDesktopMode(boolean desktopMode) {
        getSettings().setUserAgentString(desktopMode ? DESKTOP_USER_AGENT : null);
    }
}
