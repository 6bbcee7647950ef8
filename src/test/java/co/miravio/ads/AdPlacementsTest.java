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
import co.miravio.dialogs.BrilliantDialog;
import co.miravio.events.ExperimentMetaDataUpdated;
import co.miravio.helpers.RechargeHelper;
import co.miravio.managers.RewardManager;
import co.miravio.models.ads.CPIAd;
import co.miravio.testing.AppTests;
import co.miravio.testing.StandInServer;
import co.miravio.utilities.BrilliantHelper;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;

import com.jalmeza.sdk.BrilliantActivity;
import com.jalmeza.sdk.SurveyManager;
import com.mobvista.msdk.shell.MVActivity;
import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Job 30: each ad placement from the start (a registered user opens the app), with the outside ad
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
        // The networks, the CPI cache and the survey SDK are process-wide; start each test afresh.
        for (Class<?> singleton : new Class<?>[]{DirectNetwork.class, CPIAdDatabase.class, IronSrcNetwork.class,
                MobvistaNetwork.class, FanNetwork.class, SurveyManager.class, RechargeHelper.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        EventBus.getDefault().removeAllStickyEvents();
        AppTests.registeredUser(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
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

    /** The trending banner has no query, so the app-wall banner (variant 1) shows; a tap opens the wall. */
    @Test
    public void appWallBannerOpensMobvistaWall() throws Exception {
        experiments("browser_banner_alternatives", 1);
        BrowserActivity browser = startBrowser().get();
        ViewGroup banner = browser.findViewById(R.id.banner_ad_container);
        assertTrue(AppTests.waitFor(() -> banner.getChildCount() == 1, 5000));

        banner.performClick();
        Intent wall = nextStarted(MVActivity.class);
        assertEquals("3321", wall.getStringExtra("unit_id"));
    }

    /**
     * A fifth day of use with 120 s of browsing since the last ad: the app-open check and the
     * fifth page find no ad ready (empty cache, IronSource no fill), so one is loaded, and the next
     * page shows the direct CPI interstitial.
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

    /** A boosted video saved for later, but IronSource has no video: the home page does not offer it. */
    @Test
    public void boostedVideoWithoutVideoIsNotOffered() throws Exception {
        experiments("browser_deals_ff", 0);
        server = StandInServer.start(app);
        RewardManager.saveBoostedReward(app);
        BrowserActivity browser = startBrowser().get();
        ViewGroup cards = browser.findViewById(R.id.fragment_home_page_card_holder);
        // The cards load in turn on one thread; the popular sites card comes after the boosted one.
        assertTrue(AppTests.waitFor(() -> cards.getChildCount() > 0, 5000));
        AppTests.settle(200);

        assertTrue(IronSrcNetwork.getInstance(browser, false).isPresent());
        assertFalse(RewardManager.isAdAvailable(browser));
        assertNull(cards.findViewById(R.id.video_count_badge));
    }

    /** After a top-up the FAN native ad gets no fill: Continue still appears, and Back waits for it. */
    @Test
    public void topupAdContinuesWithoutAd() throws Exception {
        experiments("browser_deals_ff", 0);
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
        File seedFile = new File("stubs/backend/seed.json").getAbsoluteFile();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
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
