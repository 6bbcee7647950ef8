/*
 * Shows a full-screen banner page for the current audio ad, with a transparent layer over it that
 * catches taps and a close button that is hidden at first. onCreate builds the views in stacking
 * order (banner, tap layer, close button) and then schedules the close button to appear. The
 * static instance is set in onCreate and cleared in onDestroy, so outside code can reach the live
 * screen and finish it.
 */
package alberen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The screen shown while an audio ad plays: its banner (extra "adUrl"), opened in the browser on a
 * tap (extra "clickUrl"), with a close button that appears after "xTime" seconds. The audio ad
 * finishes it through getInstance when the sound ends.
 */
public class AdActivity extends Activity {

	/**
	 * The screen now on display, or null once it is destroyed; only the newest onCreate is
	 * remembered.
	 */
	private static AdActivity instance;

	public static AdActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view is built, so getInstance sees this screen even while it is
		// still being laid out.
		instance = this;
		final String clickUrl = getIntent().getStringExtra("clickUrl");
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		WebView banner = new WebView(this);
		String adUrl = getIntent().getStringExtra("adUrl");
		// With a null or empty adUrl nothing is loaded and the banner stays blank on the black
		// background.
		if (adUrl != null && adUrl.length() > 0) {
			banner.loadUrl(adUrl);
		}
		root.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the WebView and filling the same area, so it lies on top and takes every tap
		// meant for the banner; the page itself never receives clicks.
		View tapArea = new View(this);
		tapArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a click URL that LinkUtils accepts as http is reported and opened; any
				// other tap does nothing.
				if (clickUrl != null && LinkUtils.isHttpUrl(clickUrl)) {
					AlberenAdSDK.notifyVideoEvent("onAdClick");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
				}
			}
		});
		root.addView(tapArea, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		final ImageView close = new ImageView(this);
		close.setImageDrawable(ControlIcon.Close.getDrawable(this));
		close.setContentDescription("Close");
		// GONE rather than INVISIBLE, so the button takes no tap until the delayed task shows it.
		close.setVisibility(View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 36 dp in pixels, e.g. density 2.0 gives 72 px for each side.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		root.addView(close, new FrameLayout.LayoutParams(size, size, android.view.Gravity.TOP | android.view.Gravity.END));
		setContentView(root);
		// The delay is xTime seconds times 1000 ms, e.g. "5" gives 5000 ms; the Handler posts to
		// the looper of the thread running onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				close.setVisibility(View.VISIBLE);
			}
		}, seconds(getIntent().getStringExtra("xTime")) * 1000L);
	}

	/**
	 * A missing or non-numeric xTime parses to 0, so the close button then shows at once.
	 */
	private static int seconds(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only when this screen is still the registered one, so a newer screen created
		// before this one is destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
