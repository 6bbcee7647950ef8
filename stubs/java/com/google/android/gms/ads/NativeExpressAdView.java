/*
 * Stand-in for com.google.android.gms.ads.NativeExpressAdView of the Google Mobile Ads SDK
 * (play-services-ads), which no registry serves. Layouts may declare it, hence the AttributeSet
 * constructor.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
