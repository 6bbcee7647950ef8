/*
 * Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK
 * (play-services-ads), which no registry serves. Only the members this project overrides; callers
 * call super on them, so they do nothing here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
