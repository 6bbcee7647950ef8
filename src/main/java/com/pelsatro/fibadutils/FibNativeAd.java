/*
 * Base type for a native ad from any ad network: it holds the shared creative text and
 * identifiers, records its creation time from TimeSource, and leaves registration, click tracking,
 * view creation and destruction to each network's subclass. The rendering methods all end in
 * createView, and renderIntoSlot places that view into a host layout's tagged slot.
 */
package com.pelsatro.fibadutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatro.fibadutils.util.TimeSource;

public abstract class FibNativeAd {
    protected String adId;
    protected String title;
    protected String body;
    protected String iconUrl;
    protected String ctaText;
    protected String extra;
    /**
     * Captured when the instance is built, using the shared TimeSource clock.
     */
    protected long createdTime = TimeSource.getInstance().currentTime();

    public abstract int getViewType();

    public abstract void register(Context context);

    public abstract void registerClickableView(View view);

    public abstract void setTrackingId(String trackingId);

    public abstract View createView(Activity activity);

    /**
     * Ignores convertView and builds a new view each time; subclasses may override this to reuse
     * it.
     */
    public View renderView(Activity activity, View convertView) {
        return createView(activity);
    }

    public View renderViewInto(Activity activity, View cacheView) {
        return renderView(activity, cacheView);
    }

    /**
     * Tag of the ViewGroup inside a host layout that {@link #renderIntoSlot} fills with the ad.
     */
    public static final String AD_SLOT_TAG = "fib_ad_slot";

    /**
     * Builds the ad's view and puts it into the host view's ad slot, when the host has one.
     */
    protected View renderIntoSlot(Activity activity, View hostView) {
        View adView = createView(activity);
        // findViewWithTag searches the host and its descendants; a tagged view that is not a
        // ViewGroup fails this cast.
        ViewGroup slot = hostView == null ? null : (ViewGroup) hostView.findViewWithTag(AD_SLOT_TAG);
        if (slot != null) {
            // Clearing first leaves the slot holding just this ad view.
            slot.removeAllViews();
            slot.addView(adView);
        }
        return adView;
    }

    public abstract void destroy();

    public abstract boolean isReady();

    public abstract String getAdNetwork();

    public FibNativeAd() {
    }

    public FibNativeAd(String adId, String title, String body, String iconUrl, String ctaText, String extra) {
        this();
        this.adId = adId;
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.ctaText = ctaText;
        this.extra = extra;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object o) {
        // Two ads compare equal when their ad IDs match, whatever their subclass; any other object
        // falls back to identity.
        if (o instanceof FibNativeAd) {
            return getAdId().equals(((FibNativeAd) o).getAdId());
        } else {
            return super.equals(o);
        }
    }
}
