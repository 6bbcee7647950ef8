/*
 * Hosts one browser tab: a fragment that owns a BrowserWebView and, in setupViews, installs its
 * download listener, web and chrome clients, private and text-only settings and a long-press
 * detector. It then hands the view to a pending window transport, restores a saved webview bundle,
 * or loads the TabState url. Web client callbacks update the shared TabState, record browsing
 * events, switch to the offline view and notify the TabFragmentCallbacks taken from the arguments.
 * onPause persists metadata, webview state and a preview image, and back navigation goes through
 * webview history first, then to a parent tab.
 */
package co.miravio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.activities.BrowserActivity;
import co.miravio.ads.placements.PageLoadAdHelper;
import co.miravio.customviews.BrowserWebView;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.database.model.BrowserDownload;
import co.miravio.database.model.TabState;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.events.NetworkStateChangedEvent;
import co.miravio.events.PageLoadStartedEvent;
import co.miravio.events.TextOnlySettingChanged;
import co.miravio.helpers.BitmapHelper;
import co.miravio.helpers.DownloadHelper;
import co.miravio.helpers.LuckyBrowserHelper;
import co.miravio.managers.ProfileManager;
import co.miravio.managers.TabsManager;
import co.miravio.managers.BrowsingEventsManager;
import co.miravio.utilities.BrowserChromeClient;
import co.miravio.utilities.BrowserWebViewClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.NetworkHelper;
import java.util.Optional;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SearchUrls;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.UrlUtils;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.Strings;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the chrome and web client listener interfaces so both clients created in setupViews
 * report progress, titles and resource loads back to this fragment.
 */
public class TabFragment extends BaseBrowserFragment implements BrowserChromeClient.BrowserChromeCallbacks, BrowserWebViewClient.ResourceLoadListener {
	private static final String TAG = TabFragment.class.getSimpleName();

	/**
	 * Argument keys written by getInstance and read back in onCreate.
	 */
	private static final String TAB_STATE = "tab_state";
	private static final String TAB_FRAGMENT_CALLBACKS = "tab_fragment_callbacks";

	private String currentDomain; // keeps track of the current domain for the page load ad counter

	/**
	 * Read from the arguments in onCreate, so it is only set after that; receives page, progress
	 * and navigation notifications tagged with this tab's state.
	 */
	TabFragmentCallbacks listener;

	public static final String DEFAULT_URL = "about:blank";
	/**
	 * Url of the last visibly committed non-blank page, compared in onPageCommitVisible to detect
	 * that the page changed.
	 */
	private String lastUrl;

	private ImageView notConnectedGlobe;
	private View notConnectedView;
	private TabState tabState;
	private BrowserWebView webView;
	BrowserChromeClient webChromeClient;

	/**
	 * Set together by attachWebViewTransport when no webview exists yet, and consumed and cleared
	 * together in setupViews; the message is only read when the transport is present.
	 */
	Optional<WebView.WebViewTransport> pendingWebViewTransport = Optional.empty();
	Optional<Message> pendingWebViewMessage = Optional.empty();

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tab;
	}

	/**
	 * The state goes in as a Parcelable and the callbacks as a Serializable, so any listener
	 * passed here must be serializable to survive in the arguments.
	 */
	public static TabFragment getInstance(TabState tabState, TabFragmentCallbacks listener) {
		final TabFragment fragment = new TabFragment();
		final Bundle args = new Bundle();

		args.putParcelable(TAB_STATE, tabState);
		args.putSerializable(TAB_FRAGMENT_CALLBACKS, listener);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listener = (TabFragmentCallbacks) getArguments().getSerializable(TAB_FRAGMENT_CALLBACKS);
		tabState = (TabState) getArguments().getParcelable(TAB_STATE);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Registering on attach and unregistering on detach limits the network and text-only
		// subscriptions to the time the fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);

		super.onDetach();
	}

	@Subscribe
	public void onEvent(NetworkStateChangedEvent event) {
		// Either data or wifi counts as connected; text-only mode is re-evaluated because it
		// depends on wifi, and the page is reloaded whether or not the mode changed.
		setNetworkConnected(event.isDataConnected() || event.isWifiConnected());
		setTextOnlyMode();
		reload();
	}

	@Subscribe
	public void onTextSettingChanged(TextOnlySettingChanged event) {
		// Reloads only when the effective mode flips; e.g. turning the preference on while on wifi
		// leaves the mode off and causes no reload.
		if (setTextOnlyMode()) {
			reload();
		}
	}

	@Override
	public void setupViews(View rootView, @Nullable Bundle savedInstanceState) {
		webView = (BrowserWebView) rootView.findViewById(R.id.fragment_tab_webview);
		notConnectedView = rootView.findViewById(R.id.fragment_tab_no_connection_view);
		notConnectedGlobe = (ImageView) notConnectedView.findViewById(R.id.connectivity_globe);

		final Context context = getContext();

		// Clients and settings are installed before any load below, so the first page already runs
		// through them.
		initDownloadManager(getActivity());
		initWebViewClient(context);
		initChromeClient();
		initWebViewSettings();
		initGestureDetector(context);

		// Precedence is a pending window transport, then saved webview state, then the stored url.
		if (pendingWebViewTransport.isPresent()) {
			pendingWebViewTransport.get().setWebView(webView);
			// Sending the message delivers this webview to whoever asked for the new window.
			pendingWebViewMessage.get().sendToTarget();

			pendingWebViewTransport = Optional.empty();
			pendingWebViewMessage = Optional.empty();
		} else if (tabState.getWebviewState().isPresent()) {
			Bundle webViewState = tabState.getWebviewState().get();
			webView.restoreState(webViewState);
		} else {
			webView.loadUrl(tabState.getUrl());
		}
	}

	private void initDownloadManager(FragmentActivity activity) {
		webView.setDownloadListener(new DownloadHelper.BrowserDownloadListener(activity));
	}

	@Nullable
	public String getUuid() {
		return tabState == null ? null : tabState.getUuid();
	}

	@Nullable
	public String getUrl() {
		return tabState == null ? null : tabState.getUrl();
	};

	private void saveTabBitmap() {
		final Context context = getContext();
		if (context == null) {
			return;
		}

		// When capture yields nothing, no preview image is stored for the tab.
		final Optional<Bitmap> previewBitmap = BitmapHelper.captureScaledBitmap(webView, 2);
		if (previewBitmap.isPresent()) {
			TabStateDatabase.saveTabPreviewImage(context, tabState.getUuid(), previewBitmap.get());
		}
	}

	/**
	 * Loads the given url into the tab
	 * @param url the url you want to load
	 */
	public void loadUrl(String url) {
		// Before onCreate has run, tabState is still null, so the url is written into the TabState
		// held in the arguments instead.
		if (tabState != null) {
			tabState.setUrl(url);
		} else {
			TabState state = getArguments().getParcelable(TAB_STATE);
			state.setUrl(url);
		}

		// Without a webview yet, the url is loaded later by setupViews unless a pending transport
		// or saved state takes precedence.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Gets whether the tab is in private browsing mode
	 * @return true if the tab is private, false otherwise
	 */
	public boolean isPrivate() {
		return tabState != null && tabState.isPrivate();
	}

	/**
	 * Hands this tab's webview to the given transport
	 * @param webViewTransport the transport that receives this tab's webview
	 */
	public void attachWebViewTransport(WebView.WebViewTransport webViewTransport, Message message) {
		// Without a webview yet, keep the transport pending until setupViews creates it.
		if (webView == null) {
			this.pendingWebViewTransport = Optional.of(webViewTransport);
			this.pendingWebViewMessage = Optional.of(message);
		} else {
			webViewTransport.setWebView(webView);
			message.sendToTarget();
		}
	}

	/**
	 * Bundle of history and page state used by saveTabState; it needs the webview that setupViews
	 * creates.
	 */
	public Bundle getWebViewState() {
		final Bundle state = new Bundle();

		webView.saveState(state);

		return state;
	}

	private void initWebViewClient(Context context) {
		webView.setWebViewClient(new BrowserWebViewClient(context, this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Runs before onPageFinished updates currentDomain, so it compares against the
				// domain of the page being left.
				pausePageLoadCountersIfNecessary(context);

				ProfileManager.getInstance().startPageLoadTiming(context, url);

				listener.onPageStarted(tabState, url);
				EventBus.getDefault().post(new PageLoadStartedEvent(url));

				BrowsingEventsManager.getInstance().addEvent(context, 1, url, tabState.isPrivate());
			}

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				// Blank pages are not recorded
				if (DEFAULT_URL.equals(url)) {
					return;
				}

				// url has changed
				if (lastUrl != null && !url.equals(lastUrl)) {
					// A change is logged for the previous url before the new commit; e.g. going
					// from page A to page B logs code 8 for A, then code 2 for B.
					BrowsingEventsManager.getInstance().addEvent(context, 8, lastUrl, tabState.isPrivate());
				}

				lastUrl = url;
				BrowsingEventsManager.getInstance().addEvent(context, 2, url, tabState.isPrivate());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Stop timing page load.
				ProfileManager.getInstance().stopPageLoadTiming(context, url);

				// Each finished page load is a draw in the lucky points lottery.
				LuckyBrowserHelper.onPageLoaded(context, url);

				// Set the tab's current url.
				tabState.setUrl(url);

				// Check for network connection.
				if (UrlUtils.isSpecialURL(url)) {
					// A special URL will not require access to the network
					setNetworkConnected(true);
				} else {
					// Otherwise the offline view is shown whenever the device reports no
					// connection when the page finishes.
					setNetworkConnected(NetworkHelper.isNetworkConnected(context));
				}

				if (!DEFAULT_URL.equals(url)) {
					BrowsingEventsManager.getInstance().addEvent(context, 4, url, tabState.isPrivate());
					if (!StringUtils.isBlank(url)) {
						// Domain of the last finished non-blank page, read by
						// pausePageLoadCountersIfNecessary when the next page starts.
						currentDomain = UrlUtils.getDomainFromUrl(url);
					}
				}

				// Ping the activity about the page load finished.
				listener.onPageFinished(tabState, url);
			}
		});
	}

	/**
	 * With the experiment flag on, leaving a page whose domain appears in the default search url
	 * pauses the page-load ad counters; leaving any other site, or having no domain yet, does not.
	 */
	private void pausePageLoadCountersIfNecessary(Context context) {
		if (ExperimentHelper.isCheetahSearchEnabled(context)) {
			if (!StringUtils.isBlank(currentDomain) && SearchUrls.getDefaultSearchUrl(context).contains(currentDomain)) {
				PageLoadAdHelper.pausePageLoadCounters(context, 2);
			}
		}
	}

	private void initGestureDetector(Context context) {
		// Every touch on the webview is fed to the detector so long presses are recognised; the
		// detector's return value decides whether the touch counts as consumed.
		final GestureDetector longPressGestureListener = new GestureDetector(context, new LongPressMenuGestureListener());
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return longPressGestureListener.onTouchEvent(event);
			}
		});
	}

	private class LongPressMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent event) {
			// requestFocusNodeHref fills this message's data with the url, title and src keys of
			// the touched element; the handler target is required to send it.
			final Message handlerMessage = new Message();
			handlerMessage.setTarget(new Handler(getActivity().getMainLooper()));

			webView.requestFocusNodeHref(handlerMessage);

			final WebView.HitTestResult result = webView.getHitTestResult();

			// Without a hit test result there is nothing to build a menu from.
			if (result == null) {
				return;
			}

			final BaseTabActivity activity = (BaseTabActivity)getActivity();
			// The hit type selects what the menu offers; the host activity must be a
			// BaseTabActivity for this cast.
			activity.showWebLongPressMenu(event, result.getType(), handlerMessage.getData().getString("src"), handlerMessage.getData().getString("url"), handlerMessage.getData().getString("title"));
		}
	}

	/**
	 * This method returns true if the textOnly value has changed after applying
	 * the new settings, false if textOnly did not change
	 * @return whether the text-only mode changed
	 */
	private boolean setTextOnlyMode() {
		// Stays false without a webview, since there is no old mode to compare.
		boolean changed = false;
		if (webView != null) {
			final boolean oldTextOnly = webView.isInTextOnlyMode();
			boolean textOnly = PreferencesManager.getTextOnly(getContext());
			// Wifi overrides the preference, so text-only mode only takes effect on non-wifi
			// connections.
			if (NetworkHelper.isConnectedToWifi(getContext())) {
				textOnly = false;
			}
			if (webView != null) {
				webView.setInTextOnlyMode(textOnly);
			}
			if (oldTextOnly != textOnly) {
				changed = true;
			}
		}
		return changed;
	}

	private void initWebViewSettings() {
		// Applied before setupViews loads anything, so the first page already uses the private
		// setting.
		webView.setPrivate(isPrivate());
		setTextOnlyMode();
	}

	private void initChromeClient() {
		webChromeClient = new BrowserChromeClient(this);
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * The click listener on the offline view is set each time the tab goes offline.
	 */
	public void setNetworkConnected(boolean connected) {
		if (connected) {
			webView.setVisibility(View.VISIBLE);
			notConnectedView.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			notConnectedView.setVisibility(View.VISIBLE);
			notConnectedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getContext();
					if (context != null) {
						final Animation myRotation = AnimationUtils.loadAnimation(context, R.anim.flip);
						notConnectedGlobe.startAnimation(myRotation);
						//check connectivity
						if (NetworkHelper.isNetworkConnected(context)) {
							setNetworkConnected(true);
							reload();
						}
					}
				}
			});
		}
	}

	public void resumeTimers() {
		webView.resumeTimers();
	}

	public boolean canGoBack() {
		// A tab whose parent still exists can always go back: once webview history is used up,
		// goBack closes it and returns to the parent.
		return canGoBackTab() || webCanGoBack();
	}

	public boolean webCanGoBack() {
		return webView == null ? false : webView.canGoBack();
	}

	public boolean canGoBackTab() {
		// True only when a parent uuid is recorded and TabsManager still holds that tab.
		return tabState != null && tabState.getParentTabUUID().isPresent() ? TabsManager.tabStillExists(tabState.getParentTabUUID().get()) : false;
	}

	public void goBack() {
		// Webview history is used first; the parent fallback expects canGoBack to have confirmed
		// that a parent exists.
		if (webCanGoBack()) {
			webView.goBack();
		} else {
			final TabState parentTab = TabsManager.getTabFromUuid(tabState.getParentTabUUID().get()).get();

			// The parent becomes active before this tab is removed and the activity displays it.
			TabsManager.setActiveTab(getContext(), parentTab);
			TabsManager.removeTab(getContext(), tabState);

			final BaseTabActivity activity = (BaseTabActivity) getActivity();
			activity.displayTab(parentTab);

			// Leaving a private tab for a non-private parent switches to BrowserActivity and
			// finishes the current one; otherwise the same activity just refreshes its search bar
			// url and tab count.
			boolean goToBrowser = isPrivate() && !parentTab.isPrivate();
			if (goToBrowser) {
				startActivity(new Intent(getContext(), BrowserActivity.class));
				activity.finish();
			} else {
				activity.getAppBarHelper().updateUrlInSearchBar(parentTab.getUrl());
				activity.getAppBarHelper().updateTabCount();
			}
		}

		// Notifies the listener after either kind of back navigation.
		listener.onGoBack();
	}

	public boolean canGoForward() {
		return webView == null ? false : webView.canGoForward();
	}

	public void goForward() {
		webView.goForward();
		listener.onGoForward();
	}

	public void requestFocus() {
		webView.requestFocus();
	}

	public void reload() {
		webView.reload();
	}

	@Override
	public void onResume() {
		super.onResume();

		webView.onResume();
		webView.resumeTimers();
	}

	@Override 
	public void onPause() {
		saveTabState();

		webView.onPause();
		// pauseTimers acts on all webviews in the process, which is why onResume and resumeTimers
		// restart them.
		webView.pauseTimers();

		super.onPause();
	}

	private void saveTabState() {
		// Metadata is written directly, the webview bundle asynchronously, then the preview image
		// is captured.
		final TabStateDatabase db = TabStateDatabase.getInstance(getContext());
		db.setTabMetadata(tabState);
		db.setTabWebViewStateAsync(tabState.getUuid(), getWebViewState());
		saveTabBitmap();
	}

	@Override
	public void progressCompleted() {

	}

	@Override
	public void onProgressChanged(int newProgress) {
		listener.onProgressChanged(tabState, newProgress);
	}

	@Override
	public void onTitleChanged(String title) {
		if (tabState != null) {
			// The title is kept on the TabState so saveTabState persists it with the metadata.
			tabState.setTitle(title);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false before setupViews creates the chrome client; otherwise that client decides
		// whether the result belongs to it.
		return webChromeClient == null ? false : webChromeClient.handleActivityResult(requestCode, resultCode, data);
	}

	public void clearMatches() {
		webView.clearMatches();
	}

	public void findNext(boolean isForward) {
		webView.findNext(isForward);
	}

	public void consumeForwardPress() {
		if (canGoForward()) {
			goForward();
		}
	}

	/**
	 * Reports whether the press was used, so the caller can fall back when there is neither
	 * history nor a parent tab.
	 */
	public boolean consumeBackPress() {
		if (canGoBack()) {
			goBack();
			return true;
		}

		return false;
	}

	public void findAllAsync(String query) {
		webView.findAllAsync(query);
	}

	public void toggleDesktopMode() {
		if (tabState == null) {
			return;
		}

		// The stored flag is flipped even without a webview; the webview only follows when it
		// already exists.
		tabState.setDesktopMode(!tabState.isInDesktopMode());

		if (webView != null) {
			webView.setDesktopMode(tabState.isInDesktopMode());
		}
	}

	public void requestWebviewFocus() {
		if (webView != null) {
			webView.requestFocus();
		}
	}

	public void saveWebArchive() {
		// Only when offline pages are supported
		if (!DownloadHelper.supportsOfflinePages()) {
			return;
		}

		final Context context = getContext();

		if (context == null || webView == null) {
			return;
		}

		// Build the file name from the page title and the current time.
		final String title = webView.getTitle();
		// Spaces and slashes in both the title and the formatted time become dots, keeping path
		// separators out of the name; e.g. title "News / Today" gives "News...Today." then the
		// time and ".mht", and a null or empty title becomes "download".
		final String defaultFilename = String.format(Locale.ENGLISH, "%s.%s.mht",
				Strings.isNullOrEmpty(title) ? "download" : title,
				SimpleDateFormat.getInstance().format(new Date())
		).replaceAll("[ /]", ".");

		// The record is stored as complete before the archive is written; its size is filled in
		// later by the callback below.
		final BrowserDownload webArchiveDownload = new BrowserDownload.BrowserDownloadBuilder()
				.setDownloadFilename(defaultFilename)
				.setUrl(webView.getUrl())
				.setTimestamp(Clock.getInstance().getMillis())
				.setDownloadFolder(DownloadHelper.getDownloadDirectory(context))
				.setDownloadStatus(BrowserDownload.BrowserDownloadStatus.COMPLETE)
				.setMimeType("message/rfc822")
				.build();

		// Record the download.
		final DownloadsDatabase db = DownloadsDatabase.getInstance(context);
		db.recordDownload(webArchiveDownload);

		// Write to disk
		final File webArchiveFile = webArchiveDownload.getLocalFile();

		// Writes to the exact path of the record's local file; false makes the webview use that
		// name as given instead of choosing one.
		webView.saveWebArchive(webArchiveFile.toString(), false, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				// Store the size of the written web archive.
				if (webArchiveDownload.getLocalFile().exists()) {
					DownloadsDatabase.getInstance(context).setDownloadSize(webArchiveDownload.getId(), webArchiveDownload.getLocalFile().length());
				}
			}
		});
	}

	/**
	 * Extends Serializable so getInstance can put an implementation into the fragment arguments.
	 */
	public interface TabFragmentCallbacks extends Serializable {
		void onPageStarted(TabState tabState, String url);
		void onPageFinished(TabState tabState, String url);
		void onProgressChanged(TabState tabState, int progress);
		void onGoBack();
		void onGoForward();
	}
}
