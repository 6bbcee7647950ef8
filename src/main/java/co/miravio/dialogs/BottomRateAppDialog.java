/*
 * Bottom sheet that asks for a star rating and routes the user by score. A two-page pager that
 * cannot be swiped holds the rating page and then a Google Play prompt. Fewer than three stars or
 * more than three switches the prompt page into its negative or positive mode and moves to it.
 * Exactly three stars dismisses the sheet. Every step is counted through ApiClient, and the final
 * choice opens the Play Store listing or the feedback screen.
 */
package co.miravio.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.miravio.R;
import co.miravio.adapters.ScreenSlidePagerAdapter;
import co.miravio.fragments.PromptGooglePlayFragment;
import co.miravio.fragments.RateZenFragment;
import com.ralvonix.ewallet.sdk.view.NonSwipeableViewPager;
import co.miravio.helpers.FeedbackHelper;
import co.miravio.helpers.TopupConfirmationHelper;
import co.miravio.listeners.RateAppListener;
import co.miravio.utilities.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class BottomRateAppDialog extends BaseZenBottomDialogFragment implements RateAppListener  {

    public static final String TAG = BottomRateAppDialog.class.getSimpleName();
    /**
     * Page order matters: index 0 is the rating page and index 1 is promptGooglePlay, which the
     * rating handler moves to.
     */
    NonSwipeableViewPager pager;
    ScreenSlidePagerAdapter pagerAdapter;
    PromptGooglePlayFragment promptGooglePlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating this sheet marks the top-up dialog as not to be shown.
        TopupConfirmationHelper.setShouldSeeTopupDialog(getContext(), false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.bottom_rate_app_dialog, container, false);

        pager = (NonSwipeableViewPager) view.findViewById(R.id.pager);
        List<Fragment> pages = new ArrayList<>();
        pages.add(new RateZenFragment());
        promptGooglePlay = new PromptGooglePlayFragment();
        pages.add(promptGooglePlay);

        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), pages );
        pager.setAdapter(pagerAdapter);

        ApiClient.count(getContext(), R.string.k2_topup_confirmation, R.string.k3_rate_app_dialog, R.string.k4_view);

        return view;
    }

    @Override
    public void onRateStarsClick(float numberOfStars) {
        ApiClient.count(getContext(), getString(R.string.k2_topup_confirmation), getString(R.string.k3_rating), Float.toString(numberOfStars));

        // For example, 2.5 stars goes to the negative page, 3.0 dismisses, and 3.5 goes to the
        // positive page.
        if (numberOfStars < 3) {
            promptGooglePlay.setNegativeReviewer();
            pager.setCurrentItem(1);
            ApiClient.count(getContext(), R.string.k2_topup_confirmation, R.string.k3_negative_reviewer, R.string.k4_submit_feedback, R.string.k5_view);
        } else if (numberOfStars > 3) {
            promptGooglePlay.setPositiveReviewer();
            pager.setCurrentItem(1);
            ApiClient.count(getContext(), R.string.k2_topup_confirmation, R.string.k3_positive_reviewer, R.string.k4_review_app_on_google_play, R.string.k5_view);
        } else {
            dismissAllowingStateLoss();
            ApiClient.count(getContext(), R.string.k2_topup_confirmation, R.string.k3_neutral_reviewer, R.string.k4_dismissed);
        }

        // The app is marked as rated in every branch, including the neutral dismissal.
        TopupConfirmationHelper.setRatedApp(getContext());
    }

    @Override
    public void onMaybeLaterClick() {
        dismissAllowingStateLoss();
        ApiClient.count(getContext(), getString(R.string.k2_topup_confirmation), getString(R.string.k3_maybe_later_click));
    }

    @Override
    public void onSubmitFeedback(boolean clickedOnGooglePlay) {
        // The sheet closes before the store or feedback screen is launched.
        dismissAllowingStateLoss();
        if (clickedOnGooglePlay) {
            openLinkToGooglePlay();
            ApiClient.count(getContext(), getString(R.string.k2_topup_confirmation), getString(R.string.k3_click_on_google_play_review));
        } else {
            FeedbackHelper.startActivity(getActivity());
            ApiClient.count(getContext(), getString(R.string.k2_topup_confirmation), getString(R.string.k3_click_on_submit_feedback));
        }
    }

    private void openLinkToGooglePlay() {
        // Tries the market scheme first and falls back to the web store URL when no installed app
        // handles it.
        final Uri marketUri = Uri.parse("market://details?id="+ getContext().getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }
}
