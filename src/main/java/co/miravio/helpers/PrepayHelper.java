/*
 * Records in preferences whether a prepay top-up has been received. When recurring prepay is
 * active, it also shows the matching dialog on the UI thread and counts its view. Recurring prepay
 * counts as active only when the eligibility experiment variant is 0, a non-blank expiration date
 * is stored and the max prepay amount is nonzero.
 */
package co.miravio.helpers;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import co.miravio.R;
import co.miravio.dialogs.PrepayCompletedDialogFragment;
import co.miravio.dialogs.PrepayTopupDialogFragment;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

public class PrepayHelper {

  /**
   * The flag is cleared even when no dialog follows; runOnUiThread lets callers invoke this from
   * any thread.
   */
  public static void handlePrepayCompletion(final AppCompatActivity activity) {
    PreferencesManager.setHasReceivedPrepay(activity, false);

    if (isRecurringPrepayActive(activity)) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showPrepayCompletedDialog(activity);
        }
      });
    }
  }

  public static boolean hasReceivedPrepay(AppCompatActivity activity) {
    return PreferencesManager.getHasReceivedPrepay(activity);
  }

  /**
   * Mirrors handlePrepayCompletion: the flag is set true first, then the top-up dialog appears
   * only for active recurring prepay.
   */
  public static void handlePrepayReceived( final AppCompatActivity activity) {
    PreferencesManager.setHasReceivedPrepay(activity, true);

    if(isRecurringPrepayActive(activity)) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showSuccessfulPrepay(activity);
        }
      });
    }
  }

  public static boolean isRecurringPrepayActive(Context context) {
    return eligibleForPrepay(context)
        && !StringUtils.isBlank(PreferencesManager.getRecurringPrepayExpirationDate(context))
        && PreferencesManager.getMaxPrepayDataAmount(context) != 0L;
  }

  /**
   * Eligible only for variant 0; any other variant of this experiment excludes the user from
   * prepay.
   */
  public static boolean eligibleForPrepay(Context context) {
    return ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_china_daily_allowance)) == 0;
  }

  public static void showSuccessfulPrepay(AppCompatActivity activity) {
    PrepayTopupDialogFragment dialogFragment = new PrepayTopupDialogFragment();
    dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getDialogTag());

    ApiClient.count(activity, R.string.k2_prepay_dialog, R.string.k3_view);
  }

  public static void showPrepayCompletedDialog(AppCompatActivity activity) {
    PrepayCompletedDialogFragment dialogFragment = new PrepayCompletedDialogFragment();
    dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getDialogTag());

    ApiClient.count(activity, R.string.k2_prepay_completed_dialog, R.string.k3_view);
  }
}
