/*
 * Stand-in for com.supersonic.mediationsdk.sdk.InterstitialListener of the Supersonic (IronSource)
 * mediation SDK, which no registry serves. The callbacks this project implements.
 */
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {
    void onInterstitialInitSuccess();

    void onInterstitialInitFailed(SupersonicError error);

    void onInterstitialReady();

    void onInterstitialLoadFailed(SupersonicError error);

    void onInterstitialOpen();

    void onInterstitialClose();

    void onInterstitialShowSuccess();

    void onInterstitialShowFailed(SupersonicError error);

    void onInterstitialClick();
}
