/*
 * Stand-in for com.mobvista.msdk.out.MvNativeHandler of the Mobvista SDK, which no registry
 * serves. Only the members this project calls. There is no ad server, so load() answers with a
 * load error ("no fill") on the main looper after it has returned.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);
    }

    private NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoadError("No fill");
                }
            }
        });
    }

    /**
     * This does nothing here, whereas in the Mobvista SDK it ties the view's clicks to the
     * campaign.
     */
    public void registerView(View view, Campaign campaign) {
    }
}
