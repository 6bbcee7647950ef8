package com.pelsatro.fibadutils;

/**
 * Told, on the main thread, how one ad request ended.
 */
public interface AdLoadListener {

    void onAdLoaded(FibNativeAd ad);

    void onFailedToLoadAd(int errorCode);
}
