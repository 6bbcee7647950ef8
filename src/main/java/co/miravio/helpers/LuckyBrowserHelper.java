/*
 * Runs a per-day browsing lottery that awards points for page loads and keeps its state in step
 * with a server. Page loads enter through onPageLoaded, which queues processPageLoad on a
 * single-thread executor. Each load is stored as a pending URL visit, and a one-time precredit is
 * paid once enough pages load on one day. After that, a seed built from the user id, the day and
 * the visit count decides whether points are won and how many. Settings, credit history and URL
 * uploads each run on their own new thread, gated by timestamps kept in SharedPrefs, and post
 * EventBus events so listeners can refresh.
 */
package co.miravio.helpers;

import app.logging.Logger;

import android.content.Context;

import co.miravio.R;
import co.miravio.api.luckybrowser.GetLuckyBrowserSettingsRequest;
import co.miravio.api.luckybrowser.SyncLuckyBrowserCreditHistoryRequest;
import co.miravio.api.luckybrowser.SyncPageVisitsRequest;
import co.miravio.database.luckybrowser.LuckyBrowserDatabase;
import co.miravio.database.model.LuckyBrowserReward;
import co.miravio.database.model.LuckyBrowserUrl;
import co.miravio.database.topup.TopupHistoryDatabase;
import co.miravio.events.LuckyPointsAwardedEvent;
import co.miravio.events.ProgressChangedEvent;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.Strings;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class LuckyBrowserHelper {
    private static final String TAG = LuckyBrowserHelper.class.getSimpleName();

    // Limit stuff to reasonable batch sizes
    private static final int PERIODIC_LINK_SYNC_LIMIT = 20;
    /**
     * Upper bound on the pending URLs sent in one SyncPageVisitsRequest; syncUrlHistoryBlocking
     * keeps requesting batches of this size until none remain.
     */
    private static final int MAX_URL_BATCH_SIZE = 25;
    /**
     * Number of URL visits recorded on a single day that triggers the one-time precredit; with 2,
     * the second counted visit of a day pays it.
     */
    private static final int PAGE_LOADS_TO_TRIGGER_PRECREDIT = 2;
    private static final int PRECREDIT_NUM_POINTS = 2; // Award this many points once the precredit threshold is reached

    /**
     * One worker thread, so page loads are processed one at a time in the order they were
     * submitted.
     */
    private static ExecutorService luckyBrowserExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counts recorded visits since the last periodic URL upload; it is touched only inside
     * processPageLoad, which runs serially on luckyBrowserExecutor.
     */
    private static int urlsSinceLastSync = 0;

    /**
     * Fallbacks used by the getters while no server settings have been stored.
     */
    public static final int DEFAULT_MAX_POINTS_PER_DAY = 10;
    public static final int DEFAULT_BASE_WIN_PROBABILITY = 20;
    public static final float DEFAULT_WIN_DECAY_RATE = (float) 0.75;

    // Synchronize with server every 2 days
    private static final long CREDIT_SYNC_PERIOD_MILLIS = 1000 * 60 * 60 * 24 * 2;

    // Retrieve settings every 24 hours, or 5 minutes if no recharge points available
    private static final long SETTINGS_REFRESH_PERIOD = 1000 * 60 * 60 * 24;
    /**
     * Five minutes, used by periodicallySyncSettings while areTopupsPossible is false.
     */
    private static final long SETTINGS_REFRESH_PERIOD_NO_RECHARGE = 1000 * 60 * 5;

    public static boolean isLuckyBrowserEnabled(Context context) {
        return getLuckyBrowserVariant(context) > 0;
    }

    /**
     * Returns 0, meaning disabled, when no user id is stored, because the lottery seed is derived
     * from that id; otherwise it returns the assigned experiment variant, where any value above 0
     * enables the feature.
     */
    public static int getLuckyBrowserVariant(Context context) {
        int variant = 0;
        String userId = PreferencesManager.getUserId(context);

        if (Strings.isEmpty(userId)) {
            Logger.warn(TAG, "Missing user ID, setting lucky browser variant to zero");
            ApiClient.count(context, new int[]{R.string.k_lucky_browser, R.string.k_error, R.string.k_missing_user_id});
        } else {
            variant = ExperimentHelper.getExperimentVariant(context, "browser_lucky_browser_v2");
        }
        return variant;
    }

    public static void onPageLoaded(final Context context, final String url) {
        // The enabled check runs on the caller's thread before anything is queued, so disabled
        // users never reach the executor or the database.
        if (!isLuckyBrowserEnabled(context)) {
            return;
        }

        luckyBrowserExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The application context is resolved inside the job, on the executor thread.
                processPageLoad(context.getApplicationContext(), url);
            }
        });
    }

    // We process all page load events in a SingleThreadExecutor, and this funciton should only ever
    // be run from a thread in that pool.
    private synchronized static void processPageLoad(Context context, String url) {
        // Settings and credit-history checks run on every page load, including ignored URLs. Both
        // only start background threads, so this load still uses the values already stored.
        periodicallySyncSettings(context);
        periodicallySyncCreditHistory(context);

        // Only about:blank is skipped; it is not recorded and does not count toward visits or the
        // precredit.
        if (shouldIgnoreUrl(url)) {
            return; //Record nothing
        }

        LuckyBrowserDatabase luckyBrowserDatabase = LuckyBrowserDatabase.getInstance(context);
        // Start of the current UTC day in millis (see currentDaystamp); all daily counts and the
        // seed key on it.
        long daystamp = currentDaystamp();

        // Saves the URL to DB as pending
        luckyBrowserDatabase.recordUrlVisit(daystamp, url);
        // Must follow recordUrlVisit so the new visit is counted toward the upload threshold.
        periodicallySyncUrls(context);
        // Until the precredit has been paid, handlePrecredit returns true and no lottery draw
        // happens, including on the load that pays it.
        if (handlePrecredit(context, daystamp)) {
            return; // No lottery until the precredit has been issued
        }

        // The count includes the visit just recorded, so the first load of a day gets number 1 and
        // the second gets 2. It also serves as the reward's credit index.
        int numUrlVisits = luckyBrowserDatabase.getNumUrlVisitsOnDay(daystamp);
        // The same user, day and visit number always give the same seed.
        long seed = getPageLoadSeed(context, daystamp, numUrlVisits); // Generate a pseudo-random
        // seed that is unique per page load, and reproducible based on user id and daystamp

        if (!isSeedWinner(context, daystamp, seed)) {
            return;
        }

        // Winner, winner, chicken dinner
        LuckyBrowserReward existingPoint = luckyBrowserDatabase.getReward(daystamp, numUrlVisits);
        // A reward already stored for this day and visit number blocks a second payout, for
        // example one written by syncCreditHistoryBlocking.
        if (existingPoint != null) {
            Logger.debug(TAG, "Not issuing duplicate reward for day " + daystamp + " reward " +
                            "#" + existingPoint.getCreditIndex());
            return;
        }

        // getPointsSince is given the day's start, so this sums the points recorded from UTC
        // midnight onward, including a precredit paid today.
        int pointsAwardedToday = luckyBrowserDatabase.getPointsSince(daystamp);
        int maxPointsPerDay = getMaxPointsPerDay(context);

        // Hit the daily cap
        if (pointsAwardedToday >= maxPointsPerDay) {
            Logger.info(TAG, "Not awarding points: already hit daily max on day " + daystamp);
            ApiClient.count(context, new String[]{context.getString(R.string.k_lucky_browser),
                    context.getString(R.string.k_max_credits_issued), String.valueOf(daystamp)});
            return;
        }

        // The prize is clipped to what the daily cap leaves: with a cap of 10, 8 already awarded
        // and a roll of 5, only 2 points are recorded.
        int pointsToAward = Math.min(getPointsWon(seed),
                maxPointsPerDay - pointsAwardedToday);

        ApiClient.count(context, new String[]{context.getString(R.string.k_lucky_browser),
                context.getString(R.string.k_credit_issued), String.valueOf(daystamp),
                String.valueOf(pointsToAward)});

        // Stored with the current time and the visit number as credit index, the same key the
        // duplicate check above looks up.
        luckyBrowserDatabase.recordReward(new LuckyBrowserReward(Clock.getInstance().getMillis(),
                numUrlVisits, pointsToAward));

        notifyPointsAwarded(context, pointsToAward);
        // Uploads pending URLs right after a win instead of waiting for the periodic threshold.
        syncUrlHistory(context);
    }

    // Precredit the user once they have visited enough pages on one day
    // returns false once the precredit has been received, true otherwise
    private static boolean handlePrecredit(Context context, long daystamp) {
        // Once the flag is set this method does nothing and returns false, letting processPageLoad
        // go on to the lottery.
        if (hasReceivedPrecredit(context)) {
            return false;
        }

        // Counts today's visits only, so the threshold must be reached within one UTC day; one
        // visit yesterday and one today does not trigger it.
        int numUrlsLoaded = LuckyBrowserDatabase.getInstance(context)
                .getNumUrlVisitsOnDay(daystamp);

        if (numUrlsLoaded >= PAGE_LOADS_TO_TRIGGER_PRECREDIT) {
            // Credit index -1 keeps the precredit apart from lottery rewards, whose index is a
            // visit number of 1 or more.
            LuckyBrowserDatabase.getInstance(context).recordReward(
                    new LuckyBrowserReward(Clock.getInstance().getMillis(), -1,
                            PRECREDIT_NUM_POINTS));
            notifyPointsAwarded(context, PRECREDIT_NUM_POINTS);
            AppsflyerHelper.trackLuckyBrowserPrecredit(context, PRECREDIT_NUM_POINTS);
            // Persisting the flag is what makes the precredit one-time; it is written after the
            // reward has been recorded.
            setReceivedPrecredit(context, true);
            syncUrlHistory(context);
            ApiClient.count(context, new int[]{R.string.k_lucky_browser, R.string.k_precredit_issued});
        }
        // Returns true even on the call that pays the precredit, so that page load gets no lottery
        // draw.
        return true;
    }

    private static boolean shouldIgnoreUrl(String url) {
        return "about:blank".equals(url);
    }

    private static void notifyPointsAwarded(Context context, int numPoints) {
        // Posted on the calling thread, which for processPageLoad is the executor thread.
        EventBus.getDefault().post(new LuckyPointsAwardedEvent(numPoints));
    }

    // Call this whenever an URL visit is recorded in the DB
    private static void periodicallySyncUrls(Context context) {
        // Safe because we're in an executor
        if (urlsSinceLastSync++ > PERIODIC_LINK_SYNC_LIMIT) {
            // The comparison uses the value before the increment, so starting from 0 the upload
            // fires on the 22nd recorded visit (21 > 20), and then the count restarts.
            urlsSinceLastSync = 0;
            syncUrlHistory(context);
        }
    }

    public static void syncUrlHistory(final Context context) {
        // Each call starts its own thread and returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncUrlHistoryBlocking(context.getApplicationContext());
            }
        }).start();
    }

    private static void syncUrlHistoryBlocking(Context context) {
        JanaApiClient apiClient = ApiClient.getInstance(context);

        // With no client nothing is uploaded, and the visits stay pending for a later sync.
        if (apiClient == null) {
            Logger.warn(TAG, "Failed to get API client instance");
            return;
        }

        LuckyBrowserDatabase database = LuckyBrowserDatabase.getInstance(context);
        List<LuckyBrowserUrl> pendingUrls;

        // Run repeatedly until all pending URLs are uploaded
        while ((pendingUrls = database.getPendingUrls(MAX_URL_BATCH_SIZE)).size() > 0) {
            // The loop refetches pending URLs after each batch, at most MAX_URL_BATCH_SIZE at a
            // time, and ends when none are pending.
            SyncPageVisitsRequest visitRequest = new SyncPageVisitsRequest(pendingUrls);

            // A failed batch stops the whole sync without marking anything, so those URLs stay
            // pending and are sent again next time.
            if (!apiClient.execute(visitRequest).getResponse().isSuccessful()) {
                return;
            }

            // Each uploaded URL is marked by its visit day and URL, the same pair recordUrlVisit
            // stored it under.
            for (LuckyBrowserUrl url : pendingUrls) {
                database.markUrlUploaded(url.getVisitTimestampDay(),
                        url.getUrl());
            }
        }
    }

    private static void periodicallySyncCreditHistory(Context context) {
        // Syncs once more than two days have passed since the last successful sync; with no stored
        // time (0), the first page load triggers it. The time is saved only on success, so a
        // failed sync is tried again on a later load.
        if (Clock.getInstance().getMillis() - CREDIT_SYNC_PERIOD_MILLIS > getCreditHistoryLastSyncdAt(context)) {
            syncCreditHistory(context);
        }
    }

    private static long getCreditHistoryLastSyncdAt(Context context) {
        return SharedPrefs.getLong(context,
                "co.miravio.lucky_browser_credit_history_last_syncd_at", 0L);
    }

    private static void setCreditHistoryLastSyncdAt(Context context, long currentTime) {
        SharedPrefs.putLong(context, "co.miravio.lucky_browser_credit_history_last_syncd_at",
                currentTime);

    }

    public static void syncCreditHistory(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncCreditHistoryBlocking(appContext);
            }
        }).start();
    }

    private static void syncCreditHistoryBlocking(Context context) {
        JanaApiClient apiClient = ApiClient.getInstance(context);

        if (apiClient == null) {
            return;
        }

        SyncLuckyBrowserCreditHistoryRequest.SyncLuckyBrowserCreditHistoryResponse creditHistoryResponse =
                apiClient.execute(new SyncLuckyBrowserCreditHistoryRequest()).getResponse();

        // On failure the local rewards and the sync time are left unchanged.
        if (!creditHistoryResponse.isSuccessful()) {
            Logger.warn(TAG, "Failed to sync lucky browser credits");
            return;
        }

        LuckyBrowserDatabase db = LuckyBrowserDatabase.getInstance(context);
        List<LuckyBrowserReward> rewardList = creditHistoryResponse.getRewardList();

        db.flushAndSetRewards(rewardList);
        // The sync time is saved only after the server's reward list has been written.
        setCreditHistoryLastSyncdAt(context, Clock.getInstance().getMillis());

        // Something probably changed, so let's notify listeners
        EventBus.getDefault().post(new ProgressChangedEvent());
    }

    public static void periodicallySyncSettings(Context context) {
        // Normal refresh every 24 hours since the last successful fetch; a stored time of 0 makes
        // the first call fetch.
        if (Clock.getInstance().getMillis() - SETTINGS_REFRESH_PERIOD > getSettingsLastRefreshedAt(context)) {
            syncLuckyBrowserSettings(context);
        } else if (!areTopupsPossible(context) && Clock.getInstance().getMillis() -
                SETTINGS_REFRESH_PERIOD_NO_RECHARGE > getSettingsLastRefreshedAt(context)) {
            // While no points-per-recharge value above 0 is stored, settings are refetched every
            // five minutes instead, so a newly enabled recharge shows up quickly.
            syncLuckyBrowserSettings(context);
        }
    }

    private static long getSettingsLastRefreshedAt(Context context) {
        return SharedPrefs.getLong(context, "co.miravio.lucky_browser_settings_last_refreshed_at", 0L);
    }

    private static void setSettingsLastRefreshedAt(Context context, long lastRefreshedAt) {
        SharedPrefs.putLong(context, "co.miravio.lucky_browser_settings_last_refreshed_at",
                lastRefreshedAt);
    }

    public static void syncLuckyBrowserSettings(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncLuckyBrowserSettingsBlocking(appContext);
            }
        }).start();
    }

    /**
     * Runs the three syncs in order on one thread: settings and credit history block in turn, and
     * the URL upload then starts on its own thread.
     */
    public static void syncAll(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncLuckyBrowserSettingsBlocking(appContext);
                syncCreditHistoryBlocking(context);
                syncUrlHistory(context);
            }
        }).start();
    }

    private static void syncLuckyBrowserSettingsBlocking(Context context) {
        JanaApiClient apiClient = ApiClient.getInstance(context);

        if (apiClient == null) {
            return;
        }

        GetLuckyBrowserSettingsRequest.GetLuckyBrowserSettingsResponse settingsResponse = apiClient
                .execute(new GetLuckyBrowserSettingsRequest()).getResponse();

        // On failure every stored setting and the refresh time are kept, so the timer stays
        // expired and the next page load tries again.
        if (!settingsResponse.isSuccessful()) {
            Logger.warn(TAG, "Failed to fetch lucky browser settings");
            return;
        }

        // At this point, we know that we have successfully fetched all settings and can write
        // to prefs
        setPointsPerRecharge(context, settingsResponse.getPointsPerTopup());
        setBaseWinProbability(context, settingsResponse.getBaseWinProbability());
        setWinDecayRate(context, settingsResponse.getWinDecayRate());
        setMaxPointsPerDay(context, settingsResponse.getMaxPointsPerDay());
        // Saved last, after all four values, so a refresh time never exists without the settings
        // it stands for.
        setSettingsLastRefreshedAt(context, Clock.getInstance().getMillis());

        // If areTopupsPossible changed, then we should know about it
        EventBus.getDefault().post(new ProgressChangedEvent());
    }

    public static boolean areTopupsPossible(Context context) {
        // A points-per-recharge value of 0 or less means recharges cannot be earned, which also
        // switches periodicallySyncSettings to its five-minute refresh.
        return getPointsPerRecharge(context) > 0;
    }

    public static int getMaxPointsPerDay(Context context) {
        return SharedPrefs.getInt(context, "co.miravio.lucky_browser_max_points_per_day",
                DEFAULT_MAX_POINTS_PER_DAY);
    }

    private static void setMaxPointsPerDay(Context context, int maxPointsPerDay) {
        SharedPrefs.putInt(context, "co.miravio.lucky_browser_max_points_per_day", maxPointsPerDay);
    }

    public static int getBaseWinProbability(Context context) {
        return SharedPrefs.getInt(context, "co.miravio.lucky_browser_base_win_probability",
                DEFAULT_BASE_WIN_PROBABILITY);
    }

    private static void setBaseWinProbability(Context context, int baseWinProbability) {
        SharedPrefs.putInt(context, "co.miravio.lucky_browser_base_win_probability",
                baseWinProbability);
    }

    public static float getWinDecayRate(Context context) {
        return SharedPrefs.getFloat(context, "co.miravio.lucky_browser_win_decay_rate",
                DEFAULT_WIN_DECAY_RATE);
    }

    private static void setWinDecayRate(Context context, float winDecayRate) {
        SharedPrefs.putFloat(context, "co.miravio.lucky_browser_win_decay_rate", winDecayRate);
    }

    private static long currentDaystamp() {
        long currentTime = Clock.getInstance().getMillis();
        // Truncates to a multiple of 86,400,000 ms, the start of the UTC day: 90,000,000 becomes
        // 86,400,000.
        return currentTime - (currentTime % 86400000L);
    }

    private static long getPageLoadSeed(Context context, long daystamp, int pageLoadNumber) {
        // Starts from the per-user, per-day seed and mixes in each decimal digit of the visit
        // number. For visit 12, the characters '1' (49) and '2' (50) each multiply the seed by
        // 82237 and add their code times 347. Long arithmetic wraps on overflow.
        long seed = getRandomSeed(context, daystamp);
        String pageLoadString = String.valueOf(pageLoadNumber);

        for (int i = 0; i < pageLoadString.length(); i++) {
            seed = seed * 82237 + pageLoadString.charAt(i) * 347;
        }
        return Math.abs(seed);
    }

    private static boolean isSeedWinner(Context context, long daystampMillis, long pageLoadSeed) {
        // Scrambles the seed with a multiplier different from the 3701 that getPointsWon uses, so
        // the win draw and the prize draw read different digits.
        pageLoadSeed = pageLoadSeed * 9463;
        pageLoadSeed = Math.abs(pageLoadSeed);
        int numPrizesIssued = LuckyBrowserDatabase.getInstance(context)
                .getNumRewardsIssuedOnDay(daystampMillis);
        int baseWinProbability = getBaseWinProbability(context);
        // The win threshold, in percent, decays with each prize already issued today: base 20 and
        // rate 0.75 give 20 for the first prize, 15 after one, and 11 after two (11.25 truncated).
        int winDecay = (int) (baseWinProbability * Math.pow(getWinDecayRate(context),
                numPrizesIssued));

        // Wins when the value modulo 100 falls below the threshold; a threshold of 15 wins for
        // residues 0 to 14.
        return (pageLoadSeed % 100) < winDecay;
    }

    private static int getPointsWon(long randomSeed) {
        // Maps the seed to a bucket from 0 to 99 for the table below; bucket 50 falls in 45–64 and
        // yields 3 points.
        int pointValue = (int) (Math.abs(randomSeed * 3701) % 100);

        // Assigns probabilities as follows:
        //  20% chance of 1 point
        //  25% chance of 2 points
        //  20% chance of 3 points
        //  15% chance of 4 points
        //  10% chance of 5 points
        //   5% chance of 6 points
        //   2% chance of 7 points
        //   1% chance of 8 points
        //   1% chance of 9 points
        //   1% chance of 10 points
        return (pointValue < 20) ? 1 : (pointValue < 45) ? 2 : (pointValue < 65) ? 3 :
                (pointValue < 80) ? 4 : (pointValue < 90) ? 5 : (pointValue < 95) ? 6 :
                        (pointValue < 97) ? 7 : (pointValue < 98) ? 8 : (pointValue < 99) ? 9 : 10;
    }

    private static long getRandomSeed(Context context, long dayString) {
        // Mixes every character of the user id and then each digit of the daystamp, so a user's
        // draws for a given day are fixed. It needs a stored user id, which isLuckyBrowserEnabled
        // checks before processPageLoad is queued.
        long seed = 96517;
        String userId = PreferencesManager.getUserId(context);

        for (int i = 0; i < userId.length(); i++) {
            seed = seed * 64433 + userId.charAt(i);
        }

        String dayStampString = String.valueOf(dayString);
        for (int i = 0; i < dayStampString.length(); i++) {
            seed = seed * 36319 + dayStampString.charAt(i);
        }

        return Math.abs(seed);
    }

    public static int getPointsPerRecharge(Context context) {
        // Written only by syncLuckyBrowserSettingsBlocking from the server's points-per-topup
        // value.
        return SharedPrefs.getInt(context, "co.miravio.points_per_lucky_recharge");
    }

    private static void setPointsPerRecharge(Context context, int pointsPerRecharge) {
        SharedPrefs.putInt(context, "co.miravio.points_per_lucky_recharge", pointsPerRecharge);
    }

    public static int getPointsToNextRecharge(Context context) {
        // Get the time, in millis, of most recent recharge
        long lastRecharge = TopupHistoryDatabase.getInstance(context).getLastTopupTimestamp() *
                1000L;

        // Get the number of points the user has accumulated since this time
        int currentPoints = LuckyBrowserDatabase.getInstance(context).getPointsSince(lastRecharge);

        // The last topup time is multiplied by 1000 to match the millisecond times that
        // getPointsSince receives. The result goes negative once the points since that topup
        // exceed the target: a target of 50 with 30 points gives 20, and with 55 points gives -5.
        return getPointsPerRecharge(context) - currentPoints;
    }

    public static boolean hasAcknowledgedTutorial(Context context) {
        return SharedPrefs.getBoolean(context,
                "co.miravio.lucky_browser_has_acknowledged_tutorial", false);
    }

    public static void setAcknowledgedTutorial(Context context, boolean hasSeenTutorial) {
        SharedPrefs.putBoolean(context, "co.miravio.lucky_browser_has_acknowledged_tutorial",
                hasSeenTutorial);
    }

    public static boolean hasReceivedPrecredit(Context context) {
        // Read by handlePrecredit; once this is true, lottery draws begin.
        return SharedPrefs.getBoolean(context, "co.miravio.lucky_browser_has_received_precredit",
                false);
    }

    public static void setReceivedPrecredit(Context context, boolean hasReceivedPrecredit) {
        SharedPrefs.putBoolean(context, "co.miravio.lucky_browser_has_received_precredit",
                hasReceivedPrecredit);
    }
}
