/*
 * Drives a progress bar, a text label and a wallet button to show progress toward the next top-up,
 * or for a short time a green "credit earned" state. Callers call updateProgressBars to refresh
 * from BalanceManager. flashPointsInProgressBar shows earned credit, sets flashExpireAt and
 * schedules its own refresh for after the flash ends. flashExpireAt is the only state kept between
 * calls. While the clock is before it, the top-up view leaves the flash in place, but the loading
 * and top-ups-unavailable states still overwrite it.
 */
package co.miravio.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.helpers.LocaleHelper;
import co.miravio.managers.BalanceManager;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.StyleUtils;

import com.ralvonix.apiclient.util.Clock;

public class DataUsageBarPresenter {
    private Context context;
    /**
     * Clock time in millis when the current flash ends. It starts at 0, so every refresh goes
     * through until the first flash.
     */
    private long flashExpireAt;
    private ProgressBar dataUsageProgressBar;
    private TextView dataUsageTextView;
    private Button ewalletButton;
    private static final long BROWSER_POINTS_FLASH_DURATION = 20000;
    private static final long DATA_USAGE_PROGRESS_ANIMATION = 400;

    public DataUsageBarPresenter(Context context,
                                 ProgressBar dataUsageProgressBar,
                                 TextView dataUsageTextView,
                                 Button ewalletButton) {
        this.context = context;
        this.dataUsageProgressBar = dataUsageProgressBar;
        this.dataUsageTextView = dataUsageTextView;
        this.ewalletButton = ewalletButton;
    }

    /**
     * Non-positive earnings leave the bar untouched. Otherwise the label shows both the amount
     * just earned and the current wallet total.
     */
    public void flashPointsInProgressBar(double earnedProgress) {
        if (earnedProgress <= 0) {
            return;
        }
        // show flash message for 20 seconds
        flashExpireAt = Clock.getInstance().getMillis() + BROWSER_POINTS_FLASH_DURATION;
        dataUsageProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.data_usage_progressbar_green));
        // Fills the bar to its own maximum, while the top-up view computes its targets on a 0 to
        // 1000 scale.
        dataUsageProgressBar.setProgress(dataUsageProgressBar.getMax());
        String localizedRecentCredit = LocaleHelper.formatCurrency(earnedProgress, context);
        String localizedTotalCredit = LocaleHelper.formatCurrency(BalanceManager.getWalletBalance(context).getBalance().doubleValue(), context);
        dataUsageTextView.setText(context.getResources().getString(R.string.progress_credit_earned, localizedRecentCredit, localizedTotalCredit));
        dataUsageTextView.setTextColor(context.getResources().getColor(R.color.white));
        ewalletButton.setBackgroundResource(R.drawable.ic_wallet_line_green);
        // Waits 21000 ms, one second past the flash, so that the clock has normally passed
        // flashExpireAt when the refresh runs and the guard in updateProgressBarForTopup does not
        // skip it.
        dataUsageProgressBar.postDelayed(
                new Runnable() {
                    public void run() {
                        updateProgressBars();
                    }
                },
                BROWSER_POINTS_FLASH_DURATION + 1000);
    }

    public void updateProgressBars() {
        // A minimum top-up of 0 is treated as top-ups being unavailable. This also keeps the
        // top-up view, which divides by this value, from being reached with it at zero.
        if (BalanceManager.getMinTopUp(context) == 0) {
            updateProgressBarTopupsNotAvailable();
        } else {
            updateProgressBarDataUsage();
        }
    }

    private void updateProgressBarTopupsNotAvailable() {
        dataUsageProgressBar.setProgress(0);
        dataUsageProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.wifi_data_usage_progressbar));
        dataUsageTextView.setText(context.getString(R.string.topup_unavailable_default));
        ewalletButton.setBackground(StyleUtils.getDrawable(context, R.attr.walletIconDrawable));
    }

    private void updateProgressBarDataUsage() {
        // Until data usage has been loaded, the view resets to an empty bar with a loading label.
        // This path does not check the flash window.
        if (!BalanceManager.checkDataUsagePopulated(context)) {
            dataUsageProgressBar.setProgress(0);
            dataUsageProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.wifi_data_usage_progressbar));
            dataUsageTextView.setText(context.getString(R.string.loading));
            ewalletButton.setBackground(StyleUtils.getDrawable(context, R.attr.walletIconDrawable));
            return;
        }
        updateProgressBarForTopup();
    }

    private void updateProgressBarForTopup() {
        // During an active flash this returns at once, so the green state is not replaced.
        if (Clock.getInstance().getMillis() < flashExpireAt) {
            return;
        }
        int progress;
        String formattedString;
        // The daily data cap is reached, so the view switches to saved balance and how many days
        // remain until a top-up.
        if (BalanceManager.getMBUsedToday(context) >= BalanceManager.getMaxData(context)) {
            double saved = BalanceManager.getSavedBalanceMB(context);
            dataUsageProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.wifi_data_usage_progressbar));

            double dataMBLeftTillTopup = BalanceManager.getMinTopUp(context) - saved;

            // For example, a min top-up of 500, 320 saved and a max of 50 per day leave 180, and
            // 180 / 50 = 3.6 rounds up to 4 days.
            int daysLeft = (int) Math.ceil(dataMBLeftTillTopup / BalanceManager.getMaxData(context));
            // Zero or fewer days means the saved amount already covers the minimum top-up, so the
            // label says credit is on the way instead of counting days.
            if (daysLeft <= 0) {
                String topupRewardAmount = LocaleHelper.formatCurrency(BalanceManager.getMinTopupTalktime(context), context);
                formattedString = context.getResources().getString(R.string.credit_on_the_way, topupRewardAmount);
            } else {
                String dayPluralText = context.getResources().getQuantityString(R.plurals.progress_bar_days_away, daysLeft, daysLeft);
                formattedString = dayPluralText;
            }
            double savedProgressPercentage = saved / (double) BalanceManager.getMinTopUp(context);
            // Saved / min top-up on a 0 to 1000 scale, capped at 1000. For example, 320 / 500
            // gives 640.
            progress = (int) Math.min((savedProgressPercentage * 1000.0), 1000.0);

        } else {
            dataUsageProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.data_usage_progressbar));
            // Below the daily cap, the label and bar show the current balance against the minimum
            // top-up.
            double currentProgress = BalanceManager.getCurrentBalanceMB(context);
            String formattedCurrentProgress = StringUtils.formatPointsOrDataString(context, currentProgress, true);
            String formattedMinTopup = StringUtils.formatPointsOrDataString(context, BalanceManager.getMinTopUp(context), false);
            formattedString = context.getString(R.string.topup_progress_bar_credit_text, formattedCurrentProgress, formattedMinTopup);
            double completedPercentage = currentProgress / (double) BalanceManager.getMinTopUp(context);
            // For example, a balance of 125 against a min top-up of 500 gives 0.25 and a target of
            // 250, again capped at 1000.
            progress = (int) Math.min((completedPercentage * 1000.0), 1000.0);
        }

        // Animates from the bar's present progress to the target over 400 ms, while the label and
        // button change at once.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(dataUsageProgressBar, "progress", progress);
        progressAnimator.setDuration(DATA_USAGE_PROGRESS_ANIMATION);
        progressAnimator.start();
        dataUsageTextView.setText(formattedString);
        ewalletButton.setBackground(StyleUtils.getDrawable(context, R.attr.walletIconDrawable));
    }

}
