/*
 * Stand-in for com.facebook.ads.AdListener of the Facebook Audience Network SDK, which no registry
 * serves. Only the members this project implements.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
