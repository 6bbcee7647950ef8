/*
 * A WebView that turns on JavaScript, makes its own background transparent and starts loading the
 * given URL as soon as it is built; the shared static mraidState is set by other code.
 */
package alberen.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that shows an MRAID (zipped HTML) creative from its cached index.html. mraidState
 * is 1 while such a creative is being set up or shown, and 10 when none is.
 */
public class AdWebView extends WebView {

	public static int mraidState = 10;

	@SuppressLint("SetJavaScriptEnabled")
	public AdWebView(Context context, String indexUrl, String adLocation, boolean expanded) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// Color 0 is fully transparent, so the page's own background shows through.
		setBackgroundColor(0);
		loadUrl(indexUrl);
	}

	public void release() {
		// Loading stops before destroy, and the view must not be used after release.
		stopLoading();
		destroy();
	}
}
