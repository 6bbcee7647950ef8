/*
 * Offers a rewarded video for extra points and then shows whether the user won. The CTA hands
 * control to the listener and switches to a loading view, while "watch later" saves the offer and
 * closes. Once shown, the fragment registers on the EventBus and reacts to sticky events: video
 * end changes the title, show failure dismisses, and a reward check result rebuilds the view with
 * points or a sorry message. That result view is skipped for the result captured in newInstance.
 * Dismissal unregisters from the bus, tells the listener and releases the portrait lock set when a
 * result arrives.
 */
package co.miravio.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.events.RewardCheckCompleteEvent;
import co.miravio.events.RewardVideoEndEvent;
import co.miravio.events.RewardedVideoShowFailEvent;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.RewardManager;
import co.miravio.utilities.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoostedZenRewardDialog extends BaseZenDialogFragment {
    public static final String TAG = BoostedZenRewardDialog.class.getSimpleName();
    private static final String WATCH_LATER_KEY = "watchLater";
    private BoostedZenRewardDialogListener listener;
    private Context context;

    /**
     * Divisor from the raw reward value to whole points, for example 3145728 / 1048576 = 3.
     */
    private static final int POINTS_CONVERSION = 1048576;
    private TextView dataUsageProgressText, title, prompt, subText, rewardValue;
    private Button ctaButton, watchLater;
    private RelativeLayout rewardLayout;
    private ImageView heroImage;
    private ProgressBar loading;
    /**
     * Set only in onCreate and unboxed in onCreateDialog, which the fragment lifecycle runs
     * afterwards.
     */
    private Boolean fromWatchLater;
    /**
     * Compared by reference in showRewardResult, so only that exact event object is skipped.
     */
    private RewardCheckCompleteEvent earlierResult;

    public static BoostedZenRewardDialog newInstance (boolean fromWatchLater) {
        BoostedZenRewardDialog fragment = new BoostedZenRewardDialog();
        Bundle args = new Bundle();
        args.putBoolean(WATCH_LATER_KEY, fromWatchLater);
        fragment.setArguments(args);
        // A result the bus still holds from before this dialog opened is an earlier video's.
        fragment.earlierResult = EventBus.getDefault().getStickyEvent(RewardCheckCompleteEvent.class);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for balance and string lookups, which may still run
        // after the activity goes away.
        context = getActivity().getApplicationContext();
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument bundle or key falls back to false, the normal prompt view.
            fromWatchLater = args.getBoolean(WATCH_LATER_KEY, false);
        } else {
            fromWatchLater = false;
        }
    }

    public void setDialogListener(BoostedZenRewardDialogListener dialogListener) {
        listener = dialogListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_boosted_zen_reward, null);
        dataUsageProgressText = (TextView) layout.findViewById(R.id.data_used_progress_bar_text_reward);
        // Today's points are shown in the progress line here and recomputed after each reward
        // result.
        double dataProgress = BalanceManager.getMaxAndRewardPointsToday(context);
        String dataProgressString = StringUtils.formatPointsOrDataString(context, dataProgress, false);
        dataUsageProgressText.setText(context.getString(R.string.reward_progress_bar_great_job, dataProgressString));

        title = (TextView) layout.findViewById(R.id.title);
        prompt = (TextView) layout.findViewById(R.id.prompt);
        subText = (TextView) layout.findViewById(R.id.sub_text);
        title.setText(R.string.want_more_points);
        prompt.setText(R.string.watch_a_video);
        // The sub text stays hidden until a reward result fills it in.
        subText.setVisibility(View.GONE);

        ctaButton = (Button) layout.findViewById(R.id.cta_button);

        rewardLayout = (RelativeLayout) layout.findViewById(R.id.reward_layout);
        heroImage = (ImageView) layout.findViewById(R.id.hero_iamge);
        rewardValue = (TextView) layout.findViewById(R.id.reward_value);

        loading = (ProgressBar) layout.findViewById(R.id.loading);

        // Builds its own dialog instead of calling super, so its own show listener marks it shown.
        final Dialog dialog = alertDialogBuilder.setView(layout).create();

        // Registering on the bus only once the dialog is visible means sticky events posted
        // earlier arrive immediately at registration.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setShown(true);
                EventBus.getDefault().register(BoostedZenRewardDialog.this);
                if (listener != null) {
                    listener.onDialogShown();
                }
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the tap waits in the loading state for the video events;
                // without one, it only closes the dialog.
                if (listener!=null){
                    listener.ctaClicked();
                    showLoadingState();
                } else {
                    dialog.dismiss();
                }
            }
        });

        watchLater = (Button) layout.findViewById(R.id.watch_later);
        watchLater.setVisibility(View.VISIBLE);
        watchLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer is saved before dismissing, so the listener's watchLaterClicked runs
                // after it is stored.
                RewardManager.saveBoostedReward(context);
                dialog.dismiss();
                if (listener != null) {
                    listener.watchLaterClicked();
                }
            }
        });

        // Opened from a saved offer, the dialog starts in the loading state and skips the prompt.
        if (fromWatchLater) {
            showLoadingState();
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is set in onStart because the dialog window exists by then; the dialog
        // fills the screen over a transparent background.
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal clears the shown flag and the DialogManager entry.
        super.onDismiss(dialog);
        EventBus.getDefault().unregister(this);
        if (listener != null) {
            listener.onDialogDismissed();
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Releases the portrait lock that showRewardResult sets.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is followed by a dismiss, so the listener receives onDialogCancel and then
        // onDialogDismissed.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogCancel();
        }

    }

    /**
     * Leaves only the reward layout and spinner visible; the title text set here is what
     * onVideoEnded checks.
     */
    private void showLoadingState() {
        rewardLayout.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        prompt.setVisibility(View.GONE);
        subText.setVisibility(View.GONE);
        ctaButton.setVisibility(View.GONE);
        heroImage.setVisibility(View.GONE);
        rewardValue.setVisibility(View.GONE);
        watchLater.setVisibility(View.GONE);
        title.setText(R.string.loading_video_ad);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVideoEnded(RewardVideoEndEvent event) {
        // The title is updated only while the loading text is still up, so a late end event cannot
        // overwrite a result already shown.
        if (title.getText().equals(getString(R.string.loading_video_ad))) {
            title.setText(R.string.checking_reward);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVideoFailed(RewardedVideoShowFailEvent event) {
        // Allows dismissing even after the activity has saved its instance state.
        dismissAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showRewardResult(RewardCheckCompleteEvent event) {
        // The event the bus held when newInstance ran belongs to an earlier video and is ignored.
        if (event == earlierResult) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        loading.setVisibility(View.GONE);
        prompt.setVisibility(View.VISIBLE);
        subText.setVisibility(View.VISIBLE);
        ctaButton.setVisibility(View.VISIBLE);
        heroImage.setVisibility(View.VISIBLE);
        rewardValue.setVisibility(View.VISIBLE);
        rewardLayout.setVisibility(View.VISIBLE);
        watchLater.setVisibility(View.VISIBLE);

        // Any positive value shows the win view; zero or less shows the sorry view with the reward
        // value hidden.
        if (event.getValue() > 0) {
            title.setText(R.string.you_win);
            prompt.setText(R.string.earn_more);
            title.setAllCaps(true);
            heroImage.setImageResource(R.drawable.star);
            // Integer division truncates, so a value of 5000000 gives 4 points.
            int points = convertToPoints(event.getValue());
            rewardValue.setText(getResources().getQuantityString(R.plurals.points_value, points, points));
        } else {
            title.setText(R.string.sorry_no_points_won);
            prompt.setText(R.string.try_again);
            title.setAllCaps(false);
            rewardValue.setVisibility(View.GONE);
            heroImage.setImageResource(R.drawable.sadface);
        }

        subText.setText(R.string.watch_another);
        ctaButton.setText(R.string.try_again);

        AdController adController = AdController.getInstance();

        // With no ad ready or no rewards left today, the CTA becomes an OK button whose new click
        // handler only dismisses, replacing the one that called the listener.
        if (!adController.isAdAvailable(activity, ZenAdLocation.BOOSTED_REWARD_VIDEO)
                || BalanceManager.getRewardsLeftToday(context) == 0) {
            prompt.setText(R.string.try_again_tomorrow);
            subText.setVisibility(View.GONE);
            ctaButton.setText(R.string.ok);
            ctaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }

        double dataProgress = BalanceManager.getMaxAndRewardPointsToday(context);
        String dataProgressString = StringUtils.formatPointsOrDataString(context, dataProgress, false);
        dataUsageProgressText.setText(context.getString(R.string.reward_progress_bar_great_job, dataProgressString));
    }

    /**
     * Truncates toward zero, so any value below 1048576 becomes 0 points.
     */
    private int convertToPoints(int intArrayGift) {
        return intArrayGift / POINTS_CONVERSION;
    }

    /**
     * Callbacks for the host: ctaClicked and watchLaterClicked follow button taps, and the other
     * three follow show, dismiss and cancel.
     */
    public interface BoostedZenRewardDialogListener {
        void ctaClicked();
        void watchLaterClicked();
        void onDialogShown();
        void onDialogDismissed();
        void onDialogCancel();
    }
}
