/*
 * Stand-in for com.facebook.ads.InterstitialAdListener of the Facebook Audience Network SDK, which
 * no registry serves. Only the members this project implements.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
