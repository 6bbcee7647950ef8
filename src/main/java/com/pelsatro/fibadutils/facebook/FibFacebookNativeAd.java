package com.pelsatro.fibadutils.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.pelsatro.fibadutils.FibNativeAd;

import java.util.UUID;

/**
 * A loaded Audience Network native ad.
 */
public class FibFacebookNativeAd extends FibNativeAd {

    private static final int VIEW_TYPE = 1;

    private final Context context;
    private final NativeAd nativeAd;

    public FibFacebookNativeAd(Context context, NativeAd nativeAd) {
        super(UUID.randomUUID().toString(), nativeAd.getAdTitle(), nativeAd.getAdBody(),
                nativeAd.getAdIcon() == null ? null : nativeAd.getAdIcon().getUrl(),
                nativeAd.getAdCallToAction(),
                nativeAd.getAdCoverImage() == null ? null : nativeAd.getAdCoverImage().getUrl());
        this.context = context;
        this.nativeAd = nativeAd;
    }

    /**
     * The AdChoices icon the network requires next to its ad.
     */
    public View getAdChoicesView() {
        return new AdChoicesView(context, nativeAd, true);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Audience Network tracks a loaded ad by itself; nothing to register before it is shown.
     */
    @Override
    public void register(Context context) {
    }

    @Override
    public void registerClickableView(View view) {
        nativeAd.registerViewForInteraction(view);
    }

    /**
     * Audience Network opens its ad itself when the registered view is tapped and takes no
     * tracking id.
     */
    @Override
    public void setTrackingId(String trackingId) {
    }

    @Override
    public View createView(Activity activity) {
        return NativeAdView.render(activity, nativeAd, NativeAdView.Type.HEIGHT_300);
    }

    @Override
    public View renderView(Activity activity, View convertView) {
        return renderIntoSlot(activity, convertView);
    }

    @Override
    public void destroy() {
        nativeAd.destroy();
    }

    @Override
    public boolean isReady() {
        return nativeAd.isAdLoaded();
    }

    @Override
    public String getAdNetwork() {
        return FacebookAds.NETWORK;
    }
}
