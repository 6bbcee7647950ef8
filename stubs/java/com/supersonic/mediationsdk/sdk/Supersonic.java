/*
 * Stand-in for com.supersonic.mediationsdk.sdk.Supersonic, the mediation agent of the Supersonic
 * (IronSource) SDK, which no registry serves. Only the members this project calls. Initialisation
 * succeeds (it needs no server), but no network ever has an ad: rewarded video stays unavailable,
 * interstitial loads answer "no fill" and shows fail. Every answer comes on the main looper after
 * the call has returned, as the SDK's callbacks would. Tests only: setRewardedVideoFill(true)
 * gives a rewarded video that is always ready and, when shown, plays to its end and rewards.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    private static final SupersonicError NO_FILL = new SupersonicError(509, "No ads to show");

    private static volatile boolean rewardedVideoFill;

    private RewardedVideoListener rewardedVideoListener;
    private InterstitialListener interstitialListener;

    Supersonic() {
    }

    /** Tests only: whether a rewarded video is ready to play (off, i.e. no fill, by default). */
    public static void setRewardedVideoFill(boolean fill) {
        rewardedVideoFill = fill;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.rewardedVideoListener = listener;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoInitSuccess();
                    rewardedVideoListener.onVideoAvailabilityChanged(rewardedVideoFill);
                }
            }
        });
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialInitSuccess();
                }
            }
        });
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoFill;
    }

    public void showRewardedVideo(final String placementName) {
        final boolean plays = rewardedVideoFill;
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener == null) {
                    return;
                }
                if (!plays) {
                    rewardedVideoListener.onRewardedVideoShowFail(NO_FILL);
                    return;
                }
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onVideoStart();
                rewardedVideoListener.onVideoEnd();
                // The reward amount is always 1 here; the SDK takes the placement's name and
                // amount from the app's setup.
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName, 1));
                rewardedVideoListener.onRewardedVideoAdClosed();
            }
        });
    }

    public void loadInterstitial() {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialLoadFailed(NO_FILL);
                }
            }
        });
    }

    public void showInterstitial(String placementName) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialShowFailed(NO_FILL);
                }
            }
        });
    }

    private static void onMainLooper(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * These are empty here, whereas the SDK uses these lifecycle calls to follow the host
     * activity.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
