/*
 * Runs the lock screen as a demo inside the host app, started for a result with request code
 * RUN_DEMO_MODE and a demo ad type passed in or chosen from preferences. In the tutorial
 * experiment, onCreate adds an arrow card over the drag container and a step counter moves through
 * three steps: the card's button leads from step one to two, and an engage action at step two
 * leads to three. Engage actions during the tutorial never reach the parent handler, and leaving
 * with no action taken finishes the activity.
 */
package com.ralvonix.lockscreen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;

import com.ralvonix.lockscreen.sdk.helpers.InteractionExperimentHelper;
import com.ralvonix.lockscreen.sdk.helpers.LockscreenAdHelper;
import com.ralvonix.lockscreen.sdk.helpers.TutorialHelper;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;
import com.ralvonix.lockscreen.sdk.views.ArrowCardView;

public class DemoLockScreenActivity extends LockScreenActivity {
    private static final String TAG = DemoLockScreenActivity.class.getSimpleName();
    public static final int RUN_DEMO_MODE = 0;

    /**
     * Set by any lockscreen action; onPause uses it to tell a demo left untouched from one the
     * user acted on.
     */
    private boolean actionTaken;
    ArrowCardView tutorialArrowCard;
    /**
     * Tutorial progress: 0 before setup, then 1 to 3 as each step is shown; handleLockscreenAction
     * branches on it.
     */
    private int currentTutorialStep = 0;

    /**
     * Passes the ad type by its toString name under DEMO_PLACEHOLDER_AD and the flag under
     * DEBUG_MODE; the caller gets the outcome in onActivityResult with request code RUN_DEMO_MODE.
     */
    public static void launch(final Activity activity, LockscreenAdHelper.DemoAdType adType, boolean debugMode) {
        Intent intent = new Intent(activity, DemoLockScreenActivity.class);
        intent.putExtra("DEMO_PLACEHOLDER_AD", adType.toString());
        intent.putExtra("DEBUG_MODE", debugMode);
        activity.startActivityForResult(intent, RUN_DEMO_MODE);
    }

    public static void launch(final Activity activity, LockscreenAdHelper.DemoAdType adType) {
        launch(activity, adType, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already false while the parent's setup runs.
        useCacheService = false;
        super.onCreate(savedInstanceState);
        if (TutorialHelper.isInExperiment(this)) {
            setUpTutorial();
        }
    }

    public static void launch(final Activity activity, boolean debugMode) {
        launch(activity, getDemoAdType(activity), debugMode);
    }

    public static void launch(final Activity activity) {
        launch(activity, false);
    }

    public static LockscreenAdHelper.DemoAdType getDemoAdType(Context context) {
        // The card-button preference wins; otherwise the China experience check picks CHINA or
        // DEFAULT.
        if (SharedPrefs.getBoolean(context, "USE_CARD_BUTTON_ADS", false)) {
            return LockscreenAdHelper.DemoAdType.DEFAULT_CARD;
        } else {
            return LockScreenSDK.useChinaExperience(context) ? LockscreenAdHelper.DemoAdType.CHINA : LockscreenAdHelper.DemoAdType.DEFAULT;
        }
    }

    public static boolean runningDemo(int requestCode) {
        return requestCode == RUN_DEMO_MODE;
    }

    @Override
    protected void handleLockscreenAction(Intent intent) {
        Log.e(TAG, "Got action " + intent.getAction());
        actionTaken = true;

        // Only the engage action is intercepted, and only in the tutorial experiment; close and
        // other actions go to the parent handler.
        if (getEngageLockscreenAction().equals(intent.getAction()) && TutorialHelper.isInExperiment(this)) {
            switch (currentTutorialStep) {
                case 1:
                    // nothing to do at this step
                    break;

                case 2:
                    // At step two the engage action hides the card and shows step three once the
                    // fade-out ends.
                    tutorialArrowCard.fadeOut(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setUpTutorialStep3();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    break;
                // Returning here ends handling at these steps, so the parent never acts on the
                // engage action.
                case 3:
                case 4:
                    // nothing to do at these steps
                    return;
            }
        } else {
            super.handleLockscreenAction(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A demo left before any lockscreen action is closed rather than kept for a return.
        if (!actionTaken) {
            finish();
        }
    }

    @Override
    protected String getEngageLockscreenAction() {
        return "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_VIEW_AD";
    }

    @Override
    protected String getCloseLockscreenAction() {
        return "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_UNLOCK";
    }

    private void setUpTutorial() {
        // show the tutorial overlay
        tutorialArrowCard = new ArrowCardView(this);
        getDragContainerView().addView(tutorialArrowCard);
        getDragContainerView().bringChildToFront(tutorialArrowCard);
        // Before KitKat, bringChildToFront does not relayout or redraw by itself, so both are
        // requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getDragContainerView().requestLayout();
            getDragContainerView().invalidate();
        }

        tutorialArrowCard.fadeIn();
        // The card's button advances the tutorial: step two is built only after the fade-out
        // finishes.
        tutorialArrowCard.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tutorialArrowCard.fadeOut(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setUpTutorialStep2();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
        // The unlock layout stays hidden until step three.
        getDragContainerView().setUnlockLayoutVisible(false);
        TutorialHelper.setStepOneText(this, tutorialArrowCard);
        currentTutorialStep = 1;
    }

    final void setUpTutorialStep2() {
        if (tutorialArrowCard != null) {
            tutorialArrowCard.setTopTextPaddingTop(0);
            TutorialHelper.setStepTwoText(this, tutorialArrowCard);
            tutorialArrowCard.fadeIn(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The ripple is only for the non-card ad layout and for interaction variants
                    // 2, 3 and 4.
                    if (!SharedPrefs.getBoolean(DemoLockScreenActivity.this, "USE_CARD_BUTTON_ADS", false)) {
                        if (InteractionExperimentHelper.getInteractionVariant(DemoLockScreenActivity.this) == 3
                                || InteractionExperimentHelper.getInteractionVariant(DemoLockScreenActivity.this) == 4
                                || InteractionExperimentHelper.getInteractionVariant(DemoLockScreenActivity.this) == 2) {
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            // Centers the ripple horizontally just below the card's bottom edge;
                            // on a 1080-pixel-wide display x is 540.
                            getDragContainerView().startRipple(size.x / 2, tutorialArrowCard.getY() + tutorialArrowCard.getHeight());
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            getDragContainerView().setUnlockLayoutVisible(false);
            // From here an engage action moves the tutorial to step three.
            currentTutorialStep = 2;
        }
    }

    final void setUpTutorialStep3() {
        if (tutorialArrowCard != null) {
            // Step three clears the content, brings back the unlock layout and stops the ripple
            // started in step two.
            fadeClearContent();
            tutorialArrowCard.setTopTextPaddingTop(0);
            getDragContainerView().setUnlockLayoutVisible(true);
            getDragContainerView().stopRipple();
            TutorialHelper.setStepThreeText(this, tutorialArrowCard);
            tutorialArrowCard.fadeIn();
            currentTutorialStep = 3;
        }
    }
}
