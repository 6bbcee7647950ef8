/*
 * Stand-in for com.facebook.ads.NativeAd of the Facebook Audience Network SDK, which no registry
 * serves. Only the members this project calls. Loads answer "no fill", so the ad never holds any
 * content: its texts and images stay null and it is never loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {

    /** An image of the ad (icon or cover), given by URL. */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NoFill.answer(this, adListener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Does nothing here; the real SDK logs impressions and handles clicks on the registered view.
     */
    public void registerViewForInteraction(View view) {
    }

    public void destroy() {
        adListener = null;
    }
}
