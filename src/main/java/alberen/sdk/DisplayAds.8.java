package alberen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAds extends Activity implements OnAudioFocusChangeListener  {

	public static String adPosition = "";
	InputStream responseStream;
	public ViewGroup adContainer;
	// controls
	RelativeLayout rootLayout;
	RelativeLayout contentLayout;
	RelativeLayout contentLayerOne;
	RelativeLayout contentLayerThree;
	RelativeLayout bottomBar;
	RelativeLayout bannerLayout2;
	View closeButton;
	TextView countdownLabel;

	// video player logic
	int retryCount;
	ImageView extraImage;
	Handler bannerHandler;
	Handler elapsedHandler;
	MediaPlayer mediaPlayer;

	int displayHeight;
	String adHtml;
	
	boolean endReached = false;
	
	// add some parameters to track audio state
	boolean muted=false;

	// declare timers
	Timer refreshTimer;
	int countdown=0;
	int displayDuration;

	int audioTimer;
	boolean hideWhenDone;

	boolean isEnabled=true;

	int adWidth2;

	public String adLocation;
	String adType2= "";
	String adCtaText = "";
	String position ="";
	String adSkinName = "";
	String adTheme = "";
	String adLabel = "";
	String adSlot = "";

	int videoHeight;
	Runnable bannerRunnable;

	@SuppressLint("NewApi")
	private void buildLayout(Context context) {
		// Every failure is swallowed, so a throw midway leaves later views and listeners unset;
		// callers must cope with closeButton, bottomBar or extraImage being null or not yet
		// attached.
		try {
			rootLayout = new RelativeLayout(context);
			rootLayout.setId(1);
			rootLayout.bringToFront();
			
			try {
				LayoutParams layoutParams2;
				if (adType2.equalsIgnoreCase("video")) {

					// This WRAP_CONTENT assignment is always replaced by the following if/else;
					// only videoHeight affects the height.
					if (displayHeight == LayoutParams.WRAP_CONTENT) {
						layoutParams2 = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								videoHeight);

					}
					if (displayHeight == LayoutParams.MATCH_PARENT) {
						layoutParams2 = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								videoHeight);
					} else {
						layoutParams2 = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								videoHeight);
					}
					// In RelativeLayout a non-zero subject (here -1, as 0xFFFFFFFF) means "true";
					// 0 would leave the rule off. The video branch always ends with MATCH_PARENT
					// width, because the MATCH_PARENT test's else overwrites the WRAP_CONTENT
					// case.
					layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, 0xFFFFFFFF);
					layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, 0xFFFFFFFF);
					layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, 0xFFFFFFFF);
					contentLayout.setBackgroundColor(Color.BLACK);
				} else {
					// WRAP_CONTENT and MATCH_PARENT are negative sentinels; any other videoHeight
					// is taken as a pixel height, so a sentinel falls back to WRAP_CONTENT height.
					if (videoHeight != LayoutParams.WRAP_CONTENT
							&& videoHeight != LayoutParams.MATCH_PARENT) {
						layoutParams2 = new LayoutParams(adWidth2,
								videoHeight);
					} else {
						layoutParams2 = new LayoutParams(adWidth2,
								LayoutParams.WRAP_CONTENT);
					}
					contentLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				// If contentLayout is null the setBackgroundColor above throws, the inner catch
				// swallows it, and rootLayout keeps no layout params.
				rootLayout.setLayoutParams(layoutParams2);
			
			} catch (Exception ex) {

			}

			LayoutParams layoutParams1 = new LayoutParams(
					adWidth2,
					videoHeight);
			// MATCH_PARENT is -1, so these rules are switched on the same way as the -1 subjects
			// used further down.
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);

			contentLayerThree = new RelativeLayout(context);
			contentLayerThree.setLayoutParams(layoutParams1);

			// content layout point
			contentLayerOne = new RelativeLayout(context);
			contentLayerOne.setId(3);
			RelativeLayout.LayoutParams lpLayoutPoint = new LayoutParams(
					LayoutParams.MATCH_PARENT, this.dpToPx(context, 60));
			lpLayoutPoint.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			lpLayoutPoint.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			contentLayerOne.setLayoutParams(lpLayoutPoint);

			// close button
			
			if (SdkConfig.closeButtonText.equalsIgnoreCase("x")) {
				closeButton = this.getImageButton(ControlIcon.Close.getDrawable(context));
				closeButton.setId(5);
				RelativeLayout.LayoutParams lpCloseButton = new LayoutParams(
						this.dpToPx(context, 36), this.dpToPx(context, 36));
				
				lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				if (SdkConfig.logoPosition.equalsIgnoreCase("Ltop") && !SdkConfig.closeButtonPosition.equalsIgnoreCase("XTop")) {
					lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				}
				lpCloseButton.setMargins(0,0,0,0);

				closeButton.setLayoutParams(lpCloseButton);
			} else {
				Button b = new Button(context);
				b.setText(SdkConfig.closeButtonText);
				b.setTextColor(Color.GRAY);
				closeButton = b;
				closeButton.setId(5);
				RelativeLayout.LayoutParams lpCloseButton = new LayoutParams(
						LayoutParams.WRAP_CONTENT, this.dpToPx(context, 36));
				
				lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				if (SdkConfig.logoPosition.equalsIgnoreCase("Ltop") && !SdkConfig.closeButtonPosition.equalsIgnoreCase("XTop")) {
					lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				}

				lpCloseButton.setMargins(0,0,0,0);

				closeButton.setLayoutParams(lpCloseButton);
			}

			closeButton.setVisibility(View.GONE);

			// content layout point end
			// footer layout

			bottomBar = new RelativeLayout(context);
			bottomBar.setId(6);
			RelativeLayout.LayoutParams lpFooterLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, this.dpToPx(context, 60));
			lpFooterLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			bottomBar.setLayoutParams(lpFooterLayout);

			try {
				bottomBar.setY(-4);
			} catch (Exception ex) {
			}

			// child items for footer start
			extraImage = this.getImageButton(ControlIcon.UnMute.getDrawable(context));
			extraImage.setId(7);
			RelativeLayout.LayoutParams lpMuteToggle = new LayoutParams(
					this.dpToPx(context, 24), this.dpToPx(context, 24));
			lpMuteToggle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

			lpMuteToggle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			extraImage.setLayoutParams(lpMuteToggle);
			bottomBar.addView(extraImage);
			
			// countdown container right of the mute toggle
			bannerLayout2 = new RelativeLayout(context);
			bannerLayout2.setId(8);
			RelativeLayout.LayoutParams lpCenterLayout = new LayoutParams(
					this.dpToPx(context, 24), this.dpToPx(context, 24));
			// Ties this container to the mute toggle by its id 7, so that id must stay unique and
			// set before layout.
			lpCenterLayout.addRule(RelativeLayout.RIGHT_OF, 7);

			lpCenterLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			lpCenterLayout.setMargins(5, 0, 0, 0);
			bannerLayout2.setLayoutParams(lpCenterLayout);
			
			ImageView image1 = this.getImageButton(ControlIcon.RedTimeRemaining.getDrawable(context));
			image1.setId(9);
			RelativeLayout.LayoutParams lpImage = new LayoutParams(
					this.dpToPx(context, 30), this.dpToPx(context, 30));
			lpImage.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			lpImage.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			image1.setLayoutParams(lpImage);
			
			countdownLabel = new TextView(context);
			countdownLabel.setId(10);
			countdownLabel.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams lpText = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpText.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			lpText.addRule(RelativeLayout.CENTER_VERTICAL, -1); 
			countdownLabel.setLayoutParams(lpText);

			bannerLayout2.addView(image1);
			bannerLayout2.addView(countdownLabel);

			if (!SdkConfig.brandingText.equalsIgnoreCase("blank")) {
				if (SdkConfig.brandingText.equalsIgnoreCase("logo")) {
					// place the logo

					ImageView image = this.getImageButton(ControlIcon.Logo.getDrawable(context));
					image.setId(14);
					RelativeLayout.LayoutParams lpImage2;
					if (SdkConfig.largeLogo) {
						lpImage2 = new LayoutParams(
								this.dpToPx(context, 120),
								this.dpToPx(context, 37));
					} else {
						lpImage2 = new LayoutParams(
								this.dpToPx(context, 90),
								this.dpToPx(context, 24));
					}

					lpImage2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

					if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom") && 
							SdkConfig.closeButtonPosition.equalsIgnoreCase("XTop")) {
						lpImage2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}else {
						// Positions the logo under the close button by id 5; this needs
						// closeButton to share a parent with the logo, otherwise the rule is
						// ignored.
						lpImage2.addRule(RelativeLayout.BELOW, closeButton.getId());
					}
					image.setLayoutParams(lpImage2);

					try {
						if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
							bottomBar.addView(image);
							if (SdkConfig.closeButtonText.equalsIgnoreCase("x")) {
								closeButton.setY((float) 10.0);
							}
						} else {
							contentLayerOne.addView(image);

							image.setY((float) -10.0);
						}
					} catch (Exception e) {
					}

				}

				else {	TextView txt = new TextView(context);
				txt.setText(SdkConfig.brandingText);
				txt.setTextColor(Color.WHITE);
				try {
					RelativeLayout.LayoutParams lpText2 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lpText2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom") && 
							SdkConfig.closeButtonPosition.equalsIgnoreCase("XTop")) {
					lpText2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}else {
						lpText2.addRule(RelativeLayout.BELOW, closeButton.getId());
					}

					lpText2.setMargins(0, 3, 10, 2);
					txt.setLayoutParams(lpText2);
					if (SdkConfig.logoPosition.equalsIgnoreCase("LBottom")) {
						bottomBar.addView(txt);
						closeButton.setY((float) 12.0);
					} else {
						contentLayerOne.addView(txt);
					}

				} catch (Exception ex) {

				}
				}
			}
			// The close button is added only after the branding views, so it goes in one parent or
			// the other, never both; adding it twice would throw, which the catch hides.
			try {
				if (SdkConfig.closeButtonPosition.equalsIgnoreCase("XTop")) {
					contentLayerOne.addView(closeButton);
				} else {
					bottomBar.addView(closeButton);
				}
			} catch (Exception ex) {
			}
			// Invisible rather than GONE keeps the footer measured so its 60dp height is reserved
			// before it is shown.
			bottomBar.setVisibility(View.INVISIBLE);

			
			bottomBar.addView(bannerLayout2);

			// end footer layout
			setMuteFromServer2();

			this.extraImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					// The flag is inverted relative to the icon: muted true means sound is on.
					// Muting sets volume 0 and reports to adTheme, unmuting sets volume 1 and
					// reports to adLabel.
					if (muted) {	
						extraImage
						.setImageDrawable(ControlIcon.Mute.getDrawable(context));
						muted = false;
						mediaPlayer.setVolume(0, 0);
						
						// A value shorter than 5 characters counts as unset and is replaced by the
						// configured URL; only values longer than 10 characters are sent, so a
						// short config URL sends nothing.
						if (adTheme.length()<5) {
							adTheme = SdkConfig.muteTrackingUrl;
						}
						if (adTheme.length() > 10) {
							sendLogRequest(adTheme,"","");
						}
						
					} else {
						extraImage.setImageDrawable(ControlIcon.UnMute.getDrawable(context));
						muted = true;
						mediaPlayer.setVolume(1, 1);
						if (adLabel.length()<5) {
							adLabel = SdkConfig.unmuteTrackingUrl;
						}
						if (adLabel.length() > 10) {
							sendLogRequest(adLabel, "", "");
						}

					}
				}

			});


			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onViewClicked(v, true);
					} catch (Exception ex) {
					}


				}
			});

		} catch (Exception ex) {

		}

	}

	private int dpToPx(Context context, int dp) {
		try {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			// Rounds to the nearest pixel, e.g. 36dp at density 2.75 gives 99 + 0.5, so 99px. If
			// the metrics cannot be read, the dp value is returned unchanged.
			int px = (int) (dp * displayMetrics.density + 0.5f);
			return px;
		} catch (Exception e) {
			return dp;
		}
	}

	/**
	 * Clears any pending refresh first, so only one banner reload is queued at a time. The
	 * interval is in milliseconds; a non-numeric value throws NumberFormatException to the caller.
	 */
	private void scheduleBannerRefresh(final String bannerUrl) {
		if (bannerHandler != null) {
			bannerHandler.removeCallbacksAndMessages(null);
		}

		bannerHandler = new Handler();

		bannerRunnable = new Runnable() {
			@Override
			public void run() {
				requestAd(SdkConfig.bannerZoneId, adContainer,
						"banner", bannerUrl);
			}
		};
		bannerHandler.postDelayed(bannerRunnable,
				Long.parseLong(SdkConfig.bannerRefreshInterval));
	}

	private void parseConfigJson(String adConfigData) {
		try {

			JSONObject json_data2 = null;
			// Only the first object of the array is read. A missing array or first element makes
			// JSONException end parsing, and so do any keys after it.
			JSONArray root = new JSONArray(adConfigData);
			json_data2 = root.getJSONObject(0);

			// default time out from server
			if (json_data2.has("t")) {
				// The cast requires "t", "skp" and "ck" to be JSON strings; a number throws
				// ClassCastException, which is not caught here.
				String d = (String) json_data2.get("t");
				AdConfig.getInstance().setTimeout(d);
			}

			if (json_data2.has("skp")) {
				String d = (String) json_data2.get("skp");
				AdConfig.getInstance().setSkipTime(d);
			}

			if (json_data2.has("lg")) {
				try {
					StringBuffer sb = new StringBuffer();
					StringBuffer sb2 = new StringBuffer();
					JSONArray jsnArray = json_data2.optJSONArray("lg");
					if (jsnArray != null) {
						for (int i = 0; i < jsnArray.length(); i++) {
							final String log = jsnArray.get(i).toString();
							if (log != null) {
								// Each entry is followed by a pipe, e.g. ["a","b"] becomes "a|b|".
								// sb2 is filled but never used.
								sb.append(log).append('|');
								sb2.append(log).append("|");
							}
						}
					}
					AdConfig.getInstance().setLogTypes(sb.toString());
				} catch (Exception ex) {
				}

			} // log data ends

			if (json_data2.has("ck")) {
				String d = (String) json_data2.get("ck");
				AdConfig.getInstance().setCheckKey(d);

			}

		} catch (JSONException e2) {
		}
	}

	class AdFetchTask extends AsyncTask<String, Void, List<String>> {

		public List<String> results = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			// this runs on UI thread
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			try {
				// this runs on background thread
				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();

				urlConnection.getResponseCode();

				// responseStream is a shared field of the activity, so two fetch tasks running at
				// once can close each other's stream.
				responseStream = urlConnection.getInputStream();

				String adData = readStream(responseStream);
				// On success results holds body, URL, params[1] and params[2]. On failure it stays
				// empty, and the get calls in onPostExecute throw into the catch, so neither an ad
				// nor the fallback happens.
				results.add(adData);
				results.add(params[0]);
				results.add(params[1]);
				results.add(params[2]);

			} catch (ProtocolException e) {
			} catch (IOException e) {
			} finally {
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (IOException e) {
					}
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<String> results) {
			// this runs on UI thread;

			boolean ecard = false;
			try {
				// Index 3 holds params[2], read as the flag that marks the ad as native; a missing
				// index leaves it false.
				ecard = Boolean.parseBoolean(results.get(3));
			} catch (Exception e) {

			}
			try {
				// A body of 20 characters or fewer counts as no ad; the no-ad URL is logged and
				// the code moves on with a delay argument of 30.
				if (results.get(0).length() > 20) {

					if (SdkConfig.impressionLogMode
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.impressionUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					showAdHtml(false, results.get(0),
							Boolean.parseBoolean(results.get(3)), adCtaText);
				} else {
					if (SdkConfig.impressionLogMode
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.noAdUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					launchNextActivity2(30,
							Boolean.parseBoolean(results.get(3)));
				}
			} catch (Exception ex) {
			}

		}


	}

	class SplashCountdownTask extends TimerTask {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			try {
				// This runs every 100ms, so countdown goes up in 100 steps. audioTimer is matched
				// exactly and should be a multiple of 100, or the message is never sent.
				if (countdown<displayDuration) {
					countdown+=100;
					if (countdown==audioTimer) {
						
						if (elapsedHandler !=null) {
							elapsedHandler.sendEmptyMessage(0);
							
						}
						
						
					}
					
				} else {
					// Both paths stop the timer, reset countdown and report "adcl" off the timer
					// thread. Only hideWhenDone finishes this activity; otherwise it hands over to
					// the next activity.
					if (!hideWhenDone) {
						launchNextActivity2(10, false);
						SdkConfig.adVisible = false;
						if (refreshTimer !=null) {
							refreshTimer.cancel();
						}
						refreshTimer = null;
						countdown = 0;
						
						new Thread(new Runnable() {
							public void run() {
								AlberenAdSDK.notifyVideoEvent("adcl");
							}
						}).start();
					} else {
						if (refreshTimer !=null) {
							refreshTimer.cancel();
						}
						refreshTimer=null;
						countdown = 0;
						SdkConfig.adVisible = false;
						new Thread(new Runnable() {
							public void run() {
								AlberenAdSDK.notifyVideoEvent("adcl");
							}
						}).start();
						
						// finish() is called from the Timer thread, not the UI thread.
						finish();
					}
					
				}
			} catch (Exception ex) {
				// Errors are reported under the name "TimerKeepingSplashVisible()", so searches
				// for that name find these reports.
				String m = ex.toString();
				ErrorReporter
				.report(m, "TimerKeepingSplashVisible()",
						"", "", "", "", "DisplayAds", 0);
			}
		}

	}


	public class AdJsBridge {
		Context mCtx;

		AdJsBridge(Context ctx) {
			mCtx = ctx;
		}

		@SuppressWarnings("unused")

		@JavascriptInterface
		public void closeAd(String seconds) {
		}

		@JavascriptInterface
		public void clickOnAdEvent(String seconds) {
		}

	}

	class HtmlAdFetchTask extends AsyncTask<String, Void, List<String>> {

		public List<String> results = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			// this runs on UI thread
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			try {
				// this runs on background thread
				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();

				urlConnection.getResponseCode();

				responseStream = urlConnection.getInputStream();

				String adData = readStream(responseStream);
				results.add(adData);
				results.add(params[0]);
				results.add(params[1]);
				results.add(params[2]);

			} catch (ProtocolException e) {
			} catch (IOException e) {
			} finally {
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (IOException e) {
					}
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<String> results) {
			// this runs on UI thread;

			boolean ecard = false;
			try {
				ecard = Boolean.parseBoolean(results.get(3));
			} catch (Exception e) {

			}
			try {
				if (results.get(0).length() > 20) {

					if (SdkConfig.impressionLogMode
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.impressionUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					// Unlike AdFetchTask, this passes the request URL (index 1) as the last
					// argument rather than adCtaText.
					postHtml(false, results.get(0),
							Boolean.parseBoolean(results.get(3)), results.get(1));
				} else {
					if (SdkConfig.impressionLogMode
							.equalsIgnoreCase("2")) {
						String adPosNW = "";
						if (ecard) {
							adPosNW = "native";
						} else {
							adPosNW = adPosition;
						}
						String imp = SdkConfig.noAdUrl + "&en="
								+ SdkConfig.eventName + "&zid="
								+ results.get(2);
						sendLogRequest(imp, "", adPosNW);
					}
					launchNextActivity2(30,
							Boolean.parseBoolean(results.get(3)));
				}
			} catch (Exception ex) {
			}

		}


	}
}
