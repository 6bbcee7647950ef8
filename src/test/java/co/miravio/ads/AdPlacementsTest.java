package co.miravio.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.DirectNetworkInterstitialActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.activities.TopupAdActivity;
import co.miravio.ads.networks.DirectNetwork;
import co.miravio.ads.networks.FanNetwork;
import co.miravio.ads.networks.IronSrcNetwork;
import co.miravio.ads.networks.MobvistaNetwork;
import co.miravio.database.CPIAdDatabase;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.dialogs.BoostedZenRewardDialog;
import co.miravio.dialogs.BrilliantDialog;
import co.miravio.events.ExperimentMetaDataUpdated;
import co.miravio.helpers.RechargeHelper;
import co.miravio.managers.RewardManager;
import co.miravio.managers.TabsManager;
import co.miravio.models.ads.CPIAd;
import co.miravio.periodicjob.PeriodicJobType;
import co.miravio.testing.AppTests;
import co.miravio.testing.StandInServer;
import co.miravio.utilities.BrilliantHelper;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;

import com.jalmeza.sdk.BrilliantActivity;
import com.jalmeza.sdk.SurveyManager;
import com.mobvista.msdk.shell.MVActivity;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each ad placement from the start (a registered user opens the app), with the outside ad
 * networks answering as their stand-ins do (no fill) and the CPI list from the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {
    private Application app;
    private StandInServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetProcessState();
        AppTests.registeredUser(app);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        resetProcessState();
    }

    /**
     * The event bus, the ad controller (bound to the bus it met), networks, databases, tabs, survey
     * SDK and experiment cache are process-wide: each test starts afresh and leaves nothing of its
     * own to the next.
     */
    private static void resetProcessState() throws Exception {
        AppTests.freshProcess(AdController.class, DirectNetwork.class, CPIAdDatabase.class, LinkCollectionDatabase.class,
                TabsManager.class, TabStateDatabase.class, IronSrcNetwork.class, MobvistaNetwork.class,
                FanNetwork.class, SurveyManager.class, RechargeHelper.class);
        Field cacheLoaded = ExperimentHelper.class.getDeclaredField("experimentCacheLoaded");
        cacheLoaded.setAccessible(true);
        ((AtomicBoolean) cacheLoaded.get(null)).set(false);
        Supersonic.setRewardedVideoFill(false);
    }

    /**
     * Display ads on, no trending query: 30 s after the CPI list arrives the direct CPI banner shows
     * its ad; once that app is installed the next refresh passes on to FAN and AdMob, which have
     * no fill, and the banner is cleared.
     */
    @Test
    public void bannerWaterfallShowsDirectCpiAdFromTheServedList() throws Exception {
        experiments("browser_banner_direct_cpi_v2", 1);
        server = StandInServer.start(app);
        BrowserActivity browser = startBrowser().get();
        ViewGroup banner = browser.findViewById(R.id.banner_ad_container);
        assertTrue(AppTests.waitFor(() -> CPIAdDatabase.getInstance(app).getCPIAdRecords().size() == 2, 5000));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(AppTests.waitFor(() -> banner.findViewById(R.id.direct_cpi_banner_app_name) != null, 5000));
        assertEquals("Puzzle Garden", ((TextView) banner.findViewById(R.id.direct_cpi_banner_app_name)).getText().toString());
        banner.findViewById(R.id.direct_cpi_banner_app_install).performClick();
        assertEquals("http://127.0.0.1:8080/track/puzzlegarden", shadowOf(app).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.puzzlegarden";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(AppTests.waitFor(() -> banner.getChildCount() == 0, 5000));
    }

    /**
     * No trending query is stored yet, so the banner hands on to the app wall (variant 1), whose tap
     * opens the Mobvista wall. Once the trending searches job has run and display ads are turned
     * off, the next refresh shows a trending query only, and its tap searches for it.
     */
    @Test
    public void trendingAndAppWallBanners() throws Exception {
        server = StandInServer.start(app);
        experiments("browser_banner_alternatives", 1);
        BrowserActivity browser = startBrowser().get();
        ViewGroup banner = browser.findViewById(R.id.banner_ad_container);
        assertTrue(AppTests.waitFor(() -> banner.getChildCount() == 1, 5000));
        assertNull(banner.findViewById(R.id.trending_search_banner_query));

        banner.performClick();
        Intent wall = nextStarted(MVActivity.class);
        assertEquals("3321", wall.getStringExtra("unit_id"));

        PeriodicJobType.forTag("TRENDING_SEARCH_REFRESH_JOB").execute(app);
        experiments("browser_banner_alternatives", 1, "browser_turn_off_display_ads", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(AppTests.waitFor(() -> banner.findViewById(R.id.trending_search_banner_query) != null, 5000));
        String query = ((TextView) banner.findViewById(R.id.trending_search_banner_query)).getText().toString();
        assertTrue(seed().getJSONArray("trending_searches").toString().contains("\"" + query + "\""));
        banner.performClick();
        AppTests.settle(200);
        WebView webView = (WebView) browser.getTabFragment().getView().findViewById(R.id.fragment_tab_webview);
        assertTrue(URLDecoder.decode(shadowOf(webView).getLastLoadedUrl(), "UTF-8").contains(query));
    }

    /**
     * A fifth day of use, 120 s of in-app time since the last ad and 5 pages between ads (meta data
     * of browser_fan_native_ads_ff): at app open no ad is ready (empty CPI cache, IronSource no
     * fill), so the list is fetched; at the fifth page still none is ready, so the direct CPI ad is
     * loaded (images from a local host), and the sixth page shows it.
     */
    @Test
    public void pageLoadRulesShowDirectCpiInterstitial() throws Exception {
        HttpServer images = imageServer();
        try {
            server = startServerWithInterstitialAd("http://127.0.0.1:" + images.getAddress().getPort() + "/");
            experiments("browser_fan_native_ads_ff", 1, "browser_app_open_ads", 1);
            Map<String, Object> pages = new HashMap<>();
            pages.put("pages", 5);
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("1", pages);
            ExperimentHelper.storeExperimentMetaData(app, "browser_fan_native_ads_ff", metaData);
            EventBus.getDefault().postSticky(new ExperimentMetaDataUpdated(app, "browser_fan_native_ads_ff"));
            PreferencesManager.setUniqueDaysSeenInApp(app, 4);
            PreferencesManager.setLastDaySeenInApp(app, "2000-01-01");
            PreferencesManager.setTimeSincePageLoadAdRecorded(app, 120);

            BrowserActivity browser = startBrowser().get();
            // Only the app-open ad asks for the CPI list here.
            assertTrue(AppTests.waitFor(() -> CPIAdDatabase.getInstance(app).getCPIAdRecords().size() == 2, 5000));
            browser.loadUrl("http://example.com/", false);
            AppTests.settle(200);
            WebView webView = findWebView(browser.getWindow().getDecorView());
            for (int page = 1; page <= 5; page++) {
                shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://example.com/" + page, null);
            }
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(AppTests.waitFor(() -> AdController.getInstance().isAdAvailable(browser, ZenAdLocation.PAGE_LOAD_INTERSTIAL_AD), 5000));

            shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://example.com/6", null);
            Intent shown = nextStarted(DirectNetworkInterstitialActivity.class);
            assertEquals("Puzzle Garden", ((CPIAd) shown.getSerializableExtra("CPI_AD")).getName());
            DirectNetworkInterstitialActivity interstitial = start(DirectNetworkInterstitialActivity.class, shown);
            assertEquals("Puzzle Garden", ((TextView) interstitial.findViewById(R.id.direct_interstitial_name)).getText().toString());
            interstitial.findViewById(R.id.direct_interstitial_close).performClick();
            assertTrue(interstitial.isFinishing());
        } finally {
            images.stop(0);
        }
    }

    /**
     * A boosted video saved to watch later: while IronSource has no video the home page does not
     * offer it. Once one is ready the card offers it; Play opens the reward dialog, the video plays
     * to its end, and the dialog shows what the stand-in backend granted (no points yet today).
     */
    @Test
    public void savedBoostedVideoPlaysAndShowsReward() throws Exception {
        server = StandInServer.start(app);
        server.registerDevice(app, "15551234567");
        RewardManager.saveBoostedReward(app);
        BrowserActivity browser = startBrowser().get();
        assertNull(homePageCards(browser).findViewById(R.id.video_count_badge));

        // A video is ready now: the user opens a page, then goes back to the home page.
        Supersonic.setRewardedVideoFill(true);
        browser.loadUrl("http://example.com/", false);
        AppTests.settle(200);
        shadowOf(browser).clickMenuItem(R.id.action_open_menu);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.nav_bar_home).performClick();
        AppTests.settle(200);
        ViewGroup offered = homePageCards(browser);
        assertTrue(AppTests.waitFor(() -> offered.findViewById(R.id.play_button) != null, 5000));
        offered.findViewById(R.id.play_button).performClick();

        assertTrue(AppTests.waitFor(() -> PreferencesManager.getBoostedKey(app).isEmpty()
                && !RewardManager.hasSavedBoosted(app), 5000));
        AppTests.settle(200);
        BoostedZenRewardDialog dialog = (BoostedZenRewardDialog)
                browser.getSupportFragmentManager().findFragmentByTag("BoostedZenRewardDialog");
        TextView title = dialog.getDialog().findViewById(R.id.title);
        // The result comes with the reward check's answer from the stand-in.
        AppTests.waitFor(() -> app.getString(R.string.sorry_no_points_won).equals(title.getText().toString()), 5000);
        assertEquals(app.getString(R.string.sorry_no_points_won), title.getText().toString());

        // Kept for later from the result, and played again while the next video is still loading:
        // the new dialog waits for it rather than showing the last result.
        dialog.getDialog().findViewById(R.id.watch_later).performClick();
        browser.loadUrl("http://example.com/", false);
        AppTests.settle(200);
        shadowOf(browser).clickMenuItem(R.id.action_open_menu);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.nav_bar_home).performClick();
        ViewGroup again = homePageCards(browser);
        assertTrue(AppTests.waitFor(() -> again.findViewById(R.id.play_button) != null, 5000));
        Supersonic.setRewardedVideoFill(false);
        again.findViewById(R.id.play_button).performClick();
        AppTests.settle(200);
        BoostedZenRewardDialog next = (BoostedZenRewardDialog)
                browser.getSupportFragmentManager().findFragmentByTag("BoostedZenRewardDialog");
        assertEquals(app.getString(R.string.loading_video_ad),
                ((TextView) next.getDialog().findViewById(R.id.title)).getText().toString());
    }

    /** After a top-up the FAN native ad gets no fill: Continue still appears, and Back waits for it. */
    @Test
    public void topupAdContinuesWithoutAd() throws Exception {
        BrowserActivity browser = startBrowser().get();
        PreferencesManager.setHasUserSeenTopupDialog(app, true);
        RechargeHelper.getInstance(browser).handleRechargeDialog(browser);
        TopupAdActivity topup = start(TopupAdActivity.class, nextStarted(TopupAdActivity.class));
        View continueButton = topup.findViewById(R.id.continue_button);

        assertTrue(AppTests.waitFor(() -> continueButton.getVisibility() == View.VISIBLE, 3000));
        topup.onBackPressed();
        assertFalse(topup.isFinishing());
        continueButton.performClick();
        assertTrue(topup.isFinishing());
    }

    /**
     * The join time is unknown at first, so the first check only records it; three days later the
     * prompt shows, "Sure" opens the survey and the answer with feedback marks it filled out.
     */
    @Test
    public void npsPromptLeadsToSurveyAndRecordsResult() throws Exception {
        experiments("browser_nps_ff", 1);
        ActivityController<BrowserActivity> controller = startBrowser();
        BrowserActivity browser = controller.get();
        assertTrue(AppTests.waitFor(SurveyManager::isInitialized, 3000));
        controller.pause().resume();
        AppTests.settle(100);
        assertNull(browser.getSupportFragmentManager().findFragmentByTag("BrilliantDialog"));
        assertTrue(PreferencesManager.getJoinedAt(app) > 0);

        PreferencesManager.setJoinedAt(app, System.currentTimeMillis() - BrilliantHelper.THREE_DAYS - 60000);
        controller.pause().resume();
        AppTests.settle(100);
        BrilliantDialog prompt = (BrilliantDialog) browser.getSupportFragmentManager().findFragmentByTag("BrilliantDialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.settle(100);

        Intent surveyIntent = nextStarted(BrilliantActivity.class);
        BrilliantActivity survey = start(BrilliantActivity.class, surveyIntent);
        clickButton(survey, "8");
        AppTests.settle(100);
        ((EditText) findView(survey.getWindow().getDecorView(), EditText.class)).setText("Fast pages");
        clickButton(survey, "Send");
        AppTests.settle(100);
        survey.onBackPressed();
        assertTrue(survey.isFinishing());
        shadowOf(browser).receiveResult(surveyIntent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());

        assertTrue(PreferencesManager.hasFilledOutNPSSurvey(app));
        assertEquals(1, PreferencesManager.getNPSPromptCount(app));
    }

    // ---- helpers

    /** Stores the given experiment variants as the experiment refresh would (name, variant, ...). */
    private void experiments(Object... namesAndVariants) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < namesAndVariants.length; i += 2) {
            values.put((String) namesAndVariants[i], namesAndVariants[i + 1]);
        }
        ExperimentHelper.storeExperimentData(app, new ExperimentData(values));
    }

    /** The launcher's way in: the splash screen hands a registered user to the browser. */
    private ActivityController<BrowserActivity> startBrowser() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, next).setup();
        started.add(controller);
        return controller;
    }

    /** The browser's home page cards, once the first of them has loaded. */
    private static ViewGroup homePageCards(BrowserActivity browser) throws Exception {
        // The cards load in turn on one thread; the popular sites card comes after the boosted one.
        assertTrue(AppTests.waitFor(() -> {
            ViewGroup holder = browser.findViewById(R.id.fragment_home_page_card_holder);
            return holder != null && holder.getChildCount() > 0;
        }, 5000));
        AppTests.settle(200);
        return browser.findViewById(R.id.fragment_home_page_card_holder);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The next started activity of the given screen, skipping any other. */
    private Intent nextStarted(Class<?> screen) {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
                intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("not started: " + screen.getSimpleName());
        return null;
    }

    /** The stand-in backend, its seed's first CPI ad also placed as interstitial, images served at imageBase. */
    private StandInServer startServerWithInterstitialAd(String imageBase) throws Exception {
        JSONObject seed = seed();
        JSONArray cpiList = seed.getJSONArray("cpi_list");
        for (int i = 0; i < cpiList.length(); i++) {
            JSONObject ad = cpiList.getJSONObject(i);
            for (String key : new String[]{"icon_url", "hero_url", "background_url"}) {
                ad.put(key, ad.getString(key).replace("http://127.0.0.1:8080/", imageBase));
            }
        }
        cpiList.getJSONObject(0).getJSONArray("placements").put("interstitial");
        File copy = File.createTempFile("seed", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.seed", copy.getPath());
        try {
            return StandInServer.start(app);
        } finally {
            System.clearProperty("standin.seed");
        }
    }

    /** What the stand-in backend serves (its seed file). */
    private static JSONObject seed() throws Exception {
        File seedFile = new File("stubs/backend/seed.json").getAbsoluteFile();
        return new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
    }

    /** Answers every request with a 1x1 PNG, as an ad image host would. */
    private static HttpServer imageServer() throws Exception {
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        images.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        return images;
    }

    private static WebView findWebView(View view) {
        return (WebView) findView(view, WebView.class);
    }

    private static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickButton(Activity activity, String text) {
        ArrayList<View> matches = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(matches, text, View.FIND_VIEWS_WITH_TEXT);
        for (View match : matches) {
            if (match instanceof Button && text.contentEquals(((Button) match).getText())) {
                match.performClick();
                return;
            }
        }
        fail("no button " + text);
    }
}
