/*
 * Stand-in for com.google.android.gms.ads.BaseAdView of the Google Mobile Ads SDK
 * (play-services-ads), which no registry serves: what AdView and NativeExpressAdView share, only
 * the members this project calls. An empty view of the ad size whose loads answer "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {

    private AdListener adListener;

    BaseAdView(Context context) {
        super(context);
    }

    /**
     * Unlike the real view, layout adSize and adUnitId attributes are ignored, leaving no minimum
     * height.
     */
    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        NoFill.answer(adListener);
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
