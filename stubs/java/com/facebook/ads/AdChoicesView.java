/*
 * Stand-in for com.facebook.ads.AdChoicesView of the Facebook Audience Network SDK, which no
 * registry serves: the AdChoices badge shown next to a native ad. The stand-in never has a native
 * ad to badge, so it is an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
