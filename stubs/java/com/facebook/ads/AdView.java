/*
 * Stand-in for com.facebook.ads.AdView of the Facebook Audience Network SDK, which no registry
 * serves. Only the members this project calls. An empty banner-sized view whose loads answer
 * "no fill".
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NoFill.answer(this, adListener);
    }

    /**
     * Does nothing, as this stub never refreshes; the real banner reloads on a timer.
     */
    public void disableAutoRefresh() {
    }

    public void destroy() {
        adListener = null;
    }
}
