/*
 * Decides whether this build must upgrade or may be nudged to. checkAndUpgrade runs everything on
 * a new thread. getVersionNumbers stores the server's minimum supported and suggested versions in
 * preferences. isVersionBlocked and shouldNudge then compare those stored values against the
 * literal 733. A block starts UpgradeActivity over a cleared task; otherwise a nudge posts
 * SoftNudgeDialog to the main thread, and its listener stamps the time that shouldNudge uses to
 * space nudges. Preferences are the only state shared between the fetch and the checks, so the
 * fetch has to run first.
 */
package co.miravio.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import co.miravio.R;
import co.miravio.activities.UpgradeActivity;
import co.miravio.api.versioning.MinimumSupportedVersionRequest;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.SoftNudgeDialog;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;

public class VersionHelper {
    public static final String TAG = VersionHelper.class.getSimpleName();

    /**
     * Created lazily by getInstance; only showNudgeDialog needs an instance, every other member is
     * static.
     */
    private static VersionHelper instance;

    private VersionHelper() {
    }

    public static VersionHelper getInstance() {
        if (instance == null) {
            instance = new VersionHelper();
        }
        return instance;
    }

    /**
     * Makes a blocking network call, so it must run off the main thread, as checkAndUpgrade does.
     * The fetch is skipped once the stored minimum exceeds 733, so a blocked install keeps its
     * stored values: a stored 0 fetches, a stored 740 does not.
     */
    public static void getVersionNumbers(Context context) {
        JanaApiClient janaApiClient = ApiClient.getInstance(context);
        int previouslySavedMinimumActiveVersionCode = PreferencesManager.getMinimumEnabledAppVersion(context);

        if (janaApiClient != null && 733 >= previouslySavedMinimumActiveVersionCode) {
            MinimumSupportedVersionRequest.MinimumSupportedVersionResponse response =
                    janaApiClient.execute(new MinimumSupportedVersionRequest()).getResponse();

            // On failure nothing is written, and the checks below use whatever was stored before.
            if (response.isSuccessful()) {
                PreferencesManager.setMinimumEnabledAppVersionInfo(context, response.getMinimumSupportedVersion());
                PreferencesManager.setMinimumSuggestedAppVersion(context, response.getMinimumSuggestedVersion());
                PreferencesManager.setMinimumSuggestedAppVersionDesc(context, response.getMinimumSupportedVersionDesc());
                PreferencesManager.setMinimumSuggestedAppVersionDescLocal(context, response.getMinimumSupportedVersionDescLocal());
            }
        }
    }

    /**
     * The activity is captured by the thread, and all three steps run on that background thread;
     * only the dialog display is handed to the main looper, inside showNudgeDialog.
     */
    public static void checkAndUpgrade(final FragmentActivity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getVersionNumbers(activity);
                // Blocking wins over nudging: a nudge is considered only when the stored minimum
                // is 733 or lower.
                if (isVersionBlocked(activity)) {
                    startUpgradeActivity(activity);
                } else if (shouldNudge(activity)) {
                    VersionHelper.getInstance().showNudgeDialog(activity);
                }
            }
        }).start();
    }

    private static void startUpgradeActivity(Context context) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; with both, UpgradeActivity becomes
        // the only activity left, so Back cannot return into the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // finish all activities and start the upgrade activity

        // Now clear the task stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the store listing for this package through the market: scheme. If no installed app
     * handles that URI, startActivity throws ActivityNotFoundException and the https Play Store
     * page is opened instead.
     */
    public static void update(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Reads only the stored minimum, so it reflects the last successful fetch: a stored 734 gives
     * true, a stored 733 gives false.
     */
    public static boolean isVersionBlocked(Context context) {
        return 733 < PreferencesManager.getMinimumEnabledAppVersion(context);
    }

    /**
     * 24 hours in milliseconds (86,400,000), used by shouldNudge as the minimum gap between
     * nudges.
     */
    private static final long TIME_BETWEEN_NETWORK_HITS = 1000 * 60 * 60 * 24;

    public static boolean shouldNudge(Context context) {
        int minSuggestedVersion = PreferencesManager.getMinimumSuggestedAppVersion(context);
        long lastSuggestedTime = PreferencesManager.getNudgeSuggestedAt(context);

        // True only when the suggested minimum exceeds 733 and at least 24 hours have passed since
        // onDialogShown last stamped the time; shown at T, a check at T + 86,399,999 is false and
        // one at T + 86,400,000 is true.
        return 733 < minSuggestedVersion && (Clock.getInstance().getMillis() - lastSuggestedTime) >= TIME_BETWEEN_NETWORK_HITS;
    }

    /**
     * Called from the background thread in checkAndUpgrade, so the dialog is built and shown in a
     * runnable posted to the main looper.
     */
    public void showNudgeDialog(final FragmentActivity activity) {
        Runnable showDialogRunnable = new Runnable() {
            @Override
            public void run() {
                SoftNudgeDialog dialog = new SoftNudgeDialog();
                dialog.setContext(activity);
                dialog.setMessage(getNudgeMessage(activity));
                dialog.setListener(new SoftNudgeListener());
                DialogManager.showDialog(activity, dialog);
            }
        };

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(showDialogRunnable);
    }

    /**
     * Uses the English description when the language is "en" or when the local text is null or
     * empty; otherwise it uses the local text.
     */
    private static String getNudgeMessage(Context context) {
        String language = LocaleHelper.getLanguage();
        String englishText = PreferencesManager.getMinimumSuggestedAppVersionDesc(context);
        String foreignText = PreferencesManager.getMinimumSuggestedAppVersionDescLocal(context);

        if (language.equals("en") || TextUtils.isEmpty(foreignText)) {
            return englishText;
        }
        return foreignText;
    }

    /**
     * Reports dialog outcomes. Dismiss and cancel record the same skipped event, and only a shown
     * dialog restarts the nudge timer.
     */
    private static class SoftNudgeListener implements SoftNudgeDialog.SoftNudgeDialogListener {

        @Override
        public void onDialogShown(Context context) {
            // This stamp is the start of the 24-hour gap that shouldNudge measures.
            PreferencesManager.setNudgeSuggestedAt(context, Clock.getInstance().getMillis());
            ApiClient.count(context, new int[]{
                    R.string.k2_soft_nudge,
                    R.string.k3_soft_nudge_view});
        }

        @Override
        public void onDialogDismissed(Context context) {
            ApiClient.count(context, new int[]{
                    R.string.k2_soft_nudge,
                    R.string.k3_soft_nudge_update_skipped});
        }

        @Override
        public void onDialogCancel(Context context) {
            ApiClient.count(context, new int[]{
                    R.string.k2_soft_nudge,
                    R.string.k3_soft_nudge_update_skipped});
        }
    }

}
