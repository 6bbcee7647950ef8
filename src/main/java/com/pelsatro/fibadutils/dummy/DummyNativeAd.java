package com.pelsatro.fibadutils.dummy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelsatro.fibadutils.FibNativeAd;

import java.util.UUID;

/**
 * A local ad that needs no network: an optional image and icon from the app's resources, optional
 * texts, and an optional intent that engaging the ad opens. Without an intent it is a placeholder
 * that is not ready for engagement.
 */
public class DummyNativeAd extends FibNativeAd {
    private static final String TAG = DummyNativeAd.class.getSimpleName();

    private static final int VIEW_TYPE = 0;
    private static final String AD_NETWORK = "dummy";

    private final Context context;
    private final Integer imageResource;
    private final Intent clickIntent;

    public DummyNativeAd(Context context, Integer imageResource, Intent clickIntent) {
        super(UUID.randomUUID().toString(), null, null, null, null,
                imageResource == null ? null : resourceUri(context, imageResource));
        this.context = context.getApplicationContext();
        this.imageResource = imageResource;
        this.clickIntent = clickIntent;
    }

    private static String resourceUri(Context context, int resource) {
        return "android.resource://" + context.getPackageName() + "/" + resource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCallToAction(String callToAction) {
        this.ctaText = callToAction;
    }

    /**
     * A resource id of 0 or less means no icon.
     */
    public void setIconResource(int iconResource) {
        this.iconUrl = iconResource > 0 ? resourceUri(context, iconResource) : null;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * A local ad has no network to register with.
     */
    @Override
    public void register(Context context) {
    }

    /**
     * Taps on the view do nothing; the ad opens only when engaged (see setTrackingId), so the lock
     * screen's gestures decide.
     */
    @Override
    public void registerClickableView(View view) {
    }

    /**
     * An engagement hands the ad its tracking id; with no network to report it to, the dummy ad
     * answers by opening its intent.
     */
    @Override
    public void setTrackingId(String trackingId) {
        if (clickIntent != null) {
            Intent intent = new Intent(clickIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Nothing can open the dummy ad's intent", e);
            }
        }
    }

    @Override
    public View createView(Activity activity) {
        if (imageResource == null) {
            return new View(activity);
        }
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imageResource);
        return imageView;
    }

    @Override
    public View renderView(Activity activity, View convertView) {
        return renderIntoSlot(activity, convertView);
    }

    /**
     * Holds nothing to release; the same dummy ad can be shown again.
     */
    @Override
    public void destroy() {
    }

    @Override
    public boolean isReady() {
        return clickIntent != null;
    }

    @Override
    public String getAdNetwork() {
        return AD_NETWORK;
    }
}
